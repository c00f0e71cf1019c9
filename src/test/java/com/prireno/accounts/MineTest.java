package com.prireno.accounts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.util.AppSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Tests that start logged in, on the home screen's "mine" tab. */
abstract class MineTest extends AppTest {

    protected final Store store = AppServer.get().store;
    protected JSONObject user;

    protected HomeActivity mineTab(String mobile) {
        user = new JSONObject();
        user.put("mobile", mobile);
        user.put("password", "pass1234");
        user.put("name", "小周");
        store.table("customer").insert(user);
        DalneLixApplicationLike.user = null;
        AppSession.finishAllActivities();
        AppSession.loginWithPassword(RuntimeEnvironment.getApplication(), mobile, "pass1234", null);
        waitFor("login", DalneLixApplicationLike::isLogin);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragment", 4)).setup().get();
    }

    /** Clicks the view and starts the activity the click started. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return follow(from, type);
    }
}
