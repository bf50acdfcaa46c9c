/*
 * Checks that SDK usage counts and crash records are written to the local offline database,
 * uploaded by the ApiUsageDataSyncer and CrashLogSyncer workers to an SdkServer started for each
 * test, and deleted once sent. setUp points the aegis.server system property at that server,
 * resets UsageTracker.instance and empties the usage_log and error_log tables. tearDown undoes the
 * property and the singleton, so each test starts with no tracker, no rows and a fresh server.
 * Workers are never scheduled: run builds them and calls doWork directly, and rows counts table
 * rows so each test can compare the tables before and after an upload.
 */
package com.ols.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import app.player.callbacks.MediaRequest;
import app.ralronia.AppBootstrap;

import com.ralronia.aegis.workers.ApiUsageDataSyncer;
import com.ralronia.aegis.workers.CrashLogSyncer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import offline.download.OfflineDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

import usage.UsageTracker;

/**
 * Usage metering and crash capture (issue 6, jobs 3 and 4): what the SDK records goes up through
 * its workers to the stand-in server, which keeps it, and what was sent is cleared. The test sits
 * in the app's package because UsageTracker counts only calls made from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageAndCrashUploadTest {

    private SdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // Set before any tracker or worker exists; the refusal test overrides it with a path the
        // server does not serve.
        System.setProperty("aegis.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // With the singleton cleared, getInstance in each test builds a new tracker. The first
        // test expects that to leave exactly one unfinished ApiUsageDataSyncer work.
        UsageTracker.instance = null;
        // The database object outlives a test: start from empty tables.
        OfflineDatabase.getInstance(context).delete("usage_log", null, null);
        OfflineDatabase.getInstance(context).delete("error_log", null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("aegis.server");
        server.stop();
        UsageTracker.instance = null;
    }

    /**
     * Builds minimal WorkerParameters (random id, empty input data, no tags) and calls the
     * worker's (Context, WorkerParameters) constructor by reflection. It then runs doWork
     * synchronously on the test thread, so the returned Result is the worker's own and WorkManager
     * scheduling plays no part. The cast means only synchronous androidx.work.Worker subclasses
     * can be passed.
     */
    private ListenableWorker.Result run(Class<? extends ListenableWorker> type) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        return ((androidx.work.Worker) type.getConstructor(Context.class, WorkerParameters.class)
                .newInstance(context, params)).doWork();
    }

    /**
     * The table name is concatenated into the SQL, and only the two fixed table names of this
     * class are passed. try-with-resources closes the cursor.
     */
    private int rows(String table) {
        try (Cursor cursor = OfflineDatabase.getInstance(context).dbHelper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    // The app calls the SDK: a request's keys are set. (Robolectric's JVM puts one frame less
    // above recordCall than ART does, so the count is filed under this caller's frame.)
    private void appSetsKeys() {
        new MediaRequest().setKeys("key", "secret");
    }

    @Test
    public void theUsageCountsAreUploadedAndWhatWasSentIsCleared() throws Exception {
        // Creating the tracker is expected to register the unique work once; not finished means it
        // is still waiting and has not yet run.
        UsageTracker.getInstance(context);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("ApiUsageDataSyncer").get();
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());

        // Two identical calls from the same caller frame fold into a single row whose count the
        // upload below shows to be 2.
        appSetsKeys();
        appSetsKeys();
        assertEquals(1, rows("usage_log"));

        // A successful upload sends that one row with count 2 and removes it locally.
        assertEquals(ListenableWorker.Result.success(), run(ApiUsageDataSyncer.class));
        JSONArray uploaded = server.uploaded("usage");
        assertEquals(1, uploaded.length());
        assertEquals(2, uploaded.getJSONObject(0).getInt("count"));
        assertEquals(0, rows("usage_log"));

        // Nothing new: nothing is sent.
        assertEquals(ListenableWorker.Result.success(), run(ApiUsageDataSyncer.class));
        // The server still holds only the first upload, so an empty table leads to nothing new
        // being recorded there.
        assertEquals(1, server.uploaded("usage").length());
    }

    @Test
    public void aCrashInSdkCodeIsLoggedHandedOnAndUploaded() throws Exception {
        // The default handler is replaced by one that collects throwables, so the crash handler
        // the SDK installs afterwards has a previous handler to pass crashes on to. The finally
        // block puts the JVM's handler back.
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            // The SDK may have started its crash capture in an earlier test of this JVM.
            AppBootstrap.crashInstance = null;
            // Installing crash reporting is expected to register one unique work named
            // VdoCrashlytics.
            AppBootstrap.initCrashReporting(context);
            assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("VdoCrashlytics").get().size());

            // A crash in the SDK's code (the worker's upload given no URL) and one elsewhere.
            Thread sdk = new Thread(() -> {
                try {
                    // Calling post with an unusable URL is relied on to throw from inside
                    // ApiUsageDataSyncer.post, so the crash trace includes that frame. The
                    // IOException is wrapped because the Runnable cannot throw a checked
                    // exception.
                    ApiUsageDataSyncer.post("no url", new JSONObject());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            sdk.start();
            // Joining ensures the uncaught handler has finished before anything is counted.
            sdk.join();
            Thread other = new Thread(() -> {
                throw new IllegalStateException("not the SDK's");
            });
            other.start();
            other.join();

            // Both crashes are handed on, but only the one whose trace runs through SDK code is
            // written to error_log.
            assertEquals(2, handedOn.size());
            assertEquals(1, rows("error_log"));

            assertEquals(ListenableWorker.Result.success(), run(CrashLogSyncer.class));
            JSONArray uploaded = server.uploaded("crashes");
            assertEquals(1, uploaded.length());
            // The uploaded record carries the trace text and handled false, since the exception
            // reached the uncaught handler.
            assertTrue(uploaded.getJSONObject(0).getString("trace").contains("com.ralronia.aegis.workers.ApiUsageDataSyncer.post"));
            assertFalse(uploaded.getJSONObject(0).getBoolean("handled"));
            assertEquals(0, rows("error_log"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void anUploadTheServerRefusesKeepsTheCounts() throws Exception {
        // The upload to an unserved path fails; the worker returns retry and keeps the row for a
        // later attempt.
        System.setProperty("aegis.server", server.baseUrl() + "/nowhere");
        UsageTracker.getInstance(context);
        appSetsKeys();
        assertEquals(ListenableWorker.Result.retry(), run(ApiUsageDataSyncer.class));
        assertEquals(1, rows("usage_log"));
    }
}
