/*
 * Plays a stream from a source URI with an optional Widevine license URI. onRequest reads both
 * URIs from the request's media item, installs a shared cookie manager when the process has none,
 * builds mediaTrack from the request JSON and posts message 2. createMediaItem reads the URIs that
 * onRequest stored. buildError maps an ExoPlaybackException to a numeric code, a message from
 * ErrorMessages and an ErrorDetail, and PlayerEventReceiver uses that code to choose how to react.
 */
package app.player3;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.player.callbacks.MediaItem;
import errors.ErrorDetail;
import model.MediaTrack2;
import app.player2.DrmLevel;
import app.support.Constants;
import app.analytics.ViewController;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Player for a stream given by a source URI and an optional DRM license URI.
 */
public final class VideoPlayerImpl extends BasePlayer {

	/* Default cookie manager */
	public static final CookieManager cookieManager;

	/**
	 * Parsed from mediaInfo.label in onRequest and read by createMediaItem.
	 */
	public Uri sourceUri;
	/**
	 * Null when mediaInfo.category is null, in which case createMediaItem adds no DRM.
	 */
	public Uri licenseUri;

	static {
		// Accept cookies only from the original server
		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	@Override
	public final void prepareOffline() {
		// Nothing to do
	}

	@Override
	public final MediaTrack2 getCurrentTrack() {
		// Returns the track that onRequest built, or the empty MediaTrack2 it falls back to.
		return mediaTrack;
	}

	@Override
	public final androidx.media3.common.MediaItem createMediaItem(String userAgent, DrmLevel drmLevel) {

		androidx.media3.common.MediaItem.Builder builder = new androidx.media3.common.MediaItem.Builder();
		builder.setUri(sourceUri);

		androidx.media3.common.MediaItem.DrmConfiguration drmConfiguration = null;
		// DRM is configured only when licenseUri is set; otherwise the item gets a null DRM
		// configuration.
		if (licenseUri != null) {
			// Uses the Widevine scheme with only a license URI, with no extra request headers or
			// options.
			drmConfiguration = new androidx.media3.common.MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
					.setLicenseUri(licenseUri)
					.build();
		}

		builder.setDrmConfiguration(drmConfiguration);

		return builder.build();
	}

	@Override
	public final PlaybackError buildError(ExoPlaybackException error) {

		// responseCode stays -1 unless an InvalidResponseCodeException supplies the HTTP status.
		int code, responseCode;
		Exception exception;
		String source = "unexpected";
		String uri = null;

		// Any type other than source or renderer is handled as an unexpected runtime exception.
		switch (error.type) {
			case ExoPlaybackException.TYPE_SOURCE:
				responseCode = -1;
				source = "source";
				exception = error.getSourceException();
				// The checks run in order and the first match decides the code.
				if (exception instanceof MediaDrmCallbackException) {
					code = 5155;
				} else if (exception instanceof HttpDataSource.HttpDataSourceException) {
					try {
						// If the data spec or its URI is null, uri stays null and the non-m3u8
						// codes apply.
						uri = ((HttpDataSource.HttpDataSourceException) exception).dataSpec.uri.toString();
					} catch (NullPointerException npe) { //Ignore
					}
					if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
						responseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;
					}
					// Example: HTTP 404 on a URI containing "m3u8" gives 5132, and 503 elsewhere
					// gives 5113. A non-HTTP failure keeps responseCode -1, giving 5162 or 5114.
					if (uri != null && uri.contains("m3u8")) {
						if (responseCode >= 400 && responseCode < 500) { // 4xx error
							code = 5132;
						} else if (responseCode >= 500 && responseCode < 600) { // 5xx error
							code = 5133;
						} else {
							code = 5162;
						}
					} else {
						if (responseCode >= 400 && responseCode < 500) { // 4xx error
							code = 5112;
						} else if (responseCode >= 500 && responseCode < 600) { // 5xx error
							code = 5113;
						} else {
							code = 5114;
						}
					}
				} else if (exception instanceof ParserException) {
					code = 6130;
				} else if (exception instanceof FileDataSource.FileDataSourceException) {
					code = 5162;
				} else {
					code = 5110;
				}
				break;
			case ExoPlaybackException.TYPE_RENDERER:
				responseCode = -1;
				source = "renderer";
				exception = error.getRendererException();
				if (exception instanceof MediaCodec.CryptoException) {
					int cryptoCode = ((MediaCodec.CryptoException) exception).getErrorCode();
					// The five known crypto error codes map to 6190 through 6194, and any other
					// crypto code gives 6196.
					switch (cryptoCode) {
						case MediaCodec.CryptoException.ERROR_NO_KEY:
							code = 6190;
							break;
						case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
							code = 6191;
							break;
						case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
							code = 6192;
							break;
						case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
							code = 6193;
							break;
						case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
							code = 6194;
							break;
						default:
							code = 6196;
							break;
					}
				} else if (exception instanceof DecoderException) {
					code = 6122;
				} else {
					code = 6120;
				}
				break;
			default:
				RuntimeException unexpected = error.getUnexpectedException();
				exception = unexpected;
				responseCode = -1;
				// A surface error gives 6121, which PlayerEventReceiver ignores while the player
				// is suspended.
				if (isSurfaceError(unexpected)) {
					code = 6121;
				} else {
					code = 6101;
				}
				break;
		}

		// The URI is filled in only for HTTP data source failures. The stack trace is taken from
		// the inner exception, not from the wrapper.
		ErrorDetail detail = new ErrorDetail(responseCode, source, uri, Log.getStackTraceString(exception));
		detail.toString();
		Log.getStackTraceString(error);
		char[] chars = Constants.CHARS;

		String description = ErrorMessages.getMessage(code);
		return new PlaybackError(code, description, detail);
	}

