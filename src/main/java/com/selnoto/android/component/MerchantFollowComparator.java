/*
 * Sorts MerchantFollow items for display. Both raw arguments are cast, so any other element type
 * throws ClassCastException, and a null create time throws NullPointerException.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.MerchantFollow;

import java.util.Comparator;

/**
 * Orders by create time, newest first. Equal times return 0.
 */
public class MerchantFollowComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        MerchantFollow follow1 = (MerchantFollow) lhs;
        MerchantFollow follow2 = (MerchantFollow) rhs;

        return this.compareCreateTime(follow1, follow2);
    }

    public int compareCreateTime(MerchantFollow follow1, MerchantFollow follow2) {
        // getTime gives epoch milliseconds: times 2000 and 1000 differ by 1000, which is above 0,
        // so the result is -1 and the later item comes first.
        if (follow1.getCreateTime().getTime() - follow2.getCreateTime().getTime() > 0)
            return -1;
        else if (follow1.getCreateTime().getTime() < follow2.getCreateTime().getTime())
            return 1;
        else return 0;
    }
}
