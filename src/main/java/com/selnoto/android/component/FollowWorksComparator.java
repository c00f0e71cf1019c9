package com.selnoto.android.component;

import com.selnoto.android.model.WorksFollow;

import java.util.Comparator;

public class FollowWorksComparator implements Comparator<WorksFollow> {

    @Override
    public int compare(WorksFollow lhs, WorksFollow rhs) {
        // Newest first. The times are compared directly, and equal times return
        // 0.
        return lhs.getCreateTime().getTime() > rhs.getCreateTime().getTime() ? -1
                : (lhs.getCreateTime().getTime() == rhs.getCreateTime().getTime() ? 0 : 1);
    }
}
