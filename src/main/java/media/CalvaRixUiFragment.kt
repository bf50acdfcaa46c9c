/*
 * Hosts a child player fragment with its control view. It moves the video layout between its usual
 * parent and a black full-screen container attached to the activity's content view, keeps
 * orientation, layout params and system bars in step, and hands playback between an on-device
 * player and a cast player. The lifecycle methods run in order: onCreate records the host's system
 * UI state, onViewCreated looks up views and decides whether cast can be used, onResume builds the
 * cast player and picks the current one, and onPause or onStop (depending on API level) tear
 * playback down again. State such as isFullscreen, orientation, wasLandscape, currentPlayer and
 * initParams is shared by these callbacks and by the listener objects built with this fragment.
 */
package media

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.player.AudioFocusHelper
import app.cast.CastCalvaRix
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ols.student.R
import com.ralronia.aegis.cast.internal.CastConnectView
import com.ralronia.aegis.player.CalvaRixSupportFragment
import com.ralronia.aegis.ui.view.CalvaRixControlView
import app.analytics.ViewController
import offline.download.OfflineDatabase
import app.download.DownloadManager
import app.player2.NetworkStateLiveData
import app.player.callbacks.MediaItem
import app.player.controls.PlaybackEventListener
import app.player.callbacks.Player
import app.support.ResourceHolder
import app.player.callbacks.VdoInitListener
import app.download2.PlayerActionHandler
import app.bridge2.JsonConfig
import app.player.controls.PipRequestListener
import media.AudioFocusChangeHandler
import app.player.controls.PlayerStateObserver
import usage.UsageTracker
import java.lang.ref.WeakReference

class CalvaRixUiFragment : Fragment() {

    companion object {
        @JvmField
        val INITIAL_STATE = 0
    }

    /**
     * Created lazily by createFullscreenContainer. It is attached to the activity's content view
     * while the video is fullscreen or in picture-in-picture, and it then holds rlViewLayout.
     */
    @JvmField
    var fullscreenContainer: LinearLayout? = null

    /**
     * Told the new isFullscreen value at the end of each setFullscreen call that actually changes
     * state.
     */
    @JvmField
    var fullscreenListener: FullscreenListener? = null

    /**
     * The activity's requested orientation, captured in onViewCreated before any fullscreen
     * request changes it. Leaving fullscreen puts it back.
     */
    @JvmField
    var savedOrientation: Int = 0

    /**
     * The player view's layout params as inflated. They are reused when the configuration's
     * orientation is neither portrait nor landscape, and in the non-fullscreen case of
     * onConfigurationChanged after a landscape period.
     */
    @JvmField
    var defaultLayoutParams: ViewGroup.LayoutParams? = null

    /**
     * Receives logEvent's events. While it is null, no event is sent.
     */
    @JvmField
    var viewController: ViewController? = null

    /**
     * Child fragment found by id in onViewCreated. Most methods dereference it with !!, so they
     * need it to be present in the layout.
     */
    @JvmField
    var playerFragment: CalvaRixSupportFragment? = null
    @JvmField
    var controlView: CalvaRixControlView? = null

    /**
     * This layout and the two texts below are hidden when the view is created.
     */
    @JvmField
    var fastForwardLayout: RelativeLayout? = null
    @JvmField
    var rightText: TextView? = null
    @JvmField
    var leftText: TextView? = null

    /**
     * Last known configuration orientation, updated in onViewCreated and onConfigurationChanged.
     * Entering picture-in-picture reads it.
     */
    @JvmField
    var orientation: Int = 0

    /**
     * Set once picture-in-picture entry has moved the video layout into the full-screen container.
     */
    @JvmField
    var isPlaybackRestored = false

    @JvmField
    @Volatile
    var otp: String? = null

    @JvmField
    @Volatile
    var playbackInfo: String? = null

    /**
     * Saved and restored along with otp and playbackInfo, even when it is null.
     */
    @JvmField
    @Volatile
    var customPlayerId: String? = null

    /**
     * Chooses whether onViewStateRestored applies online or offline mode to the save-offline
     * button.
     */
    @JvmField
    @Volatile
    var isOnlineMode: Boolean = true

    @JvmField
    var playerListener: app.player.callbacks.InitializationListener? = null

    /**
     * The item handed to players. switchPlayer does nothing while it is null and rewrites it with
     * the outgoing player's position and paused state. It is saved under "vdoInitParams".
     */
    @JvmField
    var initParams: MediaItem? = null

