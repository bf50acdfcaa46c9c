package app.session.adapter;

import app.common.Consumer;
import app.common.ListenerEvent;
import app.components.ComponentCreator;
import app.drm.DrmInstance;
import app.drm.DrmProvider;
import app.drm.PlatformMediaDrm;
import app.drm.UnsupportedDrmException;
import app.drm.fallback.FallbackDrm;
import app.functions.Action;
import app.media.MediaConstants;
import app.mediasession.ControllerTask;
import app.mediasession.PlayerTask;
import app.mediasession.QueueTask;
import app.text.CharTable;
import app.transport.store.StoreFunction;

import java.util.UUID;

/**
 * The kind selects the behaviour in every interface method, and the same number means different
 * things in different methods: 0 builds an ABT component in create but plays in accept.
 */
public final class ComponentFactory
        implements
        ListenerEvent,
        DrmProvider,
        ControllerTask,
        Consumer,
        PlayerTask,
        QueueTask,
        Action,
        StoreFunction,
        ComponentCreator {

    public final int kind;

    @Override
    public DrmInstance createDrm(UUID uuid) {
        int i = kind;

        // Kind 0 opens the requested uuid and logs on failure. Every other kind ignores uuid,
        // opens a fixed scheme and forces securityLevel to L3. All kinds fall back to FallbackDrm
        // when creation throws UnsupportedDrmException.
        switch (i) {

            default: {
                DrmInstance obj2;
                try {
                    PlatformMediaDrm drm = PlatformMediaDrm.create(MediaConstants.DRM_SCHEME_UUID);
                    obj2 = drm;
                    // The property is set only after creation succeeds, so the fallback never
                    // receives it.
                    drm.mediaDrm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException obj3) {
                    obj2 = new FallbackDrm();
                }
                return obj2;
            }

            case 1: {
                DrmInstance obj2;
                try {
                    PlatformMediaDrm drm = PlatformMediaDrm.create(MediaConstants.DRM_SCHEME_UUID);
                    obj2 = drm;
                    drm.mediaDrm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException obj2_1) {
                    obj2 = new FallbackDrm();
                }
                return obj2;
            }
            case 2: {
                char[] chars = CharTable.CHARS;

                DrmInstance obj3;
                try {
                    PlatformMediaDrm drm = PlatformMediaDrm.create(MediaConstants.DRM_SCHEME_UUID);
                    obj3 = drm;
                    drm.mediaDrm.setPropertyString("securityLevel", "L3");
                } catch (UnsupportedDrmException obj3_1) {
                    obj3 = new FallbackDrm();
                }
                return obj3;
            }
        }
    }

    public ComponentFactory(int kind) {
        this.kind = kind;
    }
}
