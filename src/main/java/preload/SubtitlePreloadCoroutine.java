package preload;

import ag.p_2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import b6.f_2;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import jg.a0_2;
import jg.n1_2;
import jg.z_2;

import l9.c2_2;
import l9.x0_2;

import pg.d_2;

import qf.i_2;

import s1.b0_2;
import s1.c0_2;
import s1.d0_2;
import s1.e0_2;
import s1.f0_2;
import s1.g0_2;
import s1.i0_2;
import s1.j0_2;
import s1.k0_2;
import s1.m0_2;
import s1.q0_2;
import s1.x_2;
import s1.y_2;

import tf.e_2;
import tf.j_2;
import tf.k_2;

import app.dispatch.r1_2;

import vf.h_2;

/**
 * Builds a media item with optional side-loaded subtitles, may start a license coroutine, and then
 * preloads through the shared cache data source.
 */
public final class SubtitlePreloadCoroutine extends h_2 implements p_2 {


    public final Uri uri;
    public final String mimeType;
    public final String[] subtitleUris;
    public final VideoPreloadWorker preloadWorker;
    public final String[] languages;
    public final String[] labels;
    public final String drmLicenseUrl;
    public final String drmKeyId;
    public final String drmAuthToken;
    public final String drmUserId;
    public final String drmSessionId;
    public final long delayMs;

    public SubtitlePreloadCoroutine(Uri uri, String mimeType, String[] subtitleUris, VideoPreloadWorker preloadWorker, String[] languages, String[] labels, String drmLicenseUrl, String drmKeyId, String drmAuthToken, String drmUserId, String drmSessionId, long delayMs, e_2 continuation) {
        super(2, continuation);
        this.uri = uri;
        this.mimeType = mimeType;
        this.subtitleUris = subtitleUris;
        this.preloadWorker = preloadWorker;
        this.languages = languages;
        this.labels = labels;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyId = drmKeyId;
        this.drmAuthToken = drmAuthToken;
        this.drmUserId = drmUserId;
        this.drmSessionId = drmSessionId;
        this.delayMs = delayMs;
    }

    @Override
    public final e_2 a(Object obj, e_2 continuation) {
        return new SubtitlePreloadCoroutine(uri, mimeType, subtitleUris, preloadWorker, languages, labels, drmLicenseUrl, drmKeyId, drmAuthToken, drmUserId, drmSessionId, delayMs, continuation);
    }

    @Override
    public final Object j(Object obj, Object obj2) {
        // Runs the body and returns the unit value whatever l produces.
        SubtitlePreloadCoroutine subtitlePreloadCoroutine = (SubtitlePreloadCoroutine) a((z_2) obj, (e_2) obj2);
        i_2 unit = i_2.a;
        subtitlePreloadCoroutine.l(unit);
        return unit;
    }

    @Override
    public final Object l(Object $result) {

        a0_2.D($result);
        y_2 dataSourceStub = new y_2();
        b0_2 byteStream = new b0_2(0);
        List list = Collections.emptyList();
        c2_2 callback = c2_2.B;
        d0_2 chunkSource = new d0_2();
        g0_2 contentType = g0_2.d;
        String subtitleMimeType = mimeType;
        f_2.I(byteStream.e == null || byteStream.d != null);
        Uri uri = this.uri;

        // With a null uri, no media item builder is created and null is passed on.
        f0_2 mediaItemBuilder = uri != null
                ? new f0_2(uri, subtitleMimeType, byteStream.d != null ? new c0_2(byteStream) : null, null, list,
                null, callback, null, -9223372036854775807L)
                : null;
        m0_2 mediaSourceProvider = m0_2.J;

        k0_2 info = new k0_2(
                "",
                new s1.a0_2(dataSourceStub),
                mediaItemBuilder,
                new e0_2(chunkSource),
                mediaSourceProvider,
                contentType);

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
                    i0_2 trackBuilder = new i0_2(parse);
                    // Every side-loaded track is typed as WebVTT, whatever its URL holds.
                    String mimeType = "text/vtt";
                    trackBuilder.a = q0_2.o(mimeType);
                    String label = null;
                    // labels[i] fills e and languages[i] fills f. Either array may be null on its
                    // own.
                    trackBuilder.e = this.labels != null ? this.labels[i] : null;
                    if (this.languages != null) {
                        label = this.languages[i];
                    }
                    trackBuilder.f = label;
                    j0_2 subtitle = new j0_2(trackBuilder);
                    arrayList.add(subtitle);
                    i++;
                    index++;
                }

