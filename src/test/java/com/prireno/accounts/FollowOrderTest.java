package com.prireno.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalFollowActivity;
import com.selnoto.android.ui.personal.PersonalFollowEditActivity;
import com.selnoto.android.ui.personal.PersonalOrderActivity;
import com.selnoto.android.ui.personal.PersonalOrderModificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


public class FollowOrderTest extends MineTest {

    @Test
    public void removesSeveralFollowedServices() {
        HomeActivity home = mineTab("13900000021");
        for (String title : new String[]{"婚纱照套餐", "婚礼跟拍", "婚车"}) {
            JSONObject service = store.table("mallService").insert(new JSONObject().fluentPut("title", title));
            store.table("mallFollow").insert(new JSONObject().fluentPut("type", "Service")
                    .fluentPut("targetId", service.getIntValue("id")).fluentPut("cid", user.getIntValue("id")).fluentPut("createTime", System.currentTimeMillis()));
        }
        PersonalFollowActivity follows = open(home, R.id.home_mine_collect_layout, PersonalFollowActivity.class);
        Shadows.shadowOf(follows).clearNextStartedActivities();
        waitFor("the services", () -> {
            ((ViewPager) follows.findViewById(R.id.personal_follow_pager)).setCurrentItem(1);
            follows.findViewById(R.id.personal_follow_edit).performClick();
            return Shadows.shadowOf(follows).peekNextStartedActivityForResult() != null;
        });
        Intent request = Shadows.shadowOf(follows).getNextStartedActivityForResult().intent;
        PersonalFollowEditActivity edit = Robolectric.buildActivity(PersonalFollowEditActivity.class, request).setup().get();
        RecyclerView list = edit.findViewById(R.id.personal_follow_edit_content_list);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        edit.findViewById(R.id.personal_follow_edit_delete).performClick();
        waitFor("the removal", () -> store.table("mallFollow").where(f -> f.getIntValue("cid") == user.getIntValue("id")).size() == 1);
    }

