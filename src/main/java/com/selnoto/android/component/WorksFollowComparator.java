/*
 * Orders WorksFollow items newest first by create time; items of any other type fail the casts.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.WorksFollow;

import java.util.Comparator;

public class WorksFollowComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        WorksFollow lhsWorks = (WorksFollow) lhs;
        WorksFollow rhsWorks = (WorksFollow) rhs;
        return compareByCreateTimeDesc(lhsWorks, rhsWorks);
    }

    /**
     * Equal times return 0; null create times throw.
     */
    public int compareByCreateTimeDesc(WorksFollow lhsWorks, WorksFollow rhsWorks) {
        // Millisecond times are subtracted as longs, so no int overflow occurs. With lhs at 2000
        // and rhs at 1000 the difference is 1000 > 0, so -1 puts lhs first.
        if (lhsWorks.getCreateTime().getTime() - rhsWorks.getCreateTime().getTime() > 0) {
            return -1;
        } else if (lhsWorks.getCreateTime().getTime() == rhsWorks.getCreateTime().getTime()) {
            return 0;
        } else {
            return 1;
        }
    }
}
