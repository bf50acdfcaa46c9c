/*
 * Turns a media URL into a download description: load starts a Media3 DownloadHelper preparation
 * with this object as callback, and the helper later calls onPrepared or onPrepareError.
 * onPrepared filters the first period's tracks, then reads the license URL, fallback servers,
 * poster and metadata from the listener's config and hands a TrackSelector to the listener. The
 * errors it catches are reported as an InitError with code 3106, 3108 or 5130. The url, context
 * and listener fields are written by load before prepare is called and are read back by the
 * callbacks.
 */
package offline.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.support.Constants;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.DownloadHelper;

import init.ResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.InitError;
import model.MediaInfo2;
import model.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;


import settings.DownloadSettings;

// prepares the media at the given url and reports its tracks and playback info to the listener
public final class ManifestLoader implements DownloadHelper.Callback {

    /**
     * Shared state between load and the callbacks: url is passed on to the TrackSelector, context
     * feeds the video device check, and listener receives every result.
     */
    public String url;
    public Context context;
    public ResultListener listener;

    public final void load(Context context, String url, ResultListener listener) {
        this.listener = listener;
        this.url = url;
        this.context = context;

        Uri uri = Uri.parse(url);
        // The media id is left empty, so only the URI drives preparation.
        MediaItem mediaItem = new MediaItem.Builder().setMediaId("").setUri(uri).build();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context.getApplicationContext());
        // Extension renderers are turned off, so the helper works only with the built-in
        // renderers.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        // This object is the callback: exactly one of onPrepareError or onPrepared reports the
        // outcome to the listener.
        DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, DownloadSettings.createHttpDataSourceFactory()).prepare(this);
    }

    @Override
    public final void onPrepareError(DownloadHelper helper, IOException exception) {
        boolean liveContentUnsupported = exception instanceof DownloadHelper.LiveContentUnsupportedException;
        char[] tag = Constants.PTAG;

        ResultListener listener = this.listener;

        Log.getStackTraceString(exception);

        int errorCode;
        // An UnsupportedEncodingException maps to 3106, and every other IOException maps to 5130.
        // The catch in onPrepared uses the same split.
        if (exception instanceof UnsupportedEncodingException) {
            errorCode = 3106;
        } else {
            errorCode = 5130;
        }

        // call listener callback with error
        InitError error = new InitError(ErrorMessages.getMessage(errorCode), errorCode, -1);
        listener.onError(error);
    }

    // collect the usable tracks of the prepared media
    @Override
    public final void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
        // Tracks are added group by group and then by index within each group, so the TrackList
        // keeps the helper's ordering.
        ArrayList<TrackInfo> tracks = new ArrayList<>();

        // Only the first period is inspected.
        java.util.Iterator<Tracks.Group> trackGroups = helper.getTracks(0).getGroups().iterator();
        // groupIndex counts every group, including groups whose formats are all filtered out, so
        // it always equals the group's position in getGroups.
        int groupIndex = 0;
        while (trackGroups.hasNext()) {
            TrackGroup group = trackGroups.next().getMediaTrackGroup();
            int type = group.type;
            for (int index = 0; index < group.length; ++index) {
                Format format = group.getFormat(index);
                // Text formats need a label, and video formats a bitrate above 0 and must also
                // pass the device check below. Other types are always kept.
                if ((type != C.TRACK_TYPE_TEXT || format.label != null) && (type != C.TRACK_TYPE_VIDEO || format.bitrate > 0)) {
                    TrackInfo trackInfo = Constants.createTrackInfo(groupIndex, group.id, index, type, format);
                    if (type != C.TRACK_TYPE_VIDEO || Constants.isFormatSupported(this.context, format)) {
                        tracks.add(trackInfo);
                    }
                }
            }
            ++groupIndex;
        }

        // create track list from tracks
        TrackList trackList = tracks.isEmpty()
                ? TrackList.EMPTY
                : new TrackList(tracks.toArray(new TrackInfo[0]));

        // call listener callback with tracks and playback info
        ResultListener listener = this.listener;
        String url = this.url;
        String licenseUrl;
        String fallbackServers;
        String posterUrl;

        try {
            // The license URL is built before the empty-track check. A bad config or query
            // therefore reports 3106 or 5130 even when no tracks survived, and 3108 is never
            // reached in that case.
            licenseUrl = Constants.buildLicenseUrl(((JsonConfig) listener.config).getWidevineLicenseUrl(),
                    ResultListener.licenseQuery((String) listener.playbackInfo, (String) listener.token));

            // getJSONObject throws JSONException when the config has no dash object, and the catch
            // below maps that to 3106. Only fallbackLicenseServers is optional: it becomes null
            // when absent, otherwise the array's JSON text.
            JSONObject dash = ((JSONObject) ((JsonConfig) listener.config).data).getJSONObject("dash");
            if (dash.has("fallbackLicenseServers")) {
                fallbackServers = dash.getJSONArray("fallbackLicenseServers").toString();
            } else {
                fallbackServers = null;
            }

            // A poster lookup failure is contained here and does not fail the load: the exception
            // is swallowed and the poster becomes null, as it does for an empty array.
            try {
                String[] posters = listener.config.getPosterUrls();
                if (posters.length > 0)
                    posterUrl = posters[0];
                else
                    posterUrl = null;
            } catch (JSONException posterException) {
                Log.getStackTraceString(posterException);
                char[] tag = Constants.PTAG;
                posterUrl = null;
            }

            // Identity comparison works because an empty list is always mapped to the shared
            // TrackList.EMPTY instance above.
            if (trackList == TrackList.EMPTY) {
                InitError initError = new InitError(ErrorMessages.getMessage(3108), 3108, -1);
                listener.onError(initError);
            } else {
                String videoId = Constants.extractMediaId(listener.playbackInfo);

                JSONObject data = (JSONObject) listener.config.data;
                // optString and optInt return defaults for missing keys instead of throwing. The
                // duration is multiplied by 1000 in long arithmetic, so 7200 becomes 7200000 with
                // no int overflow.
                MediaInfo2 metadata = new MediaInfo2(3, videoId,
                        data.optString("title"),
                        data.optString("description"),
                        data.optInt("duration") * 1000L);

                // Packs token, videoId and playbackInfo into a JSON string. These are the same
                // keys PlaybackLoader reads from its playbackRequest argument.
                String request = new JSONObject()
                        .put("token", (String) listener.token)
                        .put("videoId", videoId)
                        .put("playbackInfo", (String) listener.playbackInfo)
                        .toString();

                // get subtitles
                ArrayList subtitles = new ArrayList<>();
                // parseCaptions fills the list in place, and the list is then passed to the
                // TrackSelector.
                listener.config.parseCaptions(subtitles);

                // get chapters
                ArrayList chapters = new ArrayList<>();
                listener.config.parseChapters(chapters);

                // send track and playback params
                TrackSelector trackSelector = new TrackSelector(videoId, metadata, trackList.tracks,
                        listener.authToken, url, posterUrl, licenseUrl, fallbackServers, request, subtitles,
                        listener.downloadPath, data.toString());
                // Success is reported only when at least one track survived the filters and every
                // config read above completed.
                listener.onSuccess(trackSelector);
            }

        } catch (JSONException | IOException | IllegalArgumentException exception) {
            Log.getStackTraceString(exception);
            char[] tag = Constants.PTAG;
            // For example, a missing dash key (JSONException) or an IllegalArgumentException gives
            // 3106, and so does an UnsupportedEncodingException. Any other IOException gives 5130.
            int errorCode;
            if (!(exception instanceof JSONException)
                    && !(exception instanceof IllegalArgumentException)
                    && !(exception instanceof UnsupportedEncodingException)) {
                errorCode = 5130;
            } else {
                errorCode = 3106;
            }

            InitError error = new InitError(ErrorMessages.getMessage(errorCode), errorCode, -1);
            listener.onError(error);
        }
    }
}
