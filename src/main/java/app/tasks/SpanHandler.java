/*
 * Handles each matched range of text by attaching a span built from its EmojiInfo. On the first
 * range that needs one, it wraps the text in an EmojiSpannable. getContent returns that spannable,
 * or the one given to the constructor, and is null if neither exists.
 */
package app.tasks;

import android.text.Spannable;
import android.text.SpannableString;

import com.google.android.gms.internal.cast.e6_2;

public final class SpanHandler implements SpanProcessor {

    public final e6_2 spanFactory;
    public EmojiSpannable spannable;

    public SpanHandler(EmojiSpannable spannable, e6_2 spanState) {
        this.spannable = spannable;
        this.spanFactory = spanState;
    }

    @Override
    public final Object getContent() {
        return this.spannable;
    }

    @Override
    public final boolean applySpan(CharSequence text, int spanFrom, int spanTo, EmojiInfo info) {
        // A match with bit 4 set in its status gets no span, yet still reports true.
        if ((info.status & 4) > 0) {
            return true;
        }
        if (this.spannable == null) {
            // Text that is already Spannable is wrapped as-is, so spans land on the caller's
            // object. Any other text is first copied into a SpannableString.
            this.spannable = new EmojiSpannable(!(text instanceof Spannable) ? new SpannableString(text) : (Spannable) text);
        }
        this.spanFactory.getClass();
        this.spannable.setSpan(new DrmDefaults(info), spanFrom, spanTo, 33);
        return true;
    }
}
