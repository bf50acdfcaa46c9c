/*
 * Builds and prepares an ExoPlayer from a PlayerSource, renders it into a Surface made from the
 * engine texture, and turns its state changes into PlayerEvents. The events handler is on the
 * channel before the player starts, and events sent before a listener attaches are queued. dispose
 * releases the texture, the channel handler, the surface and the player; nothing may be called
 * afterwards.
 */
package player;

import android.content.Context;
import android.view.Surface;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import channel.EventStream;

import io.flutter.view.TextureRegistry;

import source.PlayerSource;

/** One video_player player: an ExoPlayer rendering into a texture of the engine, its events on an event channel. */
public final class PlayerInstance {

    public final ExoPlayer player;

    public final PlayerEvents events = new PlayerEvents();

    private final EventStream eventChannel;

    private final TextureRegistry.SurfaceTextureEntry textureEntry;

    private final Surface surface;

    /**
     * Makes initialized fire once, since READY recurs after each buffering or seek.
     */
    private boolean initialized;

    public PlayerInstance(Context context, EventStream eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry,
            PlayerSource source, PlayerOptions options) {
        this.eventChannel = eventChannel;
        this.textureEntry = textureEntry;
        eventChannel.setHandler(events);
        player = new ExoPlayer.Builder(context).setMediaSourceFactory(source.createSourceFactory(context)).build();
        player.setMediaItem(source.createMediaSource());
        player.prepare();
        surface = new Surface(textureEntry.surfaceTexture());
        player.setVideoSurface(surface);
        // The second argument is handleAudioFocus: with mixWithOthers the player takes no audio
        // focus, so other apps keep playing.
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
                !options.mixWithOthers);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The buffered position is sent only on entering BUFFERING, not continuously while
                // loading.
                if (playbackState == Player.STATE_BUFFERING) {
                    events.onBufferingUpdate(player.getBufferedPosition());
                } else if (playbackState == Player.STATE_READY && !initialized) {
                    initialized = true;
                    Format format = player.getVideoFormat();
                    // With no video format, as for audio only, width and height are reported as 0.
                    events.onInitialized(player.getDuration(), format == null ? 0 : format.width,
                            format == null ? 0 : format.height);
                } else if (playbackState == Player.STATE_ENDED) {
                    events.onCompleted();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Errors go out through the same queue, as a VideoError error event carrying the
                // exception's text.
                events.onError("VideoError", "Video player had error " + error);
            }
        });
    }

    public final void dispose() {
        textureEntry.release();
        eventChannel.setHandler(null);
        surface.release();
        player.release();
    }
}
