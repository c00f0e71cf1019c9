package com.prireno.photo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.select.SelectStepActivity;
import com.selnoto.android.ui.select.WeddingItemDetailActivity;
import com.selnoto.android.ui.select.WeddingItemListActivity;
import com.selnoto.android.util.SelectStepStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The wedding items cart (ShoppingBar): its total and count sum only the chosen (not the package's) items; adding, taking one off and deleting a group change both; a single item can't be taken off below one. */
public class CartTest extends PhotoTestBase {

    private static String total(WeddingItemListActivity list) {
        return ((TextView) list.findViewById(R.id.tv_total_price)).getText().toString();
    }

    private static View row(RecyclerView rows, String name) {
        View text = find(rows, name);
        while (text.getParent() != rows) {
            text = (View) text.getParent();
        }
        return text;
    }

    @Test
    public void theCartSumsAddsAndDeletesTheChosenItemsAndFinishingTheChoiceMovesOn() {
        JSONObject order = insert("photoFollowOrder", "{cid:" + login().getIntValue("id") + ",weddingPackageId:31}");
        int orderId = order.getIntValue("id");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, orderId);
        SelectStepStore.advanceStep(RuntimeEnvironment.application, orderId, SelectStep.FineFix);
        insert("photoWeddingItem", "{type:'normal',typeName:'相册',slogan:'留住每一页',weddingItems:[{id:5,name:'水晶相册',type:'normal'}]}");
        JSONObject big = insert("photoWeddingItemProduct", "{weddingItemId:5,patternId:1,sizeId:1,price:300,name:'水晶相册 大',photoWeddingItemPattern:{imageFileName:'p.jpg'}}");
        JSONObject small = insert("photoWeddingItemProduct", "{weddingItemId:5,patternId:1,sizeId:2,price:120,name:'水晶相册 小',photoWeddingItemPattern:{imageFileName:'p.jpg'}}");
        String item = "{weddingPackageId:31,followOrderId:" + orderId + ",photoImages:[],photoWeddingItem:{id:5,name:'水晶相册',type:'normal'},";
        insert("photoWeddingItemPackage", item + "source:'Custom',price:300,photoWeddingItemProduct:" + big + "}");
        insert("photoWeddingItemPackage", item + "source:'Custom',price:300,photoWeddingItemProduct:" + big + "}");
        insert("photoWeddingItemPackage", item + "source:'Custom',price:120,photoWeddingItemProduct:" + small + "}");
        insert("photoWeddingItemPackage", item + "source:'Package',price:999,photoWeddingItemProduct:{id:3,name:'套餐相册',photoWeddingItemPattern:{imageFileName:'p.jpg'}}}");

        ActivityController<WeddingItemListActivity> shown = Robolectric.buildActivity(WeddingItemListActivity.class, new Intent(RuntimeEnvironment.application,
                WeddingItemListActivity.class).putExtra("weddingPackageId", 31).putExtra("orderId", orderId)).setup();
        WeddingItemListActivity list = shown.get();
        waitFor("the cart total", () -> total(list).equals("720"));
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_chosen_count)).getText().toString());
        list.findViewById(R.id.fl_shopping_cart).performClick();
        list.findViewById(R.id.tv_edit).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_chosen_item);
        waitFor("the cart rows", () -> rows.getChildCount() == 2);
        assertFalse(row(rows, "水晶相册 小").findViewById(R.id.tv_minus).isEnabled());
        row(rows, "水晶相册 大").findViewById(R.id.tv_add).performClick();
        waitFor("one more added", () -> total(list).equals("1020"));
        List<JSONObject> cart = table("photoWeddingItemPackage").where(p -> p.getIntValue("weddingPackageId") == 31);
        assertEquals(orderId, cart.get(cart.size() - 1).getIntValue("followOrderId"));
        row(rows, "水晶相册 大").findViewById(R.id.tv_minus).performClick();
        waitFor("one taken off", () -> total(list).equals("720"));
        row(rows, "水晶相册 小").findViewById(R.id.iv_delete).performClick();
        waitFor("the small one deleted", () -> total(list).equals("600"));
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_chosen_count)).getText().toString());
        assertEquals(2, table("photoWeddingItemPackage").where(p -> "Custom".equals(p.getString("source"))).size());
        list.findViewById(R.id.tv_finish).performClick();
        assertEquals(SelectStep.Match, SelectStepStore.getStep(list, orderId));
        shown.pause().stop().destroy();
    }

    @Test
    public void oneMoreAddedToARowDeletedMeanwhileStaysInTheCart() throws InterruptedException {
        JSONObject order = insert("photoFollowOrder", "{cid:" + login().getIntValue("id") + ",weddingPackageId:34}");
        insert("photoWeddingItem", "{type:'normal',typeName:'相册',slogan:'留住每一页',weddingItems:[{id:6,name:'皮面相册',type:'normal'}]}");
        JSONObject product = insert("photoWeddingItemProduct", "{weddingItemId:6,patternId:1,sizeId:1,price:200,name:'皮面相册 大',photoWeddingItemPattern:{imageFileName:'p.jpg'}}");
        String item = "{weddingPackageId:34,followOrderId:" + order.getIntValue("id") + ",photoImages:[],photoWeddingItem:{id:6,name:'皮面相册',type:'normal'},source:'Custom',price:200,photoWeddingItemProduct:" + product + "}";
        int first = insert("photoWeddingItemPackage", item).getIntValue("id");
        insert("photoWeddingItemPackage", item);
        ActivityController<WeddingItemListActivity> shown = Robolectric.buildActivity(WeddingItemListActivity.class, new Intent(RuntimeEnvironment.application,
                WeddingItemListActivity.class).putExtra("weddingPackageId", 34).putExtra("orderId", order.getIntValue("id"))).setup();
        WeddingItemListActivity list = shown.get();
        waitFor("the cart total", () -> total(list).equals("400"));
        list.findViewById(R.id.fl_shopping_cart).performClick();
        list.findViewById(R.id.tv_edit).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_chosen_item);
        waitFor("the cart row", () -> rows.getChildCount() == 1);
        // Plus is tapped while the delete's answer waits in the queue, so that answer comes first.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        row(rows, "皮面相册 大").findViewById(R.id.iv_delete).performClick();
        for (long end = System.currentTimeMillis() + 10000; (queue.internalGetSize() == queued || table("photoWeddingItemPackage").get(first) != null)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        row(rows, "皮面相册 大").findViewById(R.id.tv_add).performClick();
        waitFor("the added one in the cart", () -> total(list).equals("200"));
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_chosen_count)).getText().toString());
        shown.pause().stop().destroy();
    }

    @Test
    public void aSpecChosenFromTheGridGoesIntoTheCart() {
        JSONObject order = insert("photoFollowOrder", "{cid:" + login().getIntValue("id") + ",weddingPackageId:32}");
        insert("photoWeddingItem", "{type:'normal',typeName:'摆台',slogan:'桌上的回忆',weddingItems:[{id:7,name:'木质摆台',type:'album',minPrice:90,maxPrice:90,"
                + "photoWeddingItemPatterns:[{id:1,pattern:'原木',imageFileName:'m.jpg'}],photoWeddingItemSizes:[{id:1,size:'7寸'},{id:2,size:'10寸'}],coverImages:[{url:'c.jpg'}]}]}");
        insert("photoWeddingItemProduct", "{weddingItemId:7,patternId:1,sizeId:2,price:90,name:'木质摆台 10寸',photoWeddingItemPattern:{imageFileName:'m.jpg'}}");
        WeddingItemListActivity list = Robolectric.buildActivity(WeddingItemListActivity.class, new Intent(RuntimeEnvironment.application,
                WeddingItemListActivity.class).putExtra("weddingPackageId", 32).putExtra("orderId", order.getIntValue("id"))).setup().get();
        waitFor("the item under its type", () -> shows(list, "桌上的回忆") && shows(list, "木质摆台"));
        click(list.getWindow().getDecorView(), "木质摆台");
        WeddingItemDetailActivity detail = follow(list, WeddingItemDetailActivity.class);
        detail.findViewById(R.id.tv_select_spec).performClick();
        waitFor("the specs", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10寸") != null);
        Dialog specs = ShadowDialog.getLatestDialog();
        click(specs.getWindow().getDecorView(), "10寸");
        specs.findViewById(R.id.tv_select).performClick();
        waitFor("the cart row", () -> table("photoWeddingItemPackage").first(p -> p.getIntValue("followOrderId") == order.getIntValue("id")) != null);
    }

    @Test
    public void anItemWithoutProductsSaysSoInsteadOfLoadingItsSpecsForever() {
        JSONObject order = insert("photoFollowOrder", "{cid:" + login().getIntValue("id") + ",weddingPackageId:33}");
        insert("photoWeddingItem", "{type:'normal',typeName:'挂画',slogan:'墙上的回忆',weddingItems:[{id:8,name:'油画挂框',type:'album',minPrice:90,maxPrice:90,"
                + "photoWeddingItemPatterns:[{id:1,pattern:'原木',imageFileName:'m.jpg'}],photoWeddingItemSizes:[{id:1,size:'7寸'}],coverImages:[{url:'c.jpg'}]}]}");
        ActivityController<WeddingItemListActivity> shown = Robolectric.buildActivity(WeddingItemListActivity.class, new Intent(RuntimeEnvironment.application,
                WeddingItemListActivity.class).putExtra("weddingPackageId", 33).putExtra("orderId", order.getIntValue("id"))).setup();
        WeddingItemListActivity list = shown.get();
        waitFor("the item under its type", () -> shows(list, "墙上的回忆") && shows(list, "油画挂框"));
        click(list.getWindow().getDecorView(), "油画挂框");
        WeddingItemDetailActivity detail = follow(list, WeddingItemDetailActivity.class);
        detail.findViewById(R.id.tv_select_spec).performClick();
        waitFor("the message", () -> "获取款式尺寸信息失败".equals(ShadowToast.getTextOfLatestToast()));
        shown.pause().stop().destroy();
    }

    @Test
    public void aPlainItemTouchedInTheGridFromTheHubOpensItsDetail() {
        JSONObject order = insert("photoFollowOrder", "{cid:" + login().getIntValue("id") + ",weddingPackageId:33}");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, order.getIntValue("id"));
        SelectStepStore.advanceStep(RuntimeEnvironment.application, order.getIntValue("id"), SelectStep.FineFix);
        table("photoWeddingItem").clear();
        insert("photoWeddingItem", "{type:'normal',typeName:'相框',slogan:'挂在墙上',weddingItems:[{id:9,name:'实木相框',type:'normal',containCount:1}]}");
        SelectStepActivity hub = SelectFlowTest.pre(SelectFlowTest.order(order), SelectStepActivity.class);
        waitFor("the order", () -> hub.findViewById(R.id.select_step_choose).isEnabled());
        hub.findViewById(R.id.select_step_choose).performClick();
        WeddingItemListActivity list = follow(hub, WeddingItemListActivity.class);
        RecyclerView items = list.findViewById(R.id.rv_wedding_items);
        waitFor("the item laid out", () -> find(items, "实木相框") != null && row(items, "实木相框").getHeight() > 0);
        View row = row(items, "实木相框");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        waitFor("the detail", () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        WeddingItemDetailActivity detail = follow(list, WeddingItemDetailActivity.class);
        assertEquals("容纳1张照片", ((TextView) detail.findViewById(R.id.tv_capacity)).getText().toString());
    }
}
