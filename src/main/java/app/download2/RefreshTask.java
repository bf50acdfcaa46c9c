package app.download2;

import android.database.Cursor;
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
                    o2.a_2 downloads = ((o2.b_2) downloadTracker.downloadIndex).g(new int[0]);
                    Cursor cursor = downloads.x;
                    try {
                        while (cursor.moveToPosition(cursor.getPosition() + 1)) {
                            o2.d_2 download = o2.b_2.e(cursor);
                            downloadTracker.downloads.put(download.a.y, download);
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
