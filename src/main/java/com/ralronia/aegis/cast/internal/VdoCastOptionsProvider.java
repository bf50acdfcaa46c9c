package com.ralronia.aegis.cast.internal;

import castcore.CastPlaybackOptions;

import android.content.Context;
import android.text.TextUtils;

import castframework.CastOptions;

import castmedia.MediaIntentReceiverOptions;
import castmedia.NotificationOptionsBuilder;
import castmedia.MediaHelper;
import castmedia.NotificationOptions;

import cast.ui.StreamSelector;

import com.google.android.gms.internal.cast.SessionProviderEntry;

import castutil.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Builds the Cast framework configuration: notification actions, expanded-controls activity,
 * playback options and the receiver app id.
 */
public class VdoCastOptionsProvider {

  public CastOptions getCastOptions(Context context) {
    NotificationOptionsBuilder notificationOptionsBuilder = new NotificationOptionsBuilder();
    List<String> actions = Arrays.asList(
        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
        "com.google.android.gms.cast.framework.action.STOP_CASTING"
    );
    // Indices into actions for the compact notification. 1 is TOGGLE_PLAYBACK and 2 is
    // STOP_CASTING.
    int[] compatActionIndices = new int[] {1, 2};
    if (actions == null) {
      throw new IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.");
    }
    int actionCount = actions.size();
    // There can be no more compat indices than actions, and each must lie in [0, size-1]. With
    // three actions, index 3 throws.
    if (compatActionIndices.length > actionCount) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
          compatActionIndices.length, actionCount));
    }
    for (int index : compatActionIndices) {
      if (index < 0 || index >= actionCount) {
        throw new IllegalArgumentException(String.format(Locale.ROOT,
            "Index %d in compatActionIndices out of range: [0, %d]", index, actionCount - 1));
      }
    }
    notificationOptionsBuilder.actions = new ArrayList<>(actions);
    // The copy length is 2, so exactly the two validated indices are kept.
    notificationOptionsBuilder.compatActionIndices = Arrays.copyOf(compatActionIndices, 2);
    notificationOptionsBuilder.targetActivityClassName = CustomExpandedControlsActivity.class.getName();
    NotificationOptions notificationOptions = notificationOptionsBuilder.build();
    new NotificationOptionsBuilder().build();

    MediaHelper mediaHelper = new StreamSelector().helper;
    // The notification and the media intent receiver both open CustomExpandedControlsActivity.
    MediaIntentReceiverOptions mediaIntentReceiverOptions = new MediaIntentReceiverOptions(
        "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
        CustomExpandedControlsActivity.class.getName(),
        mediaHelper,
        notificationOptions,
        false,
        true
    );
    CastPlaybackOptions castPlaybackOptions = new CastPlaybackOptions();
    castPlaybackOptions.relaunchIfRunning = true;

    // builds a language tag for the default locale; the result is not used
    Locale locale = Locale.getDefault();
    Pattern localePattern = Patterns.PATTERN;
    StringBuilder languageTag = new StringBuilder(20);
    languageTag.append(locale.getLanguage());
    String country = locale.getCountry();
    // Country and variant are added only when non-empty. For example, en_US gives "en-US" and a
    // bare "en" stays "en".
    if (!TextUtils.isEmpty(country)) {
      languageTag.append('-');
      languageTag.append(country);
    }
    String variant = locale.getVariant();
    if (!TextUtils.isEmpty(variant)) {
      languageTag.append('-').append(variant);
    }
    if (CastOptions.OPTIONAL_DEFAULT == null) {
      throw new NullPointerException("use Optional.orNull() instead of Optional.or(null)");
    }

    // Arguments are positional and must follow the CastOptions constructor order.
    return new CastOptions(
        "YOUR_CAST_APP_ID",
        new ArrayList<>(),
        false,
        castPlaybackOptions,
        true,
        mediaIntentReceiverOptions,
        true,
        0.05000000074505806,
        false,
        false,
        false,
        new ArrayList<>(),
        true,
        false,
        CastOptions.DEFAULT_FLAGS,
        CastOptions.DEFAULT_CONFIG);
  }

  /**
   * Returns null, not an empty list. Callers must handle null.
   */
  public List<SessionProviderEntry> getAdditionalSessionProviders(Context context) {
    return null;
  }
}
