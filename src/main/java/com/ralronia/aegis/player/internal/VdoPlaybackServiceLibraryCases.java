/*
 * Manages a media3 media session. build constructs the session implementation with an empty id,
 * the player, the notification provider, empty extras and the callback. release removes the
 * session from the shared registry under its lock before releasing the implementation. onBind
 * hands back the library binder for library-service intents.
 */
package com.ralronia.aegis.player.internal;

/**
 * media3-session internals R8 had inlined into VdoPlaybackService: MediaSession.Builder.build's
 * constructor call, MediaSession.release's registry removal and MediaSessionService.onBind's
 * library-binder branch. The service now calls those public methods. Kept verbatim and out of
 * the build with the other library copies.
 */
final class VdoPlaybackServiceLibraryCases {

    public final void build() {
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

    public final void release() {
        synchronized (MediaSessionBase.LOCK) {
          // The lock covers only the registry removal, so other threads see the session gone
          // before its implementation is released.
          MediaSessionBase.SESSIONS.remove(mediaSession.impl.id);
        }
        mediaSession.impl.release();
    }

    public final IBinder onBind(Intent intent) {
    // equals is called on the constant, so an intent with a null action does not match instead of
    // throwing.
    if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
      // The library binder is read under the base-class lock. checkNotNull fails if it was never
      // set.
      synchronized (system) {
        PlaybackUtils.checkNotNull(libraryBinder);
        return libraryBinder;
      }
    }
    }
}
