/*
 * Host activity for the login flow. It swaps login fragments inside one container and holds the
 * values they collect: number, password, code, WeChat union id, mode and number status. Its
 * LoginCallbacks methods pass these values to server requests, and each request reports back
 * through the fragment's callback. A successful login sets RESULT_OK and marks loggedIn, then
 * finishes, shows another fragment, or opens PersonalAppendInfoActivity, whose result also ends
 * this activity. Finishing after a login launches the intent the caller passed in.
 */
package com.selnoto.android.activity.login;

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
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.personal.PersonalAppendInfoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.api.WeChatApi;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements LoginCallbacks {

    /**
     * Request code for PersonalAppendInfoActivity; any result returned under it finishes this
     * activity.
     */
    private static final int REQUEST_LOGIN = 0;

    @BindView(R.id.fl_root)
    FrameLayout rootFl;

    private FragmentManager fragmentManager;

    // 手机号码
    private String mobile;
    /**
     * Set by setPassword and sent by loginByPassword and resetPasswordAndLogin.
     */
    private String password;
    /**
     * Used for code login, code confirmation, WeChat linking and password reset.
     */
    private String verificationCode;
    // 微信unionId
    private String unionId;
    // 登录方式
    private LoginMode loginType;
    // 手机号状态
    private String mobileStatus;

    // 返回时若当前页面为此页面则直接结束
    private Class<? extends LoginBaseFragment> pendingFragmentClass;

    /**
     * Receiver for the WeChat authorization result; at most one is registered at a time, and it
     * stays registered until the next WeChat login or onDestroy.
     */
    private BroadcastReceiver weChatReceiver;

    /**
     * Set only after a login succeeds; finish reads it to decide whether to launch the caller's
     * pending intent.
     */
    private boolean loggedIn;

    public static void start(Context context, String from) {
        startWithIntent(context, from, null);
    }

    public static void startWithIntent(Context context, String from, Intent pendingIntent) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The "from" extra is added only when it is non-empty.
        if (!TextUtils.isEmpty(from))
            intent.putExtra("from", from);
        // The pending intent is read back by launchPendingIntent after a successful login.
        if (pendingIntent != null)
            intent.putExtra("intent", pendingIntent);
        context.startActivity(intent);
    }

    public static void startNewTask(Context context, String from, Intent pendingIntent) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from))
            intent.putExtra("from", from);
        if (pendingIntent != null)
            intent.putExtra("intent", pendingIntent);
        // The new-task flag lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No pending intent is attached here; the caller learns the outcome through the activity
     * result instead.
     */
    public static void startForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(from))
            intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Tells getDefaultFragmentClass whether to open password login first instead of registration;
     * the outcome returns under requestCode.
     */
    public static void startForLoginResult(Activity activity, boolean login, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login", login);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be set up first, because showFragment uses the fragment manager and the root
        // container id.
        initViews();
        showFragment(getDefaultFragmentClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered by loginByWeChat is released together with the activity.
        if (weChatReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code under REQUEST_LOGIN, a cancel included, ends the login flow.
        switch (requestCode) {
            case REQUEST_LOGIN:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void finish() {
        // The pending intent is launched only after a successful login, just before the activity
        // closes.
        if (loggedIn)
            launchPendingIntent();
        super.finish();
    }

    @Override
    public void showFragment(Class<? extends LoginBaseFragment> clazz) {
        replaceFragment(clazz);
        // Only these three screens become pendingFragmentClass; going back while the latest of
        // them is on top of the stack finishes the activity instead of popping.
        if (clazz == RegisterFragment.class || clazz == LoginByPasswordFragment.class || clazz == LoginByVerificationCodeFragment.class)
            pendingFragmentClass = clazz;
    }

    @Override
    public void setLoginMode(LoginMode mode) {
        loginType = mode;
    }

    @Override
    public LoginMode getLoginType() {
        return loginType;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
        // A new number makes the status fetched for the previous one invalid; requestMobileStatus
        // fills it in again.
        mobileStatus = null;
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
    public void setVerificationCode(String code) {
        this.verificationCode = code;
    }

    @Override
    public void checkMobileStatus(MobileStatusCallback callback) {
        requestMobileStatus(mobile, callback);
    }

    @Override
    public void confirmVerificationCode(CodeVerifyCallback callback) {
        verifyCode(mobile, verificationCode, callback);
    }

    @Override
    public String getMobileStatus() {
        return mobileStatus;
    }

    @Override
    public void sendVerificationCode(ActionCallback callback) {
        // Registration, reset and WeChat linking all ask for the "register" code type and code
        // login asks for "login"; any other mode fails at once without sending a request.
        switch (loginType) {
            case register:
            case resetPassword:
            case loginByWeChat:
                sendCode(mobile, "register", callback);
                break;
            case loginByCode:
                sendCode(mobile, "login", callback);
                break;
            default:
                callback.onFailure();
                break;
        }
    }

    @Override
    public void loginByPassword(ActionCallback callback) {
        loginWithPassword(mobile, password, callback);
    }

    @Override
    public void loginByVerificationCode(ActionCallback callback) {
        loginWithCode(mobile, verificationCode, callback);
    }

    /**
     * Performs the same code login as loginByVerificationCode.
     */
    @Override
    public void loginByCodeAndRelate(ActionCallback callback) {
        loginWithCode(mobile, verificationCode, callback);
    }

    @Override
    public void loginByWeChat(final ActionCallback callback) {
        // Removing the previous receiver keeps repeated taps from delivering one result to several
        // callbacks.
        if (weChatReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatReceiver);
        weChatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int result = intent.getIntExtra("result", 0);
                // A result extra of 0, which is also the value read when the extra is missing,
                // means authorization succeeded, and the response map is sent to the server login.
                if (result == 0) {
                    HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("response");
                    loginWithWeChatData(data, callback);
                } else {
                    callback.onFailure();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prireno.wx.entry");
        LocalBroadcastManager.getInstance(this).registerReceiver(weChatReceiver, filter);
        // The receiver is registered before the auth request starts, so it is already listening
        // when the result is broadcast.
        WeChatApi.requestAuth();
    }

    @Override
    public void relateWeChat(ActionCallback callback) {
        relateWeChatAccount(mobile, verificationCode, callback);
    }

    @Override
    public void resetPasswordAndLogin(ActionCallback callback) {
        // A signed-in user resets with their customer id and key and an empty code; otherwise the
        // code is sent with id 0 and an empty key.
        if (DalneLixApplicationLike.isLogin()) {
            int cid = DalneLixApplicationLike.user.getId();
            String key = DalneLixApplicationLike.key;
            resetPassword(mobile, password, "", cid, key, callback);
        } else {
            resetPassword(mobile, password, verificationCode, 0, "", callback);
        }
    }

    @Override
    public void goBack() {
        // replaceFragment names each back-stack entry after its fragment class, so the top entry's
        // name identifies the shown screen. For example, with three entries and a top named after
        // pendingFragmentClass, the activity finishes; with one entry it also finishes.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            if (fragmentManager.getBackStackEntryAt(count - 1).getName().equals(pendingFragmentClass.getName())) {
                finish();
                return;
            }
            // Otherwise the default back handling pops the top fragment.
            super.onBackPressed();
        } else {
            finish();
        }
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        // fl_root is the container that every login fragment is placed in.
        rootFl = (FrameLayout) findViewById(R.id.fl_root);
    }

    private void replaceFragment(Class<? extends LoginBaseFragment> clazz) {
        String fragmentName = clazz.getName();
        LoginBaseFragment fragment = createFragment(clazz);
        // If an entry named after this class is already on the stack, everything above it is
        // popped and it shows again; only when no such entry exists is a new one added under that
        // name. For example, with the stack Register, Code, Setup, showFragment(Register) pops
        // back to Register. The commit is allowed after state saving, so a server callback that
        // arrives while the activity is stopped does not throw.
        if (!fragmentManager.popBackStackImmediate(fragmentName, 0))
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(rootFl.getId(), fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(fragmentName)
                    .commitAllowingStateLoss();
    }

    private LoginBaseFragment createFragment(Class<? extends LoginBaseFragment> clazz) {
        // Fragment.instantiate builds the fragment through its public no-argument constructor.
        return (LoginBaseFragment) Fragment.instantiate(this, clazz.getName());
    }

    private Class<? extends LoginBaseFragment> getDefaultFragmentClass() {
        Class defaultFragmentClass;
        // A missing extra counts as false, so every start method except startForLoginResult opens
        // RegisterFragment.
        boolean login = getIntent().getBooleanExtra("login", false);
        if (login) {
            defaultFragmentClass = LoginByPasswordFragment.class;
        } else {
            defaultFragmentClass = RegisterFragment.class;
        }
        return defaultFragmentClass;
    }

    private void launchPendingIntent() {
        Intent pendingIntent = getIntent().getParcelableExtra("intent");
        if (pendingIntent != null) {
            // A pending intent with data may only target this app's package. Its URI text is then
            // used as a format pattern that receives the user id and then the key, in that order.
            // An intent without data is launched unchanged.
            if (pendingIntent.getData() != null) {
                ComponentName component = pendingIntent.getComponent();
                if (component != null && !getPackageName().equals(component.getPackageName()))
                    return;
                pendingIntent.setPackage(getPackageName());
                pendingIntent.setData(Uri.parse(String.format(pendingIntent.getData().toString(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key)));
            }
            PackageManager pm = getPackageManager();
            // The intent goes to the first kind of component that can handle it, checked in the
            // order service, activity, receiver; if none matches, nothing is launched.
            if (!pm.queryIntentServices(pendingIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startService(pendingIntent);
            } else if (!pm.queryIntentActivities(pendingIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startActivity(pendingIntent);
            } else if (!pm.queryBroadcastReceivers(pendingIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                sendBroadcast(pendingIntent);
            }
        }
    }

    private void requestMobileStatus(String mobile, final MobileStatusCallback callback) {
        String url = "/customer/mobileStatus/" + mobile;
        ApiClient.get(url, null, new ApiCallback<String>(String.class) {
            @Override
            public void handleResult(String mobileStatus) {
                // The status is cached before the callback runs, so getMobileStatus already
                // returns it inside the callback; loginWithCode later checks it for "pwdUnset".
                LoginActivity.this.mobileStatus = mobileStatus;
                callback.onResult(mobileStatus);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void verifyCode(String mobile, String verificationCode, final CodeVerifyCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verificationCode", verificationCode);
        ApiClient.post("/verificationCode/confirm", map, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void handleResult(Boolean isTrue) {
                // The server's Boolean answer reaches onResult unchanged, while request errors
                // reach onFailure.
                callback.onResult(isTrue);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

        });
    }

    private void sendCode(String mobile, String type, final ActionCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        ApiClient.postWithParams("/verificationCode/" + mobile, null, map, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void handleResult(Boolean result) {
                // A false answer goes to this callback's own onFailure, so the caller sees it as a
                // failed send.
                if (result) {
                    callback.onSuccess();
                    String sourceLabel = "";
                    // The label only names the entry point for tracking; any other mode leaves it
                    // empty.
                    switch (loginType) {
                        case register:
                            sourceLabel = "注册";
                            break;
                        case resetPassword:
                            sourceLabel = "重置密码";
                            break;
                        case loginByCode:
                            sourceLabel = "验证码登录";
                            break;
                        case loginByWeChat:
                            sourceLabel = "绑定手机";
                            break;
                    }
                    EventTracker.trackAttribute(LoginActivity.this, "获取验证码", "入口", sourceLabel);
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

        });
    }

    /**
     * Registers the number with the given password and code, then logs in with the same
     * credentials when the reply is "success"; any other reply counts as a failure.
     */
    private void registerAccount(final String mobile, final String password, String verificationCode, final ActionCallback callback) {
        MiniCustomer customer = new MiniCustomer();
        customer.setMobile(mobile);
        customer.setPassword(password);
        Map<String, Object> params = new HashMap<>();
        params.put("verificationCode", verificationCode);
        String url = "/register";
        ApiClient.postWithParams(url, customer, params, new ApiCallback<String>(String.class) {
            @Override
            public void handleResult(String result) {
                if ("success".equals(result)) {
                    loginWithPassword(mobile, password, callback);
                    EventTracker.track(LoginActivity.this, "完成注册");
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void loginWithPassword(String mobile, String password, final ActionCallback callback) {
        LoginHelper.passwordLogin(this, mobile, password, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                // The caller is told about the success before the activity finishes or moves on.
                callback.onSuccess();
                setResult(Activity.RESULT_OK);
                loggedIn = true;
                // A new user goes to PersonalAppendInfoActivity, whose result under REQUEST_LOGIN
                // then finishes this activity; other users finish at once.
                if (DalneLixApplicationLike.user.isNew()) {
                    PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_LOGIN);
                } else {
                    finish();
                }
                EventTracker.track(LoginActivity.this, "密码登录");
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void loginWithCode(String mobile, String code, final ActionCallback callback) {
        LoginHelper.codeLogin(this, mobile, code, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                setResult(Activity.RESULT_OK);
                loggedIn = true;
                if (DalneLixApplicationLike.user.isNew()) {
                    PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_LOGIN);
                } else {
                    // A number reported by the last status check as having no password is sent to
                    // password setup. Making setup the pending class means backing out of it ends
                    // the flow.
                    if ("pwdUnset".equals(mobileStatus)) {
                        pendingFragmentClass = SetupPasswordFragment.class;
                        showFragment(SetupPasswordFragment.class);
                    } else
                        finish();
                }
                EventTracker.track(LoginActivity.this, "验证码登录");
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void loginWithWeChatData(final HashMap<String, Object> wechatData, final ActionCallback callback) {
        ApiClient.postWithParams("/wechat/login", wechatData, null, new ApiCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void handleResult(MiniCustomer result) {
                // A null customer means no account is linked to this WeChat identity yet. The
                // union id is kept for relateWeChatAccount, the linking screen is shown, and the
                // caller is told of success.
                if (result == null) {
                    callback.onSuccess();
                    unionId = wechatData.get("unionid").toString();
                    showFragment(RelateWeChatFragment.class);
                } else {
                    DalneLixApplicationLike.user = result;
                    // The user is stored globally and marked for auto-login by uuid before the
                    // session login runs.
                    DalneLixApplicationLike.setAutoLogin(LoginActivity.this, DalneLixApplicationLike.user.getUuid());
                    LoginHelper.customerLogin(LoginActivity.this, DalneLixApplicationLike.user, new LoginHelper.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                            setResult(Activity.RESULT_OK);
                            loggedIn = true;
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            callback.onFailure();
                        }
                    });
                    EventTracker.track(LoginActivity.this, "微信登录");
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void resetPassword(String mobile, String password, String verificationCode, int cid, String key, final ActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("password", password);
        params.put("cid", cid);
        params.put("key", key);
        ApiClient.postWithParams("/resetPwd", null, params, new ApiCallback<String>(String.class) {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void handleResult(String result) {
                // Only the exact reply "success" counts; reset mode then returns to password
                // login, and every other mode finishes.
                if ("success".equals(result)) {
                    callback.onSuccess();
                    switch (loginType) {
                        case resetPassword:
                            showFragment(LoginByPasswordFragment.class);
                            break;
                        default:
                            finish();
                            break;
                    }
                    EventTracker.track(LoginActivity.this, "忘记密码");
                } else {
                    onFailure();
                }
            }

        });
    }

    private void relateWeChatAccount(final String mobile, String verificationCode, final ActionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // unionId comes from an earlier WeChat login that found no linked account.
        params.put("unionId", unionId);
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        ApiClient.postWithParams("/wechat/relate", null, params, new ApiCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void handleResult(MiniCustomer miniCustomer) {
                // A null customer means linking failed.
                if (miniCustomer == null) {
                    callback.onFailure();
                    return;
                }
                DalneLixApplicationLike.user = miniCustomer;
                DalneLixApplicationLike.setAutoLogin(LoginActivity.this, DalneLixApplicationLike.user.getUuid());
                LoginHelper.customerLogin(LoginActivity.this, DalneLixApplicationLike.user, new LoginHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        setResult(Activity.RESULT_OK);
                        loggedIn = true;
                        // After linking, the flow always continues to PersonalAppendInfoActivity
                        // rather than finishing here.
                        PersonalAppendInfoActivity.start(LoginActivity.this, REQUEST_LOGIN);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
                EventTracker.track(LoginActivity.this, "微信登录");
                EventTracker.track(LoginActivity.this, "绑定手机");
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

}
