/*
 * Shows a bottom sheet that lists the downloadable tracks of one video, named by the otp, videoId
 * and playbackToken it is built with. onCreateView binds the layout. onViewCreated then sets
 * localized texts, shows the loading state and starts the track lookup on a background thread
 * through SwitchRunnable. showOptions, once given a TrackSelector, fills the option group with one
 * radio button per video track. Checking a button adds its track index to selectedTracks, which
 * also starts out holding the first audio track's index when there is one.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.ols.student.R;

import app.ui.binding.ControlsBinding;
import app.dispatch.SwitchRunnable;
import offline.download.TrackSelector;
import app.player2.LocaleStore;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.misc.MultiTypeHolder;
import app.player.PlaybackUtils;
import model.TrackInfo;
import views.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OptionSelectorDialog extends BottomSheetDialogFragment implements
        CompoundButton.OnCheckedChangeListener {
    public final MultiTypeHolder callback;
    public final String videoId;
    public final String playbackToken;
    public final String otp;
    /**
     * Set in onCreateView; onViewCreated and showOptions both read it straight away, so both need
     * the view to have been created first.
     */
    public ControlsBinding binding;
    /**
     * The TrackSelector last passed to showOptions; null before that.
     */
    public TrackSelector options;
    /**
     * Duration in milliseconds used for the size estimates in the labels; showOptions replaces it
     * with the value it receives.
     */
    public long durationMs;
    /**
     * Holds Integer indexes into the TrackSelector's tracks array; onCheckedChanged adds an index
     * only when it is absent.
     */
    public final ArrayList selectedTracks;
    public Boolean downloadStarted;
    private static final String TAG = "OptionSelectorDialog";

    public OptionSelectorDialog(String otp, String videoId, String playbackToken, long durationMs) {
        this.selectedTracks = new ArrayList();
       
        this.downloadStarted = false;
        this.callback = new MultiTypeHolder(29, this);
        this.durationMs = durationMs;
        this.videoId = videoId;
        this.otp = otp;
        this.playbackToken = playbackToken;
    }

    /**
     * Builds "Bitrate : N kbps, Size: S", where N is the video plus audio bitrate divided by 1024
     * with integer division and S comes from PlaybackUtils.formatSize with the same sum and the
     * duration; e.g. 800000 + 128000 gives 906 kbps. A null audio adds 0, but video must not be
     * null. The word Bitrate comes from LocaleStore, with "Bitrate" as the fallback.
     */
    public static String formatTrackLabel(Context context, TrackInfo video, TrackInfo audio, long durationMs) {
        int audioBitrate = audio != null ? audio.bitrate : 0;
        return "" +
                LocaleStore.getInstance(context).getString("BITRATE", "Bitrate") + " : " + (video.bitrate + audioBitrate) / 1024 + " kbps" + ", Size: " +
                PlaybackUtils.formatSize(video.bitrate + audioBitrate, durationMs);
    }

    /**
     * Returns, in ascending order, the positions in tracks whose type equals trackType; e.g. types
     * [1, 2, 2] with trackType 2 give [1, 2]. If nothing matches, the array is empty. The boxed
     * list is unboxed into an int array.
     */
    public static int[] selectTrackIndexes(TrackInfo[] tracks, int trackType) {
        List<Integer> indexes = new ArrayList();
        int i = 0;
        while (i < tracks.length) {
            if (trackType == tracks[i].type) {
                indexes.add(i);
            }
            i++;
        }

        int[] indexesArray = new int[indexes.size()];
        i = 0;
        while (i < indexes.size()) {
            indexesArray[i] = indexes.get(i);
            i++;
        }
        return indexesArray;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        binding.subtitleView.setText(PlaybackUtils.getLocalizedString(R.string.vdo_available_tracks, requireContext(), "AVAILABLE_TRACKS"));
        binding.descriptionView.setText(PlaybackUtils.getLocalizedString(R.string.vdo_select_any_one_to_download, requireContext(), "SELECT_ANY_ONE_TO_DOWNLOAD"));
        binding.applyButton.setText(PlaybackUtils.getLocalizedString(R.string.vdo_download, requireContext(), "DOWNLOAD"));
        binding.loadingView.setText(PlaybackUtils.getLocalizedString(R.string.vdo_loading, requireContext(), "LOADING"));
        // The sheet opens in its loading state, with progress shown and the track list hidden.
        binding.progressLayout.setVisibility(View.VISIBLE);
        binding.scrollView.setVisibility(View.GONE);

        // One listener class serves both buttons, told apart by the second argument: 0 for the
        // close button and 1 for the download button.
        binding.closeButton.setOnClickListener(new SelectionClickListener(this, 0));
        binding.applyButton.setOnClickListener(new SelectionClickListener(this, 1));

        // The track lookup runs on its own HandlerThread so that it stays off the main thread; the
        // thread ends once the lookup has run. An exception here is only logged, and the sheet
        // then stays in the loading state.
        try {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            new Handler(thread.getLooper()).post(new SwitchRunnable(this, videoId, otp, playbackToken, 17));
            thread.quitSafely();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    @Override
    public final int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the same theme that getTheme returns.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.NoBackgroundDialogTheme);
        // Opening expanded shows the whole sheet at once rather than only its peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.vdo_fragment_bottomsheet_option_selector, container, false);
        // viewId always holds the id of the view about to be looked up. If any lookup returns
        // null, control drops out of the nested checks and the exception names that id.
        int viewId = R.id.btn_close;
        AppCompatImageButton closeButton = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.btn_close);
        if (closeButton != null) {
            viewId = R.id.btn_download;
            AppCompatButton applyButton = (AppCompatButton) ViewUtils.findChildViewById(view, R.id.btn_download);
            if (applyButton != null) {
                viewId = R.id.llProgress;
                LinearLayout progressLayout = (LinearLayout) ViewUtils.findChildViewById(view, R.id.llProgress);
                if (progressLayout != null) {
                    viewId = R.id.rg_audio;
                    // The rg_audio, tv_audio_tracks and tv_msg views are only checked for presence
                    // and are not passed to ControlsBinding.
                    if (ViewUtils.findChildViewById(view, R.id.rg_audio) != null) {
                        viewId = R.id.rg_video;
                        RadioGroup videoGroup = (RadioGroup) ViewUtils.findChildViewById(view, R.id.rg_video);
                        if (videoGroup != null) {
                            viewId = R.id.root;
                            LinearLayout contentLayout = (LinearLayout) ViewUtils.findChildViewById(view, R.id.root);
                            if (contentLayout != null) {
                                viewId = R.id.scroll_view;
                                ScrollView scrollView = (ScrollView) ViewUtils.findChildViewById(view, R.id.scroll_view);
                                if (scrollView != null) {
                                    viewId = R.id.tv_audio_tracks;
                                    if (ViewUtils.findChildViewById(view, R.id.tv_audio_tracks) != null) {
                                        viewId = R.id.tvLoading;
                                        TextView loadingView = (TextView) ViewUtils.findChildViewById(view, R.id.tvLoading);
                                        if (loadingView != null) {
                                            viewId = R.id.tv_msg;
                                            if (ViewUtils.findChildViewById(view, R.id.tv_msg) != null) {
                                                viewId = R.id.tv_title;
                                                AppCompatTextView title = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tv_title);
                                                if (title != null) {
                                                    viewId = R.id.tv_video_tracks;
                                                    AppCompatTextView subtitle = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.tv_video_tracks);
                                                    if (subtitle != null) {
                                                        binding = new ControlsBinding(
                                                                (LinearLayout) view, closeButton, applyButton, progressLayout, videoGroup, contentLayout, scrollView, loadingView, title, subtitle);
                                                        // The sheet's root takes the activity's layout
                                                        // direction, so a right-to-left activity gives a
                                                        // right-to-left sheet.
                                                        int direction = requireActivity().getWindow().getDecorView().getLayoutDirection();
                                                        binding.root.setBackgroundResource(R.drawable.vdo_rounded_dialog);
                                                        binding.root.setLayoutDirection(direction);
                                                        return binding.root;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName gives the full resource name, so the message says which required view
        // the layout lacks.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Needs the view to exist, because binding is read at once. It stores the selector and
     * duration, then adds one radio button per video track to binding.radioGroup.
     */
    public final void showOptions(TrackSelector trackSelector, long duration) {
        this.options = trackSelector;
        this.durationMs = duration;
        LinearLayout contentLayout = binding.contentLayout;
        Context context = requireContext();
        TrackInfo[] tracks = trackSelector.tracks;
        // Resolves the theme's selectableItemBackground to a resource id, or 0 if the theme lacks
        // it, so each radio button gets the standard touch feedback. The TypedArray is recycled
        // right away, as the API requires.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int backgroundResId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        // Type 1 counts as audio and type 2 as video, as the log lines state.
        int[] audioTrackIndexes = selectTrackIndexes(tracks, 1);
        Log.i(TAG, audioTrackIndexes.length + " audio tracks at " + Arrays.toString(audioTrackIndexes));

        TrackInfo mainAudioTrack;
        if (audioTrackIndexes.length != 0) {
            int firstAudioTrackIndex = audioTrackIndexes[0];
            // Only the first audio track is used: it is preselected for download and its bitrate
            // is added to each video label, and any other audio tracks are ignored.
            this.selectedTracks.add(firstAudioTrackIndex);
            mainAudioTrack = tracks[firstAudioTrackIndex];
        } else {
            mainAudioTrack = null;
        }
        int[] videoTrackIndexes = selectTrackIndexes(tracks, 2);
        Log.i(TAG, videoTrackIndexes.length + " video tracks at " + Arrays.toString(videoTrackIndexes));

        ViewGroup videoOptionContainer = binding.radioGroup;
        for (int trackIndex : videoTrackIndexes) {
            TrackInfo track = tracks[trackIndex];

            RadioButton radioButton = new RadioButton(requireContext());
            radioButton.setText(formatTrackLabel(requireContext(), track, mainAudioTrack, durationMs));
            radioButton.setBackgroundResource(backgroundResId);
            // The tag is the track's index in tracks, which onCheckedChanged reads back as an
            // Integer.
            radioButton.setTag(trackIndex);
            radioButton.setPadding(10, 10, 10, 10);
            // No button starts checked, so until one is checked selectedTracks holds at most the
            // audio index; unchecking a button removes its index again.
            radioButton.setOnCheckedChangeListener(this);
            
            videoOptionContainer.addView(radioButton);
        }


    // For an audio-only video, the first audio track is offered as the only option, labelled with
    // its own bitrate alone. Checking it leaves selectedTracks unchanged because the index is
    // already there, while unchecking it removes that index.
    if (videoTrackIndexes.length == 0 && mainAudioTrack != null) {
        RadioButton radioButton2 = new RadioButton(requireContext());
        radioButton2.setText(formatTrackLabel(requireContext(), mainAudioTrack, null, durationMs));
        radioButton2.setBackgroundResource(backgroundResId);
        radioButton2.setTag(audioTrackIndexes[0]);
        radioButton2.setPadding(10, 10, 10, 10);
        radioButton2.setOnCheckedChangeListener(this);
        
        videoOptionContainer.addView(radioButton2);
    }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) button;
            // The tag is the Integer index set in showOptions. remove is given an Integer object
            // so that it removes by value rather than by list position.
            int trackIndex = (Integer) radioButton.getTag();
            if (!radioButton.isChecked()) {
                selectedTracks.remove(Integer.valueOf(trackIndex));
            } else if (!selectedTracks.contains(trackIndex)) {
                selectedTracks.add(trackIndex);
            }
        }
    }

    public static final int NO_FLAGS = 0;

    /** The context the options' messages show in. */
    public final Context getDialogContext() {
        // requireContext throws IllegalStateException when the fragment is not attached, so these
        // accessors work only while the sheet is attached.
        return requireContext();
    }

    public final void closeDialog() {
        dismiss();
    }

    /** The context the download options are fetched with. */
    public final Context getContextHolder() {
        return requireContext();
    }
}
