/*
 * Process-wide SQLite store behind one SQLiteOpenHelper, reached only through getInstance. Each
 * helper method opens the database on every call, and the synchronized ones hold the instance
 * lock, so those run one at a time across threads. Date columns are text in DATE_FORMAT, written
 * and parsed with the device's default locale.
 */
package offline.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import binder.QuerySpec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's own store: resume positions, fetched and pre-cached meta, offline videos and their
 * queue, analytics sessions, API usage counts and the error log.
 */
public final class OfflineDatabase {

    /**
     * getResumeEntry reads back a stored time that does not match this pattern as the epoch.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static OfflineDatabase instance;

    public final SQLiteOpenHelper dbHelper;

    private OfflineDatabase(Context context) {
        // Nothing is opened here; the file and its tables appear on the first get…Database call.
        dbHelper = new SQLiteOpenHelper(context, "vdo_offline.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE auto_resume (mediaId TEXT PRIMARY KEY, position TEXT, last_played_at TEXT)");
                db.execSQL("CREATE TABLE media_item_detail (media_Id TEXT PRIMARY KEY, cs_session_id TEXT,"
                        + " meta_data TEXT, b64Annotations TEXT)");
                db.execSQL("CREATE TABLE pre_cache_album_art (uri TEXT PRIMARY KEY, file_path TEXT, meta_url TEXT,"
                        + " language_code TEXT, meta_data TEXT)");
                // deleted defaults to 0; getIds and queryDownloads list only rows where it is 0.
                db.execSQL("CREATE TABLE offline_vdos (mediaId TEXT PRIMARY KEY, filePath TEXT, manifest TEXT,"
                        + " dlspec TEXT, extras TEXT, keyId TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE vdo_queue (mediaId TEXT PRIMARY KEY)");
                // sessionId is the key, so a media id may own many sessions but a session id is
                // stored once.
                db.execSQL("CREATE TABLE sessions (mediaId TEXT, sessionId TEXT PRIMARY KEY)");
                db.execSQL("CREATE TABLE usage_log (hash INTEGER PRIMARY KEY, method_name TEXT, class_name TEXT, count INTEGER)");
                db.execSQL("CREATE TABLE error_log (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at TEXT, trace TEXT,"
                        + " info TEXT, handled INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized OfflineDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new OfflineDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public final void prepareWrite() {
        // Opens the writable database early, so the first write does not pay for creating it.
        dbHelper.getWritableDatabase();
    }

    public final synchronized long insert(String table, ContentValues values) {
        // Throws SQLException on a clash such as a repeated primary key, unlike insertRow.
        return dbHelper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    public final synchronized boolean insertRow(ContentValues values, String table) {
        // insert returns -1 on failure instead of throwing, so a duplicate key yields false.
        return dbHelper.getWritableDatabase().insert(table, null, values) != -1;
    }

    public final synchronized void insertOrReplace(ContentValues values, String table) {
        // REPLACE deletes the clashing row and inserts anew, so columns missing from values revert
        // to their defaults, for example deleted back to 0.
        dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void save(ContentValues values, String table) {
        insertOrReplace(values, table);
    }

    public final synchronized int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the count removed; a null whereClause removes every row.
        return dbHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /** Updates the row of one media id; true when a row changed. */
    public final synchronized boolean update(ContentValues values, String table, String mediaId) {
        // Needs a table with a mediaId column; any changed row makes it true.
        return dbHelper.getWritableDatabase().update(table, values, "mediaId = ?", new String[]{mediaId}) > 0;
    }

    /** The query's column in its first row, or null. */
    public final synchronized String queryValue(QuerySpec spec) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(spec.table, new String[]{spec.column},
                spec.selection, spec.selectionArgs, spec.groupBy, spec.having, spec.orderBy)) {
            // An empty result gives null; only the first row's first column is read, and the
            // cursor always closes.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The saved position of a media id (as stored) and when it was saved, or null. */
    public final synchronized Pair getResumeEntry(String mediaId) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query("auto_resume",
                new String[]{"position", "last_played_at"}, "mediaId = ?", new String[]{mediaId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Date savedAt;
            try {
                // A null column throws NullPointerException and other text throws ParseException;
                // both fall back to Date(0), so the entry looks saved at the epoch.
                savedAt = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(cursor.getString(1));
            } catch (ParseException | NullPointerException e) {
                savedAt = new Date(0);
            }
            return Pair.create(cursor.getString(0), savedAt);
        }
    }

    /** Saves the resume position of a media id, stamped now. */
    public final void putString(String mediaId, String position) {
        ContentValues values = new ContentValues();
        values.put("mediaId", mediaId);
        values.put("position", position);
        // Insert-or-replace keeps one row per media id; saving again overwrites both position and
        // time.
        values.put("last_played_at", new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date()));
        insertOrReplace(values, "auto_resume");
    }

    public final void putBoolean(String mediaId, boolean value) {
        // Writes "true" or "false" into the same position column, so a reader must know which kind
        // a media id holds.
        putString(mediaId, String.valueOf(value));
    }

    /** The key set id of a downloaded video's offline licence, or null. */
    public final String getOfflineKey(String mediaId) {
        return queryValue(new QuerySpec("offline_vdos", "keyId", "mediaId = ?", new String[]{mediaId}, null, null, null));
    }

    /** Records an error with what it concerned; handled errors were already reported. */
    public final void logError(Throwable throwable, String info, boolean handled) {
        ContentValues values = new ContentValues();
        values.put("created_at", new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date()));
        values.put("trace", Log.getStackTraceString(throwable));
        values.put("info", info);
        values.put("handled", handled ? 1 : 0);
        // Uses insertRow, so a failed insert returns quietly instead of throwing here.
        insertRow(values, "error_log");
    }
    /** The media ids of the stored downloads that are not deleted. */
    public final synchronized java.util.HashSet<String> getIds() {
        java.util.HashSet<String> ids = new java.util.HashSet<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query("offline_vdos", new String[]{"mediaId"},
                "deleted = ?", new String[]{"0"}, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    /** The stored downloads (completed, status 5) of the ids (all when null), when 5 is among the statuses (or none are given). */
    public final synchronized java.util.List<app.download.DownloadInfo> queryDownloads(String[] ids, int[] statuses) {
        java.util.ArrayList<app.download.DownloadInfo> found = new java.util.ArrayList<>();
        // A non-empty statuses array without 5 returns the empty list; null or empty statuses act
        // like asking for all.
        if (statuses != null && statuses.length > 0 && java.util.Arrays.stream(statuses).noneMatch(s -> s == 5)) {
            return found;
        }
        try (Cursor cursor = dbHelper.getReadableDatabase().query("offline_vdos", new String[]{"mediaId", "filePath"},
                "deleted = ?", new String[]{"0"}, null, null, null)) {
            while (cursor.moveToNext()) {
                String mediaId = cursor.getString(0);
                // A null ids means every stored download; otherwise ids is searched linearly for
                // each row.
                if (ids == null || java.util.Arrays.asList(ids).contains(mediaId)) {
                    // Only mediaId and filePath come from the row; status 5 and every other
                    // argument are the same fixed values for all rows.
                    found.add(new app.download.DownloadInfo(new model.MediaInfo2(2, mediaId, null, null, 0), cursor.getString(1),
                            5, 1001, null, 0, 0, 0, 100, null, false, null));
                }
            }
        }
        return found;
    }
}
