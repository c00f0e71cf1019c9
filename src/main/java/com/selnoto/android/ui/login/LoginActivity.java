/*
 * Hosts the login flow's fragments in one frame and serves as their LoginController. Fragments
 * store the mobile, password and verification code here, then call actions that issue HTTP
 * requests through HttpClient and AppSession and report back through callbacks. Navigation
 * replaces the fragment in fl_root and names each back-stack entry after the fragment class, so
 * returning to a screen pops back to its existing entry. currentFragmentClass records the latest
 * entry screen, and exit uses it to choose between popping and finishing. A successful login sets
 * RESULT_OK and loginSucceeded, and finish then launches any intent the caller passed in.
 */
package com.selnoto.android.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.WeChat;
import com.selnoto.android.util.UserSession;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.personal.PersonalAppendInfoActivity;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements LoginController {

    //请求code
    private static final int REQUEST_CODE_LOGIN = 0;

    /**
     * Assigned in initViews, which onCreate runs before the first navigateTo.
     */
    private FragmentManager fragmentManager;
    //登录类型
    private LoginType loginType;
    /*****
     * 用于记录信息
     *****/
    private String mobile;
    private String verificationCode;
    private String password;
    /**
     * Server status string for the stored mobile, such as pwdSet or pwdUnset, filled by
     * fetchPasswordStatus; setMobile resets it to null so a status fetched for an earlier number
     * is not reused.
     */
    private String passwordStatus;
    //作为微信登录，获取用户信息失败之后的请求的唯一Id 用一个变量记录
    private String unionId;

    //返回时用于判断是否直接退出的 Fragment
    private Class<? extends LoginBaseFragment> currentFragmentClass;
    //登录成功之后启动目标Activity
    private boolean loginSucceeded;
    //微信登录请求的广播处理
    private BroadcastReceiver weChatResultReceiver;

    @BindView(R.id.fl_root)
    FrameLayout rootFl;

    /**
     * Starts the flow on the register screen with no target intent.
     */
    public static void start(Context context, String from) {
        startWithIntent(context, from, null);
    }

    /**
     * @param context 上下文
     * @param from    启动来源
     * @param intent  用于登录成功之后启动目标 Activity
     */
    public static void startWithIntent(Context context, String from, Intent intent) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            loginIntent.putExtra("from", from);
        }
        if (intent != null) {
            loginIntent.putExtra("intent", intent);
        }
        context.startActivity(loginIntent);
    }

    public static void startNewTask(Context context, String from, Intent intent) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            loginIntent.putExtra("from", from);
        }
        if (intent != null) {
            loginIntent.putExtra("intent", intent);
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application or service
        // context, start this activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }

    public static void startForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A true isLogin opens the password login screen instead of registration;
     * getInitialFragmentClass reads this extra.
     */
    public static void startForLoginResult(Activity activity, boolean isLogin, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login", isLogin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Opening the first screen through navigateTo also sets currentFragmentClass, which exit
        // reads on the first back press.
        navigateTo(getInitialFragmentClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if loginByWeChat was called.
        if (weChatResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatResultReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_LOGIN is used when PersonalAppendInfoActivity is started after login. Its
        // return ends this activity whatever the result code, and because loginSucceeded is
        // already true, finish also launches the pending intent.
        if (requestCode == REQUEST_CODE_LOGIN) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit, so an entry screen closes the activity instead of popping to
        // screens below it.
        exit();
    }

    @Override
    public void finish() {
        // The caller's target intent is launched only after a successful login, not when the user
        // backs out.
        if (loginSucceeded) {
            launchPendingIntent();
        }
        super.finish();
    }

    @Override
    public void navigateTo(Class<? extends LoginBaseFragment> clazz) {
        switchFragment(clazz);
        // Only these three entry screens become the exit point. Intermediate screens such as the
        // verification code page are popped on back.
        if (clazz == RegisterFragment.class || clazz == LoginByPasswordFragment.class ||
                clazz == LoginByVerificationCodeFragment.class) {
            currentFragmentClass = clazz;
        }
    }

    @Override
    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Until checkAccount runs again the status stays null, so loginWithCodeRequest does not
        // take its pwdUnset branch.
        this.passwordStatus = null;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    @Override
    public void checkAccount(MessageCallback callback) {
        // Uses the stored mobile, so setMobile must be called first, as FindPasswordFragment does.
        fetchPasswordStatus(mobile, callback);
    }

    @Override
    public void verifyCode(VerifyCallback callback) {
        verifyCodeRequest(mobile, verificationCode, callback);
    }

    @Override
    public String getPasswordStatus() {
        return passwordStatus;
    }

    @Override
    public void sendCode(ActionCallback callback) {
        // Registration, password reset and WeChat binding request a code of type register, and
        // code login requests type login. Any other type fails at once without a request. For
        // example, loginType resetPassword with a stored number posts type register.
        switch (loginType) {
            case register:
            case resetPassword:
            case loginByWeChat:
                checkAccountType(mobile, "register", callback);
                break;
            case loginByCode:
                checkAccountType(mobile, "login", callback);
                break;
            default:
                callback.onFailure();
                break;
        }
    }

    @Override
    public void registerAccount(ActionCallback callback) {
        registerAccount(mobile, password, verificationCode, callback);
    }

    @Override
    public void loginByPassword(ActionCallback callback) {
        loginWithPasswordRequest(mobile, password, callback);
    }

    @Override
    public void loginByCode(ActionCallback callback) {
        loginWithCodeRequest(mobile, verificationCode, callback);
    }

    @Override
    public void loginByWeChat(final ActionCallback callback) {
        // Unregistering the previous receiver keeps repeated taps from leaving several receivers
        // that would each log in on one result.
        if (weChatResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatResultReceiver);
        }
        weChatResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result extra reads as 0 and is treated as success.
                int errorCode = intent.getIntExtra("result", 0);
                if (errorCode == 0) {
                    loginWithWeChatUser((HashMap<String, Object>) intent.getSerializableExtra("response"), callback);
                } else {
                    callback.onFailure();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prireno.wx.entry");
        LocalBroadcastManager.getInstance(this).registerReceiver(weChatResultReceiver, filter);
        // The receiver is registered before the auth request is sent, so the broadcast carrying
        // its result can reach it.
        WeChat.sendAuthRequest();
    }

    @Override
    public void bindWeChatAccount(ActionCallback callback) {
        bindWeChatRequest(mobile, verificationCode, callback);
    }

    @Override
    public void resetPassword(ActionCallback callback) {
        // A signed-in user resets with the user id and session key and an empty code. Otherwise
        // the verification code is sent with cid 0 and an empty key.
        if (DalneLixApplicationLike.isLogin()) {
            int cid = DalneLixApplicationLike.user.getId();
            String userKey = DalneLixApplicationLike.key;
            resetPasswordRequest(mobile, password, "", cid, userKey, callback);
        } else {
            resetPasswordRequest(mobile, password, verificationCode, 0, "", callback);
        }
    }

    @Override
    public void exit() {
        // Pops only when more than one screen is stacked and the top one is not the recorded entry
        // screen; otherwise the activity finishes. For example, a stack of Register then
        // FindPassword, with Register recorded, pops back to Register. A stack of Register then
        // LoginByPassword, with LoginByPassword recorded, finishes.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1 && !fragmentManager.getBackStackEntryAt(count - 1).getName().equals(currentFragmentClass.getName())) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        rootFl = (FrameLayout) findViewById(R.id.fl_root);
    }

    /**
     * 使用 replace 进行 Fragement 的切换
     */
    private void switchFragment(Class<? extends LoginBaseFragment> clazz) {
        // The class name serves both as the back-stack entry name and as the lookup key for
        // popBackStackImmediate.
        String fragmentTag = clazz.getName();
        LoginBaseFragment fragment = createFragment(clazz);
        // Must come before the immediate pop, which would otherwise throw if the activity state
        // has already been saved.
        forceNoteStateNotSaved();
        // With flags 0 the pop stops at the named entry and keeps it. A screen already on the
        // stack is shown again with everything above it removed, and the instance just created is
        // discarded.
        if (fragmentManager.popBackStackImmediate(fragmentTag, 0)) {
            return;
        }
        // The four animations cover enter, exit, pop-enter and pop-exit. commitAllowingStateLoss
        // avoids an exception when state is already saved.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(rootFl.getId(), fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(fragmentTag)
                .commitAllowingStateLoss();
    }

    private LoginBaseFragment createFragment(Class<? extends LoginBaseFragment> clazz) {
        // Fragment.instantiate builds the fragment through its public no-argument constructor.
        return (LoginBaseFragment) Fragment.instantiate(this, clazz.getName());
    }

    /**
     * 默认为注册登录的首页
     */
    private Class<? extends LoginBaseFragment> getInitialFragmentClass() {
        // The extra defaults to false, so callers that don't pass it start on registration.
        boolean isLogin = getIntent().getBooleanExtra("login", false);
        return isLogin ? LoginByPasswordFragment.class : RegisterFragment.class;
    }

    /**
     * 进程调用者传递过来的 Intent
     */
    private void launchPendingIntent() {
        // The target intent comes from startWithIntent or startNewTask; without one nothing is
        // launched.
        Intent intent = getIntent().getParcelableExtra("intent");
        if (intent == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        // An explicit component in another package is not launched. With no component, the package
        // is pinned to this app below.
        if (component != null && !getPackageName().equals(component.getPackageName())) {
            return;
        }
        // Dropping the selector and setting this package limits resolution to this app's
        // components.
        intent.setSelector(null);
        intent.setPackage(getPackageName());
        if (intent.getData() != null) {
            // The data string is used as a format pattern: its first placeholder takes the user id
            // and its second the session key, as with a %d followed by a %s.
            String uri = String.format(intent.getData().toString(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
            intent.setData(Uri.parse(uri));
        }
        PackageManager packageManager = getPackageManager();
        // Tries a service, then an activity, then a broadcast receiver, and starts only the first
        // kind that resolves. If none matches, nothing happens.
        if (!packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            startService(intent);
        } else if (!packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            startActivity(intent);
        } else if (!packageManager.queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            sendBroadcast(intent);
        }
    }

    private void fetchPasswordStatus(String mobile, final LoginController.MessageCallback callback) {
        String url = String.format(ApiUrls.customerMobileStatusUrl, mobile);
        HttpClient.getInstance().get(url, null, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The status is cached before the callback runs, so a callback that moves straight
                // on to code login already sees it.
                passwordStatus = result;
                callback.onMessage(result);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onCancel();
            }
        });
    }

    private void verifyCodeRequest(String mobile, String verificationCode, final LoginController.VerifyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        HttpClient.getInstance().post(ApiUrls.verificationCodeConfirmUrl, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onError();
            }
        });
    }

    private void checkAccountType(String mobile, String type, final LoginController.ActionCallback callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("type", type);
        // The mobile goes into the URL and the type into the body. A false reply is reported as a
        // failure, the same as a network error.
        HttpClient.getInstance().post(String.format(ApiUrls.verificationCodeUrl, mobile), null, dataMap, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean isRegistered) {
                if (isRegistered) {
                    callback.onSuccess();
                    switch (loginType) {
                        default:
                            break;
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }
        });
    }

    private void registerAccount(final String mobile, final String password, String verificationCode, final LoginController.ActionCallback callback) {
        MiniCustomer customer = new MiniCustomer();
        customer.setMobile(mobile);
        customer.setPassword(password);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("verificationCode", verificationCode);
        HttpClient.getInstance().post(ApiUrls.registerUrl, customer, dataMap, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                if ("success".equals(result)) {
                    // A successful registration immediately logs in with the same mobile and
                    // password, so the callback's success or failure comes from that login step.
                    loginWithPasswordRequest(mobile, password, callback);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }
        });
    }

    private void loginWithPasswordRequest(String mobile, String password, final LoginController.ActionCallback callback) {
        AppSession.loginWithPassword(this, mobile, password, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                // RESULT_OK is set before finishing or opening the profile screen, so callers that
                // used startForResult see the login.
                LoginActivity.this.setResult(RESULT_OK);
                loginSucceeded = true;
                // New users fill in their profile first; onActivityResult finishes this activity
                // when that screen returns.
                if (DalneLixApplicationLike.user.isNew()) {
                    PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_CODE_LOGIN);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void loginWithCodeRequest(String mobile, String verificationCode, final LoginController.ActionCallback callback) {
        AppSession.loginWithVerificationCode(this, mobile, verificationCode, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                LoginActivity.this.setResult(RESULT_OK);
                loginSucceeded = true;
                if (DalneLixApplicationLike.user.isNew()) {
                    PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_CODE_LOGIN);
                } else if ("pwdUnset".equals(passwordStatus)) {
                    // Set directly because navigateTo records only the three entry screens. Making
                    // the password setup screen the exit point means back closes the activity
                    // instead of returning to login.
                    currentFragmentClass = SetupPasswordFragment.class;
                    navigateTo(SetupPasswordFragment.class);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void loginWithWeChatUser(final HashMap<String, Object> params, final LoginController.ActionCallback callback) {
        HttpClient.getInstance().post(ApiUrls.wechatLoginUrl, params, null, new JsonCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(MiniCustomer result) {
                // A null customer means the WeChat account is not linked yet. The callback still
                // succeeds, and the flow moves to linking, keeping the union id for
                // bindWeChatRequest.
                if (result != null) {
                    DalneLixApplicationLike.user = result;
                    UserSession.saveLogin(LoginActivity.this, result.getUuid());
                    AppSession.onLoginSuccess(LoginActivity.this, result, new AppSession.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                            LoginActivity.this.setResult(RESULT_OK);
                            loginSucceeded = true;
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
                } else {
                    callback.onSuccess();
                    // Read under the key unionid from the WeChat response map and sent as unionId
                    // by bindWeChatRequest.
                    unionId = params.get("unionid").toString();
                    navigateTo(RelateWeChatFragment.class);
                }
            }
        });
    }

    private void resetPasswordRequest(String mobile, String password, String verificationCode, int cid, String key, final LoginController.ActionCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("password", password);
        params.put("cid", cid);
        params.put("key", key);
        HttpClient.getInstance().post(ApiUrls.resetPwdUrl, null, params, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String result) {
                if ("success".equals(result)) {
                    callback.onSuccess();
                    // Only the forgot-password flow returns to password login; a reset under any
                    // other login type ends the activity.
                    switch (loginType) {
                        case resetPassword:
                            navigateTo(LoginByPasswordFragment.class);
                            break;
                        default:
                            finish();
                            break;
                    }
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    private void bindWeChatRequest(String mobile, String verificationCode, final LoginController.ActionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("unionId", unionId);
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        HttpClient.getInstance().post(ApiUrls.wechatRelateUrl, null, params, new JsonCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(MiniCustomer result) {
                if (result == null) {
                    callback.onFailure();
                    return;
                }
                DalneLixApplicationLike.user = result;
                UserSession.saveLogin(LoginActivity.this, result.getUuid());
                AppSession.onLoginSuccess(LoginActivity.this, result, new AppSession.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        LoginActivity.this.setResult(RESULT_OK);
                        loginSucceeded = true;
                        // A newly linked account goes to the profile screen rather than finishing
                        // directly.
                        PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_CODE_LOGIN);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Calls the fragment manager's noteStateNotSaved through reflection, which clears its
     * saved-state flag so popBackStackImmediate in switchFragment does not throw after
     * onSaveInstanceState. If the method is not found or fails, the trace is printed and
     * navigation continues.
     */
    private void forceNoteStateNotSaved() {
        try {
            Method method = fragmentManager.getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(fragmentManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
