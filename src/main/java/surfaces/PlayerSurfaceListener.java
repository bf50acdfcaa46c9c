/*
 * The Surface lives in view.surface. This listener creates it when the texture becomes available
 * and releases it when the texture is destroyed, attaching it to view.player or detaching it when
 * a player exists. Size changes and frame updates are ignored.
 */
package surfaces;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.ralronia.aegis.player.VdoTexturePlayerView;

/**
 * The scrub preview's texture listener (kind 0): hands the texture's surface to the preview player
 * once it is available, and takes it back when it is destroyed.
 */
public final class PlayerSurfaceListener implements TextureView.SurfaceTextureListener {

    public final VdoTexturePlayerView view;

    public final int kind;

    public PlayerSurfaceListener(VdoTexturePlayerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Stored even when there is no player yet, so the surface is kept ready until a player
        // exists.
        view.surface = new Surface(texture);
        if (view.player != null) {
            view.player.setVideoSurface(view.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (view.player != null) {
            // Under the media3 Player contract, clearVideoSurface with this surface detaches it
            // only if it is the surface the player currently uses.
            view.player.clearVideoSurface(view.surface);
        }
        // Released only after the player has let go of it, so the player never renders to a
        // released surface.
        view.surface.release();
        view.surface = null;
        // Returning true tells TextureView that it may release the SurfaceTexture; nothing here
        // holds the texture afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
