package com.prireno.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalEditActivity;
import com.selnoto.android.ui.personal.PersonalAppendInfoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends MineTest {

    @Test
    public void newUserCompletesInfoAndAvatar() throws Exception {
        JSONObject customer = store.table("customer").insert(new JSONObject().fluentPut("mobile", "13900000031")
                .fluentPut("password", "pass1234").fluentPut("new", true));
        DalneLixApplicationLike.user = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", true)).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13900000031");
        ((EditText) login.findViewById(R.id.et_password)).setText("pass1234");
        login.findViewById(R.id.tv_next).performClick();
        waitFor("the info screen", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        PersonalAppendInfoActivity info = follow(login, PersonalAppendInfoActivity.class);

        pickAvatar(info, R.id.login_complete_avatar, customer);

        ((EditText) info.findViewById(R.id.login_complete_name)).setText("小王");
        ((RadioGroup) info.findViewById(R.id.login_complete_sex)).getChildAt(1).performClick();
        info.findViewById(R.id.login_complete_commit).performClick();
        waitFor("the info", info::isFinishing);
        assertEquals("小王", customer.getString("name"));
        assertEquals("女", customer.getString("sex"));
        assertEquals(customer.getString("headImageFileName"), DalneLixApplicationLike.user.getHeadImageFileName());
    }

    /** Taps the avatar, picks a photo and waits for it to be uploaded as the customer's head image. */
    private void pickAvatar(Activity screen, int avatar, JSONObject customer) throws Exception {
        screen.findViewById(avatar).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the avatar", () -> customer.getString("headImageFileName") != null);
        assertTrue(store.uploads.containsKey(customer.getString("headImageFileName")));
    }

    @Test
    public void editsTheNameAndWeddingDateKeepingTheAvatarForPoints() {
        store.table("pointTask").insert(new JSONObject().fluentPut("task", "setName").fluentPut("name", "设置昵称").fluentPut("point", 10).fluentPut("limit", 1));
        store.table("pointTask").insert(new JSONObject().fluentPut("task", "setWeddingDate").fluentPut("name", "设置婚期").fluentPut("point", 20).fluentPut("limit", 1));
        HomeActivity home = mineTab("13900000032");
        user.put("headImageFileName", "customer/old.jpg");
        PersonalEditActivity edit = open(home, R.id.home_mine_avatar_layout, PersonalEditActivity.class);
        edit.findViewById(R.id.personal_edit_name_layout).performClick();
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("text", "小李"));
        waitFor("the name", () -> "小李".equals(user.getString("name")));
        waitFor("the name shown", () -> "小李".equals(((TextView) edit.findViewById(R.id.personal_edit_name)).getText().toString()));
        assertEquals("customer/old.jpg", user.getString("headImageFileName"));
        edit.findViewById(R.id.personal_edit_wedding_date_layout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the points", () -> store.table("pointHistory").where(h -> h.getIntValue("cid") == user.getIntValue("id"))
                .stream().mapToInt(h -> h.getIntValue("point")).sum() == 30);
    }

    @Test
    public void changesTheAvatarAndLogsOut() throws Exception {
        HomeActivity home = mineTab("13900000033");
        PersonalEditActivity edit = open(home, R.id.home_mine_avatar_layout, PersonalEditActivity.class);
        pickAvatar(edit, R.id.personal_edit_avatar_layout, user);

        edit.findViewById(R.id.personal_edit_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the logout", edit::isFinishing);
        assertFalse(DalneLixApplicationLike.isLogin());
    }

    @Test
    public void bindsWeChatHeldByAnotherAccount() {
        JSONObject other = store.table("customer").insert(new JSONObject().fluentPut("mobile", "13900000035").fluentPut("wechatUnionId", "union34"));
        HomeActivity home = mineTab("13900000034");
        PersonalEditActivity edit = open(home, R.id.home_mine_avatar_layout, PersonalEditActivity.class);
        edit.findViewById(R.id.personal_edit_wx_layout).performClick();
        HashMap<String, Object> response = new HashMap<>();
        response.put("unionid", "union34");
        LocalBroadcastManager.getInstance(edit).sendBroadcast(new Intent("com.prireno.wx.entry").putExtra("result", 0).putExtra("response", response));
        waitFor("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the binding", () -> "union34".equals(user.getString("wechatUnionId")));
        assertNull(other.getString("wechatUnionId"));
    }
}
