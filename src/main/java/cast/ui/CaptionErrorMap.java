package cast.ui;

/** Maps caption error codes (by position) to the message categories shown to the user. */
public abstract class CaptionErrorMap {
    public static final int[] CATEGORIES;

    static {
        // Any slot left unset stays 0. showError gives no case for 0, so that slot produces an
        // empty message.
        int[] categories = new int[4];
        try {
            categories[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            categories[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            categories[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            categories[0] = 4;
        } catch (NoSuchFieldError e) {}
        CATEGORIES = categories;
    }
}
