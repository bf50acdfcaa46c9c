/*
 * A Parcelable pairing a TrackInfo with an audio bitrate and a duration, whose toString gives the
 * label shown for the option. The OFF and AUTO sentinels get localized fixed texts. Type 2 tracks
 * without a label get text built from the summed bitrate and, when a duration is set, a size from
 * PlaybackUtils. Instances are passed on through writeToParcel and TrackOptionCreator.
 */
package app.player.controls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.player2.LocaleStore;
import app.player.PlaybackUtils;
import model.TrackInfo;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOption implements Parcelable {
    public final long durationMs;
    public final TrackInfo track;
    public final int audioBitrate;

    public static final TrackOptionCreator CREATOR = new TrackOptionCreator();

    public TrackOption(TrackInfo info, int audioBitrate, long durationMs) {
        this.track = info;
        this.audioBitrate = audioBitrate;
        this.durationMs = durationMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        LocaleStore store;
        // The singleton is read under the class lock. When it is null, the English default texts
        // are returned.
        synchronized(LocaleStore.class) {
            store = LocaleStore.instance;
        }

        // OFF and AUTO are compared by reference, so only those exact instances match.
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
                // With a zero duration only the rate is formatted; otherwise the size from
                // formatSize is added as a second argument.
                if (durationMs == 0L) {
                    String format = "";
                    // The sum is integer-divided by 1024, so 128000 plus 64000 gives 192000, which
                    // becomes 187.
                    Object[] args = {(track.bitrate + audioBitrate) / 1024 + ""};
                    String text = String.format(format, Arrays.copyOf(args, 1));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                    return text;
                } else {
                    String format = "";

                    Object[] args = {
                            (track.bitrate + audioBitrate) / 1024 + "",
                            PlaybackUtils.formatSize(track.bitrate + audioBitrate, durationMs)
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
            return String.valueOf(track.toString());
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        // This write order must match the read order in TrackOptionCreator: track, then audio
        // bitrate, then duration.
        parcel.writeParcelable(this.track, 0);
        parcel.writeInt(this.audioBitrate);
        parcel.writeLong(this.durationMs);
    }
}
