/*
 * Value object that pairs a StopCommandListener with the Exception it failed with, so equality and
 * hashing cover both fields.
 */
package app.session.adapter;

public final class FailedResult {

    public final StopCommandListener key;
    public final Exception error;

    public FailedResult(StopCommandListener key, Exception error) {
        this.key = key;
        this.error = error;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FailedResult.class != obj.getClass()) {
            return false;
        }
        FailedResult o2 = (FailedResult) obj;

        // Both fields must be non-null, because equals and hashCode call their methods without
        // checks.
        if (key.equals(o2.key)) {
            return error.equals(o2.error);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int length = key.hashCode();

        // Example: key hash 3 and error hash 5 give 5 + 3 * 31 = 98.
        return error.hashCode() + (length * 31);
    }
}
