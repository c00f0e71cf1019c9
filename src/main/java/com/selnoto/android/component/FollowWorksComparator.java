/*
 * Sorts work follows newest first by millisecond time; a null createTime throws, and Long.compare
 * avoids overflow.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.WorksFollow;

import java.util.Comparator;

public class FollowWorksComparator implements Comparator<WorksFollow> {

    @Override
    public int compare(WorksFollow lhs, WorksFollow rhs) {
        // Newest first. Equal times return 0.
        return Long.compare(rhs.getCreateTime().getTime(), lhs.getCreateTime().getTime());
    }
}
