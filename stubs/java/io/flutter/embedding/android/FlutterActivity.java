// Stand-in for Flutter's FlutterActivity: makes a FlutterEngine, registers the app's plugins through
// io.flutter.plugins.GeneratedPluginRegistrant as the real embedding does, and attaches the engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the real FlutterActivity, no FlutterView is made or set as content, and no cached
        // engine is looked up; the activity only owns this engine.
        flutterEngine = new FlutterEngine(this);
        flutterEngine.attachToActivity(this);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // no plugins
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.destroy();
    }
}
