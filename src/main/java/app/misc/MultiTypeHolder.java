/*
 * Acts as a callback object whose value is cast differently in each method: an
 * OptionSelectorDialog for the download-option and meta callbacks, or a LanguageFetcher for saving
 * a language. For the dialog, a fetched meta response goes to JsonConfig through a freshly built
 * session whose listener is this object. The resulting options or error then reveal the option
 * list, or report the error and close the sheet. For a language, the JSON is loaded into
 * LocaleStore and the language's metadata is then stored in private shared preferences.
 */
package app.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.player.OptionSelectorDialog;

import app.bridge2.JsonConfig;
import app.download.DownloadListener;
import session.SessionHolder;

import app.support.Constants;

import app.player2.LanguageFetcher;
import app.player2.LocaleStore;

import model.InitError;

import offline.download.TrackSelector;

import model.LanguageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiTypeHolder implements DownloadListener, MetaCallback {

    public int kind;
    /**
     * Its runtime type must match the callbacks in use; calling a dialog method on a holder built
     * around a LanguageFetcher fails with a ClassCastException.
     */
    public final Object value;

    public static volatile MultiTypeHolder instance;

    public MultiTypeHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onDownloadOptionsError(InitError error) {

        String message = "onOptionsNotReceived : " + error.toString();
        Log.e("OptionSelectorDialog", message);
        Toast.makeText(((OptionSelectorDialog) value).getDialogContext(), message, Toast.LENGTH_LONG).show();
        ((OptionSelectorDialog) value).closeDialog();
    }

    public final void saveLanguageInfo(String json) {
        LanguageFetcher fetcher = (LanguageFetcher) this.value;
        Context applicationContext = fetcher.context;
        // The dictionary and text direction are loaded into LocaleStore before anything is saved,
        // so the in-memory locale changes even if the save below never happens.
        LocaleStore.getInstance(applicationContext).loadDictionary(applicationContext, json, fetcher.languageInfo.language);
        LocaleStore.getInstance(applicationContext).loadDirection(applicationContext, json);
        android.content.SharedPreferences store = applicationContext.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE);
        LanguageInfo info = fetcher.languageInfo;
        JSONObject jsonObject = new JSONObject();
        // A JSONException skips the write without any report, leaving any earlier stored entry
        // unchanged.
        try {
            jsonObject.put("id", info.id);
            jsonObject.put("name", info.name);
            jsonObject.put("language", info.language);
            jsonObject.put("direction", info.direction);
            jsonObject.put("hash", info.hash);
            // Entries are keyed by language code, so saving the same language again replaces the
            // earlier entry.
            store.edit().putString(info.language, jsonObject.toString()).apply();
        } catch (JSONException unused) {
        }
    }

    @Override
    public final void onDownloadOptions(TrackSelector options) {

        Log.i("OptionSelectorDialog", "onOptionsReceived");
        ((OptionSelectorDialog) value).binding.scrollView.setVisibility(View.VISIBLE);
        ((OptionSelectorDialog) value).binding.progressLayout.setVisibility(View.GONE);
        // The list is revealed before showOptions runs, so if it throws IllegalStateException the
        // progress view is already hidden and the error is only swallowed here.
        try {
            ((OptionSelectorDialog) value).showOptions(options, options.mediaInfo.durationMs);
        } catch (IllegalStateException e) {
            Log.getStackTraceString(e);
            char[] chars = Constants.CHARS;
        }
    }

    /**
     * Kind 29: the sheet's meta goes to the download-options client's path (JsonConfig on a
     * session holding the sheet's OTP and playbackInfo), whose options or error come back here.
     */
    @Override
    public final void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId) {
        new JsonConfig(optionsSession()).onMetaLoaded(token, response, loadTimeMs, resolvedUrl, requestId);
    }

    /** The failure comes on the fetch's thread; its toast and the sheet's close run on the main thread. */
    @Override
    public final void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url,
            String requestId) {
        new Handler(Looper.getMainLooper()).post(() ->
                new JsonConfig(optionsSession()).onMetaFetchError(token, statusCode, responseBody, throwable, url, requestId));
    }

    @Override
    public final void onMetaRequestFailed(int statusCode, String url, boolean cronetEnabled) {
    }

    private SessionHolder optionsSession() {
        OptionSelectorDialog dialog = (OptionSelectorDialog) value;
        // A new session is built on each call from the dialog's context, OTP and video id, so no
        // session state carries over between the meta callbacks.
        SessionHolder session = new SessionHolder(dialog.getDialogContext());
        session.otpOrToken = dialog.otp;
        session.playbackInfoOrVideoId = dialog.videoId;
        session.listener = this;
        return session;
    }
}
