/*
 * Sizes a frame layout to a fixed width-to-height ratio. onMeasure measures normally first. When
 * aspectRatio is positive and the measured ratio is off by more than 1%, it adjusts the free
 * dimension and measures again with both sizes exact. setAspectRatio stores a new ratio and asks
 * for a fresh layout.
 */
package app.player3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AspectRatioFrameLayout2 extends FrameLayout {

    public float aspectRatio;

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {

        new StringBuilder().append(View.MeasureSpec.toString(widthSpec).replace("MeasureSpec: ", "")).append(" x ").append(View.MeasureSpec.toString(heightSpec).replace("MeasureSpec: ", ""));
        // The first pass fills getMeasuredWidth and getMeasuredHeight, which the ratio check below
        // starts from. A ratio of zero or less keeps this result.
        super.onMeasure(widthSpec, heightSpec);

        if (this.aspectRatio <= 0) {
            return;
        }

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int measuredWidth = getMeasuredWidth();
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int measuredHeight = getMeasuredHeight();
        // The ratios are compared as a quotient: for ratio 1.78 and 1000 x 560 (1.786) the gap is
        // about 0.3%, so no second pass runs.
        if (Math.abs(this.aspectRatio / ((float) measuredWidth / (float) measuredHeight) - 1f) <= 0.01f) {
            return;
        }

        // when both dimensions are fixed the measured size is only re-applied
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.EXACTLY) {
                measuredWidth = (int) (measuredHeight * this.aspectRatio);

            } else {
                if (widthMode == MeasureSpec.EXACTLY) {
                    measuredHeight = (int) (measuredWidth / this.aspectRatio);

                } else {
                    // With neither side exact, the side that overshoots shrinks: at 1080 x 1920
                    // and ratio 1.78, scaledWidth is about 3418, so width fits and height becomes
                    // 1080 / 1.78 = 606.
                    float scaledWidth = measuredHeight * this.aspectRatio;
                    if (measuredWidth > scaledWidth) {
                        measuredWidth = (int) scaledWidth;

                    } else {
                        measuredHeight = (int) (measuredWidth / this.aspectRatio);

                    }
                }
            }
        }

        // The second pass forces the computed size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // Only a changed value calls requestLayout, so repeating the same ratio costs no layout
        // pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public AspectRatioFrameLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
