package com.selnoto.android.component;

import com.selnoto.common.mini.domain.MiniMallFollow;

import java.util.Comparator;

public class FollowServiceComparator implements Comparator<MiniMallFollow> {

    @Override
    public int compare(MiniMallFollow lhs, MiniMallFollow rhs) {
        // Newest first. Equal times return 0.
        long lhsTime = lhs.getCreateTime().getTime();
        long rhsTime = rhs.getCreateTime().getTime();
        return lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
    }
}
