/*
 * toString writes the three parts as a JSON object with the keys playbackInfo, info and problem,
 * using the toString text of info and problem.
 */
package report;

import org.json.JSONException;
import org.json.JSONObject;

/** The feedback report the player sends: the item's playbackInfo, the session and the problem. */
public final class FeedbackReport {

    public final String playbackInfo;

    public final PlaybackInfo info;

    public final CategoryProblem problem;

    public FeedbackReport(String playbackInfo, PlaybackInfo info, CategoryProblem problem) {
        this.playbackInfo = playbackInfo;
        this.info = info;
        this.problem = problem;
    }

    @Override
    public String toString() {
        try {
            // A null info or problem throws NullPointerException, which the catch does not cover;
            // a null playbackInfo drops that key, because JSONObject.put with a null value removes
            // the mapping.
            return new JSONObject().put("playbackInfo", playbackInfo).put("info", info.toString())
                    .put("problem", problem.toString()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
