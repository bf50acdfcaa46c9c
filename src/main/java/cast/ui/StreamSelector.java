package cast.ui;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public final class StreamSelector extends ImagePicker {

    @Override
    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
        return pickImage(mediaMetadata, imageHints);
    }

    /**
     * Returns null for metadata that is null or has no images. Otherwise it returns the first image
     * when there is only one or the type is 0. Any other type returns the second image.
     */
    public static WebImage pickImage(MediaMetadata metadata, ImageHints hints) {
        int type = hints.getType();

        if (metadata != null && metadata.hasImages()) {
            List<WebImage> images = metadata.getImages();
            if (images.size() == 1 || type == 0) {
                return images.get(0);
            } else {
                return images.get(1);
            }
        }
        return null;
    }
}
