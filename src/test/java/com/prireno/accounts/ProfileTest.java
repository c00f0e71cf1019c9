package com.prireno.accounts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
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

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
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

        info.findViewById(R.id.login_complete_avatar).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Shadows.shadowOf(info).receiveResult(Shadows.shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the avatar", () -> customer.getString("headImageFileName") != null);
        assertTrue(store.uploads.containsKey(customer.getString("headImageFileName")));

        ((EditText) info.findViewById(R.id.login_complete_name)).setText("小王");
        info.findViewById(R.id.login_complete_commit).performClick();
        waitFor("the info", info::isFinishing);
        assertEquals("小王", customer.getString("name"));
        assertEquals(customer.getString("headImageFileName"), DalneLixApplicationLike.user.getHeadImageFileName());
    }

    @Test
    public void editsTheNameFromTheMineTab() {
        HomeActivity home = mineTab("13900000032");
        PersonalEditActivity edit = open(home, R.id.home_mine_avatar_layout, PersonalEditActivity.class);
        edit.findViewById(R.id.personal_edit_name_layout).performClick();
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("text", "小李"));
        waitFor("the name", () -> "小李".equals(user.getString("name")));
        waitFor("the name shown", () -> "小李".equals(((TextView) edit.findViewById(R.id.personal_edit_name)).getText().toString()));
    }
}
