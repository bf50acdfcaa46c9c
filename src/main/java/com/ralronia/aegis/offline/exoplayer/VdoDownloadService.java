/*
 * A download service whose constructor passes a flag to BaseDownloadService: 1 when this process's
 * memory state reports foreground importance at construction time, otherwise 0, computed in a
 * static helper so it can run inside the super call.
 */
package com.ralronia.aegis.offline.exoplayer;

import android.app.ActivityManager;

import offline.BaseDownloadService;

public class VdoDownloadService extends BaseDownloadService {
  public VdoDownloadService() {
    super(getForegroundNotificationFlag());
  }

  private static int getForegroundNotificationFlag() {
    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(processInfo);
    boolean processIsForeground = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    return (processIsForeground) ? 1 : 0;
  }
}
