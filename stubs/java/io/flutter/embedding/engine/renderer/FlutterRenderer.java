// Stand-in for Flutter's FlutterRenderer: a TextureRegistry whose textures nothing draws.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextId = new AtomicLong();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId.getAndIncrement();
        // Nothing registers this texture with an engine, so frames written to it are never drawn.
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    }
}
