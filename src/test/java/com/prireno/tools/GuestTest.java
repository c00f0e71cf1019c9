package com.prireno.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.component.DragSwipeCallback;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestAddMemberFromContactsActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestGroupManageActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestManageActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMemberDetailActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestSearchActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestSelectTableActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestSelectMemberActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestTableDetailActivity;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

public class GuestTest extends ToolTest {

    int family;
    int[] tables = new int[3];

    @Before
    public void guests() {
        RuntimeEnvironment.application.getSharedPreferences("user_behavior", Context.MODE_PRIVATE).edit().putBoolean("guest_guide", true).commit();
        family = row("guestGroup", "groupId", groupId, "name", "亲戚").getIntValue("id");
        for (int i = 0; i < 3; i++) {
            tables[i] = row("guestTable", "groupId", groupId, "sequence", i + 1, "capacity", 10, "remark", "桌" + (i + 1)).getIntValue("id");
        }
        row("guestMember", "groupId", groupId, "name", "张三", "attendance", 2, "status", "identified", "guestGroupId", family, "guestTableId", tables[0]);
        row("guestMember", "groupId", groupId, "name", "Amy", "attendance", 1, "status", "notNotified", "guestGroupId", family);
    }

    ToolGuestMainActivity guestsScreen() {
        HomeActivity home = toolsTab();
        waitFor("the guest count", () -> text(home.findViewById(R.id.tool_guest_description)).startsWith("宾客：3人"));
        home.findViewById(R.id.tool_guest).performClick();
        ToolGuestMainActivity main = follow(home, ToolGuestMainActivity.class);
        waitFor("the tables", () -> texts(main.findViewById(R.id.rv_table), R.id.tv_table_number).size() == 3);
        return main;
    }

    static void guestPage(ToolGuestMainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
    }

    @Test
    public void addAGuest() {
        ToolGuestMainActivity main = guestsScreen();
        guestPage(main);
        waitFor("the guests", () -> texts(main.findViewById(R.id.rv_guest), R.id.tv_name).equals(Arrays.asList("Amy", "张三")));
        assertEquals(Arrays.asList("A", "Z"), texts(main.findViewById(R.id.rv_guest), R.id.tv_index));
        assertEquals(Arrays.asList("未通知", "出席"), texts(main.findViewById(R.id.rv_guest), R.id.tv_status));
        assertEquals(Arrays.asList("1号桌 桌1"), texts(main.findViewById(R.id.rv_guest), R.id.tv_table));

        View add = main.findViewById(R.id.view_add_member);
        add.findViewById(R.id.et_name).requestFocus();
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        tapShown(add.findViewById(R.id.ll_group));
        waitFor("the guest groups", () -> rowOf(add.findViewById(R.id.recycler), "亲戚") != null);
        rowOf(add.findViewById(R.id.recycler), "亲戚").performClick();
        enableClicks();
        add.findViewById(R.id.btn_add).performClick();
        waitFor("the new guest", () -> store().table("guestMember").first(g -> "李四".equals(g.getString("name")) && g.getIntValue("groupId") == groupId) != null);
        JSONObject guest = store().table("guestMember").first(g -> "李四".equals(g.getString("name")) && g.getIntValue("groupId") == groupId);
        assertEquals(family, guest.getIntValue("guestGroupId"));
        assertEquals(groupId, guest.getIntValue("groupId"));
        waitFor("the guest listed", () -> texts(main.findViewById(R.id.rv_guest), R.id.tv_name).contains("李四"));
    }

