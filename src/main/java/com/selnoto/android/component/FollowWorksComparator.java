package com.selnoto.android.component;

import com.selnoto.android.model.WorksFollow;

import java.util.Comparator;

public class FollowWorksComparator implements Comparator<WorksFollow> {

    @Override
    public int compare(WorksFollow lhs, WorksFollow rhs) {
        // Newest first. The subtraction of longs is only compared to zero, and equal times return
        // 1.
        return lhs.getCreateTime().getTime() - rhs.getCreateTime().getTime() > 0 ? -1 : 1;
    }
}
