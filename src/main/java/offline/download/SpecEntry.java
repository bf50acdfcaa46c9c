package offline.download;

/** One key and value of a download's spec. */
public final class SpecEntry {
    public final String key;
    public final String value;

    public SpecEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
