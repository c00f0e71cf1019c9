package com.prireno.circle;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.circle.BlacklistActivity;
import com.selnoto.android.ui.circle.CircleAlbumActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.circle.CircleMemberActivity;
import com.selnoto.android.ui.circle.CircleMemberDetailActivity;
import com.selnoto.android.ui.circle.WXVisitorSettingsActivity;
import com.selnoto.common.mini.domain.MiniCircleMember;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

public class CircleMembersTest extends CircleTestBase {

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens the detail of the member at the given list row, as a tap on the row does. */
    static CircleMemberDetailActivity detail(CircleMemberActivity members, int row) {
        ((StickyListHeadersListView) members.findViewById(R.id.circle_member_list)).getWrappedList().performItemClick(null, row + 1, 0);
        return follow(members, CircleMemberDetailActivity.class);
    }

    static MiniCircleMember shown(CircleMemberDetailActivity detail) {
        return (MiniCircleMember) detail.getIntent().getSerializableExtra("circleMember");
    }

    @Test
    public void membersDetailBlacklistAndVisitorSettings() {
        JSONObject creator = customer("13900000701", "大刘");
        JSONObject circle = circle(creator);
        JSONObject best = member(circle, customer("13900000702", "小马"), "normal", "伴郎");
        JSONObject aunt = member(circle, customer("13900000703", "王姨"), "normal", "女方亲友");
        loginWithCircles(creator);
        CircleMainActivity main = CircleFeedTest.open(circle);
        main.findViewById(R.id.circle_main_head_member).performClick();
        CircleMemberActivity members = follow(main, CircleMemberActivity.class);
        StickyListHeadersListView list = (StickyListHeadersListView) members.findViewById(R.id.circle_member_list);
        waitFor("the members", () -> list.getAdapter().getCount() == 2);

        CircleMemberDetailActivity first = detail(members, 0);
        JSONObject picked = shown(first).getId() == best.getIntValue("id") ? best : aunt;
        JSONObject other = picked == best ? aunt : best;
        assertEquals(View.VISIBLE, first.findViewById(R.id.circle_member_detail_admin_layout).getVisibility());
        tap(first.findViewById(R.id.circle_member_detail_admin));
        first.findViewById(R.id.circle_member_detail_identity_photographer).performClick();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor("saved", first::isFinishing);
        assertEquals("admin", picked.getString("role"));
        assertEquals("摄影师", picked.getString("identity"));

        CircleMemberDetailActivity second = detail(members, picked == best ? 1 : 0);
        assertEquals(other.getIntValue("id"), shown(second).getId());
        second.findViewById(R.id.circle_member_detail_add_blacklist).performClick();
        waitFor("blacklisted", () -> other.getBooleanValue("blacklisted"));

        members.findViewById(R.id.circle_member_blacklist).performClick();
        BlacklistActivity blacklist = follow(members, BlacklistActivity.class);
        RecyclerView banned = (RecyclerView) blacklist.findViewById(R.id.rv_blacklist);
        waitFor("the blacklist", () -> banned.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder holder = banned.getAdapter().createViewHolder(banned, 0);
        banned.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.blacklist_delete).performClick();
        waitFor("taken off the blacklist", () -> !other.getBooleanValue("blacklisted"));

        members.findViewById(R.id.circle_member_settings).performClick();
        WXVisitorSettingsActivity settings = follow(members, WXVisitorSettingsActivity.class);
        tap(settings.findViewById(R.id.visitor_can_view));
        waitFor("guests may visit", () -> circle.getBooleanValue("canWechatGuestVisit"));
    }

    @Test
    public void memberRoleRules() {
        JSONObject creator = customer("13900000711", "老李");
        JSONObject circle = circle(creator);
        JSONObject admin = customer("13900000712", "阿宝");
        member(circle, admin, "admin", "伴郎");
        member(circle, customer("13900000713", "阿珍"), "admin", "伴娘");
        JSONObject normal = customer("13900000714", "小胖");
        member(circle, normal, "normal", "男方亲友");

        // a normal member sees the list only, and cannot open a member's settings
        loginWithCircles(normal);
        CircleMainActivity byNormal = CircleFeedTest.open(circle);
        byNormal.findViewById(R.id.circle_main_head_member).performClick();
        CircleMemberActivity seen = follow(byNormal, CircleMemberActivity.class);
        waitFor("the members", () -> ((StickyListHeadersListView) seen.findViewById(R.id.circle_member_list)).getAdapter().getCount() == 3);
        assertEquals(View.GONE, seen.findViewById(R.id.circle_member_blacklist).getVisibility());
        assertEquals(View.GONE, seen.findViewById(R.id.circle_member_settings).getVisibility());
        ((StickyListHeadersListView) seen.findViewById(R.id.circle_member_list)).getWrappedList().performItemClick(null, 1, 0);
        assertEquals(null, Shadows.shadowOf(seen).getNextStartedActivity());

        // an admin manages normal members, but not other admins, and cannot name admins
        loginWithCircles(admin);
        CircleMainActivity byAdmin = CircleFeedTest.open(circle);
        byAdmin.findViewById(R.id.circle_main_head_member).performClick();
        CircleMemberActivity managed = follow(byAdmin, CircleMemberActivity.class);
        waitFor("the members", () -> ((StickyListHeadersListView) managed.findViewById(R.id.circle_member_list)).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, managed.findViewById(R.id.circle_member_blacklist).getVisibility());
        for (int row = 0; row < 3; row++) {
            CircleMemberDetailActivity detail = detail(managed, row);
            assertEquals(View.GONE, detail.findViewById(R.id.circle_member_detail_admin_layout).getVisibility());
            int shown = shown(detail).getMiniCustomer().getId();
            assertEquals(shown == normal.getIntValue("id") ? View.VISIBLE : View.GONE,
                    detail.findViewById(R.id.circle_member_detail_add_blacklist).getVisibility());
        }
    }

    @Test
    public void albumsListAddAndDelete() {
        JSONObject creator = customer("13900000721", "阿峰");
        JSONObject circle = circle(creator);
        for (String name : new String[]{"婚礼进行时", "婚纱照"}) {
            JSONObject album = new JSONObject();
            album.put("circleId", circle.getIntValue("id"));
            album.put("name", name);
            table("circleAlbum").insert(album);
        }
        loginWithCircles(creator);
        CircleMainActivity main = CircleFeedTest.open(circle);
        main.findViewById(R.id.circle_main_menu_album).performClick();
        CircleAlbumActivity albums = follow(main, CircleAlbumActivity.class);
        ListView list = (ListView) albums.findViewById(R.id.circle_album_list);
        waitFor("the albums", () -> list.getAdapter().getCount() == 3);
        ((EditText) albums.findViewById(R.id.circle_album_add_text)).setText("回门");
        albums.findViewById(R.id.circle_album_add).performClick();
        waitFor("the new album", () -> list.getAdapter().getCount() == 4);

        list.getAdapter().getView(1, null, list).findViewById(R.id.circle_album_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_album_delete_ok).performClick();
        waitFor("two albums left", () -> list.getAdapter().getCount() == 3);
        assertEquals(1, table("circleAlbum").where(a -> a.getBooleanValue("deleted")).size());
        assertEquals(2, table("circleAlbum").where(a -> a.getIntValue("circleId") == circle.getIntValue("id") && !a.getBooleanValue("deleted")).size());
    }
}
