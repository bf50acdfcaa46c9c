/*
 * Static helpers shared by the player tests. start mounts a CalvaRixSupportFragment in a
 * MainActivity, initializes it and turns listener and PlayerCallback events into strings in a
 * caller's list, such as "speed 1.5". The tests then wait on or assert against those strings. item
 * builds MediaItem values through the long MediaItem constructor; its SdkServer overload first
 * asks the server to issue an OTP and playbackInfo for a video id.
 */
package com.ralronia.aegis.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.player.callbacks.InitializationListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerViewListener;
import com.ols.student.MainActivity;
import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;
import offline.download.OfflineDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SdkServer;

/** The tests' way into the SDK: its support fragment in MainActivity, initialized, with the player's events heard. */
public final class FragmentPlayer {

    private FragmentPlayer() {
    }

    /**
     * Adds the fragment to a fresh install of the app (no meta or resume position kept from an earlier test's
     * items), initializes it and returns its player; events are added to heard as "loading", "loaded",
     * "loadError code", "error code", "ended", "ready", "speed s", an initialization failure as "failed code".
     */
    public static Player start(MainActivity activity, List<String> heard) {
        // Clearing stored meta and resume positions keeps one test's loads from changing how a
        // later test's items play.
        OfflineDatabase.getInstance(activity).delete("media_item_detail", null, null);
        OfflineDatabase.getInstance(activity).delete("auto_resume", null, null);
        CalvaRixSupportFragment fragment = new CalvaRixSupportFragment();
        // commitNow adds the fragment synchronously, so it is in place before initialize is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A one-element array lets the anonymous listener store the player, since a local captured
        // by it must be effectively final.
        Player[] player = new Player[1];
        fragment.initialize(new InitializationListener() {
            public void onPlayerReleased() { }
            public void onInitializationFailure(PlayerViewListener view, InitError error) { heard.add("failed " + error.errorCode); }
            public void onInitializationSuccess(PlayerViewListener view, Player p, boolean load) { player[0] = p; }
        });
        // Idling the main looper delivers any posted initialization callbacks, so success or
        // failure has been reported before player[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // On failure player[0] stays null: only "failed code" is recorded and null is returned,
        // which callers check.
        if (player[0] != null) {
            player[0].addCallback(new PlayerCallback() {
                public void onLoading(MediaItem item) { heard.add("loading"); }
                public void onLoaded(MediaItem item) { heard.add("loaded"); }
                public void onLoadError(MediaItem item, InitError error) { heard.add("loadError " + error.errorCode); }
                public void onError(MediaItem item, InitError error) { heard.add("error " + error.errorCode); }
                public void onMediaEnded(MediaItem item) { heard.add("ended"); }
                public void onPlayerStateChanged(int state, boolean playWhenReady) { }
                public void onProgress(long position) { }
                public void onBufferUpdate(long bufferedPosition) { }
                public void onReady() { heard.add("ready"); }
                public void onMediaTrack(MediaTrack2 track) { }
                public void onTracksChanged(TrackInfo[] available, TrackInfo[] selected) { }
                // The float is appended with Java's default formatting, so 1.5f is recorded as
                // "speed 1.5".
                public void onPlaybackSpeedChanged(float speed) { heard.add("speed " + speed); }
            });
        }
        return player[0];
    }

    /** An item as the app builds one: an OTP and playbackInfo, or for an open URL its id and address. */
    public static MediaItem item(String otp, String playbackInfo, String id, String url) {
        // Only otp, playbackInfo, id and url vary; every other argument is fixed, and the last
        // argument, which the licence test sets, is null.
        return new MediaItem(otp, playbackInfo, null, false, id, 0L, Integer.MAX_VALUE, Integer.MIN_VALUE, false, -1, true,
                false, false, Integer.MAX_VALUE, new String[0], false, true, false, null, new HashMap(), null, false,
                null, url, null);
    }

    /** An item of a video on the stand-in, with an OTP it issued. */
    public static MediaItem item(SdkServer server, String videoId) {
        Map<String, String> otp = server.issueOtp(videoId);
        return item(otp.get("otp"), otp.get("playbackInfo"), null, null);
    }
}
