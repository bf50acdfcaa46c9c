/*
 * A Media3 session service that owns one player and one session per service instance. onCreate
 * builds a PlayerConfig keyed by a fresh random id and wraps its player in a MediaSession, and
 * every controller gets that same session. Teardown goes through release, which both onDestroy and
 * task removal (for one back-press setting) reach.
 */
package com.ralronia.aegis.player.internal;

import android.content.Intent;
import android.os.IBinder;

import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import java.util.UUID;

import app.player3.StopNotificationProvider;
import playerkit.PlayerConfig;

/*
 * Media session service for video playback
 */
public class VdoPlaybackService extends MediaSessionService {
  public PlayerConfig playbackHolder;
  public MediaSession mediaSession = null;
  public String sessionId;

  @Override
  public final void onCreate() {
    super.onCreate();
    sessionId = UUID.randomUUID().toString();
    playbackHolder = PlayerConfig.create(getBaseContext(), sessionId);
    Player player = playbackHolder.player;
    StopNotificationProvider notificationProvider = new StopNotificationProvider(playbackHolder.notificationSource);
    // If the player cannot be advertised by a session, this throws IllegalArgumentException and
    // fails onCreate.
    Assertions.checkArgument(player.canAdvertiseSession());

    mediaSession = new MediaSession.Builder(this, player)
        .setId("")
        .setCallback(notificationProvider)
        .build();
  }

  @Override
  public final MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
    return mediaSession;
  }

  @Override
  public final void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    // Only this back-press setting stops and releases the service when the task is swiped away;
    // any other value leaves playback running.
    if (playbackHolder.backPressBehavior.equals("CONTINUE_PLAYBACK_ON_BACK_PRESS")) {
      stopSelf();
      release();
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    release();
  }

  public final void release() {
    if (playbackHolder != null) {
      // The sessionId passed back is the same one PlayerConfig.create received in onCreate.
      playbackHolder.release(getBaseContext(), sessionId);
    }
    playbackHolder = null;

    if (mediaSession != null) {
      try {
        // Releasing the session also takes it out of the process's session registry.
        mediaSession.release();
      } catch (Exception ignored) {
        // failures while releasing the session are ignored
      }
      // Clearing both fields makes a repeat call, such as onDestroy after onTaskRemoved, skip both
      // releases.
      mediaSession = null;
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return getBinder(intent);
  }

  public final IBinder getBinder(Intent intent) {
    // A null intent gets no binder; any other intent goes to MediaSessionService's own binding.
    if (intent == null) {
      return null;
    }
    return super.onBind(intent);
  }
}
