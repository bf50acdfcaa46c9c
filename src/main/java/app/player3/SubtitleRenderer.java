/*
 * Draws one subtitle cue onto a Canvas, either as a prepared bitmap or as a StaticLayout of text.
 * The constructor reads line spacing from the theme and derives one density-based length used for
 * corner radius, stroke width and shadow size. For text, draw paints an optional window box, then
 * per-line rounded backgrounds, then an edge effect chosen by edgeType, and finally the fill pass.
 * The caller must set the layout, offsets, colors and other public fields before calling draw.
 */
package app.player3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class SubtitleRenderer {
    public final float lineSpacingExtra;
    public final float lineSpacingMultiplier;
    public final float cornerRadius;
    public final float strokeWidth;
    public final float shadowRadius;
    public final float shadowOffset;
    public final RectF lineRect = new RectF();
    public boolean italic;
    public boolean bold;
    public float textSize;
    public int fillColor;
    public float lineSpacingScale;
    public float shadowOffsetY;
    public float lineSpacingOffset;
    public float cueSize;
    public int backgroundPadding;
    public int edgeType;
    public int outlineColor;
    public int backgroundColor;
    public int windowColor;
    public int maxLines;
    public int gravity;
    public int lineCount;
    public int offsetY;
    public int offsetX;
    public int maxWidth;
    public int lineHeight;
    public int marginEnd;
    public int marginStart;
    public CharSequence text;
    public StaticLayout layout;

    public Rect bitmapBounds;
    public Bitmap bitmap;
    public Layout.Alignment alignment;
    public float spacingAdd;
    public final TextPaint textPaint;
    public final Paint backgroundPaint;

    public SubtitleRenderer(Context context) {
        TypedArray a_ = context.obtainStyledAttributes(null,
                new int[]{android.R.attr.lineSpacingExtra,
                        android.R.attr.lineSpacingMultiplier}, 0, 0);
        this.lineSpacingExtra = a_.getDimensionPixelSize(0, 0);
        this.lineSpacingMultiplier = a_.getFloat(1, 1);
        a_.recycle();

        // Converts 2 dp to pixels and rounds: densityDpi 480 gives round(480*2/160) = 6, and 160
        // gives 2.
        this.cornerRadius = Math.round(context.getResources().getDisplayMetrics().densityDpi * 2.0F / 160.0F);
        this.strokeWidth = cornerRadius;
        this.shadowRadius = strokeWidth;
        this.shadowOffset = shadowRadius;

        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(true);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public final void draw(Canvas canvas, boolean text) {
        Layout layout;
        float extra;

        if (!text) {
            // A null source rect draws the whole bitmap scaled into bitmapBounds.
            canvas.drawBitmap(this.bitmap, null, this.bitmapBounds, null);

        } else if ((layout = this.layout) != null) {
            // The save count lets restoreToCount undo the translation to the cue's offset at the
            // end.
            int count = canvas.save();

            canvas.translate(this.offsetX, this.offsetY);
            Paint bgPaint = this.backgroundPaint;
            // The window box spans the full layout height and is widened by backgroundPadding on
            // each side; it is skipped when windowColor is fully transparent.
            if (Color.alpha(this.windowColor) > 0) {
                bgPaint.setColor(this.windowColor);
                int halfWidth = this.backgroundPadding;
                int width = layout.getWidth();
                extra = layout.getHeight();
                canvas.drawRect(-halfWidth, 0, (float) width + halfWidth,
                        extra, bgPaint);
            }
            if (Color.alpha(this.backgroundColor) > 0) {
                bgPaint.setColor(this.backgroundColor);
                float top = layout.getLineTop(0);
                int lineCount = layout.getLineCount();
                // Each line's rounded rect runs from the previous line's bottom to its own bottom,
                // starting at the first line's top, so adjacent backgrounds touch with no gap.
                for (int i = 0; i < lineCount; i++) {
                    RectF rf = this.lineRect;
                    rf.left = layout.getLineLeft(i) - this.backgroundPadding;
                    rf.right = layout.getLineRight(i) + this.backgroundPadding;
                    rf.top = top;
                    top = layout.getLineBottom(i);
                    rf.bottom = top;
                    float radius = this.cornerRadius;
                    canvas.drawRoundRect(rf, radius, radius,
                            bgPaint);
                }
            }

            float radius = this.shadowRadius;
            // Type 1 first draws the text stroked and filled in outlineColor, and the final fill
            // pass then covers it so only the outline edge shows. Type 2 only sets a shadow for
            // the final pass.
            if (this.edgeType == 1) {
                TextPaint tp = this.textPaint;
                tp.setStrokeJoin(Paint.Join.ROUND);
                tp.setStrokeWidth(this.strokeWidth);
                tp.setColor(this.outlineColor);
                tp.setStyle(Paint.Style.FILL_AND_STROKE);
                layout.draw(canvas);

            } else if (this.edgeType == 2) {
                this.textPaint.setShadowLayer(radius, this.shadowOffset, this.shadowOffset,
                        this.outlineColor);

            } else if (this.edgeType == 3 || edgeType == 4) {
                int dropShadowColor, raisedColor;
                boolean raised = edgeType == 3;
                dropShadowColor = raised ? Color.WHITE : this.outlineColor;
                raisedColor = raised ? this.outlineColor : Color.WHITE;
                extra = radius / 2;
                TextPaint tp = this.textPaint;
                tp.setColor(this.fillColor);
                tp.setStyle(Paint.Style.FILL);
                tp.setShadowLayer(radius, -extra, -extra, dropShadowColor);
                layout.draw(canvas);
                tp.setShadowLayer(radius, extra, extra, raisedColor);
            }

            TextPaint tp = this.textPaint;
            tp.setColor(this.fillColor);
            tp.setStyle(Paint.Style.FILL);
            layout.draw(canvas);
            // The shadow is cleared because textPaint is reused, and it would otherwise carry into
            // the next draw.
            tp.setShadowLayer(0, 0, 0, 0);

            canvas.restoreToCount(count);
        }
    }
}