    /**
     * The on-device player. switchPlayer pauses it when moving to cast, and onStop detaches
     * playbackEventListener from it.
     */
    @JvmField
    var localPlayer: Player? = null

    /**
     * A new instance is built on each onResume where cast is usable. It is detached and cleared in
     * onPause on API 23 and below, or in onStop above that.
     */
    @JvmField
    var castCalvaRix: CastCalvaRix? = null

    /**
     * Compared by identity in switchPlayer, so a repeated switch to the same object does nothing.
     */
    @JvmField
    var currentPlayer: Player? = null

    /**
     * Set only in onViewCreated, and only when cast is usable. A null reference or a cleared
     * referent turns off every cast step.
     */
    @JvmField
    var castContextRef: WeakReference<CastContext?>? = null

    /**
     * Paused state of the player switchPlayer is leaving; it is copied into initParams.
     */
    @JvmField
    var isPaused = false

    @JvmField
    var castConnectView: CastConnectView? = null

    @JvmField
    var usageTracker: UsageTracker? = null

    /**
     * The layout that moves between rlVideoLayout and the full-screen container.
     */
    @JvmField
    var rlViewLayout: RelativeLayout? = null
    /**
     * The usual parent of rlViewLayout. Restoring from fullscreen adds rlViewLayout back here.
     */
    @JvmField
    var rlVideoLayout: RelativeLayout? = null

    /**
     * Built in onViewCreated with audioFocusListener. Focus is abandoned in onStop.
     */
    @JvmField
    var audioFocusHelper: AudioFocusHelper? = null

    /**
     * Changed only by setFullscreen. It decides system bar flags and portrait layout params.
     */
    @JvmField
    var isFullscreen: Boolean = false

    /**
     * The last logged fullscreen event. It starts as a value matching neither event, so the first
     * call in either direction proceeds, and repeated calls with the same direction return at
     * once.
     */
    @JvmField
    var lastFullscreenState: String? = ""

    /**
     * Taken from the isTvMode XML attribute in onInflate, defaulting to true.
     */
    @JvmField
    var isTvMode = true

    /**
     * When false, nearly all player, cast and system UI work is skipped. onInflate sets it from
     * XML, and onCreate, which runs after onInflate, lets a "showControls" argument override it.
     */
    @JvmField
    var showControls = true

    /**
     * Set when the view is created in landscape, or on a landscape configuration change while the
     * current track's aspect ratio is below 1. It changes which layout params portrait gets.
     */
    @JvmField
    var wasLandscape = false

    @JvmField
    var wasPlayingWhenStopped: Boolean = false

    @JvmField
    var dialog: Dialog? = null

    /**
     * The decor view's system UI flags captured in onCreate and written back when leaving
     * fullscreen.
     */
    @JvmField
    var systemUiVisibility: Int = 0

    @JvmField
    var isDialogShown: Boolean = false

    /**
     * Action bar visibility captured in onCreate. The bar is shown again on leaving fullscreen
     * only if this is true.
     */
    @JvmField
    var actionBarWasShowing: Boolean = false

    /**
     * Registered in onViewCreated under the view's lifecycle owner, and also removed explicitly in
     * onDestroy.
     */
    @JvmField
    val backPressedCallback: OnBackPressedCallback = BackPressedCallback(this)

    /**
     * Added to the cast context in onResume and removed in onPause or onStop, matching when
     * castCalvaRix is dropped.
     */
    @JvmField
    val castStateListener: CastStateListener = CastStateHandler(this)

    /**
     * Sends a "saveOffline" selection to playerActionHandler. It is attached to the save-offline
     * button in onViewCreated and setOfflineMode, and detached by setOnlineMode.
     */
    @JvmField
    val saveOfflineClickListener: View.OnClickListener = View.OnClickListener { playerActionHandler.onSelectionChanged("saveOffline", 0, 4) }

    /**
     * Passed to playerFragment.initialize and removed from it in onDestroyView.
     */
    @JvmField
    val initializationListener = VdoInitListener(2, this)

    /**
     * Registered with DownloadManager in onStart and removed in onStop.
     */
    @JvmField
    val downloadEventListener = DownloadEventListener(this)

    /**
     * Removed from localPlayer in onStop.
     */
    @JvmField
    val playbackEventListener = PlaybackEventListener(1, this)

