/*
 * Bundles fifteen values describing one playback, each in a final field set once by the
 * constructor. equals and hashCode cover every field except subtitles and compare bitrates by
 * content, so two requests that differ only in their subtitle lists count as equal. videoId and
 * playbackInfo are dereferenced directly in both methods and must not be null; every other field
 * may be null.
 */
package offline.download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import model.MediaInfo2;

public final class PlaybackRequest {

    public final String drmToken;

    public final String playbackInfo;

    public final String title;
    public final String description;

    public final String posterUrl;

    public final String thumbnailUrl;

    public final MediaInfo2 metadata;

    public final String audioLang;
    public final String subtitleLang;

    public final String licenseServer;
    /**
     * A raw list with no element type, left out of equals and hashCode.
     */
    public final ArrayList subtitles;
    public final String offlineKey;

    public final String downloadPath;
    /**
     * Stored as given, not copied, so later changes to the caller's array change this request's
     * equality and hash.
     */
    public final int[] bitrates;

    public final String videoId;

    /**
     * Parameter order differs from field order. Each argument is assigned to its same-named field
     * without checks or copies.
     */
    public PlaybackRequest(String videoId, String playbackInfo, String title, String description,
            String licenseServer, ArrayList subtitles, String downloadPath, String drmToken, String audioLang,
            String subtitleLang, String posterUrl, String thumbnailUrl, MediaInfo2 metadata, int[] bitrates,
            String offlineKey) {
        this.videoId = videoId;
        this.playbackInfo = playbackInfo;
        this.title = title;
        this.description = description;
        this.licenseServer = licenseServer;
        this.subtitles = subtitles;
        this.downloadPath = downloadPath;
        this.drmToken = drmToken;
        this.audioLang = audioLang;
        this.subtitleLang = subtitleLang;
        this.posterUrl = posterUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.metadata = metadata;
        this.bitrates = bitrates;
        this.offlineKey = offlineKey;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        PlaybackRequest otherRequest = (PlaybackRequest) other;
        // For example, two requests with equal strings and metadata and bitrate arrays {1000,
        // 2000} are equal even when the arrays are distinct objects.
        return this.videoId.equals(otherRequest.videoId)
                && this.playbackInfo.equals(otherRequest.playbackInfo)
                && Objects.equals(this.title, otherRequest.title)
                && Objects.equals(this.description, otherRequest.description)
                && Objects.equals(this.licenseServer, otherRequest.licenseServer)
                && Objects.equals(this.offlineKey, otherRequest.offlineKey)
                && Objects.equals(this.downloadPath, otherRequest.downloadPath)
                && Objects.equals(this.drmToken, otherRequest.drmToken)
                && Objects.equals(this.audioLang, otherRequest.audioLang)
                && Objects.equals(this.subtitleLang, otherRequest.subtitleLang)
                && Objects.equals(this.posterUrl, otherRequest.posterUrl)
                && Objects.equals(this.thumbnailUrl, otherRequest.thumbnailUrl)
                && Objects.equals(this.metadata, otherRequest.metadata)
                && Arrays.equals(this.bitrates, otherRequest.bitrates);
    }

    @Override
    public int hashCode() {
        // Each step adds one field's hash (0 for null) and then multiplies by 31. Bitrates are
        // added last without a multiply, and Arrays.hashCode gives 0 for a null array. Subtitles
        // are skipped here as in equals, which keeps equal requests hashing alike.
        int result = this.videoId.hashCode() * 31;
        result = (result + this.playbackInfo.hashCode()) * 31;
        result = (result + (title == null ? 0 : title.hashCode())) * 31;
        result = (result + (this.description == null ? 0 : this.description.hashCode())) * 31;
        result = (result + (this.licenseServer == null ? 0 : this.licenseServer.hashCode())) * 31;
        result = (result + (this.downloadPath == null ? 0 : this.downloadPath.hashCode())) * 31;
        result = (result + (this.drmToken == null ? 0 : this.drmToken.hashCode())) * 31;
        result = (result + (this.audioLang == null ? 0 : this.audioLang.hashCode())) * 31;
        result = (result + (this.subtitleLang == null ? 0 : this.subtitleLang.hashCode())) * 31;
        result = (result + (this.posterUrl == null ? 0 : this.posterUrl.hashCode())) * 31;
        result = (result + (this.thumbnailUrl == null ? 0 : this.thumbnailUrl.hashCode())) * 31;
        result = (result + (this.metadata == null ? 0 : this.metadata.hashCode())) * 31;
        result = (result + (this.offlineKey == null ? 0 : this.offlineKey.hashCode())) * 31;
        return Arrays.hashCode(this.bitrates) + result;
    }
}
