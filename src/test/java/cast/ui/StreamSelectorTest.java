/*
 * Checks StreamSelector as the ImagePicker the Cast framework asks for an image for each use. pick
 * builds ImageHints with only the type set, width and height zero, and calls onPickImage directly,
 * so only the type and the metadata's images decide the answer. With two images, the route dialog
 * background gets the first, while the notification thumbnail and the expanded controller
 * background get the second.
 */
package cast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image the Cast framework gets for its notification and its expanded controls. */
@RunWith(RobolectricTestRunner.class)
public class StreamSelectorTest {

    private static WebImage pick(MediaMetadata metadata, int type) {
        ImagePicker picker = new StreamSelector();
        return picker.onPickImage(metadata, new ImageHints(type, 0, 0));
    }

    @Test
    public void picksTheFirstPosterForTheRouteDialogAndTheSecondElsewhere() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.addImage(new WebImage(Uri.parse("http://127.0.0.1/poster-small.png")));
        metadata.addImage(new WebImage(Uri.parse("http://127.0.0.1/poster-large.png")));

        assertEquals("http://127.0.0.1/poster-small.png",
                pick(metadata, ImagePicker.IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND).getUrl().toString());
        assertEquals("http://127.0.0.1/poster-large.png",
                pick(metadata, ImagePicker.IMAGE_TYPE_NOTIFICATION_THUMBNAIL).getUrl().toString());
        assertEquals("http://127.0.0.1/poster-large.png",
                pick(metadata, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND).getUrl().toString());
    }

    @Test
    public void aSinglePosterServesEveryUseAndNoPosterGivesNone() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // With no images, the picker returns null.
        assertNull(pick(metadata, ImagePicker.IMAGE_TYPE_NOTIFICATION_THUMBNAIL));
        metadata.addImage(new WebImage(Uri.parse("http://127.0.0.1/poster.png")));
        // With one image, a use that takes the second of two images still gets that one image.
        assertEquals("http://127.0.0.1/poster.png",
                pick(metadata, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND).getUrl().toString());
    }
}
