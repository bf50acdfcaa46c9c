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
import app.player.callbacks.DownloadCallback;
import app.player.callbacks.PlayerViewListener;
import app.player.callbacks.VdoInitListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's player fragment on framework fragments: the same as CalvaRixSupportFragment.
 */
public class CalvaRixFragment extends Fragment implements PlayerViewListener {

    public PlayerInitializer x;

    public final Handler y = new Handler(Looper.getMainLooper());

    /** The initialization listeners. */
    public final CopyOnWriteArraySet<DownloadCallback> z = new CopyOnWriteArraySet<>();

    /** An initialization is under way. */
    public boolean C;

    /** The fragment is destroyed. */
    public boolean D;

    public final VdoInitListener F = new VdoInitListener(0, this);

    public CalvaRixView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new CalvaRixView(getActivity());
        x = new PlayerInitializer(this, getActivity(), view);
        return view;
    }

    public void initialize(DownloadCallback listener) {
        z.add(listener);
        if (!C) {
            C = true;
            y.post(new DispatchTask(1, this));
        }
    }

    public void removeInitializationListener(DownloadCallback listener) {
        z.remove(listener);
    }

    @Override
    public void onDestroy() {
        D = true;
        y.removeCallbacksAndMessages(null);
        if (x != null) {
            x.release(F);
        }
        super.onDestroy();
    }
}
