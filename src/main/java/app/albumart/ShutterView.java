/*
 * Draws a full black fill only while shutterVisible is true and nothing otherwise; setting the
 * field does not invalidate, so a change shows only at the next draw.
 */
package app.albumart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/** Covers the video with black until the player shows a frame. */
public final class ShutterView extends View {

    public boolean shutterVisible;

    public ShutterView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shutterVisible) {
            canvas.drawColor(Color.BLACK);
        }
    }
}
