package com.prireno.circle;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.circle.CircleContentDetailActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.circle.CircleMessageActivity;
import com.selnoto.android.ui.circle.CircleProductActivity;
import com.selnoto.android.ui.circle.CircleProductSettingActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.common.mini.domain.MiniCirclePost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleProductMessageTest extends CircleTestBase {

    @Test
    public void showAProduct() {
        JSONObject creator = customer("13900000731", "阿豪");
        JSONObject circle = circle(creator);
        JSONObject album = new JSONObject();
        album.put("cid", creator.getIntValue("id"));
        album.put("name", "我们的微相册");
        table("album").insert(album);
        loginWithCircles(creator);
        CircleMainActivity main = CircleFeedTest.open(circle);
        main.findViewById(R.id.circle_main_head_share).performClick();
        ActivityController<CircleProductActivity> shown = Robolectric.buildActivity(CircleProductActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        CircleProductActivity products = shown.get();
        assertEquals(View.VISIBLE, products.findViewById(R.id.circle_product_micro_album_setting).getVisibility());
        products.findViewById(R.id.circle_product_micro_album_setting).performClick();
        shown.pause().stop();
        CircleProductSettingActivity setting = follow(products, CircleProductSettingActivity.class);
        ListView list = (ListView) setting.findViewById(R.id.circle_product_setting_list);
        waitFor("the albums", () -> list.getAdapter().getCount() == 1);
        CircleMembersTest.tap(setting.findViewById(R.id.circle_product_setting_show_switch));
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor("saved", setting::isFinishing);
        assertEquals(album.getIntValue("id"), circle.getIntValue("albumId"));
        shown.restart().resume();

        products.findViewById(R.id.circle_product_micro_album).performClick();
        Intent web = Shadows.shadowOf(products).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.toUri(0).contains("/" + album.getIntValue("id") + "?version="));

        JSONObject invitation = table("invitation").insert(new JSONObject().fluentPut("cid", creator.getIntValue("id")).fluentPut("title", "我们的喜帖"));
        products.findViewById(R.id.circle_product_wfchat_invitation_setting).performClick();
        CircleProductSettingActivity invitations = follow(products, CircleProductSettingActivity.class);
        ListView invitationList = (ListView) invitations.findViewById(R.id.circle_product_setting_list);
        waitFor("the invitations", () -> invitationList.getAdapter().getCount() == 1);
        assertEquals("我们的喜帖", ((TextView) invitationList.getAdapter().getView(0, null, invitationList)).getText().toString());
        CircleMembersTest.tap(invitations.findViewById(R.id.circle_product_setting_show_switch));
        invitations.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor("saved", invitations::isFinishing);
        assertEquals(invitation.getIntValue("id"), circle.getIntValue("invitationId"));
    }

    @Test
    public void messagesAndTheirUnreadCount() {
        JSONObject creator = customer("13900000741", "阿森");
        JSONObject circle = circle(creator);
        JSONObject guest = customer("13900000742", "小唐");
        member(circle, guest, "normal", "伴娘");
        JSONObject post = CircleFeedTest.post(circle, creator, 0, "敬茶");
        JSONObject message = new JSONObject();
        message.put("senderCid", guest.getIntValue("id"));
        message.put("receiverCid", creator.getIntValue("id"));
        message.put("circleId", circle.getIntValue("id"));
        message.put("postId", post.getIntValue("id"));
        message.put("type", "comment");
        message.put("content", "真好看");
        table("circleMessage").insert(message);
        loginWithCircles(creator);
        // the push of a circle message counts one unread
        MessageService service = Robolectric.buildService(MessageService.class,
                new Intent().putExtra("tag", "CircleUnreadMessage")).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));

        CircleMainActivity main = CircleFeedTest.open(circle);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.circle_main_container).getView();
        waitFor("the unread mark", () -> page.findViewById(R.id.circle_main_menu_message_unread).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.circle_main_menu_message_layout).performClick();
        CircleMessageActivity messages = follow(main, CircleMessageActivity.class);
        ListView list = ((RefreshListView) messages.findViewById(R.id.circle_message_list)).getListView();
        waitFor("the message", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.getIntValue("id"), ((MiniCirclePost) detail.getSerializableExtra("circlePost")).getId());
    }
}
