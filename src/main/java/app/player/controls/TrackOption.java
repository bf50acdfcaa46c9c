package app.player.controls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.player2.LocaleStore;
import app.player.PlaybackUtils;
import model.TrackInfo;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOption implements Parcelable {
    public final long size;
    public final TrackInfo track;
    public final int trackIndex;

    public static final TrackOptionCreator CREATOR = new TrackOptionCreator();

    public TrackOption(TrackInfo info, int pos, long size) {
        this.track = info;
        this.trackIndex = pos;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        LocaleStore store;
        synchronized(LocaleStore.class) {
            store = LocaleStore.instance;
        }

        if (track == TrackInfo.OFF) {
            return store != null
                    ? store.getString("TURN_OFF_CAPTIONS", "Turn off Captions")
                    : "Turn off Captions";
        } else if (track == TrackInfo.AUTO) {
            return store != null
                    ? store.getString("AUTO", "Auto")
                    : "Auto";
        }
        Intrinsics.checkNotNull(track);
        if (track.type == 2) {
            String label = track.label;
            if (label == null || label.length() == 0) {
                if (size == 0L) {
                    String format = "";
                    Object[] args = {(track.bitrate + trackIndex) / 1024 + ""};
                    String text = String.format(format, Arrays.copyOf(args, 1));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                    return text;
                } else {
                    String format = "";

                    Object[] args = {
                            (track.bitrate + trackIndex) / 1024 + "",
                            PlaybackUtils.formatSize(track.bitrate + trackIndex, size)
                    };
                    String text = String.format(format, Arrays.copyOf(args, 2));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                    return text;
                }
            } else {
                return track.label;
            }
        } else if (track.type == 3 && track.label != null) {
            return track.label;
        } else {
            String e = track.toString();
            return String.valueOf(e);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeParcelable(this.track, 0);
        parcel.writeInt(this.trackIndex);
        parcel.writeLong(this.size);
    }
}
