package com.selnoto.android.component;

import com.selnoto.android.model.MerchantFollow;

import java.util.Comparator;

/**
 * Orders by create time, newest first. Equal times return 0.
 */
public class MerchantFollowComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        MerchantFollow MerchantFollow1 = (MerchantFollow) lhs;
        MerchantFollow MerchantFollow2 = (MerchantFollow) rhs;

        return this.compareCreateTime(MerchantFollow1, MerchantFollow2);
    }

    public int compareCreateTime(MerchantFollow MerchantFollow1, MerchantFollow MerchantFollow2) {
        // The long difference is compared to zero, not cast to int, so large time gaps cannot
        // overflow the result.
        if (MerchantFollow1.getCreateTime().getTime() - MerchantFollow2.getCreateTime().getTime() > 0)
            return -1;
        else if (MerchantFollow1.getCreateTime().getTime() < MerchantFollow2.getCreateTime().getTime())
            return 1;
        else return 0;
    }
}
