package com.prireno.accounts;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalCouponActivity;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "h1000dp")
public class CouponTest extends MineTest {

    private void receive(int cid, String type, String name, String status, Long validTime) {
        JSONObject coupon = store.table("hddCoupon").insert(new JSONObject().fluentPut("couponType", type).fluentPut("name", name)
                .fluentPut("discountPrice", 200).fluentPut("orderTotalFeeThreshold", 3000));
        store.table("hddCouponReceival").insert(new JSONObject().fluentPut("cid", cid).fluentPut("couponId", coupon.getIntValue("id"))
                .fluentPut("status", status).fluentPut("validTime", validTime));
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabCountsUsableCouponsAndTheListSortsThem() {
        HomeActivity home = mineTab("13900000051");
        int cid = user.getIntValue("id");
        long day = 24L * 3600 * 1000;
        receive(cid, "Exchange", "过期兑换券", "NotUsed", System.currentTimeMillis() - 10 * day);
        receive(cid, "Exchange", "婚纱兑换券", "NotUsed", null);
        receive(cid, "Voucher", "摄影代金券", "NotUsed", System.currentTimeMillis() + 10 * day);
        receive(cid, "Voucher", "已用代金券", "Used", null);
        receive(cid + 1, "Voucher", "别人的券", "NotUsed", null);
        home.findViewById(R.id.home_tab_mine).performClick();
        waitFor("the coupon count", () -> "2".equals(((TextView) home.findViewById(R.id.home_mine_coupon_count)).getText().toString()));

        PersonalCouponActivity coupons = open(home, R.id.home_mine_coupon, PersonalCouponActivity.class);
        RecyclerView list = ((RefreshRecyclerView) coupons.findViewById(R.id.personal_coupon_recycler)).recyclerView;
        waitFor("the coupons", () -> list.getChildCount() >= 4);
        assertEquals("the rule, three coupons and the list end", 5, list.getAdapter().getItemCount());
        assertEquals("￥200", text(list, 1, R.id.personal_coupon_item_usable_price));
        assertEquals("满3000元可用", text(list, 1, R.id.personal_coupon_item_usable_threshold));
        assertEquals("长期有效", text(list, 2, R.id.personal_coupon_item_usable_valid));
        assertEquals("过期兑换券", text(list, 3, R.id.personal_coupon_item_unusable_name));
    }
}
