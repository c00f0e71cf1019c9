package com.prireno.accounts;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalConsultActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "h1000dp")
public class ConsultOrderTest extends MineTest {

    @Test
    public void listsTheUsersConsultsByMonth() {
        HomeActivity home = mineTab("13900000041");
        int cid = user.getIntValue("id");
        long now = System.currentTimeMillis();
        JSONObject hotel = store.table("hotel").insert(new JSONObject().fluentPut("name", "金陵饭店").fluentPut("minPricePerTable", 3000));
        store.table("order").insert(new JSONObject().fluentPut("cid", cid).fluentPut("interestedHotelId1", hotel.getIntValue("id")).fluentPut("createTime", now));
        store.table("order").insert(new JSONObject().fluentPut("cid", cid + 1).fluentPut("interestedHotelId1", hotel.getIntValue("id")).fluentPut("createTime", now));
        JSONObject team = store.table("photoTeam").insert(new JSONObject().fluentPut("photographer", new JSONObject().fluentPut("name", "阿杰")));
        store.table("photoConsultOrder").insert(new JSONObject().fluentPut("cid", cid).fluentPut("interestedTeamId", team.getIntValue("id")).fluentPut("createTime", now - 1000));
        JSONObject merchant = store.table("merchant").insert(new JSONObject().fluentPut("comName", "花艺工作室"));
        store.table("mallConsultOrder").insert(new JSONObject().fluentPut("cid", cid).fluentPut("merchantId", merchant.getIntValue("id"))
                .fluentPut("status", "FollowUp").fluentPut("createTime", now - 62L * 24 * 3600 * 1000));

        PersonalConsultActivity consults = open(home, R.id.home_mine_consult_layout, PersonalConsultActivity.class);
        RecyclerView list = consults.findViewById(R.id.personal_consult_recycler);
        waitFor("the consults", () -> list.getChildCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(i == 0 || i == 3 ? R.id.title : R.id.name);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("最近咨询", "金陵饭店", "阿杰", names.get(3), "花艺工作室"), names);
        assertEquals("跟进中", ((TextView) list.getChildAt(4).findViewById(R.id.status)).getText().toString());
    }
}
