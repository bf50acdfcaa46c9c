/*
 * Checks the integrity token request on a device without Google Play services: the result comes
 * back at once with code 1271, no token, the failed flag set and an error JSON saying the service
 * is not available.
 */
package app.misc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drmconfig.DrmInfo;

/** Without Google Play services the integrity token request ends at once with the code's own 1271. */
@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityHelperTest {

    @Test
    public void integrityUnavailableGives1271() {
        // requestIntegrityToken returns its result directly, so no looper has to run.
        IntegrityResult result = new PlayIntegrityHelper(
                new DrmInfo(RuntimeEnvironment.getApplication(), "otp", "12345")).requestIntegrityToken();
        assertEquals(1271, result.code);
        assertNull(result.token);
        assertTrue(result.failed);
        assertTrue(result.errorJson.contains("not available"));
    }
}
