package app.player3;

import com.google.android.gms.internal.cast.j1_2;

import java.io.IOException;

/**
 * Only a non-fatal LicenseException changes the retry delay; every other load error keeps the
 * inherited delay.
 */
public final class RetryPolicy extends j1_2 {
   @Override
   public final long q(i7.q_2 loadErrorInfo) {
      IOException exception = (IOException) loadErrorInfo.d;
      // an unset delay means the load is not retried
      if (exception instanceof LicenseException && !((LicenseException) exception).isFatal) {
         return -9223372036854775807L;
      } else {
         return super.q(loadErrorInfo);
      }
   }
}
