package com.prireno.tools;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.main.fragment.HomeToolFragment;
import com.selnoto.android.util.AppSession;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tools tests' start: a logged-in customer with a wedding date, and the group the server makes for them. */
public abstract class ToolTest extends AppTest {

    private static int customers;
    protected int me;
    protected int groupId;
    protected String mobile;

    static Store store() {
        return AppServer.get().store;
    }

    @Before
    public void login() {
        mobile = "1390008" + (1000 + ++customers);
        JSONObject customer = new JSONObject().fluentPut("mobile", mobile).fluentPut("password", "pass1234")
                .fluentPut("name", "小周").fluentPut("identity", "新娘")
                .fluentPut("weddingDate", System.currentTimeMillis() + (244L * 24 + 1) * 3600 * 1000);
        me = store().table("customer").insert(customer).getIntValue("id");
        AppSession.loginWithPassword(RuntimeEnvironment.application, mobile, "pass1234", null);
        waitFor("login", DalneLixApplicationLike::isLogin);
        groupId = row("customerGroup", "creator", new JSONObject().fluentPut("customerId", me).fluentPut("status", "joined")
                .fluentPut("name", "小周").fluentPut("identity", "新娘"), "friends", new JSONArray()).getIntValue("id");
    }

    JSONObject group() {
        return store().table("customerGroup").first(g -> g.getJSONObject("creator").getIntValue("customerId") == me);
    }

    /** Opens the tools tab. */
    HomeActivity toolsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 3)).setup().get();
        waitFor("the group", () -> tab(home).getView() != null);
        return home;
    }

    static HomeToolFragment tab(HomeActivity home) {
        return (HomeToolFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    static JSONObject row(String table, Object... keysAndValues) {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return store().table(table).insert(row);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String textIn(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textIn(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
