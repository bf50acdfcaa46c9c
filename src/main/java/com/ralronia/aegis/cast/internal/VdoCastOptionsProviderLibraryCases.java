/*
 * Assembles the Cast framework's options in three steps. notificationOptions fills a notification
 * builder with the actions, the compat action indices and the target activity, then builds it.
 * mediaOptions wraps those notification options in media intent receiver options and turns on
 * relaunching in the playback options. build passes the playback and receiver options into the
 * CastOptions constructor. The steps therefore depend on each other and run in that order.
 */
package com.ralronia.aegis.cast.internal;

/**
 * The Cast framework's builders (NotificationOptions.Builder, CastMediaOptions.Builder,
 * LaunchOptions.Builder, CastOptions.Builder) as R8 had inlined their fields and build() calls
 * into VdoCastOptionsProvider, which now uses the builders. Kept verbatim and out of the build
 * with the other library copies.
 */
final class VdoCastOptionsProviderLibraryCases {

    public final NotificationOptions notificationOptions() {
    // The actions are copied into a new list, so later changes to the caller's list do not reach
    // the built options.
    notificationOptionsBuilder.actions = new ArrayList<>(actions);
    // The copy length is 2, so exactly the two validated indices are kept.
    notificationOptionsBuilder.compatActionIndices = Arrays.copyOf(compatActionIndices, 2);
    // Taps on the notification open the custom expanded controls activity, which is named by its
    // class name.
    notificationOptionsBuilder.targetActivityClassName = CustomExpandedControlsActivity.class.getName();
    NotificationOptions notificationOptions = notificationOptionsBuilder.build();
    new NotificationOptionsBuilder().build();
    }

    public final MediaIntentReceiverOptions mediaOptions() {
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
    }

    public final CastOptions build() {
    // The precondition fails fast with a NullPointerException before any CastOptions is created.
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
}
