/*
 * Copies the playback extras of each received broadcast into fields of tracker. An absent extra
 * leaves its field unchanged, so a broadcast can update one value alone.
 */
package app.player3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * The tracker's receiver of the player's "action_playback_data" broadcasts: the bitrates the item
 * offers ("available_bitrate_set") and whether quality follows the network
 * ("is_adaptive_playback"), which name the quality preset of the snapshot.
 */
public final class PlaybackDataReceiver extends BroadcastReceiver {

    public final PlaybackTracker tracker;

    public PlaybackDataReceiver(PlaybackTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("available_bitrate_set")) {
            // The extra must deserialize to a Set; anything else throws ClassCastException inside
            // onReceive.
            tracker.trackBitrates = (Set) intent.getSerializableExtra("available_bitrate_set");
        }
        if (intent.hasExtra("is_adaptive_playback")) {
            tracker.qualityLocked = intent.getBooleanExtra("is_adaptive_playback", false);
        }
    }
}
