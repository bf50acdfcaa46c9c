/*
 * Contract for applying a span to each matched range and returning the built content.
 */
package app.tasks;

public interface SpanProcessor {

    Object getContent();

    boolean applySpan(CharSequence text, int spanFrom, int spanTo, EmojiInfo info);
}
