/*
 * Callback, by media id, for a finished poster or caption fetch by ImageTask.
 */
package app.download2;

/** Told when a download's poster or caption file has been fetched. */
public interface HelperListener {
    void onResourceDownloaded(String mediaId);
}
