package com.prireno.community;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.community.DiscoverPostDisperseActivity;
import com.selnoto.android.ui.community.DiscoverPostTopicTypeActivity;
import com.selnoto.android.ui.community.GiftDetailActivity;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.react.module.TopicModule;
import com.selnoto.android.widget.emoji.EmojiRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class CommunityTest extends UserTest {

    private DiscoverPostDisperseActivity openSharePost() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.application);
        context.onHostResume(host);
        Thread bridge = new Thread(() -> new TopicModule(context).post(0, "share", args -> { }));
        bridge.setDaemon(true);
        bridge.start();
        waitFor("the topic type screen", () -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return follow(follow(host, DiscoverPostTopicTypeActivity.class), DiscoverPostDisperseActivity.class);
    }

    @Test
    public void aSharePostReachesTheServer() {
        int cid = login("13900001101");
        DiscoverPostDisperseActivity post = openSharePost();
        ((EditText) post.findViewById(R.id.et_content)).setText("今天去海边拍了婚纱照");
        post.findViewById(R.id.btn_ok).performClick();
        waitFor("the post", post::isFinishing);
        JSONObject topic = AppServer.get().store.table("topic").first(t -> t.getIntValue("cid") == cid);
        assertEquals("今天去海边拍了婚纱照", topic.getString("content"));
    }

    @Test
    public void aDiscussionPostReachesTheServer() {
        int cid = login("13900001106");
        Activity host = Robolectric.setupActivity(Activity.class);
        DiscoverPostDisperseActivity.start(host, "discuss", 0, 1);
        DiscoverPostDisperseActivity post = follow(host, DiscoverPostDisperseActivity.class);
        ((EditText) post.findViewById(R.id.et_content)).setText("婚礼当天下雨怎么办");
        post.findViewById(R.id.btn_ok).performClick();
        waitFor("the post", post::isFinishing);
        assertEquals("discuss", AppServer.get().store.table("topic").first(t -> t.getIntValue("cid") == cid).getString("type"));
    }

    @Test
    public void anEmojiReplacesATextSelectedBackwards() {
        login("13900001105");
        Activity host = Robolectric.setupActivity(Activity.class);
        DiscoverPostDisperseActivity.start(host, "share", 0, 1);
        DiscoverPostDisperseActivity post = follow(host, DiscoverPostDisperseActivity.class);
        EditText content = post.findViewById(R.id.et_content);
        content.setText("今天去海边");
        post.findViewById(R.id.iv_add_emoji).performClick();
        waitFor("the emoji panel", () -> post.findViewById(R.id.emoji_panel).isShown());
        content.requestFocus();
        content.setSelection(4, 2);
        ((ViewGroup) post.findViewById(R.id.gl_emoji)).getChildAt(0).performClick();
        assertEquals("今天" + EmojiRepository.getEmojis().get(0).text + "边", content.getText().toString());
    }

    @Test
    public void draftsAreKeptPerUser() {
        login("13900001102");
        DiscoverPostDisperseActivity post = openSharePost();
        ((EditText) post.findViewById(R.id.et_content)).setText("草稿内容");
        post.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("草稿内容", ((EditText) openSharePost().findViewById(R.id.et_content)).getText().toString());

        post = openSharePost();
        ((EditText) post.findViewById(R.id.et_content)).setText("草稿内容");
        post.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        login("13900001103");
        assertEquals("", ((EditText) openSharePost().findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void pointsListGiftsAndExchangeOne() {
        int cid = login("13900001104");
        JSONObject history = new JSONObject();
        history.put("cid", cid);
        history.put("point", 120);
        history.put("remark", "签到");
        AppServer.get().store.table("pointHistory").insert(history);
        JSONObject gift = new JSONObject();
        gift.put("productName", "喜糖礼盒");
        gift.put("point", 100);
        AppServer.get().store.table("pointGift").insert(gift);

        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 4)).setup().get();
        home.findViewById(R.id.home_mine_points).performClick();
        MyPointsActivity points = follow(home, MyPointsActivity.class);
        LinearLayout gifts = points.findViewById(R.id.ll_gifts);
        waitFor("the points", () -> "120".equals(((TextView) points.findViewById(R.id.tv_points)).getText().toString()));
        waitFor("the gifts", () -> gifts.getChildCount() == AppServer.get().store.table("pointGift").all().size());
        gifts.getChildAt(gifts.getChildCount() - 1).performClick();
        GiftDetailActivity detail = follow(points, GiftDetailActivity.class);
        waitFor("the gift", () -> "喜糖礼盒".equals(((TextView) detail.findViewById(R.id.tv_gift_name)).getText().toString()));
        detail.findViewById(R.id.tv_to_exchange_gift).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the exchange", () -> AppServer.get().store.table("pointExchange").where(e -> e.getIntValue("cid") == cid).size() == 1);
        waitFor("the button", () -> "已兑换".equals(((TextView) detail.findViewById(R.id.tv_to_exchange_gift)).getText().toString()));
    }
}
