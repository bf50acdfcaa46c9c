/*
 * Holds one playable item as an immutable value that can cross process boundaries through a
 * Parcel: source token, DRM and licence data, clip window, start position, track flags, image and
 * extras. It is built either from field arguments, which check the clip window, or from a Parcel.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them and checks
 * nothing. playerId is the one mutable field and not a constructor argument, so it is set
 * afterwards and carried over by copy and by the parcel.
 */
package app.player.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import app.support.Constants;

public final class MediaItem implements Parcelable {
    /**
     * Android's Parcel machinery finds the class's reader through this static CREATOR field. It
     * hands the parcel to the Parcel constructor, so reads follow the writeToParcel order.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel parcel) {
            return new MediaItem(parcel);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public final int bitrate;
    public final String category;
    /**
     * The field constructor keeps 0 <= clipStartMs < clipEndMs. Items read from a Parcel keep
     * whatever values were written.
     */
    public final long clipEndMs;
    public final long clipStartMs;
    public final boolean autoPlay;
    public final String drmType;
    public final boolean encrypted;
    /**
     * extras is written with writeSerializable, so its keys and values must be Serializable for
     * writeToParcel to succeed.
     */
    public final HashMap extras;
    public final boolean hasAudio;
    public final boolean hasText;
    public final boolean hasVideo;
    public final int height;
    public final String[] preferredTechs;
    public final boolean live;
    public final String licenseUrl;
    public final boolean offlineEnabled;
    public final boolean allowDebug;
    public final MediaImage image;
    public final String label;
    public final String languageCode;

    public final boolean secure;
    public final String subtitle;

