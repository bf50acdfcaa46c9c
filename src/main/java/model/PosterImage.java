/*
 * Immutable pair; the boxed height lets a poster without one keep null, not zero.
 */
package model;

/** A poster of the meta: its height and URL. */
public final class PosterImage {

    public final Integer height;

    public final String url;

    public PosterImage(Integer height, String url) {
        this.height = height;
        this.url = url;
    }
}
