/*
 * Builds the Cast framework configuration, which the framework reads through the OptionsProvider
 * interface. It sets up a three-action media notification and media options that send the expanded
 * controller and notification taps to CustomExpandedControlsActivity. Launch and session options
 * relaunch a running receiver, leave it running when a session ends, and resume or reconnect saved
 * sessions. The class has no fields, so each call builds fresh option objects.
 */
package com.ralronia.aegis.cast.internal;

import com.google.android.gms.cast.LaunchOptions;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import cast.ui.StreamSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class VdoCastOptionsProvider implements OptionsProvider {

  public CastOptions getCastOptions(Context context) {
    NotificationOptions.Builder notificationOptionsBuilder = new NotificationOptions.Builder();
    List<String> actions = Arrays.asList(
        MediaIntentReceiver.ACTION_SKIP_NEXT,
        MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
        MediaIntentReceiver.ACTION_STOP_CASTING
    );
    // These indices point into actions and choose what the compact notification shows: 1 and 2
    // select toggle playback and stop casting, so skip next stays out of the compact view.
    int[] compatActionIndices = new int[] {1, 2};
    if (actions == null) {
      throw new IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.");
    }
    int actionCount = actions.size();
    // The checks reject a compact list longer than the action list, or an index outside it, before
    // the builder sees them; with three actions and indices 1 and 2, the count check compares 2
    // with 3 and both indices fall in [0, 2], so nothing throws.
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
    notificationOptionsBuilder.setActions(actions, compatActionIndices);
    // Tapping the notification opens the same activity that is set as the expanded controller
    // below.
    notificationOptionsBuilder.setTargetActivityClassName(CustomExpandedControlsActivity.class.getName());
    NotificationOptions notificationOptions = notificationOptionsBuilder.build();

    StreamSelector imagePicker = new StreamSelector();
    CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
        .setMediaIntentReceiverClassName("com.google.android.gms.cast.framework.media.MediaIntentReceiver")
        .setExpandedControllerActivityClassName(CustomExpandedControlsActivity.class.getName())
        .setImagePicker(imagePicker)
        .setNotificationOptions(notificationOptions)
        .setMediaSessionEnabled(true)
        .build();
    // With relaunch-if-running, a launch restarts the receiver app even when it is already
    // running.
    LaunchOptions launchOptions = new LaunchOptions.Builder().setRelaunchIfRunning(true).build();

    // builds a language tag for the default locale; the result is not used
    Locale locale = Locale.getDefault();
    StringBuilder languageTag = new StringBuilder(20);
    languageTag.append(locale.getLanguage());
    String country = locale.getCountry();
    if (!TextUtils.isEmpty(country)) {
      languageTag.append('-');
      languageTag.append(country);
    }
    String variant = locale.getVariant();
    if (!TextUtils.isEmpty(variant)) {
      languageTag.append('-').append(variant);
    }
    // Ending a session leaves the receiver app running, while saved sessions are resumed and
    // dropped connections are retried by the reconnection service.
    return new CastOptions.Builder()
        .setReceiverApplicationId("YOUR_CAST_APP_ID")
        .setStopReceiverApplicationWhenEndingSession(false)
        .setLaunchOptions(launchOptions)
        .setResumeSavedSession(true)
        .setCastMediaOptions(castMediaOptions)
        .setEnableReconnectionService(true)
        .setVolumeDeltaBeforeIceCreamSandwich(0.05000000074505806)
        .build();
  }

  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    return null;
  }
}
