package com.prireno.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.time.HomeWeddingTimeFragment;
import com.selnoto.android.ui.time.TimeAnniversaryPostActivity;
import com.selnoto.android.ui.time.TimeInfoActivity;
import com.selnoto.android.ui.time.TimeLocationActivity;
import com.selnoto.android.ui.time.TimeMomentPostActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The day's photo moment, a reply to the partner's one, and an anniversary with its cover. */
public class TimeMomentTest extends TimeTest {

    /** Chooses a place on the location screen (Baidu's place search is a plain stand-in here). */
    static void choosePlace(TimeMomentPostActivity post) {
        post.findViewById(R.id.tv_location).performClick();
        Intent location = Shadows.shadowOf(post).getNextStartedActivity();
        assertEquals(TimeLocationActivity.class.getName(), location.getComponent().getClassName());
        PoiInfo poi = new PoiInfo();
        poi.city = "上海";
        poi.name = "外滩";
        poi.location = new LatLng(31.24, 121.49);
        Shadows.shadowOf(post).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("location", poi));
        waitFor("the place", () -> "上海·外滩".equals(((TextView) post.findViewById(R.id.tv_location)).getText().toString()));
    }

    static boolean uploaded(String key) {
        return key != null && AppServer.get().store.uploads.containsKey(key);
    }

    @Test
    public void dailyPhotoMomentWithAPlace() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        fragment.getView().findViewById(R.id.iv_moment).performClick();
        pickPhoto(home[0]);
        TimeMomentPostActivity post = follow(home[0], TimeMomentPostActivity.class);
        choosePlace(post);
        ((EditText) post.findViewById(R.id.et_content)).setText("今天的晚霞");
        post.findViewById(R.id.iv_post).performClick();
        runPostService();
        waitFor("the moment", () -> !store().table("timeMoment").all().isEmpty());
        JSONObject moment = store().table("timeMoment").all().get(0);
        assertEquals("今天的晚霞", moment.getString("content"));
        assertEquals("上海·外滩", moment.getString("address"));
        assertEquals(loverId(), moment.getIntValue("loverId"));
        assertTrue(uploaded(moment.getString("imageFileName")));
    }

    /** The partner's morning moment of today, stored on the server. */
    private JSONObject partnersMoment(long now) {
        return store().table("timeMoment").insert(new JSONObject().fluentPut("cid", partner).fluentPut("loverId", loverId())
                .fluentPut("content", "早安").fluentPut("address", "北京·国贸").fluentPut("imageFileName", "timeMoment/morning.jpg")
                .fluentPut("date", now).fluentPut("createTime", now));
    }

    @Test
    public void replyToThePartnersMoment() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        long now = System.currentTimeMillis();
        JSONObject moment = partnersMoment(now);
        store().table("timeRecord").insert(new JSONObject().fluentPut("cid", partner).fluentPut("loverId", loverId())
                .fluentPut("createTime", now).fluentPut("timeMoment", moment));
        fragment.perform();
        waitFor("the moment to reply", () -> fragment.getView().findViewById(R.id.rl_reply_moment).getVisibility() == View.VISIBLE
                && "北京·国贸".equals(((TextView) fragment.getView().findViewById(R.id.tv_location)).getText().toString()));
        fragment.getView().findViewById(R.id.tv_reply).performClick();
        pickPhoto(home[0]);
        TimeMomentPostActivity reply = follow(home[0], TimeMomentPostActivity.class);
        choosePlace(reply);
        ((EditText) reply.findViewById(R.id.et_content)).setText("晚安");
        reply.findViewById(R.id.iv_post).performClick();
        waitFor("the reply", reply::isFinishing);
        assertEquals("晚安", moment.getString("replyContent"));
        assertEquals("上海·外滩", moment.getString("replyAddress"));
        assertTrue(uploaded(moment.getString("replyImageFileName")));
    }

    @Test
    public void aMomentRepliedElsewhereLeavesTheNextPhotoANewMoment() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        long now = System.currentTimeMillis();
        JSONObject moment = partnersMoment(now);
        fragment.perform();
        waitFor("the moment to reply", () -> fragment.getView().findViewById(R.id.rl_reply_moment).getVisibility() == View.VISIBLE);
        moment.put("replyDate", now);
        fragment.getView().findViewById(R.id.iv_moment).performClick();
        pickPhoto(home[0]);
        TimeMomentPostActivity post = follow(home[0], TimeMomentPostActivity.class);
        assertFalse(post.getIntent().hasExtra("momentId"));
        assertEquals(loverId(), post.getIntent().getIntExtra("loverId", 0));
    }

    /** The anniversary list of the couple's info screen, opened from the timeline, once its add cell shows. */
    private android.support.v7.widget.RecyclerView anniversaries(TimeInfoActivity[] info) {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home).getView().findViewById(R.id.iv_mine).performClick();
        info[0] = follow(home[0], TimeInfoActivity.class);
        ((android.support.v4.view.ViewPager) info[0].findViewById(R.id.pager)).setCurrentItem(2);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                ((android.view.ViewGroup) info[0].findViewById(R.id.pager)).getChildAt(2).findViewById(R.id.recycler);
        waitFor("the add cell", () -> list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    @Test
    public void leavingAnniversaryEditModeBringsBackTheAddCell() {
        android.support.v7.widget.RecyclerView list = anniversaries(new TimeInfoActivity[1]);
        int cells = list.getAdapter().getItemCount();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        waitFor("edit mode", () -> list.getChildCount() == cells - 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        waitFor("the add cell again", () -> list.getChildCount() == cells);
    }

    @Test
    public void postAnAnniversaryFromTheCouplesInfo() throws Exception {
        TimeInfoActivity[] info = new TimeInfoActivity[1];
        android.support.v7.widget.RecyclerView list = anniversaries(info);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        TimeAnniversaryPostActivity post = follow(info[0], TimeAnniversaryPostActivity.class);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2024, Calendar.MAY, 20);
        date.findViewById(R.id.tv_ok).performClick();
        waitFor("the form", () -> post.findViewById(R.id.cl_root).getVisibility() == View.VISIBLE);
        post.findViewById(R.id.dv_cover).performClick();
        pickPhoto(post);
        ((EditText) post.findViewById(R.id.et_content)).setText("领证纪念日");
        post.findViewById(R.id.iv_ok).performClick();
        waitFor("the anniversary", () -> !store().table("timeAnniversary").all().isEmpty());
        JSONObject saved = store().table("timeAnniversary").all().get(0);
        assertEquals("领证纪念日", saved.getString("content"));
        assertEquals(loverId(), saved.getIntValue("loverId"));
        Calendar day = Calendar.getInstance();
        day.setTime(saved.getDate("date"));
        assertEquals(20, day.get(Calendar.DAY_OF_MONTH));
        assertTrue(uploaded(saved.getString("coverImageFileName")));
    }
}
