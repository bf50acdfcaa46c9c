/*
 * Implements WorkManager's Configuration.Provider and returns a default configuration, built
 * afresh on each call, for WorkManager to use when it first initializes.
 */
package com.ols.student;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application: it gives WorkManager its configuration, so WorkManager starts on first
 * use (the SDK's usage and crash workers) without work-runtime's startup provider.
 */
public class StudentApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
