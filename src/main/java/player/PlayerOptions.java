/*
 * A single mutable flag that the plugin shares with every player it creates.
 */
package player;

public final class PlayerOptions {

    /** setMixWithOthers: players made from now on play along with other apps' audio instead of taking the audio focus. */
    public boolean mixWithOthers;
}