    private static RecyclerView list(View row) {
        return row instanceof RecyclerView ? (RecyclerView) row : list((View) row.getParent());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void showsEveryFollowedMerchantAndWorkRow() {
        HomeActivity home = mineTab("13900000023");
        JSONObject merchant = store.table("merchant").insert(new JSONObject().fluentPut("comName", "喜事策划").fluentPut("category", "Planning"));
        JSONObject[] targets = {merchant, store.table("merchant").insert(new JSONObject().fluentPut("comName", "花间").fluentPut("category", "Flower")),
                store.table("mallWork").insert(new JSONObject().fluentPut("name", "海边婚礼").fluentPut("merchant", merchant)),
                store.table("mallWork").insert(new JSONObject().fluentPut("name", "草坪婚礼").fluentPut("merchant", merchant)),
                store.table("mallWork").insert(new JSONObject().fluentPut("name", "教堂婚礼").fluentPut("merchant", merchant))};
        long now = System.currentTimeMillis();
        for (JSONObject target : targets) {
            store.table("mallFollow").insert(new JSONObject().fluentPut("type", target.containsKey("comName") ? "Merchant" : "Work")
                    .fluentPut("targetId", target.getIntValue("id")).fluentPut("cid", user.getIntValue("id")).fluentPut("createTime", now));
        }
        PersonalFollowActivity follows = open(home, R.id.home_mine_collect_layout, PersonalFollowActivity.class);
        waitFor("the merchants and the works", () -> follows.findViewById(R.id.merchant_name) != null && follows.findViewById(R.id.personal_follow_works_name) != null);
        RecyclerView merchants = list(follows.findViewById(R.id.merchant_name));
        RecyclerView works = list(follows.findViewById(R.id.personal_follow_works_name));
        waitFor("every row on the screen", () -> merchants.getChildCount() == 2 && works.getChildCount() == 3);
        assertEquals("喜事策划", ((TextView) follows.findViewById(R.id.merchant_name)).getText().toString());
    }

    @Test
    public void cancelsAnOrderAndAcceptsAChange() {
        HomeActivity home = mineTab("13900000022");
        JSONObject change = new JSONObject().fluentPut("id", 7).fluentPut("status", "wait").fluentPut("content", "拍摄日期改为5月1日")
                .fluentPut("operatorName", "顾问").fluentPut("createTime", System.currentTimeMillis());
        JSONObject order = store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id"))
                .fluentPut("status", "待拍摄").fluentPut("packagePrice", 3999)
                .fluentPut("map", new JSONObject().fluentPut("button_cancel", true).fluentPut("enter", true))
                .fluentPut("photoFollowOrderModifications", new JSONArray().fluentAdd(change)));
        PersonalOrderActivity orders = open(home, R.id.home_mine_order_layout, PersonalOrderActivity.class);
        waitFor("the order", () -> orders.findViewById(R.id.personal_order_item_photo_cancel) != null);
        orders.findViewById(R.id.personal_order_item_photo_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancel", () -> "失效".equals(order.getString("status")));

        Shadows.shadowOf(orders).clearNextStartedActivities();
        orders.findViewById(R.id.personal_order_item_photo_modification).performClick();
        Intent request = Shadows.shadowOf(orders).getNextStartedActivityForResult().intent;
        PersonalOrderModificationActivity changes = Robolectric.buildActivity(PersonalOrderModificationActivity.class, request).setup().get();
        changes.findViewById(R.id.personal_order_modification_item_yes).performClick();
        waitFor("the answer", () -> "accepted".equals(change.getString("status")));
    }

    @Test
    public void aRefreshWithNoOrdersLeftShowsTheEmptyView() {
        HomeActivity home = mineTab("13900000029");
        JSONObject order = store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id"))
                .fluentPut("status", "待拍摄").fluentPut("map", new JSONObject()).fluentPut("photoFollowOrderModifications", new JSONArray()));
        PersonalOrderActivity orders = open(home, R.id.home_mine_order_layout, PersonalOrderActivity.class);
        waitFor("the order", () -> orders.findViewById(R.id.personal_order_item_photo_detail) != null);
        store.table("photoFollowOrder").delete(order.getIntValue("id"));
        orders.onRefresh();
        waitFor("the empty view", () -> orders.findViewById(R.id.personal_order_page_empty).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void acceptingASecondChangeLeavesTheFirstRowsFadeGoing() throws InterruptedException {
        HomeActivity home = mineTab("13900000024");
        JSONArray waiting = new JSONArray();
        for (String content : new String[]{"拍摄日期改为5月1日", "拍摄地点改为海边"}) {
            waiting.add(new JSONObject().fluentPut("id", waiting.size() + 7).fluentPut("status", "wait").fluentPut("content", content)
                    .fluentPut("operatorName", "顾问").fluentPut("createTime", System.currentTimeMillis()));
        }
        store.table("photoFollowOrder").insert(new JSONObject().fluentPut("cid", user.getIntValue("id"))
                .fluentPut("status", "待拍摄").fluentPut("map", new JSONObject()).fluentPut("photoFollowOrderModifications", waiting));
        PersonalOrderActivity orders = open(home, R.id.home_mine_order_layout, PersonalOrderActivity.class);
        waitFor("the order", () -> orders.findViewById(R.id.personal_order_item_photo_modification) != null);
        Shadows.shadowOf(orders).clearNextStartedActivities();
        orders.findViewById(R.id.personal_order_item_photo_modification).performClick();
        Intent request = Shadows.shadowOf(orders).getNextStartedActivityForResult().intent;
        PersonalOrderModificationActivity changes = Robolectric.buildActivity(PersonalOrderModificationActivity.class, request).setup().get();
        RecyclerView list = changes.findViewById(R.id.personal_order_modification_recycler);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        first.findViewById(R.id.personal_order_modification_item_yes).performClick();
        step(() -> first.getAlpha() < 1);
        float fade = first.getAlpha();
        second.findViewById(R.id.personal_order_modification_item_yes).performClick();
        // The first row's next frame waits in the queue until the answer joins it.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        waitForAnswer(() -> queue.internalGetSize() > queued);
        step(() -> second.getAlpha() < 1 || first.getAlpha() == 1);
        assertTrue("the first row fades on, from " + fade + " to " + first.getAlpha(), first.getAlpha() < fade);
    }

    /** Runs the main looper's tasks one at a time, each frame moving the clock on, until the condition holds. */
    private static void step(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Waits, the main looper standing still, until the condition holds. */
    private static void waitForAnswer(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }
}
