package app.player2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.EditText;

import com.google.android.gms.internal.cast.o_2;

import app.handler.HandlerCallback;
import app.lang.IntHolder;
import app.player.ReportReasons;
import app.util.ViewUtils;
import report.CategoryProblem;
import report.PlaybackInfo;

/**
 * Builds a problem report from the picked reason, the typed text, the otp and the playback info.
 */
public final class SubmitClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final String otp;
    public final String playbackInfo;
    public final IntHolder position;
    public final Context context;

    public SubmitClickListener(final Context context, final IntHolder position, final EditText input, final String otp, final String playbackInfo) {
        this.context = context;
        this.position = position;
        this.input = input;
        this.otp = otp;
        this.playbackInfo = playbackInfo;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Context context = this.context;
        ViewUtils.checkNotNullParam(context, "$context");
        final IntHolder position = this.position;
        ViewUtils.checkNotNullParam(position, "$pos");
        final EditText input = this.input;
        ViewUtils.checkNotNullParam(input, "$input");
        final String otp = this.otp;
        ViewUtils.checkNotNullParam(otp, "$mOtp");
        final String playbackInfo = this.playbackInfo;
        ViewUtils.checkNotNullParam(playbackInfo, "$mPlaybackInfo");
        // position.value must be a valid index into ReportReasons.RESOURCE_IDS, or this throws
        // before anything is sent.
        final String reason = context.getString(ReportReasons.RESOURCE_IDS[position.value].intValue());
        ViewUtils.checkNotNullValue(reason, "getString(...)");
        final String message = input.getText().toString();
        final PlaybackInfo info = new PlaybackInfo(otp, playbackInfo);
        final CategoryProblem problem = new CategoryProblem(reason, message);
        final String payload = new o_2(playbackInfo, info, problem).toString();
        // Each submit starts a new HandlerThread whose looper backs the handler carrying the
        // payload.
        final HandlerThread thread = new HandlerThread("DefaultRH:NetworkThread");
        thread.start();
        new Handler(thread.getLooper(), new HandlerCallback(6, payload));
        // Dismisses straight away, without waiting for the network work.
        dialogInterface.dismiss();
    }
}
