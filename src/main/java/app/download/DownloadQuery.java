/*
 * Holds a status query's two filters; the arrays are kept by reference, so changing them later
 * changes the query.
 */
package app.download;

/** What a status query asks for: the asset ids (all when null) and the status codes (all when null or empty). */
public final class DownloadQuery {
  public final String[] assetIds;
  public final int[] statuses;

  public DownloadQuery(String[] assetIds, int[] statuses) {
    this.assetIds = assetIds;
    this.statuses = statuses;
  }
}
