/*
 * Immutable caption entry set once in the constructor. isDefault is a boxed Boolean: test it with
 * Boolean.TRUE.equals, since unboxing a null value throws.
 */
package model;

/** A caption track listed in the meta: its file URL, language, label, default flag and name. */
public final class SubtitleTrack {

    public final String url;

    public final String language;

    public final String label;

    public final Boolean isDefault;

    public final String captionName;

    public SubtitleTrack(String url, String language, String label, Boolean isDefault, String captionName) {
        this.url = url;
        this.language = language;
        this.label = label;
        this.isDefault = isDefault;
        this.captionName = captionName;
    }
}
