/*
 * Downloads one URL to a file on AsyncTask's background thread. Only on success does it notify the
 * holder's target on the main thread, and then only if that target implements HelperListener.
 */
package app.download2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.support.ResourceHolder;

/** Fetches a download's poster or caption file to its path, then tells the holder's listener. */
public final class ImageTask extends AsyncTask<Void, Void, Boolean> {
    public final ResourceHolder holder;
    public final String url;
    public final String path;
    public final String mediaId;

    public ImageTask(ResourceHolder holder, String url, String path, String mediaId) {
        this.holder = holder;
        this.url = url;
        this.path = path;
        this.mediaId = mediaId;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        try {
            File file = new File(path);
            // Missing parent folders are created and the result is ignored, so a failure shows up
            // when the output stream opens.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams close before disconnect runs; an existing file is overwritten, and a
            // partly written file stays if the copy fails.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, ends as
            // false with no notification.
            Log.getStackTraceString(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done && holder.target instanceof HelperListener) {
            ((HelperListener) holder.target).onResourceDownloaded(mediaId);
        }
    }
}
