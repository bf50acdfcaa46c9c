package com.ralronia.aegis.cast.internal;

import callbacks.ResumeCallback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.d_2;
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
import common.PlaybackUtils;

import castsupport.ActiveCastSession;
import castsupport.CastConfig;
import castsupport.CastContextInitializer;
import castsupport.MediaRouteHelper;
import castsupport.SharedCastContext;

import util.ViewUtils;

import castmedia.ImageOptions;
import castmedia.PlaybackRateRequest;
import castmedia.RemoteClient;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.google.android.gms.internal.cast.c0_2;
import com.google.android.gms.internal.cast.d0_2;
import com.google.android.gms.internal.cast.e0_2;
import com.google.android.gms.internal.cast.g0_2;
import com.google.android.gms.internal.cast.g4_2;
import com.google.android.gms.internal.cast.k0_2;
import com.google.android.gms.internal.cast.l0_2;
import com.google.android.gms.internal.cast.n2_2;
import com.google.android.gms.internal.cast.r_2;

import com.ols.student.R;

import uicontrol.ActionListener;
import uicontrol.MediaUiController;
import uicontrol.SeekListener;

import baseui.BaseCastActivity;

import model.MediaTrack2;

import res.DrawableLoader;
import res.ResourceCache;

import castcore.CastLogger;
import castcore.SessionContext;

import tasks.CastTask;

import cast.ui.ControlClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mediaroute.RouterProvider;

import insets.CutoutInsets;
import insets.CutoutWrapper;
import insets.InsetsWrapper;

import app.bridge2.JsonConfig;
import app.bridge2.ConfigDetails;
import app.bridge2.ConfigSection;

import org.json.JSONObject;

import helpers.CollectionUtils;
import helpers.TaskFactory;

import listeners.SuccessListener;

import concurrent.SimpleExecutor;

/**
 * Expanded cast controls screen. Which controls appear, and how they behave, comes from the "meta"
 * JSON in the current media's custom data. Missing data leaves each control at its default.
 */
public final class CustomExpandedControlsActivity extends BaseCastActivity {

    /**
     * defaultSpeedIndex starts at 1 and is recomputed from the configured speeds in onCreate.
     */
    public static final int INITIAL_INDEX = 0x0;
    public JsonConfig customData;

    public MediaTrack2 streamInfo;
    public ArrayList items;

    public Integer defaultSpeedIndex = INITIAL_INDEX + 1;
    public ActiveCastSession castSession;

    public List speedValues;
    public ArrayList speedLabels;

    public ExpandedControlsBinding binding;

    public final d_2 updater = new d_2(25, this);

