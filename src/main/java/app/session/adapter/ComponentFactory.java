/*
 * Supplies ExoMediaDrm objects to the player's DRM setup through ExoMediaDrm.Provider, with the
 * branch chosen by the kind given at construction. Each branch of acquireExoMediaDrm creates a
 * framework Widevine DRM object and sets its security level to L3. If the device cannot provide
 * Widevine, it returns a DummyExoMediaDrm, so the caller gets an object rather than the
 * UnsupportedDrmException.
 */
package app.session.adapter;

import androidx.media3.common.C;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import app.support.Constants;

import java.util.UUID;

public final class ComponentFactory
        implements
        ExoMediaDrm.Provider {

    public final int kind;

    @Override
    public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        // The default branch handles every kind other than 1 and 2; all three branches take the
        // same steps.
        switch (kind) {

            default: {
                ExoMediaDrm mediaDrm;
                try {
                    FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
                    mediaDrm = drm;
                    // The level is set before the object is returned, so callers never see it at
                    // the device's default level; L3 is Widevine's software-only level.
                    drm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException e) {
                    // UnsupportedDrmException means the platform does not offer this scheme; the
                    // dummy keeps setup going without a working DRM.
                    mediaDrm = new DummyExoMediaDrm();
                }
                return mediaDrm;
            }

            case 1: {
                ExoMediaDrm mediaDrm;
                try {
                    FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
                    mediaDrm = drm;
                    drm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException e) {
                    mediaDrm = new DummyExoMediaDrm();
                }
                return mediaDrm;
            }
            case 2: {
                char[] chars = Constants.CHARS;

                ExoMediaDrm mediaDrm;
                try {
                    FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
                    mediaDrm = drm;
                    drm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException e) {
                    mediaDrm = new DummyExoMediaDrm();
                }
                return mediaDrm;
            }
        }
    }

    /**
     * kind is fixed for the object's lifetime and chooses the switch branch on each acquire.
     */
    public ComponentFactory(int kind) {
        this.kind = kind;
    }
}
