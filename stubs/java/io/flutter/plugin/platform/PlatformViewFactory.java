// Stand-in for Flutter's PlatformViewFactory: makes a platform view for a creation argument.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
