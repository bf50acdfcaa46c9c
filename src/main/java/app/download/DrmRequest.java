package app.download;

import client.DownloadAction;

/**
 * Bundles a download session with its manifest URL, license URL and token; the boolean argument is
 * not kept.
 */
public final class DrmRequest {

  public final DownloadAction session;

  public final String manifestUrl;

  public final String licenseUrl;

  public final String token;

  public DrmRequest(
      DownloadAction session, String manifestUrl, boolean _itemInfo, String licenseUrl, String token) {
    this.session = session;
    this.manifestUrl = manifestUrl;

    this.licenseUrl = licenseUrl;
    this.token = token;
  }
}
