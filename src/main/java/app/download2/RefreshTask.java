/*
 * Runs one of two tracker jobs off the caller's thread: with kind 0 it reloads every stored media3
 * download into the tracker's map keyed by request id, and with any other kind it resumes
 * downloads.
 */
package app.download2;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import android.util.Log;

import java.io.IOException;

public final class RefreshTask implements Runnable {
    public final int kind;
    public final DownloadTracker tracker;

    public RefreshTask(DownloadTracker downloadTracker, int kind) {
        this.kind = kind;
        this.tracker = downloadTracker;
    }

    @Override
    public final void run() {
        DownloadTracker downloadTracker = this.tracker;
        switch (kind) {
            case 0:
                try {
                    DownloadCursor cursor = downloadTracker.downloadIndex.getDownloads();
                    try {
                        // The cursor starts before the first row, so stepping to position + 1
                        // visits each row once and stops after the last.
                        while (cursor.moveToPosition(cursor.getPosition() + 1)) {
                            Download download = cursor.getDownload();
                            downloadTracker.downloads.put(download.request.id, download);
                        }
                    } catch (Throwable error) {
                        // On failure the cursor is closed and any error from closing is attached
                        // to the original error, which is then rethrown.
                        try {
                            cursor.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    cursor.close();
                    return;
                } catch (IOException e) {
                    // A failed index read only logs; downloads already in the map are kept.
                    Log.w("DownloadTracker", "Failed to refresh downloads", e);
                    return;
                }
            default:
                downloadTracker.resumeDownloads();
                return;
        }
    }
}
