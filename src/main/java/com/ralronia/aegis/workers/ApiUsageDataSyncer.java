/*
 * Reads every usage_log row into a JSON array and posts it with the app's package name. On a 200
 * reply, each sent count is subtracted from its row and rows at zero or below are deleted. Other
 * statuses, I/O failures and JSON failures during sending ask WorkManager to retry, while a JSON
 * failure while reading rows fails the work outright. An empty table succeeds without any request.
 */
package com.ralronia.aegis.workers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.support.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import offline.download.OfflineDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The periodic work UsageTracker schedules: uploads the per-method call counts of usage_log and,
 * once the server has taken them, takes what it sent off the counts (calls counted meanwhile stay).
 */
public final class ApiUsageDataSyncer extends Worker {

    /**
     * Passed through Constants.serverUrl before each request.
     */
    public static final String URL = "https://api.example/api/usage";

    public ApiUsageDataSyncer(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        OfflineDatabase db = OfflineDatabase.getInstance(getApplicationContext());
        JSONArray usage = new JSONArray();
        // try-with-resources closes the cursor even when building the JSON throws.
        try (Cursor cursor = db.dbHelper.getReadableDatabase().query("usage_log",
                new String[]{"hash", "method_name", "class_name", "count"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Columns are read by position, in the order the projection names them: hash,
                // method_name, class_name, count.
                usage.put(new JSONObject().put("hash", cursor.getInt(0)).put("method", cursor.getString(1))
                        .put("class", cursor.getString(2)).put("count", cursor.getInt(3)));
            }
        } catch (JSONException e) {
            return Result.failure();
        }
        // No request is made when there is nothing to report.
        if (usage.length() == 0) return Result.success();
        try {
            JSONObject body = new JSONObject().put("packageName", getApplicationContext().getPackageName()).put("usage", usage);
            // Any status other than 200, including other 2xx codes, retries and leaves the counts
            // untouched.
            if (post(Constants.serverUrl(URL), body) != 200) return Result.retry();
            SQLiteDatabase writable = db.dbHelper.getWritableDatabase();
            for (int i = 0; i < usage.length(); i++) {
                JSONObject sent = usage.getJSONObject(i);
                // Subtracting rather than clearing keeps calls counted during the upload. For
                // example, if 7 calls were sent and 3 more arrived meanwhile, the row goes from 10
                // to 3.
                String[] args = {String.valueOf(sent.getInt("count")), String.valueOf(sent.getInt("hash"))};
                // The count and hash are bound as arguments, not joined into the SQL text.
                writable.execSQL("UPDATE usage_log SET count = count - ? WHERE hash = ?", args);
            }
            // Rows whose calls were all sent are removed, so the next run does not post empty
            // counts.
            writable.delete("usage_log", "count <= 0", null);
            return Result.success();
        } catch (IOException | JSONException e) {
            // When this happens after some updates, the next run reads the counts as they now
            // stand.
            return Result.retry();
        }
    }

    /** POSTs the JSON body and answers the HTTP status. */
    public static int post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Both limits are 15 s. A timeout throws an IOException, which doWork turns into a
            // retry.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends a Content-Length header and does not buffer the body.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            // getResponseCode blocks until the status line has been read.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
