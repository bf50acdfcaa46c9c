/*
 * Shares one list built by CommonUtils.listOf from a zero-length Integer array.
 */
package report;

import helpers.CommonUtils;

import java.util.List;

public abstract class EmptyLists {
    public static final List EMPTY_LIST = CommonUtils.listOf(new Integer[0]);
}
