/*
 * Drives CastConnectView.update with a mocked CastContext whose SessionManager is stubbed per
 * test, and checks which of the container, title and "play on cast" views are shown. castingItem
 * gives the current session remote media whose customData holds a playbackInfo and a meta JSON
 * string with a title. The view shows that title only when this playbackInfo matches the one
 * passed to update, and otherwise offers casting instead. When no session is stubbed, the title
 * comes from the LiveData passed to update. setUp builds a real MainActivity so the view has an
 * activity context for its layout.
 */
package com.ralronia.aegis.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ols.student.MainActivity;
import com.ols.student.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "now playing on" overlay's states (issue 9). The cast session is a mock: a real one needs
 * Google Play services and a receiver device.
 */
@RunWith(RobolectricTestRunner.class)
public class CastConnectViewTest {

    private CastConnectView view;
    private SessionManager sessions;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = new CastConnectView(activity, null);
        CastContext context = mock(CastContext.class);
        sessions = mock(SessionManager.class);
        when(context.getSessionManager()).thenReturn(sessions);
        view.setCastContext(context);
    }

    /**
     * Meta is stored as a JSON string inside customData, not as a nested object. The device's
     * friendly name feeds the "Now playing on" text.
     */
    private CastSession castingItem(String playbackInfo, String title) throws Exception {
        MediaInfo info = new MediaInfo.Builder("http://127.0.0.1/media/index.m3u8")
                .setCustomData(new JSONObject().put("playbackInfo", playbackInfo)
                        .put("meta", new JSONObject().put("title", title).toString()))
                .build();
        RemoteMediaClient client = mock(RemoteMediaClient.class);
        when(client.getMediaInfo()).thenReturn(info);
        CastDevice device = mock(CastDevice.class);
        when(device.getFriendlyName()).thenReturn("Living room TV");
        CastSession session = mock(CastSession.class);
        when(session.getRemoteMediaClient()).thenReturn(client);
        when(session.getCastDevice()).thenReturn(device);
        when(sessions.getCurrentCastSession()).thenReturn(session);
        return session;
    }

    private String text(int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theReceiverPlaysThisItem() throws Exception {
        castingItem("info-1", "Test card");
        // Matching playbackInfo: the meta title is shown and the play-on-cast view is hidden.
        view.update(true, "info-1", null);
        assertEquals(View.VISIBLE, view.containerLayout.getVisibility());
        assertEquals("Test card", text(R.id.tvTitle));
        assertEquals(View.VISIBLE, view.titleView.getVisibility());
        assertEquals(View.GONE, view.playOnCastView.getVisibility());
        assertEquals("Now playing on Living room TV", text(R.id.deviceInfo));
    }

    @Test
    public void theReceiverPlaysAnotherItem() throws Exception {
        castingItem("info-2", "Another");
        // The receiver plays a different item, so the title is hidden and play-on-cast is offered.
        view.update(true, "info-1", null);
        assertEquals(View.GONE, view.titleView.getVisibility());
        assertEquals(View.VISIBLE, view.playOnCastView.getVisibility());
    }

    @Test
    public void withoutRemoteMediaTheTitleFollowsTheCastPlayer() {
        MutableLiveData<String> title = new MutableLiveData<>();
        // No session is stubbed, so getCurrentCastSession returns Mockito's default null and the
        // title must come from the LiveData. Idling the main looper delivers the set value to the
        // observer.
        view.update(true, "info-1", title);
        title.setValue("Loading title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading title", text(R.id.tvTitle));
        assertEquals(View.GONE, view.playOnCastView.getVisibility());
    }

    @Test
    public void repeatedUpdatesLeaveOneTitleObserver() {
        CastSession session = mock(CastSession.class);
        when(sessions.getCurrentCastSession()).thenReturn(session);
        MutableLiveData<String> title = new MutableLiveData<>();
        view.update(true, "info-1", title);
        view.update(true, "info-1", title);
        title.setValue("Loading title");
        verify(session).getCastDevice();
    }

    @Test
    public void hiddenWhenCastingStops() {
        // With casting false the container is hidden even though no session was stubbed.
        view.update(false, "info-1", null);
        assertEquals(View.GONE, view.containerLayout.getVisibility());
    }
}
