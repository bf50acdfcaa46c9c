package app.player.controls;

import android.os.Parcel;
import android.os.Parcelable;

import io.flutter.plugin.platform.b_2;
import model.TrackInfo;
import util.ViewUtils;

public final class TrackOptionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ViewUtils.checkNotNullParameter(parcel, "parcel");
        return new TrackOption(
                (TrackInfo) b_2.c(parcel, TrackInfo.class.getClassLoader()),
                parcel.readInt(),
                parcel.readLong()
        );
    }

    @Override
    public final Object[] newArray(int i) {
        return new TrackOption[i];
    }
}
