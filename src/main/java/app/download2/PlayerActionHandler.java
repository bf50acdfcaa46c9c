package app.download2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import be.FlutterHostFragment;
import be.PlatformDelegate;

import bg.FeedbackState;

import com.ols.student.R;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import d.BackDispatchingActivity;
import d.BackPressedCallback;
import d.FragmentHostActivity;

import firebase.messaging.dispatch.MessageChannel;

import gf.DefaultPortProvider;
import gf.NegotiationTypes;

import he.EventHandler;

import hf.TransportChannelBuilder;

import io.flutter.plugin.platform.PlatformPlugin;

import je.ClipboardFormat;
import je.SystemUiOverlay;

import ke.JsonCodec;
import ke.Messenger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.player.controls.TrackOption;
import app.player.controls.PlayerControlView;

import app.bridge2.PlayerMenu;
import app.bridge2.StreamConfig;
import app.bridge2.StreamInfo;
import app.bridge2.TrackList;

import app.player3.MenuSelectionListener;

import app.player.SelectionListener;
import app.player.ClearStorageSheet;
import app.player.ReportReasons;
import app.player.OptionSelectorDialog;
import app.player.MenuListener;

import media.CalvaRixUiFragment;

import m8.BottomSheetDialog;

import app.player2.LocaleStore;
import app.player2.PickerValueListener;
import app.player2.SubmitClickListener;
import app.player2.DismissClickListener;
import app.player2.ShowListener;

import b6.PlaybackUtils;

import fd.MediaMetadata;
import fd.TrackInfo;
import fd.SeekOption;

import sd.WheelScrollListener;

import u.EnumOrdinals;

import wd.ImageTransformListener;

import xd.ChangeListener;

/**
 * Each method casts target to the one type it works on (player fragment, channel builder, platform
 * plugin or crop activity), so a handler built around a different target fails with
 * ClassCastException.
 */
public final class PlayerActionHandler implements MenuSelectionListener, SelectionListener, ChangeListener, WheelScrollListener, EventHandler, DefaultPortProvider {
    public final Object target;

