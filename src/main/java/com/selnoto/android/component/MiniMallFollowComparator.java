/*
 * Sorts MiniMallFollow items for display. Both raw arguments are cast, so any other element type
 * throws ClassCastException, and a null create time throws NullPointerException.
 */
package com.selnoto.android.component;

import com.selnoto.common.mini.domain.MiniMallFollow;

import java.util.Comparator;

/**
 * Newest first by create time. Equal times return 0.
 */
public class MiniMallFollowComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        MiniMallFollow follow1 = (MiniMallFollow) lhs;
        MiniMallFollow follow2 = (MiniMallFollow) rhs;

        return this.compareCreateTime(follow1, follow2);
    }

    public int compareCreateTime(MiniMallFollow follow1, MiniMallFollow follow2) {
        // The millisecond values are compared directly: 2000 against 1000 returns -1, which puts
        // the later item first.
        if (follow1.getCreateTime().getTime() > follow2.getCreateTime().getTime())
            return -1;
        else if (follow1.getCreateTime().getTime() < follow2.getCreateTime().getTime())
            return 1;
        else return 0;
    }
}
