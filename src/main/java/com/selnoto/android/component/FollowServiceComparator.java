package com.selnoto.android.component;

import com.selnoto.common.mini.domain.MiniMallFollow;

import java.util.Comparator;

public class FollowServiceComparator implements Comparator<MiniMallFollow> {

    @Override
    public int compare(MiniMallFollow lhs, MiniMallFollow rhs) {
        // Newest first. Equal times return 1, not 0, so the result is not symmetric for ties.
        return lhs.getCreateTime().getTime() > rhs.getCreateTime().getTime() ? -1 : 1;
    }
}
