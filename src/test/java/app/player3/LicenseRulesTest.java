/*
 * Checks two rules of the licence request: which failures RetryPolicy retries, and the licence
 * host check in LicenseFetcher. delayFor wraps an exception in a minimal DRM load-error record, so
 * each retry test varies only the exception. A LicenseException carrying a server code must get
 * C.TIME_UNSET, which means no retry. Failures without a code must get a real delay. The fetcher
 * tests use a loopback or example host and expect the same "Invalid key request" IOException from
 * three places: a single post, the fallback chain, and the DRM callback, where it arrives as a
 * fatal LicenseException cause.
 */
package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the licence request rests on: which failures are retried, and the licence host check. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    /**
     * The record describes a DRM-type load whose error count is 1, so the policy always sees a
     * first failure; only the exception differs between calls.
     */
    private static long delayFor(IOException error) {
        LoadEventInfo event = new LoadEventInfo(1, new DataSpec(Uri.parse("https://a.example/")), 0);
        return new RetryPolicy().getRetryDelayMsFor(
                new LoadErrorHandlingPolicy.LoadErrorInfo(event, new MediaLoadData(C.DATA_TYPE_DRM), error, 1));
    }

    @Test
    public void aRefusalWithTheServersCodeIsNotRetried() {
        // This exception carries both a server code, 4001, and a response code, 403; the policy
        // must refuse any further attempt.
        assertEquals(C.TIME_UNSET, delayFor(new LicenseException(2, 4001, "refused", 403, null)));
    }

    @Test
    public void aFailureWithoutACodeIsRetried() {
        // A LicenseException built only from a cause and a plain IOException both count as
        // failures without a code and must be given a delay.
        assertNotEquals(C.TIME_UNSET, delayFor(new LicenseException(2, new IOException("reset"))));
        assertNotEquals(C.TIME_UNSET, delayFor(new IOException("reset")));
    }

    @Test
    public void aLicenceHostOutsideTheMakersDomainIsRefusedBeforeAnyConnection() throws Exception {
        // The URL is loopback port 9 and the fallback list is empty, so only the host check can
        // produce the expected message.
        LicenseFetcher fetcher = new LicenseFetcher(RuntimeEnvironment.getApplication().getResources(), "app", true,
                "otp", "playbackInfo", null, "https://127.0.0.1:9/wv", new ArrayList(), null, null, null);
        try {
            // The assertion on the message tells the host refusal apart from an ordinary socket
            // failure on that port.
            fetcher.postRequest("https://127.0.0.1:9/wv", "{}");
            fail();
        } catch (IOException e) {
            assertEquals("Invalid key request", e.getMessage());
        }
    }

    @Test
    public void whenEveryLicenceServerFailsTheLastFailureIsReported() throws Exception {
        LicenseFetcher fetcher = new LicenseFetcher(RuntimeEnvironment.getApplication().getResources(), "app", true,
                "otp", "playbackInfo", null, "https://license.example/wv",
                new ArrayList(Arrays.asList("https://fallback1.example/wv", "/wv2")), null, null, null);
        try {
            fetcher.requestWithFallbacks("{}");
            fail();
        } catch (IOException e) {
            assertEquals("Invalid key request", e.getMessage());
        }
        assertEquals("https://license.example/wv2",
                app.support.Constants.resolveFallbackUrl("https://license.example/wv", "/wv2"));
    }

    @Test
    public void aRefusedLicenceHostEndsTheKeyRequestAsAFatalLicenceError() {
        LicenseFetcher fetcher = new LicenseFetcher(RuntimeEnvironment.getApplication().getResources(), "app", true,
                "otp", "playbackInfo", new drmconfig.DrmInfo(RuntimeEnvironment.getApplication(), "", null),
                "https://127.0.0.1:9/wv", new ArrayList(), null, null, null);
        try {
            // The key request carries a one-byte payload; the failure must come out as the
            // MediaDrmCallbackException that the ExoMediaDrm callback contract allows.
            fetcher.executeKeyRequest(C.WIDEVINE_UUID, new androidx.media3.exoplayer.drm.ExoMediaDrm.KeyRequest(new byte[]{1}, ""));
            fail();
        } catch (MediaDrmCallbackException e) {
            // The host refusal is kept as the cause, and its isFatal flag must be set.
            assertTrue(e.getCause() instanceof LicenseException);
            assertTrue(((LicenseException) e.getCause()).isFatal);
        }
    }
}
