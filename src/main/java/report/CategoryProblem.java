package report;

import text.StringHelper;

import util.ViewUtils;

public final class CategoryProblem {

    public final String category;

    public final String problem;

    public CategoryProblem(String category, String problem) {
        ViewUtils.checkParameterNotNull(problem, "problem");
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
        if (!ViewUtils.areEqual(category, categoryProblem.category) || !ViewUtils.areEqual(problem, categoryProblem.problem)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.problem.hashCode() + (this.category.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder("{\"category\":\"");
        sb2.append(category);
        sb2.append("\",\"problem\":\"");
        return StringHelper.finish(sb2, problem, "\"}");
    }
}
