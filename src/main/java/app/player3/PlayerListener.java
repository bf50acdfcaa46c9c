/*
 * Receives the Media3 player's events for a BasePlayer and turns them into handler messages,
 * player field updates and local broadcasts. State changes record player.state and post 102 only
 * when buffering starts or ends. They post 106 on end and always post 105 with the play flag and
 * the state. Track changes post 104, feed analytics, save the caption label, reapply cached
 * selections once and broadcast whether several video tracks exist. Playback speed and the caption
 * label are written to shared preferences on short-lived background threads, so the next item can
 * reuse them.
 */
package app.player3;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.ui.SubtitleView;

import app.analytics.Reports;
import app.player.callbacks.CalvaRixView;
import app.player.callbacks.PlayerInfo;
import model.TrackInfo;
import app.support.Constants;

/**
 * Forwards player events to the owning player.
 */
public final class PlayerListener implements Player.Listener {

	public final BasePlayer player;

	public PlayerListener(BasePlayer player) {
		this.player = player;
	}

	@Override
	public final void onPlaybackStateChanged(int playbackState) {
		player.player.getPlayWhenReady();
		char[] chars = Constants.CHARS;

		switch (playbackState) {
			case Player.STATE_READY:
				// The surface view is attached again each time the player becomes ready.
				player.player.setVideoSurfaceView(player.surfaceView);
				break;
		}

		// The previous state is kept before it is overwritten, so the switch below can tell
		// entering buffering apart from staying in it.
		int oldState = player.state;
		player.state = playbackState;

		switch (playbackState) {
			case Player.STATE_IDLE:
				break;
			case Player.STATE_BUFFERING:
				if (oldState != Player.STATE_BUFFERING) {
					// Posted only on entering buffering, with arg1 1, so repeated BUFFERING
					// callbacks send no duplicate start message.
					player.handler.obtainMessage(102, 1, 0).sendToTarget();
				}
				break;
			case Player.STATE_READY:
				// This re-arms the one-shot flag that PlayerEventReceiver clears after
				// re-preparing on a critical error.
				player.autoPlay = true;
				player.initialize(true);
				// The end-of-buffering message, with arg1 0, is sent only after buffering, so a
				// move from IDLE to READY posts none.
				if (oldState == Player.STATE_BUFFERING) {
					player.handler.obtainMessage(102, 0, 0).sendToTarget();
				}
				break;
			case Player.STATE_ENDED:
				player.handler.obtainMessage(106).sendToTarget();
				break;
		}
		// Sent for every state, IDLE included, with arg1 as playWhenReady and arg2 as the new
		// state.
		player.handler.obtainMessage(105, player.player.getPlayWhenReady() ? 1 : 0, playbackState).sendToTarget();
	}

	@Override
	public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		char[] chars = Constants.CHARS;
	}

	@Override
	public final void onTracksChanged(Tracks currentTracks) {
		// For an open URL no tracks are collected, cached selections are not reapplied and
		// nothing is broadcast.
		if (player.playbackRequest.isOpenUrl) {
			return;
		} else {
			TrackInfo[] allTracks = player.collectTracks();
			TrackInfo[] tracks = player.collectSelectableTracks();
			// Both track lists travel together in one message, as a Pair of all tracks and
			// selectable tracks.
			player.handler.obtainMessage(104, Pair.create(allTracks, tracks)).sendToTarget();
			try {
				// A JSON failure in analytics is only logged, so caption saving, track reapplying
				// and the broadcast still run.
				Reports.storeTracks(player.analytics, tracks);
			} catch (JSONException e) {
				Log.getStackTraceString(e);
				char[] chars = Constants.CHARS;
			}

			// The selected caption's label is remembered for the next item.
			if (player.context != null) {
				final android.content.Context context = player.context;
				new Thread(() -> {
					for (TrackInfo track : tracks) {
						// Only the first selectable track of type 3 that has a label is stored.
						// When there is none, the saved value is left unchanged.
						if (track.type == 3 && track.label != null) {
							context.getSharedPreferences("com_ralronia_aegis_session", android.content.Context.MODE_PRIVATE).edit()
									.putString("caption", track.label).apply();
							break;
						}
					}
				}).start();
			}

			// Reapply track selections cached before the tracks were available
			if (!player.playbackRequest.settings.isOffline()) {
				// Cached selections are applied once and then cleared. Offline playback skips this
				// step and leaves the cache in place.
				if (player.cachedTracks != null) {
					if (player.cachedTracks.length > 0) {
						char[] chars = Constants.CHARS;
						for (TrackInfo track : player.cachedTracks) {
							try {
								// A NullPointerException from one selection is caught so the
								// remaining cached tracks are still tried.
								player.selectTrack(track);
							} catch (NullPointerException e) {
								Log.getStackTraceString(e);
								char[] chars2 = Constants.CHARS;
							}
						}
						player.cachedTracks = null;
					}
				}
			}
			// The flag is computed after the cached selections have been reapplied, and it is sent
			// as a local broadcast.
			boolean adaptive = player.hasMultipleVideoTracksNow();
			Intent intent = new Intent("action_playback_data");
			intent.putExtra("is_adaptive_playback", adaptive);
			LocalBroadcastManager.getInstance(player.context).sendBroadcast(intent);
		}
	}

	@Override
	public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
		char[] chars = Constants.CHARS;
		// The speed goes out as a boxed Float in message 107 and is also saved under "speed".
		player.handler.obtainMessage(107, Float.valueOf(parameters.speed)).sendToTarget();
		// The speed is remembered for the next item.
		final android.content.Context context = player.context;
		new Thread(() -> context.getSharedPreferences("com_ralronia_aegis_session", android.content.Context.MODE_PRIVATE).edit()
				.putFloat("speed", parameters.speed).apply()).start();
	}

	@Override
	public final void onTimelineChanged(Timeline timeline, int reason) {
		PlayerInfo info = new PlayerInfo(timeline);
		// The PlayerInfo built from the timeline is paired with the change reason in message 109.
		player.handler.obtainMessage(109, Pair.create(info, reason)).sendToTarget();
	}

	@Override
	public final void onIsPlayingChanged(boolean isPlaying) {
		// Uses the same message shape as the state callback, but here arg1 is isPlaying, and arg2
		// is read from the player at call time.
		player.handler.obtainMessage(105, isPlaying ? 1 : 0, player.player.getPlaybackState()).sendToTarget();
	}

	@Override
	public final void onCues(CueGroup cueGroup) {
		// hostRef.get() can return null. A non-null value must be a CalvaRixView for this cast to
		// succeed.
		CalvaRixView view = (CalvaRixView) player.hostRef.get();
		// Cues are dropped when no view is present.
		if (view != null) {
			((SubtitleView) view.subtitleView).setCues(cueGroup.cues);
		}
	}

	@Override
	public final void onVideoSizeChanged(VideoSize size) {
		player.applyVideoSize(size);
	}

	@Override
	public final void onMediaMetadataChanged(MediaMetadata metadata) {
		// Unimplemented
	}
}
