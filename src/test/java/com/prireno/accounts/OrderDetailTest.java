package com.prireno.accounts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.component.ServerActionBroadcastReceiver;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalOrderActivity;
import com.selnoto.android.ui.personal.PersonalOrderDetailActivity;
import com.selnoto.android.ui.personal.PersonalOrderModificationRecordActivity;
import com.selnoto.android.ui.personal.PersonalOrderOptionalActivity;
import com.selnoto.android.ui.personal.PersonalOrderPayRecordActivity;
import com.selnoto.android.ui.personal.PersonalOrderTrackingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderDetailTest extends MineTest {

    private JSONObject order;

    private PersonalOrderDetailActivity detail(String mobile) {
        HomeActivity home = mineTab(mobile);
        long now = System.currentTimeMillis();
        order = store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id"))
                .fluentPut("status", "待拍摄").fluentPut("progressName", "待拍摄").fluentPut("createTime", now)
                .fluentPut("scenicFirstName", "海边").fluentPut("scenicPrice", 800).fluentPut("clothingPrice", 500)
                .fluentPut("weddingPackagePrice", 600).fluentPut("couponPrice", 200).fluentPut("map", new JSONObject().fluentPut("enter", true))
                .fluentPut("miniPhotoSpecialOffers", new JSONArray()).fluentPut("selfSpends", new JSONArray().fluentAdd(new JSONObject().fluentPut("name", "加洗相册"))).fluentPut("photoFollowOrderModifications", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", 9).fluentPut("status", "accepted")
                        .fluentPut("content", "加拍外景").fluentPut("operatorName", "顾问").fluentPut("createTime", now)))
                .fluentPut("photoFollowOrderTracks", new JSONArray()
                        .fluentAdd(new JSONObject().fluentPut("content", "已确认档期").fluentPut("createTime", now - 60000))
                        .fluentAdd(new JSONObject().fluentPut("content", "摄影师已分配").fluentPut("createTime", now))));
        PersonalOrderActivity orders = open(home, R.id.home_mine_order_layout, PersonalOrderActivity.class);
        waitFor("the order", () -> orders.findViewById(R.id.personal_order_item_photo_detail) != null);
        orders.findViewById(R.id.personal_order_item_photo_detail).performClick();
        return Robolectric.buildActivity(PersonalOrderDetailActivity.class,
                Shadows.shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePrices() {
        PersonalOrderDetailActivity detail = detail("13900000031");
        waitFor("the total", () -> "合计：￥1700".equals(text(detail, R.id.personal_order_detail_price_total)));
        assertEquals("订单号：" + order.getIntValue("id"), text(detail, R.id.personal_order_detail_id));
        detail.findViewById(R.id.personal_order_detail_price_optional).performClick();
        PersonalOrderOptionalActivity optional = Robolectric.buildActivity(PersonalOrderOptionalActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView spends = optional.findViewById(R.id.personal_order_optional_lv);
        waitFor("the optional spending", () -> spends.getChildCount() == 1);
        assertEquals("加洗相册", ((TextView) spends.getChildAt(0)).getText().toString());
    }

    @Test
    public void payRecordsListThePaidPaymentsOfTheOrder() {
        PersonalOrderDetailActivity detail = detail("13900000032");
        for (int orderId : new int[]{order.getIntValue("id"), order.getIntValue("id") + 100}) {
            store.table("payment").insert(new JSONObject().fluentPut("photoFollowOrderId", orderId).fluentPut("paid", true)
                    .fluentPut("subject", "定金").fluentPut("totalFee", 500).fluentPut("payTime", System.currentTimeMillis()));
        }
        store.table("payment").insert(new JSONObject().fluentPut("photoFollowOrderId", order.getIntValue("id")).fluentPut("paid", false));
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_history);
        PersonalOrderPayRecordActivity records = follow(detail, PersonalOrderPayRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.personal_order_pay_record_recycler);
        waitFor("the payments", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("￥500", text(records, R.id.personal_order_pay_record_item_price));
    }

    @Test
    public void changeRecordsShowTheAnswers() {
        PersonalOrderDetailActivity detail = detail("13900000034");
        waitFor("the record link", () -> detail.findViewById(R.id.personal_order_detail_modification_record).getVisibility() == android.view.View.VISIBLE);
        detail.findViewById(R.id.personal_order_detail_modification_record).performClick();
        PersonalOrderModificationRecordActivity records = follow(detail, PersonalOrderModificationRecordActivity.class);
        waitFor("the record", () -> records.findViewById(R.id.personal_order_modification_record_item_content) != null);
        assertEquals("加拍外景", text(records, R.id.personal_order_modification_record_item_content));
        assertEquals("你已确认修改", text(records, R.id.personal_order_modification_record_item_reply));
    }

    @Test
    public void trackingListsTheNewestFirst() {
        PersonalOrderDetailActivity detail = detail("13900000033");
        waitFor("the last track", () -> "摄影师已分配".equals(text(detail, R.id.personal_order_detail_track_content)));
        detail.findViewById(R.id.personal_order_detail_track_layout).performClick();
        PersonalOrderTrackingActivity tracking = follow(detail, PersonalOrderTrackingActivity.class);
        RecyclerView list = tracking.findViewById(R.id.personal_order_tracking_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("摄影师已分配", text(tracking, R.id.personal_order_tracking_item_content));
    }

    @Test
    public void anAfternoonOrderShowsItsTimeInTwentyFourHours() {
        HomeActivity home = mineTab("13900000039");
        java.util.Calendar afternoon = java.util.Calendar.getInstance();
        afternoon.set(2020, java.util.Calendar.JUNE, 1, 14, 5, 0);
        store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id"))
                .fluentPut("status", "待拍摄").fluentPut("progressName", "待拍摄").fluentPut("createTime", afternoon.getTimeInMillis())
                .fluentPut("map", new JSONObject()).fluentPut("miniPhotoSpecialOffers", new JSONArray()).fluentPut("selfSpends", new JSONArray())
                .fluentPut("photoFollowOrderModifications", new JSONArray()).fluentPut("photoFollowOrderTracks", new JSONArray()));
        PersonalOrderActivity orders = open(home, R.id.home_mine_order_layout, PersonalOrderActivity.class);
        waitFor("the order", () -> orders.findViewById(R.id.personal_order_item_photo_detail) != null);
        orders.findViewById(R.id.personal_order_item_photo_detail).performClick();
        PersonalOrderDetailActivity detail = Robolectric.buildActivity(PersonalOrderDetailActivity.class,
                Shadows.shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
        waitFor("the order time", () -> text(detail, R.id.personal_order_detail_time).length() > 0);
        assertEquals("下单时间：2020.06.01 14:05", text(detail, R.id.personal_order_detail_time));
    }

    @Test
    public void thePreShootRowsPreparationPageMarksTheAdviceRead() {
        HomeActivity home = mineTab("13900000035");
        JSONObject shoot = store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id")));
        home.findViewById(R.id.home_tab_mine).performClick();
        waitFor("the pre-shoot row", () -> home.findViewById(R.id.home_mine_pre_shoot).isShown());
        WebActivity web = open(home, R.id.home_mine_pre_shoot, WebActivity.class);
        String preparation = String.format(ServerConfig.photoOrderPreparationUrlFormat, shoot.getIntValue("id"), user.getIntValue("id"));
        assertEquals(preparation, web.getIntent().getDataString());
        WebView page = web.findViewById(R.id.web_webView);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hlmapp://preparation?orderId=" + shoot.getIntValue("id") + "&readAdvise=1");
        ServerActionBroadcastReceiver link = Robolectric.buildActivity(ServerActionBroadcastReceiver.class, Shadows.shadowOf(web).getNextStartedActivity()).setup().get();
        waitFor("the advice read", () -> shoot.getBooleanValue("adviseRead"));
        assertTrue(Shadows.shadowOf(link).getNextStartedActivity().getDataString().equals(preparation));
    }

    private static JSONArray steps(String... names) {
        JSONArray steps = new JSONArray();
        for (String name : names) {
            steps.add(new JSONObject().fluentPut("text", name).fluentPut("status", name.equals(names[names.length - 1]) ? "current" : "past"));
        }
        return steps;
    }

    @Test
    public void fewerProgressStepsAfterAPaymentReplaceTheOldOnes() {
        PersonalOrderDetailActivity detail = detail("13900000036");
        waitFor("the total", () -> "合计：￥1700".equals(text(detail, R.id.personal_order_detail_price_total)));
        ViewGroup progress = detail.findViewById(R.id.personal_order_detail_process);
        detail.findViewById(R.id.personal_order_detail_pay).performClick();
        Intent pay = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        order.put("progressItems", steps("已下单", "已付款", "待拍摄"));
        Shadows.shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
        // Each step after the first has a line before it.
        waitFor("three steps", () -> progress.getChildCount() == 5);
        order.put("progressItems", steps("已付款", "待拍摄"));
        Shadows.shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
        waitFor("two steps", () -> progress.getChildCount() == 3);
    }
}
