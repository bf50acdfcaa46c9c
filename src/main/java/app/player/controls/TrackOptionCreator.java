/*
 * Rebuilds a TrackOption from a Parcel, reading the track, the audio bitrate and the duration in
 * the order writeToParcel writes them; newArray supplies typed arrays.
 */
package app.player.controls;

import android.os.Parcel;
import android.os.Parcelable;

import model.TrackInfo;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOptionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return new TrackOption(
                (TrackInfo) parcel.readParcelable(TrackInfo.class.getClassLoader()),
                parcel.readInt(),
                parcel.readLong()
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new TrackOption[size];
    }
}
