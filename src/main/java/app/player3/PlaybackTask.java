/*
 * Runs one of two jobs for an OfflineMetaLoader, chosen by taskId. Job 0 parses the given string
 * into a JsonConfig and builds a media track from it, using the current session's license URL,
 * extra headers and artwork. It then hands the track to every registered callback and stores it in
 * the delegate's trackData. Any other id loads the stored dss meta and annotation code for the
 * media id, from the loader's offline entry or the offline_vdos table. It then posts either a
 * PrepareTask or a 3100 playback error to the main thread.
 */
package app.player3;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bridge2.JsonConfig;
import app.player.callbacks.MediaImage;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlayerCallback;
import app.support.Constants;
import app.bridge2.ErrorMessages;
import errors.ErrorDetail;
import offline.download.OfflineDatabase;
import binder.QuerySpec;
import model.MediaTrack2;
import model.PosterImage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackTask implements Runnable {
    public final int taskId;
    public final OfflineMetaLoader loader;
    public final String mediaId;

    public PlaybackTask(OfflineMetaLoader loader, String mediaId, int taskId) {
        this.taskId = taskId;
        this.loader = loader;
        this.mediaId = mediaId;
    }

    @Override
    public final void run() {
        int i = this.taskId;
        Exception exc = null;
        OfflineMetaLoader loader = this.loader;
        String mediaId = this.mediaId;
        switch (i) {
            case 0:
                PlayerDelegate delegate = loader.delegate;
                // getClass() is called only to throw NullPointerException here when the delegate
                // is null.
                delegate.getClass();
                MediaTrack2 mediaTrack = null;

                try {
                    // JsonConfig throws JSONException without declaring it
                    if (false) {
                        throw (JSONException) null;
                    }
                    JsonConfig config = new JsonConfig(mediaId);
                    HashMap playbackHeaders = new HashMap();
                    // With no session, the track is built with no headers and an empty license
                    // URL.
                    String licenseUrl = "";

                    PlaybackSession session = delegate.session;
                    if (session != null) {
                        MediaItem sessionItem = session.mediaItem;
                        playbackHeaders = sessionItem.extras;
                        licenseUrl = sessionItem.licenseUrl;
                    }

                    MediaImage mediaImage = session != null ? session.mediaItem.image : null;
                    Uri uri;
                    // Artwork becomes a poster image only when the session's item has an image
                    // with a non-null artwork Uri.
                    if (mediaImage != null && (uri = mediaImage.artwork) != null) {
                        String url = uri.toString();
                        PosterImage image = new PosterImage(0, url);
                        mediaTrack = config.buildMediaItem(licenseUrl, playbackHeaders, null, image);
                    } else {
                        mediaTrack = config.buildMediaItem(licenseUrl, playbackHeaders, null, null);
                    }

                    // Callbacks hear the new track before trackData is updated. A JSON failure
                    // notifies nobody, and the stack trace string is built and discarded.
                    for (PlayerCallback callback : (CopyOnWriteArraySet<PlayerCallback>) delegate.listeners) {
                        callback.onMediaTrack(mediaTrack);
                    }
                    delegate.trackData.setValue(mediaTrack);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                return;

            default:
                OfflineDatabase database = loader.offlineDb;
                // The handler targets the main looper, so results reach the loader there whatever
                // thread runs this task.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                String annotationCode = null;
                String dssMeta = null;
                try {
                    // Without a download, dss.meta comes from the "dlspec" column for this mediaId. A
                    // missing or empty row leaves it null, and a missing key throws.
                    if (loader.offlineEntry == null) {
                        database.getClass();
                        String whereClause = "mediaId = ?";
                        String[] whereArgs = {mediaId};
                        String selectColumn = "dlspec";
                        // Reads the dlspec column of the offline_vdos row whose mediaId matches.
                        QuerySpec query = new QuerySpec("offline_vdos", selectColumn, whereClause, whereArgs, null, null, null);
                        String result = database.queryValue(query);
                        if (result == null || result.isEmpty()) {
                            dssMeta = null;
                        } else {
                            JSONObject payload = new JSONObject(result);
                            dssMeta = payload.getString("dss.meta");
                        }
                    } else {
                        dssMeta = loader.readDssMeta();
                    }

                    JSONObject annotationJson = null;
                    if (loader.offlineEntry != null) {
                        // The annotation code is required in the download's JSON, since getString
                        // throws when the key is absent.
                        annotationJson = new JSONObject(new String(loader.offlineEntry.request.data, StandardCharsets.UTF_8));
                    }
                    if (annotationJson != null) {
                        annotationCode = annotationJson.getString("annotationCode");

                    } else {

                        // Without a download entry the annotation code is optional. It stays null
                        // when the extras row is empty or lacks the key.
                        String[] whereArgs2 = {mediaId};
                        QuerySpec query2 = new QuerySpec("offline_vdos", "extras", "mediaId = ?", whereArgs2, null, null, null);
                        String result2 = database.queryValue(query2);
                        if (!Constants.isNullOrEmpty(result2)) {
                            JSONObject payload2 = new JSONObject(result2);
                            if (payload2.has("annotationCode")) {
                                annotationCode = payload2.getString("annotationCode");

                            }
                        }
                    }
                } catch (Exception e2) {
                    exc = e2;
                    Log.getStackTraceString(exc);
                }

                // Both outcomes run on the main looper. A null dssMeta reports that the stored meta
                // could not be read, with the caught exception, which may be null.
                if (dssMeta != null) {
                    mainHandler.post(new PrepareTask(loader, dssMeta, annotationCode, 1));
                } else {
                    // A final copy is needed because exc is reassigned and the lambda may only
                    // capture effectively final locals. With no exception, the detail is named
                    // NoMeta.
                    final Exception cause = exc;
                    mainHandler.post(() -> loader.reportError(new PlaybackError(3100, ErrorMessages.getMessage(3100),
                            new ErrorDetail(-1, cause != null ? cause.getClass().getSimpleName() : "NoMeta", null,
                                    cause != null ? cause.getMessage() : null))));
                }
                return;
        }
    }
}
