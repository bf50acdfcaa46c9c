/*
 * A self-rescheduling check on the main looper. Each run compares the current adb setting with the
 * one seen last and calls player.reportAdbError only on an off-to-on change.
 */
package app.player3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches USB debugging while an item plays: every 3000 ms it checks Settings.Global adb_enabled,
 * and when debugging has been turned on since the last check it tells the player, which pauses and
 * reports error 1202. Clearing player and removing the pending run stops it.
 */
public final class SecurityMonitor implements Runnable {

    public final Context context;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public BasePlayer player;

    public boolean adbWasEnabled;

    public SecurityMonitor(Context context) {
        this.context = context;
        // The baseline is taken at construction, so debugging that is already on then is never
        // reported; only a later switch-on is.
        this.adbWasEnabled = isAdbEnabled(context);
    }

    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) != 0;
    }

    @Override
    public final void run() {
        BasePlayer player = this.player;
        // With no player, run returns before postDelayed, so the loop ends by itself.
        if (player == null) return;
        boolean enabled = isAdbEnabled(context);
        if (enabled && !adbWasEnabled) player.reportAdbError();
        adbWasEnabled = enabled;
        handler.postDelayed(this, 3000);
    }
}