    /**
     * num picks the menu: 1 speed, 2 seek, 3 and 6 track choice, 4 named action. A null num
     * throws, and nothing happens while no player is attached.
     */
    @Override
    public final void onSelectionChanged(Object obj, int i, Integer num) {
        CalvaRixUiFragment fragment = (CalvaRixUiFragment) this.target;
        if (fragment.player != null) {
            if (1 == num.intValue()) {
                // An index past the speed list falls back to normal speed rather than throwing.
                fragment.player.setPlaybackSpeed(PlayerControlView.speedValues.size() > i ? ((Number) PlayerControlView.speedValues.get(i)).floatValue() : 1.0f);
                return;
            }
            if (3 == num.intValue() && (obj instanceof TrackOption)) {
                TrackInfo[] trackInfoArr = {((TrackOption) obj).trackInfo};
                fragment.player.setSelectedTracks(trackInfoArr);
                return;
            }
            if (6 == num.intValue() && (obj instanceof TrackOption)) {
                TrackInfo[] trackInfoArr2 = {((TrackOption) obj).trackInfo};
                fragment.player.setSelectedTracks(trackInfoArr2);
                return;
            }
            if (2 != num.intValue()) {
                if (4 != num.intValue() || !(obj instanceof String)) {
                    return;
                }
                String action = obj.toString();
                TrackList tracks = null;
                // Each test asks whether the literal contains the action, not the reverse, so a
                // shorter action that is part of an earlier literal takes that branch; "caption"
                // opens captions, not the caption search. Keep the order in mind when adding
                // actions.
                if ("captions".contains(action)) {
                    PlayerControlView playerControlView = fragment.controlView;
                    MediaMetadata metadata = playerControlView.mediaMetadata;
                    if (metadata != null) {
                        StreamConfig streamConfig = metadata.streamConfig;
                        if (streamConfig != null) {
                            StreamInfo streamInfo = streamConfig.streamInfo;
                            if (streamInfo != null) {
                                tracks = streamInfo.tracks;
                            }
                        }
                    }
                    playerControlView.showTrackMenu(3, tracks);
                    return;
                }
                if ("aboutPlayer".contains(action)) {
                    CalvaRixUiFragment aboutFragment = (CalvaRixUiFragment) this.target;
                    Context context = aboutFragment.requireContext();
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.NoBackgroundDialogTheme);
                    bottomSheetDialog.setContentView(R.layout.vdo_about_player_dialog_view);
                    View closeButton = (ImageView) bottomSheetDialog.findViewById(R.id.iv_close);
                    TextView versionText = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.tvVersion);
                    TextView secureStreamingText = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.tvSecureVideoStreaming);
                    if (secureStreamingText != null) {
                        String string = context.getString(R.string.vdo_secure_video_ralronia);
                        secureStreamingText.setText(LocaleStore.getInstance(context).getString2("SECURE_VIDEO_STREAMING", string));
                    }
                    if (closeButton != null) {
                        closeButton.setOnClickListener(new androidx.mediarouter.app.c_2(5, bottomSheetDialog));
                    }
                    if (versionText != null) {
                        versionText.setText("1.28.11");
                    }
                    bottomSheetDialog.setOnShowListener(new ShowListener(0, bottomSheetDialog));
                    bottomSheetDialog.show();
                    // The fragment keeps a reference to the open dialog; the feedback branch does
                    // the same.
                    aboutFragment.dialog = bottomSheetDialog;
                    return;
                }
                if ("speed".contains(action)) {
                    fragment.controlView.updateSpeedMenu();
                    return;
                }
                if ("quality".contains(action)) {
                    PlayerControlView playerControlView2 = fragment.controlView;
                    MediaMetadata metadata = playerControlView2.mediaMetadata;
                    if (metadata != null) {
                        StreamConfig streamConfig = metadata.streamConfig;
                        if (streamConfig != null) {
                            StreamInfo streamInfo = streamConfig.streamInfo;
                            if (streamInfo != null) {
                                tracks = streamInfo.tracks;
                            }
                        }
                    }
                    playerControlView2.showTrackMenu(2, tracks);
                    return;
                }
                if ("chapters".contains(action)) {
                    PlayerControlView playerControlView3 = fragment.controlView;
                    MediaMetadata metadata = playerControlView3.mediaMetadata;
                    if (metadata != null) {
                        ArrayList chapters = metadata.chapters;
                        if (chapters != null) {
                            MenuListener menuListener = playerControlView3.getMenuListener();
                            String selectedIndex = String.valueOf(playerControlView3.selectedSpeedIndex);
                            ((PlayerMenu) menuListener).showActionDialog(2, selectedIndex, chapters);
                        }
                    }
                    return;
                }
                if ("clearOfflineVideos".contains(action)) {
                    CalvaRixUiFragment menuFragment = (CalvaRixUiFragment) ((PlayerMenu) fragment.controlView.getMenuListener()).data;
                    String mediaId = menuFragment.player.getLoadedMedia().mediaId;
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
                    FeedbackState feedbackState = new FeedbackState();
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(1);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the picker gets a fixed 400 px
                    // height instead.
                    ViewGroup.MarginLayoutParams inputParams = new LinearLayout.LayoutParams(-1, -2);
                    inputParams.setMargins(50, 0, 50, 0);
                    ViewGroup.MarginLayoutParams pickerParams = new LinearLayout.LayoutParams(-1, 400);
                    pickerParams.setMargins(50, 0, 50, 0);
                    NumberPicker picker = new NumberPicker(context);
                    picker.setLayoutParams(pickerParams);
                    Integer[] reasonResIds = ReportReasons.reasonResIds;
                    // The picker range 0..5 gives six slots, which must match the six labels
                    // below; reasonResIds needs at least six entries or the loop throws.
                    picker.setMaxValue(5);
                    picker.setMinValue(0);
                    ArrayList<String> reasons = new ArrayList<>(6);
                    for (int index = 0; index < 6; index++) {
                        reasons.add(context.getString(reasonResIds[index].intValue()));
                    }
                    picker.setDisplayedValues(reasons.toArray(new String[0]));
                    picker.setWrapSelectorWheel(true);
                    picker.setOnValueChangedListener(new PickerValueListener(feedbackState));
                    EditText feedbackInput = new EditText(context);
                    feedbackInput.setLayoutParams(inputParams);
                    feedbackInput.setBackgroundResource(R.drawable.vdo_input_box_bg);
                    feedbackInput.setTextSize(16.0f);
                    feedbackInput.setHint(PlaybackUtils.getLocalizedString(R.string.vdo_enter_your_feedback, context, "ENTER_YOUR_FEEDBACK"));
                    feedbackInput.setMaxLines(2);
                    layout.addView(picker);
                    layout.addView(feedbackInput);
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
                    // The flag is set before the dialog opens, so it stays set even if the dialog
                    // is dismissed.
                    offlineFragment.offlineRequested = true;
                    OptionSelectorDialog optionSelectorDialog = new OptionSelectorDialog(otp, playbackInfo, downloadOptions, offlineFragment.durationMs);
                    optionSelectorDialog.show(offlineFragment.getChildFragmentManager(), OptionSelectorDialog.class.getName());
                    return;
                }
                return;
            }
            if (!(obj instanceof SeekOption)) {
                return;
            }
            SeekOption seekOption = (SeekOption) obj;
            // Seconds arrive as text and become milliseconds as a long, e.g. "15" gives 15000; a
            // non-numeric value throws NumberFormatException.
            fragment.player.seekTo(Integer.parseInt(seekOption.seconds) * 1000L);
        }
    }

    public PlayerActionHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final int getDefaultPort() {
        TransportChannelBuilder builder = (TransportChannelBuilder) this.target;
        // Ordinal 0 uses 443 and 1 uses 80, the usual HTTPS and HTTP ports; any other type fails
        // loudly instead of guessing a port.
        switch (EnumOrdinals.ordinal(builder.negotiationType)) {
            case 0:
                return 443;
            case 1:
                return 80;
            default:
                throw new AssertionError(NegotiationTypes.name(builder.negotiationType).concat(" not handled"));
        }
    }

    public final CharSequence readClipboardText(ClipboardFormat format) {
        Activity activity = ((PlatformPlugin) this.target).activity;
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
        if (clipboardManager.hasPrimaryClip()) {
            CharSequence itemText = null;
            try {
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                // Only plain text, or no format at all, is served, and only from the first clip
                // item.
                if (primaryClip == null || (format != null && format != ClipboardFormat.PLAIN_TEXT)) {
                    return null;
                }
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                itemText = itemAt.getText();
                if (itemText != null) {
                    return itemText;
                }
                Uri uri = itemAt.getUri();
                if (uri == null) {
                    Log.w("PlatformPlugin", "Clipboard item contained no textual content nor a URI to retrieve it from.");
                    return null;
                }
                String scheme = uri.getScheme();
                if (!scheme.equals("content")) {
                    Log.w("PlatformPlugin", "Clipboard item contains a Uri with scheme '" + scheme + "'that is unhandled.");
                    return null;
                }
                AssetFileDescriptor assetFileDescriptor = activity.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                itemText = itemAt.coerceToText(activity);
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
                return itemText;
            } catch (SecurityException securityException) {
                Log.w("PlatformPlugin", "Attempted to get clipboard data that requires additional permission(s).\nSee the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\nhttps://developer.android.com/guide/topics/permissions/overview", securityException);
                return null;
            } catch (FileNotFoundException fileNotFoundException) {
                Log.w("PlatformPlugin", "Clipboard text was unable to be received from content URI.");
                return null;
            } catch (IOException ioException) {
                // itemText is still null if opening the descriptor failed
                Log.w("PlatformPlugin", "Failed to close AssetFileDescriptor while trying to read text from URI.", ioException);
                // Reached when closing fails, so the already coerced text is still returned.
                return itemText;
            }
        }
        return null;
    }

    public final void playClickSound(int i) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        if (i == 1) {
            // Only 1 plays a sound; 0 is the standard click effect.
            plugin.activity.getWindow().getDecorView().playSoundEffect(0);
        }
    }

    public final void handleBackPress() {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        PlatformDelegate delegate = plugin.platformPluginDelegate;
        if (delegate != null) {
            FlutterHostFragment hostFragment = (FlutterHostFragment) delegate;
            // The fragment only takes over back handling when its arguments ask for it and it is
            // attached to an activity.
            if (hostFragment.arguments.getBoolean("should_automatically_handle_on_back_pressed", false)) {
                FragmentHostActivity hostActivity = hostFragment.getActivity();
                if (hostActivity != null) {
                    BackPressedCallback backPressedCallback = hostFragment.onBackPressedCallback;
                    boolean enabled = backPressedCallback.enabled;
                    if (enabled) {
                        // The own callback is switched off for the dispatch, so the press reaches
                        // the next handler instead of coming back here; it is switched on again
                        // only if it was on before.
                        backPressedCallback.setEnabled(false);
                    }
                    hostActivity.getOnBackPressedDispatcher().onBackPressed();
                    if (enabled) {
                        backPressedCallback.setEnabled(true);
                    }
                    return;
                }
            }
        }
        // Without a delegate that handles it, the activity's dispatcher is used, and failing that
        // the activity just finishes.
        Activity activity = plugin.activity;
        if (activity instanceof BackDispatchingActivity) {
            ((BackDispatchingActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.finish();
        }
    }

    @Override
    public final void rotateCropImage(float f10) {
        GestureCropImageView cropImageView = ((UCropActivity) this.target).mGestureCropImageView;
        // A scroll of 84 units turns the image by 2 degrees.
        float deltaAngle = f10 / 42.0f;
        RectF cropRect = cropImageView.mCropRect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        if (deltaAngle != 0.0f) {
            Matrix matrix = cropImageView.mCurrentImageMatrix;
            // Rotation is around the crop rectangle's centre, so the crop area stays in place
            // while the image turns.
            matrix.postRotate(deltaAngle, centerX, centerY);
            cropImageView.setImageMatrix(matrix);
            ImageTransformListener transformListener = cropImageView.mTransformImageListener;
            if (transformListener != null) {
                float[] matrixValues = cropImageView.mMatrixValues;
                matrix.getValues(matrixValues);
                double skew = matrixValues[1];
                matrix.getValues(matrixValues);
                // current rotation of the image in degrees
                float currentAngle = (float) -(Math.atan2(skew, matrixValues[0]) * 57.29577951308232);
                TextView angleText = ((UCropActivity) ((PlayerMenu) transformListener).data).mTextViewRotateAngle;
                if (angleText != null) {
                    angleText.setText(String.format(Locale.getDefault(), "%.1f\u00b0", Float.valueOf(currentAngle)));
                }
            }
        }
    }

    @Override
    public final void resetCropBounds() {
        ((UCropActivity) this.target).mGestureCropImageView.setImageToWrapCropBounds(true);
    }

    @Override
    public final void resetCrop() {
        ((UCropActivity) this.target).mGestureCropImageView.f();
    }

    public final void applySystemUiFlags(ArrayList arrayList) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        // An empty list starts from 5894, any other list from 1798, and each overlay then clears
        // bits: ordinal 0 clears the 4 bit, ordinal 1 clears 512 and 2. Example: [0, 1] gives 1798
        // & -5 = 1794, then 1794 & -515 = 1280.
        int flags = arrayList.size() == 0 ? 5894 : 1798;
        for (int index = 0; index < arrayList.size(); index++) {
            int ordinal = ((SystemUiOverlay) arrayList.get(index)).ordinal();
            if (ordinal == 0) {
                flags &= -5;
            } else if (ordinal == 1) {
                flags &= -515;
            }
        }
        plugin.mEnabledOverlays = flags;
        plugin.updateSystemUiOverlays();
    }

    public final void setSystemUiMode(int i) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        int flags;
        if (i == 1) {
            flags = 1798;
        } else if (i == 2) {
            flags = 3846;
        } else if (i == 3) {
            flags = 5894;
        } else if (i != 4 || Build.VERSION.SDK_INT < 29) {
            return;
        } else {
            flags = 1792;
        }
        plugin.mEnabledOverlays = flags;
        plugin.updateSystemUiOverlays();
    }

    public final void performHapticFeedback(int i) {
        View decorView = ((PlatformPlugin) this.target).activity.getWindow().getDecorView();
        // 0 is not a valid feedback type
        if (i == 0) {
            throw null;
        }
        // Types 1..5 map onto the View haptic constants 0, 1, 3, 6 and 4; larger values do
        // nothing.
        switch (i - 1) {
            case 0:
                decorView.performHapticFeedback(0);
                break;
            case 1:
                decorView.performHapticFeedback(1);
                break;
            case 2:
                decorView.performHapticFeedback(3);
                break;
            case 3:
                decorView.performHapticFeedback(6);
                break;
            case 4:
                decorView.performHapticFeedback(4);
                break;
            default:
                break;
        }
    }

    public PlayerActionHandler(Messenger messenger) {
        // Key events are sent on this channel name with the JSON codec.
        this.target = new MessageChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null);
    }
}
