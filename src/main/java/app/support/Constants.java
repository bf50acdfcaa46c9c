package app.support;

public final class Constants {

    // Tables the error paths read and drop.
    public static final char[] CHARS = new char[0];

    public static final char[] CHAR_TABLE = CHARS;

    public static final char[] key = CHARS;

    public static final char[] LOG_CHARS = CHARS;

    public static final char[] PTAG = CHARS;

    /**
     * The SDK's server URLs point at the host named by the system property "aegis.server" when it
     * is set (scheme, host and port, for example http://127.0.0.1:8080); otherwise they stay as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("aegis.server");
        if (isEmpty(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }
}
