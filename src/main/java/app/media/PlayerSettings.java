/*
 * Holds audio output settings: the context, default capabilities and shared buffer-size
 * configuration are fixed by the constructor, while the flags, offload provider and media session
 * are public fields left for callers to set.
 */
package app.media;

import android.content.Context;

public final class PlayerSettings {
    public android.support.v4.media.session.u_2 mediaSession;
    public boolean floatOutputEnabled;
    public boolean playbackParamsEnabled;
    public boolean built;
    public OffloadSupportProvider offloadProvider;
    public final Context context;
    public final AudioCapabilities audioCapabilities;
    public final BufferSizeProvider config;

    public PlayerSettings(Context context) {
        this.context = context;
        this.audioCapabilities = AudioCapabilities.DEFAULT;
        this.config = ConfigDefaults.DEFAULT_CONFIG;
    }
}
