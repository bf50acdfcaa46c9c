/*
 * Value key that pairs a StopCommandListener with an int index, so two keys match only when both
 * the index and the listener are equal.
 */
package app.session.adapter;

public final class IndexedKey {

    public final StopCommandListener key;
    public final int index;

    /**
     * The index comes first here, although it is the second field; the listener must be non-null
     * for equals and hashCode.
     */
    public IndexedKey(int index, StopCommandListener callback) {
        this.key = callback;
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IndexedKey.class != obj.getClass()) {
            return false;
        }
        IndexedKey o2 = (IndexedKey) obj;

        if (this.index != o2.index) {
            return false;
        }
        return this.key.equals(o2.key);
    }

    @Override
    public final int hashCode() {
        int length = this.key.hashCode();

        int i = this.index;

        // Example: listener hash 10 and index 2 give 10 * 31 + 2 = 312.
        return (length * 31) + i;
    }
}