    /**
     * Forwards each picture-in-picture change to onPictureInPictureModeChanged. It is registered
     * on the activity in onStart and removed in onStop.
     */
    @JvmField
    val pipModeListener = Consumer<PictureInPictureModeChangedInfo> { info ->
        onPictureInPictureModeChanged(info.isInPictureInPictureMode)
    }

    /**
     * Handed to each new cast player as a weak reference in onResume. It is nulled in
     * onDestroyView, so cast players built afterwards get an empty reference.
     */
    @JvmField
    var resourceHolder: ResourceHolder? = ResourceHolder(this)

    /**
     * Set on the decor view in onViewCreated and cleared in onDestroy.
     */
    @JvmField
    val systemUiListener = CalvaRixListener(this)

    /**
     * The cast view's callback switches playback to the current cast player without keepState.
     */
    @JvmField
    val castVideoPlayerListener = castui.CastVideoPlayerListener { switchPlayer(castCalvaRix, false) }

    /**
     * The callback handed to AudioFocusHelper in onViewCreated.
     */
    @JvmField
    val audioFocusListener = AudioFocusChangeHandler(0, this)

    /** The player menu's sheets and their choices (the options sheet's presenter). */
    @JvmField
    val playerActionHandler = PlayerActionHandler(this)

    /** The controls' fullscreen button: the screen goes in or out of fullscreen. */
    @JvmField
    val fullscreenActionListener = FullscreenListener { fullscreen -> setFullscreen(fullscreen); true }

    /** Opens the controls' option sheets. */
    @JvmField
    val menuListener = JsonConfig(this)

    /** The controls' picture-in-picture requests; the controls keep none. */
    @JvmField
    val pipRequestListener = object : PipRequestListener {}

    /** The player has not been initialized, or its initialization failed or it was released. */
    @JvmField
    var notInitialized = true

    /**
     * Set to true in onDestroy, after the superclass call.
     */
    @JvmField
    var destroyed = false

    /** The save-offline sheet's inputs: the item's download options and its duration; set once asked. */
    @JvmField
    var downloadOptions: String? = null
    @JvmField
    var durationMs: Long = 0
    @JvmField
    var offlineRequested = false

    /** A fullscreen change waits for the fragment's host (DispatchTask kind 6). */
    @JvmField
    var fullscreenChangePending = false

    /** Starts the player's initialization; the host's init listener (playerListener) hears it. */
    fun addPlayerListener() {
        initializePlayer()
    }

    /**
     * Builds a black, centered, vertical container that fills its parent and starts hidden. It is
     * not attached here; moveToFullscreenContainer attaches it, and callers create it only while
     * fullscreenContainer is null.
     */
    fun createFullscreenContainer() {
        fullscreenContainer = LinearLayout(activity)
        fullscreenContainer!!.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        fullscreenContainer!!.gravity = Gravity.CENTER
        fullscreenContainer!!.setBackgroundColor(Color.BLACK)
        fullscreenContainer!!.orientation = LinearLayout.VERTICAL
        fullscreenContainer!!.visibility = View.GONE
    }

