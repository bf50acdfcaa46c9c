/*
 * An ExoMediaDrm provider that keeps a session manager and key set id, and hands out its media DRM
 * through ComponentFactory.
 */
package license;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

import app.session.adapter.ComponentFactory;

import drm.DrmSessionManager;

import java.util.UUID;

/**
 * The DRM provider of a session with L3 enforcement: Widevine at securityLevel L3 (ComponentFactory's
 * provider), bound to the session manager and the item's key set id.
 */
public final class EnforcedMediaDrmProvider implements ExoMediaDrm.Provider {

    public final DrmSessionManager manager;
    public final byte[] keySetId;

    public EnforcedMediaDrmProvider(DrmSessionManager manager, byte[] keySetId) {
        this.manager = manager;
        this.keySetId = keySetId;
    }

    @Override
    public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        // Each acquisition builds a fresh ComponentFactory and returns the ExoMediaDrm it acquires
        // for the requested scheme uuid.
        return new ComponentFactory(1).acquireExoMediaDrm(uuid);
    }
}
