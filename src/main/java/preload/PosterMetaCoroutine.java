/*
 * Pre-caches one item's poster and meta. invoke clones the lambda through create with the given
 * continuation and runs invokeSuspend. invokeSuspend blocks its thread on FetchCoroutine to
 * download the poster to pre_cache_album_art/<mediaId> under the cache directory, then writes one
 * row into the offline database's pre_cache_album_art table. The constructor fixes every field,
 * and create copies them into each clone. The row is written only after the download returns; an
 * interrupted download is logged under the worker's tag and no row is written.
 */
package preload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

import offline.download.OfflineDatabase;

/**
 * The pre-cache of an item's poster and meta: the poster is downloaded (FetchCoroutine) into the
 * app's cache, then pre_cache_album_art gets a row with the poster's uri and file, the meta URL's
 * path, the language and the meta, where OfflineMetaLoader and AlbumArtLoader look for them.
 */
public final class PosterMetaCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;
    public final VideoPreloadWorker preloadWorker;
    public final String posterUrl;
    public final String mediaId;
    public final String metaUrl;
    public final String languageCode;
    public final String metaData;

    public PosterMetaCoroutine(Context context, VideoPreloadWorker preloadWorker, String posterUrl, String mediaId,
                               String metaUrl, String languageCode, String metaData, Continuation continuation) {
        // Arity 2 matches the two-argument invoke.
        super(2, continuation);
        this.context = context;
        this.preloadWorker = preloadWorker;
        this.posterUrl = posterUrl;
        this.mediaId = mediaId;
        this.metaUrl = metaUrl;
        this.languageCode = languageCode;
        this.metaData = metaData;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PosterMetaCoroutine(context, preloadWorker, posterUrl, mediaId, metaUrl, languageCode, metaData, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PosterMetaCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // E.g. mediaId "v42" gives <cacheDir>/pre_cache_album_art/v42; the file is named by the id
        // alone, so each item has one poster file.
        String target = new File(new File(context.getCacheDir(), "pre_cache_album_art"), mediaId).getPath();
        Object filePath;
        try {
            // runBlocking runs FetchCoroutine on this thread and returns its result, which is then
            // used as the saved file's path.
            filePath = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    new FetchCoroutine(posterUrl, target, preloadWorker.tag, null));
        } catch (InterruptedException e) {
            Log.e(preloadWorker.tag, Log.getStackTraceString(e));
            // Returns normally, so the caller sees success even though no row is written.
            return Unit.INSTANCE;
        }
        ContentValues values = new ContentValues();
        values.put("uri", posterUrl);
        values.put("file_path", (String) filePath);
        values.put("meta_url", Uri.parse(metaUrl).getPath());
        values.put("language_code", languageCode);
        values.put("meta_data", metaData);
        OfflineDatabase db = OfflineDatabase.getInstance(context);
        db.prepareWrite();
        db.insertOrReplace(values, "pre_cache_album_art");
        return Unit.INSTANCE;
    }
}