                // info is replaced only after every entry is built. A failure partway keeps the
                // original with no subtitles.
                x_2 sourceBuilder = info.a();
                sourceBuilder.h = x0_2.p(arrayList);
                info = sourceBuilder.a();
            } catch (Exception e) {
                // on failure the media item is preloaded without the side-loaded subtitles
            }
        }

        // Only the exact DASH MIME type takes this branch. Every other type goes to the else
        // branch, which differs only in source class and numeric codes.
        boolean match = ba.e_2.f(mimeType, "application/dash+xml");

        long preloadDuration = this.delayMs;
        if (match) {
            z1.f_2 f2 = VideoPreloadWorker.mCacheDataSource;
            // A null shared cache never reaches a data source: this branch ends in a throw.
            if (f2 == null) {
                ba.e_2.H0("mCacheDataSource");
                throw null;
            }
            o.a_2 a2 = new o.a_2(2);
            o2.e0_2 dataSource = new g2.b_2(info, f2, a2);
            String str = this.drmLicenseUrl;
            // The license coroutine starts only when a license URL is given and non-empty.
            if (str != null && str.length() != 0) {
                Context applicationContext = this.preloadWorker.x;
                String str2 = this.drmLicenseUrl;
                String str3 = this.drmKeyId;
                String str4 = this.drmAuthToken;
                String str5 = this.drmUserId;
                String str6 = this.drmSessionId;

                DrmLicenseCoroutine licenseTask = new DrmLicenseCoroutine(applicationContext, this.preloadWorker, str2, str3, str4, str5, str6, null);
                k_2 emptyContext = k_2.x;
                j_2 newContext = r1_2.m(emptyContext, emptyContext, true);
                d_2 dispatcher = jg.g0_2.a;
                j_2 job2 = newContext;
                // The dispatcher is added only when the context is not already it and has no
                // element under key tf.f_2.x.
                if (newContext != dispatcher) {
                    job2 = newContext;
                    if (newContext.d0(tf.f_2.x) == null) {
                        job2 = newContext.N(dispatcher);
                    }
                }
                jg.a_2 coroutine = new n1_2(job2, true);
                // Nothing here waits for the license coroutine before the preload below starts.
                coroutine.b0(1, coroutine, licenseTask);
            }

            try {
                dataSource.a(new j4.e0_2(preloadDuration, dataSource, 4));
            } catch (CancellationException cancellationException) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(cancellationException));
            }
        } else {
            z1.f_2 cache2 = VideoPreloadWorker.mCacheDataSource;
            if (cache2 == null) {
                ba.e_2.H0("mCacheDataSource");
                throw null;
            }
            o.a_2 a2_2 = new o.a_2(3);
            o2.e0_2 dataSource2 = new j2.a_2(info, cache2, a2_2);

            String str7 = this.drmLicenseUrl;
            if (str7 != null && str7.length() != 0) {
                Context applicationContext2 = this.preloadWorker.x;

                String str8 = this.drmLicenseUrl;
                String str9 = this.drmKeyId;
                String str10 = this.drmAuthToken;
                String str11 = this.drmUserId;
                String str12 = this.drmSessionId;

                DrmLicenseCoroutine licenseTask = new DrmLicenseCoroutine(applicationContext2, this.preloadWorker, str8, str9, str10, str11, str12, null);

                k_2 emptyContext2 = k_2.x;
                j_2 newContext2 = r1_2.m(emptyContext2, emptyContext2, true);

                d_2 dispatcher2 = jg.g0_2.a;
                j_2 job4 = newContext2;

                if (newContext2 != dispatcher2) {
                    job4 = newContext2;
                    if (newContext2.d0(tf.f_2.x) == null) {
                        job4 = newContext2.N(dispatcher2);
                    }
                }


                jg.a_2 coroutine2 = new n1_2(job4, true);
                coroutine2.b0(1, coroutine2, licenseTask);
            }

            try {
                dataSource2.a(new j4.e0_2(preloadDuration,
                        dataSource2, 5));

            } catch (CancellationException e3) {
                Log.e(this.preloadWorker.tag, Log.getStackTraceString(e3));
            }
        }


        // Always completes with the unit value, whether or not preloading succeeded.
        return i_2.a;
    }
}
