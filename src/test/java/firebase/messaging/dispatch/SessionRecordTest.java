/*
 * Runs FirebaseTaskRunnable twice with the same media id, session id and case 3 against a
 * SessionRecorder. It then reads the sessions table of the OfflineDatabase instance to check that
 * exactly one row holds that pair.
 */
package firebase.messaging.dispatch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import media.SessionRecorder;

import offline.download.OfflineDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline session record: case 3 files the media id with its analytics session, once per session. */
@RunWith(RobolectricTestRunner.class)
public class SessionRecordTest {

    @Test
    public void recordsAnOfflineSessionOnce() {
        Context context = RuntimeEnvironment.getApplication();
        OfflineDatabase database = OfflineDatabase.getInstance(context);
        // The table is emptied first because getInstance returns a shared database, where earlier
        // rows would change the count.
        database.delete("sessions", null, null);
        new FirebaseTaskRunnable(new SessionRecorder(context), "vid-dash", "session-1", 3).run();
        new FirebaseTaskRunnable(new SessionRecorder(context), "vid-dash", "session-1", 3).run();
        try (Cursor rows = database.dbHelper.getReadableDatabase().query("sessions",
                new String[]{"mediaId", "sessionId"}, null, null, null, null, null)) {
            // Two runs leave one row, so the second run adds nothing.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("vid-dash", rows.getString(0));
            assertEquals("session-1", rows.getString(1));
        }
    }
}
