/*
 * Holds localized player UI strings, error messages keyed by numeric code, and text direction, all
 * loaded from language JSON kept in a private SharedPreferences file. Each loader saves any JSON
 * it is given; without JSON it reads the last saved copy, so calling it with null still fills the
 * store from disk. getInstance builds the singleton once, loading the saved English dictionary and
 * the saved direction. Later calls with fresh JSON replace the maps or the direction.
 */
package app.player2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.bridge2.ErrorMessage;
import app.support.Constants;
import model.LanguageInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleStore {
    public static volatile LocaleStore instance;
    public final HashMap errorCodeMap = new HashMap<>();
    public final HashMap strings = new HashMap<>();
    // 1 for right-to-left, 0 for left-to-right
    public int direction = 0;

    /**
     * Synchronized, so only one thread creates and loads the singleton before it is returned.
     */
    public static synchronized LocaleStore getInstance(final Context context) {
        if (instance == null) {
            (instance = new LocaleStore()).loadDictionary(context, null, "en");
            instance.loadDirection(context, null);
        }
        return LocaleStore.instance;
    }

    /** The language saved under its code by the language fetch, or null when none is saved. */
    public static LanguageInfo getSavedLanguage(Context context, String code) {
        // Each language is stored as a JSON string under its own code, in the same preferences
        // file that holds the dictionaries.
        String json = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE).getString(code, null);
        if (json == null) return null;
        try {
            JSONObject saved = new JSONObject(json);
            // optString and optInt return empty strings and 0 for absent fields instead of
            // failing; only unparsable JSON yields null.
            return new LanguageInfo(saved.optString("id"), saved.optString("name"), saved.optString("language"),
                    saved.optInt("direction"), saved.optString("hash"));
        } catch (JSONException e) {
            return null;
        }
    }

    public final String getString(String key, final String defaultValue) {
        // A key mapped to null is treated the same as a missing key.
        return (this.strings.get(key) == null) ? defaultValue : ((String)this.strings.get(key));
    }

    // Stores the given language JSON, or falls back to the stored one when none is given
    public final void loadDirection(final Context context, String json) {
        String value = "ltr";
        final SharedPreferences store = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE);
        if (json != null) {
            // A non-null JSON, even an empty one, overwrites the saved copy. An empty string then
            // reads back that same empty value, so the direction stays unchanged.
            store.edit().putString("LANGUAGE", json).apply();
        }
        if (json == null || json.isEmpty()) {
            json = store.getString("LANGUAGE", null);
        }
        if (json != null && !json.isEmpty()) {
            try {
                // A DIRECTION other than exactly "rtl", or a missing one, gives left-to-right. On
                // a parse error value stays "ltr" and direction is set to 0.
                value = new JSONObject(json).optString("DIRECTION", "ltr");
            }
            catch (JSONException e) {
                Log.getStackTraceString(e);
                final char[] chars = Constants.CHARS;
            }
            direction = "rtl".equals(value) ? 1 : 0;
        }
    }

    public final void loadDictionary(final Context context, String json, final String language) {
        final HashMap<Integer, ErrorMessage> codes = new HashMap<Integer, ErrorMessage>();
        final HashMap<String, String> uiStrings = new HashMap<String, String>();
        // The key is the fixed prefix plus the language code, so "en" gives errors_messageen and
        // each language's dictionary is saved separately.
        final String key = "errors_message" + language;
        final SharedPreferences store = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE);
        if (json != null) {
            store.edit().putString(key, json).apply();
        }
        if (json == null || json.isEmpty()) {
            json = store.getString(key, null);
        }
        if (json != null && !json.isEmpty()) {
            try {
                // Expects DICTIONARY.PLAYER_UI, DICTIONARY.ERROR_CODES and ERROR_CODE_MAP. Each
                // ERROR_CODE_MAP entry names an ERROR_CODES key, and that message is stored under
                // every number in its codes array; e.g. {"NET":{"codes":[1,2]}} maps both 1 and 2
                // to the NET message.
                final JSONObject root = new JSONObject(json);
                final JSONObject playerUi = root.getJSONObject("DICTIONARY").getJSONObject("PLAYER_UI");
                final JSONObject errorCodes = root.getJSONObject("DICTIONARY").getJSONObject("ERROR_CODES");
                final JSONObject codeMap = root.getJSONObject("ERROR_CODE_MAP");
                final Iterator<String> keys = codeMap.keys();
                while (keys.hasNext()) {
                    final String errorKey = keys.next();
                    final JSONArray jsonArray = codeMap.getJSONObject(errorKey).getJSONArray("codes");
                    final String message = errorCodes.getString(errorKey);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // If several entries list the same code, the one read last wins.
                        codes.put(jsonArray.getInt(i), new ErrorMessage(message));
                    }
                }
                final Iterator<String> uiKeys = playerUi.keys();
                while (uiKeys.hasNext()) {
                    final String uiKey = uiKeys.next();
                    uiStrings.put(uiKey, playerUi.optString(uiKey));
                }
            }
            catch (Exception e) {
                Log.getStackTraceString(e);
                final char[] chars = Constants.CHARS;
            }
            // The maps are replaced even after an exception. A failure partway through leaves only
            // the entries collected before it, and unreadable JSON leaves both maps empty.
            errorCodeMap.clear();
            errorCodeMap.putAll(codes);
            strings.clear();
            strings.putAll(uiStrings);
        }
    }
}
