/*
 * Checks that a player is handed to VdoPlaybackService only when the stored playback mode is
 * CONTINUE_PLAYBACK_ON_BACK_PRESS, and that the service's media session then carries that player
 * with one Stop command. Each test writes the mode with the mode helper before it publishes a
 * player or creates the service. The service is built by hand through Robolectric's
 * ServiceController. Asynchronous futures only complete while await advances the paused main
 * looper.
 */
package com.ralronia.aegis.player.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import playerkit.PlayerConfig;

/** Background playback (issue 10, job 1): the playback service, its session and its Stop button. */
@RunWith(RobolectricTestRunner.class)
public class VdoPlaybackServiceTest {

    /**
     * Polls the future at most 100 times, each time advancing the main looper by 20 ms of fake
     * time and sleeping 5 ms of real time for other threads. It gives up silently after about 2 s
     * of fake time, so a future still pending makes the caller's get block.
     */
    private static void await(Future<?> future) throws InterruptedException {
        for (int i = 0; i < 100 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Uses commit, which writes synchronously, so the mode is stored before the caller goes on;
     * returns the same application so the test uses one context throughout.
     */
    private static Application mode(String mode) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com_ralronia_aegis_setting", 0).edit()
                .putString("VDO_REQUESTED_PLAYBACK_MODE", mode).commit();
        return app;
    }

    @Test
    public void inTheContinueModeThePlayerIsPublishedWithAStopButtonThatStopsIt() throws Exception {
        Application app = mode("CONTINUE_PLAYBACK_ON_BACK_PRESS");
        ExoPlayer player = new ExoPlayer.Builder(app).build();
        boolean[] told = {false};
        // In this mode publish answers true; the one-element array lets the lambda record that the
        // stop callback ran.
        assertTrue(PlayerConfig.publish(app, player, () -> told[0] = true));
        // Robolectric records the started service rather than running it, which is why the service
        // is built by hand afterwards.
        assertEquals(VdoPlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<VdoPlaybackService> controller = Robolectric.buildService(VdoPlaybackService.class).create();
        VdoPlaybackService service = controller.get();
        // The service built afterwards holds the very player that was published, checked by
        // reference.
        assertSame(player, service.mediaSession.getPlayer());

        // The controller connects through the main looper, so await must idle it before get can
        // return.
        ListenableFuture<MediaController> connecting = new MediaController.Builder(app, service.mediaSession.getToken()).buildAsync();
        await(connecting);
        MediaController remote = connecting.get();
        List<CommandButton> layout = remote.getCustomLayout();
        assertEquals(1, layout.size());
        assertEquals("VDO_COMMAND_STOP", layout.get(0).sessionCommand.customAction);

        // The item need not load; preparing only moves the player out of STATE_IDLE, so the final
        // state check shows the stop command reset it.
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:1/none.mp4"));
        player.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        ListenableFuture<SessionResult> result = remote.sendCustomCommand(new SessionCommand("VDO_COMMAND_STOP", Bundle.EMPTY), Bundle.EMPTY);
        await(result);
        assertEquals(SessionResult.RESULT_SUCCESS, result.get().resultCode);
        assertTrue(told[0]);
        // Stop has both called the published callback and returned the player to STATE_IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());

        // removing the task in this mode stops the service and releases the player and the session
        service.onTaskRemoved(null);
        assertNull(service.playbackHolder);
        assertNull(service.mediaSession);
    }

    @Test
    public void inOtherModesThePlayerIsNotPublishedAndTheTaskRemovalLeavesTheService() {
        Application app = mode("DEFAULT");
        ExoPlayer player = new ExoPlayer.Builder(app).build();
        // A null callback is passed, and in DEFAULT mode no service start is recorded.
        PlayerConfig.publish(app, player, null);
        assertNull(shadowOf(app).getNextStartedService());
        app.getSharedPreferences("com_ralronia_aegis_setting", 0).edit()
                .putString("VDO_REQUESTED_PLAYBACK_MODE", "DEFAULT").commit();
        VdoPlaybackService service = Robolectric.buildService(VdoPlaybackService.class).create().get();
        // Outside the continue mode, removing the task keeps the session, unlike the first test
        // where both fields become null.
        service.onTaskRemoved(null);
        assertNotNull(service.mediaSession);
    }
}
