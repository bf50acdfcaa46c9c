/*
 * Shows a custom expanded Cast controller screen for the media item currently on the receiver.
 * onCreate inflates its own layout and reads a JSON "meta" string from the item's custom data into
 * metaConfig, then builds streamInfo and the caption list from it. Flags in
 * streamInfo.config.options decide whether each control is hidden or bound to the framework's
 * UIMediaController. Some controls instead get a ControlClickListener that receives this activity,
 * so the public fields set here (captionTracks, speedValues, speedLabels, defaultSpeedIndex) must
 * be filled before any tap. The menu adds a media route button, and onResume requests the shared
 * CastContext and passes it to a ResumeCallback.
 */
package com.ralronia.aegis.cast.internal;

import callbacks.ResumeCallback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import cast.ui.CastSelectionListener;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.ExpandedControlsBinding;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.cast.framework.SessionManager;


import com.google.android.gms.cast.framework.media.ImageHints;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import com.ols.student.R;


import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import model.MediaTrack2;




import cast.ui.ControlClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;



import app.bridge2.JsonConfig;
import model.PlayerOptions;
import model.PlayerInit;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.tasks.Task;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.ImagePicker;

import concurrent.SimpleExecutor;

public final class CustomExpandedControlsActivity extends ExpandedControllerActivity {

    /**
     * Base value for defaultSpeedIndex, whose starting value is this plus one, which is 1.
     */
    public static final int INITIAL_INDEX = 0x0;
    /**
     * Parsed from the "meta" string in the current item's custom data. It stays null when there is
     * no media info or when parsing throws, and every config lookup below then finds nothing.
     */
    public JsonConfig metaConfig;

    /**
     * Derived from metaConfig in onCreate. Its config.options holds the per-control visibility
     * flags, the skip step, the speed list and the chapters list that onCreate reads.
     */
    public MediaTrack2 streamInfo;
    /**
     * Filled in place by metaConfig.parseCaptions. Its size alone decides whether the caption
     * search and captions buttons are shown.
     */
    public ArrayList captionTracks;

    /**
     * The starting value of 1 never survives onCreate, whose last steps overwrite it with the
     * position of 1.0f in speedValues. That is -1 if the list lacks 1.0f, and null when no speed
     * list was built.
     */
    public Integer defaultSpeedIndex = INITIAL_INDEX + 1;
    public SessionManager castSessionManager;

    /**
     * Float playback rates in the order given by the config's speedOptions. The list stays null
     * when that list is missing or empty.
     */
    public List speedValues;
    /**
     * Display labels kept parallel to speedValues. Both lists are created together and receive one
     * entry each per loop pass, so index i of each describes the same speed.
     */
    public ArrayList speedLabels;

    public ExpandedControlsBinding binding;

    /**
     * Created when the activity is constructed, so it already holds this activity before onCreate
     * runs.
     */
    public final CastSelectionListener selectionListener = new CastSelectionListener(this);
    /** The framework's controller of the screen's views (ExpandedControllerActivity creates it). */
    public UIMediaController controls;

    /**
     * Returns the inflated binding. If onCreate has not yet stored it, the Kotlin runtime throws
     * an uninitialized-property exception, so any call made before onCreate's inflate step fails.
     */
    public final ExpandedControlsBinding binding() {
        ExpandedControlsBinding expandedControlsBinding = this.binding;
        if (expandedControlsBinding != null) {
            return expandedControlsBinding;
        }

        Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Never reached, because the call above always throws. It only lets the method compile
        // without a return value.
        throw null;
    }

