/*
 * Pairs one MediaItem with the player, stream type, request and offline metadata loader used to
 * play it. The constructor checks whether the ExoPlayer core already holds this item ready to
 * play. For that, the core must be in STATE_READY, its stored isOffline extra must equal the
 * item's encrypted flag, and the init params read from its extras must equal the item. That result
 * is handed to the OfflineMetaLoader the constructor creates, and release later shuts down both
 * the loader and any player.
 */
package app.player3;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.callbacks.MediaItem;
import app.player.callbacks.PlaybackItem;
import app.support.Constants;
import app.analytics.ViewController;
import offline.download.OfflineDatabase;

public final class PlaybackSession {
    /**
     * The constructor does not set this; release only touches it when it is present.
     */
    public BasePlayer player;
    public StreamType streamType;

    public final MediaItem mediaItem;
    public PlaybackRequest request;
    public ViewController viewController;
    public final OfflineMetaLoader metaLoader;

    public PlaybackSession(String sourceUrl, MediaItem mediaItem, ExoPlayer playerCore,
                           PlaybackItem playbackItem, Context appContext, PlayerDelegate delegate) {
        this.mediaItem = mediaItem;
        char[] chars = Constants.CHAR_TABLE;
        androidx.media3.common.MediaItem currentItem = playerCore.getCurrentMediaItem();
        boolean samePrepared = false;
        if (currentItem != null) {
            boolean online = !mediaItem.encrypted;
            android.os.Bundle extras = currentItem.mediaMetadata.extras;
            if (extras != null) {
                if (playerCore.getPlaybackState() == androidx.media3.common.Player.STATE_READY && extras.getBoolean("isOffline") != online &&
                        mediaItem.equals(Constants.readInitParams(extras))) {
                    samePrepared = true;
                }
            }
        }

        this.metaLoader = new OfflineMetaLoader(appContext,
                sourceUrl, mediaItem, playbackItem, samePrepared,
                OfflineDatabase.getInstance(appContext), delegate);
    }

    public final void release() {
        // Shuts the loader side down first: it is marked released, its retry receiver is
        // unregistered, its metaLoader is cancelled and its pending main-thread posts are dropped.
        // Only then is the player stopped, marked suspended and freed.
        OfflineMetaLoader loader = metaLoader;
        loader.released = true;
        LocalBroadcastManager.getInstance(loader.context).unregisterReceiver(loader.retryReceiver);
        loader.metaLoader.cancel();
        loader.mainHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player.suspended = true;
            player.releaseResources();
        }
    }
}
