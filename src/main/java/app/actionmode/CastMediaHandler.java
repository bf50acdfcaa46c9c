package app.actionmode;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import logging.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import codec.UrlCodec;

import binder.AudioSinkListener;
import binder.MetadataListener;

import core.InsetsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import emoji.ResultListener;

import result.DismissListener;

import castframework.SessionListener;

import checks.ViewUtils;

import accessibility.ProviderListener;

import values.ValueListener;

import search.SearchResultsListener;

import remote.RemoteListener;

import app.cast.SessionState;
import app.cast.CastCalvaRix;
import castplayer.ErrorPoster;
import app.player.callbacks.MediaItem;
import app.cast.ListenerNotifier;
import tracks.InitError;
import tracks.MediaTrack2;
import tracks.SubtitleTrack;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import app.bridge2.JsonConfig;
import app.support.Constants;
import app.player.controls.PlayerControlView;

import castmedia.MediaLoadRequest;
import castmedia.MediaMetadataBuilder;
import remoteclient.RemoteClient;
import remoteclient.ResumeTask;
import images.ImageRef;

/**
 * One class serves many listener roles. Each method casts the delegate to the type it needs, so an
 * instance must be built with a delegate that matches the methods called on it. A mismatch throws
 * ClassCastException.
 */
public class CastMediaHandler implements AudioSinkListener, MetadataListener, InsetsListener, ResultListener, DismissListener, SessionListener, ProviderListener, ValueListener, SearchResultsListener, RemoteListener {
    public Object delegate;

