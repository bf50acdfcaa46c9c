/*
 * Holds typed references to every view of the expanded cast-controls layout, so callers read
 * fields instead of looking views up. bind fetches the seventeen children by id in a fixed order
 * and casts each to its widget class, then calls the constructor with the root. A missing child
 * stops the lookups, and bind throws naming that id instead of returning.
 */
package common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.ols.student.R;

import views.ViewUtils;

/** View binding of vdo_custom_expended_ui_controller, the expanded cast controls screen. */
public final class ExpandedControlsBinding {

    /**
     * The view given to bind; every other field was looked up from it by id and is non-null when
     * the binding comes from bind.
     */
    public final ConstraintLayout root;
    public final AppCompatImageButton ivBackWard;
    public final AppCompatImageButton ivCaptionSearch;
    public final AppCompatImageButton ivCaptions;
    public final AppCompatImageButton ivChapters;
    public final AppCompatImageButton ivForward;
    public final AppCompatImageButton ivMuteUnmute;
    public final AppCompatImageButton ivPlayPause;
    public final AppCompatImageView ivThumbnail;
    public final LinearLayout llButton;
    public final LinearLayoutCompat llTitle;
    /**
     * This is the Cast library's CastSeekBar, so the layout must declare that class at seek_bar; a
     * plain SeekBar there fails the cast in bind.
     */
    public final CastSeekBar seekBar;
    public final AppCompatTextView tvDeviceName;
    public final AppCompatTextView tvSeekTime;
    public final AppCompatTextView tvSubTitle;
    public final AppCompatTextView tvTitle;
    public final AppCompatTextView tvTotalTime;
    public final AppCompatTextView vdoSpeed;

    /**
     * Only stores references and checks nothing, so nulls reach the fields if it is called
     * directly rather than through bind. The parameter order, root then the seventeen children,
     * must match the call in bind.
     */
    public ExpandedControlsBinding(ConstraintLayout root, AppCompatImageButton ivBackWard, AppCompatImageButton ivCaptionSearch, AppCompatImageButton ivCaptions, AppCompatImageButton ivChapters, AppCompatImageButton ivForward, AppCompatImageButton ivMuteUnmute, AppCompatImageButton ivPlayPause, AppCompatImageView ivThumbnail, LinearLayout llButton, LinearLayoutCompat llTitle, CastSeekBar seekBar, AppCompatTextView tvDeviceName, AppCompatTextView tvSeekTime, AppCompatTextView tvSubTitle, AppCompatTextView tvTitle, AppCompatTextView tvTotalTime, AppCompatTextView vdoSpeed) {
        this.root = root;
        this.ivBackWard = ivBackWard;
        this.ivCaptionSearch = ivCaptionSearch;
        this.ivCaptions = ivCaptions;
        this.ivChapters = ivChapters;
        this.ivForward = ivForward;
        this.ivMuteUnmute = ivMuteUnmute;
        this.ivPlayPause = ivPlayPause;
        this.ivThumbnail = ivThumbnail;
        this.llButton = llButton;
        this.llTitle = llTitle;
        this.seekBar = seekBar;
        this.tvDeviceName = tvDeviceName;
        this.tvSeekTime = tvSeekTime;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.tvTotalTime = tvTotalTime;
        this.vdoSpeed = vdoSpeed;
    }

    /** Binds the inflated layout; every view is required and the first missing one is reported. */
    public static ExpandedControlsBinding bind(View view) {
        // Every view of the layout is required; the first missing one is reported.
        ExpandedControlsBinding inflatedBinding = null;
        // missingId is set before each lookup, so a break leaves it holding the id of the view
        // that was not found. If ivForward is absent, the message names ivForward.
        int missingId = R.id.ivBackWard;
        // Labelled block: a failed lookup breaks out of it before the constructor call, which
        // leaves inflatedBinding null for the throw below.
        findViews:
        {
            // The first lookup relies on missingId's initial value instead of an assignment of its
            // own.
            AppCompatImageButton ivBackWard = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.ivBackWard);
            if (ivBackWard == null) break findViews;
            // A view added to the layout needs its own missingId assignment before its lookup, or
            // a miss would be reported under the previous view's id.
            missingId = R.id.iv_caption_search;
            // Each cast throws ClassCastException if the layout declares a different class at that
            // id; only an absent view is reported through missingId.
            AppCompatImageButton ivCaptionSearch = (AppCompatImageButton) ViewUtils.findChildViewById(view, R.id.iv_caption_search);
            if (ivCaptionSearch == null) break findViews;
            // Ids mix styles, for example iv_captions beside ivBackWard, while the fields are all
            // camelCase, so each R.id name must be copied from the layout, not derived from its
            // field.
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
            // llButton is a framework LinearLayout and llTitle a LinearLayoutCompat; each cast has
            // to match the class the layout declares.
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
            // getResourceName gives the full name in the form package:id/entry, for example ending
            // in id/ivForward when that view is absent. It throws Resources.NotFoundException
            // rather than returning null.
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Non-null here: reaching this line means the block ran through every lookup and the
        // constructor.
        return inflatedBinding;
    }
}
