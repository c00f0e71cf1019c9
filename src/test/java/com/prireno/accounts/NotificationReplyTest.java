package com.prireno.accounts;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.MessageServiceInterface;
import com.prireno.R;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.circle.CircleMessageActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.personal.PersonalNotificationEiActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationReplyTest extends MineTest {

    @Test
    public void guestRepliesAreListedAndMarkedRead() throws Exception {
        HomeActivity home = mineTab("13900000091");
        JSONObject invitation = store.table("invitation").insert(new JSONObject().fluentPut("cid", user.getIntValue("id")).fluentPut("title", "我们的婚礼"));
        JSONObject reply = store.table("invitationAttendance").insert(new JSONObject().fluentPut("invitationId", invitation.getIntValue("id")).fluentPut("guestName", "王阿姨")
                .fluentPut("status", "参加").fluentPut("attendCount", 3).fluentPut("content", "百年好合").fluentPut("createTime", 1590969600000L));
        MessageService service = Robolectric.buildService(MessageService.class, new Intent().putExtra("tag", "InvitationMessage")).create().startCommand(0, 1).get();
        MessageServiceInterface messages = MessageServiceInterface.Stub.asInterface(service.onBind(null));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(null));

        PersonalNotificationActivity notifications = open(home, R.id.home_mine_personal_notify, PersonalNotificationActivity.class);
        waitFor("the count", () -> "1".equals(((TextView) notifications.findViewById(R.id.personal_notification_invitation_count)).getText().toString()));
        PersonalNotificationEiActivity replies = open(notifications, R.id.personal_notification_invitation, PersonalNotificationEiActivity.class);
        AutoRefreshRecyclerView<?> list = (AutoRefreshRecyclerView<?>) replies.findViewById(R.id.personal_notification_ei_recycler);
        waitFor("the reply", () -> row(list) != null && "王阿姨".equals(((TextView) row(list).findViewById(R.id.name)).getText().toString()));
        View row = row(list);
        assertEquals("出席3人", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("在 我们的婚礼 送上祝福 百年好合", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.read).getVisibility());
        assertTrue(reply.getBooleanValue("read"));
        assertEquals(0, messages.getTagCount("InvitationMessage"));
        open(notifications, R.id.personal_notification_circle, CircleMessageActivity.class);
    }

    private static View row(AutoRefreshRecyclerView<?> list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
