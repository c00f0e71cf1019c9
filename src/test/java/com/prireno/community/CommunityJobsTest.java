package com.prireno.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.UploadRoutes;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.community.CommunityMessageActivity;
import com.selnoto.android.ui.community.CommunityQuestActivity;
import com.selnoto.android.ui.community.CommunityScoreHistoryActivity;
import com.selnoto.android.ui.community.ExchangedGiftsActivity;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.ui.isay.IsayDetailActivity;
import com.selnoto.android.ui.isay.IsayMineActivity;
import com.selnoto.android.ui.isay.IsayPlayActivity;
import com.selnoto.android.ui.wiki.EntryMapActivity;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class CommunityJobsTest extends UserTest {

    private static JSONObject insert(String table, Object... keysAndValues) {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return AppServer.get().store.table(table).insert(row);
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private static int timerThreads() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().startsWith("Timer-")) timers++;
        return timers;
    }

    @Test
    public void communityMessagesListTheCommentsOnMyPosts() {
        int cid = login("13900001501");
        insert("discoverMessage", "cid", cid, "type", "comment", "name", "小美", "content", "评论了你", "topicTitle", "海边婚纱照", "createTime", 1766000000000L);
        insert("discoverMessage", "cid", cid, "type", "up", "name", "小丽", "content", "赞了你", "createTime", 1766000000000L);
        Activity host = Robolectric.setupActivity(Activity.class);
        CommunityMessageActivity.start(host, "comment");
        CommunityMessageActivity messages = follow(host, CommunityMessageActivity.class);
        assertEquals("收到的评论", messages.getTitle().toString());
        waitFor("the comment", () -> messages.findViewById(R.id.tv_behaviour) != null
                && "评论了你".equals(((TextView) messages.findViewById(R.id.tv_behaviour)).getText().toString()));
    }

    @Test
    public void pointsShowQuestsHistoryAndExchangedGifts() {
        int cid = login("13900001502");
        insert("pointTask", "type", "newbie", "name", "完善资料", "point", 20, "limit", 1);
        insert("pointTask", "type", "daily", "name", "签到", "point", 5, "limit", 1);
        insert("pointHistory", "cid", cid, "point", 30, "remark", "发帖", "createTime", 1766000000000L);
        JSONObject coupon = new JSONObject();
        coupon.put("name", "请柬套装兑换券");
        coupon.put("couponType", "StoreGift");
        JSONObject gift = insert("pointGift", "productName", "请柬套装", "point", 10, "coupon", coupon, "validTime", 1798761600000L);
        insert("pointExchange", "cid", cid, "giftId", gift.getIntValue("id"));
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class,
                new Intent(RuntimeEnvironment.application, MyPointsActivity.class)).setup().get();

        points.findViewById(R.id.tv_quest).performClick();
        CommunityQuestActivity quests = follow(points, CommunityQuestActivity.class);
        waitFor("two quests under their two headings", () -> count(quests, R.id.recycler) == 4);
        points.findViewById(R.id.tv_score_history).performClick();
        CommunityScoreHistoryActivity history = follow(points, CommunityScoreHistoryActivity.class);
        waitFor("the heading, one change and the list end", () -> ((RefreshRecyclerView) history.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        points.findViewById(R.id.tv_exchanged_gifts).performClick();
        ExchangedGiftsActivity exchanged = follow(points, ExchangedGiftsActivity.class);
        waitFor("the exchanged gift and the list end", () -> ((RefreshRecyclerView) exchanged.findViewById(R.id.rv_exchanged_gift_list)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void anExchangedGiftWithoutValidTimeShowsAsLongValid() {
        int cid = login("13900001504");
        JSONObject coupon = new JSONObject();
        coupon.put("name", "喜糖兑换券");
        coupon.put("couponType", "StoreGift");
        JSONObject gift = insert("pointGift", "productName", "喜糖", "point", 10, "coupon", coupon);
        insert("pointExchange", "cid", cid, "giftId", gift.getIntValue("id"));
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class,
                new Intent(RuntimeEnvironment.application, MyPointsActivity.class)).setup().get();
        points.findViewById(R.id.tv_exchanged_gifts).performClick();
        ExchangedGiftsActivity exchanged = follow(points, ExchangedGiftsActivity.class);
        waitFor("the gift's valid time", () -> exchanged.findViewById(R.id.personal_coupon_item_usable_valid) != null
                && "长期有效".equals(((TextView) exchanged.findViewById(R.id.personal_coupon_item_usable_valid)).getText().toString()));
    }

    @Test
    public void wikiMainShowsEntriesAndOpensTheirMap() {
        insert("wikiEntry", "name", "筹备", "parentId", 0, "featured", true);
        JSONObject banquet = insert("wikiEntry", "name", "婚宴", "parentId", 0);
        insert("wikiEntry", "name", "婚宴菜单", "parentId", banquet.getIntValue("id"));
        insert("wikiBanner", "image", "http://img.example/banner.jpg", "title", "婚礼百科");
        ActivityController<WikiMainActivity> wiki = openWiki();
        WikiMainActivity main = wiki.get();
        List<JSONObject> tops = AppServer.get().store.table("wikiEntry").where(e -> e.getIntValue("parentId") == 0);
        waitFor("the entry grid", () -> main.findViewById(R.id.tl_entries) != null
                && ((TableLayout) main.findViewById(R.id.tl_entries)).getChildCount() == (tops.size() + 2) / 3);
        TableLayout grid = main.findViewById(R.id.tl_entries);
        int index = tops.indexOf(banquet);
        ((ViewGroup) grid.getChildAt(index / 3)).getChildAt(index % 3).performClick();
        EntryMapActivity map = follow(main, EntryMapActivity.class);
        assertEquals(tops.size(), count(map, R.id.rv_categories));
        assertEquals("its heading and its one entry", 2, count(map, R.id.rv_first_level_entries));
        wiki.pause().stop().destroy();
    }

    @Test
    public void mySaysAreListedEditedAndPlayed() {
        int cid = login("13900001503");
        JSONObject license = insert("license", "sn", "QX2027", "used", true, "cid", cid);
        JSONObject say = insert("invitationSay", "cid", cid, "licenseId", license.getIntValue("id"), "sn", "QX2027", "title", "我们结婚啦",
                "imageFileName", "isay/image/a", "recordFileName", "isay/record/a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UploadRoutes.url("isay/record/a")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        IsayMineActivity mine = Robolectric.buildActivity(IsayMineActivity.class,
                new Intent(RuntimeEnvironment.application, IsayMineActivity.class)).setup().get();
        waitFor("my says", () -> count(mine, R.id.rv_mine) == 1);
        RecyclerView list = mine.findViewById(R.id.rv_mine);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        IsayDetailActivity detail = follow(mine, IsayDetailActivity.class);
        EditText title = detail.findViewById(R.id.et_name);
        waitFor("the say", () -> "我们结婚啦".equals(title.getText().toString()));
        title.setText("十月一日见");
        detail.findViewById(R.id.tv_save).performClick();
        waitFor("the update", () -> "十月一日见".equals(AppServer.get().store.table("invitationSay").get(say.getIntValue("id")).getString("title")));
        waitFor("the answer", detail::isFinishing);
        IsayMineActivity again = follow(detail, IsayMineActivity.class);

        IsayPlayActivity play = Robolectric.buildActivity(IsayPlayActivity.class,
                new Intent(RuntimeEnvironment.application, IsayPlayActivity.class).putExtra("sayId", say.getIntValue("id"))).setup().get();
        waitFor("the title", () -> "十月一日见".equals(play.getTitle().toString()));
    }

    @Test
    public void closingThePlayScreenStopsItsProgressTimer() {
        int cid = login("13900001505");
        JSONObject say = insert("invitationSay", "cid", cid, "title", "我们结婚啦", "imageFileName", "isay/image/b", "recordFileName", "isay/record/b");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UploadRoutes.url("isay/record/b")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        int timers = timerThreads();
        ActivityController<IsayPlayActivity> play = Robolectric.buildActivity(IsayPlayActivity.class,
                new Intent(RuntimeEnvironment.application, IsayPlayActivity.class).putExtra("sayId", say.getIntValue("id"))).setup();
        waitFor("the title", () -> "我们结婚啦".equals(play.get().getTitle().toString()));
        play.pause().stop().destroy();
        waitFor("the progress timer to stop", () -> timerThreads() == timers);
    }

    @Test
    public void aSaysInvitationEntryOpensTheInvitation() {
        int cid = login("13900001509");
        JSONObject say = insert("invitationSay", "cid", cid, "title", "我们结婚啦", "invitationId", 31,
                "imageFileName", "isay/image/b", "recordFileName", "isay/record/b");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UploadRoutes.url("isay/record/b")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        IsayPlayActivity play = Robolectric.buildActivity(IsayPlayActivity.class,
                new Intent(RuntimeEnvironment.application, IsayPlayActivity.class).putExtra("sayId", say.getIntValue("id"))).setup().get();
        waitFor("the title", () -> "我们结婚啦".equals(play.getTitle().toString()));
        play.findViewById(R.id.invitation_play_ei).performClick();
        assertEquals(ServerConfig.invitationUrl + "/31", Shadows.shadowOf(play).getNextStartedActivity().getDataString());
    }
}
