package com.ralronia.aegis.player;

import android.app.Activity;

import androidx.media3.exoplayer.ExoPlayer;

import app.player.callbacks.CalvaRixView;
import app.player.callbacks.DownloadCallback;
import app.player.callbacks.PlayerViewListener;
import app.player3.PlayerDelegate;

import java.lang.ref.WeakReference;

/**
 * Builds a player fragment's player: the ExoPlayer, and the PlayerDelegate over it and the
 * fragment's view, then tells the listener.
 */
public final class PlayerInitializer {

    public final PlayerViewListener host;

    public final Activity activity;

    public final CalvaRixView view;

    public PlayerDelegate player;

    public PlayerInitializer(PlayerViewListener host, Activity activity, CalvaRixView view) {
        this.host = host;
        this.activity = activity;
        this.view = view;
    }

    /** Whether the activity is being recreated for a configuration change. */
    public boolean b() {
        return activity.isChangingConfigurations();
    }

    /** Creates the player once and reports it to the listener. */
    public void f(DownloadCallback listener) {
        if (player == null) {
            ExoPlayer exoPlayer = new ExoPlayer.Builder(activity).build();
            player = new PlayerDelegate(activity.getApplicationContext(), exoPlayer, view.surfaceLayout,
                    new WeakReference(activity), new WeakReference(view.contentFrame), new WeakReference(view), null);
        }
        listener.onDownloadStateChanged(host, player, false);
    }

    /** Releases the player; the listener hears that it is gone. */
    public void release(DownloadCallback listener) {
        if (player != null) {
            player.release();
            player = null;
            listener.onDownloadComplete();
        }
    }
}
