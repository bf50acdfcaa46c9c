/*
 * Runs one query on an acquired DRM session, chosen by type, and delivers the result or the
 * failure to a SessionCallback. Type 0 returns the offline key set id, type 1 the provisioning
 * result, and any other type the remaining license and playback durations. Types 0 and other
 * always release the session through the holder's event dispatcher. Type 1 releases it only on
 * state 1 or on failure.
 */
package drm;

import android.util.Pair;

import java.util.Map;

import concurrent.SessionCallback;

/** A runnable to operate on the session acquired. */
public final class DrmSessionTask implements Runnable {

  public final int type;
  public final SessionHolder holder;
  public final DrmSession session;
  public final SessionCallback callback;

  /**
   * This constructor always selects type 1.
   */
  public DrmSessionTask(DrmSession session, SessionHolder holder, SessionCallback callback) {
    this.type = 1;
    this.holder = holder;
    this.session = session;
    this.callback = callback;
  }

  @Override
  public void run() {
    switch (type) {
      case 0: {
        EventDispatcher eventDispatcher = holder.eventDispatcher;
        try {
            callback.set(session.getOfflineLicenseKeySetId());
        } catch (Throwable throwable) {
            try {
                callback.setException(throwable);
            } finally {
                session.release(eventDispatcher);
            }
            return;
        }
        session.release(eventDispatcher);
        return;
      }

      case 1: {
    EventDispatcher eventDispatcher = holder.eventDispatcher;
    try {
    ProvisionResult result = session.getProvisionResult();
    // Release the session once it reports state 1.
    if (session.getState() == 1) {
    session.release(eventDispatcher);
    // Only type 1 also releases the holder's default session.
    holder.defaultSession.release();
    }
    // When the state is not 1, the session stays acquired after the result is delivered.
    callback.set(result);
    } catch (Throwable throwable) {
    callback.setException(throwable);
    session.release(eventDispatcher);
    holder.defaultSession.release();
    }
    return;
      }

      default: {
    Pair pair;
    EventDispatcher eventDispatcher = holder.eventDispatcher;
    try {
      Map<String, String> licenseInfo = session.queryKeyStatus();
      if (licenseInfo == null) {
        pair = null;
      } else {
        // Kept when the key is absent or unparsable, e.g. "abc" throws NumberFormatException and
        // the value stays.
        Long licenseDurationRemaining = -9223372036854775807L;
        try {
          String licenseDurationRemainingString = licenseInfo.get("LicenseDurationRemaining");
          if (licenseDurationRemainingString != null) {
            licenseDurationRemaining = Long.parseLong(licenseDurationRemainingString);
          }
        } catch (NumberFormatException ignored) {
          //ignore
        }

        Long playbackDurationRemaining = -9223372036854775807L;
        try {
          String playbackDurationRemainingString = licenseInfo.get("PlaybackDurationRemaining");
          if (playbackDurationRemainingString != null) {
            playbackDurationRemaining = Long.parseLong(playbackDurationRemainingString);
          }
        } catch (NumberFormatException ignored) {
          //ignore
        }

        pair = new Pair<Long, Long>(licenseDurationRemaining, playbackDurationRemaining);
      }
      // A null status map makes getClass throw here, so the callback receives a
      // NullPointerException and the session is still released.
      pair.getClass();
      callback.set(pair);
    } catch (Throwable throwable) {
      try {
        callback.setException(throwable);
      } finally {
        session.release(eventDispatcher);
      }
      return;
    }
    session.release(eventDispatcher);
    return;
      }
    }
  }

  public DrmSessionTask(SessionHolder holder, SessionCallback callback, DrmSession session, int type) {
    this.type = type;
    this.holder = holder;
    this.callback = callback;
    this.session = session;
  }
}
