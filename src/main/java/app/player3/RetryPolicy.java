/*
 * Load error policy that turns off retries for a LicenseException whose isFatal flag is false by
 * returning C.TIME_UNSET. Every other error keeps the default retry delay from
 * DefaultLoadErrorHandlingPolicy.
 */
package app.player3;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

public final class RetryPolicy extends DefaultLoadErrorHandlingPolicy {
   @Override
   public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
      IOException exception = loadErrorInfo.exception;
      // an unset delay means the load is not retried
      if (exception instanceof LicenseException && !((LicenseException) exception).isFatal) {
         return C.TIME_UNSET;
      } else {
         return super.getRetryDelayMsFor(loadErrorInfo);
      }
   }
}
