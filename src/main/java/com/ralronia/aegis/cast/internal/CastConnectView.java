package com.ralronia.aegis.cast.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import listeners.ActionClickListener;
import app.player2.LocaleStore;
import castui.CastVideoPlayerListener;
import app.support.Constants;

import com.google.android.gms.cast.CastDevice;
import com.ols.student.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overlay shown while casting, with the video title, the cast device name and a disconnect button.
 * The view and its children all send clicks to one shared ActionClickListener.
 */
public class CastConnectView extends FrameLayout {
  // constituent views
  public final Context context;
  public final LinearLayout containerLayout;
  public final TextView titleView;
  public final View playOnCastView;
  public final TextView deviceInfoView;
  public final Button disconnectButton;

  public CastVideoPlayerListener videoPlayerListener;
  public CastContext castContext;
  // the title observer update last put on providedMeta
  private LiveData observedMeta;
  private Observer metaObserver;

  public CastConnectView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    ActionClickListener onClickListener = new ActionClickListener(this);

    // Inflate first: the findViewById calls below need the inflated children.
    LayoutInflater.from(context).inflate(R.layout.vdo_cast_connect_screen, this);

    // set the container layout
    containerLayout = findViewById(R.id.container_all);
    containerLayout.setVisibility(View.VISIBLE);
    containerLayout.setOnClickListener(onClickListener);

    // set click listener for the play on cast view
    playOnCastView = findViewById(R.id.playOnCast);
    playOnCastView.setOnClickListener(onClickListener);

    // set the disconnect button
    disconnectButton = findViewById(R.id.btn_disconnect);
    String defaultDisconnect = context.getString(R.string.cast_disconnect);
    // The LocaleStore text for "DISCONNECT" is preferred, and the string resource is passed as its
    // fallback.
    String disconnect = LocaleStore.getInstance(context).getString("DISCONNECT", defaultDisconnect);
    disconnectButton.setText(disconnect);
    disconnectButton.setOnClickListener(onClickListener);

    // set up simple textview for title
    titleView = findViewById(R.id.tvTitle);
    titleView.setVisibility(View.VISIBLE);

    deviceInfoView = findViewById(R.id.deviceInfo);
    deviceInfoView.setVisibility(View.VISIBLE);
    deviceInfoView.setOnClickListener(onClickListener);
    setOnClickListener(onClickListener);

    // context is assigned last, so it is still null while the constructor runs. setDeviceInfo must
    // not be reached from here.
    this.context = context;
  }

  /**
   * Does nothing when there is no session or no device, so the text already shown stays.
   */
  private void setDeviceInfo(CastSession castSession) {
    CastDevice castDevice = castSession != null ? castSession.getCastDevice() : null;
    if (castDevice != null) {
      String defaultConnectedTo = context.getString(R.string.vdo_now_playing_on);
      String connectedTo = LocaleStore.getInstance(context).getString("CONNECT_WITH", defaultConnectedTo);
      // The device name is joined straight onto the prefix with no separator. Any spacing has to
      // come from the prefix text.
      deviceInfoView.setText(String.format("%s%s", connectedTo, castDevice.getFriendlyName()));
    }
  }

  public void setCastContext(CastContext castContext) {
    this.castContext = castContext;
  }

  /*
   * set state given by passed parameters
   */
  public final void update(
      boolean show,
      String playbackInfo,
      LiveData providedMeta
  ) {
    containerLayout.setVisibility(show ? View.VISIBLE : View.GONE);

    // setCastContext must be called first. This line is outside the try, so a null castContext
    // throws to the caller.
    CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
    try {
      if (castSession == null
          || castSession.getRemoteMediaClient() == null
          || castSession.getRemoteMediaClient().getMediaInfo() == null
      ) {
        if (providedMeta == null) {
          return;
        }
        // With no remote media info, the title comes from providedMeta. The observer runs on every
        // value it emits and uses the session captured by this call. It replaces the one an
        // earlier call added, so a view has one at most.
        if (observedMeta != null) {
          observedMeta.removeObserver(metaObserver);
        }
        metaObserver = meta -> {
          titleView.setText((String) meta);
          titleView.setVisibility(VISIBLE);
          playOnCastView.setVisibility(GONE);
          setDeviceInfo(castSession);
        };
        observedMeta = providedMeta;
        providedMeta.observeForever(metaObserver);
        return;
      }
      JSONObject customData = castSession.getRemoteMediaClient().getMediaInfo().getCustomData();
      String castPlaybackInfo = (customData != null) ? customData.optString("playbackInfo") : null;
      String meta = (customData != null) ? customData.optString("meta") : null;
      // meta is null only when customData is absent. A missing "meta" key gives an empty string,
      // which the parse below rejects. Both cases end in the catch.
      if (meta == null) {
        throw new JSONException("null not allowed");
      }
      String title = new JSONObject(meta).optString("title");
      titleView.setText(title);

      // playbackInfo must be non-null. If the cast media's playbackInfo equals it, the title is
      // shown and the play-on-cast prompt hidden; otherwise the reverse.
      boolean samePlaybackInfo = playbackInfo.equals(castPlaybackInfo);

      titleView.setVisibility(samePlaybackInfo ? VISIBLE : GONE);
      playOnCastView.setVisibility(samePlaybackInfo ? GONE : VISIBLE);

      setDeviceInfo(castContext.getSessionManager().getCurrentCastSession());
    } catch (Exception e) {
      Log.getStackTraceString(e);
      char[] unusedChars = Constants.CHARS;
    }
  }

  public void setCastVideoPlayerListener(CastVideoPlayerListener videoPlayerListener) {
    this.videoPlayerListener = videoPlayerListener;
  }
}
