package com.prireno.tools;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.cooperation.CooperationMainActivity;
import com.selnoto.android.ui.tool.cooperation.FriendsSettingActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.ui.tool.cooperation.MyJoinedGroupActivity;
import com.selnoto.android.ui.tool.cooperation.SetGroupNameActivity;
import com.selnoto.android.ui.tool.cooperation.UnbindSpouseActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CooperationTest extends ToolTest {

    @Test
    public void nameTheGroupAndSeeTheGroupsJoined() {
        group().put("name", "我们的婚礼");
        row("customerGroup", "name", "小林的婚礼", "creator", new JSONObject().fluentPut("customerId", 9999).fluentPut("status", "joined"),
                "friends", new JSONArray().fluentAdd(new JSONObject().fluentPut("customerId", me).fluentPut("status", "joined")
                        .fluentPut("toolEnums", new JSONArray().fluentAdd("GUEST"))));
        HomeActivity home = toolsTab();
        waitFor("the groups joined", () -> home.findViewById(R.id.tool_cooperation_group_layout).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.tool_cooperation_group_layout).performClick();
        MyJoinedGroupActivity joined = follow(home, MyJoinedGroupActivity.class);
        waitFor("the group", () -> texts(joined.findViewById(R.id.rv_joined_group), R.id.tv_name).equals(Arrays.asList("小林的婚礼")));
        assertEquals(Arrays.asList("座位安排"), texts(joined.findViewById(R.id.rv_joined_group), R.id.tv_permission));

        home.findViewById(R.id.tool_cooperation).performClick();
        CooperationMainActivity cooperation = follow(home, CooperationMainActivity.class);
        waitFor("the name", () -> "我们的婚礼".equals(text(cooperation.findViewById(R.id.tv_set_wedding_name))));
        cooperation.findViewById(R.id.tv_set_wedding_name).performClick();
        SetGroupNameActivity name = follow(cooperation, SetGroupNameActivity.class);
        ((EditText) name.findViewById(R.id.et_name)).setText("周林婚礼");
        name.findViewById(R.id.btn_ok).performClick();
        waitFor("the new name", () -> "周林婚礼".equals(group().getString("name")));
    }

    @Test
    public void inviteARelativeToHelp() {
        HomeActivity home = toolsTab();
        home.findViewById(R.id.tool_cooperation).performClick();
        CooperationMainActivity cooperation = follow(home, CooperationMainActivity.class);
        waitFor("no one invited yet", () -> cooperation.findViewById(R.id.ll_no_invited).getVisibility() == View.VISIBLE);
        cooperation.findViewById(R.id.fl_invite_friends).performClick();
        FriendsSettingActivity friend = follow(cooperation, FriendsSettingActivity.class);
        ((EditText) friend.findViewById(R.id.et_name)).setText("王姨");
        ((EditText) friend.findViewById(R.id.et_mobile)).setText("13900007777");
        ((CheckBox) friend.findViewById(R.id.cb_todo)).setChecked(true);
        friend.findViewById(R.id.btn_ok).performClick();
        waitFor("the invitation", friend::isFinishing);
        Shadows.shadowOf(cooperation).receiveResult(friend.getIntent(), Shadows.shadowOf(friend).getResultCode(), null);
        waitFor("the invited relative", () -> texts(cooperation.findViewById(R.id.ll_invited_friends), R.id.tv_nickname).equals(Arrays.asList("王姨")));
        assertEquals("TODO", group().getJSONArray("friends").getJSONObject(0).getJSONArray("toolEnums").getString(0));
    }

    @Test
    public void inviteAndUnbindTheSpouse() {
        HomeActivity home = toolsTab();
        waitFor("the invite card", () -> home.findViewById(R.id.invite_spouse) != null);
        home.findViewById(R.id.invite_spouse).performClick();
        InviteSpouseActivity invite = follow(home, InviteSpouseActivity.class);
        ((EditText) invite.findViewById(R.id.et_name)).setText("小林");
        ((EditText) invite.findViewById(R.id.et_mobile)).setText("13900009999");
        invite.findViewById(R.id.btn_invite).performClick();
        waitFor("the invitation", () -> group().get("partner") != null && invite.isFinishing());
        assertEquals("13900009999", group().getJSONObject("partner").getString("mobile"));
        assertEquals("新郎", group().getJSONObject("partner").getString("identity"));

        UnbindSpouseActivity.start(home, null, 1);
        UnbindSpouseActivity unbind = follow(home, UnbindSpouseActivity.class);
        waitFor("the couple", () -> "小林".equals(text(unbind.findViewById(R.id.tv_name_groom))));
        unbind.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the unbinding", () -> group().get("partner") == null && unbind.isFinishing());
        assertNull(group().get("partner"));
    }
}
