/*
 * Stateless static helpers for the player controls, plus one shared counter of cast routes. Labels
 * go through LocaleStore, so a downloaded locale overrides the built-in English text.
 */
package app.player;

import android.content.Context;

import com.ols.student.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import app.player2.LocaleStore;
import model.TrackInfo;

/** Helpers of the player controls and their menus: labels, sizes and times. */
public final class PlaybackUtils {

    /** The cast routes known to the media router; the cast button may wait for more than one. */
    public static int castRouteCount;

    private PlaybackUtils() {
    }

    /** The index of the value in the array, or -1. */
    public static int indexOf(float[] values, float value) {
        for (int i = 0; i < values.length; i++) {
            // Exact float comparison: 1.25f matches only 1.25f, and NaN never matches, so it gives
            // -1.
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Gives each track its label (by index); with a separator, a label already there is kept in front. */
    public static void applyLabels(List<TrackInfo> tracks, List<String> labels, String separator) {
        // Stops at the shorter list, so extra tracks keep their old labels and extra labels are
        // ignored.
        for (int i = 0; i < tracks.size() && i < labels.size(); i++) {
            TrackInfo track = tracks.get(i);
            // With separator " - ", existing label "English" and new label "CC", the track becomes
            // "English - CC". A null separator or a missing or empty label simply replaces the
            // label.
            track.label = separator == null || track.label == null || track.label.isEmpty()
                    ? labels.get(i) : track.label + separator + labels.get(i);
        }
    }

    /** A number without a fraction when it is whole: 450.0 gives "450", 1.5 gives "1.5". */
    public static String formatNumber(double value) {
        // Keeps at most two fraction digits, so 1.256 gives "1.26". A new DecimalFormat uses the
        // default locale's decimal separator.
        return new DecimalFormat("0.##").format(value);
    }

    /** A time in ms as m:ss or h:mm:ss. */
    public static String formatTime(int ms) {
        // Negative times are clamped to zero and leftover milliseconds are dropped, so -5 gives
        // "00:00".
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        // 3723000 ms is 3723 s, which is one hour, so it gives "1:02:03". 65000 ms has no hours
        // and gives "01:05", with the minutes padded to two digits.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The size of a stream of the bit rate (bits/s) over the duration (ms), in MB or GB. */
    public static String formatSize(long bitrate, long durationMs) {
        // Bits over the duration, divided by 8 and then by 1048576, give MB: 2000000 bit/s for
        // 3600000 ms is about 858.3 MB, shown as "858 MB".
        double mb = bitrate * (durationMs / 1000.0) / 8388608.0;
        // From 1024 MB up it shows GB with one decimal: 1716.6 MB divided by 102.4 is 16.76, which
        // rounds to 17 and shows as "1.7 GB".
        return mb >= 1024 ? formatNumber(Math.round(mb / 102.4) / 10.0) + " GB" : Math.round(mb) + " MB";
    }

    /** The text of the key in the downloaded locale, or else the app's string. */
    public static String getLocalizedString(int resId, Context context, String key) {
        return LocaleStore.getInstance(context).getString(key, context.getString(resId));
    }

    /** The label of a settings-menu action. */
    public static String getLabel(Context context, String action) {
        String label;
        switch (action) {
            case "speed": label = "Playback speed"; break;
            case "quality": label = "Quality"; break;
            case "captions": label = "Captions"; break;
            case "chapters": label = "Chapters"; break;
            case "feedback": label = "Feedback"; break;
            case "aboutPlayer": label = "About player"; break;
            case "captionSearch": label = "Search in captions"; break;
            case "saveOffline": label = "Save offline"; break;
            case "clearOfflineVideos": label = "Clear offline videos"; break;
            default: label = action;
        }
        // The locale key is the action in upper case, so aboutPlayer is looked up as ABOUTPLAYER.
        // An unknown action falls back to its own name.
        return LocaleStore.getInstance(context).getString(action.toUpperCase(Locale.US), label);
    }

    /** The icon of a settings-menu action (chapters has one; the others show none). */
    public static int getIconRes(String action) {
        return "chapters".equals(action) ? R.drawable.vdo_ic_player_chapter : 0;
    }
}
