/*
 * Wraps the single nullable Boolean read from position 0 of the channel's argument list.
 */
package unnamed;

import java.util.List;

public final class ToggleMessage {

    public final Boolean enabled;

    public ToggleMessage(Boolean enabled) {
        this.enabled = enabled;
    }

    public static ToggleMessage fromList(List list) {
        // A non-Boolean first element throws ClassCastException; a null element stays null.
        return new ToggleMessage((Boolean) list.get(0));
    }
}
