/*
 * Launches a coroutine on the IO dispatcher from an empty scope. A fixed default mask chooses both
 * the context and the start mode. The scope is then merged with that context, and the resulting
 * context starts a task that runs the given coroutine body. Nothing is returned, so the caller
 * does not wait for the work.
 */
package com.ralronia.aegis.player.internal.cache;

import jobs.Task;
import jobs.Dispatchers;
import jobs.SingleTask;
import jobs.MultiTask;

import dispatch.DispatchTarget;
import dispatch.Dispatcher;

import workresult.InputData;

import coroutines.CoroutineJob;
import coroutines.CoroutineScope;
import coroutines.JobKey;

import coroutineutil.CoroutineUtils;

// Library code that kotlinc and R8 inlined into VideoPreloadWorker.doWork, moved here verbatim:
// kotlinx.coroutines' launch(scope, Dispatchers.IO) { ... } (launch$default's default mask,
// newCoroutineContext, StandaloneCoroutine/LazyStandaloneCoroutine and start), and a dead read of
// WorkManager's Data.TAG left where inlined library code stood (it does nothing). The build leaves
// this file out; doWork calls the real libraries.
final class VideoPreloadWorkerLibraryCases {

  /**
   * manifestUri only takes part in the null check; coroutine is the body that the started task
   * runs.
   */
  void doWork(String manifestUri, Object coroutine) {
      if (manifestUri == null) {
        String unusedTag = InputData.TAG;
      }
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
        // The merged context combines the empty scope with the chosen IO dispatcher.
        CoroutineJob job = CoroutineUtils.newContext(scope, context, true);
        Dispatcher defaultDispatcher = Dispatchers.DEFAULT;
        // The default dispatcher is added only when the context lacks a JobKey entry.
        if (job != defaultDispatcher && job.get(JobKey.KEY) == null) {
          job = job.plus(defaultDispatcher);
        }
        if (start == 0) {
          throw null;
        }
        // SingleTask would be chosen only for start mode 2; here the task is built over the merged
        // context.
        Task coroutineJobImpl = start == 2 ? new SingleTask(job, coroutine) : new MultiTask(job, true);
        // The task is passed in as its own receiver together with the start mode and the body.
        coroutineJobImpl.startCoroutine(start, coroutineJobImpl, coroutine);
  }
}
