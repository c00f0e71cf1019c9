package com.prireno.tools;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.alibaba.fastjson.JSONObject;
import com.selnoto.android.ui.tool.cashgift.CashGiftDetailActivity;
import com.selnoto.android.ui.tool.cashgift.CashGiftListActivity;
import com.selnoto.android.ui.tool.cashgift.CashGiftPostActivity;
import com.selnoto.android.ui.tool.cashgift.CashGiftTagManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CashGiftTest extends ToolTest {

    private CashGiftListActivity list() {
        int tag = row("cashGiftTag", "customerGroupId", groupId, "name", "同学").getIntValue("id");
        row("cashGiftEntry", "customerGroupId", groupId, "giverName", "王五", "amount", 300, "tagId", tag, "createTime", 1000);
        row("cashGiftEntry", "customerGroupId", groupId, "giverName", "张三", "amount", 888, "tagId", tag, "createTime", 2000);
        row("cashGiftEntry", "customerGroupId", groupId, "giverName", "Amy", "amount", 500, "createTime", 3000);
        row("cashGiftEntry", "customerGroupId", groupId, "giverName", "李四", "amount", 500, "remark", "表哥", "createTime", 4000);
        HomeActivity home = toolsTab();
        waitFor("the cash total", () -> text(home.findViewById(R.id.img_tool_cash_gift_amount)).contains("2188"));
        home.findViewById(R.id.tool_cash_gift).performClick();
        CashGiftListActivity list = follow(home, CashGiftListActivity.class);
        waitFor("the gifts", () -> texts(list.findViewById(R.id.rc_cash_gift), R.id.txt_cash_gift_name).size() == 4);
        return list;
    }

    private static void sortBy(CashGiftListActivity list, int row) {
        list.findViewById(R.id.txt_cash_gift_sort).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        settle();
    }

    @Test
    public void listFiltersByTagAndSortsByTimeAmountAndName() {
        CashGiftListActivity list = list();
        View rows = list.findViewById(R.id.rc_cash_gift);
        assertEquals(Arrays.asList("李四", "Amy", "张三", "王五"), texts(rows, R.id.txt_cash_gift_name));
        java.util.List<String> amounts = texts(list.getWindow().getDecorView(), R.id.txt_cash_gift_amount);
        assertEquals("¥2,188", amounts.get(amounts.size() - 1));
        assertEquals(Arrays.asList("¥ 500", "¥ 500", "¥ 888", "¥ 300"), texts(rows, R.id.txt_cash_gift_amount));

        sortBy(list, R.id.cash_gift_sort_money);
        assertEquals(Arrays.asList("张三", "Amy", "李四", "王五"), texts(rows, R.id.txt_cash_gift_name));
        sortBy(list, R.id.cash_gift_sort_name);
        assertEquals(Arrays.asList("Amy", "李四", "王五", "张三"), texts(rows, R.id.txt_cash_gift_name));
        assertEquals("按名称", text(list.findViewById(R.id.txt_cash_gift_sort)));

        View chips = list.findViewById(R.id.layout_scroll_tag);
        assertEquals("全部|未加标签|同学|", textIn(chips));
        ((android.view.ViewGroup) chips).getChildAt(2).performClick();
        settle();
        assertEquals(Arrays.asList("王五", "张三"), texts(rows, R.id.txt_cash_gift_name));
        assertEquals("全部|未加标签|¥1,188|", textIn(chips));
        assertEquals("共2笔", text(list.findViewById(R.id.txt_cash_gift_sum)));
    }

    @Test
    public void addAGiftAndATagWithinTheLimits() {
        CashGiftListActivity list = list();
        list.findViewById(R.id.img_add_cash_gift).performClick();
        CashGiftPostActivity post = follow(list, CashGiftPostActivity.class);
        EditText name = post.findViewById(R.id.et_name);
        EditText amount = post.findViewById(R.id.edt_price);
        EditText remark = post.findViewById(R.id.edt_remark);
        name.setText("一二三四五六七八九十十一");
        assertEquals(10, name.length());
        amount.setText("0");
        assertEquals("", amount.getText().toString());
        assertFalse(post.findViewById(R.id.btn_save).isEnabled());
        amount.setText("1234567890");
        assertEquals("12345678", amount.getText().toString());
        name.setText("王五");
        post.findViewById(R.id.btn_save).performClick();
        assertEquals("已存在重复的昵称", ShadowToast.getTextOfLatestToast());

        settle();
        post.findViewById(R.id.layout_more_info).performClick();
        settle();
        remark.setText(new String(new char[40]).replace('\0', '字'));
        assertEquals(32, remark.length());
        ViewGroup tagFlow = post.findViewById(R.id.layout_cash_gift_tag);
        EditText newTag = (EditText) lastLeaf(tagFlow);
        newTag.setText("同学");
        enter(newTag);
        assertEquals("已存在重复的标签", ShadowToast.getTextOfLatestToast());
        newTag.setText("亲戚朋友同事们");
        assertEquals("亲戚朋友同事", newTag.getText().toString());
        int chips = tagFlow.getChildCount();
        enter(newTag);
        waitFor("the tag shown", () -> tagFlow.getChildCount() > chips);
        int tag = store().table("cashGiftTag").first(t -> "亲戚朋友同事".equals(t.getString("name"))).getIntValue("id");

        name.setText("赵六");
        amount.setText("600");
        post.findViewById(R.id.btn_save).performClick();
        waitFor("the gift", () -> store().table("cashGiftEntry").first(e -> "赵六".equals(e.getString("giverName"))) != null);
        JSONObject gift = store().table("cashGiftEntry").first(e -> "赵六".equals(e.getString("giverName")));
        assertEquals(600, gift.getIntValue("amount"));
        assertEquals(tag, gift.getIntValue("tagId"));
        assertEquals(groupId, gift.getIntValue("customerGroupId"));
        waitFor("the form cleared", () -> name.getText().length() == 0);

        name.setText("钱七");
        amount.setText("100");
        post.findViewById(R.id.btn_save).performClick();
        waitFor("the next gift", () -> store().table("cashGiftEntry").first(e -> "钱七".equals(e.getString("giverName"))) != null);
        assertEquals(0, store().table("cashGiftEntry").first(e -> "钱七".equals(e.getString("giverName"))).getIntValue("tagId"));
    }

    private static void enter(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void editAndDeleteAGift() {
        CashGiftListActivity list = list();
        View rows = list.findViewById(R.id.rc_cash_gift);
        int wang = store().table("cashGiftEntry").first(e -> "王五".equals(e.getString("giverName")) && e.getIntValue("customerGroupId") == groupId).getIntValue("id");
        rowOf(rows, "王五").findViewById(R.id.layout_item_cash_gift).performClick();
        CashGiftDetailActivity detail = follow(list, CashGiftDetailActivity.class);
        assertEquals("¥300", text(detail.findViewById(R.id.edt_amount)));
        ((EditText) detail.findViewById(R.id.edt_given_name)).setText("王小五");
        ((EditText) detail.findViewById(R.id.edt_amount)).setText("¥666");
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_save);
        waitFor("the saved gift", detail::isFinishing);
        assertEquals("王小五", store().table("cashGiftEntry").get(wang).getString("giverName"));
        assertEquals(666, store().table("cashGiftEntry").get(wang).getIntValue("amount"));

        CashGiftDetailActivity again = Robolectric.buildActivity(CashGiftDetailActivity.class, detail.getIntent()).setup().get();
        assertEquals("王小五", text(again.findViewById(R.id.edt_given_name)));
        again.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor("the deletion", () -> store().table("cashGiftEntry").get(wang) == null && again.isFinishing());
    }

    @Test
    public void deletingTheCurrencySignKeepsTheAmount() {
        CashGiftListActivity list = list();
        int zhang = store().table("cashGiftEntry").first(e -> "张三".equals(e.getString("giverName")) && e.getIntValue("customerGroupId") == groupId).getIntValue("id");
        rowOf(list.findViewById(R.id.rc_cash_gift), "张三").findViewById(R.id.layout_item_cash_gift).performClick();
        CashGiftDetailActivity detail = follow(list, CashGiftDetailActivity.class);
        ((EditText) detail.findViewById(R.id.edt_amount)).getText().delete(0, 1);
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_save);
        waitFor("the saved gift", detail::isFinishing);
        assertEquals(888, store().table("cashGiftEntry").get(zhang).getIntValue("amount"));
    }

    @Test
    public void aGiftNotInTheStoreIsSavedInItsGroup() {
        // as after the app's process was ended with the gift's screen open: nothing loaded yet
        int id = row("cashGiftEntry", "customerGroupId", groupId, "giverName", "赵六", "amount", 200, "createTime", 5000).getIntValue("id");
        HomeActivity home = toolsTab();
        CashGiftDetailActivity.start(home, id, groupId);
        CashGiftDetailActivity detail = follow(home, CashGiftDetailActivity.class);
        ((EditText) detail.findViewById(R.id.edt_given_name)).setText("赵小六");
        ((EditText) detail.findViewById(R.id.edt_amount)).setText("¥300");
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_save);
        waitFor("the saved gift", detail::isFinishing);
        assertEquals("赵小六", store().table("cashGiftEntry").get(id).getString("giverName"));
        assertEquals(300, store().table("cashGiftEntry").get(id).getIntValue("amount"));
        assertEquals(groupId, store().table("cashGiftEntry").get(id).getIntValue("customerGroupId"));
    }

    @Test
    public void manageTags() {
        CashGiftListActivity list = list();
        Shadows.shadowOf(list).clickMenuItem(R.id.menu_more);
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tag_manage).performClick();
        CashGiftTagManageActivity manage = follow(list, CashGiftTagManageActivity.class);
        View tags = manage.findViewById(R.id.rv_label);
        waitFor("the tag", () -> texts(tags, R.id.tv_statistics).equals(Arrays.asList("2笔礼金，共1188元")));
        int tag = store().table("cashGiftTag").first(t -> t.getIntValue("customerGroupId") == groupId).getIntValue("id");

        tags.findViewById(R.id.fl_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_tag)).setText("大学同学");
        rename.findViewById(R.id.btn_positive).performClick();
        waitFor("the new name", () -> "大学同学".equals(store().table("cashGiftTag").get(tag).getString("name")));
        waitFor("the renamed row", () -> texts(tags, R.id.tv_title).equals(Arrays.asList("大学同学")));

        tags.findViewById(R.id.fl_delete).performClick();
        enableClicks();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor("the deletion", () -> store().table("cashGiftTag").get(tag) == null);
        assertEquals(0, store().table("cashGiftEntry").first(e -> "张三".equals(e.getString("giverName")) && e.getIntValue("customerGroupId") == groupId).getIntValue("tagId"));
    }
}
