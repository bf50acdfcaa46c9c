/*
 * Builds the on-screen playback controls over the Player held in calvaRix. The constructor
 * inflates the layout and finds each child view. setPlayerOption then applies a per-item
 * ControlsConfig, which decides which buttons appear, the chapter and clip ranges, the speed
 * labels and an optional low-buffer ExoPlayer for scrub previews. Many later visibility changes go
 * through setViewVisibility, which ignores requests for controls the config disables. Whether the
 * controls are shown is kept in the visibilityState LiveData: showControls sets it to VISIBLE and
 * schedules autoHideRunnable, and cancelAutoHide sets it to GONE. Click listeners, observers, a
 * background HandlerThread and a delayed color-warning task exist only between onAttachedToWindow
 * and onDetachedFromWindow.
 */
package app.player.controls

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.ralronia.aegis.player.VdoTexturePlayerView
import com.ralronia.aegis.ui.view.CalvaRixControlView
import com.ralronia.aegis.ui.view.internal.CustomAppCompatSeekbar
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.ols.student.R
import app.player2.Debouncer
import app.player2.LocaleStore
import media.FullscreenListener
import media.VdoParamsGenerator
import app.analytics.ViewController
import app.analytics.DefaultViewController
import app.callbacks.ControlCallback
import app.bridge2.ErrorMessage
import app.player.cache.PreviewCacheHolder
import app.player.callbacks.MediaItem as ClipConfig
import app.player.callbacks.Player
import androidx.media3.common.Timeline.Window as TimelineWindow
import app.player.colorcheck.ColorWarningCallback
import app.player.colorcheck.ColorWarningTask
import model.PlayerOptions as ControlsConfig
import model.QualityLabels as QualityLabelConfig
import cast.ui.DialogShowListener
import offline.download.OfflineDatabase
import app.player.MenuListener
import app.player.SeekSource
import model.Chapter
import model.InitError
import model.MediaTrack2 as PlayerOption
import model.TrackInfo
import app.player.PlaybackUtils
import app.support.Constants

abstract class PlayerControlView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr), ColorWarningCallback {

