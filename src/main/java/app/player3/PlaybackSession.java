package app.player3;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.callbacks.MediaItem;
import app.player.callbacks.PlaybackItem;
import app.support.Constants;
import app.analytics.ViewController;
import drm.DrmInfo;
import media.MediaItemInfo;
import media.PlayerCore;
import offline.download.OfflineDatabase;

/**
 * Pairs one media item with its offline metadata loader. This class never sets player or
 * streamType.
 */
public final class PlaybackSession {
    public BasePlayer player;
    public StreamType streamType;

    public final MediaItem mediaItem;
    public PlaybackRequest request;
    public ViewController viewController;
    public final OfflineMetaLoader metaLoader;

    public PlaybackSession(String sourceUrl, MediaItem mediaItem, PlayerCore playerCore,
                           PlaybackItem playbackItem, Context appContext, PlayerDelegate delegate) {
        this.mediaItem = mediaItem;
        char[] chars = Constants.CHAR_TABLE;
        MediaItemInfo itemInfo = playerCore.getMediaItemInfo();
        // True only when the core is in state 3 and its DRM info matches both this item and its
        // online or offline mode. The loader is built with this flag.
        boolean samePrepared = false;
        if (itemInfo != null) {
            // True when the item has no offline source. It is compared with the DRM info's online
            // flag.
            boolean b = mediaItem.offlineSource == null;
            DrmInfo drmInfo = Constants.findDrmInfo(itemInfo);
            if (drmInfo != null) {
                // 3: the player core is ready
                if (playerCore.getState() == 3 && drmInfo.online == b &&
                        ((MediaItem) drmInfo.mediaItem).equals(mediaItem)) {
                    samePrepared = true;
                }
            }
        }

        this.metaLoader = new OfflineMetaLoader(appContext,
                sourceUrl, mediaItem, playbackItem, samePrepared,
                OfflineDatabase.getInstance(appContext), delegate);
    }

    /**
     * Loader work stops first: the released flag, the broadcast receiver, the task, then every
     * queued main-thread message. The player, if any, comes after, and stop runs before teardown.
     */
    public final void release() {
        OfflineMetaLoader loader = metaLoader;
        loader.released = true;
        LocalBroadcastManager.getInstance(loader.context).unregisterReceiver(loader.retryReceiver);
        loader.loadTask.cancel();
        loader.mainHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
            player.suspended = true;
            player.teardown();
        }
    }
}
