/*
 * a copies every field into a fresh SubtitlePreloadCoroutine bound to the continuation, and j runs
 * l on that copy. l builds the item's description in steps: a builder for the uri and mime type
 * (or none without a uri), an info object that combines it with the other parts, and then a
 * rebuilt info carrying the subtitle list. Each of l's two branches forms a context, adds the
 * dispatcher when the rule below calls for it, and starts a coroutine with licenseTask.
 */
package preload;

import ag.p_2;

import b6.f_2;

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

// Library code inlined into SubtitlePreloadCoroutine, moved here verbatim: the suspend lambda's
// create/invoke that kotlinc generates, ResultKt.throwOnFailure, media3's MediaItem.Builder.build(),
// SubtitleConfiguration.Builder.setMimeType and MediaItem.buildUpon().setSubtitleConfigurations(..).build(),
// and kotlinx.coroutines' launch(GlobalScope) { ... } (newCoroutineContext, StandaloneCoroutine, start)
// in each branch. The build leaves this file out; SubtitlePreloadCoroutine calls the real libraries.
abstract class SubtitlePreloadCoroutineLibraryCases extends h_2 implements p_2 {

    @Override
    public final e_2 a(Object obj, e_2 continuation) {
        // The argument order must match SubtitlePreloadCoroutine's constructor; where neighbouring
        // parameters share a type, a swap still compiles.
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

    public final Object l(Object $result) {
        a0_2.D($result);
        y_2 dataSourceStub = new y_2();
        b0_2 byteStream = new b0_2(0);
        List list = Collections.emptyList();
        c2_2 callback = c2_2.B;
        d0_2 chunkSource = new d0_2();
        g0_2 contentType = g0_2.d;
        String subtitleMimeType = mimeType;
        // This holds when byteStream.e is null or byteStream.d is set; the builder below tests
        // byteStream.d the same way.
        f_2.I(byteStream.e == null || byteStream.d != null);
        // this.uri is read once into a local, and the null check below uses that local.
        Uri uri = this.uri;

        // With a null uri, no media item builder is created and null is passed on.
        f0_2 mediaItemBuilder = uri != null
                ? new f0_2(uri, subtitleMimeType, byteStream.d != null ? new c0_2(byteStream) : null, null, list,
                null, callback, null, -9223372036854775807L)
                : null;
        m0_2 mediaSourceProvider = m0_2.J;

        // info is reassigned after the loop, so code after that point sees the rebuilt object.
        k0_2 info = new k0_2(
                "",
                new s1.a0_2(dataSourceStub),
                mediaItemBuilder,
                new e0_2(chunkSource),
                mediaSourceProvider,
                contentType);

        // the subtitle loop
                    trackBuilder.a = q0_2.o(mimeType);

        // after the loop
                x_2 sourceBuilder = info.a();
                // sourceBuilder starts from info's current values, and only its field h is
                // replaced before info is rebuilt.
                sourceBuilder.h = x0_2.p(arrayList);
                info = sourceBuilder.a();

        // DASH branch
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

        // other branch
                k_2 emptyContext2 = k_2.x;
                // Repeats the DASH branch's context construction with its own variables, so a
                // change to one branch must also be made in the other.
                j_2 newContext2 = r1_2.m(emptyContext2, emptyContext2, true);

                d_2 dispatcher2 = jg.g0_2.a;
                j_2 job4 = newContext2;

                // As in the DASH branch, newContext2 is kept as is when it already is dispatcher2
                // or has an element under tf.f_2.x.
                if (newContext2 != dispatcher2) {
                    job4 = newContext2;
                    if (newContext2.d0(tf.f_2.x) == null) {
                        job4 = newContext2.N(dispatcher2);
                    }
                }


                jg.a_2 coroutine2 = new n1_2(job4, true);
                coroutine2.b0(1, coroutine2, licenseTask);
        // l returns null whichever branch runs, and j discards that value.
        return null;
    }
}
