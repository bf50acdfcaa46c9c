package preload;

import androidx.media3.common.MediaItem;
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

        ResultKt.throwOnFailure($result);
        MediaItem info = new MediaItem.Builder().setUri(this.uri).setMimeType(mimeType).build();

        // Subtitles are attached only when at least one subtitle URI is given.
        if (this.subtitleUris != null && this.subtitleUris.length != 0) {
            try {
                String[] urls = this.subtitleUris;
                ArrayList arrayList = new ArrayList();
                int length = urls.length;
                int index = 0;
                // Both counters advance together. labels and languages are read by the same
                // position, so each must be at least as long as subtitleUris. A shorter array
                // throws, and the catch below drops every subtitle.
                int i = 0;

                while (index < length) {
                    String str6 = urls[index];
                    Uri parse = Uri.parse(str6);
                    MediaItem.SubtitleConfiguration.Builder trackBuilder = new MediaItem.SubtitleConfiguration.Builder(parse);
                    // Every side-loaded track is typed as WebVTT, whatever its URL holds.
                    String mimeType = "text/vtt";
                    trackBuilder.setMimeType(mimeType);
                    String label = null;
                    // labels[i] fills e and languages[i] fills f. Either array may be null on its
                    // own.
                    trackBuilder.setLabel(this.labels != null ? this.labels[i] : null);
                    if (this.languages != null) {
                        label = this.languages[i];
                    }
                    trackBuilder.setLanguage(label);
                    MediaItem.SubtitleConfiguration subtitle = trackBuilder.build();
                    arrayList.add(subtitle);
                    i++;
                    index++;
                }

                // info is replaced only after every entry is built. A failure partway keeps the
                // original with no subtitles.
                info = info.buildUpon().setSubtitleConfigurations(ImmutableList.copyOf(arrayList)).build();
            } catch (Exception e) {
                // on failure the media item is preloaded without the side-loaded subtitles
            }
        }

        // Only the exact DASH MIME type takes this branch. Every other type goes to the else
        // branch, which differs only in source class and numeric codes.
        boolean match = Intrinsics.areEqual(mimeType, "application/dash+xml");

        long preloadBytes = this.cacheSizeBytes;
        if (match) {
            CacheDataSource.Factory f2 = VideoPreloadWorker.mCacheDataSource;
            // A null shared cache never reaches a data source: this branch ends in a throw.
            if (f2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCacheDataSource");
                throw null;
            }
            Executor a2 = Runnable::run;
            Downloader dataSource = new DashDownloader(info, f2, a2);
            String str = this.posterUrl;
            // The poster and meta pre-cache starts only when a poster URL is given and non-empty.
            if (str != null && str.length() != 0) {
                Context applicationContext = this.preloadWorker.getApplicationContext();
                String str2 = this.posterUrl;
                String str3 = this.mediaId;
                String str4 = this.metaUrl;
                String str5 = this.languageCode;
                String str6 = this.metaData;

                PosterMetaCoroutine licenseTask = new PosterMetaCoroutine(applicationContext, this.preloadWorker, str2, str3, str4, str5, str6, null);
                // Nothing here waits for the poster and meta pre-cache before the preload below starts.
                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, licenseTask);
            }

            try {
                PreloadLimit.download(dataSource, preloadBytes);
            } catch (CancellationException cancellationException) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(cancellationException));
            }
        } else {
            CacheDataSource.Factory cache2 = VideoPreloadWorker.mCacheDataSource;
            if (cache2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCacheDataSource");
                throw null;
            }
            Executor a2_2 = Runnable::run;
            Downloader dataSource2 = new HlsDownloader(info, cache2, a2_2);

            String str7 = this.posterUrl;
            if (str7 != null && str7.length() != 0) {
                Context applicationContext2 = this.preloadWorker.getApplicationContext();

                String str8 = this.posterUrl;
                String str9 = this.mediaId;
                String str10 = this.metaUrl;
                String str11 = this.languageCode;
                String str12 = this.metaData;

                PosterMetaCoroutine licenseTask = new PosterMetaCoroutine(applicationContext2, this.preloadWorker, str8, str9, str10, str11, str12, null);

                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, licenseTask);
            }

            try {
                PreloadLimit.download(dataSource2,
                        preloadBytes);

            } catch (CancellationException e3) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(e3));
            }
        }


        // Always completes with the unit value, whether or not preloading succeeded.
        return Unit.INSTANCE;
    }
}
