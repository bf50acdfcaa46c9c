/*
 * Plays an HLS stream described by a metadata service. onRequest resets caption tracks, installs
 * the shared CookieManager as the default cookie handler if none is set, and builds the media
 * track. It then posts a TaskDispatcher with code 0 onto a dedicated network thread. fetchMetadata
 * reads Base64 JSON metadata into mediaUrl, id, title, description and duration, and signals the
 * player handler with message 2, or message 1 carrying a PlaybackError. createMediaItem turns
 * mediaUrl and the caption list into an M3U8 item, and buildError maps player failures to numeric
 * codes.
 */
package app.player3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.offline.Download;

import app.analytics.ViewController;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.download.DownloadInfo;
import app.player.callbacks.MediaItem;
import errors.ErrorDetail;
import model.MediaInfo2;
import model.MediaTrack2;
import model.SubtitleTrack;
import model.Watermark;
import app.player2.DrmLevel;
import app.support.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsPlayer extends BasePlayer {
   /**
    * Static, so every instance shares one cookie store; its policy accepts cookies only from the
    * server that sent them.
    */
   public static final CookieManager cookieManager;
   public String mediaUrl;
   public String metadataJson;
   /**
    * Network work runs on this thread instead of the main thread; it lives until releaseResources
    * quits it.
    */
   public final HandlerThread networkThread = new HandlerThread("PlayerHls:NetworkThread");
   public final Handler networkHandler;

   static {
      cookieManager = new CookieManager();
      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
   }

   public HlsPlayer(Context context, androidx.media3.common.Player playerCore, SurfaceView surfaceView, ViewController viewController) {
      super(context, playerCore, surfaceView, viewController);
      // The thread must be started before getLooper, which otherwise has no looper to return.
      this.networkThread.start();
      this.networkHandler = new Handler(this.networkThread.getLooper());
   }

   @Override
   public final void prepareOffline() {
   }

   /**
    * A blocking request, meant for the network thread. IO and JSON failures on the success path
    * propagate to the caller rather than becoming a PlaybackError. The token is appended to the
    * query as given, without encoding.
    */
   public final void fetchMetadata(String token) throws IOException, JSONException {
      String metadataUrl = new StringBuilder()
            .append(Constants.serverUrl("https://metadata.example/a/?p=hls&o="))
            .append(token)
            .toString();
      HttpURLConnection connection = (HttpURLConnection) new URL(metadataUrl).openConnection();
      connection.setRequestMethod("GET");
      // getResponseCode sends the request and waits for the status line.
      int responseCode = connection.getResponseCode();
      char[] chars = Constants.LOG_CHARS;
      String serverMessage = null;
      Message message;
      if (responseCode == 200) {
         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         StringBuilder builder = new StringBuilder();
         while (true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }
            builder.append(line);
         }
         reader.close();
         String encoded = builder.toString();
         // the metadata response body is Base64-encoded JSON
         String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
         chars = Constants.LOG_CHARS;
         this.metadataJson = decoded;
         JSONObject metadata = new JSONObject(decoded);
         // url, id and title are required, and a missing one throws JSONException; only
         // description is optional, defaulting to "NA".
         this.mediaUrl = metadata.getString("url");
         this.mediaId = metadata.getString("id");
         this.title = metadata.getString("title");
         this.description = metadata.has("description") ? metadata.getString("description") : "NA";
         // The service gives duration as a whole number of seconds in a string, so "90" becomes
         // 90000 ms. A value such as "90.5" makes parseInt throw, which this method does not
         // catch.
         int duration = this.durationMs = Integer.parseInt(metadata.getString("duration")) * 1000;
         this.videoState = new MediaInfo2(1, this.mediaId, this.title, this.description, duration);
         // Bad annotations are only logged, so a faulty watermark never blocks playback.
         try {
            if (metadata.has("annotations")) {
               Watermark[] annotations = Constants.parseAnnotations(metadata.getString("annotations"));
               if (annotations.length != 0) {
                  // Handed to the player handler as task code 1, and only when at least one
                  // annotation parsed.
                  this.handler.post(new TaskDispatcher(this, 1, annotations));
               }
            }
         } catch (Exception e) {
            Log.getStackTraceString(e);
            chars = Constants.LOG_CHARS;
         }
         // The raw decoded metadata is forwarded to analytics as "hlsMeta", and a failure there is
         // only logged.
         try {
            String metadataEvent = this.metadataJson;
            ViewController analytics = this.analytics;
            if (analytics != null) {
               analytics.sendEvent("hlsMeta", metadataEvent);
            }
         } catch (Exception e) {
            Log.getStackTraceString(e);
            chars = Constants.LOG_CHARS;
         }
         // Copies this response's cookies into the default store, so later requests made through
         // the default CookieHandler carry them. The cast relies on onRequest having installed a
         // CookieManager before posting this fetch. Only the first cookie parsed from each header
         // is kept; a response without cookies adds none.
         Map<String, List<String>> headerFields = connection.getHeaderFields();
         if (headerFields != null && headerFields.get("Set-Cookie") != null) {
            CookieManager manager = (CookieManager) CookieHandler.getDefault();
            for (String header : headerFields.get("Set-Cookie")) {
               HttpCookie cookie = HttpCookie.parse(header).get(0);
               manager.getCookieStore().add(null, cookie);
            }
         }
         // Message 2 reports that metadata is loaded and the fields above are set.
         message = this.handler.obtainMessage(2);
      } else {
         // Every status other than 200, including other 2xx and 3xx codes, ends here. An
         // IOException while reading the error body, or no error body at all, leaves "metaError"
         // as the body.
         InputStream errorStream = connection.getErrorStream();
         String errorBody;
         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder builder = new StringBuilder();
            while (true) {
               String line = reader.readLine();
               if (line == null) {
                  break;
               }
               builder.append(line);
            }
            reader.close();
            errorBody = builder.toString();
         } catch (IOException | NullPointerException e) {
            Log.getStackTraceString(e);
            chars = Constants.LOG_CHARS;
            errorBody = "metaError";
         }
         int errorCode;
         // Codes by status: 4xx gives 5122, 5xx gives 5123, anything else gives 5120. Only a 4xx
         // body is read for a server-supplied "message". For example, a 403 whose body decodes to
         // JSON with a message field shows that text; a 503 shows the default text for 5123.
         if (responseCode >= 400 && responseCode < 500) {
            try {
               String decoded = new String(Base64.decode(errorBody, Base64.DEFAULT));
               serverMessage = new JSONObject(decoded).getString("message");
            } catch (Exception ignored) {
               // fall back to the default message for the error code
            }
            errorCode = 5122;
         } else if (responseCode >= 500 && responseCode < 600) {
            errorCode = 5123;
         } else {
            errorCode = 5120;
         }
         // A server message, when present, overrides the stock text for the code.
         String errorMessage = serverMessage == null ? ErrorMessages.getMessage(errorCode) : serverMessage;
         ErrorDetail details = new ErrorDetail(responseCode, "metaError", metadataUrl, errorBody);
         // Message 1 carries the error to the player handler; both branches end in exactly one
         // sendToTarget.
         message = this.handler.obtainMessage(1, new PlaybackError(errorCode, errorMessage, details));
      }
      message.sendToTarget();
   }

   @Override
   public final MediaTrack2 getCurrentTrack() {
      return this.mediaTrack;
   }

   @Override
   public final androidx.media3.common.MediaItem createMediaItem(String userAgent, DrmLevel drmLevel) {
      Uri uri = Uri.parse(this.mediaUrl);
      androidx.media3.common.MediaItem mediaItem = new androidx.media3.common.MediaItem.Builder()
            .setUri(uri)
            .setMimeType(MimeTypes.APPLICATION_M3U8)
            .build();
      // Filled by onRequest. When it is empty, the plain stream item is returned.
      ArrayList tracks = this.captionTracks;
      if (tracks.isEmpty()) {
         return mediaItem;
      }
      try {
         List<androidx.media3.common.MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
         // Every track is declared as WebVTT and keeps its own language and label.
         for (SubtitleTrack track : (ArrayList<SubtitleTrack>) tracks) {
            Uri subtitleUri = Uri.parse(track.url);
            subtitles.add(new androidx.media3.common.MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                  .setMimeType(MimeTypes.TEXT_VTT)
                  .setLanguage(track.language)
                  .setLabel(track.label)
                  .build());
         }
         return mediaItem.buildUpon().setSubtitleConfigurations(subtitles).build();
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
         return mediaItem;
      }
   }

   @Override
   public final PlaybackError buildError(ExoPlaybackException error) {
      int type = error.type;
      // The label stored in the error details: "source", "renderer" or "unexpected" for any other
      // type.
      String source = type == ExoPlaybackException.TYPE_SOURCE ? "source" : type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected";
      int responseCode = -1;
      String failedUri = null;
      Exception cause;
      int errorCode;
      if (type == ExoPlaybackException.TYPE_SOURCE) {
         cause = error.getSourceException();
         if (cause instanceof HttpDataSource.HttpDataSourceException) {
            try {
               failedUri = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
            } catch (NullPointerException ignored) {
               // the failed request carries no URI
            }
            // Only an invalid-response exception carries a status; other HTTP failures keep -1 and
            // so fall to the generic code of their group.
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
               responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
            }
            // playlist requests get their own error codes
            if (failedUri != null && failedUri.contains("m3u8")) {
               if (responseCode >= 400 && responseCode < 500) {
                  errorCode = 5132;
               } else if (responseCode >= 500 && responseCode < 600) {
                  errorCode = 5133;
               } else {
                  errorCode = 5130;
               }
            } else if (responseCode >= 400 && responseCode < 500) {
               errorCode = 5112;
            } else if (responseCode >= 500 && responseCode < 600) {
               errorCode = 5113;
            } else {
               errorCode = 5114;
            }
         } else if (cause instanceof ParserException) {
            errorCode = 6130;
         } else {
            errorCode = 5110;
         }
      } else if (type == ExoPlaybackException.TYPE_RENDERER) {
         cause = error.getRendererException();
         // Decoder failures get 6122; any other renderer failure gets 6120.
         if (cause instanceof DecoderException) {
            errorCode = 6122;
         } else {
            errorCode = 6120;
         }
      } else {
         RuntimeException unexpected = error.getUnexpectedException();
         cause = unexpected;
         // Surface problems get their own code, 6121, separate from other unexpected runtime
         // errors (6101).
         if (BasePlayer.isSurfaceError(unexpected)) {
            errorCode = 6121;
         } else {
            errorCode = 6101;
         }
      }

      // The details keep the HTTP status, source label, failing URI and the cause's stack trace.
      ErrorDetail details = new ErrorDetail(responseCode, source, failedUri, Log.getStackTraceString(cause));
      details.toString();
      Log.getStackTraceString(error);
      char[] chars = Constants.LOG_CHARS;
      String errorMessage = ErrorMessages.getMessage(errorCode);
      return new PlaybackError(errorCode, errorMessage, details);
   }

   @Override
   public final void stop() {
      // Clearing mediaUrl means createMediaItem needs a fresh fetchMetadata after stop.
      super.stop();
      this.mediaUrl = null;
      this.metadataJson = null;
   }

   @Override
   public final void releaseResources() {
      super.releaseResources();
      // Quit runs after the base release, so no new network task can start once the player core is
      // gone.
      this.networkThread.quit();
   }

   @Override
   public final void onRequest(PlaybackRequest request) {
      String json = request.json;
      ArrayList tracks = this.captionTracks;
      try {
         // the caption parser throws JSONException without declaring it
         if (false) {
            throw (JSONException) null;
         }
         // Cleared first so captions from a previous request never leak into this one.
         tracks.clear();
         // Offline playback keeps the caption list empty, so createMediaItem adds no subtitles.
         if (!request.settings.isOffline()) {
            new JsonConfig(json).parseCaptions(tracks);
         }
      } catch (JSONException e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
      }

      // An existing default handler is left in place; fetchMetadata casts the default to
      // CookieManager.
      if (CookieHandler.getDefault() == null) {
         CookieHandler.setDefault(cookieManager);
      }

      try {
         JsonConfig config = new JsonConfig(json);
         Download drmInfo = request.offlineEntry;
         // An offline entry supplies a scrub path; an online request passes an empty string.
         String scrubPath = drmInfo != null ? DownloadInfo.getScrubPath(drmInfo) : "";
         MediaItem params = request.mediaInfo;
         this.mediaTrack = config.buildMediaItem(params.licenseUrl, params.extras, scrubPath, null);
      } catch (Exception e) {
         Log.getStackTraceString(e);
         char[] chars = Constants.LOG_CHARS;
         this.mediaTrack = new MediaTrack2();
      }

      // Posted last, so captions, the cookie handler and mediaTrack are in place before the
      // network task runs.
      this.networkHandler.post(new TaskDispatcher(this, 0, request));
   }
}
