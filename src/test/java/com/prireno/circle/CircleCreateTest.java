package com.prireno.circle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.circle.CircleCreateFirstActivity;
import com.selnoto.android.ui.circle.CircleCreateSecondActivity;
import com.selnoto.android.ui.circle.CircleInviteSmsActivity;
import com.selnoto.android.ui.circle.CircleListActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCreateTest extends CircleTestBase {

    @Test
    public void createInTwoStepsWithACover() throws Exception {
        JSONObject bride = customer("13900000671", "小美");
        login(bride);
        CircleMainActivity main = Robolectric.buildActivity(CircleMainActivity.class,
                CircleMainActivity.buildCircleIntent(RuntimeEnvironment.application, -1)).setup().get();
        main.findViewById(R.id.circle_welcome_create).performClick();
        CircleCreateFirstActivity first = follow(main, CircleCreateFirstActivity.class);
        first.findViewById(R.id.circle_create_bride).performClick();
        ((EditText) first.findViewById(R.id.circle_create_name_groom)).setText("阿杰");
        ((EditText) first.findViewById(R.id.circle_create_name_bride)).setText("小美");
        first.findViewById(R.id.circle_create_time_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(2030, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.circle_create_next).performClick();

        CircleCreateSecondActivity second = follow(first, CircleCreateSecondActivity.class);
        assertEquals("婚礼ID：13900000671", text(second, R.id.circle_create_id));
        second.findViewById(R.id.circle_create_second_cover).performClick();
        Shadows.shadowOf(second).receiveResult(Shadows.shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(CirclePostTest.photo()));
        ((EditText) second.findViewById(R.id.circle_create_second_address)).setText("和平饭店");
        second.findViewById(R.id.circle_create_second_finish).performClick();
        waitFor("the circle", second::isFinishing);

        JSONObject circle = table("circle").first(c -> c.getIntValue("creatorCid") == bride.getIntValue("id"));
        assertEquals("和平饭店", circle.getString("hotelAddress"));
        assertEquals("2030-05-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(circle.getDate("weddingDate")));
        assertEquals(true, AppServer.get().store.uploads.containsKey(circle.getString("imageFileName")));
        assertEquals("新娘", table("circleMember").first(m -> m.getIntValue("cid") == bride.getIntValue("id")).getString("identity"));
        assertEquals(circle.getIntValue("id"), CircleManager.getInstance().getCurrentCircle().getId());
        assertEquals(CircleInviteSmsActivity.class.getName(), Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        CirclePostTest.back(first, second);
        CirclePostTest.back(main, first);
        waitFor("the new circle's page", () -> main.findViewById(R.id.circle_main_title) != null);
    }

    @Test
    public void thePickedWeddingDateStaysAfterComingBackFromTheSecondStep() {
        JSONObject groom = customer("13900000675", "阿强");
        login(groom);
        CircleMainActivity main = Robolectric.buildActivity(CircleMainActivity.class,
                CircleMainActivity.buildCircleIntent(RuntimeEnvironment.application, -1)).setup().get();
        main.findViewById(R.id.circle_welcome_create).performClick();
        waitFor("the first step", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<CircleCreateFirstActivity> controller = Robolectric.buildActivity(CircleCreateFirstActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        CircleCreateFirstActivity first = controller.get();
        first.findViewById(R.id.circle_create_groom).performClick();
        ((EditText) first.findViewById(R.id.circle_create_name_groom)).setText("阿强");
        ((EditText) first.findViewById(R.id.circle_create_name_bride)).setText("小丽");
        first.findViewById(R.id.circle_create_time_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(2030, 9, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.circle_create_next).performClick();
        follow(first, CircleCreateSecondActivity.class);

        // back from the second step without finishing it, then on again
        controller.pause().stop().restart().start().resume();
        first.findViewById(R.id.circle_create_next).performClick();
        CircleCreateSecondActivity second = follow(first, CircleCreateSecondActivity.class);
        assertEquals("2030-10-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                ((com.selnoto.common.mini.domain.MiniCircle) second.getIntent().getSerializableExtra("circle")).getWeddingDate()));
    }

    @Test
    public void myCirclesDeleteWithSmsCodeAndLeave() {
        JSONObject groom = customer("13900000681", "阿明");
        JSONObject own = circle(groom);
        JSONObject friend = circle(customer("13900000682", "阿亮"));
        member(friend, groom, "normal", "伴郎");
        loginWithCircles(groom);
        CircleMainActivity main = CircleFeedTest.open(own);
        main.findViewById(R.id.circle_main_menu_list).performClick();
        CircleListActivity list = follow(main, CircleListActivity.class);
        ListView created = (ListView) list.findViewById(R.id.circle_list_list_create);
        ListView joined = (ListView) list.findViewById(R.id.circle_list_list_join);
        waitFor("both lists", () -> created.getAdapter().getCount() == 1 && joined.getAdapter().getCount() == 1);

        // leaving a joined circle
        joined.getAdapter().getView(0, null, joined).findViewById(R.id.circle_list_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_list_exit_ok).performClick();
        waitFor("left", () -> joined.getAdapter().getCount() == 0);
        assertEquals(true, table("circleMember").first(m -> m.getIntValue("circleId") == friend.getIntValue("id")
                && m.getIntValue("cid") == groom.getIntValue("id")).getBooleanValue("deleted"));

        // deleting the own circle takes the code sent by SMS
        created.getAdapter().getView(0, null, created).findViewById(R.id.circle_list_item_delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_list_delete_ok).getRootView();
        ((EditText) dialog.findViewById(R.id.dialog_circle_list_delete_code)).setText("000000");
        dialog.findViewById(R.id.dialog_circle_list_delete_ok).performClick();
        settle();
        assertEquals(false, own.getBooleanValue("deleted"));

        created.getAdapter().getView(0, null, created).findViewById(R.id.circle_list_item_delete).performClick();
        View again = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_list_delete_ok).getRootView();
        again.findViewById(R.id.dialog_circle_list_delete_code_get).performClick();
        waitFor("the SMS code", () -> table("verificationCode").first(c -> c.getString("mobile").equals("13900000681")) != null);
        ((EditText) again.findViewById(R.id.dialog_circle_list_delete_code)).setText(
                table("verificationCode").first(c -> c.getString("mobile").equals("13900000681")).getString("code"));
        again.findViewById(R.id.dialog_circle_list_delete_ok).performClick();
        waitFor("deleted", () -> own.getBooleanValue("deleted"));
        waitFor("the list emptied", () -> created.getAdapter().getCount() == 0);
        assertNull(CircleManager.getInstance().findCircle(own.getIntValue("id")));
    }
}
