/*
 * Mutable holder pairing a loading view with the ImageView that receives the preview.
 */
package f7;

import android.view.View;
import android.widget.ImageView;

/** A preview image being loaded (ResourceHolder.onBitmapLoaded shows it): its loading view and its image. */
public final class PreviewHolder {

    public View loadingView;

    public ImageView imageView;
}
