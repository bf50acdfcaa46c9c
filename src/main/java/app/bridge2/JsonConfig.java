/*
 * Wraps one data object and serves two roles: a reader that turns a player-configuration
 * JSONObject into model objects, and a listener for metadata-fetch results and menu actions. As a
 * reader, buildMediaItem gathers options, quality labels, caption style and posters into a
 * MediaTrack2, calling parseChapters and parseCaptions for the lists. Other readers pull manifest,
 * poster, tech and license values. As a listener, fetch errors become InitError codes for the
 * session's DownloadListener, failed requests are queued in the shared MetaRecorder, and a loaded
 * meta replaces the session's WorkerHolder and posts a ReinitTask to it. Most JSON readers pass
 * checked JSONExceptions through sneakyThrow, so they leave undeclared.
 */
package app.bridge2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import kotlin.jvm.internal.Intrinsics;
import app.player.MenuListener;
import app.download.DownloadListener;
import app.download2.PlayerActionHandler;
import app.player.controls.OptionsSheetFragment;
import media.CalvaRixUiFragment;
import analytics.LogTags;
import analytics.MetaRecorder;
import worker.WorkerHolder;
import tasks.ReinitTask;
import model.CaptionStyle;
import model.Chapter;
import model.InitError;
import model.MediaTrack2;
import model.PlayerInit;
import model.PlayerOptions;
import model.PosterImage;
import model.QualityLabels;
import model.SubtitleTrack;
import model.LanguageInfo;
import session.SessionHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method casts the single data field to the type it needs, such as JSONObject,
 * CalvaRixUiFragment, SessionHolder or Context. Calling a method on an instance built around a
 * different type throws ClassCastException.
 */
public final class JsonConfig implements MetaResponseListener, MenuListener {
    public static JsonConfig instance;
    public final Object data;

    public JsonConfig() {
        this.data = new HashMap();
    }

