/*
 * A fixed list of string resource ids. A position picked in the dialog indexes straight into this
 * array, so reordering it changes what each position means.
 */
package app.player;

import com.ols.student.R;

/** The reasons the feedback dialog offers, as string resources, in the picker's order. */
public final class ReportReasons {

    public static final Integer[] reasonResIds = {
            R.string.vdo_feedback_reason_playback, R.string.vdo_feedback_reason_quality,
            R.string.vdo_feedback_reason_audio, R.string.vdo_feedback_reason_captions,
            R.string.vdo_feedback_reason_buffering, R.string.vdo_feedback_reason_other};

    private ReportReasons() {
    }
}
