/*
 * Turns player menu selections into actions on a CalvaRixUiFragment. onSelectionChanged casts
 * target, does nothing while no localPlayer is attached, and dispatches on viewType. Speed, track
 * and chapter choices go straight to localPlayer. Named actions either open menus through
 * controlView or build dialogs and sheets, some of which are stored on the fragment's dialog
 * field. Each branch returns after its work, so at most one action runs per call.
 */
package app.download2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import kotlin.jvm.internal.Ref.IntRef;

import com.ols.student.R;

import java.util.ArrayList;

import app.player.controls.TrackOption;
import app.player.controls.PlayerControlView;

import app.bridge2.JsonConfig;
import model.MediaTrack2;
import model.PlayerInit;
import model.PlayerOptions;
import model.QualityLabels;

import app.player.SelectionListener;
import app.player.ClearStorageSheet;
import app.player.ReportReasons;
import app.player.OptionSelectorDialog;
import app.player.MenuListener;

import media.CalvaRixUiFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.player2.LocaleStore;
import app.player2.PickerValueListener;
import app.player2.SubmitClickListener;
import app.player2.DismissClickListener;
import app.player2.ShowListener;

import app.player.PlaybackUtils;

import model.Chapter;
import model.TrackInfo;

/**
 * The player menu's actions on the player fragment that target holds; a handler built around a
 * different target fails with ClassCastException.
 */
public final class PlayerActionHandler implements SelectionListener {
    /**
     * Kept as Object and cast again at each use; every branch reads it as the fragment.
     */
    public final Object target;

