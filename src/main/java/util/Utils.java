/*
 * Two stateless helpers: concat appends the decimal id to a prefix, and mapOf returns a new
 * mutable HashMap with one entry.
 */
package util;

import java.util.HashMap;

/** Small helpers of the calvarix plugin. */
public final class Utils {

    private Utils() {
    }

    /** The channel name of a view: the prefix and the view's id. */
    public static String concat(String prefix, int id) {
        // E.g. prefix "x/" and id 12 give "x/12".
        return prefix + id;
    }

    /** A new event map holding its name. */
    public static HashMap<String, Object> mapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        // Each call returns a fresh map, so the caller may add further entries.
        return map;
    }
}
