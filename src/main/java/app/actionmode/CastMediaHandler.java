/*
 * Receives the results of asynchronous lookups on behalf of a delegate and turns them into UI
 * updates or cast actions. Search callbacks show or hide the search button of a PlayerControlView
 * delegate, while metadata callbacks work on a CastCalvaRix delegate. A failed metadata fetch is
 * mapped to an error code and posted to the player's handler. A received one is parsed into a
 * playback URL, title, poster, caption tracks and custom data, which become a MediaInfo that is
 * loaded on the RemoteMediaClient. Both metadata callbacks compare the token with the player's
 * current session, so results for an earlier session are dropped.
 */
package app.actionmode;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import codec.MetadataCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.cast.SessionState;
import app.cast.CastCalvaRix;
import app.player.callbacks.MediaItem;
import app.cast.ListenerNotifier;
import model.InitError;
import model.MediaTrack2;
import model.SubtitleTrack;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import app.bridge2.JsonConfig;
import app.support.Constants;
import app.player.controls.PlayerControlView;

public class CastMediaHandler {
    /**
     * Held as Object because each callback casts it to the type it needs: PlayerControlView for
     * search callbacks and CastCalvaRix for metadata callbacks.
     */
    public Object delegate;

    public CastMediaHandler(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Any result list makes the search button visible, including an empty one, because the list
     * itself is never read.
     */
    public final void onSearchResults(List searchResults) {
        PlayerControlView controlView = (PlayerControlView) this.delegate;
        controlView.setViewVisibility(controlView.searchButton, View.VISIBLE);
    }

    /**
     * Any error code hides the search button.
     */
    public final void onSearchError(int error) {
        PlayerControlView controlView = (PlayerControlView) this.delegate;
        controlView.setViewVisibility(controlView.searchButton, View.GONE);
    }

    /**
     * Maps the HTTP status and the failure to an error code, then posts it for the request of the
     * session named by the token.
     */
    public final void onMetaFailed(int statusCode, Object token, Throwable throwable) {
        CastCalvaRix player = (CastCalvaRix) this.delegate;
        // A token that is not the current session object belongs to a superseded request, so
        // nothing is reported.
        if (player.session != token) return;

        String message;
        int errorCode;
        if (throwable != null) {
            message = throwable.toString();
        } else {
            message = "";
        }
        Log.e("CastCalvaRix", "not received " + message);

        SessionState state = (SessionState) token;
        MediaItem item = state.request;
        // Ranges are tested in order: 4xx gives 5122 and 5xx gives 5123. Any other status gives
        // 5124 for an IOException and 5120 otherwise. For example, 503 fails the first test and
        // also the second, since it is neither below 500 nor at least 600, so it lands on 5123.
        if (statusCode >= 400 && statusCode < 500) {
            errorCode = 5122;
        } else if (statusCode < 500 || statusCode >= 600) {
            if (throwable instanceof IOException) {
                errorCode = 5124;
            } else {
                errorCode = 5120;
            }
        } else {
            errorCode = 5123;
        }

        InitError initError = new InitError("error getting meta data", errorCode, statusCode);
        // The notification runs on the player's handler thread rather than on the calling thread.
        FirebaseTaskRunnable task = new FirebaseTaskRunnable(this, item, initError, 2);
        player.handler.post(task);
    }

    /**
     * Builds a cast load request from the JSON metadata and sends it, or posts an error to the
     * player's listeners if parsing fails.
     */
    public final void onMetaReceived(Object token, final String meta) {
    	final CastCalvaRix player = (CastCalvaRix) this.delegate;
    	final SessionState current = player.session;
    	
        // Returns silently for a stale token or when no remote client is attached.
        if (current != token || player.remoteMediaClient == null) return;

        final Handler handler = player.handler;
        if (current != null) {
        	ListenerNotifier task;

        	// Each parse failure sets task and breaks out of this block to the post below it. The
        	// success path returns from inside the block after load, so that post is reached only
        	// on failure.
        	failed: {
                String tech;
                try {
                    tech = CastCalvaRix.detectTech(meta);
                    SessionState sessionState = player.session;
                    // The parsed MediaInfo is stored on the session. A failure here or in
                    // detectTech shares one catch, which reports 3104.
                    sessionState.info = MetadataCodec.buildMediaInfo(sessionState.request, meta);
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                    Log.e("CastCalvaRix", Log.getStackTraceString(e));
                    InitError initError = CastCalvaRix.createError(3104, e);
                    task = new ListenerNotifier(player, initError, 2);
                    break failed;
                }
                // An unknown tech notifies listeners and stops without loading.
                if (tech == null) {
                    Log.e("CastCalvaRix", "not supported");
                    handler.post(new ListenerNotifier(player, CastCalvaRix.createError(3104, new IllegalArgumentException("not supported")), 23));
                    return;
                }

                final String contentUrl;
                final String licenseUrl;
                final String contentTitle;
                String[] posterUrls = null;
                try {
                    // The pair holds the content URL first and the license URL second. A null
                    // license URL is later left out of customData.
                    Pair urls = CastCalvaRix.buildPlaybackUrl(meta, tech, player.session.request);
                    contentUrl = (String) urls.first;
                    licenseUrl = (String) urls.second;
                    contentTitle = new JSONObject(meta).optString("title");
                    // A missing posters array leaves posterUrls null and the metadata without an
                    // image. An entry without a url key throws JSONException, which is reported as
                    // 3105.
                    JSONArray posters = new JSONObject(meta).optJSONArray("posters");
                    if (posters != null) {
                        posterUrls = new String[posters.length()];
                        for (int i = 0; i < posters.length(); i++) {
                            posterUrls[i] = posters.getJSONObject(i).getString("url");
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                    Log.e("CastCalvaRix", Log.getStackTraceString(e));
                    InitError initError = CastCalvaRix.createError(3105, e);
                    task = new ListenerNotifier(player, initError, 1);
                    break failed;
                }

                final ArrayList<MediaTrack> mediaTracks = new ArrayList<MediaTrack>();
                // Starts as {0}; its single slot receives the id of the chosen caption track.
                long[] activeTrackIds = new long[1];

                try {
                    JsonConfig config = new JsonConfig(meta);
                    MediaItem item = player.session.request;
                    final MediaTrack2 mediaTrack = config.buildMediaItem(item.licenseUrl, item.extras, "", null);
                    ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<SubtitleTrack>();
                    config.parseCaptions(subtitleTracks);
                    String subtitleUrl = player.session.request.subtitle;
                    SubtitleTrack defaultTrack;
                    // With a subtitle on the request, only a language match can select a track.
                    // Without one, findSubtitle picks a default from the parsed list.
                    if (subtitleUrl != null) {
                        defaultTrack = null;
                    } else {
                        defaultTrack = Constants.findSubtitle(null, subtitleTracks);
                        subtitleUrl = null;
                    }

                    // Caption ids are 1, 3, 5 and so on. For example, with three parsed tracks and
                    // a request subtitle equal to the second track's language, the tracks get ids
                    // 1, 3 and 5 and activeTrackIds becomes {3}.
                    int activeTrackId = 1;
                    int defaultTrackId = -1;
                    for (SubtitleTrack track : subtitleTracks) {
                        // The request's subtitle value is compared with each track's language, not
                        // its URL. When several tracks match, the last one wins.
                        if (subtitleUrl != null && subtitleUrl.equals(track.language)) {
                            activeTrackIds[0] = activeTrackId;
                        } else if (track.equals(defaultTrack)) {
                            defaultTrackId = activeTrackId;
                        }

                        mediaTracks.add(new MediaTrack.Builder(activeTrackId, MediaTrack.TYPE_TEXT).setContentId(track.url).setName(track.label).setLanguage(track.language).setSubtype(MediaTrack.SUBTYPE_CAPTIONS).build());
                        activeTrackId += 2;
                    }

                    // Track ids start at 1, so 0 means no track matched the item's subtitle.
                    if (activeTrackIds[0] == 0) {
                        if (defaultTrackId != -1) {
                            activeTrackIds[0] = defaultTrackId;
                        } else {
                            activeTrackIds = null;
                        }
                    }

                    player.mediaTrack = mediaTrack;
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    char[] chars = Constants.CHARS;
                    // A track-building failure does not stop the load. The player gets an empty
                    // track set instead, and the receiver no caption tracks and no active one.
                    player.mediaTrack = new MediaTrack2();
                    mediaTracks.clear();
                    activeTrackIds = null;
                }

                // optString yields an empty string rather than null when the title is missing, so
                // a value is always published.
                player.titleData.setValue(contentTitle);

                JSONObject customData = new JSONObject();
                String playbackInfo = player.session.request.playbackInfo;
                // A JSONException here is swallowed, so customData may hold only the fields that
                // were put before the failure.
                try {
                    customData.put("playbackInfo", playbackInfo);
                    customData.put("meta", meta);

                    if (licenseUrl != null) {
                        customData.put("licenseUrl", licenseUrl);
                    }
                } catch (JSONException ignored) {
                }

                String mimeType;
                // Only "dash" and "hlse" are accepted. Any other tech throws
                // IllegalArgumentException out of this method, because this point is outside the
                // catch blocks.
                if ("dash".equals(tech)) {
                    mimeType = "application/dash+xml";
                } else if ("hlse".equals(tech)) {
                    mimeType = "application/x-mpegURL";
                } else {
                    throw new IllegalArgumentException();
                }

                // The content is always described as a movie with a buffered stream, whatever the
                // metadata contains.
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                WebImage image;

                if (posterUrls != null && posterUrls.length > 0) {
                    image = new WebImage(Uri.parse(posterUrls[0]), 0, 0);
                    metadata.addImage(image);
                }

                metadata.putString(MediaMetadata.KEY_TITLE, contentTitle);

                final MediaInfo mediaInfo = new MediaInfo.Builder(contentUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType).setMetadata(metadata).setMediaTracks(mediaTracks).setCustomData(customData).build();
                MediaItem item = player.session.request;
                // Autoplay and the start position come from the item, and the rate is fixed at
                // 1.0. A null activeTrackIds is passed when no caption track was chosen or when
                // track building failed.
                final MediaLoadRequestData request = new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(item.autoPlay).setCurrentTime(item.startPositionMs).setPlaybackRate(1.0).setActiveTrackIds(activeTrackIds).build();
                RemoteMediaClient remoteClient = player.remoteMediaClient;
                // Without a connection the client fails the request itself and nothing is sent.
                remoteClient.load(request);
                return;
            }
            // Posts the failure notice prepared inside the block on the player's handler.
            handler.post(task);
        }
    }
}
