/*
 * Copies the body fetched from url into the file at targetPath on a new thread named tag, creating
 * missing parent directories first, and then always runs the holder's callback.
 */
package download;

import android.util.Log;

import app.support.ResourceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the pre-cache's poster) to a path on a thread of its own, then runs the
 * holder's onLoadCallback, whether the download succeeded or not.
 */
public final class DownloadTask {

    public final ResourceHolder onload;
    public final String url;
    public final String targetPath;
    public final String tag;

    public DownloadTask(ResourceHolder onload, String url, String targetPath, String tag) {
        this.onload = onload;
        this.url = url;
        this.targetPath = targetPath;
        this.tag = tag;
    }

    public void execute() {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                File target = new File(targetPath);
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 only at end of stream, so a zero-length read writes nothing
                    // and the loop continues.
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // Failures, including an HTTP error status raised by getInputStream, are only
                // logged, and a partly written file is left in place.
                Log.e(tag, Log.getStackTraceString(e));
            } finally {
                if (connection != null) connection.disconnect();
                // Runs in finally on the download thread, not the main thread, once per execute,
                // after success or failure; onload itself must be non-null.
                if (onload.onLoadCallback != null) onload.onLoadCallback.run();
            }
        }, tag).start();
    }
}
