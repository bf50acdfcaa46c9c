/*
 * Writes out, step by step on the expanded controls activity's fields, the Cast framework and
 * androidx.core calls that activity makes: controller getters and view bindings, cutout insets,
 * the playback rate, the cast menu item and the shared CastContext. Every controller step starts
 * with a main-thread check. Each view binding pairs a key list or click listener with a bindView
 * call. Several binding sequences recur at different nesting depths, so a change to one copy must
 * go to all of them. The shared CastContext comes back as a task in both branches.
 */
package com.ralronia.aegis.cast.internal;

import castsupport.CastConfig;
import castsupport.CastContextInitializer;
import castsupport.MediaRouteHelper;
import castsupport.SharedCastContext;
import util.ViewUtils;
import castmedia.PlaybackRateRequest;
import castmedia.RemoteClient;
import com.google.android.gms.internal.cast.c0_2;
import com.google.android.gms.internal.cast.d0_2;
import com.google.android.gms.internal.cast.e0_2;
import com.google.android.gms.internal.cast.g0_2;
import com.google.android.gms.internal.cast.g4_2;
import com.google.android.gms.internal.cast.k0_2;
import com.google.android.gms.internal.cast.l0_2;
import com.google.android.gms.internal.cast.n2_2;
import com.google.android.gms.internal.cast.r_2;
import uicontrol.ActionListener;
import uicontrol.MediaUiController;
import uicontrol.SeekListener;
import res.DrawableLoader;
import res.ResourceCache;
import castcore.CastLogger;
import castcore.SessionContext;
import tasks.CastTask;
import mediaroute.RouterProvider;
import insets.CutoutInsets;
import insets.CutoutWrapper;
import insets.InsetsWrapper;
import helpers.TaskFactory;

/**
 * Library internals R8 had inlined into CustomExpandedControlsActivity, kept verbatim (each
 * occurrence) and out of the build with the other library copies: the Cast framework's
 * UIMediaController binders and getters, RemoteMediaClient.setPlaybackRate, CastButtonFactory,
 * CastContext.getSharedInstance(Context, Executor), MediaInfo.getCustomData, and androidx.core's
 * WindowInsetsCompat / DisplayCutoutCompat and ResourcesCompat. The activity calls the public API.
 */
final class CustomExpandedControlsActivityLibraryCases {

    // UIMediaController.getRemoteMediaClient()
    void inlined1() {
        // The controller's getters demand the main thread, so the check comes before remoteClient
        // is read.
        ViewUtils.checkMainThread();
        // remoteClient can be null; ActionCallback and CastSelectionListener test for that before
        // using it.
        RemoteClient remoteClient = controls.remoteClient;
    }

    // MediaInfo.getCustomData()
    void inlined2() {
            customData = remoteMedia.O;
    }

    // UIMediaController.bindTextViewToMetadataOfCurrentItem(TextView, String) (title)
    void inlined3() {
        ViewUtils.checkMainThread();
        // A one-entry list, so the title view is bound to the TITLE metadata key alone, with no
        // fallback keys.
        List titleKeys = Collections.singletonList("com.google.android.gms.cast.metadata.TITLE");
        // bindView checks the thread again on its own, so a second check stays in front of it.
        ViewUtils.checkMainThread();
        // Each text view gets its own binding object, built from that view and its key list.
        controls.bindView(titleView, new g0_2(titleView, titleKeys));
    }

    // UIMediaController.bindTextViewToMetadataOfCurrentItem(TextView, String) (subtitle)
    void inlined4() {
        ViewUtils.checkMainThread();
        // Same steps as the title binding, with the SUBTITLE key; the subtitle view gets a
        // separate binding object.
        List subTitleKeys = Collections.singletonList("com.google.android.gms.cast.metadata.SUBTITLE");
        ViewUtils.checkMainThread();
        controls.bindView(subTitleView, new g0_2(subTitleView, subTitleKeys));
    }

