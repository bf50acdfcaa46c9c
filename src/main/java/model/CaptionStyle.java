/*
 * Immutable caption look, set once in the constructor: colours as strings, four paddings, a font
 * limit and a scale factor.
 */
package model;

/** The meta's captionGlobalStyles. */
public final class CaptionStyle {

    public final String color;

    public final String backgroundColor;

    public final float paddingTop, paddingRight, paddingBottom, paddingLeft;

    public final float captionMaxFont;

    public final float captionScaleFactor;

    /**
     * Paddings come in the order top, right, bottom, left; the eight-argument list is positional,
     * so swapping two floats still compiles.
     */
    public CaptionStyle(String color, String backgroundColor, float paddingTop, float paddingRight,
                        float paddingBottom, float paddingLeft, float captionMaxFont, float captionScaleFactor) {
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.captionMaxFont = captionMaxFont;
        this.captionScaleFactor = captionScaleFactor;
    }
}
