/*
 * Drives BridgeClient's meta GET against a local SdkServer and records which listener callbacks
 * fire, in order, with the status and body they carry. It also fetches a caption file from the
 * same server and parses its cues.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.support.Constants;

import captions.CaptionCue;
import captions.CaptionFile;
import captions.CaptionParser;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/** The meta request and the caption parsing against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetaRequestTest {

    private SdkServer server;

    /**
     * Callback names are appended in order, each followed by a space, so one string shows both
     * which callbacks ran and their sequence.
     */
    private final StringBuilder heard = new StringBuilder();

    private String body;

    private int status;

    private final MetaResponseListener listener = new MetaResponseListener() {
        @Override
        public void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId) {
            heard.append("loaded ");
            body = response;
        }

        @Override
        public void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url,
                                     String requestId) {
            heard.append("error ");
            status = statusCode;
            body = responseBody;
        }

        @Override
        public void onMetaRequestFailed(int statusCode, String url, boolean pseudoHeader) {
            heard.append("failed ");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // Set before each test and cleared after it, so the URLs built during a test point at this
        // server's base URL, as the manifest check below expects.
        System.setProperty("aegis.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("aegis.server");
        server.stop();
    }

    private String metaUrl(String videoId) {
        return Constants.serverUrl("https://dev.ralronia.com/api/meta/") + videoId;
    }

    @Test
    public void metaForAnIssuedOtp() throws Exception {
        Map<String, String> otp = server.issueOtp("vid-h6");
        // The issued playbackInfo carries the video id, which Constants.extractMediaId gets back.
        assertEquals("vid-h6", Constants.extractMediaId(otp.get("playbackInfo")));
        new BridgeClient().get(metaUrl("vid-h6"), otp.get("otp"), null, listener);
        assertEquals("loaded ", heard.toString());
        JSONObject meta = new JSONObject(body);
        assertEquals("h6", meta.getJSONArray("tech").getString(0));
        assertTrue(meta.getJSONObject("h6").getString("manifest").startsWith(server.baseUrl()));
    }

    @Test
    public void badOtpAndUnknownVideo() {
        // A refused OTP is heard twice: onMetaRequestFailed first, then onMetaFetchError with
        // status 403.
        new BridgeClient().get(metaUrl("vid-h6"), "not-an-otp", null, listener);
        assertEquals("failed error ", heard.toString());
        assertEquals(403, status);
        // Clears the record so the second call starts fresh; status is simply overwritten by the
        // next error.
        heard.setLength(0);
        // The same bad OTP on an unknown video id is expected to give 404 rather than 403.
        new BridgeClient().get(metaUrl("nope"), "not-an-otp", null, listener);
        assertEquals(404, status);
    }

    @Test
    public void noServerGivesAnIoError() {
        // Nothing listens on port 1 of the loopback address, so the connection fails with no HTTP
        // status, giving -1, and no body.
        new BridgeClient().get("http://127.0.0.1:1/api/meta/vid-h6", null, null, listener);
        assertEquals("failed error ", heard.toString());
        assertEquals(-1, status);
        assertNull(body);
    }

    @Test
    public void captionCues() throws Exception {
        CaptionFile file = CaptionParser.parse(new URL(server.baseUrl() + "/media/vid-h6/en.vtt").openStream());
        assertEquals(2, file.cues.size());
        // The cues list needs a cast to CaptionCue; the second cue is expected to run from 1500 to
        // 3000.
        CaptionCue second = (CaptionCue) file.cues.get(1);
        assertEquals("A sine at 440 Hz", second.getText());
        assertEquals(1500, second.start);
        assertEquals(3000, second.end);
    }
}
