package app.support;

public final class Constants {

    // Tables the error paths read and drop.
    public static final char[] CHARS = new char[0];

    public static final char[] CHAR_TABLE = CHARS;

    public static final char[] key = CHARS;

    public static final char[] LOG_CHARS = CHARS;

    public static final char[] PTAG = CHARS;

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }
}
