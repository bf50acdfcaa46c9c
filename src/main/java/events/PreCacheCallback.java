/*
 * Turns a pre-cache meta response into a VideoPreloadWorker job. onMetaLoaded parses the meta JSON
 * and picks the manifest from the first tech entry that has one. It collects caption urls, labels
 * and languages in parallel arrays, takes the first poster url, and enqueues a one-time
 * WorkManager request with them plus the raw meta and request details. A fetch error or unreadable
 * meta is only logged, so no job is enqueued for it.
 */
package events;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.bridge2.MetaResponseListener;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import precache.PreCacheManager;

/**
 * The answer to a pre-cache's meta request: the meta names the manifest (of the first tech it
 * lists), the captions and the poster, and a VideoPreloadWorker is enqueued with them. A failed
 * request is reported in the log and nothing is cached.
 */
public final class PreCacheCallback implements MetaResponseListener {

    public static final String TAG = "PreCacheManager";

    public final PreCacheManager manager;
    public final String mediaId;

    public PreCacheCallback(PreCacheManager manager, String mediaId) {
        this.manager = manager;
        this.mediaId = mediaId;
    }

    @Override
    public void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId) {
        try {
            JSONObject meta = new JSONObject(response);
            JSONArray techs = meta.optJSONArray("tech");
            String manifest = null;
            // tech lists names of keys in meta; each named object is checked in order and the
            // first with a manifest wins. For example, tech [dash, hls] where only hls has one
            // yields the hls manifest.
            for (int i = 0; techs != null && i < techs.length() && manifest == null; i++) {
                JSONObject tech = meta.optJSONObject(techs.getString(i));
                manifest = tech != null ? tech.optString("manifest", null) : null;
            }
            JSONArray captions = meta.optJSONArray("captions");
            // Without captions the three arrays are empty, never null, and index i in each refers
            // to the same caption.
            int count = captions != null ? captions.length() : 0;
            String[] urls = new String[count];
            String[] labels = new String[count];
            String[] langs = new String[count];
            for (int i = 0; i < count; i++) {
                // optString yields an empty string, not null, for a missing field.
                urls[i] = captions.getJSONObject(i).optString("url");
                labels[i] = captions.getJSONObject(i).optString("label");
                langs[i] = captions.getJSONObject(i).optString("lang");
            }
            JSONArray posters = meta.optJSONArray("posters");
            // Only the first poster's url is used; with no posters, poster_url is null.
            String poster = posters != null && posters.length() > 0 ? posters.getJSONObject(0).optString("url") : null;
            Data input = new Data.Builder()
                    .putString("manifest_uri", manifest)
                    .putStringArray("caption_urls", urls)
                    .putStringArray("caption_labels", labels)
                    .putStringArray("caption_langs", langs)
                    .putString("poster_url", poster)
                    .putString("meta_data", response)
                    .putString("meta_url", resolvedUrl)
                    .putString("media_id", mediaId)
                    .putString("language_code", token instanceof app.player.callbacks.MediaItem
                            ? ((app.player.callbacks.MediaItem) token).languageCode : null)
                    .putBoolean("audio_only", meta.optBoolean("audioOnly", false))
                    .build();
            // sizeLimiter is static on the worker class and is set before enqueuing; a null config
            // leaves the previous value in place.
            if (PreCacheManager.config != null) VideoPreloadWorker.sizeLimiter = PreCacheManager.config;
            WorkManager.getInstance(manager.context).enqueue(
                    new OneTimeWorkRequest.Builder(VideoPreloadWorker.class).setInputData(input).build());
        } catch (JSONException e) {
            // A non-string tech entry or a non-object caption or poster also lands here, and the
            // pre-cache is dropped.
            Log.e(TAG, "Pre-cache of " + mediaId + ": unreadable meta", e);
        }
    }

    @Override
    public void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url,
                                 String requestId) {
        Log.e(TAG, "Pre-cache of " + mediaId + " failed: " + statusCode + " " + responseBody, throwable);
    }

    @Override
    public void onMetaRequestFailed(int statusCode, String url, boolean cronetEnabled) {
    }
}