	@Override
	public final void stop() {
		super.stop();
	}

	@Override
	public final void releaseResources() {
		super.releaseResources();
	}

	@Override
	public final void onRequest(PlaybackRequest request) {

		MediaItem mediaItem;
		// Any failure reading the media item reports 4101 and returns. In that case mediaTrack is
		// not built and message 2 is never sent.
		try {
			// A null mediaInfo throws here and ends in the 4101 report below.
			mediaItem = request.mediaInfo;
			sourceUri = Uri.parse(mediaItem.label);
			licenseUri = mediaItem.category != null ? Uri.parse(mediaItem.category) : null;
		} catch (Exception e) {
			Log.getStackTraceString(e);
			char[] chars = Constants.CHARS;
			String description = ErrorMessages.getMessage(4101);
			// The detail records the exception's simple class name as the source and its message
			// as the text.
			ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, e.getMessage());
			handler.obtainMessage(
					1,
					new PlaybackError(4101, description, detail)
			).sendToTarget();
			return;
		}

		// Add default cookie manager
		if (CookieHandler.getDefault() == null) {
			// The cookie manager is set as the process-wide default only when no default exists,
			// so a handler that is already installed is kept.
			CookieHandler.setDefault(cookieManager);
		}

		try {
			// A failure while building the track falls back to an empty MediaTrack2, so message 2
			// is still posted.
			JsonConfig config = new JsonConfig(request.json);
			mediaTrack = config.buildMediaItem(mediaItem.licenseUrl, mediaItem.extras, "", null);
		} catch (Exception e) {
			Log.getStackTraceString(e);
			char[] chars = Constants.CHARS;
			mediaTrack = new MediaTrack2();
		}

		// Posted only after mediaTrack has been assigned, on either the success path or the
		// fallback path.
		handler.obtainMessage(2).sendToTarget();
	}

	public VideoPlayerImpl(Context context, androidx.media3.common.Player player, SurfaceView surfaceView, ViewController controller) {
		super(context, player, surfaceView, controller);
	}
}