    companion object {
        /**
         * speedValues and speedLabels are parallel lists: entry i of one labels entry i of the
         * other, and selectedSpeedIndex indexes both. They live in the companion, so when
         * setPlayerOption replaces them, every instance sees the new lists.
         */
        @JvmField
        var speedValues: ArrayList<Float> = arrayListOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
        @JvmField
        var speedLabels: ArrayList<String> = arrayListOf("0.5x", "0.75x", "1x", "1.25x", "1.5x", "1.75x", "2x")
        @JvmField
        val retryErrorCodes: List<Int> = listOf(2013, 2018)

        /** Returns the title of the last chapter starting at or before [position], or null. */
        @JvmStatic
        fun chapterTitleAt(view: PlayerControlView, position: Long): String? {
            // startTime is seconds as text and is scaled by 1000 to compare with the millisecond
            // position. Scanning from the end returns the latest start that is not after position.
            // For example, chapters at 0, 60 and 120 s with position 75 000 ms give the 60 s
            // chapter. A position before every start gives null.
            val option = view.playerOption
            if (option?.chapters != null && option.chapters!!.isNotEmpty()) {
                for (chapter in view.playerOption?.chapters!!.reversed()) {
                    if (position >= chapter.startTime.toLong() * 1000) {
                        return chapter.title
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun resetControlsLayout(view: PlayerControlView) {
            // Puts the normal control rows back after a scrub preview: the preview frame, preview
            // time and scrubbing chapter label are hidden.
            view.scrubbingPlayerView?.visibility = View.GONE
            view.scrubbingFrame.visibility = View.GONE
            view.previewTimeText.visibility = View.GONE
            view.extraOptionLayout.visibility = View.VISIBLE
            view.playPauseLayout.visibility = View.VISIBLE
            view.lockLayout.visibility = View.VISIBLE
            view.fullscreenLayout.visibility = View.VISIBLE
            view.playbackTimeLayout.visibility = View.VISIBLE
            view.scrubbingChapterText.visibility = View.GONE
            // calvaRix must already be set, because it is read with !!.
            val isLive = view.calvaRix!!.isLive()
            val chapterLayout: View = view.currentChapterLayout
            // For live playback the chapter row turns INVISIBLE and keeps its space. When chapters
            // are disabled or empty, its visibility is left as it was.
            if (isLive) {
                chapterLayout.visibility = View.INVISIBLE
            } else if (view.controlsConfig?.showChapters == true) {
                val chapters = view.playerOption?.chapters
                if (chapters != null && !chapters.isEmpty()) {
                    chapterLayout.visibility = View.VISIBLE
                }
            }
        }

        /** The fullscreen button was tapped: the furthest control step reaches a click. */
        @JvmStatic
        fun onFullscreenClick(view: PlayerControlView) {
            view.advanceStep(SeekSource.CLICK)
        }

        @JvmStatic
        fun applyPlayerOption(view: PlayerControlView, option: PlayerOption?) {
            view.setPlayerOption(option)
        }

        @JvmStatic
        fun showError(view: PlayerControlView, error: InitError?) {
            // A non-null error stops the loader and fills and shows the error layout. A null error
            // hides that layout and shows the controls again.
            val errorLayoutToUse: View = view.errorLayout
            if (error != null) {
                view.setLoaderVisible(false)
                val strings = LocaleStore.getInstance(view.context)
                val code = error.errorCode
                // A code counts as known when the LocaleStore map has an entry for it. Known
                // codes, and 5135 even when not mapped, take the localized branch below. Every
                // other code gets one of the fixed English texts.
                val known = strings.errorCodeMap.keys.contains(code)
                val localizedError = strings.errorCodeMap[code] as ErrorMessage?
                val rtl = known && strings.direction == 1
                val errorString: String
                if (!known && code != 5135) {
                    val prefix = "Error: $code. "
                    // Each listed text starts with "Error: <code>. ". For example, code 4102 shows
                    // "Error: 4102. Offline downloaded video not found. …".
                    errorString = when (code) {
                        1201, 1202 ->
                            prefix + "Please make sure USB debugging is disabled. In \"Settings > System > Advanced > Developer options > Turn off USB debugging\""
                        1220, 1250, 1253, 2021, 2022, 6155, 6156, 6157, 6161, 6166, 6172, 6177, 6178, 6181, 6186, 6190, 6196 ->
                            prefix + "Phone is not compatible for secure playback. Kindly update your OS, restart the phone and app. If still not corrected, factory reset can be tried if possible."
                        2013, 2018, 2049, 2100, 2102 ->
                            prefix + "Please go back and retry the playback Or refresh the app."
                        4101 ->
                            prefix + "Invalid video parameters. For assistance, please contact the app developer."
                        4102 ->
                            prefix + "Offline downloaded video not found. Please make sure the video was downloaded successfully and not deleted."
                        5110, 5114, 5124, 5130 ->
                            prefix + "Please check your internet connection and tap to retry"
                        5113, 5123, 5152 ->
                            prefix + "Temporary service error. This should automatically resolve quickly. Please try playback again."
                        5154 ->
                            prefix + "Please reset your network settings and try again. Unable to establish connection."
                        5155 ->
                            prefix + "License url failure."
                        5160, 5161 ->
                            prefix + "Downloaded media files have been accidentally deleted by some other app in your mobile. Please download the video again and do not use cleaner apps."
                        5162 ->
                            prefix + "Unable to access media file at resource. Please verify resource is correct and try again."
                        6101, 6120, 6122 ->
                            prefix + "Please try restarting your phone and the mobile app. Then retry the video playback. Error decoding video file."
                        6102 ->
                            prefix + "Offline video download is not yet complete or it has failed. Please retry and make sure it is successfully downloaded."
                        6187 ->
                            prefix + "Downloaded video has expired. Kindly download the video again and check."
                        6197, 6198 ->
                            prefix + "DRM error. Please try the video playback after restarting the phone and app."
                        else -> {
                            // For unlisted codes the text is the localized "An error occurred",
                            // then ": " and the code. After that comes the localized retry hint
                            // for codes in retryErrorCodes, or else a space and the error's own
                            // message.
                            val localeStore = synchronized(LocaleStore::class.java) { LocaleStore.instance }
                            val builder = StringBuilder()
                                .append(localeStore?.getString("ERROR_OCCURRED", " An error occurred"))
                                .append(": ")
                                .append(code)
                            val extraErrorCode: String? = if (retryErrorCodes.contains(code)) {
                                val retryStore = synchronized(LocaleStore::class.java) { LocaleStore.instance }
                                retryStore?.getString("TAP_TO_RETRY", " Tap to retry")
                            } else {
                                " " + error.errorMessage
                            }
                            builder.append(extraErrorCode).toString()
                        }
                    }
                } else {
                    // Uses the mapped message, or error.errorMessage when the map has none, as for
                    // an unmapped 5135.
                    val localizedMessage = localizedError?.message ?: error.errorMessage
                    // For a right-to-left locale the code stays on the first line. The message
                    // goes on the next line after U+202B, the Unicode right-to-left embedding
                    // mark, so it is laid out right to left.
                    errorString = if (rtl) {
                        "${strings.getString("ERROR", "Error")}. $code\n \u202b $localizedMessage"
                    } else {
                        "${strings.getString("ERROR", "Error:")} $code. $localizedMessage"
                    }
                }
                view.errorText.text = errorString
                errorLayoutToUse.visibility = View.VISIBLE
                // Retry depends only on retryErrorCodes, whichever message text was
                // chosen.
                view.showRetry = retryErrorCodes.contains(code)
                // cancelAutoHide sets visibilityState to GONE and removes the pending hide, so no
                // auto-hide timer runs while the error is on screen.
                view.cancelAutoHide()
            } else {
                errorLayoutToUse.visibility = View.GONE
                view.showRetry = false
                // showControls skips its main block while errorLayout is visible, so the layout is
                // hidden first.
                view.showControls()
            }
        }
    }

    /**
     * Set to true as a side effect of every isPlaying call.
     */
    @JvmField
    var videoLoaded: Boolean = false
    lateinit var menuListener: MenuListener
    @JvmField
    var isFullscreen: Boolean = false
    @JvmField
    var calvaRix: Player? = null
    @JvmField
    var clickListener: PlayerControlClickListener? = null
    @JvmField
    var exoPlayer: ExoPlayer? = null
    @JvmField
    var playerListener: PlaybackEventListener? = null
    @JvmField
    var hasPendingSeek: Boolean = false
    /**
     * Set by setPlayerOption: true only when the option has a non-empty scrubbing preview URL and
     * showScrubPreview is on.
     */
    @JvmField
    var hasScrubPreview: Boolean = false
    @JvmField
    var isReady: Boolean = false
    @JvmField
    var pendingMediaItem: ClipConfig? = null
    @JvmField
    var fullscreenActionListener: FullscreenListener? = null
    @JvmField
    var actionCallback: ControlCallback? = null
    @JvmField
    var controllerVisibilityListener: ControllerVisibilityListener? = null
    @JvmField
    var selectedSpeedIndex: Int = 0
    @JvmField
    var playerOption: PlayerOption? = null
    @JvmField
    var controlsConfig: ControlsConfig? = null
    @JvmField
    var isLocked: Boolean = false
    @JvmField
    var showClearStorage: Boolean = false
    /**
     * The setter also moves seekBar, so after an assignment the bar and this field hold the same
     * progress.
     */
    var seekbarProgress: Int = 0
        set(value) {
            seekBar.progress = value
            field = value
        }
    /**
     * Set by a d-pad key in onKeyDown while the controls are hidden. showControls then focuses
     * seekBar instead of the play/pause button and clears the flag.
     */
    @JvmField
    var seekbarFocusPending: Boolean = false
    /**
     * While true, showControls skips everything except the keepControlsVisible step.
     */
    @JvmField
    var inPictureInPicture: Boolean = false
    /**
     * While true, setCastVisibility hides the cast layout whatever it is asked.
     */
    @JvmField
    var savedOffline: Boolean = false
    @JvmField
    var showRetry: Boolean = false
    @JvmField
    var captionSearchDialog: AlertDialog? = null
    /**
     * While true, setLoaderVisible does nothing.
     */
    @JvmField
    var controlsDisabled: Boolean = false
    /** The player was released: the controls show the finished state and take no gestures. */
    @JvmField
    var isReleased: Boolean = false
    /**
     * While true, showControls forces visibilityState to VISIBLE and toggleControlsLayout returns
     * at once.
     */
    @JvmField
    var keepControlsVisible: Boolean = false
    @JvmField
    var clipConfig: ClipConfig? = null
    /**
     * Deltas that seekBy receives while isSeekPending is true are added here instead of starting
     * another seek.
     */
    @JvmField
    var seekOffsetMs: Long = 0
    @JvmField
    var isSeekPending: Boolean = false
    /**
     * updateTimeDisplay adds window durations here in microseconds. totalDuration holds the same
     * total converted to milliseconds.
     */
    @JvmField
    var totalWindowMs: Long = 0
    @JvmField
    var totalDuration: Long = 0
    /**
     * In milliseconds: the start of the current timeline window, which updateTimeDisplay adds to
     * the player time to give currentPosition.
     */
    @JvmField
    var currentWindowOffset: Long = 0
    @JvmField
    var currentPosition: Long = 0
    @JvmField
    var colorWarningTask: ColorWarningTask? = null
    @JvmField
    var captionSearchEnabled: Boolean = false
    /**
     * A new thread is started on each attach and quit on detach, together with backgroundHandler.
     */
    @JvmField
    var backgroundThread: HandlerThread? = null
    @JvmField
    var backgroundHandler: Handler? = null
    /**
     * Only advanceStep writes this, and only to a higher rank. Null reads as SeekSource.DEFAULT
     * through currentStep.
     */
    @JvmField
    var currentStepValue: SeekSource? = null
    /**
     * advanceStep casts this to DefaultViewController, so any other ViewController given here
     * makes that call throw.
     */
    @JvmField
    var sessionStateHolder: ViewController? = null

    private val currentStep: SeekSource get() = currentStepValue ?: SeekSource.DEFAULT

    @JvmField
    val scrubPlayerListener = ScrubPlayerListener()
    /**
     * Both seek intervals start at 10 s until setPlayerOption copies seekIntervalMs into both.
     */
    @JvmField
    var rewindIntervalMs = 10000
    @JvmField
    var fastForwardIntervalMs = 10000
    /**
     * scheduleAutoHide posts autoHideRunnable after this many milliseconds; a value of 0 or less
     * would turn auto-hide off.
     */
    @JvmField
    val hideDelayMs: Int = 3000
    /**
     * The cast throws during construction unless the concrete instance is a CalvaRixControlView.
     */
    @JvmField
    val autoHideRunnable = HideControlsTask(this as CalvaRixControlView)
    @JvmField
    val fullscreenLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Display-cutout safe insets in the order left, top, right, bottom, published by
     * onApplyWindowInsets.
     */
    @JvmField
    val insetsLiveData: MutableLiveData<IntArray> = MutableLiveData(intArrayOf(0, 0, 0, 0))
    /**
     * The single record of whether the controls count as shown; it starts as GONE. isControlsShown
     * reads only this value.
     */
    @JvmField
    val visibilityState: MutableLiveData<Int> = MutableLiveData(View.GONE)
    /**
     * Runs PlayerStateLambda(this, 1) from a coroutine on the main dispatcher.
     */
    @JvmField
    val scrubDebouncer: Debouncer = Debouncer(
        Ref.ObjectRef<Any?>(),
        Ref.ObjectRef<Any?>(),
        CoroutineScope(Dispatchers.Main),
        PlayerStateLambda(this, 1)
    )
    /**
     * applyInsets acts only for modes 0, 1 and 3, so with the default of 2 the control padding is
     * never touched.
     */
    @JvmField
    var displayCutoutMode: Int = 2
    /**
     * Registered with observeForever in onAttachedToWindow and removed in onDetachedFromWindow, so
     * they react only while attached.
     */
    @JvmField
    val fullscreenObserver = PlayerStateObserver(0, this)
    @JvmField
    val sessionObserver = PlayerStateObserver(1, this)

    @JvmField
    val lockLayout: LinearLayout
    @JvmField
    val controlsLayout: ConstraintLayout
    @JvmField
    val playPauseButton: AppCompatImageButton
    @JvmField
    val fastForwardButton: View
    @JvmField
    val rewindButton: View
    @JvmField
    val durationText: AppCompatTextView
    @JvmField
    val positionText: AppCompatTextView
    @JvmField
    val liveLayout: LinearLayout
    @JvmField
    val slashText: TextView
    @JvmField
    val seekBar: CustomAppCompatSeekbar
    @JvmField
    val speedButton: AppCompatTextView
    @JvmField
    val captionsButton: AppCompatImageButton
    @JvmField
    val qualityButton: AppCompatImageButton
    @JvmField
    val enterFullscreenButton: AppCompatImageButton
    @JvmField
    val exitFullscreenButton: AppCompatImageButton
    @JvmField
    val searchButton: AppCompatImageButton
    @JvmField
    val settingsButton: AppCompatImageButton
    @JvmField
    val chaptersButton: AppCompatImageButton
    @JvmField
    val loaderProgress: ProgressBar
    @JvmField
    val errorButton: AppCompatImageButton
    @JvmField
    val errorText: AppCompatTextView
    @JvmField
    val errorLayout: RelativeLayout
    @JvmField
    val controlPanel: RelativeLayout
    @JvmField
    val liveButton: AppCompatButton
    @JvmField
    val offsetTimeText: AppCompatTextView
    @JvmField
    val controlParent: ConstraintLayout
    @JvmField
    val lockUnlockButton: AppCompatImageButton
    @JvmField
    val replayButton: AppCompatImageButton
    @JvmField
    val replayLayout: RelativeLayout
    @JvmField
    val saveOfflineButton: AppCompatImageButton
    /**
     * Nullable because findViewById gives null when the layout has no such view; every use goes
     * through ?.
     */
    @JvmField
    val scrubbingPlayerView: VdoTexturePlayerView?
    @JvmField
    val previewTimeText: AppCompatTextView
    @JvmField
    val scrubbingFrame: FrameLayout
    @JvmField
    val extraOptionLayout: LinearLayout
    @JvmField
    val playPauseLayout: ConstraintLayout
    @JvmField
    val fullscreenLayout: LinearLayout
    @JvmField
    val playbackTimeLayout: LinearLayout
    @JvmField
    val scrubbingChapterText: AppCompatTextView
    @JvmField
    val currentChapterLayout: ConstraintLayout
    @JvmField
    val currentChapterText: AppCompatTextView
    @JvmField
    val fadeInAnimation: Animation
    @JvmField
    val fadeOutAnimation: Animation
    /**
     * Fixed at construction from the UI mode. It hides the fullscreen, lock, save-offline and cast
     * controls.
     */
    @JvmField
    val isTvMode: Boolean
    /**
     * Both stay null when the primary colour is not fully opaque, because init then skips the cast
     * setup.
     */
    @JvmField
    var castLayout: LinearLayout? = null
    @JvmField
    var castButton: MediaRouteButton? = null

    init {
        // Inflating with this view as root adds the layout's children to it, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.vdo_control_view_theme, this)
        val replayText: TextView = findViewById<AppCompatTextView>(R.id.tvReplay)
        replayText.text = LocaleStore.getInstance(context).getString("REPLAY", context.getString(R.string.vdo_replay))
        lockLayout = findViewById(R.id.ll_lock)
        controlsLayout = findViewById(R.id.cl_controls)
        playPauseButton = findViewById(R.id.vdo_play_pause_btn)
        fastForwardButton = findViewById(R.id.vdo_ffwd)
        rewindButton = findViewById(R.id.vdo_rewind)
        durationText = findViewById(R.id.vdo_duration)
        positionText = findViewById(R.id.vdo_position)
        liveLayout = findViewById(R.id.ll_live)
        liveLayout.visibility = View.GONE
        slashText = findViewById(R.id.slash)
        seekBar = findViewById(R.id.vdo_seekbar)
        speedButton = findViewById(R.id.vdo_speed)
        captionsButton = findViewById(R.id.vdo_captions)
        qualityButton = findViewById(R.id.vdo_quality)
        enterFullscreenButton = findViewById(R.id.vdo_enter_fullscreen)
        exitFullscreenButton = findViewById(R.id.vdo_exit_fullscreen)
        searchButton = findViewById(R.id.vdo_search)
        settingsButton = findViewById(R.id.settings)
        chaptersButton = findViewById(R.id.chapters)
        loaderProgress = findViewById(R.id.vdo_loader)
        errorButton = findViewById(R.id.vdo_error)
        errorText = findViewById(R.id.vdo_error_text)
        errorLayout = findViewById(R.id.rl_error_layout)
        controlPanel = findViewById(R.id.vdo_control_panel)
        liveButton = findViewById(R.id.btn_live)
        offsetTimeText = findViewById(R.id.tv_offset_time)
        controlParent = findViewById(R.id.vdo_cl_control_parent)
        lockUnlockButton = findViewById(R.id.vdo_control_lock_unlock)
        replayButton = findViewById(R.id.btn_replay)
        replayLayout = findViewById(R.id.rl_replay)
        saveOfflineButton = findViewById(R.id.vdo_save_offline)
        scrubbingPlayerView = findViewById(R.id.scrubbing_player_view)
        previewTimeText = findViewById(R.id.tv_preview_time)
        scrubbingFrame = findViewById(R.id.scrubbing_frame)
        val seekbarView: View = findViewById(R.id.sb_view)
        extraOptionLayout = findViewById(R.id.ll_extra_option)
        playPauseLayout = findViewById(R.id.ll_play_pause)
        fullscreenLayout = findViewById(R.id.ll_fullscreen)
        playbackTimeLayout = findViewById(R.id.ll_playback_time)
        scrubbingChapterText = findViewById(R.id.tv_scrubbing_chapter)
        currentChapterLayout = findViewById(R.id.cl_current_chapter)
        currentChapterText = findViewById(R.id.tv_current_chapter)
        // Optional buttons start hidden until setPlayerOption or setViewVisibility enables them.
        // The chapters button is INVISIBLE, so it keeps its space in the layout.
        captionsButton.visibility = View.GONE
        searchButton.visibility = View.GONE
        settingsButton.visibility = View.GONE
        chaptersButton.visibility = View.INVISIBLE
        scrubbingPlayerView?.visibility = View.GONE
        errorLayout.visibility = View.GONE
        loaderProgress.visibility = View.GONE
        visibilityState.value = View.GONE
        liveButton.visibility = View.GONE
        offsetTimeText.visibility = View.GONE
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.vdo_click_tilt_and_reset_anim)
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.vdo_click_reverse_tilt_and_reset_anim)
        // Television UI mode turns on isTvMode, which keeps several touch-oriented controls hidden
        // later on.
        val uiModeManager = getContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val tv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        isTvMode = tv

        // The cast button is built and wired only when the primary colour's alpha is 255.
        // Otherwise a message and the colour in hex are logged, and the cast fields stay null.
        if (Color.alpha(Constants.getPrimaryColor(getContext())) == 255) {
            castLayout = findViewById(R.id.llCast)
            castButton = LayoutInflater.from(context).inflate(R.layout.vdo_btn_media_route_button, castLayout)
                .findViewById<MediaRouteButton>(R.id.cast)
            // On TV the route button is still created and set up, but hidden.
            if (tv && castButton != null) castButton?.visibility = View.GONE
            val applicationContext = context.applicationContext
            CastButtonFactory.setUpMediaRouteButton(applicationContext!!, castButton!!)
        } else {
            Log.e("er.RalroNia", LocaleStore.getInstance(context).getString("VDO_PRIMARY_COLOR_MSG_LONG", context.getString(R.string.vdo_primary_color_msg_long)) + Integer.toHexString(Constants.getPrimaryColor(context)))
        }
    }

    /**
     * A null option is ignored and the previous one kept. This call needs calvaRix, clipConfig
     * and controlsConfig (with seekIntervalMs and playbackSpeeds) to be set, because each is read
     * with !!.
     */
    private fun setPlayerOption(option: PlayerOption?) {
        if (option == null) return
        playerOption = option
        // controlsConfig is replaced even when the option carries no config. It then becomes null,
        // and every ?. check below counts as off.
        val config = option.config?.options
        controlsConfig = config
        val speedView: View = speedButton
        // A control named in settingsOptions is kept off the bar even when its show flag is true.
        // The same rule applies to quality and saveOffline below, and any non-empty
        // settingsOptions shows the settings button.
        if (config?.showSpeed == true) {
            speedView.visibility = if (controlsConfig?.settingsOptions?.contains("speed") == true) View.GONE else View.VISIBLE
        } else {
            speedView.visibility = View.GONE
        }
        seekBar.visibility = if (controlsConfig?.showSeekbar == true) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the positions of the other transport buttons steady
        // when one is turned off.
        rewindButton.visibility = if (controlsConfig?.showRewind == true) View.VISIBLE else View.INVISIBLE
        fastForwardButton.visibility = if (controlsConfig?.showForward == true) View.VISIBLE else View.INVISIBLE
        playPauseButton.visibility = if (controlsConfig?.showPlayPause == true) View.VISIBLE else View.INVISIBLE
        if (controlsConfig?.showQuality == true) {
            qualityButton.visibility = if (controlsConfig?.settingsOptions?.contains("quality") == true) View.GONE else View.VISIBLE
        } else {
            qualityButton.visibility = View.GONE
        }
        val tv = isTvMode
        val exitButton: View = exitFullscreenButton
        val enterButton: View = enterFullscreenButton
        // When fullscreen is enabled, only one of the enter and exit buttons is shown, chosen by
        // isFullscreen. On TV, or with the flag off, both are hidden.
        if (controlsConfig?.showFullscreen == true && !tv) {
            if (isFullscreen) {
                enterButton.visibility = View.GONE
                exitButton.visibility = View.VISIBLE
            } else {
                enterButton.visibility = View.VISIBLE
                exitButton.visibility = View.GONE
            }
        } else {
            enterButton.visibility = View.GONE
            exitButton.visibility = View.GONE
        }
        val lockButton = lockUnlockButton
        // The icon reflects isLocked at the time of this call; the lock button is never shown on
        // TV.
        if (controlsConfig?.showLock == true && !tv) {
            val icon: Int
            lockButton.visibility = View.VISIBLE
            if (isLocked) {
                icon = R.drawable.vdo_ic_baseline_lock_24
            } else {
                icon = R.drawable.vdo_ic_baseline_lock_open_24
            }
            lockButton.setImageDrawable(ResourcesCompat.getDrawable(resources, icon, null))
        } else {
            lockButton.visibility = View.INVISIBLE
        }
        val saveOfflineView: View = saveOfflineButton
        if (controlsConfig?.showSaveOffline == true) {
            if (controlsConfig?.settingsOptions?.contains("saveOffline") == true) {
                saveOfflineView.visibility = View.GONE
            } else if (!tv) {
                saveOfflineView.visibility = View.VISIBLE
            } else {
                saveOfflineView.visibility = View.GONE
            }
        } else {
            saveOfflineView.visibility = View.GONE
        }
        // For live playback the live badge and button take the place of the position, slash and
        // duration texts, and the chapter row is removed.
        val isLive = calvaRix!!.isLive()
        if (isLive) {
            liveLayout.visibility = View.VISIBLE
            liveButton.visibility = View.VISIBLE
            offsetTimeText.visibility = View.GONE
            positionText.visibility = View.GONE
            durationText.visibility = View.GONE
            slashText.visibility = View.GONE
            currentChapterLayout.visibility = View.GONE
        } else if (controlsConfig?.showTime == true) {
            liveLayout.visibility = View.GONE
            positionText.visibility = View.VISIBLE
            durationText.visibility = View.VISIBLE
            slashText.visibility = View.VISIBLE
        } else {
            liveLayout.visibility = View.GONE
            positionText.visibility = View.GONE
            durationText.visibility = View.GONE
            slashText.visibility = View.GONE
        }
        // The same interval is used for rewind and fast-forward; seekIntervalMs must be present or
        // this line throws.
        rewindIntervalMs = controlsConfig?.seekIntervalMs!!
        fastForwardIntervalMs = rewindIntervalMs
        val speeds = controlsConfig?.playbackSpeeds
        // This first call gives the seek bar the unclipped chapters. The call after the clip step
        // sets them again, so the clipped list is the one left in place.
        if (!calvaRix!!.isLive()) {
            val chapters = if (controlsConfig?.showChapters == true && !option.chapters.isNullOrEmpty()) option.chapters else null
            seekBar.setDurationAndChapters(calvaRix!!.getDuration(), chapters)
        }
        // A clip only shows the chapters inside its range, shifted to the clip start.
        val clip = clipConfig
        // Example: a clip from 90 000 to 200 000 ms over chapters at 0, 60, 120 and 180 s. The 120
        // s chapter is the first inside the range, so the 60 s chapter's title is added at "0",
        // then 120 s becomes "30" and 180 s becomes "90".
        if (clip != null && clip.isClip) {
            val clipStart = clip.clipStart!!
            // A clip start at or beyond the option's duration leaves the chapters as they were;
            // durationMs must be non-null here.
            if (clipStart < option.durationMs!!) {
                val start = clipConfig?.clipStart!!
                val end = clipConfig?.clipEnd!!
                val chapters = option.chapters
                val clippedChapters = ArrayList<Chapter>()
                if (chapters != null && !chapters.isEmpty()) {
                    var addedLeading = false
                    for (index in 0 until chapters.size) {
                        val startMs = chapters[index].startTime.toLong() * 1000
                        if (start <= startMs && startMs <= end) {
                            // Added once, before the first chapter inside the range, when that
                            // chapter is not the first chapter and the clip does not start at 0.
                            // The clip's opening seconds then carry the title of the chapter they
                            // fall in.
                            if (!addedLeading && index > 0 && start > 0L) {
                                clippedChapters.add(Chapter(chapters[index - 1].title, "0"))
                                addedLeading = true
                            }
                            val offset = (startMs - start).toInt()
                            clippedChapters.add(Chapter(chapters[index].title, (offset / 1000).toString()))
                        }
                    }
                }
                // option.chapters is replaced on the shared option object, so chapterTitleAt and
                // resetControlsLayout see the clip-relative list from now on.
                option.chapters = clippedChapters
            }
        }
        val visibleChapters = if (controlsConfig?.showChapters == true && !option.chapters.isNullOrEmpty()) option.chapters else null
        seekBar.setDurationAndChapters(calvaRix!!.getDuration(), visibleChapters)
        val duration = calvaRix!!.getDuration()
        // clipConfig and its clipStart, clipEnd and clipMode must be set for any option, clip or
        // not, or these lines throw.
        val clipStartMs = clipConfig?.clipStart!!
        val clipEndMs = clipConfig?.clipEnd!!
        val isClip = clipConfig?.isClip == true
        val clipMode = clipConfig?.clipMode!!
        // Whole seconds by integer division; for example 125 400 ms gives 125.
        seekBar.durationSec = duration / 1000L
        seekBar.clipStartMs = clipStartMs
        seekBar.clipEndMs = clipEndMs
        seekBar.isClip = isClip
        seekBar.isLive = clipMode
        // A non-empty speed list replaces both companion lists. An empty list keeps the current
        // ones, and a null list throws.
        if (speeds!!.isNotEmpty()) {
            speedValues = ArrayList()
            speedLabels = ArrayList()
            for (speed in speeds) {
                speedValues.add(speed.toFloat())
                // Tenths decide the label form: 1.25 gives 12, and 12 mod 10 = 2, so the label is
                // "1.25x". 2.0 gives 20, and 20 mod 10 = 0, so the label is "2x". 0.5 gives 5, so
                // the label is "0.5x".
                val label = if ((speed * 10).toInt().mod(10) != 0) {
                    String.format("%sx", speed.toFloat())
                } else {
                    String.format("%sx", speed.toInt())
                }
                speedLabels.add(label)
            }
        }
        val previewUrl = option.scrubbingPreviewUrl
        val scrubEnabled = if (!previewUrl.isNullOrEmpty()) controlsConfig?.showScrubPreview == true else false
        hasScrubPreview = scrubEnabled
        if (scrubEnabled && previewUrl != null) {
            // Builds the low-buffer player that renders frames while scrubbing, in place of the
            // previous item's, which is released.
            exoPlayer?.run {
                // The old preview player's listener is removed before release, so no callback from
                // it reaches scrubPlayerListener afterwards.
                removeListener(scrubPlayerListener)
                release()
            }
            val startPosition = calvaRix!!.getCurrentTime()
            val cacheContext = getContext()
            val cacheDir = getContext().cacheDir
            // The preview cache and its factory are built once and kept in PreviewCacheHolder.
            // Later options reuse them, since SimpleCache allows only one instance per directory.
            // With NoOpCacheEvictor the cache never evicts anything.
            var dataSourceFactory = PreviewCacheHolder.cacheDataSourceFactory
            if (dataSourceFactory == null) {
                val cache = SimpleCache(File(cacheDir, "vdo_scrub_preview"), NoOpCacheEvictor(), StandaloneDatabaseProvider(cacheContext))
                val sinkFactory = CacheDataSink.Factory().setCache(cache)
                val upstreamFactory = DefaultDataSource.Factory(cacheContext, DefaultHttpDataSource.Factory())
                // Reads go to the network through DefaultDataSource and are written into the
                // cache. With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes later reads
                // skip the cache rather than fail.
                dataSourceFactory = CacheDataSource.Factory()
                    .setCache(cache)
                    .setCacheWriteDataSinkFactory(sinkFactory)
                    .setUpstreamDataSourceFactory(upstreamFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                PreviewCacheHolder.cacheDataSourceFactory = dataSourceFactory
            }
            val mediaItem = MediaItem.fromUri(previewUrl)
            // The arguments are min buffer 1000 ms, max buffer unbounded, and 0 ms needed before
            // starting or after a rebuffer, so a frame can show as soon as any data arrives.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(1000, Int.MAX_VALUE, 0, 0)
                .build()
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            val builder = ExoPlayer.Builder(getContext())
            builder.setLoadControl(loadControl)
            val player = builder.build()
            scrubbingPlayerView?.player = player
            player.setMediaSource(mediaSource)
            player.playWhenReady = false
            // Positions window 0 at the main player's current time; with playWhenReady false the
            // preview only renders frames and never plays.
            player.seekTo(0, startPosition)
            player.addListener(scrubPlayerListener)
            player.prepare()
            exoPlayer = player
        }
        val settingsOptions = controlsConfig?.settingsOptions
        if (settingsOptions != null && !settingsOptions.isEmpty()) {
            settingsButton.visibility = View.VISIBLE
        }
        // This method only ever sets the flag to true; it never clears it.
        if (controlsConfig?.settingsOptions?.contains("captionSearch") == true) {
            captionSearchEnabled = true
        }
    }

    fun updateFullscreenButtons() {
        if (!isAttachedToWindow) return
        setViewVisibility(enterFullscreenButton, if (isFullscreen) View.GONE else View.VISIBLE)
        setViewVisibility(exitFullscreenButton, if (!isFullscreen) View.GONE else View.VISIBLE)
    }

    /**
     * Called back by ColorWarningTask, which onAttachedToWindow posts 3 s after attach. It warns
     * only when the primary colour is not fully opaque.
     */
    override fun showPrimaryColorWarning() {
        if (Color.alpha(Constants.getPrimaryColor(getContext())) != 255) {
            try {
                // Reads the DEBUG field of the current package's BuildConfig by reflection. If the
                // field is false, or any lookup fails, the method returns without a toast, so the
                // warning appears only in debug builds.
                val field = Class.forName(Class.forName("android.app.ActivityThread").getMethod("currentPackageName").invoke(null) as String + ".BuildConfig").getField("DEBUG")
                field.isAccessible = true
                if (!field.getBoolean(null)) return
            } catch (e: Throwable) {
                return
            }
            val warningContext = getContext()
            val message = LocaleStore.getInstance(warningContext).getString("VDO_PRIMARY_COLOR_MSG_SHORT", warningContext.getString(R.string.vdo_primary_color_msg_short))
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show()
            // After the toast the task is detached and removed from its handler, so it does not
            // repeat before the next attach.
            val task = colorWarningTask
            if (task != null) {
                task.callback = null
                task.handler.removeCallbacks(task)
            }
            colorWarningTask = null
        }
    }

    fun updatePlayPauseButton() {
        // Skipped while the controls are hidden or detached; showControls calls this again when
        // they appear.
        if (isControlsShown() && isAttachedToWindow) {
            val icon = if (isPlaying()) R.drawable.vdo_ic_pause else R.drawable.vdo_ic_play
            playPauseButton.setImageDrawable(ResourcesCompat.getDrawable(resources, icon, null))
        }
    }

    fun updateSpeedButton() {
        if (isControlsShown() && isAttachedToWindow) {
            try {
                val player = calvaRix
                val speedButtonToUse: TextView = speedButton
                // The speed button is hidden when there is no player, when the player reports no
                // speed support, or when "speed" is handled by the settings menu.
                if (player != null && player.isSpeedChangeSupported()) {
                    val settingsOptions = controlsConfig?.settingsOptions!!
                    if (!settingsOptions.contains("speed")) {
                        val currentSpeed = calvaRix!!.getPlaybackSpeed()
                        // Maps the player's speed back to its position in speedValues so the
                        // matching label in speedLabels is shown.
                        selectedSpeedIndex = PlaybackUtils.indexOf(speedValues.toFloatArray(), currentSpeed)
                        setViewVisibility(speedButtonToUse, View.VISIBLE)
                        speedButtonToUse.text = speedLabels[selectedSpeedIndex]
                        return
                    }
                }
                setViewVisibility(speedButtonToUse, View.GONE)
            } catch (e: Exception) {
                OfflineDatabase.getInstance(getContext()).logError(e, null, true)
            }
        }
    }

    /**
     * Clamps the target to 0 through the duration. For example, at 5 000 ms a delta of -10 000
     * seeks to 0, and at 55 000 ms of a 60 000 ms item a delta of +10 000 seeks to 60 000.
     */
    fun seekBy(delta: Int) {
        if (!isSeekPending) {
            isSeekPending = true
            val position = calvaRix?.getCurrentTime()
            if (position != null) {
                val player = calvaRix
                if (player != null) {
                    player.seekTo(max(0L, min(position + delta, calvaRix!!.getDuration())))
                }
            }
        } else {
            // While a seek is pending, repeated taps only add to seekOffsetMs; this method itself
            // never resets isSeekPending.
            seekOffsetMs += delta.toLong()
        }
    }

    /**
     * Filters the available tracks by type, finds the selected track of that type and, for type 2,
     * relabels tracks from labelConfig. It wraps each track in a TrackOption and adds a synthetic
     * OFF or AUTO entry. Then it opens the action dialog with id 3 for type 2, or 6 for other
     * types, passing the chosen index as text.
     */
    fun showTrackMenu(trackType: Int, labelConfig: QualityLabelConfig?) {
        val player = calvaRix ?: return
        val trackInfoList = player.getAvailableTracks()
        Log.i("CalvaRixControlView", trackInfoList.size.toString() + " tracks available")
        val filteredTrackList = ArrayList<TrackInfo>()
        for (track in trackInfoList) {
            if (track.type == trackType) {
                filteredTrackList.add(track)
            }
        }

        // getSelectedTracks must not return null here. Only the first selected track of the
        // requested type counts.
        val selectedTracks = calvaRix!!.getSelectedTracks()!!
        var selectedTrack: TrackInfo? = null
        for (candidate in selectedTracks) {
            if (candidate.type == trackType) {
                selectedTrack = candidate
                break
            }
        }

        val isAdaptive = calvaRix!!.isAdaptive()
        var choice = -1
        // For type 2 on an adaptive player, choice stays -1, so the AUTO entry added later becomes
        // the selection. A selected track missing from the list also leaves -1.
        if (selectedTrack != null && (!isAdaptive || trackType != 2)) {
            choice = filteredTrackList.indexOfFirst { it == selectedTrack }
        }

        // The bitrate of the first selected type-1 track, or 0 when there is none. It is added to
        // every type-2 bitrate so the labels describe the combined stream.
        var audioBitrate = 0
        for (track in selectedTracks) {
            if (track.type == 1) {
                audioBitrate = track.bitrate
                break
            }
        }

        var duration = calvaRix!!.getDuration()

        // Each label type in labelConfig.labels is applied in order through
        // PlaybackUtils.applyLabels with labelConfig.separator; unknown names are skipped.
        if (trackType == 2 && labelConfig != null) {
            val videoTracks = ArrayList<TrackInfo>()
            for (info in filteredTrackList) {
                if (info.type == 2) {
                    videoTracks.add(info)
                }
            }

            val labelTypes = labelConfig.labels
            if (labelTypes != null) {
                for (labelType in labelTypes) {
                    val labelFormat = labelConfig.separator
                    when (labelType) {
                        "PIXELS" -> {
                            // Uses the smaller side, so 1920x1080 and 1080x1920 both become
                            // "1080p".
                            val resolutions = videoTracks.map { "${min(it.width, it.height)}p" }
                            PlaybackUtils.applyLabels(videoTracks, resolutions, labelFormat)
                        }

                        "GB_PER_HOUR" -> {
                            // Example: 1 000 000 + 128 000 = 1 128 000. Times 60 that is 67 680
                            // 000, and integer division by 8192 gives 8261. Times 60 that is 495
                            // 660, and divided by 1024 that is 484.04. The result is "484.0", so
                            // the label reads 484 MB/hr.
                            val sizeInMbPerHour = videoTracks.map {
                                String.format(Locale.US, "%.1f", ((it.bitrate + audioBitrate) * 60 / 8192).toDouble() * 60 / 1024).toDouble()
                            }
                            val sizeStrings = sizeInMbPerHour.map { size ->
                                val value = size.toDouble()
                                val sizeMb = value.toFloat()
                                // From 1024 MB/hr upward the value is divided by 1024 and shown as
                                // GB/hr.
                                if (sizeMb >= 1024.0f) {
                                    PlaybackUtils.formatNumber((sizeMb / 1024).toDouble()) + " GB/hr"
                                } else {
                                    PlaybackUtils.formatNumber(value) + " MB/hr"
                                }
                            }
                            PlaybackUtils.applyLabels(videoTracks, sizeStrings, labelFormat)
                        }

                        "MB" -> {
                            // With a duration of 0 no MB labels are applied. Example: 1 128 000
                            // times 600 s is 676 800 000, and divided by 8 388 608 that is 80.68,
                            // which rounds to "81 MB".
                            val sizeInMb = if (duration == 0L) {
                                null
                            } else {
                                videoTracks.map {
                                    val seconds = (duration / 1000).toDouble()
                                    "${Math.round((it.bitrate + audioBitrate) * seconds / 8388608)} MB"
                                }
                            }
                            if (sizeInMb != null) {
                                PlaybackUtils.applyLabels(videoTracks, sizeInMb, labelFormat)
                            }
                        }

                        "kbps" -> {
                            // Example: 1 128 000 divided by 1024.0 is 1101.56, and rint gives
                            // "1102 kbps".
                            val bitRatesInKbps = videoTracks.map {
                                "${Math.rint((it.bitrate + audioBitrate) / 1024.0).toInt()} kbps"
                            }
                            PlaybackUtils.applyLabels(videoTracks, bitRatesInKbps, labelFormat)
                        }

                        "ROUNDED_kbps" -> {
                            // The same rounded kbps value as above, but formatted through
                            // PlaybackUtils.formatNumber.
                            val bitRates = videoTracks.map { Math.rint((it.bitrate + audioBitrate) / 1024.0) }
                            val roundedBitRates = bitRates.map {
                                PlaybackUtils.formatNumber(it.toDouble()) + " kbps"
                            }
                            PlaybackUtils.applyLabels(videoTracks, roundedBitRates, labelFormat)
                        }

                        "STANDARD_HD" -> {
                            // Example by smaller side: 480 gives SD, 720 and 1080 give HD, 1200
                            // gives FHD, 1440 gives 2K, and 2160 gives 4K.
                            val resolutions = videoTracks.map {
                                val minDimension = min(it.width, it.height)
                                when {
                                    minDimension <= 700 -> "SD"
                                    minDimension in 701..1080 -> "HD"
                                    minDimension in 1081..1300 -> "FHD"
                                    minDimension in 1301..1900 -> "2K"
                                    else -> "4K"
                                }
                            }
                            PlaybackUtils.applyLabels(videoTracks, resolutions, labelFormat)
                        }

                        "STANDARD_HQ" -> {
                            // Example with combined rates of 300, 600, 900 and 1500 kbps: LQ, SD
                            // 1, SD 2, HQ. A single track is labelled HQ, two tracks HQ and LQ,
                            // and three put plain SD in the middle. Tracks with equal rates get
                            // the same label.
                            val qualityLabels = ArrayList<String>(videoTracks.size)
                            for (currentTrack in videoTracks) {
                                val currentKbps = (currentTrack.bitrate + audioBitrate) / 1024.0
                                val sortedKbps = videoTracks.map { (it.bitrate + audioBitrate) / 1024.0 }.sorted()
                                val label = if (currentKbps == sortedKbps.last()) {
                                    "HQ"
                                } else if (currentKbps == sortedKbps.first()) {
                                    "LQ"
                                } else if (sortedKbps.size == 3) {
                                    "SD"
                                } else {
                                    "SD " + (sortedKbps.subList(1, sortedKbps.size - 1).indexOf(currentKbps) + 1)
                                }
                                qualityLabels.add(label)
                            }
                            PlaybackUtils.applyLabels(videoTracks, qualityLabels, labelFormat)
                        }

                        "DIMENSION" -> {
                            val dimensions = videoTracks.map { "${it.width}x${it.height}" }
                            PlaybackUtils.applyLabels(videoTracks, dimensions, labelFormat)
                        }
                    }
                }
            }
        }

        val finalTrackList = ArrayList<TrackOption>()
        // Live tracks get a duration of 0 in their TrackOption.
        if (calvaRix!!.isLive()) {
            duration = 0L
        }
        for (info in filteredTrackList) {
            finalTrackList.add(if (trackType == 2) TrackOption(info, audioBitrate, duration) else TrackOption(info, 0, duration))
        }

        // A type-3 list gets an OFF entry at the end, which is selected when nothing matched. A
        // type-2 list with more than one track gets AUTO at the end, carrying the full duration
        // even for live. For example, three type-2 tracks on an adaptive player give choice 3.
        if (trackType == 3 && finalTrackList.size > 0) {
            finalTrackList.add(TrackOption(TrackInfo.OFF, 0, duration))
            if (choice < 0) choice = finalTrackList.size - 1
        } else if (trackType == 2 && finalTrackList.size > 1) {
            val autoTrack = TrackInfo.AUTO
            val fullDuration = calvaRix!!.getDuration()
            finalTrackList.add(TrackOption(autoTrack, 0, fullDuration))
            if (choice < 0) choice = finalTrackList.size - 1
        }

        // An empty list opens no dialog.
        if (finalTrackList.size != 0) {
            menuListener.showActionDialog(if (trackType == 2) 3 else 6, choice.toString(), finalTrackList)
        }
    }

    /**
     * Applies a visibility only when the config allows that control. A blocked request returns
     * early and leaves the view's current visibility unchanged.
     */
    fun setViewVisibility(view: View, visibility: Int) {
        val option = playerOption
        val exitButton: View = exitFullscreenButton
        val enterButton: View = enterFullscreenButton
        val saveOfflineBtn: View = saveOfflineButton
        val tv = isTvMode

        // Before any option is set, only the TV rule applies: on TV the save-offline and
        // fullscreen buttons are never changed.
        if (option == null) {
            if ((view.id == saveOfflineBtn.id || view.id == enterButton.id || view.id == exitButton.id) && tv) return
            view.visibility = visibility
            return
        }
        // Each check blocks the matching control when its flag is not true. A null config
        // therefore blocks every listed control.
        if (controlsConfig?.showSpeed != true && view.id == speedButton.id) return
        if (controlsConfig?.showFullscreen != true || tv) {
            if (view.id == enterButton.id || view.id == exitButton.id) return
        }
        if (controlsConfig?.showQuality != true && view.id == qualityButton.id) return
        if (controlsConfig?.showPlayPause != true && view.id == playPauseButton.id) return
        if (controlsConfig?.showCaptions != true && view.id == captionsButton.id) return
        if (controlsConfig?.showForward != true && view.id == fastForwardButton.id) return
        if (controlsConfig?.showRewind != true && view.id == rewindButton.id) return
        if (controlsConfig?.showSeekbar != true && view.id == seekBar.id) return
        if (controlsConfig?.showCaptionSearch != true && view.id == searchButton.id) return
        if (controlsConfig?.showSaveOffline != true || tv) {
            if (view.id == saveOfflineBtn.id) return
        }
        if (controlsConfig?.showLock != true && view.id == lockUnlockButton.id) return
        // With chapters enabled, any view not blocked above is set. Otherwise only the chapters
        // button is blocked.
        if (controlsConfig?.showChapters == true) {
            view.visibility = visibility
            return
        }
        if (view.id == chaptersButton.id) return
        view.visibility = visibility
    }

    /**
     * The step only rises in rank. For example, DEFAULT to CLICK is stored, and a later
     * lower-ranked step is ignored. The new step's name is written to the session's lastStep while
     * holding the session's lock, unless the session is closed.
     */
    fun advanceStep(newStep: SeekSource) {
        if (currentStep.rank < newStep.rank) {
            currentStepValue = newStep
            val session = sessionStateHolder
            if (session != null) {
                val stepName = newStep.name
                val sessionImpl = session as DefaultViewController
                synchronized(sessionImpl) {
                    if (!sessionImpl.closed) {
                        synchronized(sessionImpl) { sessionImpl.lastStep = stepName }
                    }
                }
            }
        }
    }

    /**
     * Padding order matches insetsLiveData: left, top, right, bottom. In fullscreen the cutout
     * insets are applied; otherwise the padding is cleared.
     */
    fun applyInsets(insetValues: IntArray) {
        val controlLayout = findViewById<View>(R.id.vdo_cl_control_parent)
        if (displayCutoutMode in arrayOf(3, 1, 0)) {
            if (isFullscreen) {
                controlLayout.setPadding(insetValues[0], insetValues[1], insetValues[2], insetValues[3])
            } else {
                controlLayout.setPadding(0, 0, 0, 0)
            }
        }
    }

    fun setLoaderVisible(visible: Boolean) {
        // controlsDisabled blocks every loader change, including hiding it.
        if (controlsDisabled) return
        val loader: View = loaderProgress
        // A repeat show request while the loader is already visible is dropped; hide requests
        // always pass through setViewVisibility.
        if (loader.visibility == View.VISIBLE && visible) return
        setViewVisibility(loader, if (visible) View.VISIBLE else View.GONE)
    }

    fun isControlsShown(): Boolean {
        val value = visibilityState.value
        return value != null && value == View.VISIBLE
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val result = super.onApplyWindowInsets(insets)
        // Stays all zeros below Android P, or when there is no display cutout.
        val safeInsets = IntArray(4)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val displayCutout = result.displayCutout
                if (displayCutout != null) {
                    safeInsets[0] = displayCutout.safeInsetLeft
                    safeInsets[1] = displayCutout.safeInsetTop
                    safeInsets[2] = displayCutout.safeInsetRight
                    safeInsets[3] = displayCutout.safeInsetBottom
                }
            }
            // The insets are published before they are applied, so observers and the padding get
            // the same values.
            insetsLiveData.value = safeInsets
            applyInsets(safeInsets)
        } catch (e: NoSuchMethodError) {
            Log.getStackTraceString(e)
            Constants.CHARS
        } catch (e: Exception) {
            Log.getStackTraceString(e)
            Constants.CHARS
        }
        // Returns the insets from super unchanged; this view only reads them.
        return result!!
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts a fresh thread, and detach quits it. The handler therefore exists
        // only while attached.
        backgroundThread = HandlerThread("CalvaRixControlView")
        backgroundThread?.start()
        val thread = backgroundThread!!
        backgroundHandler = Handler(thread.looper)
        // A single listener instance receives every button click, the seek bar changes, taps on
        // the view itself and global focus changes.
        val listener = PlayerControlClickListener(this)
        clickListener = listener
        playerListener = PlaybackEventListener(2, this)
        playPauseButton.setOnClickListener(listener)
        fastForwardButton.setOnClickListener(clickListener)
        rewindButton.setOnClickListener(clickListener)
        seekBar.setSeekBarChangeListener(clickListener)
        speedButton.setOnClickListener(clickListener)
        captionsButton.setOnClickListener(clickListener)
        qualityButton.setOnClickListener(clickListener)
        enterFullscreenButton.setOnClickListener(clickListener)
        exitFullscreenButton.setOnClickListener(clickListener)
        searchButton.setOnClickListener(clickListener)
        settingsButton.setOnClickListener(clickListener)
        chaptersButton.setOnClickListener(clickListener)
        errorButton.setOnClickListener(clickListener)
        errorText.setOnClickListener(clickListener)
        lockUnlockButton.setOnClickListener(clickListener)
        replayButton.setOnClickListener(clickListener)
        currentChapterLayout.setOnClickListener(clickListener)
        liveButton.setOnClickListener(clickListener)
        setOnClickListener(clickListener)
        viewTreeObserver.addOnGlobalFocusChangeListener(clickListener)
        fullscreenLiveData.observeForever(fullscreenObserver)
        visibilityState.observeForever(sessionObserver)
        calvaRix?.addPlaybackEventListener(playerListener)
        // Any earlier color-warning task is detached first, so only one check is pending, 3 s
        // after this attach.
        val previousTask = colorWarningTask
        if (previousTask != null) {
            previousTask.callback = null
            previousTask.handler.removeCallbacks(previousTask)
        }
        val task = ColorWarningTask(getContext())
        colorWarningTask = task
        task.callback = this
        task.handler.postDelayed(task, 3000)
        // updateFullscreenButtons does nothing while detached, so the buttons are brought in line
        // here once attached.
        updateFullscreenButtons()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears what onAttachedToWindow set, so the detached view holds no listeners or observers
        // and posts no work.
        playPauseButton.setOnClickListener(null)
        fastForwardButton.setOnClickListener(null)
        rewindButton.setOnClickListener(null)
        seekBar.setSeekBarChangeListener(null)
        speedButton.setOnClickListener(null)
        captionsButton.setOnClickListener(null)
        qualityButton.setOnClickListener(null)
        enterFullscreenButton.setOnClickListener(null)
        exitFullscreenButton.setOnClickListener(null)
        searchButton.setOnClickListener(null)
        settingsButton.setOnClickListener(null)
        chaptersButton.setOnClickListener(null)
        errorButton.setOnClickListener(null)
        errorText.setOnClickListener(null)
        lockUnlockButton.setOnClickListener(null)
        replayButton.setOnClickListener(null)
        currentChapterLayout.setOnClickListener(null)
        setOnClickListener(null)
        viewTreeObserver.removeOnGlobalFocusChangeListener(clickListener)
        fullscreenLiveData.removeObserver(fullscreenObserver)
        visibilityState.removeObserver(sessionObserver)
        calvaRix?.removePlaybackEventListener(playerListener)
        val task = colorWarningTask
        if (task != null) {
            task.callback = null
            task.handler.removeCallbacks(task)
        }
        colorWarningTask = null
        // A pending auto-hide is dropped, so it cannot fire after detach.
        removeCallbacks(autoHideRunnable)
        backgroundThread?.quit()
        backgroundThread = null
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandler = null
        clickListener = null
        playerListener = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys act here only while the controls are hidden. Center, Enter and Space toggle play
        // through the play/pause button; the d-pad arrows show the controls with the seek bar
        // focused. Every key is still passed to super.
        if (!isControlsShown()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
                playPauseButton.performClick()
                showControls()
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                seekbarFocusPending = true
                showControls()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun scheduleAutoHide() {
        // Removing first keeps at most one hide pending. A new hide is posted only when the view
        // is attached, no pendingMediaItem is waiting and the player is playing.
        removeCallbacks(autoHideRunnable)
        val player = calvaRix
        val calvaRixIsPlaying = player != null && player.isPlaying()
        val delay = hideDelayMs
        if (delay > 0 && isAttachedToWindow && pendingMediaItem == null && calvaRixIsPlaying) {
            postDelayed(autoHideRunnable, delay.toLong())
        }
    }

    fun cancelAutoHide() {
        // Sets the shown state to GONE and drops the pending hide; it does nothing when the
        // controls are already hidden.
        if (isControlsShown()) {
            visibilityState.value = View.GONE
            removeCallbacks(autoHideRunnable)
        }
    }

    fun isPlaying(): Boolean {
        // A null player reads as state 1. States 1 and 4 count as not playing whatever the
        // player's isPlaying says.
        val playbackState = calvaRix?.getPlaybackState() ?: 1
        val player = calvaRix
        val playing = player != null && playbackState != 1 && playbackState != 4 && player.isPlaying()
        videoLoaded = true
        return playing
    }

    fun updateSpeedMenu() {
        // calvaRix must be set. The dialog gets id 1, the current index as text and the speed
        // values.
        val currentSpeed = calvaRix!!.getPlaybackSpeed()
        selectedSpeedIndex = PlaybackUtils.indexOf(speedValues.toFloatArray(), currentSpeed)
        menuListener.showActionDialog(1, selectedSpeedIndex.toString(), speedValues.toList())
    }

    fun setCastVisibility(visibility: Boolean) {
        // Only an explicit showCast of false blocks this; a null config lets it through. Without a
        // cast layout the call does nothing.
        if (controlsConfig?.showCast == false) return
        val castButtonLayout = castLayout ?: return
        castButtonLayout.visibility = if (visibility && !savedOffline) View.VISIBLE else View.GONE
    }

    fun setFullscreenState(fullscreen: Boolean) {
        isFullscreen = fullscreen
        // Setting the LiveData notifies fullscreenObserver, which is registered only while
        // attached.
        fullscreenLiveData.value = fullscreen
        updateFullscreenButtons()
    }

    fun setMutableSessionHandler(sessionHandlerMutableLiveData: MutableLiveData<ViewController?>) {
        // The observer is added with observeForever, and this method never removes it.
        val action = PlayerStateLambda(this, 0)
        sessionHandlerMutableLiveData.observeForever(FunctionObserver(action))
    }

    fun setPictureInPictureMode(inPipMode: Boolean) {
        inPictureInPicture = inPipMode
    }

    fun setPipRequestListener(pipRequestListener: PipRequestListener) {
    }

    fun setPlayer(calvaRix: Player) {
        val currentPlayer = this.calvaRix
        // Passing the same instance again changes nothing. Otherwise the playback listener moves
        // from the old player to the new one.
        if (currentPlayer === calvaRix) return
        currentPlayer?.removePlaybackEventListener(playerListener)
        this.calvaRix = calvaRix
        calvaRix.addPlaybackEventListener(playerListener)
        if (this.calvaRix != null) {
            updatePlayPauseButton()
            // The loader shows while the new player reports state 2.
            setLoaderVisible(this.calvaRix!!.getPlaybackState() == 2)
        }
    }

    fun setShowClearStorageOption(show: Boolean) {
        showClearStorage = show
    }

    open fun setVdoParamsGenerator(vdoParamsGenerator: VdoParamsGenerator?) {}

    fun showControls() {
        val keepVisible = keepControlsVisible
        val state = visibilityState
        val playPause: View = playPauseButton
        if (keepVisible) {
            // keepControlsVisible forces the shown state on even when playerOption is null or in
            // picture-in-picture, where the rest of this method is skipped.
            playPause.visibility = View.VISIBLE
            state.value = View.VISIBLE
        }
        if (playerOption != null && !inPictureInPicture) {
            val replay: View = replayLayout
            if (replay.visibility == View.VISIBLE) {
                val playbackState = calvaRix?.getPlaybackState() ?: 1
                // While the replay layout is up and the player is null or in state 1 or 4, the
                // controls stay hidden behind it.
                if (calvaRix == null || playbackState == 1 || playbackState == 4) return
            }
            replay.visibility = View.GONE
            var showCast = controlsConfig?.showCast == true && !isTvMode
            if (showCast) {
                if (controlsConfig?.castRouteCheck == true) {
                    // With castRouteCheck, cast shows only when PlaybackUtils reports more than
                    // one route.
                    showCast = PlaybackUtils.castRouteCount > 1
                }
            }
            castButton?.let {
                setViewVisibility(it, if (showCast) View.VISIBLE else View.GONE)
            }
            // Runs only when hidden and no error is shown. The call to showControls inside sees
            // the state already VISIBLE, so it skips this block and only reapplies the replay and
            // cast steps.
            if (!isControlsShown() && errorLayout.visibility == View.GONE) {
                state.value = View.VISIBLE
                updatePlayPauseButton()
                updateSpeedButton()
                showControls()
                val player = calvaRix
                if (player != null) {
                    setLoaderVisible(player.getPlaybackState() == 2)
                }
                if (!seekbarFocusPending) {
                    playPause.requestFocus()
                } else {
                    seekBar.requestFocus()
                    seekbarFocusPending = false
                }
            }
            // Every call restarts the auto-hide countdown, even when the controls were already
            // shown.
            scheduleAutoHide()
        }
    }

    fun showCaptionSearchDialog() {
        // Opening caption search counts as a click step.
        advanceStep(SeekSource.CLICK)
        val builder = AlertDialog.Builder(getContext())
        val inflater = LayoutInflater.from(getContext())
        val dialogView = inflater.inflate(R.layout.vdo_caption_search_dialog_view, this, false)
        val searchView = dialogView.findViewById<View>(R.id.et_search) as SearchView
        searchView.queryHint = LocaleStore.getInstance(getContext()).getString("TYPE_HERE", getContext().getString(R.string.vdo_type_here))
        val searchResultsRecyclerView = dialogView.findViewById<View>(R.id.rv_search_result) as RecyclerView
        val errorMessageTextView = dialogView.findViewById<View>(R.id.tv_error_msg) as AppCompatTextView
        val captionSearchTitle: TextView = dialogView.findViewById<View>(R.id.searchInCaption) as AppCompatTextView
        captionSearchTitle.text = LocaleStore.getInstance(getContext()).getString("CAPTION_SEARCH_DIALOG_TITLE", getContext().getString(R.string.vdo_caption_search_dialog_title))
        builder.setView(dialogView)
        captionSearchDialog = builder.create()
        val adapterContext = getContext()
        val clip = clipConfig
        val isClip = clip != null && clip.isClip
        // clipConfig must be set, or the dialog throws before it is shown.
        val clipStart = clip?.clipStart!!
        val clipEnd = clipConfig?.clipEnd!!
        val adapter = SearchResultAdapter(adapterContext, isClip, clipStart, clipEnd, ControlCallback(29, this))
        searchResultsRecyclerView.adapter = adapter
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // In right-to-left layouts the result list is laid out in reverse.
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, isRtl)
        searchView.setOnQueryTextListener(CaptionSearchListener(this, adapter, errorMessageTextView))
        captionSearchDialog?.setOnShowListener(DialogShowListener(this, searchView, 1))
        captionSearchDialog?.show()
    }

    fun toggleControlsLayout(isLocked: Boolean) {
        // keepControlsVisible leaves the layout unchanged whether locked or not.
        if (keepControlsVisible) return
        val liveBtn: View = liveButton
        val fullscreen: View = fullscreenLayout
        val addLockLayout: View = lockLayout
        val extraOption: View = extraOptionLayout
        val playPause: View = playPauseLayout
        val playBackTime: View = playbackTimeLayout
        // When locked, only the playback time stays visible; the other rows turn INVISIBLE and the
        // controls still auto-hide.
        if (isLocked) {
            visibilityState.value = View.VISIBLE
            controlsLayout.visibility = View.VISIBLE
            playPause.visibility = View.INVISIBLE
            extraOption.visibility = View.INVISIBLE
            addLockLayout.visibility = View.INVISIBLE
            fullscreen.visibility = View.INVISIBLE
            playBackTime.visibility = View.VISIBLE
            liveBtn.visibility = View.INVISIBLE
            scheduleAutoHide()
        } else {
            val player = calvaRix
            val live: View = liveLayout
            // When unlocking during playback, the hide task runs at once instead of showing the
            // controls; calvaRix must be set when unlocking.
            if (player != null && player.isPlaying()) {
                autoHideRunnable.run()
                extraOption.visibility = View.VISIBLE
                playPause.visibility = View.VISIBLE
                addLockLayout.visibility = View.VISIBLE
                fullscreen.visibility = View.VISIBLE
                if (calvaRix!!.isLive()) {
                    live.visibility = View.VISIBLE
                    liveBtn.visibility = View.VISIBLE
                    playBackTime.visibility = View.GONE
                } else {
                    live.visibility = View.GONE
                    playBackTime.visibility = View.VISIBLE
                }
            } else {
                // When unlocking while paused, the rows are restored and showControls brings the
                // controls up.
                extraOption.visibility = View.VISIBLE
                playPause.visibility = View.VISIBLE
                addLockLayout.visibility = View.VISIBLE
                fullscreen.visibility = View.VISIBLE
                if (calvaRix!!.isLive()) {
                    live.visibility = View.VISIBLE
                    liveBtn.visibility = View.VISIBLE
                    playBackTime.visibility = View.GONE
                } else {
                    live.visibility = View.GONE
                    playBackTime.visibility = View.VISIBLE
                }
                showControls()
            }
        }
    }

    fun updateTimeDisplay() {
        // The total is rebuilt from zero on every call and needs calvaRix to be set.
        totalWindowMs = 0L
        val currentTimeline = calvaRix!!.getInfo().timeline
        val windowIndex = calvaRix!!.getCurrentWindowIndex()
        var index = windowIndex
        var window: TimelineWindow
        // The loop starts at the current window, so it runs once: the offset becomes usToMs(0) = 0
        // and the total becomes that window's duration.
        while (true) {
            if (index == windowIndex) {
                currentWindowOffset = Util.usToMs(totalWindowMs)
            }
            window = currentTimeline.getWindow(index, TimelineWindow())
            totalWindowMs += window.durationUs
            if (index == windowIndex) break
            index++
        }
        val windowOffset = currentWindowOffset
        // getCurrentTime must not return null here.
        currentPosition = calvaRix!!.getCurrentTime()!! + windowOffset
        totalDuration = Util.usToMs(totalWindowMs)
        if (calvaRix!!.isLive()) {
            // Example: a default position of 120 000 ms against a current position of 100 000 ms
            // gives 20 000. That is 5 s or more, so the white indicator shows with "-" and the
            // formatted 20 s. Within 5 s the red indicator shows and the offset text is hidden.
            val timeDiff = window.defaultPositionMs - currentPosition
            val liveBtn: TextView = liveButton
            if (abs(timeDiff) < 5000L) {
                liveBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vdo_red_circle_button, 0, 0, 0)
                offsetTimeText.visibility = View.GONE
            } else {
                liveBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vdo_white_circle_button, 0, 0, 0)
                offsetTimeText.text = String.format("-%s", PlaybackUtils.formatTime(abs(timeDiff).toInt()))
                offsetTimeText.visibility = View.VISIBLE
            }
        }
        // Both values are narrowed to Int before formatting.
        durationText.text = PlaybackUtils.formatTime(totalDuration.toInt())
        positionText.text = PlaybackUtils.formatTime(currentPosition.toInt())
    }
}
