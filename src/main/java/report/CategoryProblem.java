/*
 * Immutable pair of an optional category and a required problem string, with value equality and a
 * JSON-like toString.
 */
package report;


import kotlin.jvm.internal.Intrinsics;

public final class CategoryProblem {

    public final String category;

    public final String problem;

    public CategoryProblem(String category, String problem) {
        // Only problem is checked; category may be null, which equals, hashCode and toString all
        // tolerate.
        Intrinsics.checkNotNullParameter(problem, "problem");
        this.category = category;
        this.problem = problem;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryProblem)) {
            return false;
        }
        CategoryProblem other = (CategoryProblem) obj;
        if (!Intrinsics.areEqual(category, other.category) || !Intrinsics.areEqual(problem, other.problem)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines as problem hash + 31 × category hash, treating a null category as 0, consistent
        // with equals over both fields.
        return this.problem.hashCode() + ((this.category == null ? 0 : this.category.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{\"category\":\"");
        builder.append(category);
        builder.append("\",\"problem\":\"");
        return builder.append(problem).append("\"}").toString();
    }
}
