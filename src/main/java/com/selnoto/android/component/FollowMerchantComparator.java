/*
 * Orders merchant follows by creation time, newest first, by comparing rhs against lhs.
 */
package com.selnoto.android.component;

import com.selnoto.android.model.MerchantFollow;

import java.util.Comparator;

public class FollowMerchantComparator implements Comparator<MerchantFollow> {
    @Override
    public int compare(MerchantFollow lhs, MerchantFollow rhs) {
        return Long.compare(rhs.getCreateTime().getTime(), lhs.getCreateTime().getTime());
    }
}
