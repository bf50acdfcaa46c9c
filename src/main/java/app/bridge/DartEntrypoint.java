/*
 * Identifies a Dart function to run by its bundle path and function name, with an optional library
 * name, and gives it value equality and a readable string form.
 */
package app.bridge;

import app.internal.Strings;

public final class DartEntrypoint {
    public final String bundlePath;
    public final String functionName;
    public final String libraryName;

    public DartEntrypoint(final String bundlePath, final String functionName) {
        this.bundlePath = bundlePath;
        // The two-argument constructor leaves libraryName null.
        this.libraryName = null;
        this.functionName = functionName;
    }

    public DartEntrypoint(final String bundlePath, final String libraryName, final String functionName) {
        this.bundlePath = bundlePath;
        this.libraryName = libraryName;
        this.functionName = functionName;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DartEntrypoint.class != o.getClass()) {
            return false;
        }
        final DartEntrypoint dartEntrypoint = (DartEntrypoint)o;
        // Only bundle path and function name are compared, so entrypoints that differ only in
        // libraryName are equal; a null in either field of this object throws
        // NullPointerException.
        return this.bundlePath.equals(dartEntrypoint.bundlePath) && this.functionName.equals(dartEntrypoint.functionName);
    }

    @Override
    public final int hashCode() {
        // Combines the two equality fields as bundlePath's hash times 31 plus functionName's hash,
        // so equal objects always hash equally.
        return this.functionName.hashCode() + this.bundlePath.hashCode() * 31;
    }

    @Override
    public final String toString() {
        // libraryName is left out of the text.
        final StringBuilder sb = new StringBuilder("DartEntrypoint( bundle path: ");
        sb.append(this.bundlePath);
        sb.append(", function: ");
        return Strings.finish(sb, this.functionName, " )");
    }
}
