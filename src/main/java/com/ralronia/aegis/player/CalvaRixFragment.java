/*
 * Hosts the player on a framework Fragment. onCreateView creates the view and a PlayerInitializer
 * bound to this fragment. initialize collects listeners and posts a dispatch task to a main-thread
 * handler. onDestroy marks the fragment destroyed, drops pending posts and releases the player
 * through its own init listener. While initializing is set, further initialize calls only add
 * their listener and post nothing.
 */
package com.ralronia.aegis.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.DispatchTask;
import app.player.callbacks.CalvaRixView;
import app.player.callbacks.InitializationListener;
import app.player.callbacks.PlayerViewListener;
import app.player.callbacks.VdoInitListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's player fragment on framework fragments: the same as CalvaRixSupportFragment.
 */
public class CalvaRixFragment extends Fragment implements PlayerViewListener {

    public PlayerInitializer initializer;

    /**
     * Posts run on the main thread, and onDestroy clears everything queued here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The initialization listeners. */
    public final CopyOnWriteArraySet<InitializationListener> initListeners = new CopyOnWriteArraySet<>();

    /** An initialization is under way. */
    public boolean initializing;

    /** The fragment is destroyed. */
    public boolean destroyed;

    public final VdoInitListener initListener = new VdoInitListener(0, this);

    public CalvaRixView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new CalvaRixView(getActivity());
        initializer = new PlayerInitializer(this, getActivity(), view);
        return view;
    }

    public void initialize(InitializationListener listener) {
        // A set ignores a listener that is added twice, so each listener is kept once.
        initListeners.add(listener);
        if (!initializing) {
            initializing = true;
            // The kind 1 task is posted rather than run, so it starts after the current call has
            // returned.
            handler.post(new DispatchTask(1, this));
        }
    }

    public void removeInitializationListener(InitializationListener listener) {
        initListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Passing null removes every pending callback and message, so a queued initialization task
        // cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        // initializer is still null if onCreateView never ran.
        if (initializer != null) {
            initializer.release(initListener);
        }
        super.onDestroy();
    }
}
