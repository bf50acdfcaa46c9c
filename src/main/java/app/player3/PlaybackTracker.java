/*
 * Listens to an ExoPlayer and turns its callbacks into analytics events for a ViewController
 * session, which SessionRegistry provides for each media item. onMediaItemTransition swaps
 * sessions and records completion flags in the offline database. onPlaybackStateChanged marks
 * playback as started, sizes the per-second watch array, schedules four PlaybackTicker tasks on a
 * main-looper handler, and reports buffering edges. getPlaybackInfoJson builds the snapshot that
 * pings and stops send. release has to be called to unregister the broadcast receiver, close the
 * session and cancel the tickers.
 */
package app.player3;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import app.analytics.ViewController;
import app.analytics.SessionRegistry;
import app.events.EventReporter;
import app.support.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import offline.download.OfflineDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackTracker implements Player.Listener, AnalyticsListener, Handler.Callback {
   public Context context;
   /**
    * Bitrates of the available video tracks. Null means the quality preset is reported as an empty
    * string.
    */
   public Set trackBitrates;
   public ViewController session = null;
   public MediaItem currentMediaItem = null;
   public final PlaybackStatsListener analyticsCollector;
   public final OfflineDatabase offlineDb;
   /**
    * Reported unchanged, truncated to int, as "tp" and "tc" in the snapshot.
    */
   public long totalPlayed = 0L;
   public long totalCovered = 0L;
   /** The second the watch-time counter read last; -1 before the first tick, so second 0 counts. */
   public long lastSecond = -1L;
   public long lastBufferTime = 0L;
   /**
    * One slot per second of content, rebuilt on each first ready state; it stays empty when the
    * duration is unknown or three hours or more.
    */
   public int[] watchedSeconds = new int[0];
   /**
    * When true, the snapshot always reports quality preset "Auto".
    */
   public boolean qualityLocked;
   public final ExoPlayer player;
   /**
    * Becomes true only once READY is reached with a known duration. While it is false, each READY
    * repeats the setup.
    */
   public boolean playbackStarted = false;
   /**
    * False until READY, so the snapshot status stays -1 before the first frame is ready.
    */
   public boolean isReady = false;
   /**
    * Holds -1 until the first onPlaybackStateChanged, so a first state of 1 does not reset the start flags.
    */
   public int playbackState = -1;
   /**
    * Runs on the main looper, so every ticker and callback here shares one thread.
    */
   public final Handler handler;
   /**
    * Ticker codes 0 to 3: codes 0 and 2 are posted at once on start, code 1 after 5 s, and code 3
    * after 300000 ms (5 minutes).
    */
   public PlaybackTicker pingTask = new PlaybackTicker(this, 0);
   public PlaybackTicker positionSaveTask = new PlaybackTicker(this, 1);
   public PlaybackTicker watchTimeTask = new PlaybackTicker(this, 2);
   /**
    * Registered in the constructor for "action_playback_data" and unregistered in release.
    */
   public final PlaybackDataReceiver dataReceiver = new PlaybackDataReceiver(this);
   public final PlaybackTicker statsTask = new PlaybackTicker(this, 3);

   public PlaybackTracker(Context context, ExoPlayer player, OfflineDatabase offlineDb, PlaybackStatsListener analyticsCollector) {
      this.context = context;
      this.player = player;
      this.analyticsCollector = analyticsCollector;
      this.offlineDb = offlineDb;
      // A null player is allowed; the stats collector is then never attached, and the snapshot
      // falls back to zeros and status 3.
      if (player != null) {
         player.addAnalyticsListener(analyticsCollector);
      }

      this.handler = new Handler(Looper.getMainLooper(), this);
      IntentFilter filter = new IntentFilter("action_playback_data");
      LocalBroadcastManager.getInstance(context).registerReceiver(this.dataReceiver, filter);
   }

   public final void A() {
   }

   public final void B() {
   }

   @Override
   public final void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Key Restored");
   }

   @Override
   public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
   }

   @Override
   public final void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String codec, long initializedTimestampMs, long initializationDurationMs) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      try {
         JSONObject json = new JSONObject();
         json.put("cdc", codec);
         session.sendEvent("acdc", json.toString());
         char[] chars = Constants.LOG_CHARS;
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }
   }

   @Override
   public final void onPlaybackStateChanged(int state) {
      // IDLE resets the start flags only after some earlier state, so the first callback of a new
      // player does not count as a stop.
      if (state == Player.STATE_IDLE && this.playbackState != -1) {
         this.playbackStarted = false;
         this.isReady = false;
      } else if (state == Player.STATE_ENDED) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("videoEnded", null);
         }
      } else if (state == Player.STATE_READY) {
         this.isReady = true;
         if (!this.playbackStarted) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer.getDuration() != C.TIME_UNSET) {
               this.playbackStarted = true;
            }
            // Read again even when it is unset, so the array below comes out empty rather than
            // negative.
            long duration = exoPlayer.getDuration();
            // one slot per second of content, for durations under three hours
            Arrays.fill(this.watchedSeconds = new int[duration > 0L && duration < 10800000L ? (int) TimeUnit.MILLISECONDS.toSeconds(duration) : 0], 0);
            this.lastBufferTime = 0L;
            Handler mainHandler = this.handler;
            // Each ticker is removed before it is posted, so a repeated READY never schedules it
            // twice.
            mainHandler.removeCallbacks(this.watchTimeTask);
            mainHandler.post(this.watchTimeTask);
            mainHandler.removeCallbacks(this.pingTask);
            mainHandler.post(this.pingTask);
            mainHandler.removeCallbacks(this.positionSaveTask);
            mainHandler.postDelayed(this.positionSaveTask, 5000L);
            mainHandler.removeCallbacks(this.statsTask);
            mainHandler.postDelayed(this.statsTask, 300000L);
         }
      }
      // Edge detection against the previous state: one "bufferStart" on entering BUFFERING and one
      // "bufferStop" on leaving it. Since the field starts at -1, a first BUFFERING also emits
      // "bufferStart".
      if (this.playbackState != Player.STATE_BUFFERING && state == Player.STATE_BUFFERING) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("bufferStart", null);
         }
      }
      if (this.playbackState == Player.STATE_BUFFERING && state != Player.STATE_BUFFERING) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("bufferStop", null);
         }
      }
      // Saved last, so the checks above compare against the previous state.
      this.playbackState = state;
   }

   @Override
   public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
      this.playbackStarted = false;
      this.isReady = false;
      MediaItem previousItem = this.currentMediaItem;
      OfflineDatabase database = this.offlineDb;
      // currentMediaItem changes only when the session changes, so the row deleted belongs to the
      // item recorded at the last session switch.
      if (previousItem != null && ItemState.of(previousItem) != null) {
         database.delete("media_item_detail", "media_Id = ?", new String[]{ItemState.of(previousItem).mediaId});
      }
      // A null item ends the session's reporting but keeps the session itself until a new item or
      // release.
      if (mediaItem == null) {
         this.reportStop();
      }
      if (mediaItem != null) {
         ItemState offlineState = ItemState.of(mediaItem);
         SessionRegistry manager = SessionRegistry.getInstance();
         boolean offline = offlineState != null && offlineState.offline;
         // Looked up by media id and offline flag; an item without ItemState is looked up with a
         // null id.
         ViewController controller = manager.get(offlineState == null ? null : offlineState.mediaId, offline);
         if (this.session != controller) {
            MediaItem currentItem = this.currentMediaItem;
            if (currentItem != null) {
               ItemState currentState = ItemState.of(currentItem);
               // The outgoing item's completion is saved before its session is released.
               if (currentState != null && currentState.complete) {
                  database.putBoolean(currentState.mediaId, true);
               }
            }
            if (this.session != null) {
               SessionRegistry.getInstance().release(this.session);
            }
            this.session = controller;
            this.currentMediaItem = mediaItem;
         }
      }
   }

   @Override
   public final void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception error) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Manager Error");
   }

   @Override
   public final void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Keys Removed");
   }

   @Override
   public final void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData loadData, IOException error, boolean wasCanceled) {
   }

   /**
    * Stats and "stop" are reported while the session is still set, and only then is it released
    * and cleared. Completion is saved last so it survives even without a session.
    */
   public final void release() {
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.dataReceiver);
      Handler mainHandler = this.handler;
      mainHandler.removeCallbacks(this.statsTask);
      if (this.session != null) {
         this.reportStop();
         SessionRegistry.getInstance().release(this.session);
         this.session = null;
      }
      MediaItem mediaItem = this.currentMediaItem;
      if (mediaItem != null) {
         ItemState offlineState = ItemState.of(mediaItem);
         if (offlineState != null && offlineState.complete) {
            String mediaId = offlineState.mediaId;
            this.offlineDb.putBoolean(mediaId, true);
         }
      }
      mainHandler.removeCallbacks(this.watchTimeTask);
      mainHandler.removeCallbacks(this.pingTask);
      mainHandler.removeCallbacks(this.positionSaveTask);
   }

   @Override
   public final void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Released");
   }

   @Override
   public final void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Key Loaded");
   }

   @Override
   public final void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime, int state) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Acquired");
   }

   @Override
   public final void onIsPlayingChanged(boolean isPlaying) {
      ViewController session = this.session;
      String event = isPlaying ? "play" : "pause";
      if (session != null) {
         session.sendEvent(event, null);
      }
   }

   public final String getPlaybackInfoJson() throws JSONException {
      ViewController session = this.session;
      ExoPlayer player = this.player;
      long buffered;
      if (player == null) {
         buffered = 0L;
      } else {
         buffered = player.getBufferedPosition() - player.getCurrentPosition();
      }
      // Clamped at zero, since the buffered position can briefly trail the playhead.
      long bufferedAhead = buffered > 0L ? buffered : 0L;
      int watchTime = session == null ? 0 : session.getWatchTime();
      // Whole seconds, truncated, so 61500 ms reports as 61.
      int positionSeconds = player == null ? 0 : (int) (player.getCurrentPosition() / 1000L);
      int bufferedSeconds = (int) (bufferedAhead / 1000L);
      int status;
      if (player != null) {
         boolean ready = this.isReady;
         int state = player.getPlaybackState();
         boolean playWhenReady = player.getPlayWhenReady();
         // Status: -1 before READY, 1 when set to play, 2 when paused, 3 when ended or when there
         // is no player.
         if (!ready) {
            status = -1;
         } else if (state != Player.STATE_ENDED) {
            status = playWhenReady ? 1 : 2;
         } else {
            status = 3;
         }
      } else {
         status = 3;
      }
      int played = (int) this.totalPlayed;
      int covered = (int) this.totalCovered;
      boolean buffering = player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
      boolean locked = this.qualityLocked;
      Set bitrates = this.trackBitrates;
      Format videoFormat = player == null ? null : player.getVideoFormat();
      char[] chars = Constants.LOG_CHARS;
      String captionLanguage = "";
      String qualityPreset = "Auto";
      // Preset rules: locked gives "Auto", a missing format or bitrate set gives "", a single
      // bitrate stays "Auto", and otherwise the current bitrate is compared with the extremes. For
      // example, {500000, 1500000, 3000000} with a current 1500000 gives "Middle".
      if (!locked) {
         if (videoFormat != null && bitrates != null) {
            if (bitrates.size() != 1) {
               int lowest = (Integer) Collections.min(bitrates);
               int bitrate = videoFormat.bitrate;
               qualityPreset = lowest == bitrate ? "Lowest"
                     : ((Integer) Collections.max(bitrates)).intValue() == bitrate ? "Highest" : "Middle";
            }
         } else {
            qualityPreset = "";
         }
      }
      int currentBitrate;
      if (videoFormat != null) {
         currentBitrate = videoFormat.bitrate;
      } else {
         currentBitrate = 0;
      }
      Tracks tracks = player == null ? null : player.getCurrentTracks();
      // language of the first selected text track, if any
      captions: {
         if (tracks != null) {
            java.util.Iterator iterator = tracks.getGroups().iterator();
            Format textFormat = null;
            // Walks the groups until a text group has a selected track. If the groups run out
            // first, it leaves the block with captionLanguage still "".
            do {
               if (!iterator.hasNext()) {
                  break captions;
               }
               Tracks.Group group = (Tracks.Group) iterator.next();
               if (group.getType() == C.TRACK_TYPE_TEXT) {
                  for (int index = 0; index < group.length; index++) {
                     if (group.isTrackSelected(index)) {
                        textFormat = group.getTrackFormat(index);
                        break;
                     }
                  }
               }
            } while (textFormat == null);
            captionLanguage = textFormat.language;
         }
      }
      JSONObject json = new JSONObject();
      json.put("t", watchTime);
      json.put("pt", positionSeconds);
      json.put("bl", bufferedSeconds);
      json.put("st", status);
      json.put("tp", played);
      json.put("tc", covered);
      // Volume, stall, bandwidth, fullscreen and visibility fields are sent as fixed values.
      json.put("vo", 1.0);
      json.put("ib", buffering);
      json.put("is", false);
      json.put("bw", 0);
      json.put("fs", 0);
      json.put("isInView", true);
      json.put("isWindowInFocus", true);
      json.put("isVideoInFocus", true);
      json.put("qp", qualityPreset);
      json.put("qb", currentBitrate);
      json.put("cc", captionLanguage);
      return json.toString();
   }

   @Override
   public final void onVideoSizeChanged(VideoSize videoSize) {
      Locale locale = Locale.US;
      Object[] args = new Object[3];
      args[0] = videoSize.width;
      int height = videoSize.height;
      args[1] = height;
      float pixelRatio = videoSize.pixelWidthHeightRatio;
      args[2] = pixelRatio;
      // The formatted text is built and then dropped; only the JSON event below reaches the
      // session.
      String.format(locale, "size: %d x %d (pr %f)", args);
      char[] chars = Constants.LOG_CHARS;
      try {
         ViewController session = this.session;
         int width = videoSize.width;
         if (session != null) {
            JSONObject json = new JSONObject();
            json.put("w", width);
            json.put("h", height);
            json.put("pr", pixelRatio);
            session.sendEvent("vsize", json.toString());
         }
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] errorChars = Constants.LOG_CHARS;
      }
   }

   /**
    * Sends the stats for the collector's current session, then "stop", then the playback snapshot.
    * Any exception is logged and skips the remaining steps.
    */
   public final void reportStop() {
      try {
         ViewController session = this.session;
         if (session != null) {
            PlaybackStatsListener collector = this.analyticsCollector;
            if (collector != null) {
               // Stats come from the collector's current session data and are sent before "stop".
               EventReporter.reportStats(session, collector.getPlaybackStats());
            }
            ViewController currentSession = this.session;
            if (currentSession != null) {
               currentSession.sendEvent("stop", null);
            }
            this.session.submitPlaybackInfo(this.getPlaybackInfoJson());
         }
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }
   }

   /** The snapshot the 15 s ping sends. */
   public final String buildPingData() throws JSONException {
      return getPlaybackInfoJson();
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Returning false passes every message on to Handler's own handleMessage; this tracker uses
      // the handler only for posted runnables.
      return false;
   }

   @Override
   public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String codec, long initializedTimestampMs, long initializationDurationMs) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      try {
         JSONObject json = new JSONObject();
         json.put("cdc", codec);
         session.sendEvent("vcdc", json.toString());
         char[] chars = Constants.LOG_CHARS;
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }
   }

   @Override
   public final void onPlayerError(PlaybackException error) {
      // Errors are not sent to the session here; they are broadcast locally with the exception as
      // an extra.
      Intent intent = new Intent("action_vdo_playback_exception");
      intent.putExtra("vdo_playback_exception", error);
      LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
   }

   @Override
   public final void onRenderedFirstFrame() {
   }
}
