package com.prireno.invitations;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.tool.invitation.activity.InvitationLoadingActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMainActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.InvitationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InvitationTest extends AppTest {

    private static int customers;
    private final Store store = AppServer.get().store;

    private int login() {
        JSONObject customer = new JSONObject();
        String mobile = String.format("1370000%04d", ++customers);
        customer.put("mobile", mobile);
        customer.put("password", "pass1234");
        customer.put("name", "小林");
        int cid = store.table("customer").insert(customer).getIntValue("id");
        AppSession.loginWithPassword(RuntimeEnvironment.application, mobile, "pass1234", null);
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == cid);
        return cid;
    }

    private JSONObject invitation(int cid, String title, int version) {
        JSONObject invitation = new JSONObject();
        invitation.put("cid", cid);
        invitation.put("theme", "Spring");
        invitation.put("title", title);
        invitation.put("updateVersion", version);
        invitation.put("pages", new JSONArray());
        return store.table("invitation").insert(invitation);
    }

    private RecyclerView openList(int rows) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentNavigator.openInvitationMain(from);
        RecyclerView list = follow(from, InvitationMainActivity.class).findViewById(R.id.rv_invitation);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listShowsTheCallersInvitationsAndTheCreateSlot() {
        int cid = login();
        invitation(cid, "我们的婚礼", 0);
        invitation(cid, "订婚宴", 0);
        invitation(cid + 1000, "别人的", 0);

        RecyclerView list = openList(3);
        assertEquals("我们的婚礼", title(list, 0));
        assertEquals("订婚宴", title(list, 1));
        assertNull(list.getChildAt(2).findViewById(R.id.tv_name));
    }

    @Test
    public void createSlotGoesAtFiveInvitations() {
        int cid = login();
        for (int i = 0; i < 5; i++) invitation(cid, "喜帖" + i, 0);
        assertEquals("喜帖4", title(openList(5), 4));
    }

    @Test
    public void openingAnInvitationFollowsTheServersVersionCode() {
        int cid = login();
        JSONObject locked = invitation(cid, "锁定", 0);
        locked.put("locked", true);
        JSONObject gone = invitation(cid, "已删", 0);
        JSONObject stale = invitation(cid, "旧版", 2);
        Invitation local = new Invitation();
        local.setId(stale.getIntValue("id"));
        local.setTheme("Spring");
        local.setPages(new ArrayList<>());
        InvitationHelper.saveInvitation(local);
        RecyclerView list = openList(4);
        Activity main = (Activity) list.getContext();
        gone.put("deleted", true);

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        waitFor("both refusals", () -> store.table("invitation").get(gone.getIntValue("id")) != null);
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());

        list.getChildAt(2).performClick();
        waitFor("the loading screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(2, InvitationHelper.loadInvitation(local.getId()).getUpdateVersion());
        follow(main, InvitationLoadingActivity.class);
    }
}
