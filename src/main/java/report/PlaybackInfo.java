package report;


import kotlin.jvm.internal.Intrinsics;

public final class PlaybackInfo {

    public final String sessionId;

    public final String playbackInfo;

    public PlaybackInfo(String str, String str2) {
        this.sessionId = str;
        this.playbackInfo = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackInfo)) {
            return false;
        }
        PlaybackInfo playbackInfo = (PlaybackInfo) obj;
        if (!Intrinsics.areEqual(sessionId, playbackInfo.sessionId) || !Intrinsics.areEqual(this.playbackInfo, playbackInfo.playbackInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (this.playbackInfo == null ? 0 : this.playbackInfo.hashCode()) + ((this.sessionId == null ? 0 : this.sessionId.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder("");
        sb2.append(this.sessionId);
        sb2.append("\",\"playbackInfo\":\"");
        return sb2.append(this.playbackInfo).append("\"}").toString();
    }
}