    /**
     * viewType picks the menu: 1 speed, 2 seek, 3 and 6 track choice, 4 named action. A null viewType
     * throws, and nothing happens while no player is attached.
     */
    @Override
    public final void onSelectionChanged(Object option, int position, Integer viewType) {
        // The cast comes before the player check, so a wrong target fails even when no player is
        // attached.
        CalvaRixUiFragment fragment = (CalvaRixUiFragment) this.target;
        if (fragment.localPlayer != null) {
            if (1 == viewType.intValue()) {
                // A position past the end of speedValues falls back to normal speed; for example
                // position 7 on a five-entry list sets 1.0f.
                fragment.localPlayer.setSpeed(PlayerControlView.speedValues.size() > position ? ((Number) PlayerControlView.speedValues.get(position)).floatValue() : 1.0f);
                return;
            }
            // Types 3 and 6 act the same: the option's single track becomes the selection. A
            // non-TrackOption option falls through the later checks and ends with no action.
            if (3 == viewType.intValue() && (option instanceof TrackOption)) {
                TrackInfo[] selectedTracks = {((TrackOption) option).track};
                fragment.localPlayer.setTracks(selectedTracks);
                return;
            }
            if (6 == viewType.intValue() && (option instanceof TrackOption)) {
                TrackInfo[] selectedTracks = {((TrackOption) option).track};
                fragment.localPlayer.setTracks(selectedTracks);
                return;
            }
            // Every type except 2 lands here; only type 4 with a String option continues, all
            // others return.
            if (2 != viewType.intValue()) {
                if (4 != viewType.intValue() || !(option instanceof String)) {
                    return;
                }
                String action = option.toString();
                QualityLabels qualityLabels = null;
                // Each check asks whether the action text occurs inside the literal, so the exact
                // name matches; the checks run in this order and the first hit wins.
                if ("captions".contains(action)) {
                    PlayerControlView controlView = fragment.controlView;
                    MediaTrack2 metadata = controlView.playerOption;
                    // The quality labels sit three levels deep; a missing level leaves
                    // qualityLabels null and the track menu is still shown.
                    if (metadata != null) {
                        PlayerInit config = metadata.config;
                        if (config != null) {
                            PlayerOptions options = config.options;
                            if (options != null) {
                                qualityLabels = options.qualityLabels;
                            }
                        }
                    }
                    // Menu kind 3 is used for captions, while the quality branch below passes 2.
                    controlView.showTrackMenu(3, qualityLabels);
                    return;
                }
                if ("aboutPlayer".contains(action)) {
                    CalvaRixUiFragment aboutFragment = (CalvaRixUiFragment) this.target;
                    Context context = aboutFragment.requireContext();
                    // Views absent from the sheet layout are skipped by the null checks below
                    // instead of failing.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.NoBackgroundDialogTheme);
                    bottomSheetDialog.setContentView(R.layout.vdo_about_player_dialog_view);
                    View closeButton = bottomSheetDialog.findViewById(R.id.iv_close);
                    TextView versionText = bottomSheetDialog.findViewById(R.id.tvVersion);
                    TextView secureStreamingText = bottomSheetDialog.findViewById(R.id.tvSecureVideoStreaming);
                    if (secureStreamingText != null) {
                        String string = context.getString(R.string.vdo_secure_video_ralronia);
                        // The resource string is passed to LocaleStore together with the
                        // SECURE_VIDEO_STREAMING key, and the returned text is shown.
                        secureStreamingText.setText(LocaleStore.getInstance(context).getString("SECURE_VIDEO_STREAMING", string));
                    }
                    if (closeButton != null) {
                        closeButton.setOnClickListener(v -> bottomSheetDialog.dismiss());
                    }
                    if (versionText != null) {
                        versionText.setText("1.28.11");
                    }
                    bottomSheetDialog.setOnShowListener(new ShowListener(0, bottomSheetDialog));
                    bottomSheetDialog.show();
                    // The sheet is kept on the fragment's dialog field, replacing any earlier
                    // reference.
                    aboutFragment.dialog = bottomSheetDialog;
                    return;
                }
                if ("speed".contains(action)) {
                    fragment.controlView.updateSpeedMenu();
                    return;
                }
                if ("quality".contains(action)) {
                    PlayerControlView controlView = fragment.controlView;
                    MediaTrack2 metadata = controlView.playerOption;
                    if (metadata != null) {
                        PlayerInit config = metadata.config;
                        if (config != null) {
                            PlayerOptions options = config.options;
                            if (options != null) {
                                qualityLabels = options.qualityLabels;
                            }
                        }
                    }
                    controlView.showTrackMenu(2, qualityLabels);
                    return;
                }
                if ("chapters".contains(action)) {
                    PlayerControlView controlView = fragment.controlView;
                    MediaTrack2 metadata = controlView.playerOption;
                    if (metadata != null) {
                        // The dialog opens only when metadata and its chapter list exist; the menu
                        // listener is cast to JsonConfig, so another listener type throws
                        // ClassCastException.
                        ArrayList chapters = metadata.chapters;
                        if (chapters != null) {
                            MenuListener menuListener = controlView.getMenuListener();
                            String selectedIndex = String.valueOf(controlView.selectedSpeedIndex);
                            ((JsonConfig) menuListener).showActionDialog(2, selectedIndex, chapters);
                        }
                    }
                    return;
                }
                if ("clearOfflineVideos".contains(action)) {
                    // The fragment is reached through the menu listener's data field rather than
                    // target; its current track's mediaId is handed to the sheet under
                    // current_playing_media_id.
                    CalvaRixUiFragment menuFragment = (CalvaRixUiFragment) ((JsonConfig) fragment.controlView.getMenuListener()).data;
                    String mediaId = menuFragment.localPlayer.getCurrentTrack().mediaId;
                    Bundle bundle = new Bundle();
                    bundle.putString("current_playing_media_id", mediaId);
                    ClearStorageSheet clearStorageSheet = new ClearStorageSheet();
                    clearStorageSheet.setArguments(bundle);
                    clearStorageSheet.show(menuFragment.getChildFragmentManager(), ClearStorageSheet.class.getName());
                    return;
                }
                if ("feedback".contains(action)) {
                    CalvaRixUiFragment feedbackFragment = (CalvaRixUiFragment) this.target;
                    Context context = feedbackFragment.requireContext();
                    String otp = ((CalvaRixUiFragment) this.target).otp;
                    String playbackInfo = ((CalvaRixUiFragment) this.target).playbackInfo;
                    // The same IntRef goes to PickerValueListener and SubmitClickListener, so both
                    // work on one shared int.
                    IntRef feedbackState = new IntRef();
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // The picker gets a fixed 400 px height.
                    ViewGroup.MarginLayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    inputParams.setMargins(50, 0, 50, 0);
                    ViewGroup.MarginLayoutParams pickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
                    pickerParams.setMargins(50, 0, 50, 0);
                    NumberPicker picker = new NumberPicker(context);
                    picker.setLayoutParams(pickerParams);
                    // Picker values 0 to 5 index the first six entries of reasonResIds, so that
                    // array must hold at least six ids; setDisplayedValues needs one string for
                    // each of the six values.
                    Integer[] reasonResIds = ReportReasons.reasonResIds;
                    picker.setMaxValue(5);
                    picker.setMinValue(0);
                    ArrayList<String> reasons = new ArrayList<>(6);
                    for (int index = 0; index < 6; index++) {
                        reasons.add(context.getString(reasonResIds[index].intValue()));
                    }
                    picker.setDisplayedValues(reasons.toArray(new String[0]));
                    picker.setWrapSelectorWheel(true);
                    // The listener is attached after the range and labels are set, so it only sees
                    // user changes.
                    picker.setOnValueChangedListener(new PickerValueListener(feedbackState));
                    EditText feedbackInput = new EditText(context);
                    feedbackInput.setLayoutParams(inputParams);
                    feedbackInput.setBackgroundResource(R.drawable.vdo_input_box_bg);
                    feedbackInput.setTextSize(16.0f);
                    feedbackInput.setHint(PlaybackUtils.getLocalizedString(R.string.vdo_enter_your_feedback, context, "ENTER_YOUR_FEEDBACK"));
                    feedbackInput.setMaxLines(2);
                    layout.addView(picker);
                    layout.addView(feedbackInput);
                    // show() builds and displays the dialog in one step; the returned dialog is
                    // then stored on the fragment.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setPositiveButton(PlaybackUtils.getLocalizedString(R.string.vdo_submit, context, "SUBMIT"),
                                    new SubmitClickListener(context, feedbackState, feedbackInput, otp, playbackInfo))
                            .setNegativeButton(PlaybackUtils.getLocalizedString(R.string.vdo_discard, context, "DISCARD"), new DismissClickListener())
                            .setView(layout)
                            .setTitle(PlaybackUtils.getLocalizedString(R.string.vdo_feedback_about_player, context, "FEEDBACK_ABOUT_PLAYER"))
                            .setIcon(R.drawable.vdo_logo_thumb).show();
                    feedbackFragment.dialog = alertDialog;
                    return;
                }
                if ("captionSearch".contains(action)) {
                    fragment.controlView.showCaptionSearchDialog();
                    return;
                }
                if ("saveOffline".contains(action)) {
                    CalvaRixUiFragment offlineFragment = (CalvaRixUiFragment) this.target;
                    String otp = offlineFragment.otp;
                    String playbackInfo = ((CalvaRixUiFragment) this.target).playbackInfo;
                    String downloadOptions = ((CalvaRixUiFragment) this.target).downloadOptions;
                    // offlineRequested is set before the selector opens, which receives otp,
                    // playbackInfo, downloadOptions and durationMs.
                    offlineFragment.offlineRequested = true;
                    OptionSelectorDialog optionSelectorDialog = new OptionSelectorDialog(otp, playbackInfo, downloadOptions, offlineFragment.durationMs);
                    optionSelectorDialog.show(offlineFragment.getChildFragmentManager(), OptionSelectorDialog.class.getName());
                    return;
                }
                // An action name that matches none of the literals does nothing.
                return;
            }
            // Type 2 is a seek, and only a Chapter option triggers it.
            if (!(option instanceof Chapter)) {
                return;
            }
            Chapter seekOption = (Chapter) option;
            // startTime is parsed as an integer and multiplied by 1000, so "90" gives 90000L; text
            // that is not a whole number throws NumberFormatException.
            fragment.localPlayer.seekTo(Integer.parseInt(seekOption.startTime) * 1000L);
        }
    }

    /**
     * No type check happens here; a wrong target fails only on the first selection.
     */
    public PlayerActionHandler(Object target) {
        this.target = target;
    }
}
