package com.prireno.tools;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.BudgetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class ToolsTabTest extends ToolTest {

    @Test
    public void tabShowsCountsAndCountdownAndSetsTheWeddingDate() {
        row("guestMember", "groupId", groupId, "name", "张三", "attendance", 2, "guestTableId", 1);
        row("guestMember", "groupId", groupId, "name", "李四", "attendance", 1);
        row("guestTable", "groupId", groupId, "sequence", 1);
        row("cashGiftEntry", "customerGroupId", groupId, "giverName", "王五", "amount", 1188);
        int invitation = row("invitation", "cid", me, "title", "我们的婚礼").getIntValue("id");
        row("invitationAttendance", "invitationId", invitation, "guestName", "王阿姨", "read", true);
        row("invitationAttendance", "invitationId", invitation, "guestName", "李叔");
        HomeActivity home = toolsTab();

        waitFor("the guest count", () -> "宾客：3人 桌子：1张".equals(text(home.findViewById(R.id.tool_guest_description))));
        waitFor("the new replies", () -> "宾客回复1条".equals(text(home.findViewById(R.id.tool_invitation_description))));
        waitFor("the cash total", () -> "礼金金额：¥1188".equals(text(home.findViewById(R.id.img_tool_cash_gift_amount))));
        waitFor("the countdown", () -> (text(home.findViewById(R.id.tool_wedding_time_hundreds_digit))
                + text(home.findViewById(R.id.tool_wedding_time_tens_digit)) + text(home.findViewById(R.id.tool_wedding_time_units_digit))).equals("245"));
        home.findViewById(R.id.img_tool_cash_gift_state).performClick();
        assertEquals("礼金金额：*****", text(home.findViewById(R.id.img_tool_cash_gift_amount)));

        home.findViewById(R.id.ll_wedding_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(2030, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the saved date", () -> store().table("customer").get(me).get("weddingDate") instanceof Number);
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(store().table("customer").get(me).getLongValue("weddingDate"));
        assertEquals(20, saved.get(Calendar.DAY_OF_MONTH));
        assertEquals(4, saved.get(Calendar.MONTH));

        home.findViewById(R.id.tool_budget).performClick();
        follow(home, BudgetActivity.class);
    }
}
