/*
 * Pairs a session id with a playback-info string, both nullable, and compares, hashes and prints
 * them together.
 */
package report;


import kotlin.jvm.internal.Intrinsics;

public final class PlaybackInfo {

    public final String sessionId;

    public final String playbackInfo;

    public PlaybackInfo(String sessionId, String playbackInfo) {
        this.sessionId = sessionId;
        this.playbackInfo = playbackInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackInfo)) {
            return false;
        }
        PlaybackInfo other = (PlaybackInfo) obj;
        // Both fields are compared null-safely, so two instances with null in the same fields are
        // equal.
        if (!Intrinsics.areEqual(sessionId, other.sessionId) || !Intrinsics.areEqual(this.playbackInfo, other.playbackInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is playbackInfo hash + 31 × sessionId hash, with 0 for each null; for example, both
        // null gives 0.
        return (this.playbackInfo == null ? 0 : this.playbackInfo.hashCode()) + ((this.sessionId == null ? 0 : this.sessionId.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("");
        builder.append(this.sessionId);
        builder.append("\",\"playbackInfo\":\"");
        return builder.append(this.playbackInfo).append("\"}").toString();
    }
}
