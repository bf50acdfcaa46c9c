/*
 * Lists the supported stream kinds, each paired with its fixed string key.
 */
package app.player3;

public enum StreamType {
    DASH("dash"),
    HLSE("hlse"),
    H6("h6"),
    LIVE01("live-01"),
    OPEN_URL("url");

    public final String key;

    StreamType(String key) {
        this.key = key;
    }
}
