package report;


import kotlin.jvm.internal.Intrinsics;

public final class CategoryProblem {

    public final String category;

    public final String problem;

    public CategoryProblem(String category, String problem) {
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
        CategoryProblem categoryProblem = (CategoryProblem) obj;
        if (!Intrinsics.areEqual(category, categoryProblem.category) || !Intrinsics.areEqual(problem, categoryProblem.problem)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.problem.hashCode() + ((this.category == null ? 0 : this.category.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder("{\"category\":\"");
        sb2.append(category);
        sb2.append("\",\"problem\":\"");
        return sb2.append(problem).append("\"}").toString();
    }
}
