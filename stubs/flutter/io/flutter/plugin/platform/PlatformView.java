// Stand-in for Flutter's PlatformView: an Android view shown inside the Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    void dispose();

    /** The Flutter view the platform view is shown in goes away. */
    default void onFlutterViewDetached() {
    }
}