    public final int startPositionMs;
    public final String playbackInfo;
    public final String token;
    /**
     * playerId is the only non-final field. Neither the field constructor nor copy's constructor
     * call sets it, so callers assign it after construction.
     */
    public String playerId;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MediaItem.class != obj.getClass()) {
            return false;
        }
        MediaItem mediaItem = (MediaItem) obj;
        // encrypted is compared first as a quick early exit before the long chain of field
        // comparisons.
        if (this.encrypted != mediaItem.encrypted) {
            return false;
        }
        char[] characters = Constants.CHARS;
        // Objects.equals treats two nulls as equal, and Arrays.equals compares preferredTechs by
        // content. extras is called on directly, so this item's extras must be non-null here.
        if (Objects.equals(this.token, mediaItem.token) && Objects.equals(this.playbackInfo, mediaItem.playbackInfo) &&
                Objects.equals(this.subtitle, mediaItem.subtitle) &&
                Objects.equals(this.licenseUrl, mediaItem.licenseUrl) &&
                this.clipStartMs == mediaItem.clipStartMs &&
                this.clipEndMs == mediaItem.clipEndMs && this.live == mediaItem.live &&
                this.height == mediaItem.height && this.startPositionMs == mediaItem.startPositionMs &&
                this.autoPlay == mediaItem.autoPlay &&
                this.offlineEnabled == mediaItem.offlineEnabled &&
                this.secure == mediaItem.secure && this.bitrate == mediaItem.bitrate &&
                Arrays.equals(this.preferredTechs, mediaItem.preferredTechs) &&
                this.hasAudio == mediaItem.hasAudio && this.hasVideo == mediaItem.hasVideo &&
                this.hasText == mediaItem.hasText && this.extras.equals(mediaItem.extras) &&
                Objects.equals(this.drmType, mediaItem.drmType) &&
                Objects.equals(this.image, mediaItem.image) &&
                this.allowDebug == mediaItem.allowDebug &&
                Objects.equals(this.languageCode, mediaItem.languageCode) &&
                Objects.equals(this.label, mediaItem.label) &&
                Objects.equals(this.category, mediaItem.category) &&
                Objects.equals(this.playerId, mediaItem.playerId)) {
            return true;
        }
        return false;
    }

    /**
     * The result is Arrays.hashCode(preferredTechs) + 31 * Objects.hash(...). playerId, like
     * image, is compared in equals but left out of the hash.
     */
    @Override
    public final int hashCode() {
        // `preferredTechs` is hashed with Arrays.hashCode so the array's contents count, not its
        // identity. `image` is compared in equals but not hashed, which still gives equal items
        // equal hashes.
        return Arrays.hashCode(this.preferredTechs) + (Objects.hash(this.token, this.playbackInfo, this.subtitle,
                Boolean.valueOf(this.encrypted), this.licenseUrl, Long.valueOf(this.clipStartMs),
                Long.valueOf(this.clipEndMs), Integer.valueOf(this.startPositionMs), Boolean.valueOf(this.live),
                Integer.valueOf(this.height), Boolean.valueOf(this.autoPlay),
                Boolean.valueOf(this.offlineEnabled), Boolean.valueOf(this.secure), Integer.valueOf(this.bitrate),
                Boolean.valueOf(this.hasAudio), Boolean.valueOf(this.hasVideo), Boolean.valueOf(this.hasText),
                this.extras, this.drmType, Boolean.valueOf(this.allowDebug), this.languageCode, this.label, this.category) *
                31);
    }

    /**
     * Rebuilds an item from a Parcel with no clip-window check. Each boolean comes back from an
     * int, where any non-zero value reads as true.
     */
    public MediaItem(Parcel parcel) {
        this.token = parcel.readString();
        this.playbackInfo = parcel.readString();
        this.subtitle = parcel.readString();
        this.encrypted = parcel.readInt() != 0;
        this.licenseUrl = parcel.readString();
        this.clipStartMs = parcel.readLong();
        this.clipEndMs = parcel.readLong();
        this.live = parcel.readInt() != 0;
        this.height = parcel.readInt();
        this.startPositionMs = parcel.readInt();
        this.autoPlay = parcel.readInt() != 0;
        this.offlineEnabled = parcel.readInt() != 0;
        this.secure = parcel.readInt() != 0;
        this.bitrate = parcel.readInt();
        String[] stringArray = parcel.createStringArray();
        // A missing array becomes empty, so an item built with null preferredTechs does not equal its
        // own round-tripped copy.
        this.preferredTechs = stringArray == null ? new String[0] : stringArray;
        this.hasAudio = parcel.readInt() != 0;
        this.hasVideo = parcel.readInt() != 0;
        this.hasText = parcel.readInt() != 0;
        this.drmType = parcel.readString();
        // readSerializable returns a Serializable that is cast back to HashMap, matching
        // writeSerializable(extras). A null written here reads back as null.
        this.extras = (HashMap) parcel.readSerializable();
        // The MediaImage class loader lets the parcel find MediaImage.CREATOR. A null image
        // written here reads back as null.
        this.image = (MediaImage) parcel.readParcelable(MediaImage.class.getClassLoader());
        this.allowDebug = parcel.readInt() != 0;
        this.languageCode = parcel.readString();
        this.label = parcel.readString();
        this.category = parcel.readString();
        this.playerId = parcel.readString();
    }

    /**
     * Each write must mirror the Parcel constructor's read at the same position. A new field has
     * to go in at the same spot in both methods, or every later field is read into the wrong slot.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.token);
        parcel.writeString(this.playbackInfo);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.encrypted ? 1 : 0);
        parcel.writeString(this.licenseUrl);
        parcel.writeLong(this.clipStartMs);
        parcel.writeLong(this.clipEndMs);
        parcel.writeInt(this.live ? 1 : 0);
        // Height is written before the start position, although the field constructor takes the
        // start position before height.
        parcel.writeInt(this.height);
        parcel.writeInt(this.startPositionMs);
        parcel.writeInt(this.autoPlay ? 1 : 0);
        parcel.writeInt(this.offlineEnabled ? 1 : 0);
        parcel.writeInt(this.secure ? 1 : 0);
        parcel.writeInt(this.bitrate);
        parcel.writeStringArray(this.preferredTechs);
        parcel.writeInt(this.hasAudio ? 1 : 0);
        parcel.writeInt(this.hasVideo ? 1 : 0);
        parcel.writeInt(this.hasText ? 1 : 0);
        parcel.writeString(this.drmType);
        parcel.writeSerializable(this.extras);
        parcel.writeParcelable(this.image, flags);
        parcel.writeInt(this.allowDebug ? 1 : 0);
        parcel.writeString(this.languageCode);
        parcel.writeString(this.label);
        parcel.writeString(this.category);
        parcel.writeString(this.playerId);
    }

    /**
     * Stores every argument as given; arrays, the extras map and the image are kept by reference,
     * not copied. playerId stays null until assigned.
     */
    public MediaItem(String token, String playbackInfo, String subtitle, boolean encrypted, String licenseUrl,
                     long clipStartMs, long clipEndMs,
                     int startPositionMs, boolean live, int height, boolean autoPlay, boolean offlineEnabled,
                     boolean secure, int bitrate,
                     String[] preferredTechs, boolean hasAudio, boolean hasVideo, boolean hasText, String drmType,
                     HashMap extras,
                     MediaImage image, boolean allowDebug, String languageCode, String label, String category) {
        // Example: clipStartMs 0 with clipEndMs 30000 passes. 30000 with 30000 throws, because
        // start must be strictly before end. 0 with 0 throws too, since clipEndMs must be
        // positive.
        if (clipStartMs < 0 || clipEndMs <= 0 || clipStartMs >= clipEndMs) {
            throw new IllegalArgumentException("Invalid clipping data");
        }
        this.token = token;
        this.playbackInfo = playbackInfo;
        this.subtitle = subtitle;
        this.encrypted = encrypted;
        this.licenseUrl = licenseUrl;
        this.clipStartMs = clipStartMs;
        this.clipEndMs = clipEndMs;
        this.startPositionMs = startPositionMs;
        this.live = live;
        this.height = height;
        this.autoPlay = autoPlay;
        this.offlineEnabled = offlineEnabled;
        this.secure = secure;
        this.bitrate = bitrate;
        this.preferredTechs = preferredTechs;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.hasText = hasText;
        this.drmType = drmType;
        this.extras = extras;
        this.image = image;
        this.allowDebug = allowDebug;
        this.languageCode = languageCode;
        this.label = label;
        this.category = category;
    }

    /** The same item starting at another position, with autoplay as given. */
    public final MediaItem copy(int startPositionMs, boolean autoPlay) {
        // The copy shares the preferredTechs array, extras map and image with this item, so a
        // change to any of them shows in both. The clip check runs again here, so copying an item
        // read from a Parcel with an out-of-order clip window throws.
        MediaItem item = new MediaItem(token, playbackInfo, subtitle, encrypted, licenseUrl, clipStartMs, clipEndMs,
                startPositionMs, live, height, autoPlay, offlineEnabled, secure, bitrate, preferredTechs, hasAudio,
                hasVideo, hasText, drmType, extras, image, allowDebug, languageCode, label, category);
        // playerId has to be carried over by hand because the field constructor does not take it.
        item.playerId = playerId;
        return item;
    }
}
