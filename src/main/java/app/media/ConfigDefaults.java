/*
 * Supplies one shared default BufferSizeProvider, built when the interface initializes; each
 * PlayerSettings takes this same instance, so changing its public fields affects every holder.
 */
package app.media;

public interface ConfigDefaults {
    BufferSizeProvider DEFAULT_CONFIG = createDefault();

    static BufferSizeProvider createDefault() {
        BufferSizeProvider provider = new BufferSizeProvider();
        provider.minDurationUs = 250000;
        provider.maxDurationUs = 750000;
        provider.durationMultiplier = 4;
        provider.passthroughDurationUs = 250000;
        provider.offloadDurationUs = 50000000;
        provider.ac3Multiplier = 2;
        provider.extraMultiplier = 4;
        return provider;
    }
}
