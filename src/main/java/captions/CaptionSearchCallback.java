/*
 * A search reports either onResults with the matching cues or showError with a code from
 * CaptionParser.errorCode.
 */
package captions;

import java.util.List;

/** Receives the result of a caption text search: the matching cues, or an error code. */
public interface CaptionSearchCallback {
    void onResults(List results);

    void showError(int errorCode);
}
