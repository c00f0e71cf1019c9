package com.prireno.tools;

import com.prireno.AppTest;
import com.selnoto.android.component.Flow;
import com.selnoto.android.component.FlowContext;
import com.selnoto.android.component.FlowStep;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.util.CashGiftStore;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ToolRulesTest extends AppTest {

    @Test
    public void guestIndexPutsEachHeaderBeforeItsGuestsAndHashLast() {
        List<MiniToolGuestMember> guests = new ArrayList<>();
        for (String name : new String[]{"张三", "123", "李四", "Amy", "赵六"}) {
            MiniToolGuestMember guest = new MiniToolGuestMember();
            guest.setName(name);
            guests.add(guest);
        }
        List<GuestWrapper> index = new ArrayList<>();
        GuestIndexUtil.buildGuestIndex(guests, index);

        List<String> rows = new ArrayList<>();
        for (GuestWrapper w : index) rows.add(w.guest == null ? "[" + w.index + "]" : w.guest.getName());
        assertEquals(Arrays.asList("[A]", "Amy", "[L]", "李四", "[Z]", "张三", "赵六", "[#]", "123"), rows);
        assertEquals("出席", GuestIndexUtil.statusText("identified"));
        assertEquals("全部", GuestIndexUtil.statusText("other"));
    }

    @Test
    public void stewardStepsTakeUnsetTitleActionAndResolverFromThePreviousStep() {
        FlowStep.Action action = new FlowStep.Action() {
            public void run(FlowContext flowContext, FlowStep step) {
            }
        };
        FlowStep first = new FlowStep().setTitle("婚期").setAction(action);
        FlowStep second = new FlowStep();
        FlowStep third = new FlowStep().setTitle("预算");
        Flow flow = new Flow().setSteps(first, second, third);

        assertEquals("婚期", second.getTitle());
        assertSame(action, third.getAction());
        assertEquals("预算", third.getTitle());
        assertSame(flow, third.getFlow());
    }

    @Test
    public void cashGiftStoreFindsGiversPerGroupAndForgetsDeletedEntries() {
        ToolCashGiftEntry entry = new ToolCashGiftEntry();
        entry.setId(7);
        entry.setCustomerGroupId(1);
        entry.setGiverName("王五");
        entry.setAmount(1188);
        CashGiftStore.saveEntry(entry);

        assertTrue(CashGiftStore.hasEntryFrom("王五", 1));
        assertFalse(CashGiftStore.hasEntryFrom("王五", 2));
        assertEquals(1188, CashGiftStore.getDefaultEntries(1).get(0).getAmount());

        CashGiftStore.deleteEntry(7);
        assertFalse(CashGiftStore.hasEntryFrom("王五", 1));
    }
}
