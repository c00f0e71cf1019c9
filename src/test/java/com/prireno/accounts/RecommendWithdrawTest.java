package com.prireno.accounts;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalExchangeActivity;
import com.selnoto.android.ui.personal.PersonalExchangeInfoActivity;
import com.selnoto.android.ui.personal.PersonalRecommendActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class RecommendWithdrawTest extends MineTest {

    @Test
    public void withdrawsNoMoreThanTheEarnings() {
        HomeActivity home = mineTab("13900000081");
        user.put("hddAccountId", 8);
        DalneLixApplicationLike.user.setHddAccountId(8);
        store.table("referral").insert(new JSONObject().fluentPut("referrerId", 8).fluentPut("name", "小吴").fluentPut("money", 300).fluentPut("dealTime", 1590969600000L));
        store.table("referral").insert(new JSONObject().fluentPut("referrerId", 8).fluentPut("name", "小郑"));
        PersonalRecommendActivity recommend = open(home, R.id.home_mine_recommend, PersonalRecommendActivity.class);
        PersonalExchangeActivity exchange = open(recommend, R.id.personal_recommend_exchange, PersonalExchangeActivity.class);
        RecyclerView list = (RecyclerView) exchange.findViewById(R.id.personal_exchange_recycler);
        waitFor("the earnings", () -> list.getAdapter().getItemCount() == 2 && "￥300 2 1".equals(
                text(exchange, R.id.personal_exchange_head_total) + " " + text(exchange, R.id.personal_exchange_head_count_recommend) + " " + text(exchange, R.id.personal_exchange_head_count_deal)));

        EditText deposit = (EditText) exchange.findViewById(R.id.personal_exchange_head_deposit_1);
        deposit.setText("500");
        exchange.findViewById(R.id.personal_exchange_head_apply).performClick();
        assertEquals("超出可兑换金额", ShadowToast.getTextOfLatestToast());
        deposit.setText("100");
        exchange.findViewById(R.id.personal_exchange_head_apply).performClick();
        PersonalExchangeInfoActivity info = follow(exchange, PersonalExchangeInfoActivity.class);

        ((EditText) info.findViewById(R.id.et_exchange_name)).setText("周明");
        ((EditText) info.findViewById(R.id.et_exchange_number)).setText("6222020200112233445");
        info.findViewById(R.id.tv_bank).performClick();
        AlertDialog banks = (AlertDialog) ShadowDialog.getLatestDialog();
        banks.getListView().performItemClick(null, 1, 1);
        ((TextView) info.findViewById(R.id.tv_bank_location)).setText("浙江 杭州");
        ((EditText) info.findViewById(R.id.et_bank_location_detail)).setText("西湖支行");
        info.findViewById(R.id.btn_bank_validate).performClick();
        waitFor("the code", () -> store.table("verificationCode").first(c -> "13900000081".equals(c.getString("mobile"))) != null);
        ((EditText) info.findViewById(R.id.et_bank_validate)).setText(store.table("verificationCode").first(c -> "13900000081".equals(c.getString("mobile"))).getString("code"));
        info.findViewById(R.id.btn_exchange_info_confirm).performClick();
        waitFor("the withdrawal", info::isFinishing);
        JSONObject withdrawal = store.table("withdrawal").first(w -> w.getIntValue("referrerId") == 8);
        assertEquals("100 招商银行 6222020200112233445 浙江杭州西湖支行", withdrawal.getString("deposit") + " " + withdrawal.getString("openingBank") + " "
                + withdrawal.getString("account") + " " + withdrawal.getString("bankSubranch"));

        recommend.findViewById(R.id.personal_recommend_exchange).performClick();
        PersonalExchangeActivity after = follow(recommend, PersonalExchangeActivity.class);
        waitFor("the rest", () -> "￥200".equals(text(after, R.id.personal_exchange_head_total)));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
