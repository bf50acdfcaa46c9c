/*
 * Takes broadcasts for one BasePlayer and either updates that player's state or decides how a
 * playback failure is handled. The error path turns the serialized exception into a PlaybackError.
 * A 6121 code is skipped while the player is suspended, and 2036 and 2039 are rebroadcast as a
 * retry request. Any other code may trigger an L1 to L3 DRM fallback, a single re-prepare, or an
 * error message posted as 108. A kind 0 instance and an error instance that share a player work
 * together through totalPlayedMs and resumeDone, which the progress broadcasts set and the error
 * path reads.
 */
package app.player3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import app.bridge2.ErrorMessages;
import errors.ErrorDetail;
import app.player2.DrmLevel;
import app.support.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behaviour is fixed by kind. Kind 0 reads progress, resume and enforcement broadcasts. Any other
 * kind treats the intent as carrying an ExoPlaybackException.
 */
public final class PlayerEventReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor, so one receiver instance only ever runs one branch of
	 * onReceive.
	 */
	public final int kind;
	public final BasePlayer player;

	public PlayerEventReceiver (BasePlayer player, int kind) {
		this.kind = kind;
		this.player = player;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (kind) {
			case 0:
				if (intent != null) {
					String action = intent.getAction();
					if ("action_vdo_tc_tp".equals(action)) {
						// Both totals default to 0 when the extra is missing, and a totalPlayedMs
						// of 0 is what allows the DRM fallback and the removal of DRM codes from
						// the critical list further down.
						player.totalPlayedMs = intent.getLongExtra("vdo_total_played", 0L);
						player.totalCoveredMs = intent.getLongExtra("vdo_total_covered", 0L);
					} else if ("server_resume_setting_action".equals(action)) {
						TimeRange range = intent.getParcelableExtra("server_resume_setting");
						player.restorePosition(range);
					} else if ("enf_blocked_action".equals(action)) {
						// Defaults to false when the extra is absent, and a true value blocks the
						// L1 to L3 fallback in the error branch.
						player.resumeDone = intent.getBooleanExtra("enf_blocked", false);
					}
				}
				break;
			default:
				if (intent != null) {
					// The extra must hold an ExoPlaybackException, because the cast happens before
					// buildError maps it to a numeric code.
					PlaybackError error = player.buildError((ExoPlaybackException) intent.getSerializableExtra("vdo_playback_exception"));
					// VideoPlayerImpl.buildError gives 6121 for a surface error, so such errors
					// are silently dropped only while the player is suspended.
					if (!player.suspended || error.code != 6121) {
						int code = error.code;
						if (code != 2036 && code != 2039) {
							// Stays empty when the request JSON is null or cannot be parsed, so no
							// fallback happens and no code is removed from the critical list.
							List<Integer> drmCodes = new ArrayList<>();
							try {
								String json = player.playbackRequest.json;
								if (json == null) {
									throw new JSONException("null not allowed");
								}
								JSONObject root = new JSONObject(json);
								// If "dash" or "errorCodesAL3" is missing, or an element is not an
								// int, the inner catch keeps whatever was read before the failure,
								// for example [6190, "x"] yields [6190].
								List<Integer> listedCodes = new ArrayList<>();
								try {
									JSONObject dashLevels = root.getJSONObject("dash");
									JSONArray codesArray = dashLevels.getJSONArray("errorCodesAL3");
									for (int i = 0; i < codesArray.length(); i++) {
										listedCodes.add(codesArray.getInt(i));
									}
								} catch (Exception e) {
									Log.getStackTraceString(e);
									char[] chars = Constants.CHARS;
								}
								drmCodes = listedCodes;
							} catch (Exception ee) {
								Log.getStackTraceString(ee);
								char[] chars = Constants.CHARS;
							}
							// Example: code 6190 is listed, nothing has played, resumeDone is
							// false and the level is L1, so the error is reported as handled and
							// playback is rebuilt at L3. Once the level is L3 this test fails, so
							// the fallback runs at most once per L1 setup.
							if (player.totalPlayedMs == 0L && !player.resumeDone && drmCodes.contains(code) && player.drmLevel == DrmLevel.L1) {
								BasePlayer.reportHandledError(player, error);
								// The level is lowered before setupPlayer runs, so the rebuild
								// happens with L3 already set.
								player.drmLevel = DrmLevel.L3;
								try {
									player.setupPlayer();
									return;
								} catch (Exception e) {
									String trace = Log.getStackTraceString(e);
									char[] chars = Constants.CHARS;
									ErrorDetail detail = new ErrorDetail(-1, "retryfail", null, trace);
									int retryCode;
									// UnsupportedDrmException reason 1 gives 1251 and other reasons
									// give 6151. Any other exception gives 6101.
									if (e instanceof UnsupportedDrmException) {
										if (((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
											retryCode = 1251;
										} else {
											retryCode = 6151;
										}
									} else {
										retryCode = 6101;
									}
									// The retry failure is posted as message 1, and break leaves
									// the switch without reaching the 108 path.
									player.handler.obtainMessage(
											1,
											new PlaybackError(retryCode, ErrorMessages.getMessage(retryCode), detail)
									).sendToTarget();
									break;
								}
							} else {
								// The list is a fresh copy, so removeAll below never changes
								// ErrorMessages.CRITICAL itself.
								List<Integer> critical = new ArrayList<>(Arrays.asList(ErrorMessages.CRITICAL));
								// Before anything has played, DRM fallback codes are not treated
								// as critical, so they go to message 108 rather than causing a
								// re-prepare.
								if (player.totalPlayedMs == 0L) {
									critical.removeAll(drmCodes);
								}
								// autoPlay acts as a one-shot flag: it is cleared here and set
								// again by PlayerListener only when the player reaches
								// STATE_READY, so there is one re-prepare for each time playback
								// becomes ready.
								if (player.autoPlay && critical.contains(code)) {
									player.autoPlay = false;
									BasePlayer.reportHandledError(player, error);
									player.prepare();
									return;
								}
								player.handler.obtainMessage(108, error).sendToTarget();
								break;
							}
						} else {
							// These two codes skip the JSON lookup entirely and are handed on in a
							// local broadcast that carries the PlaybackError.
							Intent retry = new Intent("vdo-action-retry-playback");
							retry.putExtra("error", error);
							LocalBroadcastManager.getInstance(context).sendBroadcast(retry);
						}
					}
				}
				break;
		}
	}
}
