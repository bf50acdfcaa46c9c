// Stand-in for the device's media decoders, which Robolectric lacks: an H.264 decoder that passes its
// input through, and an AAC decoder that eats each access unit and gives one AAC frame of silence
// (1024 samples x channels x 16 bit), so a media3 ExoPlayer plays MP4 and HLS to the end. Any other
// output size makes the audio position run past the duration; AAC bytes passed through as PCM end in
// a BufferUnderflowException in DefaultAudioSink.
package dart;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class DeviceCodecs {

    private DeviceCodecs() {
    }

    public static void install() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel51;
        add("device.avc.decoder", MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(avc)
                .setProfileLevels(new CodecProfileLevel[] {high})
                .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                .build(), (in, out) -> out.put(in));

        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        add("device.aac.decoder", MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(aac)
                .build(), new Silence());
    }

    private static void add(String name, CodecCapabilities capabilities, ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(false)
                .setCapabilities(capabilities)
                .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, codec));
    }

    private static final class Silence implements ShadowMediaCodec.CodecConfig.Codec {
        private int channels = 2;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // an empty input (end of stream) gives no samples
            if (in.hasRemaining()) {
                in.position(in.limit());
                // With two channels, each access unit yields 1024 x 2 x 2 = 4096 zero bytes
                // whatever its content, where a device decoder gives the decoded samples.
                out.put(new byte[1024 * channels * 2]);
            }
        }
    }
}
