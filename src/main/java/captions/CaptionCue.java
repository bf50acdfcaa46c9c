/*
 * Holds one parsed cue. CaptionParser fills the text, the segments and the millisecond times, and
 * getText and getLabel both return the joined text.
 */
package captions;

import java.util.ArrayList;

/** One cue of a caption file: its text (and the lines it is made of) and its start and end in ms. */
public final class CaptionCue {

    public String text;

    public long start;

    public long end;

    /**
     * Raw list holding each line of the cue as a string, in parse order.
     */
    public ArrayList segments = new ArrayList();

    public final String getText() {
        return text;
    }

    public final String getLabel() {
        return text;
    }
}
