/*
 * Keeps the annotation JSONObject unparsed and by reference; readers pull its keys themselves.
 */
package model;

import org.json.JSONObject;

/** One annotation (watermark) to draw over the video, as the annotation JSON gives it. */
public final class Watermark {

    public final JSONObject spec;

    public Watermark(JSONObject spec) {
        this.spec = spec;
    }
}
