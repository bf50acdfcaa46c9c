/*
 * Counts how often methods are called, keeping one row per method and class pair in a local
 * usage_log table, and schedules periodic background sync of those counts. getInstance must run
 * first with a non-null context: it creates the single tracker, stores the package name that
 * recordCall filters on, and enqueues the sync job.
 */
package usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralronia.aegis.workers.ApiUsageDataSyncer;

import java.util.concurrent.TimeUnit;

import offline.download.OfflineDatabase;

public final class UsageTracker {

    public static UsageTracker instance = null;
    public static String packageName = null;
    public OfflineDatabase dbHelper;

    /**
     * Once an instance exists, later calls return it and ignore their context; a null context
     * before the first creation returns null.
     */
    public static UsageTracker getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            UsageTracker tracker = new UsageTracker();
            if (instance != null) {
                throw new RuntimeException("Singleton class Logger can only be accessed by `getInstance()` method");
            }
            tracker.dbHelper = OfflineDatabase.getInstance(context);
            instance = tracker;
            packageName = context.getPackageName();

            final Constraints constraintSet = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // periodic sync of the collected usage counts
            PeriodicWorkRequest logRequest = new PeriodicWorkRequest.Builder(ApiUsageDataSyncer.class, 15L, TimeUnit.MINUTES)
                    .setConstraints(constraintSet)
                    .setInitialDelay(15L, TimeUnit.MINUTES)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 120L, TimeUnit.MINUTES)
                    .build();
            // KEEP leaves an already enqueued job with this unique name in place, so repeated
            // calls after a restart do not reset its schedule; it runs every 15 minutes, first
            // after 15, only while connected, with linear backoff from 120 minutes.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("ApiUsageDataSyncer",
                    ExistingPeriodicWorkPolicy.KEEP, logRequest);
        }

        return instance;
    }

    /**
     * synchronized keeps the read, increment and save of a count from interleaving between threads
     * using this tracker.
     */
    public synchronized void recordCall() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Frame 4 is read below, so a trace needs at least five frames or nothing is recorded.
        if (stackTrace.length <= 4) return;
        StackTraceElement caller = stackTrace[3];
        // The package check looks one frame further out than the recorded caller, so a call counts
        // only when that outer frame's class name contains packageName.
        String callingClass = stackTrace[4].getClassName();
        if (!callingClass.contains(packageName)) return;

        String method = caller.getMethodName();
        String className = caller.getClassName();
        OfflineDatabase db = dbHelper;
        SQLiteDatabase readableDatabase = db.dbHelper.getReadableDatabase();
        String[] columns = {"hash", "count"};
        // The key is the hash of the method name followed by the class name; method load on class
        // a.B hashes the string loada.B.
        int hash = (method + className).hashCode();
        String[] selectionArgs = {String.valueOf(hash)};
        Cursor cursor = readableDatabase.query("usage_log", columns, "hash = ?", selectionArgs, null, null, null);
        int count;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            } else {
                // No stored row means this is the first recorded call, so the saved count becomes
                // 1.
                count = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("method_name", method);
        cv.put("class_name", className);
        cv.put("hash", hash);
        cv.put("count", count + 1);
        try {
            db.save(cv, "usage_log");
        } catch (SQLiteException e) {
            Log.getStackTraceString(e);
        }
    }
}
