/*
 * Frame layout holding a video SurfaceView, its SurfaceHolder and a shutter callback.
 * setSurfCallback adds a non-null callback to surfaceHolder, which must already be set, and
 * ignores null.
 */
package app.player3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public final class SurfaceLayout extends FrameLayout {

    public SurfaceView surfaceView;
    public ShutterCallback shutterCallback;
    public SurfaceHolder surfaceHolder;

    public void setShutterCallback(ShutterCallback shutterCallback) {
        this.shutterCallback = shutterCallback;
    }

    public void setSurfCallback(SurfaceHolder.Callback callback) {
        if (callback != null) {
            this.surfaceHolder.addCallback(callback);
        }
    }

    public SurfaceLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