    @Override
    public final void onCreate(Bundle bundle) {

        // Must run first, because the base class creates the UIMediaController that the next line
        // reads and that every binding below uses.
        super.onCreate(bundle);
        controls = getUIMediaController();

        // Creating binding for the expended custom controller
        View view = getLayoutInflater().inflate(R.layout.vdo_custom_expended_ui_controller, null, false);

        // Binds the views of the freshly inflated layout. The binding is stored before its root is
        // used, because binding() throws while the field is unset.
        ExpandedControlsBinding inflatedBinding = ExpandedControlsBinding.bind(view);
        binding = inflatedBinding;

        ConstraintLayout root = binding().root;
        // Throws if the binding exposes no root, which stops onCreate before setContentView.
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");

        // Set the content view to that binding root
        setContentView(root);

        // Getting data from the cast session.
        JSONObject customData = null;

        // Getting the data from the media item
        // remoteClient is null when no media session is attached. In that case customData stays
        // null and the config below is never parsed.
        RemoteMediaClient remoteClient = controls.getRemoteMediaClient();
        MediaInfo remoteMedia = remoteClient != null ? remoteClient.getMediaInfo() : null;

        if (remoteMedia != null) {
            // getCustomData can itself return null when the sender attached none, which leads to
            // the same null constructor argument as having no media info.
            customData = remoteMedia.getCustomData();
        }

        // parsing the customData into JsonConfig model.
        try {
            // If "meta" is missing or the JSON is rejected, finish() is called, but onCreate still
            // runs to the end. this.metaConfig stays null, so every control below falls back to
            // its default branch. With no media info, the constructor receives null.
            this.metaConfig = new JsonConfig(customData != null ? customData.getString("meta") : null);
        } catch (Exception e) {
            finish();
        }

        // Getting meta data of the current stream.
        if (this.metaConfig != null) {
            // Reached only when parsing succeeded. Later code reads the config, options and
            // chapters from the streamInfo built here.
            this.streamInfo = this.metaConfig.buildMediaItem(null, null, "", null);
        } else {
            this.streamInfo = null;
        }

        // Setting captions
        ArrayList list = new ArrayList();
        // captionTracks is assigned before any branch can read it, so it is never null afterwards. It
        // stays empty without config, which hides both caption buttons further down.
        this.captionTracks = list;

        if (this.metaConfig != null) {
            // list is the same object as captionTracks, so the entries added here are visible
            // through the field.
            this.metaConfig.parseCaptions(list);
        }

        // Binding title view
        AppCompatTextView titleView = binding().tvTitle;
        // The framework keeps this text in step with the title of whichever item is current, so it
        // is not set by hand anywhere here.
        controls.bindTextViewToMetadataOfCurrentItem(titleView, MediaMetadata.KEY_TITLE);

        // Binding sub title view
        AppCompatTextView subTitleView = binding().tvSubTitle;
        controls.bindTextViewToMetadataOfCurrentItem(subTitleView, MediaMetadata.KEY_SUBTITLE);

        Object systemService = getSystemService(WindowManager.class);
        // getSystemService(Class) can return null. The check throws in that case instead of
        // failing later at the cast.
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");

        WindowManager windowManager = (WindowManager) systemService;

        Point point;
        // The window size in pixels is needed as the size hint for the background image. API 30
        // and above read it from the current window metrics, and older versions read it from the
        // default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
            Intrinsics.checkNotNullExpressionValue(windowInsets, "getWindowInsets(...)");

            WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, getWindow().getDecorView().getRootView());

            Insets insets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");

            DisplayCutoutCompat displayCutoutCompat = windowInsetsCompat.getDisplayCutout();

            if (displayCutoutCompat != null) {

                Insets insets2 = Insets.max(insets, Insets.of(displayCutoutCompat.getSafeInsetLeft(), displayCutoutCompat.getSafeInsetTop(), displayCutoutCompat.getSafeInsetRight(), displayCutoutCompat.getSafeInsetBottom()));
                Intrinsics.checkNotNullExpressionValue(insets2, "max(...)");

            }

