/*
 * Value holder for one playback request: media URI, MIME type, DRM scheme, license URL, request
 * headers and DRM settings, all public and mutable. Equality and hashing cover all six fields, so
 * two configs built from the same values compare equal.
 */
package player;

import java.util.Map;
import java.util.Objects;

public final class PlaybackConfig {
    public DrmSettings drmConfig;
    public String drmScheme;
    public Map headers;
    public String licenseUrl;
    public String mimeType;
    public String uri;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlaybackConfig other = (PlaybackConfig) o;
        // Null-safe field-by-field comparison; any single mismatch makes the result false.
        return !(!Objects.equals(this.uri, other.uri) || !Objects.equals(this.mimeType, other.mimeType) || !Objects.equals(this.licenseUrl, other.licenseUrl) || !Objects.equals(this.drmScheme, other.drmScheme) || !Objects.equals(this.headers, other.headers) || !Objects.equals(this.drmConfig, other.drmConfig));
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.uri, this.mimeType, this.licenseUrl, this.drmScheme, this.headers, this.drmConfig);
    }
}
