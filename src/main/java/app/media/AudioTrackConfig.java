/*
 * Holds the fixed output settings for one audio track and turns them into a platform AudioTrack.
 * createAudioTrack calls buildAudioTrack, which picks a construction path by SDK level and takes
 * its attributes from buildAudioAttributes on the two newer paths. createAudioTrack then checks
 * the new track's state and turns a construction failure or unusable state into a
 * TrackInitException.
 */
package app.media;

import android.media.AudioAttributes;
import android.media.AudioTrack;

import app.audioproc.ProcessingChain;
import app.mediacore.AudioUsageAttributes;
import app.mediacore.TrackFormat;
import app.platform.Platform;

public final class AudioTrackConfig {
    public final TrackFormat format;
    public final int inputFrameSize;
    public final int outputMode;
    public final int outputFrameSize;
    public final int sampleRate;
    public final int channelConfig;
    public final int encoding;
    public final int bufferSize;
    public final ProcessingChain processingChain;
    public final boolean inputPcm;
    public final boolean floatOutput;
    public final boolean tunneling;

    /**
     * With tunneling on, the caller's attributes are ignored and a fixed set is built; otherwise
     * the platform object held by the caller's attributes is cast and returned.
     */
    public static AudioAttributes buildAudioAttributes(AudioUsageAttributes attributes, boolean tunneling) {
        if (tunneling) {
            return new AudioAttributes.Builder().setContentType(3).setFlags(16).setUsage(1).build();
        }
        return (AudioAttributes) attributes.platformAttributes().value;
    }

    public final AudioTrack createAudioTrack(int sessionId, AudioUsageAttributes attributes) {
        // Rethrows the checked init exception without declaring it.
        try {
            int mode = this.outputMode;
            AudioTrack buildAudioTrack;
            try {
                buildAudioTrack = buildAudioTrack(sessionId, attributes);
            } catch (UnsupportedOperationException | IllegalArgumentException e10) {
                // Construction failures become a TrackInitException with state 0 and the cause
                // attached; the final flag records whether outputMode 1, the offload request, was
                // set.
                throw new TrackInitException(0, this.sampleRate, this.channelConfig, this.bufferSize, this.format, mode == 1, e10);
            }
            int state = buildAudioTrack.getState();
            // Only state 1 counts as usable; any other state releases the track and is reported
            // with no cause.
            if (state == 1) {
                return buildAudioTrack;
            }
            try {
                // Errors from release are dropped so the exception carrying the state is what
                // reaches the caller.
                buildAudioTrack.release();
            } catch (Exception ignored) {
            }
            throw new TrackInitException(state, this.sampleRate, this.channelConfig, this.bufferSize, this.format, mode == 1, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * SDK 29 and up uses the builder and requests offloaded playback when outputMode is 1; SDK 21
     * to 28 uses the attributes-and-format constructor; older levels derive a stream type from the
     * usage.
     */
    public final AudioTrack buildAudioTrack(int sessionId, AudioUsageAttributes attributes) {
        int streamType = 0;
        boolean tunneling = this.tunneling;
        int sampleRate = this.sampleRate;
        int encoding = this.encoding;
        int channelConfig = this.channelConfig;
        if (Platform.SDK_INT >= 29) {
            return new AudioTrack.Builder().setAudioAttributes(buildAudioAttributes(attributes, tunneling)).setAudioFormat(Platform.audioFormat(sampleRate, channelConfig, encoding)).setTransferMode(1).setBufferSizeInBytes(this.bufferSize).setSessionId(sessionId).setOffloadedPlayback(this.outputMode == 1).build();
        }
        if (Platform.SDK_INT >= 21) {
            return new AudioTrack(buildAudioAttributes(attributes, tunneling), Platform.audioFormat(sampleRate, channelConfig, encoding), this.bufferSize, 1, sessionId);
        }
        // Map the usage to a legacy stream type.
        switch (attributes.usage) {
            // Usage 2 keeps stream type 0; for example usage 7 maps to 5, usage 13 to 1, and any
            // unlisted usage to 3.
            case 2:
                break;
            case 3:
                streamType = 8;
                break;
            case 4:
                streamType = 4;
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                streamType = 5;
                break;
            case 6:
                streamType = 2;
                break;
            case 13:
                streamType = 1;
                break;
            default:
                streamType = 3;
                break;
        }
        // A session id of 0 uses the constructor without a session id; any other id is passed
        // through.
        return sessionId == 0 ? new AudioTrack(streamType, this.sampleRate, this.channelConfig, this.encoding, this.bufferSize, 1) : new AudioTrack(streamType, this.sampleRate, this.channelConfig, this.encoding, this.bufferSize, 1, sessionId);
    }

    public AudioTrackConfig(TrackFormat format, int inputFrameSize, int outputMode, int outputFrameSize, int sampleRate, int channelConfig, int encoding, int bufferSize, ProcessingChain processingChain, boolean inputPcm, boolean floatOutput, boolean tunneling) {
        this.format = format;
        this.inputFrameSize = inputFrameSize;
        this.outputMode = outputMode;
        this.outputFrameSize = outputFrameSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.processingChain = processingChain;
        this.inputPcm = inputPcm;
        this.floatOutput = floatOutput;
        this.tunneling = tunneling;
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable escapes without a throws clause; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
