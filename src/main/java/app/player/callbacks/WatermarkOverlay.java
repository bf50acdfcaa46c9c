/*
 * A plain View that draws one text line for each watermark's JSON spec on every onDraw. setWms
 * swaps in a new array and asks for a redraw.
 */
package app.player.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import model.Watermark;

/**
 * The player view's watermarks (the meta's annotations): each watermark's text, in its colour,
 * size and alpha, drawn over the video, one under the other from the top left.
 */
public final class WatermarkOverlay extends View {

    public Watermark[] watermarks = new Watermark[0];

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatermarkOverlay(Context context) {
        super(context);
    }

    public void setWms(Watermark[] watermarks) {
        // Null becomes an empty array, so onDraw never loops over null.
        this.watermarks = watermarks == null ? new Watermark[0] : watermarks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = 0;
        for (Watermark watermark : watermarks) {
            // An entry without text is skipped and takes up no line.
            String text = watermark.spec.optString("text", null);
            if (text == null) {
                continue;
            }
            // The size is in sp: the default 12 at a scaledDensity of 2 gives 24 px.
            paint.setTextSize(watermark.spec.optInt("size", 12) * getResources().getDisplayMetrics().scaledDensity);
            try {
                // A colour string that cannot be parsed throws IllegalArgumentException, and the
                // paint falls back to white.
                paint.setColor(Color.parseColor(watermark.spec.optString("color", "#ffffff")));
            } catch (IllegalArgumentException e) {
                paint.setColor(Color.WHITE);
            }
            // Set after the colour, because setting the colour replaces the alpha; the default 0.8
            // gives 204.
            paint.setAlpha((int) (255 * watermark.spec.optDouble("alpha", 0.8)));
            // drawText puts the baseline at y, so y moves down first: two 24 px lines sit at 24
            // and 48.
            y += paint.getTextSize();
            canvas.drawText(text, 0, y, paint);
        }
    }
}
