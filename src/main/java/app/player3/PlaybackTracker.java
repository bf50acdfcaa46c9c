package app.player3;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import app.analytics.ViewController;
import app.analytics.ViewControllerManager;
import app.events.EventReporter;
import app.support.Constants;

import app.playback.t0_2;

import app.session.adapter.l0_2;
import app.session.adapter.m0_2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import offline.download.OfflineDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import s1.k0_2;
import s1.p1_2;
import s1.q1_2;
import s1.t1_2;
import s1.y0_2;

/**
 * Turns player callbacks into analytics events on the current ViewController session and keeps
 * per-item watch statistics. Callbacks that find no session return without sending anything. Timer
 * tasks run on the main looper.
 */
public final class PlaybackTracker implements y0_2, c2.c_2, Handler.Callback {
   public Context context;
   /**
    * Bitrates used to name the quality preset. A single entry leaves the preset at "Auto".
    */
   public Set trackBitrates;
   public ViewController session = null;
   public k0_2 currentMediaItem = null;
   public final m0_2 analyticsCollector;
   public final OfflineDatabase analyticsSink;
   public long playedTime = 0L;
   public long seekCount = 0L;
   public long lastBufferTime = 0L;
   /**
    * Rebuilt each time playback starts.
    */
   public int[] watchedSeconds = new int[0];
   public boolean qualityLocked;
   public final ExoPlayer player;
   public boolean playbackStarted = false;
   public boolean isReady = false;
   /**
    * Holds -1 until the first call to L, so a first state of 1 does not reset the start flags.
    */
   public int playbackState = -1;
   public final Handler handler;
   public PlaybackTicker bufferCheckTask = new PlaybackTicker(this, 0);
   public PlaybackTicker tickTask = new PlaybackTicker(this, 1);
   public PlaybackTicker initialTask = new PlaybackTicker(this, 2);
   public final i.e0_2 sessionTimeout = new i.e0_2(9, this);
   public final PlaybackTicker sessionTimeoutTask = new PlaybackTicker(this, 3);

   public PlaybackTracker(Context context, ExoPlayer player, OfflineDatabase analyticsSink, m0_2 analyticsCollector) {
      this.context = context;
      this.player = player;
      this.analyticsCollector = analyticsCollector;
      this.analyticsSink = analyticsSink;
      // player may be null, and then nothing is attached to its collector.
      if (player != null) {
         c2.b0_2 collector = (c2.b0_2) ((t0_2) player).s;
         collector.C.a(analyticsCollector);
      }

      // Bound to the main looper, so every ticker posted below runs on the main thread whatever
      // thread calls in.
      this.handler = new Handler(Looper.getMainLooper(), this);
      IntentFilter filter = new IntentFilter("action_playback_data");
      LocalBroadcastManager.getInstance(context).registerReceiver(this.sessionTimeout, filter);
   }

   @Override
   public final void A() {
   }

   @Override
   public final void B() {
   }

   @Override
   public final void D() {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Key Restored");
   }

   @Override
   public final void F(s1.m0_2 mediaMetadata) {
   }

