package com.prireno.invitations;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.ui.tool.invitation.activity.InvitationLoadingActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMainActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationOverviewActivity;
import com.selnoto.android.util.AppSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Base of the invitation tests: a tall screen, so that every row of a list is laid out; Fresco on
 * its Java memory and codecs (Robolectric has no native ones); the screens a test left open taken
 * off the event bus, as Android would have destroyed them before the next test; and the steps the
 * tests share.
 */
@Config(qualifiers = "h2400dp")
public abstract class InvitationAppTest extends AppTest {

    private static int customers;
    protected final Store store = AppServer.get().store;

    @Before
    public void javaImagePipeline() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.application,
                ImagePipelineConfig.newBuilder(RuntimeEnvironment.application).experiment().setNativeCodeDisabled(true).build());
    }

    @After
    public void leaveScreens() {
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
            }
        }
    }

    protected int login() {
        JSONObject customer = new JSONObject();
        String mobile = String.format("1370000%04d", ++customers);
        customer.put("mobile", mobile);
        customer.put("password", "pass1234");
        customer.put("name", "小林");
        int cid = store.table("customer").insert(customer).getIntValue("id");
        AppSession.loginWithPassword(RuntimeEnvironment.application, mobile, "pass1234", null);
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == cid);
        return cid;
    }

    protected JSONObject invitation(int cid, String title, int version) {
        JSONObject invitation = new JSONObject();
        invitation.put("cid", cid);
        invitation.put("theme", "Spring");
        invitation.put("title", title);
        invitation.put("updateVersion", version);
        invitation.put("pages", new JSONArray());
        return store.table("invitation").insert(invitation);
    }

    /** An invitation of the caller's made from the Spring theme, as the server makes it. */
    protected JSONObject springInvitation(int cid) throws Exception {
        try (InputStream in = new URL(AppServer.get().url() + "/wechatInvitation?theme=Spring&cid=" + cid).openStream()) {
            return store.table("invitation").get(JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getIntValue("id"));
        }
    }

    protected static InvitationMainActivity openMain() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentNavigator.openInvitationMain(from);
        return follow(from, InvitationMainActivity.class);
    }

    protected RecyclerView openList(int rows) {
        RecyclerView list = openMain().findViewById(R.id.rv_invitation);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** Opens the caller's first invitation for editing from the list, through its files' download. */
    protected InvitationOverviewActivity openOverview(int rows) {
        RecyclerView list = openList(rows);
        Activity main = (Activity) list.getContext();
        list.getChildAt(0).performClick();
        waitFor("the loading screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent[] started = new Intent[1];
        InvitationLoadingActivity loading = next(main, InvitationLoadingActivity.class, started);
        waitFor("the invitation files", loading::isFinishing);
        back(main, started[0], loading);
        return follow(main, InvitationOverviewActivity.class);
    }

    /** Clicks a view once the frame is over: ButterKnife's click handlers take one click a frame. */
    protected static void click(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Starts the activity that the given activity started, with copies of its extras, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    protected String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void back(Activity from, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type, Intent[] started) {
        started[0] = Shadows.shadowOf(from).peekNextStartedActivity();
        return follow(from, type);
    }
}
