/*
 * Opens OptionSelectorDialog in a Robolectric MainActivity against a local SdkServer. It checks
 * the radio buttons built from an item's download options, the track indices a choice selects, and
 * that applying starts the download service. Two tests feed bad input and wait for the sheet to
 * close with a toast naming the error code.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import app.download.DownloadJobsTest;
import com.ols.student.MainActivity;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;
import model.TrackInfo;
import offline.download.TrackSelector;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.SdkServer;

/**
 * Issue 8, job 2: the download-track picker, opened as the player menu's "saveOffline" action opens it (the menu
 * itself sits in the player controls, which stop at attach on the blank colour literals of PlayerStateObserver).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionSelectorDialogTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        // Device decoders are installed first, since the options list video tracks by what the
        // device can decode.
        dart.DeviceCodecs.install();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTracksAreListedAndTheChosenOneIsDownloaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Needed before apply, as media3's download requirements ask for a validated network.
        DownloadJobsTest.validatedNetwork();
        Map<String, String> otp = server.issueOtp("vid-dash");
        OptionSelectorDialog dialog = new OptionSelectorDialog(otp.get("otp"), otp.get("playbackInfo"), null, 3000);
        dialog.show(activity.getSupportFragmentManager(), OptionSelectorDialog.class.getName());
        // binding is null until the sheet's view exists, and the group fills only once the options
        // arrive, so both are checked, for up to 500 steps.
        for (int i = 0; i < 500 && (dialog.binding == null || dialog.binding.radioGroup.getChildCount() == 0); i++) {
            idle();
        }
        // One radio button, though the options hold two tracks; its text must read as a bitrate in
        // kbps and a size.
        assertEquals(1, dialog.binding.radioGroup.getChildCount());
        RadioButton track = (RadioButton) dialog.binding.radioGroup.getChildAt(0);
        assertTrue(track.getText().toString(), track.getText().toString().matches("Bitrate : \\d+ kbps, Size: .+"));

        track.setChecked(true);
        // Checking the only button selects two indices, 1 and then 0, which are both tracks of the
        // item.
        assertEquals(Arrays.asList(1, 0), dialog.selectedTracks);
        dialog.binding.applyButton.performClick();
        Intent add = null;
        for (int i = 0; i < 500 && add == null; i++) {
            idle();
            add = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        }
        // Applying leads to a started service intent aimed at VdoDownloadService, found by polling
        // as the download tests do.
        assertEquals(VdoDownloadService.class.getName(), add.getComponent().getClassName());
    }

    /** An item without video offers its first audio track, and choosing it picks that track alone. */
    @Test
    public void anItemWithoutVideoOffersItsAudioTrack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionSelectorDialog dialog = new OptionSelectorDialog(null, null, null, 3000);
        // Shown at once, and the main looper is not run: the failed lookup's close stays queued.
        dialog.showNow(activity.getSupportFragmentManager(), OptionSelectorDialog.class.getName());
        TrackInfo captions = new TrackInfo(0, 3, "t", null, "en", null, 0, 0, 0);
        TrackInfo audio = new TrackInfo(1, 1, "a", null, "en", null, 128 * 1024, 0, 0);
        // Options are fed straight in: index 0 is the track named captions, type 3, and index 1
        // the audio track, type 1, with bitrate 128 * 1024, that is 131072.
        dialog.showOptions(new TrackSelector(null, null, new TrackInfo[]{captions, audio}, null, null, null, null, null,
                null, null, null, null), 3000);
        ((RadioButton) dialog.binding.radioGroup.getChildAt(0)).setChecked(true);
        // The first button is the audio track, so choosing it selects index 1 alone and leaves the
        // captions track at index 0 out.
        assertEquals(Arrays.asList(1), dialog.selectedTracks);
    }

    /**
     * Shows a fresh sheet, runs one step, then keeps idling up to 200 more steps while the dialog
     * is still added; the caller asserts that it closed.
     */
    private static OptionSelectorDialog openUntilClosed(String otp, String playbackInfo) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionSelectorDialog dialog = new OptionSelectorDialog(otp, playbackInfo, null, 3000);
        dialog.show(activity.getSupportFragmentManager(), OptionSelectorDialog.class.getName());
        idle();
        for (int i = 0; i < 200 && dialog.isAdded(); i++) {
            idle();
        }
        return dialog;
    }

    /** Options asked with a playbackInfo that is not Base64 close the sheet with the error. */
    @Test
    public void aPlaybackInfoNotInBase64ClosesTheSheet() throws Exception {
        // A valid OTP paired with a playbackInfo that is not Base64; the toast is expected to
        // carry 5126.
        OptionSelectorDialog dialog = openUntilClosed(server.issueOtp("vid-dash").get("otp"), "info-1");
        assertFalse(dialog.isAdded());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5126"));
    }

    /** An OTP the server refuses closes the sheet with the error. */
    @Test
    public void aRefusedOtpClosesTheSheet() throws Exception {
        // Here the playbackInfo is valid but the OTP is unknown to the server, which answers 403,
        // and the toast shows that status.
        OptionSelectorDialog dialog = openUntilClosed("expired-otp", server.issueOtp("vid-dash").get("playbackInfo"));
        assertFalse(dialog.isAdded());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("403"));
    }
}
