// Stand-in for Flutter's PlatformViewFactory: creates a platform view of one type.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {

    /**
     * Arguments arrive undecoded here; Flutter's factory decodes them with its codec.
     */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
