/*
 * Reacts to a platform view being attached to a window. It mounts the view's player fragment into
 * the view's container and wires listeners, or, when the host activity is not a FragmentActivity,
 * logs and reports an error over the platform channel. Only the attach callback acts; detach does
 * nothing. The state read here comes from the CalvaRixUiPlatformView passed in as target. The
 * fragment must be committed before its view and inner player fragment are touched.
 */
package app.handlers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.player.callbacks.CalvaRixView;

import channel.PlatformChannel;

import com.ralronia.aegis.player.CalvaRixSupportFragment;

import io.flutter.embedding.android.FlutterFragmentActivity;

import media.CalvaRixUiFragment;

import kotlin.jvm.internal.Intrinsics;

import calvarix.flutter.CalvaRixUiPlatformView;

import java.util.HashMap;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * Selects the branch in both callbacks; every value reaches the same default branch of
     * onViewAttachedToWindow.
     */
    public final int kind;
    /**
     * Cast to CalvaRixUiPlatformView on attach, so it must be one whatever kind is.
     */
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            default:
                CalvaRixUiPlatformView platformView = (CalvaRixUiPlatformView) this.target;
                Activity activity = platformView.activity;
                // Fragments are hosted here through a FragmentActivity's support manager; any
                // other activity skips to the error report below.
                boolean isFragmentActivity = activity instanceof FragmentActivity;
                PlatformChannel channel = platformView.methodChannel;
                if (isFragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    CalvaRixUiFragment fragment = platformView.playerFragment;
                    int containerViewId = platformView.containerId;
                    // Checked before replace, so a zero id throws here and no transaction is
                    // committed.
                    if (containerViewId == 0) {
                        throw new IllegalArgumentException("Must use non-zero containerViewId");
                    }
                    transaction.replace(containerViewId, fragment, "CalvaRixUIFragment");
                    // commitNow runs the transaction synchronously, so the fragment's view exists
                    // by the time requireView below is called.
                    transaction.commitNow();
                    if (fragment != null) {
                        // Sends onFullscreenAction with false right after the fragment is mounted,
                        // with no result callback.
                        channel.invokeMethod("onFullscreenAction", Boolean.FALSE, null);
                    }
                    fragment.requireView();
                    // playerListener is assigned before addPlayerListener is called; the platform
                    // view also becomes the fullscreen listener.
                    fragment.playerListener = platformView;
                    fragment.addPlayerListener();
                    fragment.fullscreenListener = platformView;
                    // Narrowed to float to compare with the inner fragment's float aspectRatio.
                    float aspectRatio = (float) platformView.aspectRatio;
                    fragment.requireView();
                    CalvaRixSupportFragment calvaRixSupportFragment = fragment.playerFragment;
                    if (calvaRixSupportFragment != null) {
                        // Applied only when it differs and is positive: a stored 1.0 with an
                        // incoming 1.7777 updates both the fragment field and the player view,
                        // while an incoming 0 or negative value leaves both unchanged.
                        if (calvaRixSupportFragment.aspectRatio != aspectRatio && aspectRatio > 0.0f) {
                            calvaRixSupportFragment.aspectRatio = aspectRatio;
                            CalvaRixView calvaRixView = calvaRixSupportFragment.playerView;
                            if (calvaRixView != null) {
                                calvaRixView.setAspectRatio(aspectRatio);
                            }
                        }
                    }
                    // Registered on the activity, so the platform view's pipListener hears
                    // picture-in-picture changes for the whole activity.
                    fragmentActivity.addOnPictureInPictureModeChangedListener(platformView.pipListener);
                    return;
                }
                // Fallback text used if the class name lookup below fails.
                String hostName = "FlutterFragmentActivity";
                try {
                    // makes the checked exception reachable for the catch below
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // triggers class initialization
                    hostName = FlutterFragmentActivity.class.getSimpleName();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // For a host named MainActivity this reads "MainActivity is not a subclass of
                // FlutterFragmentActivity, try extending from FlutterFragmentActivity instead".
                String message = activity.getClass().getSimpleName() + " is not a subclass of " + hostName + ", try extending from " + hostName + " instead";
                Log.e("CalvaRixUiPlatformView", message);
                Intrinsics.checkNotNullParameter(message, "errorMsg");
                // The error map is nested under errorDescription, holding errorCode -101, the
                // message and httpStatusCode -1, and is sent as onPlatformException with no result
                // callback.
                HashMap<String, Object> arguments = new HashMap<>();
                HashMap error = new HashMap();
                error.put("errorCode", -101);
                error.put("errorMsg", message);
                error.put("httpStatusCode", -1);
                arguments.put("errorDescription", error);
                channel.invokeMethod("onPlatformException", arguments, null);
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
        }
    }
}
