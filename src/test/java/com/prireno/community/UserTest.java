package com.prireno.community;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.UserSession;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
