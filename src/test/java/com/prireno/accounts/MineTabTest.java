package com.prireno.accounts;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.util.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class MineTabTest extends AppTest {

    @Test
    public void mineTabShowsTheUserAndUnreadMessages() {
        JSONObject customer = new JSONObject();
        customer.put("mobile", "13900000001");
        customer.put("password", "pass1234");
        customer.put("name", "小周");
        AppServer.get().store.table("customer").insert(customer);
        DalneLixApplicationLike.user = null;
        AppSession.finishAllActivities();
        AppSession.loginWithPassword(RuntimeEnvironment.application, "13900000001", "pass1234", null);
        waitFor("login", DalneLixApplicationLike::isLogin);
        MessageService service = Robolectric.buildService(MessageService.class,
                new Intent().putExtra("tag", "InvitationMessage")).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 4)).setup().get();
        waitFor("the name", () -> "小周".equals(((TextView) home.findViewById(R.id.home_mine_name)).getText().toString()));
        waitFor("the unread dot", () -> home.findViewById(R.id.home_mine_notify_notify).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_mine_personal_notify).performClick();
        PersonalNotificationActivity notifications = follow(home, PersonalNotificationActivity.class);
        waitFor("the count", () -> "1".equals(((TextView) notifications.findViewById(R.id.personal_notification_invitation_count)).getText().toString()));
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.personal_notification_invitation_count).getVisibility());
    }
}
