/*
 * Runs media3 downloads in a foreground service on DownloadUtil's shared manager, with a progress
 * notification.
 */
package offline;

import android.app.Notification;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Scheduler;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import java.util.List;

import app.download2.DownloadUtil;

/** media3's DownloadService on the SDK's download manager, with no scheduler. */
public class BaseDownloadService extends DownloadService {
  public static final String CHANNEL_ID = "download_channel";

  /**
   * media3 treats FOREGROUND_NOTIFICATION_ID_NONE as running without a foreground notification.
   */
  public BaseDownloadService(int foregroundNotificationId) {
    super(foregroundNotificationId);
  }

  @Override
  protected DownloadManager getDownloadManager() {
    return DownloadUtil.getDownloadManager(this);
  }

  @Override
  protected Scheduler getScheduler() {
    // With no scheduler, media3 cannot restart the service when requirements are met later;
    // downloads run only while it is alive.
    return null;
  }

  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
    // Rebuilt from the current downloads and unmet requirements on each update, on the
    // download_channel channel.
    return new DownloadNotificationHelper(this, CHANNEL_ID).buildProgressNotification(
        this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements);
  }
}
