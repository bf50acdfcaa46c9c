/*
 * An aspect-ratio frame that inflates the scrubbing player layout and hands its TextureView's
 * surface-texture callbacks to a PlayerSurfaceListener, which is built with this view and 0. The
 * player and surface fields are public, and no code in this class assigns them.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.media3.exoplayer.ExoPlayer;

import surfaces.PlayerSurfaceListener;

import app.player3.AspectRatioFrameLayout2;

import com.ols.student.R;

/*
 * Player view rendering into a TextureView, used with the scrubbing layout.
 */
public class VdoTexturePlayerView extends AspectRatioFrameLayout2 {
  public ExoPlayer player;
  public Surface surface;

  public VdoTexturePlayerView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    inflate(context, R.layout.vdo_scrubbing_player_view, this);

    TextureView textureView = findViewById(R.id.texture_view);
    textureView.setSurfaceTextureListener(new PlayerSurfaceListener(this, 0));
  }
}
