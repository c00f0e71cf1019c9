package com.prireno.photo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.photography.PhotographyPayActivity;
import com.selnoto.android.ui.select.SelectDownloadActivity;
import com.selnoto.android.ui.select.SelectEmptyOrderActivity;
import com.selnoto.android.ui.select.SelectPreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mine tab's photo selection entry, given the shot orders by the server and routed by their status, and paying the rest of a shoot. */
public class MineSelectTest extends PhotoTestBase {

    private HomeActivity home;

    /** Opens the mine tab as the app does, waits for its select-photo orders and taps the entry. */
    private void tapSelect() {
        MessageService service = Robolectric.buildService(MessageService.class,
                new Intent().putExtra("tag", "InvitationMessage")).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 4)).setup().get();
        waitFor("the select-photo orders", () -> home.findViewById(R.id.tv_can_select).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_mine_select).performClick();
    }

    @Before
    public void noOrders() {
        table("photoFollowOrder").clear();
    }

    private static JSONObject shotOrder(JSONObject customer, String more) {
        return insert("photoFollowOrder", "{cid:" + customer.getIntValue("id") + ",shootTime:'2020-05-01'" + more + "}");
    }

    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void theOrderStatusPicksTheScreen() {
        JSONObject customer = login();
        insert("photoFollowOrder", "{cid:" + customer.getIntValue("id") + ",payBalance:false}");
        JSONObject order = shotOrder(customer, ",payBalance:false");
        tapSelect();
        tapInDialog("去支付");
        follow(home, PhotographyPayActivity.class);

        order.put("payBalance", true);
        tapSelect();
        follow(home, SelectEmptyOrderActivity.class);

        insert("photoImage", "{followOrderId:" + order.getIntValue("id") + ",imageUrl:'http://img/6.jpg'}");
        tapSelect();
        SelectPreActivity pre = follow(home, SelectPreActivity.class);
        assertTrue(pre.isFinishing());
        follow(pre, SelectDownloadActivity.class);
    }

    @Test
    public void payingTheRestOfAShootStaysUnpaid() {
        JSONObject order = shotOrder(login(), ",payBalance:false,payOptions:[{chose:'尾款',subject:'婚纱照尾款',commodity:'balance',price:3000}]");
        tapSelect();
        tapInDialog("去支付");
        PhotographyPayActivity pay = follow(home, PhotographyPayActivity.class);
        waitFor("the subject", () -> shows(pay, "婚纱照尾款"));
        ((RadioButton) pay.findViewById(R.id.photography_pay_manner_alipay)).setChecked(true);
        pay.findViewById(R.id.photography_pay_pay).performClick();
        waitFor("the payment", () -> table("payment").first(p -> p.getIntValue("photoFollowOrderId") == order.getIntValue("id")) != null);
        waitFor("the pay button back", () -> pay.findViewById(R.id.photography_pay_pay).isEnabled());
        assertFalse(table("payment").first(p -> p.getIntValue("photoFollowOrderId") == order.getIntValue("id")).getBooleanValue("paid"));
        assertFalse(pay.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
    }
}
