package com.prireno.invitations;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.tool.invitation.activity.InvitationApplyCodeActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationCommentActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationLoadingActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMainActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationOverviewActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationThemeListActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationThemePreviewActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationWeddingInfoActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.InvitationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InvitationTest extends InvitationAppTest {

    @Test
    public void aThemeBecomesANewInvitationWhoseWeddingInfoIsAskedFirst() {
        int cid = login();
        InvitationMainActivity main = openMain();
        waitFor("the empty list", () -> main.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        Intent[] started = new Intent[1];
        main.findViewById(R.id.btn_create).performClick();
        InvitationApplyCodeActivity apply = next(main, InvitationApplyCodeActivity.class, started);
        ((EditText) apply.findViewById(R.id.et_code)).setText("AB12CD34EF");
        Shadows.shadowOf(apply).clickMenuItem(R.id.tv_next);
        back(main, started[0], apply);

        InvitationThemeListActivity themes = follow(main, InvitationThemeListActivity.class);
        RecyclerView grid = themes.findViewById(R.id.rv_theme);
        waitFor("the themes", () -> grid.getChildCount() == 3 && "春日".equals(title(grid, 0)));
        grid.getChildAt(0).performClick();
        waitFor("the preview", () -> Shadows.shadowOf(themes).peekNextStartedActivity() != null);
        InvitationThemePreviewActivity preview = next(themes, InvitationThemePreviewActivity.class, started);
        TextView use = preview.findViewById(R.id.tv_use_theme);
        preview.findViewById(R.id.pb_download).performClick();
        waitFor("the theme files", () -> "新建喜帖".equals(use.getText().toString()));
        preview.findViewById(R.id.pb_download).performClick();
        waitFor("the loading screen", () -> Shadows.shadowOf(preview).peekNextStartedActivity() != null);
        InvitationLoadingActivity loading = next(preview, InvitationLoadingActivity.class, started);
        waitFor("the invitation files", loading::isFinishing);
        back(preview, started[0], loading);

        JSONObject made = store.table("invitation").first(i -> i.getIntValue("cid") == cid);
        assertEquals("Spring", made.getString("theme"));
        InvitationOverviewActivity overview = follow(preview, InvitationOverviewActivity.class);
        assertTrue(((EditText) overview.findViewById(R.id.et_name)).getText().toString().startsWith("春日"));
        InvitationWeddingInfoActivity info = follow(overview, InvitationWeddingInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_bridegroom)).setText("小林");
        ((EditText) info.findViewById(R.id.et_bride)).setText("小周");
        info.findViewById(R.id.tv_ok).performClick();
        waitFor("the wedding info", info::isFinishing);
        assertEquals("小周", made.getString("bride"));
        assertEquals("小周", InvitationHelper.loadInvitation(made.getIntValue("id")).getBride());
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
    public void blessingsAreListedAndOneIsHidden() {
        int cid = login();
        JSONObject invitation = invitation(cid, "我们的婚礼", 0);
        JSONObject comment = store.table("invitationComment").insert(new JSONObject().fluentPut("invitationId", invitation.getIntValue("id"))
                .fluentPut("nickName", "王阿姨").fluentPut("content", "百年好合").fluentPut("createTime", System.currentTimeMillis()));
        RecyclerView list = openList(2);
        list.getChildAt(0).findViewById(R.id.tv_comment).performClick();
        RecyclerView rows = follow((Activity) list.getContext(), InvitationCommentActivity.class).findViewById(R.id.rv_comment);
        waitFor("the blessing", () -> rows.getChildCount() == 1);
        assertEquals("百年好合", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.tv_not_public).performClick();
        waitFor("the hidden blessing", () -> "公开".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_not_public)).getText().toString()));
        assertTrue(comment.getBooleanValue("hidden"));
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
        list.getChildAt(2).performClick();
        waitFor("the loading screen and both notices", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null
                && ShadowToast.showedToast("喜帖被锁") && ShadowToast.showedToast("喜帖已删"));
        assertEquals(2, InvitationHelper.loadInvitation(local.getId()).getUpdateVersion());
        assertEquals(local.getId(), follow(main, InvitationLoadingActivity.class).getIntent().getIntExtra("id", 0));
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
    }
}
