/*
 * download runs the downloader with a PreloadLimit as its progress listener. Once the reported
 * bytes reach the limit, the listener cancels the downloader a single time; the exception from the
 * cancelled download is then swallowed because reached is set. A failure before the limit is
 * rethrown unchanged, checked exceptions included, through rethrow.
 */
package preload;

import androidx.media3.exoplayer.offline.Downloader;

/**
 * Downloads an item into the pre-cache until the byte limit (the pre-cache size) is reached: the
 * downloader is then cancelled, and the download counts as done.
 */
public final class PreloadLimit implements Downloader.ProgressListener {

    public final Downloader downloader;
    public final long limitBytes;
    /**
     * Written by the progress callback and read by download after the downloader returns or
     * throws; volatile makes the write visible across threads.
     */
    public volatile boolean reached;

    public PreloadLimit(Downloader downloader, long limitBytes) {
        this.downloader = downloader;
        this.limitBytes = limitBytes;
    }

    @Override
    public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
        // E.g. with a limit of 5,000,000, a report of 5,242,880 bytes cancels the download; later
        // reports do nothing because reached is already true.
        if (bytesDownloaded >= limitBytes && !reached) {
            reached = true;
            downloader.cancel();
        }
    }

    /** IOException and InterruptedException go on unchecked, as from the Kotlin caller. */
    public static void download(Downloader downloader, long limitBytes) {
        PreloadLimit limit = new PreloadLimit(downloader, limitBytes);
        try {
            downloader.download(limit);
        } catch (Exception e) {
            // Once reached is set, any exception ends the call normally.
            if (!limit.reached) throw PreloadLimit.<RuntimeException>rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown as is; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
