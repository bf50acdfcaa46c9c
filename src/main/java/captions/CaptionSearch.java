/*
 * The cache is a ConcurrentHashMap so that searches on several threads can share it; it rejects
 * null keys and null values.
 */
package captions;

import java.util.concurrent.ConcurrentHashMap;

/** Searches caption files for text; each file is parsed once and kept by its URL. */
public final class CaptionSearch {

    public final ConcurrentHashMap cache = new ConcurrentHashMap();
}
