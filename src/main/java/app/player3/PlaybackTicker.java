/*
 * Runs one of four periodic playback jobs against a PlaybackTracker, chosen by kind: pinging the
 * session, saving the playback position, counting watched seconds, or reporting playback stats.
 * Every job reads the owner's player, session and storage fields, and the watch-time job also
 * updates the owner's counters and per-second array. Each run schedules the next one by posting
 * the tracker's matching task field to tracker.handler. The ping job does this from a finally
 * block, so it keeps going after a failure. The position job reposts only when a player, current
 * item and item state exist, so its loop stops otherwise.
 */
package app.player3;

import app.analytics.ViewController;
import app.events.EventReporter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;


import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import app.support.Constants;

public final class PlaybackTicker implements Runnable {
    /**
     * Selects the job: 0 pings the session, 1 saves the position, 2 counts watched seconds, and
     * any other value reports stats.
     */
    public final int kind;
    /**
     * Tracker whose state every job reads and whose handler schedules the next run.
     */
    public final PlaybackTracker owner;

    public PlaybackTicker(PlaybackTracker owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        PlaybackTracker tracker = owner;
        switch (kind) {
            case 0: {
                try {
                    // Without a session the ping is skipped, but the finally block still schedules
                    // the next attempt.
                    if(tracker.session != null) {
                        tracker.session.sendPing(tracker.buildPingData());
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    char[] chars = Constants.CHARS;
                } finally {
                    // Because this is in finally, a failed ping still schedules the next one 15
                    // seconds (15000 ms) later.
                    tracker.handler.postDelayed(tracker.pingTask, 15 * 1000L);
                }
                return;
            }
            case 1: {
                if(tracker.player != null && tracker.currentMediaItem != null) {
                    ItemState itemState = ItemState.of(tracker.currentMediaItem);

                    // When ItemState.of returns null, nothing is saved and no next run is posted,
                    // which ends this loop.
                    if(itemState != null) {
                        androidx.media3.exoplayer.ExoPlayer player = tracker.player;
                        long currentPosition = player.getCurrentPosition();
                        // Add the configured offset when one applies.
                        if (itemState.hasOffset) {
                            // For example, an offset of 30000 ms and a player position of 12000 ms
                            // saves 42000.
                            currentPosition = itemState.offsetMs + player.getCurrentPosition();
                        }
                        long duration = player.getDuration();
                        // Constants.shouldSavePosition checks the position against the duration
                        // and decides whether it is stored.
                        if (Constants.shouldSavePosition(currentPosition, duration)) {
                            // The position is stored as a decimal string keyed by the media id.
                            tracker.offlineDb.putString(itemState.mediaId,
                                    String.format("%s", currentPosition));
                        }
                        if (itemState.complete) {
                            // For a completed item, the same media id key is then written as
                            // boolean false.
                            tracker.offlineDb.putBoolean(itemState.mediaId, false);
                        }

                        // Reposts every 5 seconds, but only from inside this branch.
                        tracker.handler.postDelayed(tracker.positionSaveTask, 5 * 1000);
                    }
                }
                return;
            }
            case 2: {
                long playbackPosition = tracker.player.getCurrentPosition();
                // Truncates to whole seconds: 2999 ms gives 2.
                int currentSecond = (int) TimeUnit.MILLISECONDS.toSeconds(playbackPosition);

                long seconds = currentSecond;
                try {
                    // Only count a second that directly follows the previous one.
                    if (seconds == tracker.lastSecond + 1) {
                        // totalPlayed counts every consecutive second, rewatches included, while
                        // totalCovered counts only seconds seen for the first time.
                        tracker.totalPlayed++;
                        int[] watchedSeconds = tracker.watchedSeconds;
                        // Seconds past the end of watchedSeconds still add to totalPlayed but get
                        // no per-second count and no session report.
                        if(currentSecond < watchedSeconds.length) {
                            int watchedCount = watchedSeconds[currentSecond];
                            if(watchedCount == 0) {
                                watchedSeconds[currentSecond] = 1;
                                tracker.totalCovered++;
                            } else {
                                watchedSeconds[currentSecond] = watchedCount + 1;
                            }

                            // Second 0 is counted locally but never reported to the session.
                            if(currentSecond > 0) {
                                ViewController session = tracker.session;
                                if (session != null) {
                                    session.onSecondWatched(currentSecond);
                                }
                            }
                        }
                    }
                } catch (RuntimeException ex) {
                    Log.getStackTraceString(ex);
                    char[] chars = Constants.CHARS;
                } finally {
                    // Being in finally keeps lastSecond in step with the latest position even when
                    // counting throws.
                    tracker.lastSecond = seconds;
                }

                // The running totals are broadcast locally on every tick, whether or not a second
                // was counted.
                Intent broadcast = new Intent("action_vdo_tc_tp");
                broadcast.putExtra("vdo_total_played", tracker.totalPlayed);
                broadcast.putExtra("vdo_total_covered", tracker.totalCovered);
                LocalBroadcastManager
                        .getInstance(tracker.context)
                        .sendBroadcast(broadcast);

                // A 500 ms tick samples the position twice per second, so at normal speed the next
                // whole second is usually seen right after the previous one.
                tracker.handler.postDelayed(tracker.watchTimeTask, 500);
                return;
            }
            default: {
                try {
                    ViewController session = tracker.session;
                    if(session != null) {
                        androidx.media3.exoplayer.analytics.PlaybackStatsListener statsListener = tracker.analyticsCollector;
                        if(statsListener != null) {
                            // Without a current playback session the stats are null.
                            EventReporter.reportStats(session, statsListener.getPlaybackStats());
                        }
                    }
                } catch (JSONException jex) {
                    jex.getMessage();
                    char[] chars = Constants.CHARS;
                }
                // Reports again after 5 minutes (300000 ms), including after a JSONException.
                tracker.handler.postDelayed(tracker.statsTask, 5 * 60 * 1000);
            }
        }
    }
}
