/*
 * Carries the parts of one query as fields that are set once in the constructor and never
 * reassigned.
 */
package binder;

/** One single-column query: the table, the column, the selection with its arguments, and grouping and order. */
public final class QuerySpec {

    public final String table;

    public final String column;

    public final String selection;

    public final String[] selectionArgs;

    public final String groupBy;

    public final String having;

    public final String orderBy;

    public QuerySpec(String table, String column, String selection, String[] selectionArgs,
                     String groupBy, String having, String orderBy) {
        this.table = table;
        this.column = column;
        this.selection = selection;
        // The array reference is stored as given, so later changes to the caller's array show up
        // in this spec.
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
    }
}
