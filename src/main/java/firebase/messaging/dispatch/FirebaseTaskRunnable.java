/*
 * Runs one of four deferred actions chosen by caseId, taking its inputs from the untyped fields
 * target, arg and extra, which each case casts to its own types. Two cases pass a media item and
 * an InitError to each PlayerCallback in a listener set. One case stores a mediaId and sessionId
 * pair as a row of the sessions table. One case finds the cache folder for a download, gets that
 * folder's DownloadManager, registers the tracker's listener and then clears the download's stop
 * reason.
 */
package firebase.messaging.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import app.actionmode.CastMediaHandler;
import app.cast.CastCalvaRix;
import app.download2.DownloadTracker;
import app.download2.DownloadUtil;
import app.download2.TrackerListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlayerCallback;
import app.player3.PlaybackSession;
import app.player3.PlayerDelegate;
import app.support.Constants;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import model.InitError;
import media.SessionRecorder;
import offline.download.OfflineDatabase;
import java.nio.charset.StandardCharsets;

public final class FirebaseTaskRunnable implements Runnable {
    /**
     * Values 2 to 5 select a case; any other value does nothing.
     */
    public final int caseId;

    /**
     * The object acted on; for caseId 2 to 5 its type must match that case's cast, or run throws
     * ClassCastException.
     */
    public final Object target;
    /**
     * First input of the case: a MediaItem, a media id String, a Download or a PlaybackSession.
     */
    public final Object arg;
    /**
     * Second input: an InitError for the listener cases, a session id for the database case, or
     * the download id passed to setStopReason.
     */
    public final Object extra;

    public FirebaseTaskRunnable(Object target, Object arg, Object extra, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (caseId) {

            case 2: {
                CastMediaHandler delegate = (CastMediaHandler) target;
                MediaItem mediaItem = (MediaItem) arg;
                InitError error = (InitError) extra;

                // The listener set is read from the handler's delegate, which must be a
                // CastCalvaRix; a CopyOnWriteArraySet is iterated over a snapshot, so a callback
                // that adds or removes listeners does not disturb this loop.
                for (PlayerCallback eventListener : (CopyOnWriteArraySet<PlayerCallback>) ((CastCalvaRix) delegate.delegate).listeners) {
                    eventListener.onLoadError(mediaItem, error);
                }
                break;
            }

            case 3: {
                SessionRecorder delegate = (SessionRecorder) target;
                String mediaId = (String) arg;
                String sessionId = (String) extra;

                OfflineDatabase db = delegate.database;

                // getClass serves only as a null check: a null database throws
                // NullPointerException here, before any values are built.
                db.getClass();
                ContentValues values = new ContentValues();
                values.put("mediaId", mediaId);
                values.put("sessionId", sessionId);

                try {
                    // A true result ends run at once; a false result or a SQLiteException falls
                    // through to the break, so a failed insert is never rethrown to the caller.
                    if (db.insertRow(values, "sessions")) {
                        return;
                    }
                } catch (SQLiteException e) {
                    Log.getStackTraceString(e);
                    char[] chars = Constants.CHARS;
                }

                char[] chars = Constants.CHARS;
                break;
            }

            case 4: {
                DownloadTracker delegate = (DownloadTracker) target;
                Download download = (Download) arg;
                String taskId = (String) extra;

                Context context = delegate.context;
                DownloadRequest request = download.request;

                DownloadManager downloader;

                // Locking DownloadUtil.class makes folder choice, cache lookup and manager lookup
                // one step for all threads that lock the same class.
                synchronized (DownloadUtil.class) {
                    File directory;
                    try {
                        // The request's custom data is read as UTF-8 JSON; for example, data of
                        // {"localStorageFolder":"/sdcard/dl"} gives the directory /sdcard/dl.
                        String json = new String(request.data, StandardCharsets.UTF_8);
                        JSONObject jsonObject = new JSONObject(json);
                        String path = jsonObject.getString("localStorageFolder");
                        directory = new File(path);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                        char[] chars = Constants.CHARS;
                        // Reached when the data is not valid JSON or lacks localStorageFolder,
                        // since getString throws JSONException for a missing key; the exoplayer
                        // folder under the default download directory is used instead.
                        directory = new File(DownloadUtil.getDownloadDirectory(context), "exoplayer");
                    }
                    SimpleCache cache = DownloadUtil.getCache(directory, context);

                    // Every run takes the one download manager, with its pool of 6 threads, of
                    // the one cache of its folder.
                    downloader = DownloadUtil.getDownloadManager(cache, context);
                }

                TrackerListener trackerListener = delegate.listener;
                // Null check: a tracker with no listener fails here, before anything is registered
                // with the manager.
                trackerListener.getClass();

                // The listener is registered before setStopReason starts the download, so events
                // raised by that call can reach it.
                downloader.addListener(trackerListener);

                // STOP_REASON_NONE clears any stop reason on the download with this id, so the
                // manager may resume it when its other conditions allow.
                downloader.setStopReason(taskId, Download.STOP_REASON_NONE);
                break;
            }

            case 5: {
                PlayerDelegate delegate = (PlayerDelegate) target;
                PlaybackSession playbackSession = (PlaybackSession) arg;
                InitError error = (InitError) extra;

                CopyOnWriteArraySet listeners = delegate.listeners;
                // Unlike the cast case, a null listener set is allowed and sends no callbacks; the
                // error is reported against the session's media item.
                if (listeners != null) {
                    for (PlayerCallback eventListener : (CopyOnWriteArraySet<PlayerCallback>) listeners) {
                        eventListener.onLoadError(playbackSession.mediaItem, error);
                    }
                }
                break;
            }

        }

    }
}