    /**
     * Returns the binding once onCreate has set it. The trailing throw null only ends the method
     * without a return value, so this accessor never yields null.
     */
    public final ExpandedControlsBinding binding() {
        ExpandedControlsBinding expandedControlsBinding = this.binding;
        if (expandedControlsBinding != null) {
            return expandedControlsBinding;
        }

        ViewUtils.throwUninitialized("binding");
        throw null;
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // Creating binding for the expended custom controller
        View view = getLayoutInflater().inflate(R.layout.vdo_custom_expended_ui_controller, null, false);

        // Every view of the layout is required; the first missing one is reported.
        ExpandedControlsBinding inflatedBinding = null;
        // missingId is set before each lookup, so a break leaves it holding the id of the view
        // that was not found. If ivForward is absent, the message names ivForward.
        int missingId = R.id.ivBackWard;
        findViews:
        {
            AppCompatImageButton ivBackWard = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.ivBackWard);
            if (ivBackWard == null) break findViews;
            missingId = R.id.iv_caption_search;
            AppCompatImageButton ivCaptionSearch = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_caption_search);
            if (ivCaptionSearch == null) break findViews;
            missingId = R.id.iv_captions;
            AppCompatImageButton ivCaptions = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_captions);
            if (ivCaptions == null) break findViews;
            missingId = R.id.iv_chapters;
            AppCompatImageButton ivChapters = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_chapters);
            if (ivChapters == null) break findViews;
            missingId = R.id.ivForward;
            AppCompatImageButton ivForward = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.ivForward);
            if (ivForward == null) break findViews;
            missingId = R.id.iv_mute_unmute;
            AppCompatImageButton ivMuteUnmute = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_mute_unmute);
            if (ivMuteUnmute == null) break findViews;
            missingId = R.id.iv_play_pause;
            AppCompatImageButton ivPlayPause = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_play_pause);
            if (ivPlayPause == null) break findViews;
            missingId = R.id.iv_thumbnail;
            AppCompatImageView ivThumbnail = (AppCompatImageView) ViewUtils.findChildViewById(view, R.id.iv_thumbnail);
            if (ivThumbnail == null) break findViews;
            missingId = R.id.ll_button;
            LinearLayout llButton = (LinearLayout) ViewUtils.findChildViewById(view, R.id.ll_button);
            if (llButton == null) break findViews;
            missingId = R.id.llTitle;
            LinearLayoutCompat llTitle = (LinearLayoutCompat) ViewUtils.findChildViewById(view, R.id.llTitle);
            if (llTitle == null) break findViews;
            missingId = R.id.seek_bar;
            CastSeekBar seekBar = (CastSeekBar) ViewUtils.findChildViewById(view, R.id.seek_bar);
            if (seekBar == null) break findViews;
            missingId = R.id.tvDeviceName;
            AppCompatTextView tvDeviceName = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tvDeviceName);
            if (tvDeviceName == null) break findViews;
            missingId = R.id.tvSeekTime;
            AppCompatTextView tvSeekTime = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tvSeekTime);
            if (tvSeekTime == null) break findViews;
            missingId = R.id.tv_sub_title;
            AppCompatTextView tvSubTitle = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tv_sub_title);
            if (tvSubTitle == null) break findViews;
            missingId = R.id.tv_title;
            AppCompatTextView tvTitle = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tv_title);
            if (tvTitle == null) break findViews;
            missingId = R.id.tvTotalTime;
            AppCompatTextView tvTotalTime = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tvTotalTime);
            if (tvTotalTime == null) break findViews;
            missingId = R.id.vdo_speed;
            AppCompatTextView vdoSpeed = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.vdo_speed);
            if (vdoSpeed == null) break findViews;

            // The layout's root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            inflatedBinding = new ExpandedControlsBinding((ConstraintLayout) view, ivBackWard, ivCaptionSearch,
                    ivCaptions, ivChapters, ivForward, ivMuteUnmute, ivPlayPause, ivThumbnail, llButton, llTitle,
                    seekBar, tvDeviceName, tvSeekTime, tvSubTitle, tvTitle, tvTotalTime, vdoSpeed);
        }

        // A missing view is treated as fatal, and the activity cannot start without the complete
        // set.
        if (inflatedBinding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = inflatedBinding;

        ConstraintLayout root = (ConstraintLayout) binding().root;
        ViewUtils.checkValueNotNull(root, "getRoot(...)");

        // Set the content view to that binding root
        setContentView(root);

        // Getting data from the cast session.
        JSONObject customData = null;

        // Getting the data from the media item
        ViewUtils.checkMainThread();
        // remoteClient is null when no media session is attached. In that case customData stays
        // null and the config below is never parsed.
        RemoteClient remoteClient = controls.remoteClient;
        MediaInfo remoteMedia = remoteClient != null ? remoteClient.getMediaInfo() : null;

        if (remoteMedia != null) {
            customData = remoteMedia.O;
        }

        // parsing the customData into JsonConfig model.
        try {
            // If "meta" is missing or the JSON is rejected, finish() is called, but onCreate still
            // runs to the end. this.customData stays null, so every control below falls back to
            // its default branch. With no media info, the constructor receives null.
            this.customData = new JsonConfig(customData != null ? customData.getString("meta") : null);
        } catch (Exception e) {
            finish();
        }

        // Getting meta data of the current stream.
        if (this.customData != null) {
            this.streamInfo = this.customData.buildMediaItem(null, null, "", null);
        } else {
            this.streamInfo = null;
        }

        // Setting captions
        ArrayList list = new ArrayList();
        // items is assigned before any branch can read it, so it is never null afterwards. It
        // stays empty without config, which hides both caption buttons further down.
        this.items = list;

        if (this.customData != null) {
            this.customData.parseCaptions(list);
        }

        // Binding title view
        AppCompatTextView titleView = (AppCompatTextView) binding().tvTitle;
        ViewUtils.checkMainThread();
        // These keys are the Cast SDK metadata keys for title and subtitle, so the text views
        // follow the receiver's media metadata.
        List titleKeys = Collections.singletonList("com.google.android.gms.cast.metadata.TITLE");
        ViewUtils.checkMainThread();
        controls.bindView(titleView, new g0_2(titleView, titleKeys));

        // Binding sub title view
        AppCompatTextView subTitleView = (AppCompatTextView) binding().tvSubTitle;
        ViewUtils.checkMainThread();
        List subTitleKeys = Collections.singletonList("com.google.android.gms.cast.metadata.SUBTITLE");
        ViewUtils.checkMainThread();
        controls.bindView(subTitleView, new g0_2(subTitleView, subTitleKeys));

        Object systemService = getSystemService(WindowManager.class);
        ViewUtils.checkValueNotNull(systemService, "getSystemService(...)");

        WindowManager windowManager = (WindowManager) systemService;

        Point point;
        // From API 30, getDefaultDisplay and DisplayMetrics give way to WindowMetrics. Both paths
        // yield a width and height in pixels.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
            ViewUtils.checkValueNotNull(windowInsets, "getWindowInsets(...)");

            InsetsWrapper windowInsetsCompat = InsetsWrapper.wrap(getWindow().getDecorView().getRootView(), windowInsets);

            Insets insets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            ViewUtils.checkValueNotNull(insets, "getInsets(...)");

            CutoutWrapper displayCutoutCompat = windowInsetsCompat.impl.getCutout();

            if (displayCutoutCompat != null) {

                Insets insets2 = Insets.max(insets, Insets.of(Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetLeft(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetTop(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetRight(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetBottom(displayCutoutCompat.cutout) : 0));
                ViewUtils.checkValueNotNull(insets2, "max(...)");

            }

            point = new Point(windowManager.getCurrentWindowMetrics().getBounds().width(), windowManager.getCurrentWindowMetrics().getBounds().height());

        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            point = new Point();
            point.x = displayMetrics.widthPixels;
            point.y = displayMetrics.heightPixels;
        }

        // Binding thumbnail
        AppCompatImageView thumbnailView = (AppCompatImageView) binding().ivThumbnail;
        // The window size in pixels, width first, goes with the thumbnail binding. The drawable
        // passed below is the local image given to that binding.
        ImageOptions imageOptions = new ImageOptions(4, point.x, point.y);
        ViewUtils.checkMainThread();
        controls.bindView(thumbnailView, new e0_2(thumbnailView, controls.activity, imageOptions, R.drawable.vdo_logo_thumb, null, null));

        ((AppCompatImageButton) binding().ivMuteUnmute).setOnClickListener(new ControlClickListener(this, 0));

        // Binding seek bar
        if (this.streamInfo != null) {
            // Each control follows the same rule. It is hidden only when its flag is exactly
            // Boolean.FALSE. A null flag, or missing details, config or streamInfo, leaves the
            // control visible and bound.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {

                    Boolean seekbar = configDetails.showSeekBar;
                    if (ViewUtils.areEqual(seekbar, Boolean.FALSE)) {
                        ((CastSeekBar) binding().seekBar).setVisibility(View.INVISIBLE);
                    } else {
                        controls.bindSeekBar((CastSeekBar) binding().seekBar);
                    }

                } else {
                    controls.bindSeekBar((CastSeekBar) binding().seekBar);
                }

            } else {
                controls.bindSeekBar((CastSeekBar) binding().seekBar);
            }

        } else {
            controls.bindSeekBar((CastSeekBar) binding().seekBar);
        }

        // Binding seek bar start and end time
        if (this.streamInfo != null) {
            // The time labels follow the same FALSE-only rule. When hidden, both labels become
            // INVISIBLE together.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {

                    Boolean timeLableVisibility = configDetails.showTimeLabels;
                    if (ViewUtils.areEqual(timeLableVisibility, Boolean.FALSE)) {
                        ((AppCompatTextView) binding().tvTotalTime).setVisibility(View.INVISIBLE);
                        ((AppCompatTextView) binding().tvSeekTime).setVisibility(View.INVISIBLE);

                    } else {
                        AppCompatTextView seekTimeView = (AppCompatTextView) binding().tvSeekTime;
                        ViewUtils.checkMainThread();
                        l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                        // The position controller is kept in positionControllers as well as bound
                        // to the view. Both steps are needed for each new position label.
                        controls.positionControllers.add(positionController);
                        controls.bindView(seekTimeView, positionController);
                        AppCompatTextView totalTimeView = (AppCompatTextView) binding().tvTotalTime;
                        ViewUtils.checkMainThread();
                        controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
                    }

                } else {
                    AppCompatTextView seekTimeView = (AppCompatTextView) binding().tvSeekTime;
                    ViewUtils.checkMainThread();
                    l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                    controls.positionControllers.add(positionController);
                    controls.bindView(seekTimeView, positionController);
                    AppCompatTextView totalTimeView = (AppCompatTextView) binding().tvTotalTime;
                    ViewUtils.checkMainThread();
                    controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
                }

            } else {
                AppCompatTextView seekTimeView = (AppCompatTextView) binding().tvSeekTime;
                ViewUtils.checkMainThread();
                l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                controls.positionControllers.add(positionController);
                controls.bindView(seekTimeView, positionController);
                AppCompatTextView totalTimeView = (AppCompatTextView) binding().tvTotalTime;
                ViewUtils.checkMainThread();
                controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
            }

        } else {
            AppCompatTextView seekTimeView = (AppCompatTextView) binding().tvSeekTime;
            ViewUtils.checkMainThread();
            l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
            controls.positionControllers.add(positionController);
            controls.bindView(seekTimeView, positionController);
            AppCompatTextView totalTimeView = (AppCompatTextView) binding().tvTotalTime;
            ViewUtils.checkMainThread();
            controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
        }

        // Binding skip forward button
        if (this.streamInfo != null) {
            // The forward button has no branch for a null streamInfo, so without stream info it
            // stays visible but gets no listener and no binding.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showForward;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivForward).setVisibility(View.INVISIBLE);
                    } else {

                        if (this.streamInfo != null) {
                            ConfigSection streamSection = this.streamInfo.config;
                            if (streamSection != null) {
                                ConfigDetails streamDetails = streamSection.details;
                                if (streamDetails != null) {
                                    // Forward and backward share the one skipSeconds value. If it
                                    // is null, the button stays visible but has no click listener
                                    // and is not bound to the controller. intValue() truncates, so
                                    // 10.7 becomes 10 seconds.
                                    Number skipBackwardTime = streamDetails.skipSeconds;

                                    if (skipBackwardTime != null) {
                                        int skipBackTime = skipBackwardTime.intValue();

                                        AppCompatImageButton forwardButton = (AppCompatImageButton) binding().ivForward;
                                        ViewUtils.checkMainThread();
                                        // The last argument is 0 for the forward button and 1 for
                                        // the backward one, both here and in the bound helper.
                                        // Keep the two in step.
                                        forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                        controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                                    }
                                }
                            }
                        }
                    }

                } else {
                    if (this.streamInfo != null) {
                        ConfigSection streamSection = this.streamInfo.config;
                        if (streamSection != null) {
                            ConfigDetails streamDetails = streamSection.details;
                            if (streamDetails != null) {
                                Number skipBackwardTime = streamDetails.skipSeconds;

                                if (skipBackwardTime != null) {
                                    int skipBackTime = skipBackwardTime.intValue();

                                    AppCompatImageButton forwardButton = (AppCompatImageButton) binding().ivForward;
                                    ViewUtils.checkMainThread();
                                    forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                    controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                                }
                            }
                        }
                    }
                }
            } else {

                if (this.streamInfo != null) {
                    ConfigSection streamSection = this.streamInfo.config;
                    if (streamSection != null) {
                        ConfigDetails streamDetails = streamSection.details;
                        if (streamDetails != null) {
                            Number skipBackwardTime = streamDetails.skipSeconds;

                            if (skipBackwardTime != null) {
                                int skipBackTime = skipBackwardTime.intValue();

                                AppCompatImageButton forwardButton = (AppCompatImageButton) binding().ivForward;
                                ViewUtils.checkMainThread();
                                forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                            }
                        }
                    }
                }

            }
        }

        // Binding Back ward button
        if (this.streamInfo != null) {
            // Like forward, the backward button is left unwired when streamInfo is null.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showBackward;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivBackWard).setVisibility(View.INVISIBLE);
                    } else {

                        if (this.streamInfo != null) {
                            ConfigSection streamSection = this.streamInfo.config;
                            if (streamSection != null) {
                                ConfigDetails streamDetails = streamSection.details;
                                if (streamDetails != null) {
                                    Number skipBackwardTime = streamDetails.skipSeconds;

                                    if (skipBackwardTime != null) {
                                        int skipBackTime = skipBackwardTime.intValue();

                                        AppCompatImageButton backwardButton = (AppCompatImageButton) binding().ivBackWard;
                                        ViewUtils.checkMainThread();
                                        // Same skip amount as forward, with direction argument 1.
                                        // Both calls on this button must agree.
                                        backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                        controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
                                    }
                                }
                            }
                        }
                    }

                } else {
                    if (this.streamInfo != null) {
                        ConfigSection streamSection = this.streamInfo.config;
                        if (streamSection != null) {
                            ConfigDetails streamDetails = streamSection.details;
                            if (streamDetails != null) {
                                Number skipBackwardTime = streamDetails.skipSeconds;

                                if (skipBackwardTime != null) {
                                    int skipBackTime = skipBackwardTime.intValue();

                                    AppCompatImageButton backwardButton = (AppCompatImageButton) binding().ivBackWard;
                                    ViewUtils.checkMainThread();
                                    backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                    controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
                                }
                            }
                        }
                    }
                }
            } else {

                if (this.streamInfo != null) {
                    ConfigSection streamSection = this.streamInfo.config;
                    if (streamSection != null) {
                        ConfigDetails streamDetails = streamSection.details;
                        if (streamDetails != null) {
                            Number skipBackwardTime = streamDetails.skipSeconds;

                            if (skipBackwardTime != null) {
                                int skipBackTime = skipBackwardTime.intValue();

                                AppCompatImageButton backwardButton = (AppCompatImageButton) binding().ivBackWard;
                                ViewUtils.checkMainThread();
                                backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
                            }
                        }
                    }
                }

            }
        }

        // Binding the play pause button
        if (this.streamInfo != null) {
            // Play and pause drawables must load. checkNotNull stops onCreate if any of them
            // cannot be resolved.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {
                    Boolean visibility = configDetails.showPlayPause;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivPlayPause).setVisibility(View.INVISIBLE);
                    } else {
                        Resources resources = getResources();
                        ThreadLocal tempValue = ResourceCache.tempValue;
                        Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                        Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                        Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                        AppCompatImageButton playPauseButton = (AppCompatImageButton) binding().ivPlayPause;
                        ViewUtils.checkNotNull(callable);
                        ViewUtils.checkNotNull(resolve);
                        ViewUtils.checkNotNull(resolve2);
                        controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
                    }

                } else {
                    Resources resources = getResources();
                    ThreadLocal tempValue = ResourceCache.tempValue;
                    Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                    Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                    Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                    AppCompatImageButton playPauseButton = (AppCompatImageButton) binding().ivPlayPause;
                    ViewUtils.checkNotNull(callable);
                    ViewUtils.checkNotNull(resolve);
                    ViewUtils.checkNotNull(resolve2);
                    controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
                }

            } else {
                Resources resources = getResources();
                ThreadLocal tempValue = ResourceCache.tempValue;
                Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

                AppCompatImageButton playPauseButton = (AppCompatImageButton) binding().ivPlayPause;
                ViewUtils.checkNotNull(callable);
                ViewUtils.checkNotNull(resolve);
                ViewUtils.checkNotNull(resolve2);
                controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
            }
        } else {
            Resources resources = getResources();
            ThreadLocal tempValue = ResourceCache.tempValue;
            Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
            Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
            Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);

            AppCompatImageButton playPauseButton = (AppCompatImageButton) binding().ivPlayPause;
            ViewUtils.checkNotNull(callable);
            ViewUtils.checkNotNull(resolve);
            ViewUtils.checkNotNull(resolve2);
            controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
        }

        // Binding chapters button
        if (this.streamInfo != null) {
            // The chapters button uses GONE, so the row collapses instead of leaving a gap.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {

                    Boolean visibility = configDetails.showChapters;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivChapters).setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the chapters button will be decided.
                        if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                            ((AppCompatImageButton) binding().ivChapters).setVisibility(View.GONE);
                        } else {
                            ((AppCompatImageButton) binding().ivChapters).setOnClickListener(new ControlClickListener(this, 1));
                        }

                    }
                } else {

                    // condition on which visibility of the chapters button will be decided.
                    if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                        ((AppCompatImageButton) binding().ivChapters).setVisibility(View.GONE);
                    } else {
                        ((AppCompatImageButton) binding().ivChapters).setOnClickListener(new ControlClickListener(this, 1));
                    }
                }
            } else {

                // condition on which visibility of the chapters button will be decided.
                if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                    ((AppCompatImageButton) binding().ivChapters).setVisibility(View.GONE);
                } else {
                    ((AppCompatImageButton) binding().ivChapters).setOnClickListener(new ControlClickListener(this, 1));
                }
            }

        } else {

            // condition on which visibility of the chapters button will be decided.
            if (this.streamInfo != null && this.streamInfo.chapters != null && this.streamInfo.chapters.size() == 0) {
                ((AppCompatImageButton) binding().ivChapters).setVisibility(View.GONE);
            } else {
                ((AppCompatImageButton) binding().ivChapters).setOnClickListener(new ControlClickListener(this, 1));
            }

        }

        // Binding caption search button
        if (this.streamInfo != null) {
            // Caption search and the captions button both obey showCaptions, so one flag hides or
            // shows the pair.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {

                    Boolean visibility = configDetails.showCaptions;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivCaptionSearch).setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the caption search button will be decided.
                        if (this.items != null && this.items.size() == 0) {
                            ((AppCompatImageButton) binding().ivCaptionSearch).setVisibility(View.GONE);
                        } else {
                            ((AppCompatImageButton) binding().ivCaptionSearch).setOnClickListener(new ControlClickListener(this, 2));
                        }

                    }
                } else {

                    // condition on which visibility of the caption search button will be decided.
                    if (this.items != null && this.items.size() == 0) {
                        ((AppCompatImageButton) binding().ivCaptionSearch).setVisibility(View.GONE);
                    } else {
                        ((AppCompatImageButton) binding().ivCaptionSearch).setOnClickListener(new ControlClickListener(this, 2));
                    }
                }
            } else {

                // condition on which visibility of the caption search button will be decided.
                if (this.items != null && this.items.size() == 0) {
                    ((AppCompatImageButton) binding().ivCaptionSearch).setVisibility(View.GONE);
                } else {
                    ((AppCompatImageButton) binding().ivCaptionSearch).setOnClickListener(new ControlClickListener(this, 2));
                }
            }

        } else {

            // condition on which visibility of the caption search button will be decided.
            if (this.items != null && this.items.size() == 0) {
                ((AppCompatImageButton) binding().ivCaptionSearch).setVisibility(View.GONE);
            } else {
                ((AppCompatImageButton) binding().ivCaptionSearch).setOnClickListener(new ControlClickListener(this, 2));
            }

        }

        // initialise captions and binding captions button
        if (this.streamInfo != null) {
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {

                    Boolean visibility = configDetails.showCaptions;
                    if (ViewUtils.areEqual(visibility, Boolean.FALSE)) {
                        ((AppCompatImageButton) binding().ivCaptions).setVisibility(View.GONE);
                    } else {

                        // condition on which visibility of the Captions button will be decided.
                        if (this.items != null && this.items.size() == 0) {
                            ((AppCompatImageButton) binding().ivCaptions).setVisibility(View.GONE);

                        } else {

                            // Captions are only bound when at least one caption entry was parsed.
                            AppCompatImageButton captionsButton = (AppCompatImageButton) binding().ivCaptions;
                            ViewUtils.checkMainThread();
                            captionsButton.setOnClickListener(new ActionListener(controls, 4));
                            controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                        }

                    }
                } else {

                    // condition on which visibility of the Captions button will be decided.
                    if (this.items != null && this.items.size() == 0) {
                        ((AppCompatImageButton) binding().ivCaptions).setVisibility(View.GONE);

                    } else {

                        AppCompatImageButton captionsButton = (AppCompatImageButton) binding().ivCaptions;
                        ViewUtils.checkMainThread();
                        captionsButton.setOnClickListener(new ActionListener(controls, 4));
                        controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                    }
                }
            } else {

                // condition on which visibility of the Captions button will be decided.
                if (this.items != null && this.items.size() == 0) {
                    ((AppCompatImageButton) binding().ivCaptions).setVisibility(View.GONE);

                } else {

                    AppCompatImageButton captionsButton = (AppCompatImageButton) binding().ivCaptions;
                    ViewUtils.checkMainThread();
                    captionsButton.setOnClickListener(new ActionListener(controls, 4));
                    controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                }
            }
        } else {

            // condition on which visibility of the Captions button will be decided.
            if (this.items != null && this.items.size() == 0) {
                ((AppCompatImageButton) binding().ivCaptions).setVisibility(View.GONE);

            } else {

                AppCompatImageButton captionsButton = (AppCompatImageButton) binding().ivCaptions;
                ViewUtils.checkMainThread();
                captionsButton.setOnClickListener(new ActionListener(controls, 4));
                controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
            }

        }

        // Binding speed
        if (this.streamInfo != null) {
            // The speed button is hidden only on an explicit FALSE. Otherwise it always gets a
            // click handler, even when no speed options exist.
            ConfigSection configSection = this.streamInfo.config;
            if (configSection != null) {
                ConfigDetails configDetails = configSection.details;
                if (configDetails != null) {
                    Boolean speedButton = configDetails.showSpeed;
                    if (ViewUtils.areEqual(speedButton, Boolean.FALSE)) {
                        ((AppCompatTextView) binding().vdoSpeed).setVisibility(View.GONE);
                    } else {

                        ((AppCompatTextView) binding().vdoSpeed).setOnClickListener(new ControlClickListener(this, 3));
                    }

                } else {
                    ((AppCompatTextView) binding().vdoSpeed).setOnClickListener(new ControlClickListener(this, 3));
                }
            } else {
                ((AppCompatTextView) binding().vdoSpeed).setOnClickListener(new ControlClickListener(this, 3));
            }
        } else {
            ((AppCompatTextView) binding().vdoSpeed).setOnClickListener(new ControlClickListener(this, 3));
        }

        // Set up speed of the audio and video on click
        ArrayList items;
        // Speed options come from the same config path. Any missing level gives null, and then no
        // values or labels are built.
        if (this.streamInfo != null) {
            ConfigSection configSection1 = this.streamInfo.config;
            if (configSection1 != null) {
                ConfigDetails configDetails1 = configSection1.details;
                if (configDetails1 != null) {
                    items = configDetails1.speedOptions;
                } else {
                    items = null;
                }
            } else {
                items = null;
            }
        } else {
            items = null;
        }

        // An empty options list is treated like a missing one.
        if (items != null && !items.isEmpty()) {
            Iterator iterator = items.iterator();

            // speedValues and speedLabels are filled in the same loop, one entry each per option,
            // so index i in one matches index i in the other. They are only created when options
            // are present; otherwise they keep their previous value.
            this.speedValues = new ArrayList();
            this.speedLabels = new ArrayList();


            while (iterator.hasNext()) {

                // Every speed option must be a Double, or this cast throws ClassCastException.
                double d2 = ((Double) iterator.next()).doubleValue();

                List values = this.speedValues;
                if (values != null) {
                    values.add(Float.valueOf((float) d2));
                }

                // Whole speeds are labelled without a fractional part.
                int f2 = (int) (d2 * 10) % 10;

                // Only the first decimal digit is tested. For 1.5, (int) 15.0 % 10 = 5, giving
                // "1.5x". For 2.0 it is 0, giving "2x". For 1.25, (int) 12.5 % 10 = 2, so the
                // float form "1.25x" is kept.
                if (f2 != 0) {
                    if (this.speedLabels != null) {
                        String format = String.format("%sx", Arrays.copyOf(new Object[]{Float.valueOf((float) d2)}, 1));
                        ViewUtils.checkValueNotNull(format, "format(format, *args)");

                        ArrayList arrayList = this.speedLabels;
                        arrayList.add(format);
                    }
                } else if (this.speedLabels != null) {
                    String format2 = String.format("%sx", Arrays.copyOf(new Object[]{Integer.valueOf((int) d2)}, 1));
                    ViewUtils.checkValueNotNull(format2, "format(format, *args)");

                    ArrayList arrayList2 = this.speedLabels;
                    arrayList2.add(format2);
                }

            }
        }

        List list2 = this.speedValues;

        this.speedValues = list2;

        // This is the position of 1.0 among the speed values, e.g. 1 for [0.5, 1.0, 1.5]. It
        // becomes null when no speed options were configured, replacing the initial value of 1.
        this.defaultSpeedIndex = list2 != null ? Integer.valueOf(PlaybackUtils.indexOf(CollectionUtils.toFloatArray(list2), 1.0f)) : null;

        // the default playback speed is 1x.
        ViewUtils.checkMainThread();
        // Every onCreate resets the receiver to 1.0x, including a recreation after a configuration
        // change. No session means nothing is sent. A disconnected client only gets the
        // not-connected result and no request.
        RemoteClient playbackClient = controls.remoteClient;
        if (playbackClient != null) {
            ViewUtils.checkMainThread();
            if (!playbackClient.isConnected()) {
                RemoteClient.notConnectedResult();
            } else {
                RemoteClient.runRequest(new PlaybackRateRequest(playbackClient, 1.0));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // The menu must contain media_route_menu_item. Without it this method throws
        // IllegalArgumentException instead of showing a menu without casting.
        ViewUtils.checkParameterNotNull(menu, "menu");


        super.onCreateOptionsMenu(menu);

        // Adds the media route button to the menu bar of the activity.
        ArrayList menuItems = MediaRouteHelper.menuItems;
        ViewUtils.checkMainThread();
        // The lookup runs after super.onCreateOptionsMenu, so items added there are found.
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        if (item == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "menu doesn't contain a menu item whose ID is %d.",
                    Integer.valueOf(R.id.media_route_menu_item)));
        }
        try {
            MediaRouteHelper.setUpMenuItem(this, item);
            // The item list is shared and static, so additions are synchronized. WeakReference
            // lets a destroyed activity's menu item be collected.
            synchronized (MediaRouteHelper.lock) {
                MediaRouteHelper.menuItems.add(new WeakReference(item));
            }
        } catch (IllegalArgumentException e) {
            // The original exception is kept as the cause, so the provider failure stays visible
            // in the stack trace.
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "menu item with ID %d doesn't have a MediaRouteActionProvider.",
                    Integer.valueOf(R.id.media_route_menu_item)), e);
        }
        g4_2.a(n2_2.CAST_DEFAULT_MEDIA_ROUTER_DIALOG);

        // Returning true is what makes Android display the menu.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        SimpleExecutor executor = new SimpleExecutor(20);
        CastLogger logger = SharedCastContext.logger;
        ViewUtils.checkMainThread();

        // Creates the shared cast context on first use, otherwise reuses it.
        CastTask task;
        if (SharedCastContext.instance == null) {
            Context applicationContext = getApplicationContext();
            VdoCastOptionsProvider provider = SharedCastContext.getOptionsProvider(applicationContext);
            CastConfig castOptions = provider.getCastOptions(applicationContext);
            SessionContext sessionContext = new SessionContext(applicationContext);
            r_2 castRouter = new r_2(applicationContext, RouterProvider.getInstance(applicationContext), castOptions, sessionContext);
            // Creation runs through the executor with the options read from the application
            // context, so the context does not hold this activity.
            task = TaskFactory.call(executor, new CastContextInitializer(applicationContext, castOptions, provider, castRouter, sessionContext));
        } else {
            task = TaskFactory.completed(SharedCastContext.instance);
        }

        ResumeCallback callback = new ResumeCallback(3, this);
        // Only success is handled. If initialization fails, no callback runs for this resume.
        task.addSuccessListener(new SuccessListener(2, callback));
    }
}
