/*
 * Handles the submit button of a playback problem report dialog. It reads the chosen reason index
 * and the typed text, then builds a feedback report from them together with the otp and playback
 * info strings. The report's string form goes to a HandlerCallback on a newly started background
 * thread, after which the dialog closes.
 */
package app.player2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.EditText;

import app.handler.HandlerCallback;
import kotlin.jvm.internal.Ref.IntRef;
import app.player.ReportReasons;
import kotlin.jvm.internal.Intrinsics;
import report.FeedbackReport;
import report.CategoryProblem;
import report.PlaybackInfo;

public final class SubmitClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final String otp;
    public final String playbackInfo;
    public final IntRef position;
    public final Context context;

    public SubmitClickListener(final Context context, final IntRef position, final EditText input, final String otp, final String playbackInfo) {
        this.context = context;
        this.position = position;
        this.input = input;
        this.otp = otp;
        this.playbackInfo = playbackInfo;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Context context = this.context;
        // Each checkNotNullParameter throws at once if a captured value is null, before any work
        // is done.
        Intrinsics.checkNotNullParameter(context, "$context");
        final IntRef position = this.position;
        Intrinsics.checkNotNullParameter(position, "$pos");
        final EditText input = this.input;
        Intrinsics.checkNotNullParameter(input, "$input");
        final String otp = this.otp;
        Intrinsics.checkNotNullParameter(otp, "$mOtp");
        final String playbackInfo = this.playbackInfo;
        Intrinsics.checkNotNullParameter(playbackInfo, "$mPlaybackInfo");
        // position.element must be a valid index into ReportReasons.reasonResIds, or this throws
        // before anything is sent.
        final String reason = context.getString(ReportReasons.reasonResIds[position.element].intValue());
        Intrinsics.checkNotNullExpressionValue(reason, "getString(...)");
        // Empty text is allowed and is sent as an empty message.
        final String message = input.getText().toString();
        final PlaybackInfo info = new PlaybackInfo(otp, playbackInfo);
        final CategoryProblem problem = new CategoryProblem(reason, message);
        final String payload = new FeedbackReport(playbackInfo, info, problem).toString();
        final HandlerThread thread = new HandlerThread("DefaultRH:NetworkThread");
        thread.start();
        // getLooper waits until the started thread has prepared its looper. The empty message then
        // runs the callback with the payload on that thread, off the UI thread.
        new Handler(thread.getLooper(), new HandlerCallback(6, payload)).sendEmptyMessage(0);
        // The dialog closes right after queuing, without waiting for the background work.
        dialogInterface.dismiss();
    }
}
