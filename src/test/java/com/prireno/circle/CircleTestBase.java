package com.prireno.circle;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.util.AppSession;

import org.robolectric.RuntimeEnvironment;

/** Circle tests: customers, a circle with its creator, and a logged-in user. */
abstract class CircleTestBase extends AppTest {

    static Store.Table table(String name) {
        return AppServer.get().store.table(name);
    }

    static JSONObject customer(String mobile, String name) {
        JSONObject customer = new JSONObject();
        customer.put("mobile", mobile);
        customer.put("password", "pass1234");
        customer.put("name", name);
        return table("customer").insert(customer);
    }

    /** A circle whose key is the creator's mobile, and its creator as the groom. */
    static JSONObject circle(JSONObject creator) {
        JSONObject circle = new JSONObject();
        circle.put("groom", creator.getString("name"));
        circle.put("bride", "小红");
        circle.put("key", creator.getString("mobile"));
        circle.put("creatorCid", creator.getIntValue("id"));
        circle.put("weddingDate", System.currentTimeMillis() + 86400000L * 30);
        table("circle").insert(circle);
        member(circle, creator, "creator", "新郎");
        return circle;
    }

    static JSONObject member(JSONObject circle, JSONObject customer, String role, String identity) {
        JSONObject member = new JSONObject();
        member.put("cid", customer.getIntValue("id"));
        member.put("circleId", circle.getIntValue("id"));
        member.put("role", role);
        member.put("identity", identity);
        return table("circleMember").insert(member);
    }

    /** Logs in and waits until the login has also learned the user's circles from the server. */
    static void login(JSONObject customer) {
        CircleManager.getInstance().clear();
        boolean[] done = {false};
        AppSession.loginWithPassword(RuntimeEnvironment.application, customer.getString("mobile"), "pass1234", new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor("login", () -> done[0] && DalneLixApplicationLike.user.getId() == customer.getIntValue("id"));
    }

    static void loginWithCircles(JSONObject customer) {
        login(customer);
        waitFor("the circles", () -> !CircleManager.getInstance().getCircles().isEmpty());
    }

    /** Lets pending answers of the server come back. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
