/*
 * Keeps static analytics state: an on/off flag that is volatile so every thread sees the current
 * value, an id made once and then stored, and a user agent string built from the OS release.
 */
package com.ralronia.aegis.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The SDK's analytics settings: whether analytics are on, the install's analytics id and the user agent. */
public final class AppAnalytics {
    public static volatile boolean enabled = false;

    /** A random id kept in the SDK's session prefs, made on first use. */
    public static synchronized String getAnalyticsId(Context context) {
        // With no context there are no prefs to read, so null comes back.
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE);
        String id = prefs.getString("analyticsId", null);
        // Being synchronized keeps two first calls from each making and saving a different id;
        // apply writes the new id in the background.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("analyticsId", id).apply();
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        // The OS part follows Build.VERSION.RELEASE, so a device on release 14 reports
        // "(Linux;Android 14)".
        return "Aegis/1.28.11 (Linux;Android " + android.os.Build.VERSION.RELEASE + ")";
    }
}
