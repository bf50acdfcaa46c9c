/*
 * Concatenates strings in order with a StringBuilder; a null part is appended as the text "null".
 */
package text;

/** String helpers. */
public final class TextUtil {

    /** The parts joined in order, with nothing between them. */
    public static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return joined.toString();
    }
}
