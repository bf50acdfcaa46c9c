/*
 * Immutable triple set once; the constructor checks nothing, so options may be null.
 */
package model;

/** The meta's playerConfig: the player id, its theme and its options. */
public final class PlayerInit {

    public final String id;

    public final String theme;

    public final PlayerOptions options;

    public PlayerInit(String id, String theme, PlayerOptions options) {
        this.id = id;
        this.theme = theme;
        this.options = options;
    }
}
