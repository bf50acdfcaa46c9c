/*
 * A WorkManager worker that reads a manifest URI plus caption, poster and metadata inputs and
 * hands them to SubtitlePreloadCoroutine, launched in GlobalScope on the IO dispatcher. The cache
 * size comes from the shared static sizeLimiter. The worker reports success as soon as the launch
 * returns, without waiting for the coroutine.
 */
package com.ralronia.aegis.player.internal.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import cachelimits.SizeLimiter;

import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.cache.CacheDataSource;

import preload.SubtitlePreloadCoroutine;

import kotlin.text.StringsKt;

public final class VideoPreloadWorker extends Worker {
  public final String tag = "VideoPreloadWorker";

  /**
   * This is shared by every worker in the process and built once, when the class loads.
   */
  public static SizeLimiter sizeLimiter;
  public static CacheDataSource.Factory mCacheDataSource;

  static {
    sizeLimiter = new SizeLimiter(5);
  }

  public VideoPreloadWorker(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  @Override
  public final Result doWork() {
    try {
      String manifestUri = getInputData().getString("manifest_uri");
      Object captionUrlsValue = getInputData().getKeyValueMap().get("caption_urls");
      // Caption arrays are kept only when the stored value is a String array; a missing key or any
      // other type gives null.
      String[] captionUrls = captionUrlsValue instanceof String[] ? (String[]) captionUrlsValue : null;
      Object captionLabelsValue = getInputData().getKeyValueMap().get("caption_labels");
      String[] captionLabels = captionLabelsValue instanceof String[] ? (String[]) captionLabelsValue : null;
      Object captionLangsValue = getInputData().getKeyValueMap().get("caption_langs");
      String[] captionLangs = captionLangsValue instanceof String[] ? (String[]) captionLangsValue : null;
      String posterUrl = getInputData().getString("poster_url");
      String meta = getInputData().getString("meta_data");
      String metaUrl = getInputData().getString("meta_url");
      String mediaId = getInputData().getString("media_id");
      String languageCode = getInputData().getString("language_code");
      boolean audioOnly = getInputData().getBoolean("audio_only", false);

      String manifestPath = String.valueOf(manifestUri);
      // The suffix test ignores case: a path ending in .MPD gives DASH and .m3u8 gives HLS.
      // Anything else gives unknown video, including a URI with a query after the extension, or a
      // null URI, which becomes the text null.
      String manifestMimeType = StringsKt.endsWith(manifestPath, ".mpd", true) ? MimeTypes.APPLICATION_MPD
          : StringsKt.endsWith(manifestPath, ".m3u8", true) ? MimeTypes.APPLICATION_M3U8 : MimeTypes.VIDEO_UNKNOWN;
      // A null media id, meta or meta URL throws here, and the outer catch returns failure.
      Intrinsics.checkNotNull(mediaId);
      Intrinsics.checkNotNull(meta);
      Intrinsics.checkNotNull(metaUrl);
      // The 1024L factors make this long arithmetic, so a large size does not overflow int; a
      // limit of 2 gives 2,097,152 bytes.
      long preloadCacheSize = sizeLimiter.sizeInMegabytes * 1024L * 1024L;

      try {
        SubtitlePreloadCoroutine coroutine = new SubtitlePreloadCoroutine(
            Uri.parse(manifestUri), manifestMimeType, captionUrls, this, captionLabels, captionLangs,
            posterUrl, mediaId, metaUrl, languageCode, meta, preloadCacheSize, null
            );
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, coroutine);
      } catch (Exception e) {
        // Errors while building or launching the coroutine are only logged, and the worker still
        // reports success.
        Log.d(this.tag, e.toString());
      }
      return Result.success();
    } catch (Exception e) {
      return Result.failure();
    }
  }
}