    @Test
    public void aGroupMadeFromTheBarIsOfferedThere() {
        ToolGuestMainActivity main = guestsScreen();
        rowOf(main.findViewById(R.id.rv_table), "桌1").performClick();
        ActivityController<ToolGuestTableDetailActivity> screen = Robolectric.buildActivity(ToolGuestTableDetailActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        View add = screen.get().findViewById(R.id.view_add_member);
        add.findViewById(R.id.et_name).requestFocus();
        tapShown(add.findViewById(R.id.ll_group));
        RecyclerView groups = add.findViewById(R.id.recycler);
        waitFor("the guest groups", () -> rowOf(groups, "亲戚") != null);
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        screen.pause().stop();
        ToolGuestGroupManageActivity manage = follow(screen.get(), ToolGuestGroupManageActivity.class);
        ListView list = manage.findViewById(R.id.list_group);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("同学");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new group", () -> list.getCount() == 3);
        manage.finish();
        screen.restart().start().resume();

        waitFor("the new group offered", () -> rowOf(groups, "同学") != null);
        rowOf(groups, "同学").performClick();
        ((EditText) add.findViewById(R.id.et_name)).setText("王五");
        enableClicks();
        add.findViewById(R.id.btn_add).performClick();
        waitFor("the new guest", () -> texts(screen.get().findViewById(R.id.ll_member), R.id.tv_name).contains("王五"));
        // the screen scrolls to the new row 300 ms later
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JSONObject guest = store().table("guestMember").first(g -> "王五".equals(g.getString("name")) && g.getIntValue("groupId") == groupId);
        assertEquals("同学", store().table("guestGroup").get(guest.getIntValue("guestGroupId")).getString("name"));
        assertEquals(tables[0], guest.getIntValue("guestTableId"));
    }

    @Test
    public void deletingAGroupKeepsAllGuestsShown() {
        int colleagues = row("guestGroup", "groupId", groupId, "name", "同事").getIntValue("id");
        ToolGuestMainActivity main = guestsScreen();
        row("guestMember", "groupId", groupId, "name", "李四", "attendance", 1, "status", "notNotified", "guestGroupId", colleagues);
        guestPage(main);
        assertEquals("分类：全部", text(main.findViewById(R.id.tv_guest_group)));
        View add = main.findViewById(R.id.view_add_member);
        add.findViewById(R.id.et_name).requestFocus();
        tapShown(add.findViewById(R.id.ll_group));
        RecyclerView groups = add.findViewById(R.id.recycler);
        waitFor("the guest groups", () -> rowOf(groups, "同事") != null);
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        ToolGuestGroupManageActivity manage = follow(main, ToolGuestGroupManageActivity.class);
        ListView list = manage.findViewById(R.id.list_group);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group deleted", () -> list.getCount() == 2);
        manage.finish();

        assertEquals("分类：全部", text(main.findViewById(R.id.tv_guest_group)));
        waitFor("the guests", () -> texts(main.findViewById(R.id.rv_guest), R.id.tv_name).equals(Arrays.asList("Amy", "李四", "张三")));
    }

    @Test
    public void theGroupFilterOpensWhenTheGroupsCameOnlyFromAnEdit() throws Exception {
        ToolGuestMainActivity main = withGroupsOffline(this::guestsScreen);
        guestPage(main);
        addGroupFromTheBar(main, "同学");
        tapShown(main.findViewById(R.id.fl_group));
        waitFor("the group filter", () -> groupFilterShows("同学"));
    }

    @Test
    public void aGroupMadeFromTheBarIsOfferedByTheGroupFilter() {
        ToolGuestMainActivity main = guestsScreen();
        guestPage(main);
        tapShown(main.findViewById(R.id.fl_group));
        waitFor("the group filter", () -> groupFilterShows("亲戚"));
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().dismiss();
        addGroupFromTheBar(main, "同学");
        tapShown(main.findViewById(R.id.fl_group));
        waitFor("the new group in the filter", () -> groupFilterShows("同学"));
    }

    static void addGroupFromTheBar(ToolGuestMainActivity main, String name) {
        View add = main.findViewById(R.id.view_add_member);
        add.findViewById(R.id.et_name).requestFocus();
        tapShown(add.findViewById(R.id.ll_group));
        RecyclerView groups = add.findViewById(R.id.recycler);
        waitFor("the guest groups", () -> rowOf(groups, "亲戚") != null);
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        ToolGuestGroupManageActivity manage = follow(main, ToolGuestGroupManageActivity.class);
        ListView list = manage.findViewById(R.id.list_group);
        int count = list.getCount();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new group", () -> list.getCount() == count + 1);
        manage.finish();
    }

    @Test
    public void theManagedGuestsGroupFilterOpensAfterAFailedGroupLoad() throws Exception {
        ToolGuestMainActivity main = guestsScreen();
        main.findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_manage).performClick();
        ToolGuestManageActivity manage = withGroupsOffline(() -> follow(main, ToolGuestManageActivity.class));
        waitFor("the guests", () -> rowOf(manage.findViewById(R.id.rv_guest), "张三") != null);
        rowOf(manage.findViewById(R.id.rv_guest), "张三").performClick();
        manage.findViewById(R.id.tv_change_group).performClick();
        RecyclerView moveTo = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        waitFor("the groups to move to", () -> rowOf(moveTo, "亲戚") != null);
        ShadowDialog.getLatestDialog().dismiss();
        tapShown(manage.findViewById(R.id.fl_group));
        waitFor("the group filter", () -> groupFilterShows("亲戚"));
    }

