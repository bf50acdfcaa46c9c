package app.bridge2;

/** Receives the outcome of a meta request made through BridgeClient. */
public interface MetaResponseListener {
    /** The meta arrived: the body, the time the request took and the URL it was fetched from. */
    void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId);

    /**
     * The request failed: the HTTP status (or -1 with the throwable when there was none), the
     * response body if any, and the URL.
     */
    void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url,
                          String requestId);

    /** Every request that did not answer 200 is recorded with its status and URL. */
    void onMetaRequestFailed(int statusCode, String url, boolean cronetEnabled);
}
