package com.ralronia.aegis.player.internal.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import util.ViewUtils;

import jobs.Task;
import jobs.Dispatchers;
import jobs.SingleTask;
import jobs.MultiTask;

import cachelimits.SizeLimiter;

import dispatch.DispatchTarget;
import dispatch.Dispatcher;

import workresult.InputData;
import workresult.WorkFailure;
import workresult.WorkResult;

import coroutines.CoroutineJob;
import coroutines.CoroutineScope;
import coroutines.JobKey;

import coroutineutil.CoroutineUtils;

import videocache.VideoCache;

import preload.SubtitlePreloadCoroutine;

import strings.StringMatcher;

/**
 * Background work that preloads a manifest, captions, poster and metadata, all taken from its
 * input data.
 */
public final class VideoPreloadWorker extends Worker {
  public final String tag = "VideoPreloadWorker";

  public static SizeLimiter sizeLimiter;
  public static VideoCache cache;

  static {
    sizeLimiter = new SizeLimiter(5);
  }

  public VideoPreloadWorker(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  @Override
  public final WorkResult doWork() {
    try {
      String manifestUri = this.workerParams.inputData.getString("manifest_uri");
      Object captionUrlsValue = this.workerParams.inputData.values.get("caption_urls");
      // Each caption array is null when absent or not stored as String[]. The three may differ.
      String[] captionUrls = captionUrlsValue instanceof String[] ? (String[]) captionUrlsValue : null;
      Object captionLabelsValue = this.workerParams.inputData.values.get("caption_labels");
      String[] captionLabels = captionLabelsValue instanceof String[] ? (String[]) captionLabelsValue : null;
      Object captionLangsValue = this.workerParams.inputData.values.get("caption_langs");
      String[] captionLangs = captionLangsValue instanceof String[] ? (String[]) captionLangsValue : null;
      String posterUrl = this.workerParams.inputData.getString("poster_url");
      String meta = this.workerParams.inputData.getString("meta_data");
      String metaUrl = this.workerParams.inputData.getString("meta_url");
      String mediaId = this.workerParams.inputData.getString("media_id");
      String languageCode = this.workerParams.inputData.getString("language_code");
      boolean audioOnly = this.workerParams.inputData.getBooleanValue("audio_only");

      if (manifestUri == null) {
        String unusedTag = InputData.TAG;
      }
      // A null uri becomes the string "null" here and maps to video/x-unknown.
      String manifestPath = String.valueOf(manifestUri);
      // MIME type by extension: .mpd is DASH, .m3u8 is HLS, anything else is unknown.
      String manifestExtension = StringMatcher.endsWith(manifestPath, ".mpd", true) ? "application/dash+xml"
          : StringMatcher.endsWith(manifestPath, ".m3u8", true) ? "application/x-mpegURL" : "video/x-unknown";
      // These are inside the outer try, so an exception from a check becomes WorkFailure.
      ViewUtils.checkNotNull(mediaId);
      ViewUtils.checkNotNull(meta);
      ViewUtils.checkNotNull(metaUrl);
      // Megabytes to bytes. For example, a value of 5 gives 5 * 1024 * 1024 = 5,242,880 bytes.
      long preloadCacheSize = sizeLimiter.sizeInMegabytes * 1024L * 1024L;

      try {
        SubtitlePreloadCoroutine coroutine = new SubtitlePreloadCoroutine(
            Uri.parse(manifestUri), manifestExtension, captionUrls, this, captionLabels, captionLangs,
            posterUrl, mediaId, metaUrl, languageCode, meta, preloadCacheSize, null
            );
        CoroutineScope scope = CoroutineScope.EMPTY;
        DispatchTarget ioDispatcher = Dispatchers.IO;
        // (2 & 1) is 0, so the IO dispatcher is always chosen.
        CoroutineJob context = (2 & 1) != 0 ? scope : ioDispatcher;
        int start;
        // (2 & 2) is 2, so start is always 1 and MultiTask is used below.
        if ((2 & 2) != 0) {
          start = 1;
        } else {
          start = 0;
        }
        CoroutineJob job = CoroutineUtils.newContext(scope, context, true);
        Dispatcher defaultDispatcher = Dispatchers.DEFAULT;
        // The default dispatcher is added only when the context lacks a JobKey entry.
        if (job != defaultDispatcher && job.get(JobKey.KEY) == null) {
          job = job.plus(defaultDispatcher);
        }
        if (start == 0) {
          throw null;
        }
        Task coroutineJobImpl = start == 2 ? new SingleTask(job, coroutine) : new MultiTask(job, true);
        coroutineJobImpl.startCoroutine(start, coroutineJobImpl, coroutine);
      } catch (Exception e) {
        Log.d(this.tag, e.toString());
      }
      return WorkResult.success();
    } catch (Exception e) {
      return new WorkFailure();
    }
  }
}
