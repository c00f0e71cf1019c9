package com.prireno.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.personal.RegisterActivity;
import com.selnoto.android.ui.login.FindPasswordFragment;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.login.LoginByPasswordFragment;
import com.selnoto.android.ui.login.LoginByVerificationCodeFragment;
import com.selnoto.android.ui.login.RegisterFragment;
import com.selnoto.android.ui.login.SetupPasswordFragment;
import com.selnoto.android.ui.login.VerificationCodeFragment;
import com.selnoto.android.util.AppSession;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    private final Store store = AppServer.get().store;
    private LoginActivity activity;

    @Before
    public void loggedOut() {
        DalneLixApplicationLike.user = null;
        DalneLixApplicationLike.key = "";
    }

    private void open(boolean login) {
        Intent intent = new Intent(RuntimeEnvironment.application, LoginActivity.class).putExtra("login", login);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }

    private void type(int id, String text) {
        ((EditText) shown().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
    }

    private void waitForScreen(final Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown()));
    }

    private String codeFor(String mobile) {
        waitFor("a code", () -> store.table("verificationCode").first(c -> mobile.equals(c.getString("mobile"))) != null);
        return store.table("verificationCode").first(c -> mobile.equals(c.getString("mobile"))).getString("code");
    }

    private JSONObject customer(String mobile, String password) {
        JSONObject customer = new JSONObject();
        customer.put("mobile", mobile);
        customer.put("password", password);
        customer.put("name", "小林");
        return store.table("customer").insert(customer);
    }

    private void loggedIn() {
        waitFor("login", () -> activity.isFinishing() || Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(DalneLixApplicationLike.isLogin());
    }

    private void enterCode(String mobile) {
        waitForScreen(VerificationCodeFragment.class);
        type(R.id.et_code, codeFor(mobile));
        click(R.id.tv_next);
    }

    @Test
    public void registersWithSmsCodeThenLogsIn() {
        open(false);
        type(R.id.et_mobile, "13800000001");
        click(R.id.tv_next);
        enterCode("13800000001");
        waitForScreen(SetupPasswordFragment.class);
        type(R.id.et_password, "secret12");
        click(R.id.tv_next);
        loggedIn();
        assertEquals("secret12", store.table("customer").first(c -> "13800000001".equals(c.getString("mobile"))).getString("password"));
    }

    @Test
    public void logsInWithPassword() {
        customer("13800000002", "pass1234");
        open(true);
        type(R.id.et_mobile, "13800000002");
        type(R.id.et_password, "pass1234");
        click(R.id.tv_next);
        loggedIn();
        assertEquals("小林", DalneLixApplicationLike.user.getName());
        assertTrue(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("autoLogin", false));
    }

    @Test
    public void codeLoginWithoutPasswordAsksForOne() {
        customer("13800000003", null);
        open(true);
        click(R.id.tv_login_by_code);
        waitForScreen(LoginByVerificationCodeFragment.class);
        type(R.id.et_mobile, "13800000003");
        click(R.id.tv_next);
        enterCode("13800000003");
        waitForScreen(SetupPasswordFragment.class);
        assertTrue(DalneLixApplicationLike.isLogin());
        type(R.id.et_password, "newpass1");
        click(R.id.tv_next);
        waitFor("the password", () -> "newpass1".equals(store.table("customer").first(c -> "13800000003".equals(c.getString("mobile"))).getString("password")));
    }

    @Test
    public void resetsForgottenPassword() {
        customer("13800000004", "oldpass1");
        open(true);
        click(R.id.tv_forget_password);
        waitForScreen(FindPasswordFragment.class);
        type(R.id.et_mobile, "13800000004");
        click(R.id.tv_next);
        enterCode("13800000004");
        waitForScreen(SetupPasswordFragment.class);
        type(R.id.et_password, "newpass2");
        click(R.id.tv_next);
        waitForScreen(LoginByPasswordFragment.class);
        assertEquals("newpass2", store.table("customer").first(c -> "13800000004".equals(c.getString("mobile"))).getString("password"));
    }

    @Test
    public void weChatSignInLogsInTheLinkedAccount() {
        customer("13800000007", "pass7777").put("wechatUnionId", "union7");
        open(false);
        click(R.id.ll_login_by_we_chat);
        HashMap<String, Object> response = new HashMap<>();
        response.put("unionid", "union7");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.prireno.wx.entry").putExtra("result", 0).putExtra("response", response));
        loggedIn();
        assertEquals("13800000007", DalneLixApplicationLike.user.getMobile());
    }

    @Test
    public void mobileAndCodeChecksStopTheForm() {
        open(false);
        type(R.id.et_mobile, "   ");
        click(R.id.tv_next);
        type(R.id.et_mobile, "1380000000");
        click(R.id.tv_next);
        waitFor("the checks", () -> true);
        assertTrue(shown() instanceof RegisterFragment);
        type(R.id.et_mobile, "13800000005");
        click(R.id.tv_next);
        waitForScreen(VerificationCodeFragment.class);
        type(R.id.et_code, "000000".equals(codeFor("13800000005")) ? "111111" : "000000");
        click(R.id.tv_next);
        waitFor("the check", () -> true);
        assertTrue(shown() instanceof VerificationCodeFragment);
    }

    @Test
    public void logoutKeepsTheMobileAndClearsTheSession() {
        customer("13800000006", "pass5678");
        open(true);
        type(R.id.et_mobile, "13800000006");
        type(R.id.et_password, "pass5678");
        click(R.id.tv_next);
        loggedIn();
        AppSession.logout(activity, null);
        waitFor("logout", () -> !DalneLixApplicationLike.isLogin());
        SharedPreferences prefs = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals("13800000006", prefs.getString("mobile", null));
        assertEquals(0, prefs.getInt("cid", -1));
        assertEquals("", prefs.getString("uuid", null));
        assertEquals("", DalneLixApplicationLike.key);
        assertNull(store.table("session").first(s -> s.getIntValue("cid") == store.table("customer")
                .first(c -> "13800000006".equals(c.getString("mobile"))).getIntValue("id")));
    }

    @Test
    public void registerScreenAnswersOkToItsCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterActivity.start(caller, null, 1);
        RegisterActivity register = follow(caller, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_phone_number)).setText("13800000008");
        register.findViewById(R.id.register_get_verification).performClick();
        ((EditText) register.findViewById(R.id.register_verification)).setText(codeFor("13800000008"));
        ((EditText) register.findViewById(R.id.register_password)).setText("pass8888");
        ((EditText) register.findViewById(R.id.register_password_again)).setText("pass8888");
        register.findViewById(R.id.register_btn).performClick();
        waitFor("registration", register::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(register).getResultCode());
    }
}
