/*
 * Uploads the error_log table to the crash endpoint as one JSON body. doWork reads every row in id
 * order and returns success at once when the table is empty; otherwise it posts the package name
 * with the rows through ApiUsageDataSyncer.post. Only a 200 answer deletes rows; other statuses
 * and I/O errors return retry and leave the table untouched.
 */
package com.ralronia.aegis.workers;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.support.Constants;

import java.io.IOException;

import offline.download.OfflineDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The periodic work AppBootstrap.initCrashReporting schedules: uploads the error log's entries and,
 * once the server has taken them, deletes the ones it sent.
 */
public final class CrashLogSyncer extends Worker {

    public static final String URL = "https://api.example/api/crashes";

    public CrashLogSyncer(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        OfflineDatabase db = OfflineDatabase.getInstance(getApplicationContext());
        JSONArray crashes = new JSONArray();
        long lastId = -1;
        try (Cursor cursor = db.dbHelper.getReadableDatabase().query("error_log",
                new String[]{"id", "created_at", "trace", "info", "handled"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                crashes.put(new JSONObject().put("createdAt", cursor.getString(1)).put("trace", cursor.getString(2))
                        .put("info", cursor.getString(3)).put("handled", cursor.getInt(4) != 0));
            }
        } catch (JSONException e) {
            // A row that cannot be put into JSON ends the run as failure, not retry.
            return Result.failure();
        }
        if (crashes.length() == 0) return Result.success();
        try {
            JSONObject body = new JSONObject().put("packageName", getApplicationContext().getPackageName()).put("crashes", crashes);
            if (ApiUsageDataSyncer.post(Constants.serverUrl(URL), body) != 200) return Result.retry();
            // The query orders by id, so lastId is the largest id sent. For example, sending rows
            // 3, 5 and 9 clears ids up to 9, while a row 10 logged during the upload stays for the
            // next run.
            db.delete("error_log", "id <= ?", new String[]{String.valueOf(lastId)});
            return Result.success();
        } catch (IOException | JSONException e) {
            return Result.retry();
        }
    }
}
