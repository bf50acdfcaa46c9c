/*
 * Extension properties that rename fields of PlayerOptions and MediaItem without converting them.
 * A null option stays null, so each caller picks its own default. isClip treats start 0 with end
 * Int.MAX_VALUE as the whole item, so start 0 with end 60000 counts as a clip.
 */
package app.player.controls

import app.player.callbacks.MediaItem
import model.PlayerOptions

// The controls read the player config's options (model.PlayerOptions, from the meta's
// playerConfig.options) and the item's clip range (app.player.callbacks.MediaItem) under these names.

val PlayerOptions.showSpeed: Boolean? get() = showSpeedControl
val PlayerOptions.showSeekbar: Boolean? get() = showProgressBar
val PlayerOptions.showRewind: Boolean? get() = showBackward
val PlayerOptions.showPlayPause: Boolean? get() = showPlayPauseBtn
val PlayerOptions.showQuality: Boolean? get() = showQualityControl
val PlayerOptions.showCaptions: Boolean? get() = showCaptionsControl
val PlayerOptions.showCaptionSearch: Boolean? get() = enableCaptionSearch
val PlayerOptions.showFullscreen: Boolean? get() = showFullScreen
val PlayerOptions.showLock: Boolean? get() = enableLockControls
val PlayerOptions.showSaveOffline: Boolean? get() = enableSaveOffline
val PlayerOptions.showTime: Boolean? get() = showTimeText
val PlayerOptions.showScrubPreview: Boolean? get() = showScrubbingPreview
val PlayerOptions.showCast: Boolean? get() = enableChromecast
val PlayerOptions.castRouteCheck: Boolean? get() = showCastWhenDeviceReady
val PlayerOptions.seekIntervalMs: Int? get() = skipDurationMs
/**
 * Both casts below are unchecked. A value that is not an ArrayList throws ClassCastException here,
 * while wrong element types only show up when the elements are read.
 */
@Suppress("UNCHECKED_CAST")
val PlayerOptions.settingsOptions: ArrayList<String>? get() = collapseInSettings as ArrayList<String>?
@Suppress("UNCHECKED_CAST")
val PlayerOptions.playbackSpeeds: ArrayList<Double>? get() = speedOptions as ArrayList<Double>?

/** A clip is an item whose range starts after 0 or ends before the open end (Integer.MAX_VALUE). */
val MediaItem.isClip: Boolean get() = clipStartMs > 0L || clipEndMs < Int.MAX_VALUE
/**
 * Return clipStartMs and clipEndMs unchanged, typed as nullable Longs.
 */
val MediaItem.clipStart: Long? get() = clipStartMs
val MediaItem.clipEnd: Long? get() = clipEndMs
/** The seek bar marks a live clip differently. */
val MediaItem.clipMode: Boolean? get() = live
