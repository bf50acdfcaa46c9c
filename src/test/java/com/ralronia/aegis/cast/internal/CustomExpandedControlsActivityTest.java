/*
 * Starts CustomExpandedControlsActivity against a mocked Cast setup. A CastContext mock is written
 * by reflection into CastContext's static field zzd before the activity is built, and tearDown
 * writes null back so no later test sees the mock. The session's RemoteMediaClient reports an item
 * whose customData holds META, a JSON string with a title, captions, two chapters and a
 * playerConfig setting skipDuration 10 and showSpeedControl false. The test then checks the
 * activity's bound views and the calls it makes on the client.
 */
package com.ralronia.aegis.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.player.controls.OptionsSheetFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.reflect.Field;

import media.CalvaRixUiFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The expanded controls the Cast notification opens (issue 9). No Play services here: a mock
 * CastContext stands as the framework's shared instance, with a mock session whose receiver plays
 * an item cast with its meta in customData.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomExpandedControlsActivityTest {

    /**
     * The two chapters, the caption entry, skipDuration 10 and showSpeedControl false are what the
     * assertions below depend on.
     */
    private static final String META = "{\"id\":\"vid-h6\",\"type\":\"h6\",\"title\":\"Test card (HLS)\",\"duration\":3,"
            + "\"aspectRatio\":1.7778,\"audioOnly\":false,"
            + "\"captions\":[{\"url\":\"http://127.0.0.1/en.vtt\",\"lang\":\"en\",\"label\":\"English\",\"isDefault\":true}],"
            + "\"chapters\":[{\"title\":\"Start\",\"startTime\":\"0\"},{\"title\":\"End\",\"startTime\":\"2\"}],"
            + "\"playerConfig\":{\"options\":{\"playbackSpeedOptions\":[0.5,1,1.5],\"skipDuration\":10,\"showSpeedControl\":false}}}";

    @After
    public void tearDown() throws Exception {
        sharedInstance(null);
    }

    /**
     * The target is null because the field is static.
     */
    private static void sharedInstance(CastContext context) throws Exception {
        Field instance = CastContext.class.getDeclaredField("zzd");
        instance.setAccessible(true);
        instance.set(null, context);
    }

    @Test
    public void theScreenShowsTheControlsThePlayerConfigAllows() throws Exception {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Test card (HLS)");
        MediaInfo info = new MediaInfo.Builder("http://127.0.0.1/media/index.m3u8").setMetadata(metadata)
                .setCustomData(new JSONObject().put("meta", META)).build();
        RemoteMediaClient client = mock(RemoteMediaClient.class);
        when(client.getMediaInfo()).thenReturn(info);
        when(client.hasMediaSession()).thenReturn(true);
        MediaStatus status = mock(MediaStatus.class);
        when(status.getMediaInfo()).thenReturn(info);
        when(client.getMediaStatus()).thenReturn(status);
        // Position 20000 ms and duration 60000 ms: forward with skipDuration 10 s gives 20000 +
        // 10000 = 30000, the seek verified below.
        when(client.getApproximateStreamPosition()).thenReturn(20000L);
        when(client.getStreamDuration()).thenReturn(60000L);
        CastSession session = mock(CastSession.class);
        when(session.isConnected()).thenReturn(true);
        when(session.getRemoteMediaClient()).thenReturn(client);
        SessionManager sessions = mock(SessionManager.class);
        when(sessions.getCurrentCastSession()).thenReturn(session);
        CastContext context = mock(CastContext.class);
        when(context.getSessionManager()).thenReturn(sessions);
        // Uses the real options from VdoCastOptionsProvider, so the activity sees the same media
        // options the app registers.
        when(context.getCastOptions()).thenReturn(new VdoCastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication()));
        // Must happen before the activity is built, because the activity reads the context while
        // it is set up.
        sharedInstance(context);

        CustomExpandedControlsActivity activity = Robolectric.buildActivity(CustomExpandedControlsActivity.class).setup().get();

        assertEquals("Test card (HLS)", activity.binding().tvTitle.getText().toString());
        // every control but the speed, which the meta's options turn off
        assertEquals(View.GONE, activity.binding().vdoSpeed.getVisibility());
        assertEquals(View.VISIBLE, activity.binding().ivChapters.getVisibility());
        assertEquals(View.VISIBLE, activity.binding().ivCaptions.getVisibility());
        assertEquals(View.VISIBLE, activity.binding().ivCaptionSearch.getVisibility());
        assertEquals(View.VISIBLE, activity.binding().seekBar.getVisibility());
        // the receiver is set back to normal speed; forward skips skipDuration (10 s)
        verify(client).setPlaybackRate(1.0);
        activity.binding().ivForward.performClick();
        verify(client).seek(30000L);
        // the chapters button lists the meta's chapters
        activity.binding().ivChapters.performClick();
        // The sheet is added by a fragment transaction; idling the looper commits it so it can be
        // found by the CalvaRixUiFragment class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        OptionsSheetFragment sheet = (OptionsSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CalvaRixUiFragment.class.getName());
        // Two items, one for each chapter in META.
        assertEquals(2, sheet.items.size());
    }
}
