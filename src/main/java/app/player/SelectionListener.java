/*
 * Callback for an options sheet, fired with the entry the viewer picked.
 */
package app.player;

/** Hears the entry picked in an options sheet: the entry, its position and the sheet's view type. */
public interface SelectionListener {
    void onSelectionChanged(Object option, int position, Integer viewType);
}
