/*
 * Rebuilds a licence request from a stored spec without checking keys, so position alone links
 * each entry to its meaning.
 */
package offline.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a download's spec back into the request of its offline licence. The spec's entries are
 * read by their place, as DownloadStarter.buildSpec writes them (media id, storage path, stream
 * type, stream URL, licence URL, auth token, fallback servers, licence token parameters, options,
 * posters): most of their keys are not kept in the code.
 */
public final class PlaybackSpecBuilder {
    public final DownloadSpec spec;
    public final String mediaId;
    public final int kind;

    public PlaybackSpecBuilder(DownloadSpec spec, String mediaId, int kind) {
        this.spec = spec;
        this.mediaId = mediaId;
        this.kind = kind;
    }

    public PlaybackRequest build() throws JSONException {
        // A spec with fewer than ten entries throws IndexOutOfBoundsException in the lines below.
        List<SpecEntry> entries = spec.entries;
        // Entry 7 must be JSON with playbackInfo, or getString throws JSONException; its token is
        // optional and may be null.
        JSONObject tokenParams = new JSONObject(entries.get(7).value);
        // Entry 9 is a JSON object of posters; its "0" key gives the poster passed on, or null.
        JSONObject posters = new JSONObject(entries.get(9).value);
        // Entry 4 and entry 1 go in as stored; the list argument is always a new empty ArrayList.
        return new PlaybackRequest(mediaId, tokenParams.getString("playbackInfo"), null, null, entries.get(4).value,
                new ArrayList(), entries.get(1).value, tokenParams.optString("token", null), null, null,
                posters.optString("0", null), null, null, null, null);
    }
}
