package com.ralronia.aegis.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.download.DispatchTask;
import app.player.callbacks.CalvaRixView;
import app.player.callbacks.DownloadCallback;
import app.player.callbacks.PlayerViewListener;
import app.player.callbacks.VdoInitListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's player fragment (androidx): shows the player view and, on initialize, creates the
 * player and tells the initialization listeners.
 */
public class CalvaRixSupportFragment extends Fragment implements PlayerViewListener {

    /** The player view. */
    public CalvaRixView t0;

    public final Handler u0 = new Handler(Looper.getMainLooper());

    /** The initialization listeners. */
    public final CopyOnWriteArraySet<DownloadCallback> v0 = new CopyOnWriteArraySet<>();

    /** The aspect ratio the view is sized to. */
    public float w0;

    /** An initialization is under way. */
    public boolean y0;

    /** The fragment is destroyed. */
    public boolean z0;

    /** Keeps the view active while the player plays or buffers. */
    public final ViewActivityCallback E0 = new ViewActivityCallback(this);

    public final VdoInitListener initListener = new VdoInitListener(1, this);

    public PlayerInitializer initializer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        t0 = new CalvaRixView(requireContext());
        initializer = new PlayerInitializer(this, requireActivity(), t0);
        return t0;
    }

    public void initialize(DownloadCallback listener) {
        v0.add(listener);
        if (!y0) {
            y0 = true;
            u0.post(new DispatchTask(3, this));
        }
    }

    public void removeInitializationListener(DownloadCallback listener) {
        v0.remove(listener);
    }

    /** Starts the initialization: the player is created once the view exists. */
    public void V() {
        if (initializer == null) {
            u0.post(new DispatchTask(3, this));
            return;
        }
        initializer.f(initListener);
    }

    public void W(int resizeMode) {
        if (t0 != null) {
            // Fill and zoom (3, 4) fill the view; fit and the fixed modes keep the video's aspect ratio.
            t0.setResizeMode(resizeMode == 3 || resizeMode == 4 ? 2 : 1);
        }
    }

    @Override
    public void onDestroy() {
        z0 = true;
        u0.removeCallbacksAndMessages(null);
        if (initializer != null) {
            initializer.release(initListener);
        }
        super.onDestroy();
    }
}
