// Stand-in for Flutter's FlutterApplication.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
