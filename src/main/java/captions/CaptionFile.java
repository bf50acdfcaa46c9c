/*
 * CaptionParser appends one cue per timed cue group, so the list keeps parse order.
 */
package captions;

import java.util.ArrayList;

/** The cues of a parsed caption file, in file order. */
public final class CaptionFile {

    public final ArrayList cues = new ArrayList();
}
