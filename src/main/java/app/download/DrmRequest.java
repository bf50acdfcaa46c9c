package app.download;

import android.util.Pair;

/**
 * Bundles a download's selection (the options and the chosen track indexes) with its storage folder,
 * display title and display description; the boolean argument is not kept.
 */
public final class DrmRequest {

  public final Pair session;

  public final String manifestUrl;

  public final String displayTitle;

  public final String displayDescription;

  public DrmRequest(
      Pair session, String manifestUrl, boolean _itemInfo, String licenseUrl, String token) {
    this.session = session;
    this.manifestUrl = manifestUrl;

    this.displayTitle = licenseUrl;
    this.displayDescription = token;
  }
}
