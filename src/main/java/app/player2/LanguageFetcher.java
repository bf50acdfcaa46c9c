/*
 * Downloads a language's dictionary text and passes it to callback.saveLanguageInfo. fetch records
 * the info and skips languages with no code. It then runs the request on a new thread, so the
 * caller never waits. The thread reads tag and callback, so both must be set before fetch. Any
 * exception is logged under tag and ends the thread without a callback.
 */
package app.player2;

import android.content.Context;
import android.util.Log;

import app.misc.MultiTypeHolder;
import app.support.Constants;
import model.LanguageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the dictionary of a player language from the SDK's server on its own thread and hands
 * it to the callback, which saves it. A language without a code has nothing to fetch.
 */
public final class LanguageFetcher {

    public String tag;

    public MultiTypeHolder callback;

    public Context context;

    public LanguageInfo languageInfo;

    public final void fetch(LanguageInfo info) {
        this.languageInfo = info;
        if (Constants.isEmpty(info.language)) return;
        new Thread(() -> {
            try {
                String url = Constants.serverUrl("https://dev.ralronia.com/api/language/") + info.language
                        + "?hash=" + info.hash;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 ends the thread without calling callback and without a
                // log entry.
                if (connection.getResponseCode() != 200) return;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // The loop copies until read returns -1 at end of stream, so the whole body
                    // sits in memory before it is decoded as UTF-8.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) body.write(buffer, 0, n);
                }
                callback.saveLanguageInfo(body.toString(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                Log.e(tag, Log.getStackTraceString(e));
            }
        }).start();
    }
}
