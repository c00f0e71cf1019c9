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
import org.robolectric.annotation.Config;

/** The tools tests' start (on a tall screen, so that whole lists are laid out): a logged-in customer with a wedding date, and the group the server makes for them. */
@Config(qualifiers = "w400dp-h4000dp")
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
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == me);
        groupId = row("customerGroup", "creator", new JSONObject().fluentPut("customerId", me).fluentPut("status", "joined")
                .fluentPut("name", "小周").fluentPut("identity", "新娘"), "friends", new JSONArray()).getIntValue("id");
    }

    /**
     * ButterKnife takes the next click only once the re-enabling it posts has run; a test that ends
     * before that would leave the clicks of the next one unheard.
     */
    @Before
    public void enableClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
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

    /** Taps a view as a user can: one that shows and has a size. */
    static void tapShown(View view) {
        settle();
        org.junit.Assert.assertTrue(view + " shows", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** Lets the main looper run a while, e.g. for a list's next layout pass. */
    static void settle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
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

    /** The texts of the shown views with this id under root, in drawing order. */
    static java.util.List<String> texts(View root, int id) {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return found;
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The last view drawn under root that has no children. */
    static View lastLeaf(View root) {
        while (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) root = ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
        return root;
    }

    /** The list row (the direct child of the list) that shows this text. */
    static View rowOf(View list, String shown) {
        if (list instanceof android.support.v7.widget.RecyclerView || list instanceof android.widget.AbsListView) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                if (textIn(((ViewGroup) list).getChildAt(i)).contains(shown + "|")) return ((ViewGroup) list).getChildAt(i);
            }
        } else if (list instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) list).getChildAt(i), shown);
                if (row != null) return row;
            }
        }
        return null;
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
