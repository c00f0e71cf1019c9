/*
 * Sorts mall follows newest first by millisecond time; a null createTime throws, and Long.compare
 * avoids subtraction overflow.
 */
package com.selnoto.android.component;

import com.selnoto.common.mini.domain.MiniMallFollow;

import java.util.Comparator;

public class FollowServiceComparator implements Comparator<MiniMallFollow> {

    @Override
    public int compare(MiniMallFollow lhs, MiniMallFollow rhs) {
        // Newest first. Equal times return 0.
        return Long.compare(rhs.getCreateTime().getTime(), lhs.getCreateTime().getTime());
    }
}
