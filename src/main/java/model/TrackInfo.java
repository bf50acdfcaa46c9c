/*
 * Parcelable description of one player track, so it can travel in a Bundle or Intent. The
 * constructor sets every field, and writeToParcel and CREATOR must write and read the nine values
 * in the same order. Equality looks only at trackId, type and groupId, so label, language and
 * bitrate do not affect it.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the player: its id (group index above the lowest five bits, track index in them),
 * its type (1 audio, 2 video, 3 text), its group id, label, language, codec, bitrate and size.
 * OFF stands for captions off and AUTO for adaptive video.
 */
public final class TrackInfo implements Parcelable {

    /**
     * OFF and AUTO share trackId -1 and a null group but differ in type (3 against 2), so they are
     * never equal to each other.
     */
    public static final TrackInfo OFF = new TrackInfo(-1, 3, null, null, null, null, 0, 0, 0);

    public static final TrackInfo AUTO = new TrackInfo(-1, 2, null, null, null, null, 0, 0, 0);

    public static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel parcel) {
            // Reads ints and strings in exactly writeToParcel's order; changing either side alone
            // scrambles every field after the change.
            return new TrackInfo(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };

    public final int trackId;

    public final int type;

    public final String groupId;

    /**
     * The only non-final field, so it can be rewritten after creation; equals and hashCode ignore
     * it, so renaming keeps a track's place in sets and maps.
     */
    public String label;

    public final String language;

    public final String codec;

    public final int bitrate;

    public final int width;

    public final int height;

    public TrackInfo(int trackId, int type, String groupId, String label, String language, String codec,
                     int bitrate, int width, int height) {
        this.trackId = trackId;
        this.type = type;
        this.groupId = groupId;
        this.label = label;
        this.language = language;
        this.codec = codec;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(trackId);
        parcel.writeInt(type);
        parcel.writeString(groupId);
        parcel.writeString(label);
        parcel.writeString(language);
        parcel.writeString(codec);
        parcel.writeInt(bitrate);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackInfo)) return false;
        TrackInfo t = (TrackInfo) o;
        return trackId == t.trackId && type == t.type && java.util.Objects.equals(groupId, t.groupId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal tracks always share a hash.
        return java.util.Objects.hash(trackId, type, groupId);
    }

    @Override
    public String toString() {
        return "TrackInfo{" + trackId + ", type " + type + ", " + label + ", " + language + ", " + bitrate + "}";
    }
}
