/*
 * Hosts the player in an androidx Fragment. onCreateView makes the view and a PlayerInitializer
 * bound to this fragment. The first initialize call posts a kind 3 dispatch task to the
 * main-thread handler, and startInitialization then asks the initializer to build the player and
 * report to initListener. If the view does not exist yet, startInitialization posts itself again.
 * onDestroy stops pending posts and releases the player. The handler, the initializing flag and
 * the listener set are shared between these steps.
 */
package com.ralronia.aegis.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.AspectRatioFrameLayout;

import app.download.DispatchTask;
import app.player.callbacks.CalvaRixView;
import app.player.callbacks.InitializationListener;
import app.player.callbacks.PlayerViewListener;
import app.player.callbacks.VdoInitListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's player fragment (androidx): shows the player view and, on initialize, creates the
 * player and tells the initialization listeners.
 */
public class CalvaRixSupportFragment extends Fragment implements PlayerViewListener {

    /** The player view. */
    public CalvaRixView playerView;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The initialization listeners. */
    public final CopyOnWriteArraySet<InitializationListener> initListeners = new CopyOnWriteArraySet<>();

    /** The aspect ratio the view is sized to. */
    public float aspectRatio;

    /** An initialization is under way. */
    public boolean initializing;

    /** The fragment is destroyed. */
    public boolean destroyed;

    /** Keeps the view active while the player plays or buffers. */
    public final ViewActivityCallback viewActivityCallback = new ViewActivityCallback(this);

    /**
     * Kind 1 marks this listener as the androidx fragment's; it is handed to both initialize and
     * release.
     */
    public final VdoInitListener initListener = new VdoInitListener(1, this);

    public PlayerInitializer initializer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new CalvaRixView(requireContext());
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // runs only while the fragment is attached.
        initializer = new PlayerInitializer(this, requireActivity(), playerView);
        return playerView;
    }

    public void initialize(InitializationListener listener) {
        initListeners.add(listener);
        if (!initializing) {
            initializing = true;
            // Kind 3 is the same task that startInitialization re-posts, so both paths go through
            // the handler.
            handler.post(new DispatchTask(3, this));
        }
    }

    public void removeInitializationListener(InitializationListener listener) {
        initListeners.remove(listener);
    }

    /** Starts the initialization: the player is created once the view exists. */
    public void startInitialization() {
        // Before onCreateView the task is posted again, so the start is retried on later
        // main-thread passes until the initializer exists or onDestroy empties the queue.
        if (initializer == null) {
            handler.post(new DispatchTask(3, this));
            return;
        }
        initializer.initialize(initListener);
    }

    public void setResizeMode(int resizeMode) {
        // With no view yet, the requested mode is dropped and not stored for later.
        if (playerView != null) {
            // Fill and zoom (3, 4) fill the view; fit and the fixed modes keep the video's aspect ratio.
            playerView.setResizeMode(resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL
                    || resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM ? 2 : 1);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // This stops a queued kind 3 task from building a player after destruction.
        handler.removeCallbacksAndMessages(null);
        if (initializer != null) {
            initializer.release(initListener);
        }
        super.onDestroy();
    }
}