    /** Opens a screen while the guest groups can't be loaded. */
    static <T> T withGroupsOffline(Supplier<T> open) throws Exception {
        Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient online = (OkHttpClient) field.get(HttpClient.getInstance());
        field.set(HttpClient.getInstance(), online.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/tool/guest/group")) throw new IOException("offline");
            return chain.proceed(chain.request());
        }).build());
        try {
            return open.get();
        } finally {
            field.set(HttpClient.getInstance(), online);
        }
    }

    static boolean groupFilterShows(String group) {
        PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        return filter != null && filter.isShowing() && textIn(filter.getContentView()).contains(group + "|");
    }

    @Test
    public void addAndReorderTablesRollingBackARefusedMove() {
        ToolGuestMainActivity main = guestsScreen();
        RecyclerView list = main.findViewById(R.id.rv_table);
        assertEquals(Arrays.asList("1号桌", "2号桌", "3号桌"), texts(list, R.id.tv_table_number));
        assertEquals(Arrays.asList("2/10", "0/10", "0/10"), texts(list, R.id.tv_progress));
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor("the new table", () -> texts(list, R.id.tv_table_number).size() == 4);
        assertEquals(4, store().table("guestTable").where(t -> t.getIntValue("groupId") == groupId).size());

        DragSwipeCallback.ItemActionListener drag = (DragSwipeCallback.ItemActionListener) list.getAdapter();
        drag.onItemMoved(3, 2);
        drag.onItemMoved(2, 1);
        drag.onClearView();
        waitFor("the new order", () -> store().table("guestTable").get(tables[2]).getIntValue("sequence") == 1);
        assertEquals(2, store().table("guestTable").get(tables[0]).getIntValue("sequence"));
        waitFor("the renumbered tables", () -> texts(list, R.id.tv_table_remark).equals(Arrays.asList("桌3", "桌1", "桌2", "")));
        assertEquals(Arrays.asList("1号桌", "2号桌", "3号桌", "4号桌"), texts(list, R.id.tv_table_number));

        store().table("guestTable").delete(tables[1]);
        drag.onItemMoved(3, 1);
        drag.onClearView();
        waitFor("the rollback", () -> texts(list, R.id.tv_table_remark).equals(Arrays.asList("桌3", "桌1", "桌2", "")));
    }

    @Test
    public void aGuestAddedAtTheTableIsCountedAndTakenOffAgain() {
        ToolGuestMainActivity main = guestsScreen();
        rowOf(main.findViewById(R.id.rv_table), "桌1").performClick();
        ToolGuestTableDetailActivity table = follow(main, ToolGuestTableDetailActivity.class);
        waitFor("the seated guest", () -> texts(table.findViewById(R.id.ll_member), R.id.tv_name).equals(Arrays.asList("张三")));
        View add = table.findViewById(R.id.view_add_member);
        add.findViewById(R.id.et_name).requestFocus();
        ((EditText) add.findViewById(R.id.et_name)).setText("王五");
        tapShown(add.findViewById(R.id.ll_group));
        waitFor("the guest groups", () -> rowOf(add.findViewById(R.id.recycler), "亲戚") != null);
        rowOf(add.findViewById(R.id.recycler), "亲戚").performClick();
        enableClicks();
        add.findViewById(R.id.btn_add).performClick();
        waitFor("the new guest", () -> texts(table.findViewById(R.id.ll_member), R.id.tv_name).contains("王五"));
        JSONObject guest = store().table("guestMember").first(g -> "王五".equals(g.getString("name")) && g.getIntValue("groupId") == groupId);
        assertEquals(tables[0], guest.getIntValue("guestTableId"));
        assertEquals("已安排" + (2 + guest.getIntValue("attendance")) + "人 / 本桌人数10人", text(table.findViewById(R.id.tv_capacity)));

        android.view.ViewGroup rows = table.findViewById(R.id.ll_member);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (textIn(rows.getChildAt(i)).contains("王五|")) rows.getChildAt(i).findViewById(R.id.iv_delete).performClick();
        }
        waitFor("the guest taken off", () -> guest.getIntValue("guestTableId") == 0);
        waitFor("the row removed", () -> texts(table.findViewById(R.id.ll_member), R.id.tv_name).equals(Arrays.asList("张三")));
    }

    @Test
    public void seatGuestsAtATable() {
        ToolGuestMainActivity main = guestsScreen();
        rowOf(main.findViewById(R.id.rv_table), "桌1").performClick();
        ToolGuestTableDetailActivity table = follow(main, ToolGuestTableDetailActivity.class);
        waitFor("the seated guest", () -> texts(table.findViewById(R.id.ll_member), R.id.tv_name).equals(Arrays.asList("张三")));
        table.findViewById(R.id.tv_add_from_member).performClick();
        ToolGuestSelectMemberActivity select = follow(table, ToolGuestSelectMemberActivity.class);
        waitFor("the guests", () -> rowOf(select.findViewById(R.id.rv_guest), "Amy") != null);
        rowOf(select.findViewById(R.id.rv_guest), "Amy").performClick();
        enableClicks();
        select.findViewById(R.id.tv_ok).performClick();
        waitFor("the seat", () -> store().table("guestMember").first(g -> "Amy".equals(g.getString("name")) && g.getIntValue("groupId") == groupId).getIntValue("guestTableId") == tables[0]);
        waitFor("the result", select::isFinishing);
        Shadows.shadowOf(table).receiveResult(Shadows.shadowOf(table).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
        waitFor("both seated", () -> texts(table.findViewById(R.id.ll_member), R.id.tv_name).size() == 2);
        assertEquals("已安排3人 / 本桌人数10人", text(table.findViewById(R.id.tv_capacity)));
    }

    @Test
    public void editMoveAndSearchGuests() {
        ToolGuestMainActivity main = guestsScreen();
        guestPage(main);
        waitFor("the guests", () -> rowOf(main.findViewById(R.id.rv_guest), "张三") != null);
        rowOf(main.findViewById(R.id.rv_guest), "张三").performClick();
        ToolGuestMemberDetailActivity detail = follow(main, ToolGuestMemberDetailActivity.class);
        waitFor("the guest", () -> "1号桌 桌1".equals(text(detail.findViewById(R.id.tv_table))));
        ((EditText) detail.findViewById(R.id.et_name)).setText("张小三");
        detail.findViewById(R.id.ll_table).performClick();
        ToolGuestSelectTableActivity pick = follow(detail, ToolGuestSelectTableActivity.class);
        waitFor("the tables", () -> rowOf(pick.findViewById(R.id.recycler), "桌2") != null);
        rowOf(pick.findViewById(R.id.recycler), "桌2").performClick();
        Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        assertEquals("2号桌 桌2", text(detail.findViewById(R.id.tv_table)));
        Shadows.shadowOf(detail).clickMenuItem(R.id.menu_save);
        waitFor("the saved guest", () -> store().table("guestMember").first(g -> "张小三".equals(g.getString("name")) && g.getIntValue("groupId") == groupId) != null);
        assertEquals(tables[1], store().table("guestMember").first(g -> "张小三".equals(g.getString("name")) && g.getIntValue("groupId") == groupId).getIntValue("guestTableId"));

        main.findViewById(R.id.iv_search).performClick();
        ToolGuestSearchActivity search = follow(main, ToolGuestSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_content)).setText("小三");
        waitFor("the result", () -> texts(search.findViewById(R.id.rv_result), R.id.tv_name).equals(Arrays.asList("张小三")));
        assertEquals(Arrays.asList("2号桌 桌2"), texts(search.findViewById(R.id.rv_result), R.id.tv_table));
    }

    @Test
    public void importGuestsFromContacts() {
        contacts("王五", "13900001111", "Bob", "13900002222");
        ToolGuestMainActivity main = guestsScreen();
        main.findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_import).performClick();
        ToolGuestAddMemberFromContactsActivity contacts = follow(main, ToolGuestAddMemberFromContactsActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the contacts", () -> texts(contacts.findViewById(R.id.recycler_contact), R.id.tv_name).equals(Arrays.asList("Bob", "王五")));
        rowOf(contacts.findViewById(R.id.recycler_contact), "王五").performClick();
        Shadows.shadowOf(contacts).clickMenuItem(R.id.menu_import);
        waitFor("the import", () -> store().table("guestMember").first(g -> "王五".equals(g.getString("name")) && g.getIntValue("groupId") == groupId) != null);
        assertEquals("13900001111", store().table("guestMember").first(g -> "王五".equals(g.getString("name")) && g.getIntValue("groupId") == groupId).getString("mobile"));
    }

    @Test
    public void manageSeveralGuestsAtOnce() {
        ToolGuestMainActivity main = guestsScreen();
        main.findViewById(R.id.iv_more).performClick();
        Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(R.id.tv_manage).performClick();
        ToolGuestManageActivity manage = follow(main, ToolGuestManageActivity.class);
        waitFor("the guests", () -> rowOf(manage.findViewById(R.id.rv_guest), "张三") != null);
        rowOf(manage.findViewById(R.id.rv_guest), "张三").performClick();
        rowOf(manage.findViewById(R.id.rv_guest), "Amy").performClick();
        manage.findViewById(R.id.tv_update_status).performClick();
        settle();
        rowOf(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), "未确定").findViewById(R.id.tv_name).performClick();
        waitFor("the new status", () -> store().table("guestMember").where(g -> g.getIntValue("groupId") == groupId
                && "notIdentified".equals(g.getString("status"))).size() == 2);
    }
}
