/*
 * Resizes a FrameLayout so the box it measures matches a target width-to-height ratio. onMeasure
 * lets the parent measure first. Unless the mode is 3 or no positive ratio is set, it recomputes
 * one side and measures again with exact specs. The setters store a new ratio or mode and request
 * a layout only when the value actually changes.
 */
package app.player3;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.support.Constants;

public final class AspectRatioFrameLayout extends FrameLayout {
   public float aspectRatio;
   public int resizeMode = 0;

   public AspectRatioFrameLayout(Context context) {
      super(context, null);
   }

   public int getResizeMode() {
      return this.resizeMode;
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      new StringBuilder().append(View.MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ", "")).append(" x ")
            .append(View.MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", ""));
      char[] chars = Constants.LOG_CHARS;
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (this.resizeMode != 3 && !(this.aspectRatio <= 0.0F)) {
         int width = this.getMeasuredWidth();
         int height = this.getMeasuredHeight();
         float measuredWidth = width;
         float measuredHeight = height;
         // Relative mismatch between the wanted and the measured ratio. For example, ratio 1.778
         // in a 1000x1000 box gives 0.778; in mode 0 that takes the else branch, so height becomes
         // 1000 / 1.778 = 562.
         float deformation = this.aspectRatio / (measuredWidth / measuredHeight) - 1.0F;
         // Within 1% the first measurement stands, which avoids a second measure pass for rounding
         // noise.
         if (Math.abs(deformation) <= 0.01F) {
            return;
         }

         int mode = this.resizeMode;
         // modes 1 and 2 fix width and height; 4 zooms, the rest fit
         if (mode != 1 && (mode == 2 || (mode != 4 ? !(deformation > 0.0F) : deformation > 0.0F))) {
            width = (int) (measuredHeight * this.aspectRatio);
         } else {
            height = (int) (measuredWidth / this.aspectRatio);
         }

         // Both sides are forced with exact-mode specs, so children are laid out in the corrected
         // box.
         super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, 1073741824),
               View.MeasureSpec.makeMeasureSpec(height, 1073741824));
      }
   }

   public void setAspectRatio(float aspectRatio) {
      if (this.aspectRatio != aspectRatio) {
         this.aspectRatio = aspectRatio;
         this.requestLayout();
      }
   }

   public void setResizeMode(int resizeMode) {
      if (this.resizeMode != resizeMode) {
         this.resizeMode = resizeMode;
         this.requestLayout();
      }
   }
}
