/*
 * Tags an AudioTrack with the log session id held by a player session, unless that id is the
 * platform's none value.
 */
package app.media;

import android.media.AudioTrack;
import android.media.metrics.LogSessionId;

import app.analytics.LogSessionHolder;
import app.analytics.PlayerSessionId;

public abstract class AudioTrackLogUtil {
    public static void applyLogSessionId(AudioTrack audioTrack, PlayerSessionId playerSessionId) {
        LogSessionHolder holder = playerSessionId.sessionHolder;
        // getClass() serves as a null check that fails fast.
        holder.getClass();
        LogSessionId logSessionId = holder.logSessionId;
        if (!logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE)) {
            audioTrack.setLogSessionId(logSessionId);
        }
    }
}
