package com.prireno.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.prireno.R;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.react.module.DiaryModule;
import com.selnoto.android.ui.react.module.MessageModule;
import com.selnoto.android.ui.time.CreateDiaryGroupActivity;
import com.selnoto.android.ui.time.DiaryGroupSettingActivity;
import com.selnoto.android.ui.time.DiaryPostActivity;
import com.selnoto.android.ui.time.HomeWeddingTimeFragment;
import com.selnoto.android.ui.time.SetDiaryVisibilityActivity;
import com.selnoto.android.ui.time.TimeCostPostActivity;
import com.selnoto.android.ui.time.TimeInfoCreateActivity;
import com.selnoto.android.ui.time.TimeMessageReplyActivity;
import com.selnoto.android.ui.time.TimeOtherLoverActivity;
import com.selnoto.android.ui.time.TimeRambleActivity;
import com.selnoto.android.ui.time.TimeRemarkActivity;
import com.selnoto.android.ui.time.TimeSettingActivity;
import com.selnoto.android.ui.time.TimeTaskPostActivity;
import com.selnoto.android.ui.time.WeddingTimeMessageActivity;
import com.selnoto.android.ui.tool.PickCloudImageActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeddingTimeTest extends TimeTest {

    @Test
    public void timelineListsTheCouplesRecordsAndPollsForNewOnes() {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        post(partner, loverId(), "第一次见面");
        fragment.perform();
        RecyclerView list = ((com.selnoto.android.widget.SwipeRefreshRecyclerView) fragment.getView().findViewById(R.id.rv_timeline)).getRecyclerView();
        waitFor("the record", () -> textIn(list).contains("第一次见面"));
        post(partner, loverId(), "今天去看了婚纱");
        View newRecords = fragment.getView().findViewById(R.id.btn_new_time_record);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        waitFor("the new-record button", () -> newRecords.getVisibility() == View.VISIBLE);
        newRecords.performClick();
        waitFor("the new record", () -> textIn(list).contains("今天去看了婚纱") && textIn(list).contains("第一次见面"));
    }

    @Test
    public void withoutAPartnerTheTimelineAsksToInviteOne() {
        store().table("customerGroup").all().get(0).remove("partner");
        HomeActivity home = home(2);
        HomeWeddingTimeFragment fragment = (HomeWeddingTimeFragment) home.getSupportFragmentManager().getFragments().get(0);
        waitFor("the single view", () -> textIn(fragment.getView().findViewById(R.id.flipper_anniversary_tips)).contains("一个人也挺好的"));
        fragment.getView().findViewById(R.id.view_not_bind).performClick();
        follow(home, InviteSpouseActivity.class);
    }

    /** Opens the entry form through the timeline's post button and its chooser. */
    private static TimeInfoCreateActivity openEntryPost(HomeActivity home) {
        home.findViewById(R.id.home_footer_wedding_time_post).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
        return follow(home, TimeInfoCreateActivity.class);
    }

    @Test
    public void addAnEntryPostsItThroughTheService() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        TimeInfoCreateActivity create = openEntryPost(home[0]);
        ((EditText) create.findViewById(R.id.et_content)).setText("试穿了礼服");
        create.findViewById(R.id.emoji_happy).performClick();
        create.findViewById(R.id.img_pick_photo).performClick();
        pickPhoto(create);
        create.findViewById(R.id.tv_post_time).performClick();
        runPostService();
        waitFor("the post", () -> !store().table("timePost").all().isEmpty());
        JSONObject saved = store().table("timePost").all().get(0);
        assertEquals("试穿了礼服", saved.getString("content"));
        assertEquals("smile", saved.getString("mood"));
        assertTrue(AppServer.get().store.uploads.containsKey(saved.getJSONArray("images").getJSONObject(0).getString("url")));
        assertEquals(1, store().table("timeRecord").where(r -> r.getIntValue("loverId") == loverId()).size());
    }

    @Test
    public void photosPickedAfterTurningFromTheCloudAlbumToTheLocalOneAreAttached() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        TimeInfoCreateActivity create = openEntryPost(home[0]);
        create.findViewById(R.id.img_pick_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cloud).performClick();
        PickCloudImageActivity cloud = follow(create, PickCloudImageActivity.class);
        cloud.findViewById(R.id.btn_to_local).performClick();
        returnTo(create, cloud);
        android.content.Intent pick = Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(com.selnoto.android.ui.tool.PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        java.util.ArrayList<android.net.Uri> photos = new java.util.ArrayList<>();
        photos.add(android.net.Uri.parse("file:///sdcard/DCIM/wedding.jpg"));
        Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().putParcelableArrayListExtra("photoList", photos));
        assertTrue(create.findViewById(R.id.tv_post_time).isEnabled());
    }

    @Test
    public void aPhotoDeleteTappedTwiceRemovesThePhotoOnce() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        TimeInfoCreateActivity create = openEntryPost(home[0]);
        create.findViewById(R.id.img_pick_photo).performClick();
        pickPhoto(create);
        RecyclerView images = create.findViewById(R.id.rv_attached_images);
        waitFor("the photo", () -> images.findViewHolderForAdapterPosition(0) != null);
        View delete = images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_image);
        delete.performClick();
        delete.performClick();
        assertFalse(create.findViewById(R.id.tv_post_time).isEnabled());
    }

    @Test
    public void addACostWithTheNumberKeyboard() {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        home[0].findViewById(R.id.home_footer_wedding_time_post).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cost).performClick();
        TimeCostPostActivity post = follow(home[0], TimeCostPostActivity.class);
        ((EditText) post.findViewById(R.id.et_name)).setText("婚纱定金");
        for (int key : new int[]{R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_0, R.id.tv_number_0, R.id.tv_number_add,
                R.id.tv_number_3, R.id.tv_number_0, R.id.tv_number_0, R.id.iv_number_ok}) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            post.findViewById(key).performClick();
        }
        runPostService();
        waitFor("the cost", () -> !store().table("timeCost").all().isEmpty());
        JSONObject cost = store().table("timeCost").all().get(0);
        assertEquals("婚纱定金", cost.getString("content"));
        assertEquals(150000, cost.getLongValue("cost"));
        assertEquals("其他", cost.getString("category"));
    }

    @Test
    public void aCostWorkedOutWithCentsIsSavedToTheCent() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        home[0].findViewById(R.id.home_footer_wedding_time_post).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cost).performClick();
        TimeCostPostActivity post = follow(home[0], TimeCostPostActivity.class);
        ((EditText) post.findViewById(R.id.et_name)).setText("喜糖");
        for (int key : new int[]{R.id.tv_number_0, R.id.tv_number_point, R.id.tv_number_3, R.id.tv_number_sub,
                R.id.tv_number_0, R.id.tv_number_point, R.id.tv_number_1, R.id.iv_number_ok}) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            post.findViewById(key).performClick();
        }
        runPostService();
        waitFor("the cost", () -> !store().table("timeCost").all().isEmpty());
        assertEquals(20, store().table("timeCost").all().get(0).getLongValue("cost"));
    }

    @Test
    public void commentOnAPost() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        JSONObject post = post(partner, loverId(), "第一次约会");
        TimeMessageReplyActivity.start(home[0], post.getIntValue("id"), 1005);
        TimeMessageReplyActivity reply = follow(home[0], TimeMessageReplyActivity.class);
        ((EditText) reply.findViewById(R.id.et_content)).setText("好开心");
        reply.findViewById(R.id.iv_post).performClick();
        waitFor("the comment", reply::isFinishing);
        assertEquals("好开心", post.getJSONArray("timeComments").getJSONObject(0).getString("content"));
        assertEquals(1, store().table("timeMessage").where(m -> m.getIntValue("receiverCid") == partner).size());
    }

    @Test
    public void addATaskFromTheCouplesInfo() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        TimeTaskPostActivity post = Robolectric.buildActivity(TimeTaskPostActivity.class,
                TimeTaskPostActivity.createIntent(home[0], lover(), null, false)).setup().get();
        ((EditText) post.findViewById(R.id.et_content)).setText("订婚宴酒店");
        post.findViewById(R.id.iv_post).performClick();
        waitFor("the task", () -> !store().table("timeTask").all().isEmpty());
        assertEquals("订婚宴酒店", store().table("timeTask").all().get(0).getString("content"));
    }

    @Test
    public void settingsHideTheCouplesTimelineAndNameThePartner() {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        fragment.getView().findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_setting).performClick();
        TimeSettingActivity settings = follow(home[0], TimeSettingActivity.class);
        ((android.widget.CompoundButton) settings.findViewById(R.id.sc_time_visibility)).setChecked(false);
        waitFor("hidden", () -> !store().table("timeLover").all().get(0).getBooleanValue("visible"));
        settings.findViewById(R.id.rl_remark).performClick();
        TimeRemarkActivity remark = follow(settings, TimeRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edt_remark_input)).setText("林林");
        remark.findViewById(R.id.btn_confirm).performClick();
        waitFor("the remark", remark::isFinishing);
        returnTo(settings, remark);
        returnTo(home[0], settings);
        assertEquals("林林", ((TextView) fragment.getView().findViewById(R.id.tv_name_left)).getText().toString());
        assertEquals("林林", store().table("timeLover").all().get(0).getJSONObject("remarks").getString(String.valueOf(me)));
    }

    @Test
    public void theCloudAlbumShowsTheCouplesPictures() {
        store().table("cloudImage").insert(new JSONObject().fluentPut("cid", partner).fluentPut("fileName", "cloud/beach.jpg"));
        store().table("cloudImage").insert(new JSONObject().fluentPut("cid", customer("13900000074", "阿杰")).fluentPut("fileName", "cloud/other.jpg"));
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        fragment.getView().findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cloud_photo).performClick();
        PickCloudImageActivity album = follow(home[0], PickCloudImageActivity.class);
        RecyclerView pictures = album.findViewById(R.id.recycler);
        waitFor("the pictures", () -> pictures.getAdapter().getItemCount() == 2 && pictures.findViewHolderForAdapterPosition(1) != null);
        assertEquals(AppServer.get().url() + "/uploads/cloud/beach.jpg",
                ((NetworkDraweeView) pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image)).getUri().toString());
    }

    @Test
    public void rambleOpensAnotherCouplesTimeline() {
        int other = customer("13900000073", "阿杰");
        JSONObject otherLover = store().table("timeLover").insert(new JSONObject().fluentPut("cid", other).fluentPut("loverCid", partner)
                .fluentPut("visible", true).fluentPut("remarks", new JSONObject()).fluentPut("createTime", System.currentTimeMillis()).fluentPut("updateTime", System.currentTimeMillis()));
        post(other, otherLover.getIntValue("id"), "海边旅拍");
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        TimeRambleActivity.start(home[0]);
        TimeRambleActivity ramble = follow(home[0], TimeRambleActivity.class);
        RecyclerView list = ((com.selnoto.android.widget.RefreshRecyclerView) ramble.findViewById(R.id.rv_time)).getRecyclerView();
        waitFor("the couples", () -> textIn(list).contains("阿杰 与 小林") && textIn(list).contains("小周 与 小林"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TimeOtherLoverActivity theirs = follow(ramble, TimeOtherLoverActivity.class);
        RecyclerView timeline = ((com.selnoto.android.widget.SwipeRefreshRecyclerView) theirs.findViewById(R.id.rv_timeline)).getRecyclerView();
        waitFor("their timeline", () -> textIn(timeline).contains("海边旅拍"));
    }

    @Test
    public void messagesListTheCommentsOnMyPosts() {
        store().table("timeMessage").insert(new JSONObject().fluentPut("receiverCid", me).fluentPut("senderCid", partner)
                .fluentPut("content", "赞").fluentPut("createTime", new Date())
                .fluentPut("senderCustomer", store().table("customer").get(partner)));
        HomeActivity home = home(2);
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.application);
        react.onHostResume(home);
        new MessageModule(react).list();
        WeddingTimeMessageActivity messages = follow(home, WeddingTimeMessageActivity.class);
        waitFor("the message", () -> textIn(messages.findViewById(R.id.recycler)).contains("赞")
                && textIn(messages.findViewById(R.id.recycler)).contains("小林"));
    }

    /** The screen's result, handed back to the screen that started it, as Android would. */
    static void returnTo(Activity parent, Activity child) {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }

    @Test
    public void diaryPostInANewPrivateGroup() {
        HomeActivity home = home(2);
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.application);
        react.onHostResume(home);
        int[] answer = {1};
        Thread bridge = new Thread(() -> new DiaryModule(react).post(7, args -> answer[0] = (Integer) args[0]));
        bridge.setDaemon(true);
        bridge.start();
        waitFor("the diary screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        DiaryPostActivity post = follow(home, DiaryPostActivity.class);

        post.findViewById(R.id.ll_group).performClick();
        DiaryGroupSettingActivity groups = follow(post, DiaryGroupSettingActivity.class);
        groups.findViewById(R.id.tv_create_group).performClick();
        CreateDiaryGroupActivity create = follow(groups, CreateDiaryGroupActivity.class);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("蜜月");
        create.findViewById(R.id.tv_ok).performClick();
        waitFor("the group", create::isFinishing);
        returnTo(groups, create);
        RecyclerView list = groups.findViewById(R.id.rv_groups);
        waitFor("the group in the list", () -> textIn(list).contains("蜜月"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_group).performClick();
        returnTo(post, groups);

        post.findViewById(R.id.tv_visibility).performClick();
        SetDiaryVisibilityActivity visibility = follow(post, SetDiaryVisibilityActivity.class);
        visibility.findViewById(R.id.rl_private).performClick();
        returnTo(post, visibility);

        ((EditText) post.findViewById(R.id.et_content)).setText("第一天的蜜月");
        post.findViewById(R.id.tv_ok).performClick();
        waitFor("the diary post", post::isFinishing);
        JSONObject saved = store().table("diaryPost").all().get(0);
        assertEquals("第一天的蜜月", saved.getString("content"));
        assertEquals(7, saved.getIntValue("diaryId"));
        assertFalse(saved.getBooleanValue("visible"));
        assertEquals(store().table("timeCategory").first(c -> "蜜月".equals(c.getString("name"))).getIntValue("id"), saved.getIntValue("categoryId"));
        react.onActivityResult(home, 2000, Activity.RESULT_OK, null);
        waitFor("the answer to the page", () -> answer[0] == 0);
    }

    @Test
    public void aDraftKeptInOneDiaryIsNotPostedIntoAnother() {
        store().table("timeCategory").insert(new JSONObject().fluentPut("diaryId", 8).fluentPut("name", "婚礼").fluentPut("postCount", 0));
        HomeActivity home = home(2);
        DiaryPostActivity.start(home, 7, 2000);
        DiaryPostActivity draft = follow(home, DiaryPostActivity.class);
        ((EditText) draft.findViewById(R.id.et_content)).setText("还没写完");
        draft.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the draft", draft::isFinishing);

        DiaryPostActivity.start(home, 8, 2000);
        DiaryPostActivity post = follow(home, DiaryPostActivity.class);
        post.findViewById(R.id.ll_group).performClick();
        DiaryGroupSettingActivity groups = follow(post, DiaryGroupSettingActivity.class);
        RecyclerView list = groups.findViewById(R.id.rv_groups);
        waitFor("the group in the list", () -> textIn(list).contains("婚礼"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_group).performClick();
        returnTo(post, groups);
        ((EditText) post.findViewById(R.id.et_content)).setText("婚礼那天");
        post.findViewById(R.id.tv_ok).performClick();
        waitFor("the diary post", post::isFinishing);
        assertEquals(8, store().table("diaryPost").all().get(0).getIntValue("diaryId"));
    }
}
