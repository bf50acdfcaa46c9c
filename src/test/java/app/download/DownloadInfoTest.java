/*
 * Builds media3 Download records by hand and checks that DownloadInfo.fromRecord turns them into
 * the SDK status, a whole-number progress and the fields kept in the request's JSON data.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadProgress;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download's status as the app hears it, from media3's record of it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

    private static Download download(int state, float percent) {
        DownloadRequest request = new DownloadRequest.Builder("vid-1", Uri.parse("https://a.example/m.mpd"))
                .setData("{\"title\":\"T\",\"posterPath\":\"/p.jpg\",\"localStorageFolder\":\"/d\"}".getBytes(StandardCharsets.UTF_8))
                .build();
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = percent;
        progress.bytesDownloaded = 700;
        // media3's Download rejects a failure reason other than none unless the state is failed,
        // hence the conditional; 1000 becomes the content length.
        return new Download(request, state, 1, 2, 1000, 0, state == Download.STATE_FAILED ? Download.FAILURE_REASON_UNKNOWN : 0, progress);
    }

    @Test
    public void statesMapToTheSdksStatusCodes() {
        // Pairs of media3 state and expected status, for example queued 0 to 2 and restarting 7 to
        // 8; 6 is not a media3 state.
        int[][] states = {{0, 2}, {1, 4}, {2, 3}, {3, 5}, {4, 6}, {5, 7}, {7, 8}};
        for (int[] pair : states) {
            assertEquals(pair[1], DownloadInfo.fromRecord(download(pair[0], 10f)).status);
        }
    }

    @Test
    public void aCompletedDownloadCountsAsWhole() {
        DownloadInfo info = DownloadInfo.fromRecord(download(Download.STATE_COMPLETED, 99.4f));
        // A completed download reports 100 whatever its percent, while a running one at 99.4
        // reports 99.
        assertEquals(100, info.progress);
        assertEquals(99, DownloadInfo.fromRecord(download(Download.STATE_DOWNLOADING, 99.4f)).progress);
        assertEquals("vid-1", info.mediaInfo.mediaId);
        assertEquals("T", info.mediaInfo.title);
        assertEquals("/d", info.folder);
        assertEquals("/p.jpg", info.posterPath);
        // Downloaded bytes come from the progress record, and the total from the content length.
        assertEquals(700, info.bytesDownloaded);
        assertEquals(1000, info.totalBytes);
    }
}
