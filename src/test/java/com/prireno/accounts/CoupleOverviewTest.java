package com.prireno.accounts;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalOverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CoupleOverviewTest extends MineTest {

    @Test
    public void joinedCoupleOpensTheOverview() {
        JSONObject partner = store.table("customer").insert(new JSONObject().fluentPut("mobile", "13900000052").fluentPut("name", "小陈").fluentPut("identity", "新娘"));
        mineTab("13900000051");
        waitFor("the group", () -> store.table("customerGroup").first(g -> g.getJSONObject("creator").getIntValue("customerId") == user.getIntValue("id")) != null);
        store.table("customerGroup").first(g -> g.getJSONObject("creator").getIntValue("customerId") == user.getIntValue("id")).fluentPut("weddingDate", 1590969600000L)
                .fluentPut("creator", new JSONObject().fluentPut("customerId", user.getIntValue("id")).fluentPut("name", "小周").fluentPut("identity", "新郎").fluentPut("mobile", "13900000051"))
                .fluentPut("partner", new JSONObject().fluentPut("customerId", partner.getIntValue("id")).fluentPut("name", "小陈").fluentPut("identity", "新娘")
                        .fluentPut("mobile", "13900000052").fluentPut("status", "joined"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragment", 4)).setup().get();
        waitFor("the spouse", () -> home.findViewById(R.id.rl_spouse_area).getVisibility() == View.VISIBLE
                && "小陈".equals(text(home, R.id.tv_name_spouse)));

        PersonalOverviewActivity overview = open(home, R.id.home_mine_avatar_layout, PersonalOverviewActivity.class);
        waitFor("the overview", () -> "小陈".equals(text(overview, R.id.tv_name_spouse)));
        assertEquals("小周 新郎 13900000051 新娘 13900000052", text(overview, R.id.tv_name_mine) + " " + text(overview, R.id.tv_role_mine) + " "
                + text(overview, R.id.tv_phone_mine) + " " + text(overview, R.id.tv_role_spouse) + " " + text(overview, R.id.tv_phone_spouse));
        assertEquals("2020.06.01", text(overview, R.id.tv_date));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
