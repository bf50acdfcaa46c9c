/*
 * Checks the CastOptions that VdoCastOptionsProvider builds, and that the Cast framework reaches
 * the provider through the app's manifest. The first test reads back the receiver id, the relaunch
 * flag, the expanded-controller class, the image picker type and the notification actions. The
 * second calls CastContext.getSharedInstance and expects it to reject the receiver id with an
 * IllegalArgumentException.
 */
package com.ralronia.aegis.cast.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cast.ui.StreamSelector;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The options the Cast framework gets from the app (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class VdoCastOptionsProviderTest {

    @Test
    public void theOptionsNameTheReceiverTheNotificationAndTheExpandedControls() {
        Context context = RuntimeEnvironment.getApplication();
        CastOptions options = new VdoCastOptionsProvider().getCastOptions(context);
        assertEquals("YOUR_CAST_APP_ID", options.getReceiverApplicationId());
        assertTrue(options.getLaunchOptions().getRelaunchIfRunning());
        assertEquals(CustomExpandedControlsActivity.class.getName(),
                options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertTrue(options.getCastMediaOptions().getImagePicker() instanceof StreamSelector);
        NotificationOptions notification = options.getCastMediaOptions().getNotificationOptions();
        assertEquals(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"), notification.getActions());
        // Compact indices 1 and 2 pick TOGGLE_PLAYBACK and STOP_CASTING from the zero-based action
        // list above.
        assertArrayEquals(new int[]{1, 2}, notification.getCompatActionIndices());
        assertEquals(CustomExpandedControlsActivity.class.getName(), notification.getTargetActivityClassName());
    }

    @Test
    public void theFrameworkReadsTheProviderFromTheManifestAndRefusesThePlaceholderId() {
        // The receiver app id stays as given; the framework checks it before it needs Play services.
        try {
            // Reaching the exception shows the framework found and called the provider. If the
            // call returns normally, the AssertionError below fails the test.
            CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid application ID: YOUR_CAST_APP_ID", e.getMessage());
            return;
        }
        throw new AssertionError("a CastContext without a receiver app id");
    }
}