   @Override
   public final void J(String codec) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      try {
         JSONObject object = new JSONObject();
         object.put("cdc", codec);
         session.sendEvent("acdc", object.toString());
         char[] chars = Constants.LOG_CHARS;
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }
   }

   /**
    * State 1 resets the start flags only after an earlier state was seen. State 4 sends
    * "videoEnded". The first state 3 after a reset sizes watchedSeconds and starts the tickers.
    */
   @Override
   public final void L(int state) {
      if (state == 1 && this.playbackState != -1) {
         this.playbackStarted = false;
         this.isReady = false;
      } else if (state == 4) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("videoEnded", null);
         }
      } else if (state == 3) {
         this.isReady = true;
         if (!this.playbackStarted) {
            t0_2 exoPlayer = (t0_2) this.player;
            // playbackStarted is set only once the duration is known (not Long.MIN_VALUE + 1).
            // Until then, every state 3 repeats this setup.
            if (exoPlayer.h() != -9223372036854775807L) {
               this.playbackStarted = true;
            }
            long duration = exoPlayer.h();
            // one slot per second of content, for durations under three hours
            Arrays.fill(this.watchedSeconds = new int[duration > 0L && duration < 10800000L ? (int) TimeUnit.MILLISECONDS.toSeconds(duration) : 0], 0);
            this.lastBufferTime = 0L;
            Handler mainHandler = this.handler;
            // The first three tickers are removed before being posted, so repeated starts do not
            // queue them twice. The first tick comes after 5 s, the session timeout after 300,000
            // ms, five minutes.
            mainHandler.removeCallbacks(this.initialTask);
            mainHandler.post(this.initialTask);
            mainHandler.removeCallbacks(this.bufferCheckTask);
            mainHandler.post(this.bufferCheckTask);
            mainHandler.removeCallbacks(this.tickTask);
            mainHandler.postDelayed(this.tickTask, 5000L);
            mainHandler.postDelayed(this.sessionTimeoutTask, 300000L);
         }
      }
      // Buffering events fire only on transitions into and out of state 2. playbackState is
      // updated last, so these checks see the previous state.
      if (this.playbackState != 2 && state == 2) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("bufferStart", null);
         }
      }
      if (this.playbackState == 2 && state != 2) {
         ViewController session = this.session;
         if (session != null) {
            session.sendEvent("bufferStop", null);
         }
      }
      this.playbackState = state;
   }

   /**
    * Item transition. The start flags are reset, and the previous item's "media_item_detail" rows
    * are deleted by media_Id. A null item reports stop without releasing the session.
    */
   @Override
   public final void N(int reason, k0_2 mediaItem) {
      this.playbackStarted = false;
      this.isReady = false;
      k0_2 previousItem = this.currentMediaItem;
      OfflineDatabase database = this.analyticsSink;
      if (previousItem != null && !previousItem.a.isEmpty()) {
         database.delete("media_item_detail", "media_Id = ?", new String[]{this.currentMediaItem.a});
      }
      if (mediaItem == null) {
         this.reportStop();
      }
      if (mediaItem != null) {
         h2.e0_2 offlineState = Constants.getOfflineState(mediaItem);
         ViewControllerManager manager = ViewControllerManager.getInstance();
         boolean offline = offlineState != null && offlineState.y;
         ViewController controller = manager.getController(mediaItem.a, offline);
         // session, and with it currentMediaItem, changes only when the manager returns a
         // different controller. The outgoing item's status is updated and its controller released
         // first.
         if (this.session != controller) {
            k0_2 currentItem = this.currentMediaItem;
            if (currentItem != null && currentItem.b != null) {
               h2.e0_2 currentState = Constants.getOfflineState(currentItem);
               if (currentState != null && currentState.y) {
                  database.updateStatus((String) currentState.z, true);
               }
            }
            if (this.session != null) {
               ViewControllerManager.getInstance().release(this.session);
            }
            this.session = controller;
            this.currentMediaItem = mediaItem;
         }
      }
   }

   @Override
   public final void O(Exception error) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Manager Error");
   }

   @Override
   public final void S() {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Keys Removed");
   }

   @Override
   public final void X(v2.g0_2 loadData, IOException error) {
   }

   /**
    * Stop is reported before the session is released, because reportStop needs it. Clearing
    * session turns later callbacks into no-ops, and the tickers are cancelled so none fires after
    * release.
    */
   public final void release() {
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.sessionTimeout);
      Handler mainHandler = this.handler;
      mainHandler.removeCallbacks(this.sessionTimeoutTask);
      if (this.session != null) {
         this.reportStop();
         ViewControllerManager.getInstance().release(this.session);
         this.session = null;
      }
      k0_2 mediaItem = this.currentMediaItem;
      if (mediaItem != null && mediaItem.b != null) {
         h2.e0_2 offlineState = Constants.getOfflineState(mediaItem);
         if (offlineState != null && offlineState.y) {
            String mediaId = (String) offlineState.z;
            this.analyticsSink.updateStatus(mediaId, true);
         }
      }
      mainHandler.removeCallbacks(this.initialTask);
      mainHandler.removeCallbacks(this.bufferCheckTask);
      mainHandler.removeCallbacks(this.tickTask);
   }

   @Override
   public final void a0() {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Released");
   }

   @Override
   public final void b0() {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Key Loaded");
   }

   @Override
   public final void c0() {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      EventReporter.reportDrmEvent(session, "Session Acquired");
   }

   @Override
   public final void e0(boolean isPlaying) {
      ViewController session = this.session;
      String event = isPlaying ? "play" : "pause";
      if (session != null) {
         session.sendEvent(event, null);
      }
   }

   /**
    * Snapshot of playback for the session, under short keys. Times are whole seconds, truncated: a
    * position of 42,700 ms gives "pt" 42, and a buffered end 8,900 ms ahead gives "bl" 8. A
    * buffered end behind the position counts as 0.
    */
   public final String getPlaybackInfoJson() throws JSONException {
      ViewController session = this.session;
      ExoPlayer player = this.player;
      long buffered;
      if (player == null) {
         buffered = 0L;
      } else {
         t0_2 exoPlayer = (t0_2) player;
         buffered = exoPlayer.G() - exoPlayer.r();
      }
      long bufferedAhead = buffered > 0L ? buffered : 0L;
      int watchTime = session == null ? 0 : session.getWatchTime();
      int positionSeconds = player == null ? 0 : (int) (((t0_2) player).r() / 1000L);
      int bufferedSeconds = (int) (bufferedAhead / 1000L);
      // "st" is -1 before ready, 1 playing, 2 paused, and 3 when ended or without a player.
      int status;
      if (player != null) {
         boolean ready = this.isReady;
         t0_2 exoPlayer = (t0_2) player;
         int state = exoPlayer.a();
         boolean playWhenReady = exoPlayer.k();
         if (!ready) {
            status = -1;
         } else if (state != 4) {
            status = playWhenReady ? 1 : 2;
         } else {
            status = 3;
         }
      } else {
         status = 3;
      }
      int played = (int) this.playedTime;
      int seeks = (int) this.seekCount;
      boolean buffering = player != null && ((t0_2) player).a() == 2;
      boolean locked = this.qualityLocked;
      Set bitrates = this.trackBitrates;
      t0_2 currentPlayer = (t0_2) player;
      currentPlayer.u1();
      s1.s_2 videoFormat = currentPlayer.P;
      char[] chars = Constants.LOG_CHARS;
      // "qp" is "Auto" when quality is locked or only one bitrate is known, and "" when the format
      // or bitrate set is missing. Otherwise it is "Lowest", "Highest" or "Middle" by the current
      // format's bitrate.
      String captionLanguage = "";
      String qualityPreset = "Auto";
      if (!locked) {
         if (videoFormat != null && bitrates != null) {
            if (bitrates.size() != 1) {
               int lowest = (Integer) Collections.min(bitrates);
               int bitrate = videoFormat.i;
               qualityPreset = lowest == bitrate ? "Lowest"
                     : ((Integer) Collections.max(bitrates)).intValue() == bitrate ? "Highest" : "Middle";
            }
         } else {
            qualityPreset = "";
         }
      }
      currentPlayer.u1();
      int currentBitrate;
      if (currentPlayer.P != null) {
         currentPlayer.u1();
         currentBitrate = currentPlayer.P.i;
      } else {
         currentBitrate = 0;
      }
      q1_2 tracks = currentPlayer.O();
      // language of the first selected text track, if any
      captions: {
         // Stays "" when no text group has a selected track.
         if (tracks != null) {
            l9.a_2 iterator = tracks.a.listIterator(0);
            s1.s_2 textFormat = null;
            do {
               if (!iterator.hasNext()) {
                  break captions;
               }
               p1_2 group = (p1_2) iterator.next();
               if (group.b.c == 3) {
                  for (int index = 0; index < group.a; index++) {
                     if (group.e[index]) {
                        textFormat = group.b.d[index];
                        break;
                     }
                  }
               }
            } while (textFormat == null);
            captionLanguage = textFormat.d;
         }
      }
      JSONObject object = new JSONObject();
      object.put("t", watchTime);
      object.put("pt", positionSeconds);
      object.put("bl", bufferedSeconds);
      object.put("st", status);
      object.put("tp", played);
      object.put("tc", seeks);
      // These fields are fixed values, not measured.
      object.put("vo", 1.0);
      object.put("ib", buffering);
      object.put("is", false);
      object.put("bw", 0);
      object.put("fs", 0);
      object.put("isInView", true);
      object.put("isWindowInFocus", true);
      object.put("isVideoInFocus", true);
      object.put("qp", qualityPreset);
      object.put("qb", currentBitrate);
      object.put("cc", captionLanguage);
      return object.toString();
   }

   @Override
   public final void g(t1_2 videoSize) {
      Locale locale = Locale.US;
      Object[] args = new Object[3];
      args[0] = videoSize.a;
      int height = videoSize.b;
      args[1] = height;
      float pixelRatio = videoSize.d;
      args[2] = pixelRatio;
      String.format(locale, "size: %d x %d (pr %f)", args);
      char[] chars = Constants.LOG_CHARS;
      try {
         ViewController session = this.session;
         int width = videoSize.a;
         if (session != null) {
            JSONObject object = new JSONObject();
            object.put("w", width);
            object.put("h", height);
            object.put("pr", pixelRatio);
            session.sendEvent("vsize", object.toString());
         }
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] errorChars = Constants.LOG_CHARS;
      }
   }

   /**
    * Sends the stats for the collector's current session, then "stop", then the playback snapshot.
    * Any exception is logged and skips the remaining steps. The session id is read under
    * sessionManager's lock.
    */
   public final void reportStop() {
      try {
         ViewController session = this.session;
         if (session != null) {
            m0_2 collector = this.analyticsCollector;
            if (collector != null) {
               c2.d0_2 sessionManager = collector.x;
               String sessionId;
               synchronized (sessionManager) {
                  sessionId = sessionManager.f;
               }
               l0_2 tracker;
               if (sessionId == null) {
                  tracker = null;
               } else {
                  tracker = (l0_2) collector.y.get(sessionId);
               }
               EventReporter.reportStats(session, tracker == null ? null : tracker.a(false));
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

   @Override
   public final boolean handleMessage(Message message) {
      return false;
   }

   @Override
   public final void o(String codec) {
      ViewController session = this.session;
      if (session == null) {
         return;
      }
      try {
         JSONObject object = new JSONObject();
         object.put("cdc", codec);
         session.sendEvent("vcdc", object.toString());
         char[] chars = Constants.LOG_CHARS;
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }
   }

   @Override
   public final void r(s1.t0_2 error) {
      Intent intent = new Intent("action_vdo_playback_exception");
      intent.putExtra("vdo_playback_exception", error);
      LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
   }

   @Override
   public final void u() {
   }
}
