package com.ralronia.aegis.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work AppBootstrap.initCrashReporting schedules to upload the logged crashes.
 * Uploading them is the crash part's job; until it is written the work only succeeds.
 */
public final class CrashLogSyncer extends Worker {

    public CrashLogSyncer(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
