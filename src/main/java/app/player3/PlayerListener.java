package app.player3;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import org.json.JSONException;

import broadcast.LocalBroadcaster;
import core.MediaTimeline;
import core.MetadataInfo;
import core.PlaybackRate;
import core.PlayerEvents;
import core.TrackGroups;
import core.VideoDimensions;
import events.CueListener;
import model.TrackInfo;
import app.support.Constants;
import text.CueData;
import util.ViewUtils;

/**
 * Forwards player events to the owning player.
 */
public final class PlayerListener implements PlayerEvents {

	public final BasePlayer player;

	public PlayerListener(BasePlayer player) {
		this.player = player;
	}

	@Override
	public final void onPlaybackStateChanged(int playbackState) {
		player.player.isReady();
		char[] chars = Constants.CHARS;

		// Entering state 3 reattaches the surface view.
		switch (playbackState) {
			case 3:
				player.player.setSurfaceView(player.surfaceView);
				break;
		}

		// The previous state is kept so that message 102 fires only at edges. It sends arg1 1 on
		// entering 2 and arg1 0 on going from 2 to 3. Leaving 2 for any other state sends no
		// closing 102.
		int oldState = player.state;
		player.state = playbackState;

		switch (playbackState) {
			case 1:
				break;
			case 2:
				if (oldState != 2) {
					player.handler.obtainMessage(102, 1, 0).sendToTarget();
				}
				break;
			case 3:
				// Re-arms autoPlay, so the receiver's one-time critical-error prepare can run
				// again.
				player.autoPlay = true;
				player.initialize(true);
				if (oldState == 2) {
					player.handler.obtainMessage(102, 0, 0).sendToTarget();
				}
				break;
			case 4:
				player.handler.obtainMessage(106).sendToTarget();
				break;
		}
		// Message 105 goes out on every state change, with arg1 as the ready flag and arg2 as the
		// new state. onPlayingChanged also sends 105, with arg1 as the playing flag.
		player.handler.obtainMessage(105, player.player.isReady() ? 1 : 0, playbackState).sendToTarget();
	}

	@Override
	public final void onPlayWhenReadyChanged(boolean playWhenReady) {
		char[] chars = Constants.CHARS;
	}

	@Override
	public final void onTracksChanged(TrackGroups manifest) {
		// With request autoplay set, no tracks are collected, cached selections are not reapplied
		// and nothing is broadcast.
		if (player.playbackRequest.autoplay) {
			return;
		} else {
			TrackInfo[] groups = player.collectTracks();
			TrackInfo[] tracks = player.collectSelectableTracks();
			player.handler.obtainMessage(104, Pair.create(groups, tracks)).sendToTarget();
			try {
				ViewUtils.storeTracks(player.analytics, tracks);
			} catch (JSONException e) {
				Log.getStackTraceString(e);
				char[] chars = Constants.CHARS;
			}

			if (player.context != null) {
				new Thread(new oa.q_2(this, 28, tracks)).start();
			}

			// Reapply track selections cached before the tracks were available
			if (!player.playbackRequest.settings.isEnabled()) {
				// The cache is cleared only when non-empty, so an empty array is left in place.
				if (player.cachedTracks != null) {
					if (player.cachedTracks.length > 0) {
						char[] chars = Constants.CHARS;
						for (TrackInfo track : player.cachedTracks) {
							try {
								// A selection that throws NullPointerException is skipped so that
								// the remaining tracks still apply.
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
			boolean adaptive = player.hasMultipleVideoTracksNow();
			Intent intent = new Intent("action_playback_data");
			intent.putExtra("is_adaptive_playback", adaptive);
			LocalBroadcaster.getInstance(player.context).sendBroadcast(intent);
		}
	}

	@Override
	public final void onPlaybackRateChanged(PlaybackRate quality) {
		char[] chars = Constants.CHARS;
		player.handler.obtainMessage(107, Float.valueOf(quality.rate)).sendToTarget();
		new Thread(new oa.q_2(this, 27, quality)).start();
	}

	@Override
	public final void onTimelineChanged(MediaTimeline timeline, int reason) {
		MediaSource mediaItem = new MediaSource(timeline);
		player.handler.obtainMessage(109, Pair.create(mediaItem, reason)).sendToTarget();
	}

	@Override
	public final void onPlayingChanged(int reason, boolean isPlaying) {
		player.handler.obtainMessage(105, isPlaying ? 1 : 0, player.player.getState()).sendToTarget();
	}

	@Override
	public final void onCues(CueData errors) {
		CueListener ev = player.hostRef.get();
		// Cues are dropped when no listener is present.
		if (ev != null) {
			ev.onCues(errors);
		}
	}

	@Override
	public final void onVideoSizeChanged(VideoDimensions size) {
		player.applyVideoSize(size);
	}

	@Override
	public final void onMetadataChanged(MetadataInfo metadata) {
		// Unimplemented
	}
}