            // Uses the full window bounds, for example 1080 by 2400 on a portrait phone window of
            // that size.
            point = new Point(windowManager.getCurrentWindowMetrics().getBounds().width(), windowManager.getCurrentWindowMetrics().getBounds().height());

        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            point = new Point();
            point.x = displayMetrics.widthPixels;
            point.y = displayMetrics.heightPixels;
        }

        // Binding thumbnail
        AppCompatImageView thumbnailView = binding().ivThumbnail;
        // Asks the image picker for an expanded-controller background at the window size found
        // above. The framework loads it into the thumbnail view, and vdo_logo_thumb is the
        // placeholder.
        ImageHints imageOptions = new ImageHints(ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND, point.x, point.y);
        controls.bindImageViewToImageOfCurrentItem(thumbnailView, imageOptions, R.drawable.vdo_logo_thumb);

        // Each ControlClickListener gets this activity and an int that varies with the button: 0
        // for mute here, 1 for chapters, 2 for caption search and 3 for speed. The mute button is
        // wired in every case, whatever the config says.
        binding().ivMuteUnmute.setOnClickListener(new ControlClickListener(this, 0));

        // Binding seek bar
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {

                    Boolean seekbar = configDetails.showProgressBar;
                    if (Intrinsics.areEqual(seekbar, Boolean.FALSE)) {
                        // INVISIBLE keeps the seek bar's space in the layout, so neighbouring
                        // views do not shift. The chapters, caption and speed buttons below use
                        // GONE, which collapses their space.
                        binding().seekBar.setVisibility(View.INVISIBLE);
                    } else {
                        controls.bindSeekBar(binding().seekBar);
                    }

                } else {
                    controls.bindSeekBar(binding().seekBar);
                }

            } else {
                controls.bindSeekBar(binding().seekBar);
            }

        } else {
            controls.bindSeekBar(binding().seekBar);
        }

        // Binding seek bar start and end time
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {

                    Boolean timeLabelVisibility = configDetails.showTimeText;
                    if (Intrinsics.areEqual(timeLabelVisibility, Boolean.FALSE)) {
                        binding().tvTotalTime.setVisibility(View.INVISIBLE);
                        binding().tvSeekTime.setVisibility(View.INVISIBLE);

                    } else {
                        AppCompatTextView seekTimeView = binding().tvSeekTime;
                        controls.bindTextViewToStreamPosition(seekTimeView, true);
                        AppCompatTextView totalTimeView = binding().tvTotalTime;
                        controls.bindTextViewToStreamDuration(totalTimeView);
                    }

                } else {
                    AppCompatTextView seekTimeView = binding().tvSeekTime;
                    controls.bindTextViewToStreamPosition(seekTimeView, true);
                    AppCompatTextView totalTimeView = binding().tvTotalTime;
                    controls.bindTextViewToStreamDuration(totalTimeView);
                }

            } else {
                AppCompatTextView seekTimeView = binding().tvSeekTime;
                controls.bindTextViewToStreamPosition(seekTimeView, true);
                AppCompatTextView totalTimeView = binding().tvTotalTime;
                controls.bindTextViewToStreamDuration(totalTimeView);
            }

        } else {
            AppCompatTextView seekTimeView = binding().tvSeekTime;
            controls.bindTextViewToStreamPosition(seekTimeView, true);
            AppCompatTextView totalTimeView = binding().tvTotalTime;
            controls.bindTextViewToStreamDuration(totalTimeView);
        }

        // Binding skip forward button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showForward;
                    // Only an explicit false hides the button. Otherwise, binding still depends on
                    // skipDurationMs below.
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivForward.setVisibility(View.INVISIBLE);
                    } else {

                        if (this.streamInfo != null) {
                            PlayerInit streamSection = this.streamInfo.config;
                            if (streamSection != null) {
                                PlayerOptions streamDetails = streamSection.options;
                                if (streamDetails != null) {
                                    // Forward and backward share the one skipDurationMs value (ms). If it
                                    // is null, the button stays visible but has no click listener
                                    // and is not bound to the controller.
                                    Number skipDuration = streamDetails.skipDurationMs;

                                    if (skipDuration != null) {
                                        // intValue truncates the configured value. For example,
                                        // 10000.0 gives a 10000 ms step (10 s), and 15000.9 gives
                                        // 15000.
                                        int skipMs = skipDuration.intValue();

                                        AppCompatImageButton forwardButton = binding().ivForward;
                                        // The controller seeks forward by skipMs on each tap, so
                                        // no click listener of this activity's own is set.
                                        controls.bindViewToForward(forwardButton, skipMs);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // The options object was just found to be null, so this re-check finds nothing
                    // and the forward button stays unbound.
                    if (this.streamInfo != null) {
                        PlayerInit streamSection = this.streamInfo.config;
                        if (streamSection != null) {
                            PlayerOptions streamDetails = streamSection.options;
                            if (streamDetails != null) {
                                Number skipDuration = streamDetails.skipDurationMs;

                                if (skipDuration != null) {
                                    int skipMs = skipDuration.intValue();

                                    AppCompatImageButton forwardButton = binding().ivForward;
                                    controls.bindViewToForward(forwardButton, skipMs);
                                }
                            }
                        }
                    }
                }
            } else {

                // The config section is null on this path, so nothing is bound and the button
                // keeps its layout default.
                if (this.streamInfo != null) {
                    PlayerInit streamSection = this.streamInfo.config;
                    if (streamSection != null) {
                        PlayerOptions streamDetails = streamSection.options;
                        if (streamDetails != null) {
                            Number skipDuration = streamDetails.skipDurationMs;

                            if (skipDuration != null) {
                                int skipMs = skipDuration.intValue();

                                AppCompatImageButton forwardButton = binding().ivForward;
                                controls.bindViewToForward(forwardButton, skipMs);
                            }
                        }
                    }
                }

            }
        }

        // Binding Back ward button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showBackward;
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivBackWard.setVisibility(View.INVISIBLE);
                    } else {

                        if (this.streamInfo != null) {
                            PlayerInit streamSection = this.streamInfo.config;
                            if (streamSection != null) {
                                PlayerOptions streamDetails = streamSection.options;
                                if (streamDetails != null) {
                                    Number skipDuration = streamDetails.skipDurationMs;

                                    if (skipDuration != null) {
                                        int skipMs = skipDuration.intValue();

                                        AppCompatImageButton backwardButton = binding().ivBackWard;
                                        // With a 10000 ms step, each tap rewinds 10 s through the
                                        // controller.
                                        controls.bindViewToRewind(backwardButton, skipMs);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    if (this.streamInfo != null) {
                        PlayerInit streamSection = this.streamInfo.config;
                        if (streamSection != null) {
                            PlayerOptions streamDetails = streamSection.options;
                            if (streamDetails != null) {
                                Number skipDuration = streamDetails.skipDurationMs;

                                if (skipDuration != null) {
                                    int skipMs = skipDuration.intValue();

                                    AppCompatImageButton backwardButton = binding().ivBackWard;
                                    controls.bindViewToRewind(backwardButton, skipMs);
                                }
                            }
                        }
                    }
                }
            } else {

                if (this.streamInfo != null) {
                    PlayerInit streamSection = this.streamInfo.config;
                    if (streamSection != null) {
                        PlayerOptions streamDetails = streamSection.options;
                        if (streamDetails != null) {
                            Number skipDuration = streamDetails.skipDurationMs;

                            if (skipDuration != null) {
                                int skipMs = skipDuration.intValue();

                                AppCompatImageButton backwardButton = binding().ivBackWard;
                                controls.bindViewToRewind(backwardButton, skipMs);
                            }
                        }
                    }
                }

            }
        }

        // Binding the play pause button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showPlayPauseBtn;
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivPlayPause.setVisibility(View.INVISIBLE);
                    } else {
                        Resources resources = getResources();
                        Drawable playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
                        Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                        // The stop state uses the same vdo_ic_pause drawable as the pause state.
                        Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                        AppCompatImageButton playPauseButton = binding().ivPlayPause;
                        Intrinsics.checkNotNull(playDrawable);
                        Intrinsics.checkNotNull(pauseDrawable);
                        // All three drawables must resolve. A missing resource throws here, before
                        // the toggle is bound.
                        Intrinsics.checkNotNull(stopDrawable);
                        // No loading-indicator view is passed. The framework then swaps the
                        // drawables as the remote player's state changes.
                        controls.bindImageViewToPlayPauseToggle(playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
                    }

                } else {
                    Resources resources = getResources();
                    Drawable playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
                    Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                    Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                    AppCompatImageButton playPauseButton = binding().ivPlayPause;
                    Intrinsics.checkNotNull(playDrawable);
                    Intrinsics.checkNotNull(pauseDrawable);
                    Intrinsics.checkNotNull(stopDrawable);
                    controls.bindImageViewToPlayPauseToggle(playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
                }

            } else {
                Resources resources = getResources();
                Drawable playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
                Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                AppCompatImageButton playPauseButton = binding().ivPlayPause;
                Intrinsics.checkNotNull(playDrawable);
                Intrinsics.checkNotNull(pauseDrawable);
                Intrinsics.checkNotNull(stopDrawable);
                controls.bindImageViewToPlayPauseToggle(playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
            }
        } else {
            Resources resources = getResources();
            Drawable playDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
            Drawable pauseDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
            Drawable stopDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

            AppCompatImageButton playPauseButton = binding().ivPlayPause;
            Intrinsics.checkNotNull(playDrawable);
            Intrinsics.checkNotNull(pauseDrawable);
            Intrinsics.checkNotNull(stopDrawable);
            controls.bindImageViewToPlayPauseToggle(playPauseButton, playDrawable, pauseDrawable, stopDrawable, null, false);
        }

        // Binding chapters button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {

                    Boolean visibility = configDetails.showChapters;
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivChapters.setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the chapters button will be decided.
                        if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                            binding().ivChapters.setVisibility(View.GONE);
                        } else {
                            binding().ivChapters.setOnClickListener(new ControlClickListener(this, 1));
                        }

                    }
                } else {

                    // condition on which visibility of the chapters button will be decided.
                    if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                        binding().ivChapters.setVisibility(View.GONE);
                    } else {
                        binding().ivChapters.setOnClickListener(new ControlClickListener(this, 1));
                    }
                }
            } else {

                // condition on which visibility of the chapters button will be decided.
                if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                    binding().ivChapters.setVisibility(View.GONE);
                } else {
                    binding().ivChapters.setOnClickListener(new ControlClickListener(this, 1));
                }
            }

        } else {

            // condition on which visibility of the chapters button will be decided.
            if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                binding().ivChapters.setVisibility(View.GONE);
            } else {
                binding().ivChapters.setOnClickListener(new ControlClickListener(this, 1));
            }

        }

        // Binding caption search button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {

                    // The same showCaptionsControl flag governs both this button and the captions
                    // button below, so they are shown or hidden together.
                    Boolean visibility = configDetails.showCaptionsControl;
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivCaptionSearch.setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the caption search button will be decided.
                        if (this.captionTracks != null && this.captionTracks.size() == 0) {
                            binding().ivCaptionSearch.setVisibility(View.GONE);
                        } else {
                            binding().ivCaptionSearch.setOnClickListener(new ControlClickListener(this, 2));
                        }

                    }
                } else {

                    // condition on which visibility of the caption search button will be decided.
                    if (this.captionTracks != null && this.captionTracks.size() == 0) {
                        binding().ivCaptionSearch.setVisibility(View.GONE);
                    } else {
                        binding().ivCaptionSearch.setOnClickListener(new ControlClickListener(this, 2));
                    }
                }
            } else {

                // condition on which visibility of the caption search button will be decided.
                if (this.captionTracks != null && this.captionTracks.size() == 0) {
                    binding().ivCaptionSearch.setVisibility(View.GONE);
                } else {
                    binding().ivCaptionSearch.setOnClickListener(new ControlClickListener(this, 2));
                }
            }

        } else {

            // condition on which visibility of the caption search button will be decided.
            if (this.captionTracks != null && this.captionTracks.size() == 0) {
                binding().ivCaptionSearch.setVisibility(View.GONE);
            } else {
                binding().ivCaptionSearch.setOnClickListener(new ControlClickListener(this, 2));
            }

        }

        // initialise captions and binding captions button
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {

                    Boolean visibility = configDetails.showCaptionsControl;
                    if (Intrinsics.areEqual(visibility, Boolean.FALSE)) {
                        binding().ivCaptions.setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the Captions button will be decided.
                        if (this.captionTracks != null && this.captionTracks.size() == 0) {
                            binding().ivCaptions.setVisibility(View.GONE);

                        } else {

                            AppCompatImageButton captionsButton = binding().ivCaptions;
                            // The framework opens its own track selection when this view is
                            // tapped.
                            controls.bindViewToClosedCaption(captionsButton);
                        }

                    }
                } else {

                    // condition on which visibility of the Captions button will be decided.
                    if (this.captionTracks != null && this.captionTracks.size() == 0) {
                        binding().ivCaptions.setVisibility(View.GONE);

                    } else {

                        AppCompatImageButton captionsButton = binding().ivCaptions;
                        controls.bindViewToClosedCaption(captionsButton);
                    }
                }
            } else {

                // condition on which visibility of the Captions button will be decided.
                if (this.captionTracks != null && this.captionTracks.size() == 0) {
                    binding().ivCaptions.setVisibility(View.GONE);

                } else {

                    AppCompatImageButton captionsButton = binding().ivCaptions;
                    controls.bindViewToClosedCaption(captionsButton);
                }
            }
        } else {

            // condition on which visibility of the Captions button will be decided.
            if (this.captionTracks != null && this.captionTracks.size() == 0) {
                binding().ivCaptions.setVisibility(View.GONE);

            } else {

                AppCompatImageButton captionsButton = binding().ivCaptions;
                controls.bindViewToClosedCaption(captionsButton);
            }

        }

        // Binding speed
        if (this.streamInfo != null) {
            PlayerInit configSection = this.streamInfo.config;
            if (configSection != null) {
                PlayerOptions configDetails = configSection.options;
                if (configDetails != null) {
                    Boolean speedButton = configDetails.showSpeedControl;
                    if (Intrinsics.areEqual(speedButton, Boolean.FALSE)) {
                        binding().vdoSpeed.setVisibility(View.GONE);
                    } else {

                        binding().vdoSpeed.setOnClickListener(new ControlClickListener(this, 3));
                    }

                } else {
                    binding().vdoSpeed.setOnClickListener(new ControlClickListener(this, 3));
                }
            } else {
                binding().vdoSpeed.setOnClickListener(new ControlClickListener(this, 3));
            }
        } else {
            binding().vdoSpeed.setOnClickListener(new ControlClickListener(this, 3));
        }

        // Set up speed of the audio and video on click
        ArrayList speedOptions;
        if (this.streamInfo != null) {
            PlayerInit configSection1 = this.streamInfo.config;
            if (configSection1 != null) {
                PlayerOptions configDetails1 = configSection1.options;
                if (configDetails1 != null) {
                    speedOptions = configDetails1.speedOptions;
                } else {
                    speedOptions = null;
                }
            } else {
                speedOptions = null;
            }
        } else {
            speedOptions = null;
        }

        // A null or empty list skips the loop entirely, leaving speedValues and speedLabels null
        // and defaultSpeedIndex null below.
        if (speedOptions != null && !speedOptions.isEmpty()) {
            Iterator iterator = speedOptions.iterator();

            this.speedValues = new ArrayList();
            this.speedLabels = new ArrayList();


            while (iterator.hasNext()) {

                // Each element is cast to Double. An element of another type throws
                // ClassCastException and ends onCreate at this point.
                double speed = ((Double) iterator.next()).doubleValue();

                List values = this.speedValues;
                if (values != null) {
                    values.add(Float.valueOf((float) speed));
                }

                // Whole speeds are labelled without a fractional part.
                int firstDecimal = (int) (speed * 10) % 10;

                if (firstDecimal != 0) {
                    if (this.speedLabels != null) {
                        // %s prints the Float through its toString, so 1.5 becomes "1.5x" and 0.75
                        // becomes "0.75x".
                        String format = String.format("%sx", Arrays.copyOf(new Object[]{Float.valueOf((float) speed)}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");

                        this.speedLabels.add(format);
                    }
                } else if (this.speedLabels != null) {
                    // Casting to int drops the fractional part, so 2.0 is labelled "2x" rather
                    // than "2.0x".
                    String format2 = String.format("%sx", Arrays.copyOf(new Object[]{Integer.valueOf((int) speed)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");

                    this.speedLabels.add(format2);
                }

            }
        }

        // indexOf compares boxed Floats. For speeds [0.5, 1.0, 1.5, 2.0], the result is 1. For
        // [1.5, 2.0], it is -1. With no list, the result is null.
        this.defaultSpeedIndex = this.speedValues != null ? Integer.valueOf(this.speedValues.indexOf(1.0f)) : null;

        // the default playback speed is 1x.
        // Every onCreate resets the receiver to 1.0x, including a recreation after a configuration
        // change. No session means nothing is sent. A disconnected client only gets the
        // not-connected result and no request.
        RemoteMediaClient playbackClient = controls.getRemoteMediaClient();
        if (playbackClient != null) {
            playbackClient.setPlaybackRate(1.0);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        Intrinsics.checkNotNullParameter(menu, "menu");


        // The base class sets up its menu first, so the route item looked up next must be present
        // in the menu by then.
        super.onCreateOptionsMenu(menu);

        // Adds the media route button to the menu bar of the activity.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new executor is created on every resume and used for the CastContext lookup below.
        SimpleExecutor executor = new SimpleExecutor(20);
        // The shared CastContext is fetched asynchronously, and the returned Task completes on the
        // executor given here.
        Task<CastContext> task = CastContext.getSharedInstance(this, executor);

        ResumeCallback callback = new ResumeCallback(3, this);
        // Only a success listener is attached. ResumeCallback runs once the CastContext is
        // available, receiving 3 and this activity.
        task.addOnSuccessListener(callback);
    }
}
