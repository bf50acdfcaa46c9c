/*
 * Forwards to DownloadUtil, so every caller resolves the same download directory.
 */
package app.download2;

import android.content.Context;

import java.io.File;

/** Where downloads keep their media ("exoplayer"), posters and captions. */
public final class CacheDirectory {
    public static File getCacheDirectory(Context context) {
        return DownloadUtil.getDownloadDirectory(context);
    }
}
