// Stand-in for the Flutter engine's TextureRegistry: creates a SurfaceTexture entry with an id, which a
// plugin renders into (a video player through a Surface on it) and the Dart side shows as a Texture of
// that id. Ids count up from 0 as the engine's do; nothing draws the textures on screen here.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public final class TextureRegistry {

    /** Stand-in for TextureRegistry.SurfaceTextureEntry. */
    public static final class SurfaceTextureEntry {

        private final long id;

        private final SurfaceTexture surfaceTexture;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public long id() {
            return id;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public void release() {
            surfaceTexture.release();
        }
    }

    private long nextId;

    public SurfaceTextureEntry createSurfaceTexture() {
        // The entry is a concrete class here, while in Flutter SurfaceTextureEntry is an interface
        // that the engine implements.
        return new SurfaceTextureEntry(nextId++, new SurfaceTexture(0));
    }
}
