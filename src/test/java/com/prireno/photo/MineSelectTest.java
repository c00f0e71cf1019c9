package com.prireno.photo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.main.fragment.HomeMineFragment;
import com.selnoto.android.ui.photography.PhotographyPayActivity;
import com.selnoto.android.ui.select.SelectDownloadActivity;
import com.selnoto.android.ui.select.SelectEmptyOrderActivity;
import com.selnoto.android.ui.select.SelectPreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mine tab's photo selection entry, routed by the order's status, and paying the rest of a shoot. */
public class MineSelectTest extends PhotoTestBase {

    private HomeActivity home;

    private void tapSelect(int orderId, SelectPhotoOrder.Status status) {
        if (home == null) {
            MessageService service = Robolectric.buildService(MessageService.class,
                    new Intent().putExtra("tag", "InvitationMessage")).create().startCommand(0, 1).get();
            Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));
            home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 4)).setup().get();
        }
        SelectPhotoOrder order = new SelectPhotoOrder();
        order.followOrderId = orderId;
        order.status = status;
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeMineFragment) {
                ((HomeMineFragment) fragment).updateSelectPhotoOrders(Collections.singletonList(order));
            }
        }
        home.findViewById(R.id.home_mine_select).performClick();
    }

    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void theOrderStatusPicksTheScreen() {
        login();
        JSONObject order = insert("photoFollowOrder", "{payBalance:false}");
        tapSelect(order.getIntValue("id"), SelectPhotoOrder.Status.canSelectPhoto);
        SelectPreActivity pre = follow(home, SelectPreActivity.class);
        assertTrue(pre.isFinishing());
        follow(pre, SelectDownloadActivity.class);

        tapSelect(order.getIntValue("id"), SelectPhotoOrder.Status.paidButServerNotFinish);
        follow(home, SelectEmptyOrderActivity.class);

        tapSelect(order.getIntValue("id"), SelectPhotoOrder.Status.notPayResidual);
        tapInDialog("去支付");
        follow(home, PhotographyPayActivity.class);
    }

    @Test
    public void payingTheRestOfAShootStaysUnpaid() {
        login();
        JSONObject order = insert("photoFollowOrder", "{payBalance:false,payOptions:[{chose:'尾款',subject:'婚纱照尾款',commodity:'balance',price:3000}]}");
        tapSelect(order.getIntValue("id"), SelectPhotoOrder.Status.notPayResidual);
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
