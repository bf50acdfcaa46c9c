/*
 * Performs one blocking HTTP GET per call and reports the outcome to the listener on the same
 * thread. A 200 gives onMetaLoaded; any other status or an I/O failure gives onMetaRequestFailed
 * and then onMetaFetchError. The connection is disconnected afterwards in every case, and read
 * drains a body into a UTF-8 string.
 */
package app.bridge2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes the SDK's meta requests: a GET that sends the OTP in the Authorization header and reports
 * to the listener on the calling thread. It blocks, so callers run it off the main thread.
 */
public final class BridgeClient {

    public static final int TIMEOUT_MS = 15000;

    public final void get(String url, String otp, Object token, MetaResponseListener listener) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so the catch
            // below reports it with status -1.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (otp != null) connection.setRequestProperty("Authorization", otp);
            int status = connection.getResponseCode();
            String requestId = connection.getHeaderField("X-Request-Id");
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // takes the error path.
            if (status == 200) {
                String body = read(connection.getInputStream());
                listener.onMetaLoaded(token, body, System.currentTimeMillis() - start, url, requestId);
            } else {
                String body = read(connection.getErrorStream());
                listener.onMetaRequestFailed(status, url, false);
                listener.onMetaFetchError(token, status, body, null, url, requestId);
            }
        } catch (IOException e) {
            // Also reached when reading the body fails after a 200, so that case is reported as -1
            // with no request id.
            listener.onMetaRequestFailed(-1, url, false);
            listener.onMetaFetchError(token, -1, null, e, url, null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) return null;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read returns -1 at end of stream; the try block closes the stream even
            // when a read throws.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
