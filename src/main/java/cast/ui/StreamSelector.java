package cast.ui;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public final class StreamSelector extends ImagePicker {

    @Override
    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
        return pickTrack(mediaMetadata, imageHints);
    }

    /**
     * Returns null for a null or invalid group. Otherwise it returns the first option when the
     * group has only one or the selection is 0. Any other selection returns the second option.
     */
    public static WebImage pickTrack(MediaMetadata trackGroup, ImageHints request) {
        int selection = request.getType();

        if (trackGroup != null && trackGroup.hasImages()) {
            List<WebImage> options = trackGroup.getImages();
            if (options.size() == 1 || selection == 0) {
                return options.get(0);
            } else {
                return options.get(1);
            }
        }
        return null;
    }
}
