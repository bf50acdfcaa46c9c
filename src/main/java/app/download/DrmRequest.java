package app.download;

import android.util.Pair;

/**
 * Bundles a download's selection (the options and the chosen track indexes) with its storage folder,
 * display title and display description; the boolean argument is not kept.
 */
public final class DrmRequest {

  public final Pair selection;

  public final String folder;

  public final String displayTitle;

  public final String displayDescription;

  public DrmRequest(
      Pair selection, String folder, boolean unused, String displayTitle, String displayDescription) {
    this.selection = selection;
    this.folder = folder;

    this.displayTitle = displayTitle;
    this.displayDescription = displayDescription;
  }
}
