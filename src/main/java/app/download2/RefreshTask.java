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
        int kind = this.kind;
        DownloadTracker downloadTracker = this.tracker;
        switch (kind) {
            case 0:
                try {
                    DownloadCursor downloads = downloadTracker.downloadIndex.getDownloads();
                    DownloadCursor cursor = downloads;
                    try {
                        while (cursor.moveToPosition(cursor.getPosition() + 1)) {
                            Download download = cursor.getDownload();
                            downloadTracker.downloads.put(download.request.id, download);
                        }
                    } catch (Throwable error) {
                        try {
                            downloads.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    downloads.close();
                    return;
                } catch (IOException e) {
                    Log.w("DownloadTracker", "Failed to refresh downloads", e);
                    return;
                }
            default:
                downloadTracker.resumeDownloads();
                return;
        }
    }
}
