/*
 * Records crashes whose stack trace mentions the player SDK package, then passes every crash on to
 * the previous handler, or ends the process when none was given. The error is logged to the
 * offline database before the handoff, because either way the thread or process is expected to
 * stop afterwards.
 */
package app.crash;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import offline.download.OfflineDatabase;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  public final Context context;

  public final Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
    this.context = context;
    this.defaultHandler = defaultHandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    Intrinsics.checkNotNullParameter(context, "$context");
    Intrinsics.checkNotNullParameter(thread, "paramThread");
    Intrinsics.checkNotNullParameter(throwable, "paramThrowable");
    String stackTrace = Log.getStackTraceString(throwable);
    Intrinsics.checkNotNullExpressionValue(stackTrace, "getStackTraceString(...)");
    // Only crashes coming from the player SDK are recorded.
    if (StringsKt.contains(stackTrace, "com.ralronia.aegis", false)) {
      // The null and false arguments are passed as given; the JSON-context argument is left empty
      // here.
      OfflineDatabase.getInstance(context).logError(throwable, null, false);
    }
    // With no earlier handler the process exits with status 2; the throw after it runs only if
    // exit returns.
    if (defaultHandler == null) {
      System.exit(2);
      throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    } else {
      // Chaining to the earlier handler keeps the platform's usual crash behavior after logging.
      defaultHandler.uncaughtException(thread, throwable);
    }
  }
}