    // androidx.core WindowInsetsCompat.toWindowInsetsCompat, getDisplayCutout, DisplayCutoutCompat.getSafeInset*
    void inlined5() {
            // The platform insets are wrapped against the decor view's root view so the cutout can
            // be read from them.
            InsetsWrapper windowInsetsCompat = InsetsWrapper.wrap(getWindow().getDecorView().getRootView(), windowInsets);
            CutoutWrapper displayCutoutCompat = windowInsetsCompat.impl.getCutout();
                // Each side takes the larger of the current inset and the cutout's safe inset, so
                // a top of 24 with a safe top of 80 gives 80. Below API 28 the cutout sides count
                // as 0, so the insets stay as they were.
                Insets insets2 = Insets.max(insets, Insets.of(Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetLeft(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetTop(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetRight(displayCutoutCompat.cutout) : 0, Build.VERSION.SDK_INT >= 28 ? CutoutInsets.safeInsetBottom(displayCutoutCompat.cutout) : 0));
    }

    // UIMediaController.bindImageViewToImageOfCurrentItem(ImageView, ImageHints, int)
    void inlined6() {
        ViewUtils.checkMainThread();
        // The logo thumbnail drawable fills the placeholder argument of
        // bindImageViewToImageOfCurrentItem, and imageOptions supply its image hints.
        controls.bindView(thumbnailView, new e0_2(thumbnailView, controls.activity, imageOptions, R.drawable.vdo_logo_thumb, null, null));
    }

    // UIMediaController.bindTextViewToStreamPosition(TextView, true) and bindTextViewToStreamDuration(TextView)
    void inlined7() {
                        // This position-and-duration sequence appears four times at different
                        // depths; all the copies must stay identical.
                        ViewUtils.checkMainThread();
                        // The position label and the duration label each take their own
                        // invalid-value string, read through the controller's activity.
                        l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                        // The position controller is kept in positionControllers as well as bound
                        // to the view. Both steps are needed for each new position label.
                        controls.positionControllers.add(positionController);
                        controls.bindView(seekTimeView, positionController);
                        ViewUtils.checkMainThread();
                        // The duration label is only bound; unlike the position label, it is never
                        // added to positionControllers.
                        controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
                    ViewUtils.checkMainThread();
                    // Same sequence as the block above, one nesting level further out.
                    l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                    controls.positionControllers.add(positionController);
                    controls.bindView(seekTimeView, positionController);
                    ViewUtils.checkMainThread();
                    controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
                ViewUtils.checkMainThread();
                // Same sequence again, one more level out.
                l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
                controls.positionControllers.add(positionController);
                controls.bindView(seekTimeView, positionController);
                ViewUtils.checkMainThread();
                controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
            ViewUtils.checkMainThread();
            // Outermost copy of the same position and duration binding.
            l0_2 positionController = new l0_2(seekTimeView, controls.activity.getString(R.string.cast_invalid_stream_position_text));
            controls.positionControllers.add(positionController);
            controls.bindView(seekTimeView, positionController);
            ViewUtils.checkMainThread();
            controls.bindView(totalTimeView, new k0_2(totalTimeView, controls.activity.getString(R.string.cast_invalid_stream_duration_text)));
    }

    // UIMediaController.bindViewToForward / bindViewToRewind(View, long skipStepMs)
    void inlined8() {
                                        // The forward sequence appears at three depths; keep them
                                        // matching, including the shared skipBackTime.
                                        ViewUtils.checkMainThread();
                                        // The last argument is 0 for the forward button and 1 for
                                        // the backward one, both here and in the bound helper.
                                        // Keep the two in step.
                                        forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                        // bindView receives the controller's seekHelper, which the
                                        // click listener does not take.
                                        controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                                    ViewUtils.checkMainThread();
                                    // Forward also passes skipBackTime, so a step of 10000 moves
                                    // ten seconds in either direction.
                                    forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                    controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                                ViewUtils.checkMainThread();
                                forwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 0));
                                controls.bindView(forwardButton, new d0_2(forwardButton, controls.seekHelper, 0));
                                        // The backward sequence likewise appears at three depths,
                                        // each with direction 1.
                                        ViewUtils.checkMainThread();
                                        // Same skip amount as forward, with direction argument 1.
                                        // Both calls on this button must agree.
                                        backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                        controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
                                    ViewUtils.checkMainThread();
                                    backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                    controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
                                ViewUtils.checkMainThread();
                                backwardButton.setOnClickListener(new SeekListener(controls, skipBackTime, 1));
                                controls.bindView(backwardButton, new d0_2(backwardButton, controls.seekHelper, 1));
    }

