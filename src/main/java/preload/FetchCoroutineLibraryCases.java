/*
 * Fits FetchCoroutine to the two-argument function interface. j builds a fresh instance through a
 * and runs its body at once; a copies the thumbnail uri, target path and player tag into a new
 * instance bound to the continuation; l hands the incoming result to a0_2.D and returns null.
 */
package preload;

import ag.p_2;

import jg.a0_2;
import jg.z_2;

import qf.i_2;

import tf.e_2;

import vf.h_2;

// Library code in FetchCoroutine, moved here verbatim: the suspend lambda's invoke/create that
// kotlinc generates and ResultKt.throwOnFailure at the start of invokeSuspend. The build leaves this
// file out; FetchCoroutine extends the real SuspendLambda.
abstract class FetchCoroutineLibraryCases extends h_2 implements p_2 {

    @Override
    public final Object j(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it with the unit value.
        return ((FetchCoroutine) a((z_2) obj, (e_2) obj2)).l(i_2.a);
    }

    @Override
    public final e_2 a(Object obj, e_2 continuation) {
        // Each call makes a new instance, so no state from an earlier run is reused.
        return new FetchCoroutine(this.thumbUri, this.targetPath, this.playerTag, continuation);
    }

    public final Object l(Object $result) {
            a0_2.D($result);
        return null;
    }
}