    /**
     * A null argument is turned into a JSONException so that it leaves by the same sneakyThrow
     * path as malformed JSON; either way, construction fails without a checked exception in the
     * signature.
     */
    public JsonConfig(String json) {
        try {
            if (json != null) {
                this.data = new JSONObject(json);
                return;
            }
            throw new JSONException("null not allowed");
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Used when data is a SessionHolder, CalvaRixUiFragment or JSONObject supplied by the caller;
     * no check is made here, so a mismatch only shows when a method casts it.
     */
    public JsonConfig(Object data) {
        this.data = data;
    }

    // Splits on "px"; one, two or four values are expanded to four, any other count yields zeros.
    public static float[] parsePaddingValues(String padding) {
        // Null, empty or whitespace-only input returns four zeros before any parsing, so
        // Float.valueOf never sees an empty string here.
        if (padding == null || padding.trim().isEmpty()) {
            return new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        }

        ArrayList values = new ArrayList();
        // Example: "4px 8px" splits into "4" and " 8". After trimming there are two values, giving
        // {8, 4, 8, 4}. A single value such as "6px" gives {6, 6, 6, 6}. Four values keep their
        // order.
        for (String part : padding.trim().split("px")) {
            values.add(Float.valueOf(part.trim()));
        }

        int size = values.size();
        return size != 1 ? size != 2 ? size != 4 ? new float[]{0.0f, 0.0f, 0.0f, 0.0f} : new float[]{((Float) values.get(0)).floatValue(), ((Float) values.get(1)).floatValue(), ((Float) values.get(2)).floatValue(), ((Float) values.get(3)).floatValue()} : new float[]{((Float) values.get(1)).floatValue(), ((Float) values.get(0)).floatValue(), ((Float) values.get(1)).floatValue(), ((Float) values.get(0)).floatValue()} : new float[]{((Float) values.get(0)).floatValue(), ((Float) values.get(0)).floatValue(), ((Float) values.get(0)).floatValue(), ((Float) values.get(0)).floatValue()};
    }

    public final MediaTrack2 buildMediaItem(String mediaId, HashMap optionOverrides, String scrubbingPreviewUrl, PosterImage extraPoster) {
        try {
            JSONObject config = (JSONObject) this.data;
            JSONObject playerConfig = config.optJSONObject("playerConfig");
            if (playerConfig == null) {
                playerConfig = new JSONObject();
            }

            // When playerConfig.options exists, this is the stored object, not a copy, so the
            // overrides written below stay in data for later calls on this instance.
            JSONObject options = playerConfig.optJSONObject("options");
            if (options == null) {
                options = new JSONObject();
            }

            if (optionOverrides != null) {
                // Each override replaces any key of the same name before the options are read, so
                // callers can force any of the flags below.
                for (Map.Entry entry : (Set<Map.Entry>) optionOverrides.entrySet()) {
                    options.put((String) entry.getKey(), entry.getValue());
                }
            }

            JSONArray speedArray = options.optJSONArray("playbackSpeedOptions");
            if (speedArray == null) {
                speedArray = new JSONArray();
            }

            ArrayList speedOptions = new ArrayList();
            for (int i = 0; i < speedArray.length(); i++) {
                // Each element goes through toString and parseDouble, so numeric strings such as
                // "1.5" are accepted as well as numbers.
                speedOptions.add(Double.valueOf(Double.parseDouble(speedArray.get(i).toString())));
            }

            // audioOnly is required: a missing or non-boolean value throws JSONException, which is
            // rethrown through sneakyThrow below.
            boolean audioOnly = config.getBoolean("audioOnly");
            Boolean enableSaveOffline = Boolean.valueOf(options.optBoolean("enableSaveOffline", true));
            String primaryColor = options.optString("primaryColor", "#FF4081");
            Boolean showTimeText = Boolean.valueOf(options.optBoolean("showTimeText", true));
            Boolean showPlayPauseBtn = Boolean.valueOf(options.optBoolean("showPlayPauseBtn", true));
            Boolean showProgressBar = Boolean.valueOf(options.optBoolean("showProgressBar", true));
            Boolean showSpeedControl = Boolean.valueOf(options.optBoolean("showSpeedControl", true));
            Boolean showQualityControl = Boolean.valueOf(options.optBoolean("showQualityControl", true));
            Boolean showCaptionsControl = Boolean.valueOf(options.optBoolean("showCaptionsControl", true));
            Boolean enableCaptionSearch = Boolean.valueOf(options.optBoolean("enableCaptionSearch", true));
            Boolean showFullScreen = Boolean.valueOf(options.optBoolean("showFullScreen", true));
            Boolean showVolume = Boolean.valueOf(options.optBoolean("showVolume", true));
            Boolean showForward = Boolean.valueOf(options.optBoolean("showForward", true));
            Boolean showBackward = Boolean.valueOf(options.optBoolean("showBackward", true));
            Boolean hideControlsOnPause = Boolean.valueOf(options.optBoolean("hideControlsOnPause", false));
            Boolean enableLockControls = Boolean.valueOf(options.optBoolean("enableLockControls", true));
            Boolean enableDoubleTapSkip = Boolean.valueOf(options.optBoolean("enableDoubleTapSkip", true));
            Boolean enableAutoResumeLocal = Boolean.valueOf(options.optBoolean("enableAutoResumeLocal", true));
            Boolean confirmBeforeAutoResume = Boolean.valueOf(options.optBoolean("confirmBeforeAutoResume", true));
            // skipDuration is given in seconds and stored in milliseconds: the default 10 becomes
            // 10000.
            Integer skipDurationMs = Integer.valueOf(options.optInt("skipDuration", 10) * 1000);
            Boolean showReplayAtEnd = Boolean.valueOf(options.optBoolean("showReplayAtEnd", true));
            Boolean showScrubbingPreview = Boolean.valueOf(options.optBoolean("showScrubbingPreview", false));
            Boolean showChapters = Boolean.valueOf(options.optBoolean("showChapters", true));
            Boolean enablePiP = Boolean.valueOf(options.optBoolean("enablePiP", false));
            Boolean enableChromecast = Boolean.valueOf(options.optBoolean("enableChromecast", false));
            Boolean showCastWhenDeviceReady = Boolean.valueOf(options.optBoolean("showCastWhenDeviceReady", false));
            Boolean alwaysFalse = Boolean.FALSE;
            Boolean conserveSpeedAcrossSession = Boolean.valueOf(options.optBoolean("conserveSpeedAcrossSession", false));
            Boolean conserveSelectedCaptionLanguage = Boolean.valueOf(options.optBoolean("conserveSelectedCaptionLanguage", false));
            ArrayList collapseInSettings = new ArrayList();
            JSONArray collapseArray = options.optJSONArray("collapseInSettings");
            // "feedback" and "aboutPlayer" are appended only when the configured collapse list is
            // present and non-empty; otherwise the list stays empty.
            if (!(collapseArray == null || collapseArray.length() == 0)) {
                for (int i = 0; i < collapseArray.length(); i++) {
                    collapseInSettings.add(collapseArray.getString(i));
                }

                if (options.optBoolean("enableReportBug", false)) {
                    collapseInSettings.add("feedback");
                }

                if (config.optBoolean("ralroniaBranding", true)) {
                    collapseInSettings.add("aboutPlayer");
                }
            }

            QualityLabels qualityLabels;
            // Any missing qualityTrackLabels object or missing key raises JSONException, which
            // selects the default separator and labels below.
            try {
                JSONObject labelsJson = options.getJSONObject("qualityTrackLabels");
                String separator = (String) labelsJson.get("separator");
                JSONArray labelArray = (JSONArray) labelsJson.get("label");
                ArrayList labels = new ArrayList();
                for (int i = 0; i < labelArray.length(); i++) {
                    labels.add(labelArray.getString(i));
                }

                qualityLabels = new QualityLabels(separator, labels);
            }
            catch (JSONException unused) {
                qualityLabels = new QualityLabels("•", java.util.Arrays.asList(new String[]{"kbps", "MB"}));
            }

            CaptionStyle captionStyle;
            try {
                // A missing captionGlobalStyles object leaves captionStyle null. Missing numeric
                // keys inside it give NaN from optDouble, and a missing padding gives "", which
                // parsePaddingValues turns into zeros.
                JSONObject styleJson = options.getJSONObject("captionGlobalStyles");
                float captionMaxFont = (float) styleJson.optDouble("captionMaxFont");
                float captionScaleFactor = (float) styleJson.optDouble("captionScaleFactor");
                float[] padding = parsePaddingValues(styleJson.optString("padding"));
                captionStyle = new CaptionStyle(styleJson.optString("color"), styleJson.optString("backgroundColor"), padding[0], padding[1], padding[2], padding[3], captionMaxFont, captionScaleFactor);
            }
            catch (JSONException unused) {
                captionStyle = null;
            }

            // id and theme fall back to "" when absent; every other option was resolved above with
            // its own default.
            PlayerInit playerInit = new PlayerInit(options.optString("id", ""), options.optString("theme", ""), new PlayerOptions(primaryColor, showTimeText, showPlayPauseBtn, showProgressBar, showSpeedControl, showQualityControl, showCaptionsControl, enableCaptionSearch, showFullScreen, showVolume, showForward, showBackward, hideControlsOnPause, enableLockControls, enableDoubleTapSkip, enableAutoResumeLocal, confirmBeforeAutoResume, enableSaveOffline, skipDurationMs, showReplayAtEnd, showScrubbingPreview, showChapters, enablePiP, enableChromecast, showCastWhenDeviceReady, alwaysFalse, conserveSpeedAcrossSession, conserveSelectedCaptionLanguage, collapseInSettings, speedOptions, qualityLabels, captionStyle));

            ArrayList posters;
            // Each poster entry needs both url and height, or JSONException is thrown. Without a
            // posters array, the list stays null unless extraPoster is given.
            JSONArray posterArray = config.optJSONArray("posters");
            if (posterArray == null) {
                posters = null;
            }
            else {
                posters = new ArrayList();
                for (int i = 0; i < posterArray.length(); i++) {
                    String url = posterArray.getJSONObject(i).getString("url");
                    Integer height = Integer.valueOf(posterArray.getJSONObject(i).getInt("height"));
                    posters.add(new PosterImage(height, url));
                }
            }

            // Example: with two configured posters and an extraPoster, the result has three, the
            // extra one last. With no posters array, the result holds only extraPoster. With
            // neither, it is null.
            if (extraPoster == null || posters == null) {
                if (extraPoster != null) {
                    ArrayList singlePoster = new ArrayList();
                    singlePoster.add(extraPoster);
                    posters = singlePoster;
                }
            }
            else {
                posters.add(extraPoster);
            }

            // duration is in seconds and is widened to long before multiplying, so 90 becomes
            // 90000 ms without int overflow. A non-empty scrubbingPreviewUrl argument takes
            // precedence over the config value, which defaults to "". parseCaptions returns null
            // when the config has no captions array.
            return new MediaTrack2(mediaId, config.optString("title"), Long.valueOf(config.optInt("duration") * 1000L), Double.valueOf(config.optDouble("aspectRatio")), audioOnly, parseChapters(new ArrayList()), parseCaptions(new ArrayList()), posters, playerInit, scrubbingPreviewUrl != null && !scrubbingPreviewUrl.isEmpty() ? scrubbingPreviewUrl : config.optString("scrubbingPreviewUrl", ""));
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Only the "dash", "h6" and "hlse" keys are looked up. Any other or null type gives "". A present key
     * without "manifest" throws.
     */
    public final String getManifestUrl(String type) {
        try {
            if (type == null) {
                return "";
            }

            if (!"dash".equals(type) && !"h6".equals(type) && !"hlse".equals(type)) {
                return "";
            }

            // has() is checked first, so a missing key returns "", but a present key whose value
            // lacks "manifest" throws.
            return ((JSONObject) data).has(type) ? ((JSONObject) data).getJSONObject(type).getString("manifest") : "";
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }
    public final ArrayList parseCaptions(ArrayList captions) {
        try {
            // A null list or a missing captions array both return null rather than an empty list.
            if (captions == null) {
                return null;
            }

            JSONArray captionArray = ((JSONObject) this.data).optJSONArray("captions");
            if (captionArray == null) {
                return null;
            }

            for (int i = 0; i < captionArray.length(); i++) {
                JSONObject captionJson = captionArray.getJSONObject(i);
                boolean isDefault = captionJson.optBoolean("isDefault", false);
                String captionName = null;
                // captionName is optional and stays null when absent; url, lang and label are
                // required and throw if missing.
                try {
                    captionName = captionJson.getString("captionName");
                }
                catch (JSONException e) {
                    Log.getStackTraceString(e);
                }

                String url = captionJson.getString("url");
                String lang = captionJson.getString("lang");
                // Tracks are appended to the caller's list in array order; isDefault defaults to
                // false.
                captions.add(new SubtitleTrack(url, lang, captionJson.getString("label"), Boolean.valueOf(isDefault), captionName));
            }

            return captions;
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url, String requestId) {
        // Example: status 404 gives 5127 and 503 gives 5128. A status outside 400–599 with an
        // IOException gives 5129, and anything else gives 5126. The status ranges are checked
        // before the throwable, so a 4xx or 5xx with an IOException still gets its HTTP code.
        int errorCode = 5126;
        if (statusCode >= 400 && statusCode < 500) {
            errorCode = 5127;
        }
        else if (statusCode >= 500 && statusCode < 600) {
            errorCode = 5128;
        }
        else if (throwable instanceof IOException) {
            errorCode = 5129;
        }

        InitError initError = new InitError(ErrorMessages.getMessage(errorCode), errorCode, statusCode);
        // The error is dropped silently when the session has no listener.
        DownloadListener downloadListener = (DownloadListener) ((SessionHolder) this.data).listener;
        if (downloadListener != null) {
            downloadListener.onDownloadOptionsError(initError);
        }
    }
    public final void showActionDialog(int type, String title, List options) {
        // options is copied into a new ArrayList before it is passed to the sheet.
        OptionsSheetFragment sheet = OptionsSheetFragment.newInstance(type, title, new ArrayList(options));
        CalvaRixUiFragment calvaRixUiFragment = (CalvaRixUiFragment) this.data;
        PlayerActionHandler playerActionHandler = calvaRixUiFragment.playerActionHandler;
        // Throws NullPointerException before the sheet is shown if the fragment has no
        // playerActionHandler.
        Intrinsics.checkNotNull(playerActionHandler, "actionCallBack");
        sheet.presenter = playerActionHandler;
        sheet.show(calvaRixUiFragment.getChildFragmentManager(), OptionsSheetFragment.class.getName());
    }
    @Override
    public final void onMetaRequestFailed(int statusCode, String metaUrl, boolean cronetEnabled) {
        // The shared MetaRecorder is created on first use; every failed request is added to its
        // pending list.
        if (MetaRecorder.instance == null) {
            MetaRecorder.instance = new MetaRecorder();
        }

        MetaRecorder metaRecorder = MetaRecorder.instance;
        try {
            JSONObject entry = new JSONObject();
            entry.put("metaUrl", metaUrl);
            entry.put("statusCode", statusCode);
            entry.put("isCronetEnabled", cronetEnabled);
            // pending is mutated only while holding the recorder's lock.
            synchronized (metaRecorder) {
                metaRecorder.pending.add(entry);
            }
        }
        catch (JSONException e) {
            // A JSONException while building the entry drops that entry and nothing is queued.
            Log.getStackTraceString(e);
            String tag = LogTags.TAG;
        }
    }
    @Override
    public final void onMetaLoaded(Object token, String meta, long loadTimeMs, String resolvedUrl, String requestId) {
        SessionHolder sessionHolder = (SessionHolder) this.data;
        // The previous worker's listener is cleared and its thread quit under that worker's lock
        // before the worker is replaced. This leaves the session holding only the new worker.
        if (sessionHolder.worker != null) {
            WorkerHolder workerHolder = (WorkerHolder) sessionHolder.worker;
            synchronized (workerHolder) {
                workerHolder.listener = null;
                workerHolder.thread.quit();
            }
        }

        sessionHolder.worker = new WorkerHolder(1);

        WorkerHolder newWorker = (WorkerHolder) sessionHolder.worker;

        // Session values are read before the new worker's lock is taken and are copied into it as
        // they stand.
        Context context = (Context) sessionHolder.context;
        String otpOrToken = (String) sessionHolder.otpOrToken;
        String playbackInfoOrVideoId = (String) sessionHolder.playbackInfoOrVideoId;
        String authToken = (String) sessionHolder.token;

        DownloadListener downloadListener = (DownloadListener) sessionHolder.listener;

        synchronized (newWorker) {
            // The answer goes to the main thread: this runs on the fetch thread, which has no
            // Looper.
            newWorker.handler = new Handler(Looper.getMainLooper());
            newWorker.otpOrToken = otpOrToken;
            newWorker.playbackInfoOrVideoId = playbackInfoOrVideoId;
            newWorker.meta = meta;
            newWorker.context = context;
            newWorker.authToken = authToken;
            newWorker.listener = downloadListener;

            // All fields are assigned before the ReinitTask is posted, so the task starts with
            // them in place.
            newWorker.workerHandler.post(new ReinitTask(newWorker, 0));
        }
    }
    public final ArrayList parseChapters(ArrayList chapters) throws JSONException {
        // Without a chapters array, the given list is returned unchanged; entries are appended in
        // array order.
        JSONArray chapterArray = ((JSONObject) this.data).optJSONArray("chapters");
        if (chapterArray != null) {
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject chapterJson = chapterArray.getJSONObject(i);
                String title;
                try {
                    // A missing title becomes "" instead of failing the whole list.
                    title = chapterJson.getString("title");
                }
                catch (JSONException e) {
                    Log.getStackTraceString(e);
                    title = "";
                }

                String startTime;
                try {
                    // A missing startTime also becomes ""; only a non-object array element throws.
                    startTime = chapterJson.getString("startTime");
                }
                catch (Exception e) {
                    Log.getStackTraceString(e);
                    startTime = "";
                }

                chapters.add(new Chapter(title, startTime));
            }
        }

        return chapters;
    }
    public final LanguageInfo getLanguage() {
        // Returned when "language" is absent or is not a JSON object.
        LanguageInfo languageInfo = new LanguageInfo(0);
        JSONObject config = (JSONObject) this.data;
        if (!config.has("language")) {
            return languageInfo;
        }

        try {
            JSONObject languageJson = config.getJSONObject("language");
            String id = languageJson.optString("id");
            String name = languageJson.optString("name");
            String languageCode = languageJson.optString("language");
            String hash = languageJson.optString("hash");
            // direction "rtl" maps to 1; any other or missing direction maps to 0. Missing text
            // fields become "".
            return new LanguageInfo(id, name, languageCode, "rtl".equals(languageJson.optString("direction")) ? 1 : 0, hash);
        }
        catch (JSONException e) {
            Log.getStackTraceString(e);
        }

        return languageInfo;
    }

    public final String[] getPosterUrls() throws JSONException {
        // Returns null when there is no posters array, and an empty array when the array is empty.
        // Each entry must have a url, or JSONException is thrown.
        JSONArray posterArray = ((JSONObject) this.data).optJSONArray("posters");
        if (posterArray == null) {
            return null;
        }

        String[] urls = new String[posterArray.length()];
        for (int i = 0; i < posterArray.length(); i++) {
            urls[i] = posterArray.getJSONObject(i).getString("url");
        }

        return urls;
    }
    public final String[] getTechs() {
        try {
            // "tech" is required: a missing key or non-string element throws through sneakyThrow.
            JSONArray techArray = ((JSONObject) this.data).getJSONArray("tech");
            String[] techs = new String[techArray.length()];
            for (int i = 0; i < techArray.length(); i++) {
                techs[i] = techArray.getString(i);
            }

            return techs;
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }
    public final String getWidevineLicenseUrl() throws JSONException {
        // Every step of the path dash → licenseServers → com.widevine.alpha must exist, or the
        // declared JSONException is thrown.
        return ((JSONObject) this.data).getJSONObject("dash").getJSONObject("licenseServers").getString("com.widevine.alpha");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the cast is erased, so the
        // original checked exception propagates unchanged. The RuntimeException return type lets
        // callers write "throw sneakyThrow(e)", so the compiler knows the branch ends.
        throw (T) thrown;
    }
}
