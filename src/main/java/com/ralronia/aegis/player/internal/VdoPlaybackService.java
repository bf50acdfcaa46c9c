package com.ralronia.aegis.player.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import common.PlaybackUtils;

import session.BaseMediaSessionService;
import session.MediaSessionImpl;
import session.MediaSessionBase;
import app.mediasession.NotificationProvider;
import session.SessionCallbackWrapper;

import java.util.UUID;

import collect.NoOpCallback;
import collect.ImmutableSequence;
import collect.ImmutableLists;

import engine.PlayerEngine;

import app.player3.StopNotificationProvider;
import playerkit.PlayerConfig;

import sessioncallback.SessionCallbackBase;

/*
 * Media session service for video playback
 */
public class VdoPlaybackService extends BaseMediaSessionService implements NotificationProvider {
  public PlayerConfig playbackHolder;
  public MediaSessionImpl mediaSession = null;
  public String sessionId;

  @Override
  public final void onCreate() {
    super.onCreate();
    // Random id for each service instance. release must pass the same id so the matching player is
    // freed.
    sessionId = UUID.randomUUID().toString();
    playbackHolder = PlayerConfig.create(getBaseContext(), sessionId);
    PlayerEngine player = playbackHolder.player;
    StopNotificationProvider notificationProvider = new StopNotificationProvider(playbackHolder.notificationSource);
    // Fails at startup if the player cannot be advertised in a media session.
    PlaybackUtils.checkArgument(player.canAdvertiseSession());
    ImmutableSequence unusedEmpty = ImmutableLists.EMPTY;

    SessionCallbackWrapper callback = new SessionCallbackWrapper(new SessionCallbackBase(this));

    mediaSession = new MediaSessionImpl(
        this,
        "",
        player,
        NoOpCallback.EMPTY,
        notificationProvider,
        Bundle.EMPTY,
        Bundle.EMPTY,
        callback,
        true,
        true,
        1
    );
  }

  @Override
  public final void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    // Only in CONTINUE_PLAYBACK_ON_BACK_PRESS mode does swiping the task away stop the service and
    // free playback. Otherwise the service is left running.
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

  /**
   * Safe to repeat: both fields are nulled after release, so a later onDestroy after onTaskRemoved
   * does nothing more.
   */
  public final void release() {
    if (playbackHolder != null) {
      playbackHolder.release(getBaseContext(), sessionId);
    }
    playbackHolder = null;

    if (mediaSession != null) {
      try {
        // The session is removed from the shared registry under its lock before it is released.
        synchronized (MediaSessionBase.LOCK) {
          MediaSessionBase.SESSIONS.remove(mediaSession.impl.id);
        }
        mediaSession.impl.release();
      } catch (Exception ignored) {
        // failures while releasing the session are ignored
      }
      mediaSession = null;
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return getBinder(intent);
  }

  public final IBinder getBinder(Intent intent) {
    // A null intent yields no binder.
    if (intent == null) {
      return null;
    }
    // navigate to the binder specific to the library service
    if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
      // The library binder is read under the base-class lock. checkNotNull fails if it was never
      // set.
      synchronized (system) {
        PlaybackUtils.checkNotNull(libraryBinder);
        return libraryBinder;
      }
    }
    return super.onBind(intent);
  }
}
