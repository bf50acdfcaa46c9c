/*
 * A single static instance slot plus a mutable list of JSON objects; nothing here fills, sends or
 * clears them.
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The meta requests that did not answer 200 ({metaUrl, statusCode, isCronetEnabled}), kept for the analytics. */
public final class MetaRecorder {

    public static MetaRecorder instance;

    public final List<JSONObject> pending = new ArrayList<>();
}
