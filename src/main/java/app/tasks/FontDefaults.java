/*
 * Returns the default font sets supplied by the font providers.
 */
package app.tasks;

import java.util.Set;

public abstract class FontDefaults {

    public static Set<int[]> getFontSets() {
        return fonts.FontProviders.defaultSets();
    }
}
