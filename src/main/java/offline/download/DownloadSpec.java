/*
 * Entries are read by position elsewhere, so their order is part of the format.
 */
package offline.download;

import java.util.List;

/** A download's spec: its entries in order, stored as the "dlspec" JSON of the download. */
public final class DownloadSpec {
    public final List<SpecEntry> entries;

    public DownloadSpec(List<SpecEntry> entries) {
        this.entries = entries;
    }
}
