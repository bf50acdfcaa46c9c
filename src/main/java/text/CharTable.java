/*
 * Holds one shared char array of length zero.
 */
package text;

/** A char table that error paths read and drop (see shared/MAP.md, hidden strings); it holds nothing. */
public final class CharTable {

    public static final char[] CHARS = new char[0];
}
