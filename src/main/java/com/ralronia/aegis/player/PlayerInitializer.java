/*
 * Builds a player fragment's ExoPlayer and wraps it in a PlayerDelegate. Media is read first
 * through the download cache and then from the preload cache or the network. DRM sessions come
 * from the SDK's session manager. An optional buffering goal from the shared preferences caps the
 * load control. initialize builds the player only while none exists and reports it every time, and
 * release tears it down and clears the field so a later initialize builds afresh. The fragments
 * call these on the main thread through their handlers.
 */
package com.ralronia.aegis.player;

import android.app.Activity;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.player.callbacks.CalvaRixView;
import app.player.callbacks.InitializationListener;
import app.player.callbacks.PlayerViewListener;
import app.download2.DownloadUtil;
import app.player3.PlayerDelegate;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import drm.DrmSessionManager;

import java.lang.ref.WeakReference;

/**
 * Builds a player fragment's player: the ExoPlayer, and the PlayerDelegate over it and the
 * fragment's view, then tells the listener.
 */
public final class PlayerInitializer {

    public final PlayerViewListener host;

    public final Activity activity;

    public final CalvaRixView view;

    /**
     * Null until initialize runs, and null again after release.
     */
    public PlayerDelegate player;

    /** The player's load control when the settings give a buffering goal, else null (the default). */
    public DefaultLoadControl loadControl;

    public PlayerInitializer(PlayerViewListener host, Activity activity, CalvaRixView view) {
        this.host = host;
        this.activity = activity;
        this.view = view;
    }

    /** Whether the activity is being recreated for a configuration change. */
    public boolean isChangingConfigurations() {
        return activity.isChangingConfigurations();
    }

    /** Creates the player once and reports it to the listener. */
    public void initialize(InitializationListener listener) {
        // An existing player is reused, so a second initialize reports the same delegate without
        // building anything.
        if (player == null) {
            ExoPlayer.Builder builder = new ExoPlayer.Builder(activity);
            // Items the pre-cache downloaded are read from the SDK's shared cache.
            DataSource.Factory upstream = VideoPreloadWorker.mCacheDataSource != null
                    ? VideoPreloadWorker.mCacheDataSource : new DefaultDataSource.Factory(activity);
            // Downloaded items are read from the cache the download manager writes, without writing
            // to it; what it doesn't hold comes from the source above.
            DefaultMediaSourceFactory sources = new DefaultMediaSourceFactory(new CacheDataSource.Factory()
                    .setCache(DownloadUtil.getDownloadCache(activity))
                    .setUpstreamDataSourceFactory(upstream).setCacheWriteDataSinkFactory(null));
            // DRM items get their sessions from the SDK's own session manager.
            builder.setMediaSourceFactory(sources.setDrmSessionManagerProvider(new DrmSessionManager(activity.getApplicationContext())));
            // The buffering goal of the SDK's settings (applyVdoPlaybackSettings' maxBufferMs).
            int goal = activity.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                    .getInt("BUFFERING_GOAL_MS", -1);
            // A missing key (-1), zero or a negative goal keeps ExoPlayer's default load control
            // and leaves loadControl null.
            if (goal > 0) {
                // Each duration is capped at the goal so the builder's ordering checks hold. For
                // example, a goal of 1000 ms gives min 1000, max 1000, playback 1000 and rebuffer
                // 1000, while a goal of 10000 gives min 10000, max 10000, playback 2500 and
                // rebuffer 5000.
                builder.setLoadControl(loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                        Math.min(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, goal), goal,
                        Math.min(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, goal),
                        Math.min(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, goal)).build());
            }
            ExoPlayer exoPlayer = builder.build();
            // The activity and the views are held through WeakReferences, which by themselves do
            // not keep them alive.
            player = new PlayerDelegate(activity.getApplicationContext(), exoPlayer, view.surfaceLayout,
                    new WeakReference(activity), new WeakReference(view.contentFrame), new WeakReference(view), null);
        }
        // Success is reported even when the player already existed, always with false as the last
        // argument.
        listener.onInitializationSuccess(host, player, false);
    }

    /** Releases the player; the listener hears that it is gone. */
    public void release(InitializationListener listener) {
        // Without a player nothing happens, so a second release stays silent and onPlayerReleased
        // fires at most once per player.
        if (player != null) {
            player.release();
            player = null;
            listener.onPlayerReleased();
        }
    }
}
