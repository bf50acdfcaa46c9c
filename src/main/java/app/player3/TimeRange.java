/*
 * Parcelable pair of start and end times with a flag telling whether a range was given. The
 * two-argument constructor marks the range valid, while the no-argument one yields an invalid
 * range of zeros.
 */
package app.player3;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimeRange implements Parcelable {
    public static final Creator<TimeRange> CREATOR = new Creator<TimeRange>() {
        @Override
        public TimeRange createFromParcel(Parcel parcel) {
            return new TimeRange(parcel);
        }

        @Override
        public TimeRange[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    public final long startMs;
    public final long endMs;
    public final boolean valid;

    public TimeRange() {
        this.startMs = 0;
        this.endMs = 0;
        this.valid = false;
    }

    public TimeRange(long start, long end) {
        this.startMs = start;
        this.endMs = end;
        this.valid = true;
    }

    public TimeRange(Parcel parcel) {
        this.startMs = parcel.readLong();
        this.endMs = parcel.readLong();
        this.valid = parcel.readByte() != 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes two longs then one byte, the same order the Parcel constructor reads them;
        // changing one side alone would misread the data.
        dest.writeLong(this.startMs);
        dest.writeLong(this.endMs);
        dest.writeByte((byte) (this.valid ? 1 : 0));
    }
}
