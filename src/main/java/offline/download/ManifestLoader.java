package offline.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.support.Constants;

import app.playback.s_2;

import init.ResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import l9.c2_2;
import l9.v0_2;
import l9.x0_2;

import model.InitError;
import model.MediaInfo;
import model.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;

import s1.a0_2;
import s1.b0_2;
import s1.c0_2;
import s1.d0_2;
import s1.e0_2;
import s1.f0_2;
import s1.g0_2;
import s1.k0_2;
import s1.k1_2;
import s1.m0_2;
import s1.p1_2;
import s1.y_2;

import settings.DownloadSettings;

// prepares the media at the given url and reports its tracks and playback info to the listener
public final class ManifestLoader implements o2.e_2 {

    /**
     * These fields are read by the callbacks, so load must set them before preparation starts.
     */
    public String url;
    public Context context;
    public ResultListener listener;

    public final void load(Context context, String url, ResultListener listener) {
        this.listener = listener;
        this.url = url;
        this.context = context;

        y_2 clippingBuilder = new y_2();
        b0_2 drmBuilder = new b0_2(0);
        List streamKeys = Collections.emptyList();
        v0_2 emptyList = x0_2.y;
        c2_2 subtitleConfigs = c2_2.B;
        d0_2 liveBuilder = new d0_2();
        g0_2 requestMetadata = g0_2.d;
        Uri uri = Uri.parse(url);

        b6.f_2.I((Uri) drmBuilder.e == null || (UUID) drmBuilder.d != null);
        f0_2 item = uri != null
                ? new f0_2(uri, null, (UUID) drmBuilder.d != null ? new c0_2(drmBuilder) : null, null, streamKeys,
                        null, subtitleConfigs, null, -9223372036854775807L)
                : null;

        k0_2 info = new k0_2("", new a0_2(clippingBuilder), item, new e0_2(liveBuilder), m0_2.J, requestMetadata);

        String settingsTag = DownloadSettings.TAG;
        // The application context is used so the loader doesn't hold on to a shorter-lived
        // context.
        s_2 loaderBuilder = new s_2(context.getApplicationContext());
        loaderBuilder.b.y = 1;
        loaderBuilder.c = 0;

        // This object is the callback: exactly one of b or c reports the outcome to the listener.
        o2.j_2.c(context, info, loaderBuilder, DownloadSettings.createHeaders()).d(this);
    }

    @Override
    public final void b(IOException exception) {
        boolean liveContentUnsupported = exception instanceof o2.h_2;
        char[] tag = Constants.PTAG;

        ResultListener listener = this.listener;

        Log.getStackTraceString(exception);

        int errorCode;
        // An UnsupportedEncodingException maps to 3106, and every other IOException maps to 5130.
        // The catch in c uses the same split.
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
    public final void c(o2.j_2 manifest) {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        manifest.b();

        // Only the first entry of k and m is inspected.
        l9.a_2 trackGroups = b6.f_2.v(manifest.k[0], manifest.m[0]).a.listIterator(0);
        // Counts groups and advances even when a group contributes no track, so each code matches
        // the group's position.
        int trackInfoCode = 0;
        while (trackGroups.hasNext()) {
            k1_2 group = ((p1_2) trackGroups.next()).b;
            int type = group.c;
            for (int index = 0; index < group.a; ++index) {
                s1.s_2 format = group.d[index];
                // Type 3 formats need a non-null b, and type 2 formats need i > 0 and must also
                // pass the context check below. Other types are always kept.
                if ((type != 3 || format.b != null) && (type != 2 || format.i > 0)) {
                    TrackInfo trackInfo = Constants.createTrackInfo(trackInfoCode, group.b, index, type, format);
                    if (type != 2 || b6.f_2.m(this.context, format)) {
                        tracks.add(trackInfo);
                    }
                }
            }
            ++trackInfoCode;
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
            // The license url and the "dash" lookup run before the empty-track check. A config
            // error therefore reports 3106 even when no tracks were found.
            licenseUrl = Constants.buildLicenseUrl(((JsonConfig) listener.config).getWidevineLicenseUrl(),
                    ResultListener.licenseQuery((String) listener.playbackInfo, (String) listener.token));

            JSONObject dash = ((JSONObject) ((JsonConfig) listener.config).data).getJSONObject("dash");
            // Fallback servers are optional and passed on as a JSON array string, or null.
            if (dash.has("fallbackLicenseServers")) {
                fallbackServers = dash.getJSONArray("fallbackLicenseServers").toString();
            } else {
                fallbackServers = null;
            }

            // A poster lookup failure is not fatal; the download proceeds without a poster.
            try {
                String[] posters = ((JsonConfig) listener.config).getPosterUrls();
                if (posters.length > 0)
                    posterUrl = posters[0];
                else
                    posterUrl = null;
            } catch (JSONException posterException) {
                Log.getStackTraceString(posterException);
                char[] tag = Constants.PTAG;
                posterUrl = null;
            }

            if (trackList == TrackList.EMPTY) {
                InitError initError = new InitError(ErrorMessages.getMessage(3108), 3108, -1);
                listener.onError(initError);
            } else {
                String videoId = Constants.extractVideoId((String) listener.playbackInfo);

                JSONObject data = (JSONObject) ((JsonConfig) listener.config).data;
                // Missing title or description becomes "", and a missing duration becomes 0.
                // Multiplying by 1000L keeps the product a long, e.g. 90 becomes 90000 with no int
                // overflow for large values.
                MediaInfo metadata = new MediaInfo(3, videoId,
                        data.optString("title"),
                        data.optString("description"),
                        data.optInt("duration") * 1000L);

                // These three keys are exactly the ones PlaybackLoader reads back from the request
                // string.
                String request = new JSONObject()
                        .put("token", (String) listener.token)
                        .put("videoId", videoId)
                        .put("playbackInfo", (String) listener.playbackInfo)
                        .toString();

                // get subtitles
                ArrayList subtitles = new ArrayList<>();
                ((JsonConfig) listener.config).parseCaptions(subtitles);

                // get chapters
                ArrayList chapters = new ArrayList<>();
                ((JsonConfig) listener.config).parseChapters(chapters);

                // send track and playback params
                TrackSelector trackSelector = new TrackSelector(videoId, metadata, trackList.tracks,
                        listener.thumbnailUrl, url, posterUrl, licenseUrl, fallbackServers, request, subtitles,
                        (String) listener.downloadPath);
                listener.onSuccess(trackSelector);
            }

        } catch (JSONException | IOException | IllegalArgumentException exception) {
            Log.getStackTraceString(exception);
            char[] tag = Constants.PTAG;
            int errorCode;
            // JSON, argument and encoding failures map to 3106. Any other IOException maps to
            // 5130.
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
