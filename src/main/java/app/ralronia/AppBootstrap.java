/*
 * Rounds lists of numbers to the fewest significant digits, from two upward, that still keep every
 * value distinct, and sets up crash reporting. normalizeDecimals limits that search to the
 * shortest digit string among the inputs. initCrashReporting does its setup only while
 * crashInstance is null: it puts a crash handler in front of the existing default handler and
 * schedules a periodic sync that needs a network. getInstance fills the separate instance field
 * lazily, holding the class lock.
 */
package app.ralronia;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralronia.aegis.workers.CrashLogSyncer;

import app.crash.CrashHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class AppBootstrap {
    public static AppBootstrap crashInstance;
    public static AppBootstrap instance;
    public static AppBootstrap lastInstance;
    public static AppBootstrap defaultInstance;

    /**
     * Returns a new list of doubles. If no precision it tries makes all values distinct, the
     * values come back unrounded, as with duplicate inputs or a digit minimum below two.
     */
    public static ArrayList<Double> normalizeDecimals(ArrayList<? extends Number> values) {
        ArrayList<Double> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
        for (Number number : values) {
            result.add(Double.valueOf(number.doubleValue()));
        }
        // Smallest digit count among the values, ignoring the decimal point.
        int minDigits = Integer.MAX_VALUE;
        for (Number number : result) {
            double value = number.doubleValue();
            int digits;
            if (value == 0.0) {
                digits = 0;
            } else {
                double abs = Math.abs(value);
                String plain = new BigDecimal(String.valueOf(abs)).stripTrailingZeros().toPlainString();
                Intrinsics.checkNotNullExpressionValue(plain, "toPlainString(...)");
                digits = StringsKt.replace(plain, ".", "", false).length();
            }
            if (minDigits > digits) {
                minDigits = digits;
            }
        }
        // Rounds to more and more significant digits until all values are distinct.
        for (int precision = 2; precision <= minDigits; precision++) {
            ArrayList<Double> rounded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
            for (Number number : values) {
                double value = number.doubleValue();
                if (precision > 0) {
                    String text;
                    if (value == 0.0) {
                        if (precision == 1) {
                            text = "0.0";
                        } else {
                            text = "0." + StringsKt.repeat("0", precision - 1);
                        }
                    } else {
                        // The BigDecimal is built from the decimal string rather than the raw
                        // double, so 1.25 stays exact and rounds up to 1.3.
                        text = new BigDecimal(String.valueOf(value)).round(new MathContext(precision, RoundingMode.HALF_UP))
                                .toPlainString();
                        Intrinsics.checkNotNull(text);
                        // The sign is removed so that the minus is not counted as a digit in the
                        // length check below.
                        boolean negative = text.startsWith("-");
                        if (negative) {
                            text = text.substring(1);
                            Intrinsics.checkNotNullExpressionValue(text, "this as java.lang.String).substring(startIndex)");
                        }
                        // Pads the text to the requested digit count, so "1.0" at precision 3
                        // becomes "1.00". toPlainString can also give more digits than requested:
                        // 100 at precision 2 stays "100", which makes missing negative.
                        int missing = precision - StringsKt.replace(text, ".", "", false).length();
                        if (missing > 0) {
                            if (!StringsKt.contains(text, ".", false)) {
                                text = text.concat(".");
                            }
                            text = new StringBuilder(text).append(StringsKt.repeat("0", missing)).toString();
                        }
                        if (negative) {
                            text = "-".concat(text);
                        }
                        Intrinsics.checkNotNull(text);
                    }
                    value = Double.parseDouble(text);
                }
                rounded.add(Double.valueOf(value));
            }
            // Converting to a set drops equal doubles, so matching sizes mean no two rounded
            // values are the same.
            if (CollectionsKt.toSet(rounded).size() == rounded.size()) {
                result = rounded;
                break;
            }
        }
        ArrayList<Double> copy = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(result, 10));
        Iterator<Double> iterator = result.iterator();
        while (iterator.hasNext()) {
            copy.add(Double.valueOf(iterator.next().doubleValue()));
        }
        return copy;
    }

    public static final void initCrashReporting(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (crashInstance == null) {
            AppBootstrap appBootstrap = new AppBootstrap();
            // The previous default handler is saved and passed to CrashHandler before it is
            // replaced.
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, defaultUncaughtExceptionHandler));
            crashInstance = appBootstrap;
            Constraints constraintSet = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            TimeUnit unit = TimeUnit.MINUTES;
            // Fifteen minutes is the shortest period WorkManager allows. The job waits for a
            // connected network, first runs after a 15-minute delay and retries with linear
            // backoff from 120 minutes.
            PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(CrashLogSyncer.class, 15L, unit)
                    .setConstraints(constraintSet)
                    .setInitialDelay(15L, unit).setBackoffCriteria(BackoffPolicy.LINEAR, 120L, unit).build();
            // KEEP leaves an already scheduled job with this name untouched, so a call in a later
            // process does not restart its schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("VdoCrashlytics", ExistingPeriodicWorkPolicy.KEEP,
                    periodicRequest);
        }
    }

    /**
     * Synchronized so that calls racing on first use create only one object.
     */
    public static synchronized AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }
}