    public CastMediaHandler(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onSearchResults(List searchResults) {
        ViewUtils.checkParameterIsNotNull(searchResults, "searchResults");
        PlayerControlView controlView = (PlayerControlView) this.delegate;
        // Visibility 0 is View.VISIBLE. The error path below uses 8, View.GONE.
        controlView.setViewVisibility(controlView.searchView, 0);
    }

    @Override
    public final void onSearchError(int error) {
        PlayerControlView controlView = (PlayerControlView) this.delegate;
        controlView.setViewVisibility(controlView.searchView, 8);
    }

    public final void onMetaFailed(int downstreamFormat, Object error, Throwable throwable) {
        CastCalvaRix player = (CastCalvaRix) this.delegate;
        // An identity check drops replies for a session that is no longer current.
        if (player.session != error) return;

        String message;
        int errorCode;
        if (throwable != null) {
            message = throwable.toString();
        } else {
            message = "";
        }
        LogHelper.log(new StringBuilder("not received "), message, "CastCalvaRix");

        SessionState state = (SessionState) error;
        MediaItem item = state.item;
        // Codes follow the status range: 404 gives 5122 and 503 gives 5123. Any other status gives
        // 5124 when the throwable is an IOException, or 5120 otherwise.
        if (downstreamFormat >= 400 && downstreamFormat < 500) {
            errorCode = 5122;
        } else if (downstreamFormat < 500 || downstreamFormat >= 600) {
            if (throwable instanceof IOException) {
                errorCode = 5124;
            } else {
                errorCode = 5120;
            }
        } else {
            errorCode = 5123;
        }

        InitError initError = new InitError("error getting meta data", errorCode, downstreamFormat);
        FirebaseTaskRunnable task = new FirebaseTaskRunnable(this, item, initError, 2);
        ((CastCalvaRix) this.delegate).handler.post(task);
    }

    public final void onMetaReceived(Object token, final String meta) {
    	final CastCalvaRix player = (CastCalvaRix) this.delegate;
    	final SessionState current = player.session;
    	
        // Replies for a session that is no longer current, or that arrive with no remote client,
        // are ignored.
        if (current != token || player.remoteClient == null) return;

        final Handler handler = player.handler;
        if (current != null) {
        	ErrorPoster task;

        	// A break from this block posts the error task at the end. A return skips the posting.
        	// Parse failures give 3104, URL or title failures give 3105.
        	failed: {
                String format;
                try {
                    format = CastCalvaRix.formatOf(meta);
                    SessionState sessionState = player.session;
                    sessionState.parsedMeta = UrlCodec.decode(sessionState.item, meta);
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                    Log.e("CastCalvaRix", Log.getStackTraceString(e));
                    InitError initError = CastCalvaRix.createError(3104, e);
                    task = new ErrorPoster(player, initError, 2);
                    break failed;
                }
                // An unknown format notifies listeners and stops without loading.
                if (format == null) {
                    Log.e("CastCalvaRix", "not supported");
                    handler.post(new ListenerNotifier(23, player));
                    return;
                }

                final String contentUrl;
                final String licenseUrl;
                final String contentTitle;
                String[] posterUrls = null;
                try {
                    Pair urls = CastCalvaRix.resolveUrls(meta, format, player.session.item);
                    contentUrl = (String) urls.first;
                    licenseUrl = (String) urls.second;
                    contentTitle = new JSONObject(meta).optString("title");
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
                    task = new ErrorPoster(player, initError, 1);
                    break failed;
                }

                final ArrayList<MediaTrack> mediaTracks = new ArrayList<MediaTrack>();
                long[] activeTrackIds = new long[1];

                try {
                    JsonConfig meta2 = new JsonConfig(meta);
                    MediaItem item = player.session.item;
                    final MediaTrack2 mediaTracks2 = meta2.buildTracks(item.licenseUrl, item.extras, "", null);
                    ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<SubtitleTrack>();
                    meta2.addSubtitles(subtitleTracks);
                    String subtitleUrl = player.session.item.subtitle;
                    SubtitleTrack defaultTrack;
                    if (subtitleUrl != null) {
                        defaultTrack = null;
                    } else {
                        defaultTrack = Constants.pickDefault(null, subtitleTracks);
                        subtitleUrl = null;
                    }

                    // Ids go 1, 3, 5 and so on, so three subtitle tracks get 1, 3 and 5, and 0 is
                    // never an id.
                    int activeTrackId = 1;
                    int defaultTrackId = -1;
                    for (SubtitleTrack track : subtitleTracks) {
                        if (subtitleUrl != null && subtitleUrl.equals(track.language)) {
                            // A track whose language matches the item's subtitle wins over the
                            // default. The default is used only when nothing matched.
                            activeTrackIds[0] = activeTrackId;
                        } else if (track.equals(defaultTrack)) {
                            defaultTrackId = activeTrackId;
                        }

                        mediaTracks.add(new MediaTrack(activeTrackId, 1, track.url, null, track.label, track.language, 2, null, null));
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

                    player.tracks = mediaTracks2;
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    char[] chars = Constants.SYMBOLS;
                    // A track-building failure does not stop the load. The player gets an empty
                    // track set instead.
                    player.tracks = new MediaTrack2();
                }

                player.titleListener.onTitle(contentTitle);

                JSONObject customData = new JSONObject();
                String playbackInfo = player.session.item.playbackInfo;
                // A failed put is ignored, so customData may lack keys. licenseUrl is added only
                // when present.
                try {
                    customData.put("playbackInfo", playbackInfo);
                    customData.put("meta", meta);

                    if (licenseUrl != null) {
                        customData.put("licenseUrl", licenseUrl);
                    }
                } catch (JSONException ignored) {
                }

                String mimeType;
                // Only "dash" and "hlse" are accepted. Any other format throws
                // IllegalArgumentException out of this method, because this point is outside the
                // catch blocks.
                if ("dash".equals(format)) {
                    mimeType = "application/dash+xml";
                } else if ("hlse".equals(format)) {
                    mimeType = "application/x-mpegURL";
                } else {
                    throw new IllegalArgumentException();
                }

                MediaMetadataBuilder metadata = new MediaMetadataBuilder(1);
                ImageRef image;

                // Only the first poster is sent as an image.
                if (posterUrls != null && posterUrls.length > 0) {
                    image = new ImageRef(Uri.parse(posterUrls[0]), 0, 0);
                    metadata.images.add(image);
                }

                MediaMetadataBuilder.checkType(1, "com.google.android.gms.cast.metadata.TITLE");
                metadata.metadata.putString("com.google.android.gms.cast.metadata.TITLE", contentTitle);

                final MediaInfo mediaInfo = new MediaInfo(contentUrl, 1, mimeType, metadata, -1L, mediaTracks, null, customData.toString(), null, null, null, null, -1L, null, null, null, null);
                MediaItem item = player.session.item;
                final MediaLoadRequest request = new MediaLoadRequest(mediaInfo, null, item.autoPlay, item.startPositionMs, 1.0, activeTrackIds, null, null, null, null, null, 0L);
                RemoteClient remoteClient = player.remoteClient;
                remoteClient.getClass();

                ViewUtils.checkNotNullState();
                // The load is sent only on a connected client. Otherwise failNotConnected is
                // called and nothing is enqueued.
                if (!remoteClient.isConnected()) {
                    RemoteClient.failNotConnected();
                    return;
                }

                ResumeTask task2 = new ResumeTask(remoteClient, request, 1);
                RemoteClient.enqueue(task2);
                return;
            }
            handler.post(task);
        }
    }
}