    // androidx.core ResourcesCompat.getDrawable; UIMediaController.bindImageViewToPlayPauseToggle
    void inlined9() {
                        ThreadLocal tempValue = ResourceCache.tempValue;
                        // The play icon comes from resources and the pause icons from
                        // getResources(). All load with a null theme, so theme attributes inside
                        // the drawables are not resolved.
                        Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                        Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                        // The pause icon is loaded a second time and passed as the last drawable,
                        // so that state shows the same icon as pause.
                        Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                        // The play-pause binding recurs four times at different depths; change all
                        // the copies together.
                        controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
                    ThreadLocal tempValue = ResourceCache.tempValue;
                    Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                    Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                    Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                    controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
                ThreadLocal tempValue = ResourceCache.tempValue;
                Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
                Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
                controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
            ThreadLocal tempValue = ResourceCache.tempValue;
            Drawable callable = DrawableLoader.getDrawable(resources, R.drawable.vdo_ic_play, null);
            Drawable resolve = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
            Drawable resolve2 = DrawableLoader.getDrawable(getResources(), R.drawable.vdo_ic_pause, null);
            controls.bindPlayPauseToggle(playPauseButton, callable, resolve, resolve2);
    }

    // UIMediaController.bindViewToClosedCaption(View)
    void inlined10() {
                            // This captions sequence recurs at four depths.
                            ViewUtils.checkMainThread();
                            // The click handling and the bound state object are set up as two
                            // separate steps; bindViewToClosedCaption makes both.
                            captionsButton.setOnClickListener(new ActionListener(controls, 4));
                            controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                        ViewUtils.checkMainThread();
                        captionsButton.setOnClickListener(new ActionListener(controls, 4));
                        controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                    ViewUtils.checkMainThread();
                    captionsButton.setOnClickListener(new ActionListener(controls, 4));
                    controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
                ViewUtils.checkMainThread();
                captionsButton.setOnClickListener(new ActionListener(controls, 4));
                controls.bindView(captionsButton, new c0_2(controls.activity, captionsButton));
    }

    // UIMediaController.getRemoteMediaClient(); RemoteMediaClient.setPlaybackRate(double)
    void inlined11() {
        // Reading remoteClient and sending the rate each require the main thread, hence the two
        // checks.
        ViewUtils.checkMainThread();
        RemoteClient playbackClient = controls.remoteClient;
            ViewUtils.checkMainThread();
            // When the client isn't connected, a not-connected result is produced and no request
            // is sent.
            if (!playbackClient.isConnected()) {
                RemoteClient.notConnectedResult();
            } else {
                // Sends rate 1.0, normal speed, to the receiver.
                RemoteClient.runRequest(new PlaybackRateRequest(playbackClient, 1.0));
            }
    }

    // CastButtonFactory.setUpMediaRouteButton(Context, Menu, int)
    void inlined12() {
        ArrayList menuItems = MediaRouteHelper.menuItems;
        ViewUtils.checkMainThread();
        // The lookup runs after super.onCreateOptionsMenu, so items added there are found.
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        // A menu without the route item fails at once; Locale.ROOT keeps the id's digits in the
        // message independent of the device locale.
        if (item == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "menu doesn't contain a menu item whose ID is %d.",
                    Integer.valueOf(R.id.media_route_menu_item)));
        }
        // setUpMenuItem fails with IllegalArgumentException when the item has no
        // MediaRouteActionProvider; that case is caught here and rethrown with the item id in the
        // message.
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
    }

    // CastContext.getSharedInstance(Context, Executor)
    void inlined13() {
        CastLogger logger = SharedCastContext.logger;
        // Getting the shared context requires the main thread, and the check runs before the
        // instance field is read.
        ViewUtils.checkMainThread();

        // Creates the shared cast context on first use, otherwise reuses it.
        CastTask task;
        if (SharedCastContext.instance == null) {
            Context applicationContext = getApplicationContext();
            // The options provider and its cast options are both read from the application context
            // before anything is created.
            VdoCastOptionsProvider provider = SharedCastContext.getOptionsProvider(applicationContext);
            CastConfig castOptions = provider.getCastOptions(applicationContext);
            SessionContext sessionContext = new SessionContext(applicationContext);
            // Built from the application context, the options and the session context made just
            // above; the same options and session context also go to the initializer.
            r_2 castRouter = new r_2(applicationContext, RouterProvider.getInstance(applicationContext), castOptions, sessionContext);
            // Creation runs through the executor with the options read from the application
            // context, so the context does not hold this activity.
            task = TaskFactory.call(executor, new CastContextInitializer(applicationContext, castOptions, provider, castRouter, sessionContext));
        } else {
            // An existing instance is wrapped in an already-completed task, so callers attach the
            // same success listener whether or not the context had to be created.
            task = TaskFactory.completed(SharedCastContext.instance);
        }
    }

}
