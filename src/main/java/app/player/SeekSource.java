/*
 * Three ordered steps, each ranked 0 to 2 in the order they are declared, so SEARCH outranks
 * CLICK.
 */
package app.player;

/** The furthest step a viewer has taken with the controls, ranked; the analytics session records it. */
public enum SeekSource {
    DEFAULT(0),
    CLICK(1),
    SEARCH(2);

    public final int rank;

    SeekSource(int rank) {
        this.rank = rank;
    }
}
