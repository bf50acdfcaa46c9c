/*
 * Carries a title, caption and artwork Uri for a media item and passes them through an Android
 * Parcel. writeToParcel and CREATOR use the same field order: title, caption, then artwork. equals
 * and hashCode both draw on all three fields, so equal images hash alike.
 */
package app.player.callbacks;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class MediaImage implements Parcelable {

    public static final Parcelable.Creator<MediaImage> CREATOR = new Parcelable.Creator<MediaImage>() {
        @Override
        public MediaImage createFromParcel(Parcel parcel) {
            // The fields are filled after the no-argument constructor, in the order writeToParcel
            // wrote them. Swapping any two string reads would put the caption into the title.
            MediaImage image = new MediaImage();
            image.title = parcel.readString();
            image.caption = parcel.readString();
            // artwork is read with Uri's class loader so the Parcel can rebuild the Uri object it
            // wrote.
            image.artwork = parcel.readParcelable(Uri.class.getClassLoader());
            return image;
        }

        @Override
        public MediaImage[] newArray(int size) {
            return new MediaImage[size];
        }
    };

    public String caption;
    public Uri artwork;
    public String title;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || MediaImage.class != object.getClass()) {
            return false;
        }
        MediaImage mediaImage = (MediaImage) object;
        if (!this.title.equals(mediaImage.title) || !this.caption.equals(mediaImage.caption) ||
                !this.artwork.equals(mediaImage.artwork)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.title, this.caption, this.artwork);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.caption);
        parcel.writeParcelable(this.artwork, flags);
    }
}
