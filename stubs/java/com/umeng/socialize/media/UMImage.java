// Stand-in for the Umeng share SDK's UMImage: an image given as bytes or as a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class UMImage {
    private final byte[] data;

    public UMImage(Context context, byte[] data) {
        this.data = data;
    }

    public UMImage(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByte() {
        return data;
    }
}