    /**
     * Reads the PlayerStyleable attributes from the fragment's XML tag. The typed array is
     * recycled once both values are read.
     */
    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        val typedArray = requireActivity().obtainStyledAttributes(attrs, R.styleable.PlayerStyleable)
        // isTvMode defaults to true. showControls changes only when it is present in the XML.
        isTvMode = typedArray.getBoolean(R.styleable.PlayerStyleable_isTvMode, true)
        if (typedArray.hasValue(R.styleable.PlayerStyleable_showControls)) {
            val showControls = typedArray.getBoolean(R.styleable.PlayerStyleable_showControls, true)
            // Fetched here too, because onInflate can run before onCreate has set the tracker.
            if (usageTracker == null) usageTracker = UsageTracker.getInstance(requireContext())
            usageTracker!!.recordCall()
            this.showControls = showControls
        }
        typedArray.recycle()
    }

    /**
     * Undoes onViewCreated's back callback and decor listener once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        backPressedCallback.remove()
        requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(null)
    }

    /**
     * On API 23 and below, player and cast teardown happens here. onStop does the same work above
     * API 23, so each API level does it once per pause/stop cycle.
     */
    override fun onPause() {
        super.onPause()
        if (showControls) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // The scrub listener is removed before release, and the field is nulled afterwards
                // so no later call reaches the released player.
                controlView!!.exoPlayer?.run {
                    removeListener(controlView!!.scrubPlayerListener)
                    release()
                }
                controlView!!.exoPlayer = null
                if (castCalvaRix != null) {
                    castCalvaRix!!.usageTracker?.recordCall()
                    // The view reference is cleared before detach so the released cast player
                    // keeps no link to this fragment's views.
                    castCalvaRix!!.viewRef = WeakReference<ResourceHolder?>(null)
                    castCalvaRix!!.detach()
                }
                castCalvaRix = null
                // The listener is removed only while the weakly held cast context is still
                // reachable.
                if (castContextRef != null && castContextRef?.get() != null) {
                    castContextRef!!.get()!!.removeCastStateListener(castStateListener)
                }
            }
        }
    }

    /**
     * Logs entry or exit. On entry it moves the video layout into the full-screen container,
     * unless it is already shown there in landscape. On exit it refreshes system bars after a
     * delay.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        logEvent(if (isInPictureInPictureMode) "pipEnter" else "pipExit")
        if (!showControls) return
        if (fullscreenContainer == null) {
            createFullscreenContainer()
        }
        if (isInPictureInPictureMode) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreenContainer!!.visibility == View.VISIBLE) return

            moveToFullscreenContainer()

            isPlaybackRestored = true
        } else {
            // After 200 ms, system bar flags are reapplied for the current isFullscreen value.
            Handler().postDelayed({ updateSystemUi() }, 200L)
        }
        // A change that arrives while the fragment is only CREATED, stopped and not started,
        // finishes the host activity.
        if (lifecycle.currentState == Lifecycle.State.CREATED) requireActivity().finish()
    }

    /**
     * Resumes the child player fragment explicitly. With controls, it then builds a fresh cast
     * player when cast is usable: not a TV, Play Services reporting SUCCESS, and a shared
     * CastContext obtainable.
     */
    override fun onResume() {
        super.onResume()
        playerFragment!!.onResume()
        if (showControls) {
            val context = requireContext()
            val canUseCast = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION &&
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            try {
                // An exception from this call returns before the usability check, with the same
                // result as unusable cast.
                CastContext.getSharedInstance(context)
                if (!canUseCast) return
            } catch (e: Exception) {
                return
            }
            // castContextRef is set only in onViewCreated, and only when cast was usable then.
            if (castContextRef == null || castContextRef?.get() == null) return
            val castContext = castContextRef!!.get()!!
            castCalvaRix = CastCalvaRix(castContext)
            castCalvaRix!!.usageTracker?.recordCall()
            castCalvaRix!!.viewRef = WeakReference<ResourceHolder?>(resourceHolder)
            val manager = castContext.sessionManager
            // With a live session, playback switches to cast if the remote client exists,
            // otherwise to the local player. Without a session, the cast player only receives
            // initParams in advance.
            if (manager.currentCastSession != null) {
                castCalvaRix!!.usageTracker?.recordCall()
                if (castCalvaRix!!.remoteMediaClient != null) switchPlayer(
                    castCalvaRix,
                    false
                ) else switchPlayer(localPlayer, false)
            } else {
                // assign current params to cast player
                if (initParams != null) castCalvaRix!!.loadItem(
                    initParams!!
                )
            }
            // Registered last, after the new cast player has been chosen or preloaded.
            castContext.addCastStateListener(castStateListener)
        }
    }

    /**
     * With controls, playback identifiers and initParams are stored only when both otp and
     * playbackInfo are known. Otherwise nothing is written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.v("CalvaRixUIFragment", "onSaveInstanceState called")
        if (showControls) {
            if (otp != null && playbackInfo != null) {
                outState.putString("otp", otp)
                outState.putString("playbackInfo", playbackInfo)
                outState.putString("customPlayerId", customPlayerId)
                outState.putParcelable("vdoInitParams", initParams)
            }
        }
    }

    /**
     * usageTracker!! depends on onCreate having created the tracker. Listeners added here are
     * removed in onStop.
     */
    override fun onStart() {
        usageTracker!!.recordCall()
        Log.d("CalvaRixUIFragment", "onStart called")
        super.onStart()

        if (showControls) {
            DownloadManager.getInstance(requireContext()).addEventListener(downloadEventListener)
            activity?.let {
                it.addOnPictureInPictureModeChangedListener(pipModeListener)
            }
        }
    }

    /**
     * Mirrors onStart's registrations and, above API 23, runs the player and cast teardown that
     * onPause runs on older versions. Audio focus is given up before the superclass call.
     */
    override fun onStop() {
        usageTracker!!.recordCall()
        Log.d("CalvaRixUIFragment", "onStop called")
        if (showControls) {
            DownloadManager.getInstance(requireContext()).removeEventListener(downloadEventListener)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                controlView!!.exoPlayer?.run {
                    removeListener(controlView!!.scrubPlayerListener)
                    release()
                }
                controlView!!.exoPlayer = null
                if (castCalvaRix != null) {
                    castCalvaRix!!.usageTracker?.recordCall()
                    castCalvaRix!!.viewRef = WeakReference<ResourceHolder?>(null)
                    castCalvaRix!!.detach()
                }
                castCalvaRix = null
                if (castContextRef != null && castContextRef?.get() != null) {
                    castContextRef!!.get()!!.removeCastStateListener(castStateListener)
                }
            }
            activity?.let {
                it.removeOnPictureInPictureModeChangedListener(pipModeListener)
            }

            localPlayer?.removePlaybackEventListener(playbackEventListener)
            audioFocusHelper?.abandonFocus()
        }
        super.onStop()
    }

    /**
     * The order matters. Original orientation and layout params are captured first, saved playback
     * identifiers are restored, cast readiness is decided, and then listeners, screen-on flag,
     * audio focus helper and views are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.v("CalvaRixUIFragment", "onCreate called")
        savedOrientation = requireActivity().requestedOrientation

        playerFragment = childFragmentManager.findFragmentById(R.id.online_vdo_player_fragment) as CalvaRixSupportFragment?
        // save default player view params for orientation change purpose
        if (playerFragment != null) defaultLayoutParams = playerFragment!!.requireView().layoutParams
        rlViewLayout = view.findViewById(R.id.rlView)
        rlVideoLayout = view.findViewById(R.id.rlVideo)
        if (showControls) {
            if (savedInstanceState != null) {
                otp = savedInstanceState.getString("otp")
                playbackInfo = savedInstanceState.getString("playbackInfo")
                customPlayerId = savedInstanceState.getString("customPlayerId")
                initParams = savedInstanceState.getParcelable("vdoInitParams")
            }

            val context = requireContext()
            val canUseCast = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION &&
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            val castReady = try {
                CastContext.getSharedInstance(context)
                canUseCast
            } catch (e: Exception) {
                false
            }
            // Only this branch sets castContextRef, so onResume and the visibility choice below
            // depend on it.
            if (castReady) {
                castContextRef = WeakReference(CastContext.getSharedInstance())
            }

            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(systemUiListener)
            audioFocusHelper = AudioFocusHelper(requireContext(), audioFocusListener)
            fastForwardLayout = view.findViewById(R.id.rlfastForward)
            fastForwardLayout!!.visibility = View.GONE
            rightText = view.findViewById(R.id.tvRight)
            rightText!!.visibility = View.GONE
            leftText = view.findViewById(R.id.tvLeft)
            leftText!!.visibility = View.GONE
            controlView = view.findViewById(R.id.vdo_player_control_view)
            controlView!!.findViewById<View>(R.id.vdo_save_offline).setOnClickListener(saveOfflineClickListener)
            castConnectView = view.findViewById(R.id.player_cast_view)
            castConnectView!!.setCastVideoPlayerListener(castVideoPlayerListener)
            // The cast connect view replaces the controls only when a cast session exists and is
            // connected. Every other case shows the controls.
            if (castContextRef == null || castContextRef?.get() == null) {
                castConnectView!!.visibility = View.GONE
                controlView!!.visibility = View.VISIBLE
            } else {
                val castContext = castContextRef!!.get()!!
                castConnectView!!.setCastContext(castContext)
                if (castContext.sessionManager.currentCastSession != null) {
                    if (castContext.sessionManager.currentCastSession!!.isConnected) {
                        // if connected to cast, show the connect view instead of the playback controls
                        castConnectView!!.visibility = View.VISIBLE
                        controlView!!.visibility = View.GONE
                    } else {
                        castConnectView!!.visibility = View.GONE
                        controlView!!.visibility = View.VISIBLE
                    }
                } else {
                    castConnectView!!.visibility = View.GONE
                    controlView!!.visibility = View.VISIBLE
                }
            }
            // Passing false only cancels the controls' auto-hide; it does not hide them.
            setControlsVisible(false)

            orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) wasLandscape = true
            // On API 28 and later, the window's display cutout mode is copied to the control view.
            // Failures are caught.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    controlView!!.displayCutoutMode = requireActivity().window.attributes.layoutInDisplayCutoutMode
                } catch (e: Exception) {
                    Log.getStackTraceString(e)
                }
            }

        }
    }

    /**
     * Runs after the view hierarchy's state is restored, so the save-offline button ends up
     * matching isOnlineMode, which defaults to online.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (showControls) {
            if (isOnlineMode) {
                setOnlineMode()
            } else {
                setOfflineMode()
            }
        }
    }


    fun logEvent(event: String) {
        viewController?.sendEvent(event, "")
    }

    /**
     * Hands playback from currentPlayer to newPlayer, carrying position and paused state through
     * initParams. Example: a player at position 0 whose resume entry's first value is "45000"
     * gives 45000. A missing entry, or one that does not parse, gives 0.
     */
    fun switchPlayer(newPlayer: Player?, keepState: Boolean) {
        if (currentPlayer === newPlayer || initParams == null) return

        if (currentPlayer != null) {
            isPaused = currentPlayer!!.isPaused()

            // if position is 0, fall back to the progress stored in the offline database
            var position = currentPlayer!!.getPosition()
            if (position == 0L) {
                position = try {
                    val db = OfflineDatabase.getInstance(context)
                    (db.getResumeEntry(
                        currentPlayer!!.getCurrentTrack().mediaId
                    ).first as String).toInt().toLong()
                } catch (e: Exception) {
                    0L
                }
            }
            val params = initParams
            val mediaItem = params!!.copy(position.toInt(), isPaused)
            initParams = mediaItem
        }
        // A null target stops the outgoing player. Moving to cast pauses the local player, and
        // moving to a local player stops the cast player.
        if (newPlayer == null) {
            currentPlayer?.stop()
        } else if (newPlayer === castCalvaRix) {
            localPlayer?.setPlayWhenReady(false)
        } else {
            castCalvaRix?.stop()
        }
        currentPlayer = newPlayer
        val castPlayer = castCalvaRix
        // If the cast session still holds media that did not end by finishing, initParams is only
        // loaded into it and the method returns before the new player is configured.
        if (castPlayer != null) {
            val client = castPlayer.remoteMediaClient
            // The session counts as busy when it is not idle, or is idle for any reason other than
            // finishing. In that case only the params are handed over, and the speed and
            // play-when-ready setup below is skipped.
            if (client != null && client.hasMediaSession() && (castPlayer.remoteMediaClient!!.mediaStatus!!.playerState != MediaStatus.PLAYER_STATE_IDLE || castPlayer.remoteMediaClient!!.mediaStatus!!.idleReason != MediaStatus.IDLE_REASON_FINISHED)) {
                // cast session still holds unfinished media, only hand over the params
                if (initParams != null) castCalvaRix!!.loadItem(
                    initParams!!
                )
                return
            }
        }
        // A fresh cast connection first tries to resume the session and loads the item only if
        // that fails. A local player without keepState gets initParams' bitrate as its speed and
        // autoPlay as play-when-ready.
        if (newPlayer != null && initParams != null) {
            if (newPlayer === castCalvaRix) {
                // connected to cast starting now
                if (!castCalvaRix!!.resumeSession(initParams!!)) castCalvaRix!!.loadItem(initParams!!)
            } else if (!keepState) {
                newPlayer.setSpeed(initParams!!.bitrate.toFloat())
                newPlayer.setPlayWhenReady(initParams!!.autoPlay)
            }
        }
    }

    /**
     * The control view is shown, or only its auto-hide is cancelled; neither branch hides it.
     */
    fun setControlsVisible(visible: Boolean) {
        Log.v("CalvaRixUIFragment", (if (visible) "show" else "hide") + " controls")
        if (visible) {
            controlView!!.showControls()
        } else {
            controlView!!.cancelAutoHide()
        }
    }

    /**
     * Marks the item as available online: a cloud-done icon, no click handling, savedOffline set,
     * and the cast button hidden. setOfflineMode does the reverse.
     */
    fun setOnlineMode() {
        isOnlineMode = true
        val button = controlView!!.findViewById<ImageButton>(R.id.vdo_save_offline)
        button.setImageResource(R.drawable.vdo_ic_outline_cloud_done_24)
        button.setOnClickListener(null)
        controlView!!.savedOffline = true
        controlView!!.setCastVisibility(false)
    }

    /**
     * Does nothing when the requested direction matches lastFullscreenState. Otherwise it changes
     * orientation, layout params and the video layout's parent, then system bars, and tells
     * fullscreenListener.
     */
    fun setFullscreen(fullscreen: Boolean) {
        Log.v("CalvaRixUIFragment", (if (fullscreen) "enter" else "exit") + " fullscreen")
        val state = if (fullscreen) "fullScreenEnter" else "fullScreenExit"
        if (state != lastFullscreenState) {
            logEvent(state)
            lastFullscreenState = state
            if (fullscreenContainer == null) {
                createFullscreenContainer()
            }
            if (fullscreen) {
                // no orientation request when called from onConfigurationChanged
                val stackTrace = Thread.currentThread().stackTrace
                val depth = minOf(stackTrace.size, 15)
                var fromConfigurationChange = false
                for (i in 1 until depth) {
                    if (stackTrace[i].methodName.contains("onConfigurationChanged")) {
                        fromConfigurationChange = true
                        break
                    }
                }
                if (!fromConfigurationChange) {
                    val player = localPlayer
                    // Portrait is chosen only for a track ratio below 1 that is not 0. For
                    // example, 0.5625 gives portrait, while 1.78, 0 or a missing track give
                    // landscape.
                    requireActivity().requestedOrientation =
                        if (player != null && player.getCurrentTrack()?.aspectRatio != null && player.getCurrentTrack()!!.aspectRatio < 1.0 && localPlayer!!.getCurrentTrack()!!.aspectRatio != 0.0) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }
                }
                playerFragment!!.requireView().layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                isFullscreen = true
                moveToFullscreenContainer()
            } else {
                requireActivity().requestedOrientation = savedOrientation
                // Landscape fills the parent, portrait fills the width with wrapped height, and
                // any other orientation falls back to the inflated params.
                playerFragment!!.requireView().layoutParams = when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    Configuration.ORIENTATION_PORTRAIT -> RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    else -> defaultLayoutParams
                }
                isFullscreen = false
                restoreFromFullscreenContainer()
            }
            // Both views have fitsSystemWindows turned off in either direction, so system bar
            // insets do not pad the video.
            if (controlView != null) {
                controlView!!.fitsSystemWindows = false
                playerFragment!!.requireView().fitsSystemWindows = false
            }
            updateSystemUi()
            fullscreenListener?.onFullscreenAction(isFullscreen)
        }
    }

    fun setOfflineMode() {
        isOnlineMode = false
        val button = controlView!!.findViewById<ImageButton>(R.id.vdo_save_offline)
        button.setImageResource(R.drawable.vdo_ic_outline_save_offline_24)
        button.setOnClickListener(saveOfflineClickListener)
        controlView!!.savedOffline = false
        controlView!!.setCastVisibility(true)
    }

    /**
     * Works only while the container holds rlView. It then moves that layout back under
     * rlVideoLayout, hides the container and detaches it from the content view.
     */
    fun restoreFromFullscreenContainer() {
        if (fullscreenContainer!!.findViewById<View>(R.id.rlView) != null) {
            rlViewLayout = fullscreenContainer!!.findViewById(R.id.rlView)
            fullscreenContainer!!.removeView(rlViewLayout)
            rlVideoLayout!!.addView(rlViewLayout)
            fullscreenContainer!!.visibility = View.GONE
            requireActivity().findViewById<ViewGroup>(android.R.id.content).removeView(fullscreenContainer)
        }
    }

    /**
     * The result reaches initializationListener. onDestroyView removes that listener again.
     */
    fun initializePlayer() {
        playerFragment!!.initialize(initializationListener)
    }

    /**
     * True when the UI mode service reports a television.
     */
    fun isTvDevice(): Boolean {
        return (requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Needs createFullscreenContainer to have run. The container is detached from any old parent
     * before being added, because a view that already has a parent cannot be added again. It is
     * added last to the content view, so it draws over the activity's other views.
     */
    fun moveToFullscreenContainer() {
        val content = activity!!.findViewById<ViewGroup>(android.R.id.content)
        if (fullscreenContainer!!.parent != null) {
            (fullscreenContainer!!.parent as ViewGroup).removeView(fullscreenContainer)
        }
        content.addView(fullscreenContainer)
        // Old children are cleared so that only rlViewLayout sits in the container.
        fullscreenContainer!!.removeAllViews()
        rlVideoLayout!!.removeView(rlViewLayout)
        fullscreenContainer!!.addView(rlViewLayout)
        fullscreenContainer!!.visibility = View.VISIBLE
    }

    /**
     * Does nothing once detached from the activity. Fullscreen sets immersive-sticky flags and
     * hides the action bar. Otherwise it restores onCreate's captured flags and reshows the bar
     * only if it was showing then. In both cases the control view learns the state.
     */
    fun updateSystemUi() {
        if (activity == null) return
        if (isFullscreen) {
            // immersive sticky with hidden status and navigation bars
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            val act = requireActivity()
            if (act is AppCompatActivity && act.supportActionBar != null) {
                act.supportActionBar!!.hide()
            }
        } else {
            requireActivity().window.decorView.systemUiVisibility = systemUiVisibility
            val act = requireActivity()
            if (act is AppCompatActivity && act.supportActionBar != null && actionBarWasShowing) {
                act.supportActionBar!!.show()
            }
        }
        controlView?.setFullscreenState(isFullscreen)
    }

    /**
     * Lays out the player view for the new orientation. The orientation is first taken from
     * resources, to note a landscape period for tracks with ratio below 1, and then from newConfig
     * for the layout choice.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        usageTracker!!.recordCall()
        orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (localPlayer != null && localPlayer!!.getCurrentTrack()?.aspectRatio != null && localPlayer!!
                    .getCurrentTrack()!!.aspectRatio < 1.0
            ) wasLandscape = true
        }
        orientation = newConfig.orientation
        if (showControls) {
            Log.i(
                "CalvaRixUIFragment",
                "new orientation " + when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
                    Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
                    else -> "UNKNOWN"
                }
            )
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerFragment!!.requireView().layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                controlView!!.fitsSystemWindows = false

            } else {
                // Example: portrait, not fullscreen, wasLandscape false gives full width with
                // wrapped height. With wasLandscape true it gives the same in portrait, or the
                // inflated params otherwise. Fullscreen fills both dimensions.
                playerFragment!!.requireView().layoutParams = if (wasLandscape && !isFullscreen) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    else defaultLayoutParams
                } else RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    if (isFullscreen) RelativeLayout.LayoutParams.MATCH_PARENT else RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                controlView!!.fitsSystemWindows = false
                controlView!!.setPadding(0, 0, 0, 0)
            }

            updateSystemUi()
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) playerFragment!!.requireView().layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ) else if (orientation == Configuration.ORIENTATION_PORTRAIT) playerFragment!!.requireView().layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Creates the usage tracker and applies any "showControls" argument. It then records the
     * decor's system UI flags and action bar visibility before fullscreen can alter them, so
     * updateSystemUi can restore them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (usageTracker == null) {
            usageTracker = UsageTracker.getInstance(requireContext())
        }
        val bundle = arguments
        if (bundle != null && bundle.containsKey("showControls")) {
            val showControls = bundle.getBoolean("showControls", true)
            if (usageTracker == null) {
                usageTracker = UsageTracker.getInstance(requireContext())
            }
            usageTracker!!.recordCall()
            this.showControls = showControls
        }
        val act = requireActivity()
        systemUiVisibility = act.window.decorView.systemUiVisibility
        val actionBar = if (act is AppCompatActivity) act.supportActionBar else null
        if (actionBar != null) actionBarWasShowing = actionBar.isShowing
    }

    /**
     * With controls, network changes are observed until the view is destroyed. The layout is
     * inflated without attaching it; the fragment manager attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (showControls) {
            val networkState = NetworkStateLiveData(requireContext().applicationContext)
            networkState.observe(viewLifecycleOwner, PlayerStateObserver(2, this))
        }
        return inflater.inflate(R.layout.vdo_sample_player, container, false)
    }

    /**
     * Releases the init listener and view references. resourceHolder becomes null, so cast players
     * built later hold an empty weak reference.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerFragment!!.removeInitializationListener(initializationListener)
        controlView = null
        resourceHolder = null
    }
}
