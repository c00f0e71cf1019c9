package com.prireno.community;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.react.module.WikiModule;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.UserSession;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Tests of a signed-up user, logged in through the app; the user is logged out after each test. */
public abstract class UserTest extends AppTest {

    public static int login(String mobile) {
        JSONObject customer = new JSONObject();
        customer.put("mobile", mobile);
        customer.put("password", "pass1234");
        int id = AppServer.get().store.table("customer").insert(customer).getIntValue("id");
        AppSession.loginWithPassword(RuntimeEnvironment.application, mobile, "pass1234", null);
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == id);
        return id;
    }

    /**
     * The wiki home as the React side opens it. The caller destroys it at the end, so that it no
     * longer takes the wiki results the EventBus posts.
     */
    static ActivityController<WikiMainActivity> openWiki() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.application);
        context.onHostResume(host);
        new WikiModule(context).home();
        return Robolectric.buildActivity(WikiMainActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Once the user's requests in flight have come back and their work is done. */
    @After
    public void logOut() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        UserSession.getInstance().logout(RuntimeEnvironment.application);
    }
}
