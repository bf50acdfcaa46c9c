/*
 * A FrameLayout that builds its layers in code: a SurfaceView inside SurfaceLayout, nested in the
 * surface and content frames, then the shutter, a subtitle frame and the watermark overlay.
 * setResizeMode and setAspectRatio feed the stored ratio to the content frame, and setActive ties
 * keep-screen-on to playback.
 */
package app.player.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.SubtitleView;

import app.albumart.ShutterView;
import app.player3.AspectRatioFrameLayout2;
import app.player3.SurfaceLayout;

import app.player3.ShutterCallback;

/**
 * The SDK's player view: the video surface inside frames sized to the video's aspect ratio, the
 * subtitle layer and the shutter that covers the surface until it shows a frame.
 */
public final class CalvaRixView extends FrameLayout {

    public final SurfaceLayout surfaceLayout;

    public final AspectRatioFrameLayout2 contentFrame;

    public final AspectRatioFrameLayout2 surfaceFrame;

    public final AspectRatioFrameLayout2 subtitleFrame;

    public final SubtitleView subtitleView;

    public final ShutterView shutterView;

    /** The watermarks over the video (TaskDispatcher kind 1 sets them). */
    public final WatermarkOverlay overlay;

    /** The player was released, or the view's fragment destroyed: watermarks no longer change. */
    public boolean released;

    public boolean destroyed;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler hideHandler = new Handler(Looper.getMainLooper());

    public MediaItem mediaItem;

    public boolean loadPending;

    public boolean aspectLocked;

    public float aspectRatio;

    public float subtitleAspectRatio;

    /** 1 sizes the frames to the video's aspect ratio, 2 fills the view. */
    public int resizeMode = 1;

    public CalvaRixView(Context context) {
        super(context);
        // The empty braces create anonymous subclasses of AspectRatioFrameLayout2.
        contentFrame = new AspectRatioFrameLayout2(context, null, 0) {};
        surfaceFrame = new AspectRatioFrameLayout2(context, null, 0) {};
        subtitleFrame = new AspectRatioFrameLayout2(context, null, 0) {};
        surfaceLayout = new SurfaceLayout(context, null, 0);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceLayout.surfaceView = surfaceView;
        // SurfaceLayout is given both the surface view and its holder before the view is attached.
        surfaceLayout.surfaceHolder = surfaceView.getHolder();
        surfaceLayout.addView(surfaceView);
        // The ShutterCallback is built around this view.
        surfaceLayout.setShutterCallback(new ShutterCallback(this));
        surfaceFrame.addView(surfaceLayout);
        // Centred inside the content frame, whose aspect ratio setAspectRatio controls.
        contentFrame.addView(surfaceFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        subtitleView = new SubtitleView(context);
        subtitleFrame.addView(subtitleView);
        shutterView = new ShutterView(context);
        // Children added later draw on top: the content is at the bottom, then the shutter over
        // the surface, then subtitles, then watermarks.
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(subtitleFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlay = new WatermarkOverlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The view is active while the player plays or buffers: it keeps the screen on. */
    public void setActive(boolean active) {
        setKeepScreenOn(active);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Any mode other than 1 passes -1, while the real ratio stays in the field, so switching
        // back restores it. For example, 16/9 in mode 1 gives 1.78, mode 2 gives -1, and mode 1
        // again gives 1.78.
        contentFrame.setAspectRatio(resizeMode == 1 ? aspectRatio : -1.0f);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        // Applies the stored ratio again under the new mode.
        setAspectRatio(aspectRatio);
    }
}
