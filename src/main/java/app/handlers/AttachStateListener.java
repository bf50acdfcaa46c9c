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

/**
 * Listener shared by several owners. kind decides how target is cast and handled: 0 and 1 are
 * popups, 2 is a touch-exploration view, and any other value is a player platform view.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            default:
                CalvaRixUiPlatformView calvaRixUiPlatformView = (CalvaRixUiPlatformView) this.target;
                Activity activity = calvaRixUiPlatformView.activity;
                boolean isFragmentActivity = activity instanceof FragmentActivity;
                PlatformChannel channel = calvaRixUiPlatformView.methodChannel;
                // The player fragment needs a support FragmentManager. Any other activity type is
                // reported over the channel instead of being attached.
                if (isFragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    CalvaRixUiFragment fragment = calvaRixUiPlatformView.playerFragment;
                    int containerViewId = calvaRixUiPlatformView.containerId;
                    // Zero is not a usable view id, so the fragment could not be placed in a
                    // container.
                    if (containerViewId == 0) {
                        throw new IllegalArgumentException("Must use non-zero containerViewId");
                    }
                    transaction.replace(containerViewId, fragment, "CalvaRixUIFragment");
                    transaction.commitNow();
                    CalvaRixUiFragment calvaRixUiFragment = fragment;
                    if (calvaRixUiFragment != null) {
                        channel.invokeMethod("onFullscreenAction", Boolean.FALSE, null);
                    }
                    calvaRixUiFragment.requireView();
                    calvaRixUiFragment.playerListener = calvaRixUiPlatformView;
                    calvaRixUiFragment.addPlayerListener();
                    fragment.fullscreenListener = calvaRixUiPlatformView;
                    CalvaRixUiFragment calvaRixUiFragment2 = fragment;
                    // Nothing changes unless the ratio is positive and differs from the current
                    // one. A ratio of 0 or below leaves the player untouched.
                    float aspectRatio = (float) calvaRixUiPlatformView.aspectRatio;
                    calvaRixUiFragment2.requireView();
                    CalvaRixSupportFragment calvaRixSupportFragment = calvaRixUiFragment2.playerFragment;
                    if (calvaRixSupportFragment != null) {
                        if (calvaRixSupportFragment.aspectRatio != aspectRatio && aspectRatio > 0.0f) {
                            calvaRixSupportFragment.aspectRatio = aspectRatio;
                            CalvaRixView calvaRixView = calvaRixSupportFragment.playerView;
                            if (calvaRixView != null) {
                                calvaRixView.setAspectRatio(aspectRatio);
                            }
                        }
                    }
                    // The picture-in-picture listener is registered only after the fragment and
                    // its listeners are wired.
                    fragmentActivity.addOnPictureInPictureModeChangedListener(calvaRixUiPlatformView.pipListener);
                    return;
                }
                // Fallback name used in the message if the host class lookup throws.
                String strSimpleName = "FlutterFragmentActivity";
                try {
                    // makes the checked exception reachable for the catch below
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // triggers class initialization
                    strSimpleName = FlutterFragmentActivity.class.getSimpleName();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // For example: "MainActivity is not a subclass of FlutterFragmentActivity, try
                // extending from FlutterFragmentActivity instead".
                String str = activity.getClass().getSimpleName() + " is not a subclass of " + strSimpleName + ", try extending from " + strSimpleName + " instead";
                Log.e("CalvaRixUiPlatformView", str);
                Intrinsics.checkNotNullParameter(str, "errorMsg");
                // The error reaches the channel as a map under "errorDescription", holding
                // errorCode -101, the message and httpStatusCode -1.
                HashMap<String, Object> map = new HashMap<>();
                HashMap map2 = new HashMap();
                map2.put("errorCode", -101);
                map2.put("errorMsg", str);
                map2.put("httpStatusCode", -1);
                map.put("errorDescription", map2);
                channel.invokeMethod("onPlatformException", map, null);
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
        }
    }
}
