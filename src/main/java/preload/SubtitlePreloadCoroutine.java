/*
 * Turns one stream URI into a media item, attaching one WebVTT subtitle track per subtitle URL
 * when any are given. It then builds a DASH downloader when the MIME type is the MPD type and an
 * HLS downloader otherwise. Both downloaders use the worker's static cache data source factory and
 * run their steps on the calling thread. When a poster URL is present, a separate poster and meta
 * coroutine is launched in the global scope before the byte-capped preload runs.
 */
package preload;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.dash.offline.DashDownloader;
import androidx.media3.exoplayer.hls.offline.HlsDownloader;
import androidx.media3.exoplayer.offline.Downloader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;


import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import com.google.common.collect.ImmutableList;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import java.util.concurrent.Executor;

/**
 * Builds a media item with optional side-loaded subtitles, may start the poster and meta pre-cache, and then
 * preloads through the shared cache data source.
 */
public final class SubtitlePreloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {


    public final Uri uri;
    public final String mimeType;
    public final String[] subtitleUris;
    public final VideoPreloadWorker preloadWorker;
    public final String[] languages;
    public final String[] labels;
    public final String posterUrl;
    public final String mediaId;
    public final String metaUrl;
    public final String languageCode;
    public final String metaData;
    public final long cacheSizeBytes;

    public SubtitlePreloadCoroutine(Uri uri, String mimeType, String[] subtitleUris, VideoPreloadWorker preloadWorker, String[] labels, String[] languages, String posterUrl, String mediaId, String metaUrl, String languageCode, String metaData, long cacheSizeBytes, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.mimeType = mimeType;
        this.subtitleUris = subtitleUris;
        this.preloadWorker = preloadWorker;
        this.languages = languages;
        this.labels = labels;
        this.posterUrl = posterUrl;
        this.mediaId = mediaId;
        this.metaUrl = metaUrl;
        this.languageCode = languageCode;
        this.metaData = metaData;
        this.cacheSizeBytes = cacheSizeBytes;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SubtitlePreloadCoroutine(uri, mimeType, subtitleUris, preloadWorker, labels, languages, posterUrl, mediaId, metaUrl, languageCode, metaData, cacheSizeBytes, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body and returns the unit value whatever invokeSuspend produces.
        ((SubtitlePreloadCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object $result) {

        // Propagates a failure result handed in by the coroutine machinery before any work starts.
        ResultKt.throwOnFailure($result);
        // Starts from the bare URI and MIME type; subtitles are added afterwards by rebuilding
        // this item.
        MediaItem info = new MediaItem.Builder().setUri(this.uri).setMimeType(mimeType).build();

        // A null or empty subtitle array skips track building and keeps the bare item.
        if (this.subtitleUris != null && this.subtitleUris.length != 0) {
            try {
                String[] urls = this.subtitleUris;
                ArrayList subtitles = new ArrayList();
                int length = urls.length;
                int index = 0;
                // index walks the URL array and i the label and language arrays; both rise
                // together, so they always hold the same value.
                int i = 0;

                while (index < length) {
                    String subtitleUrl = urls[index];
                    Uri subtitleUri = Uri.parse(subtitleUrl);
                    MediaItem.SubtitleConfiguration.Builder trackBuilder = new MediaItem.SubtitleConfiguration.Builder(subtitleUri);
                    // Every track is tagged as WebVTT, whatever the URL points at.
                    trackBuilder.setMimeType(MimeTypes.TEXT_VTT);
                    String language = null;
                    // labels[i] gives the label and languages[i] the language. Either array may be null on its
                    // own.
                    trackBuilder.setLabel(this.labels != null ? this.labels[i] : null);
                    // A labels or languages array shorter than subtitleUris throws out of bounds
                    // here or just above, and the catch below then drops every track: three URLs
                    // with two labels lose all three subtitles, not only the third.
                    if (this.languages != null) {
                        language = this.languages[i];
                    }
                    trackBuilder.setLanguage(language);
                    MediaItem.SubtitleConfiguration subtitle = trackBuilder.build();
                    subtitles.add(subtitle);
                    i++;
                    index++;
                }

                // buildUpon keeps the URI and MIME type set above and only replaces the subtitle
                // list.
                info = info.buildUpon().setSubtitleConfigurations(ImmutableList.copyOf(subtitles)).build();
            } catch (Exception e) {
                // on failure the media item is preloaded without the side-loaded subtitles
            }
        }

        // The comparison is null-safe; a null MIME type or any type other than MPD takes the HLS
        // branch below.
        boolean isDash = Intrinsics.areEqual(mimeType, MimeTypes.APPLICATION_MPD);

        long preloadBytes = this.cacheSizeBytes;
        if (isDash) {
            // Shared static factory on the worker; while it is still unset, the Kotlin
            // uninitialized-property error is thrown and the preload stops here.
            CacheDataSource.Factory cacheFactory = VideoPreloadWorker.mCacheDataSource;
            if (cacheFactory == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCacheDataSource");
                throw null;
            }
            // Runs each download step directly on the thread that calls download, so this
            // coroutine performs the work itself.
            Executor executor = Runnable::run;
            Downloader downloader = new DashDownloader(info, cacheFactory, executor);
            // The poster and meta pre-cache starts only when a poster URL is given and non-empty.
            if (posterUrl != null && posterUrl.length() != 0) {
                Context applicationContext = this.preloadWorker.getApplicationContext();

                // The poster task gets the application context, the worker and the meta fields
                // exactly as this coroutine received them.
                PosterMetaCoroutine posterMetaTask = new PosterMetaCoroutine(applicationContext, this.preloadWorker, posterUrl, mediaId, metaUrl, languageCode, metaData, null);
                // Nothing here waits for the poster and meta pre-cache before the preload below starts.
                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, posterMetaTask);
            }

            try {
                // The byte cap comes from cacheSizeBytes; a cancellation is logged under the
                // worker's tag and the method still returns normally, while any other exception is
                // not caught here.
                PreloadLimit.download(downloader, preloadBytes);
            } catch (CancellationException cancellationException) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(cancellationException));
            }
        } else {
            CacheDataSource.Factory cacheFactory = VideoPreloadWorker.mCacheDataSource;
            if (cacheFactory == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCacheDataSource");
                throw null;
            }
            Executor executor = Runnable::run;
            // Same steps as the DASH branch, with an HLS downloader over the same item and cache
            // factory.
            Downloader downloader = new HlsDownloader(info, cacheFactory, executor);

            if (posterUrl != null && posterUrl.length() != 0) {
                Context applicationContext = this.preloadWorker.getApplicationContext();

                PosterMetaCoroutine posterMetaTask = new PosterMetaCoroutine(applicationContext, this.preloadWorker, posterUrl, mediaId, metaUrl, languageCode, metaData, null);

                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, posterMetaTask);
            }

            try {
                PreloadLimit.download(downloader,
                        preloadBytes);

            } catch (CancellationException cancellationException) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(cancellationException));
            }
        }


        // The result is always the unit value, so the caller learns nothing about how much was
        // preloaded.
        return Unit.INSTANCE;
    }
}
