/*
 * Callback through which the player controls ask their host to open an options sheet.
 */
package app.player;

import java.util.List;

/** Opens the player's option sheets: the type of sheet, the selected entry and the entries. */
public interface MenuListener {
    void showActionDialog(int type, String selected, List options);
}
