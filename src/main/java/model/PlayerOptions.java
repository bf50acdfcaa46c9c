/*
 * Immutable set of player flags and values read from the meta, one field per option. Every flag is
 * a boxed Boolean and skipDurationMs a boxed Integer, so an option missing from the JSON can stay
 * null rather than becoming false or zero, and readers pick the default. The two raw lists, the
 * quality labels and the caption style are held by reference as the caller passed them.
 */
package model;

import java.util.ArrayList;

/** The meta's playerConfig.options, named as in the JSON (skipDuration in ms). */
public final class PlayerOptions {

    public final String primaryColor;

    /**
     * Unboxing a null flag, as in if (options.showTimeText), throws NullPointerException; use
     * Boolean.TRUE.equals(...) or check for null first.
     */
    public final Boolean showTimeText;

    public final Boolean showPlayPauseBtn;

    public final Boolean showProgressBar;

    public final Boolean showSpeedControl;

    public final Boolean showQualityControl;

    public final Boolean showCaptionsControl;

    public final Boolean enableCaptionSearch;

    public final Boolean showFullScreen;

    public final Boolean showVolume;

    public final Boolean showForward;

    public final Boolean showBackward;

    public final Boolean hideControlsOnPause;

    public final Boolean enableLockControls;

    public final Boolean enableDoubleTapSkip;

    public final Boolean enableAutoResumeLocal;

    /**
     * Read together with enableAutoResumeLocal; this class enforces no link between the two.
     */
    public final Boolean confirmBeforeAutoResume;

    public final Boolean enableSaveOffline;

    /**
     * In milliseconds: a value of 10000 is a ten-second step.
     */
    public final Integer skipDurationMs;

    public final Boolean showReplayAtEnd;

    public final Boolean showScrubbingPreview;

    public final Boolean showChapters;

    public final Boolean enablePiP;

    public final Boolean enableChromecast;

    public final Boolean showCastWhenDeviceReady;

    public final Boolean rememberQuality;

    public final Boolean conserveSpeedAcrossSession;

    public final Boolean conserveSelectedCaptionLanguage;

    /**
     * Raw list: the element type is not checked at compile time, so readers cast each element.
     */
    public final ArrayList collapseInSettings;

    public final ArrayList speedOptions;

    /**
     * May be null; nothing here supplies a default label set.
     */
    public final QualityLabels qualityLabels;

    public final CaptionStyle captionStyle;

    /**
     * The 32 parameters are positional and mostly Boolean, so swapping two of them still compiles;
     * every caller must keep exactly this order, and adding an option changes the signature and
     * every call.
     */
    public PlayerOptions(String primaryColor, Boolean showTimeText, Boolean showPlayPauseBtn,
                         Boolean showProgressBar, Boolean showSpeedControl, Boolean showQualityControl,
                         Boolean showCaptionsControl, Boolean enableCaptionSearch, Boolean showFullScreen,
                         Boolean showVolume, Boolean showForward, Boolean showBackward,
                         Boolean hideControlsOnPause, Boolean enableLockControls, Boolean enableDoubleTapSkip,
                         Boolean enableAutoResumeLocal, Boolean confirmBeforeAutoResume,
                         Boolean enableSaveOffline, Integer skipDurationMs, Boolean showReplayAtEnd,
                         Boolean showScrubbingPreview, Boolean showChapters, Boolean enablePiP,
                         Boolean enableChromecast, Boolean showCastWhenDeviceReady, Boolean rememberQuality,
                         Boolean conserveSpeedAcrossSession, Boolean conserveSelectedCaptionLanguage,
                         ArrayList collapseInSettings, ArrayList speedOptions, QualityLabels qualityLabels,
                         CaptionStyle captionStyle) {
        // Plain assignments: the lists and nested objects are shared with the caller, so later
        // changes to them show here.
        this.primaryColor = primaryColor;
        this.showTimeText = showTimeText;
        this.showPlayPauseBtn = showPlayPauseBtn;
        this.showProgressBar = showProgressBar;
        this.showSpeedControl = showSpeedControl;
        this.showQualityControl = showQualityControl;
        this.showCaptionsControl = showCaptionsControl;
        this.enableCaptionSearch = enableCaptionSearch;
        this.showFullScreen = showFullScreen;
        this.showVolume = showVolume;
        this.showForward = showForward;
        this.showBackward = showBackward;
        this.hideControlsOnPause = hideControlsOnPause;
        this.enableLockControls = enableLockControls;
        this.enableDoubleTapSkip = enableDoubleTapSkip;
        this.enableAutoResumeLocal = enableAutoResumeLocal;
        this.confirmBeforeAutoResume = confirmBeforeAutoResume;
        this.enableSaveOffline = enableSaveOffline;
        this.skipDurationMs = skipDurationMs;
        this.showReplayAtEnd = showReplayAtEnd;
        this.showScrubbingPreview = showScrubbingPreview;
        this.showChapters = showChapters;
        this.enablePiP = enablePiP;
        this.enableChromecast = enableChromecast;
        this.showCastWhenDeviceReady = showCastWhenDeviceReady;
        this.rememberQuality = rememberQuality;
        this.conserveSpeedAcrossSession = conserveSpeedAcrossSession;
        this.conserveSelectedCaptionLanguage = conserveSelectedCaptionLanguage;
        this.collapseInSettings = collapseInSettings;
        this.speedOptions = speedOptions;
        this.qualityLabels = qualityLabels;
        this.captionStyle = captionStyle;
    }
}
