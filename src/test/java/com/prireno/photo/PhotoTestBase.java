package com.prireno.photo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Photography tests: rows in the server stand-in, a logged-in customer, finding shown text. */
abstract class PhotoTestBase extends AppTest {

    static Store.Table table(String name) {
        return AppServer.get().store.table(name);
    }

    static JSONObject insert(String table, String json) {
        return table(table).insert(JSON.parseObject(json));
    }

    static JSONObject login() {
        JSONObject customer = table("customer").first(c -> "13900000055".equals(c.getString("mobile")));
        if (customer == null) {
            customer = insert("customer", "{mobile:'13900000055',password:'pass1234',name:'小影'}");
        }
        AppSession.loginWithPassword(RuntimeEnvironment.application, "13900000055", "pass1234", null);
        waitFor("login", DalneLixApplicationLike::isLogin);
        return customer;
    }

    /** Whether a shown TextView under the activity's window holds the text; lists are scrolled to their end first. */
    static boolean shows(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        if (find(root, text) == null) {
            scrollLists(root);
        }
        return find(root, text) != null;
    }

    private static void scrollLists(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Leaves no one logged in for the tests that follow. */
    @After
    public void logout() {
        if (DalneLixApplicationLike.isLogin()) {
            AppSession.logout(RuntimeEnvironment.application, null);
            waitFor("logout", () -> !DalneLixApplicationLike.isLogin());
        }
    }

    /** Taps the text's nearest clickable view, itself or a parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
