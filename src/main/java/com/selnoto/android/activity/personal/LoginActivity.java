/*
 * Runs a two-page phone-number sign-up and sign-in screen with a WeChat entry, and on success
 * returns RESULT_OK and can fire a follow-up intent. Taps arrive in onClick and pass local field
 * checks. The server is then asked for the number's status ("unused", "pwdSet" or "pwdUnset"),
 * which decides whether to register, send an SMS code or log in, or else to point the user at the
 * other page or at code login. Successful paths end in finishWithResult, either directly or after
 * PersonalAppendInfoActivity returns through onActivityResult. In the register and password-login
 * flows, the views beside the logo are hidden while requests run, and each failure or
 * non-proceeding outcome shows them again.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity2;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.api.WeChatApi;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity2 {

    /**
     * Request codes for child screens started for a result. onActivityResult tells the returning
     * screen apart by these values, so they must stay distinct.
     */
    private static final int REQUEST_APPEND_INFO = 0;
    private static final int REQUEST_APPEND_MOBILE = 1;
    private static final int REQUEST_CODE_LOGIN = 2;
    private static final int REQUEST_FORGET_PASSWORD = 3;

    /**
     * Pager positions of the two pages. LoginPagerAdapter and the clear and visibility handlers in
     * onClick map these positions to the register and login views.
     */
    private final int PAGE_REGISTER = 0; //注册
    private final int PAGE_LOGIN = 1; //登录

    private String fromSource; //记录是从哪个界面进入登陆界面的

    /**
     * Registered as a content observer only after a register code has been sent successfully. Its
     * callback writes into the register code field.
     */
    private SmsCodeObserver smsObserver;
    /**
     * Rebuilt with getCodeView after each successful code request. Any earlier task is cancelled
     * first, and onDestroy cancels the last one.
     */
    private CountdownTask countDownTask;
    /**
     * Created and registered with LocalBroadcastManager on the first WeChat tap only, so later
     * taps reuse it. It stays null if WeChat was never tapped, which is why onDestroy checks it
     * before unregistering.
     */
    private BroadcastReceiver wechatReceiver;

    private LoadingDialog loadingDialog;

    private InputMethodManager inputMethodManager;

    private ImageView logoView;
    private PagerTabView tabView;
    private ViewPager viewPager;

    private View registerView;
    private EditText registerMobileEdit;
    private ImageView registerClearIcon;
    private EditText registerCodeEdit;
    private TextView getCodeView;
    private EditText registerPasswordEdit;
    private ImageView registerVisibilityIcon;
    private TextView registerButton;

    private View loginView;
    private EditText loginMobileEdit;
    private ImageView loginClearIcon;
    private EditText loginPasswordEdit;
    private ImageView loginVisibilityIcon;
    private TextView loginButton;

    private ImageView wechatButton;

    /**
     * Plain launch with no follow-up intent, so finishWithResult only sets the result and closes.
     */
    public static void start(Context context, String from) {
        startWithIntent(context, from, null);
    }

    /**
     * An empty or null from is not stored. The optional follow-up intent is stored under "intent",
     * and finishWithResult reads and dispatches it after a successful login.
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

    /**
     * Same extras as startWithIntent, plus FLAG_ACTIVITY_NEW_TASK. Android needs this flag when
     * the context passed in is not an Activity.
     */
    public static void startNewTask(Context context, String from, Intent intent) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            loginIntent.putExtra("from", from);
        }

        if (intent != null) {
            loginIntent.putExtra("intent", intent);
        }
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * Carries only the from extra, so no follow-up intent is fired. The caller gets RESULT_OK
     * under its own requestCode when login completes, and the default cancelled result if the
     * screen is closed.
     */
    public static void startForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_login);
        // Must come after setContentView, because initViews looks up the logo, tabs, pager and
        // WeChat button in that layout.
        initViews();

        EventTracker.trackEvent(this, "进入登录页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTask != null) {
            countDownTask.cancel(true);
        }
        // The receiver exists only if the WeChat button was tapped.
        if (wechatReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_APPEND_INFO finishes whatever its result code. The append-mobile screen
        // continues to append-info only on RESULT_OK. The code-login and forget-password screens
        // can each send the user back to the register page through their own RESULT_REGISTER code;
        // the page switch is posted on the pager with a 500 ms delay.
        switch (requestCode) {
            case REQUEST_APPEND_INFO: //完善信息页面返回，登陆成功
                finishWithResult();
                break;

            case REQUEST_APPEND_MOBILE: //微信登陆跳转至新用户手机号界面
                if (resultCode == RESULT_OK) {
                    goToAppendInfo();
                }
                break;

            case REQUEST_CODE_LOGIN: //用户通过验证码登陆
                if (resultCode == RESULT_OK) {
                    finishWithResult();
                } else if (resultCode == LoginViaCodeActivity.RESULT_REGISTER) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(PAGE_REGISTER);
                        }
                    }, 500);
                }
                break;
            case REQUEST_FORGET_PASSWORD: //用户忘记密码
                if (resultCode == LoginForgetPasswordActivity.RESULT_REGISTER) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(PAGE_REGISTER);
                        }
                    }, 500);
                }
        }
    }

    public void onClick(View v) {
        // Dispatches by view id. Both page layouts reuse the ids iv_clear and iv_visibility, so
        // for those ids the pager's current item decides which page's fields are acted on.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clear:
                switch (viewPager.getCurrentItem()) {
                    case PAGE_REGISTER:
                        // After clearing, the field takes focus and the soft keyboard is asked
                        // for, so the user can retype right away.
                        registerMobileEdit.setText("");
                        registerMobileEdit.requestFocus();
                        inputMethodManager.showSoftInput(registerMobileEdit, 0);
                        break;
                    case PAGE_LOGIN:
                        loginMobileEdit.setText("");
                        loginMobileEdit.requestFocus();
                        inputMethodManager.showSoftInput(loginMobileEdit, 0);
                        break;
                }
                break;
            case R.id.tv_register:
                // getCurrentFocus returns null when no view holds focus, so the keyboard is hidden
                // only when a focused window token exists.
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // The three texts are captured here and later passed to doRegister.
                // validateRegisterForm, by contrast, rereads the live fields once the status check
                // returns.
                checkMobileForRegister(registerMobileEdit.getText().toString(), registerCodeEdit.getText().toString(), registerPasswordEdit.getText().toString());
                break;
            case R.id.tv_login:
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                checkMobileForLogin(loginMobileEdit.getText().toString(), loginPasswordEdit.getText().toString());
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.iv_wechat:
                if (wechatReceiver == null) {
                    wechatReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The broadcast must carry a serializable HashMap under "response". It
                            // is passed unchanged to wechatLogin as the request body.
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> response = (HashMap<String, Object>) intent.getSerializableExtra("response");
                            wechatLogin(response);
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.prireno.wx.entry");
                    LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, intentFilter);
                }

                // The button stays disabled for 3000 ms after the login call, so repeated taps in
                // that window start no second WeChat request.
                WeChatApi.login();
                wechatButton.setEnabled(false);
                wechatButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wechatButton.setEnabled(true);
                    }
                }, 3000);
                break;
            case R.id.tv_code_login:
                // Passes the number currently typed on the login page, which may be empty, to the
                // code-login screen.
                LoginViaCodeActivity.start(this, loginMobileEdit.getText().toString(), REQUEST_CODE_LOGIN);
                break;
            case R.id.tv_forget_password:
                LoginForgetPasswordActivity.start(this, REQUEST_FORGET_PASSWORD);
                break;
            case R.id.iv_visibility:
                switch (viewPager.getCurrentItem()) {
                    case PAGE_REGISTER:
                        togglePasswordVisibility(registerPasswordEdit, registerVisibilityIcon);
                        break;
                    case PAGE_LOGIN:
                        togglePasswordVisibility(loginPasswordEdit, loginVisibilityIcon);
                        break;
                }
                break;
            case R.id.tv_get_code:
                // Only the register page has a get-code view, so this path always reads the
                // register mobile field.
                checkMobileForCode(registerMobileEdit.getText().toString());
                break;
        }
    }

    private void initViews() {
        // The from extra is read only when present, so fromSource stays null otherwise.
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        }

        // The received code is written only when the code field is empty, so a code the user
        // already typed is never replaced. The cursor is then moved to the end.
        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String smsCode) {
                if (TextUtils.isEmpty(registerCodeEdit.getText())) {
                    registerCodeEdit.setText(smsCode);
                    registerCodeEdit.setSelection(registerCodeEdit.length());
                }
            }
        });

        loadingDialog = new LoadingDialog(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        logoView = $(R.id.iv_logo);
        tabView = $(R.id.tab);
        viewPager = $(R.id.pager);

        // Both pages are inflated against viewPager with attachToRoot false. They take the pager's
        // layout params but are added to it only through the adapter. Lookups go through each page
        // view because both layouts reuse ids such as et_mobile.
        registerView = getLayoutInflater().inflate(R.layout.activity_personal_login_register, viewPager, false);
        registerMobileEdit = (EditText) registerView.findViewById(R.id.et_mobile);
        registerClearIcon = (ImageView) registerView.findViewById(R.id.iv_clear);
        registerCodeEdit = (EditText) registerView.findViewById(R.id.et_code);
        getCodeView = (TextView) registerView.findViewById(R.id.tv_get_code);
        registerPasswordEdit = (EditText) registerView.findViewById(R.id.et_password);
        registerVisibilityIcon = (ImageView) registerView.findViewById(R.id.iv_visibility);
        registerButton = (TextView) registerView.findViewById(R.id.tv_register);

        loginView = getLayoutInflater().inflate(R.layout.activity_personal_login_login, viewPager, false);
        loginMobileEdit = (EditText) loginView.findViewById(R.id.et_mobile);
        loginClearIcon = (ImageView) loginView.findViewById(R.id.iv_clear);
        loginPasswordEdit = (EditText) loginView.findViewById(R.id.et_password);
        loginVisibilityIcon = (ImageView) loginView.findViewById(R.id.iv_visibility);
        loginButton = (TextView) loginView.findViewById(R.id.tv_login);

        wechatButton = $(R.id.iv_wechat);


        // Every watcher and focus listener gets the field's parent view. The validate methods pass
        // that same container to ViewUtils.showError, so error and focus styling act on the
        // container, not on the EditText.
        registerMobileEdit.addTextChangedListener(new ClearButtonWatcher(registerClearIcon));
        loginMobileEdit.addTextChangedListener(new ClearButtonWatcher(loginClearIcon));
        registerMobileEdit.addTextChangedListener(new ClearErrorWatcher((View) registerMobileEdit.getParent()));
        registerCodeEdit.addTextChangedListener(new ClearErrorWatcher((View) registerCodeEdit.getParent()));
        registerPasswordEdit.addTextChangedListener(new ClearErrorWatcher((View) registerPasswordEdit.getParent()));
        loginMobileEdit.addTextChangedListener(new ClearErrorWatcher((View) loginMobileEdit.getParent()));
        loginPasswordEdit.addTextChangedListener(new ClearErrorWatcher((View) loginPasswordEdit.getParent()));

        registerMobileEdit.setOnFocusChangeListener(new FocusHighlightListener((View) registerMobileEdit.getParent()));
        registerCodeEdit.setOnFocusChangeListener(new FocusHighlightListener((View) registerCodeEdit.getParent()));
        registerPasswordEdit.setOnFocusChangeListener(new FocusHighlightListener((View) registerPasswordEdit.getParent()));
        loginMobileEdit.setOnFocusChangeListener(new FocusHighlightListener((View) loginMobileEdit.getParent()));
        loginPasswordEdit.setOnFocusChangeListener(new FocusHighlightListener((View) loginPasswordEdit.getParent()));

        // Each password field's editor action is tied, through EnterKeyClickListener, to the
        // submit button of its own page.
        registerPasswordEdit.setOnEditorActionListener(new EnterKeyClickListener(registerButton));
        loginPasswordEdit.setOnEditorActionListener(new EnterKeyClickListener(loginButton));

        // The number stored under "mobile" in the private "user_info" preferences prefills the
        // login page, with the cursor at its end. An empty or missing value leaves the field
        // untouched.
        String cachedMobile = getSharedPreferences("user_info", MODE_PRIVATE).getString("mobile", "");
        if (!TextUtils.isEmpty(cachedMobile)) {
            loginMobileEdit.setText(cachedMobile);
            loginMobileEdit.setSelection(cachedMobile.length());
        }

        viewPager.setAdapter(new LoginPagerAdapter());
        tabView.setupWithViewPager(viewPager);
        // The register password hint is set in code, after the page views exist.
        registerPasswordEdit.setHint("请设置6-12位密码");
    }

    /**
     * Returns false for an empty or badly formatted number. Before returning, it shows a message
     * and marks the field's container. StringUtils.isMobile alone decides the format.
     */
    private boolean validateRegisterMobile() {
        String mobile = registerMobileEdit.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            showMessage("请输入手机号", null, null);
            ViewUtils.showError((View) registerMobileEdit.getParent());
            return false;
        } else if (!StringUtils.isMobile(mobile)) {
            showMessage("手机格式不正确", null, null);
            ViewUtils.showError((View) registerMobileEdit.getParent());
            return false;
        }

        return true;
    }

    /**
     * Assumes the number was already checked. It tests the code first, then the password, and
     * stops at the first failure. For example, code "1234" with password "abc12" (5 chars) fails
     * the length rule. Only the minimum of 6 is checked here.
     */
    private boolean validateRegisterForm() {
        if (StringUtils.isEmpty(registerCodeEdit.getText().toString())) {
            showMessage("请输入验证码", null, null);
            ViewUtils.showError((View) registerCodeEdit.getParent());
            return false;
        }

        String password = registerPasswordEdit.getText().toString();

        if (StringUtils.isEmpty(password)) {
            showMessage("请输入密码", null, null);
            ViewUtils.showError((View) registerPasswordEdit.getParent());
            return false;
        } else if (password.length() < 6) {
            showMessage("密码长度不能小于6", null, null);
            ViewUtils.showError((View) registerPasswordEdit.getParent());
            return false;
        }

        return true;
    }

    private boolean validateLoginMobile() {
        String mobile = loginMobileEdit.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            showMessage("请输入手机号", null, null);
            ViewUtils.showError((View) loginMobileEdit.getParent());
            return false;
        } else if (!StringUtils.isMobile(mobile)) {
            showMessage("手机格式不正确", null, null);
            ViewUtils.showError((View) loginMobileEdit.getParent());
            return false;
        }

        return true;
    }

    /**
     * Login only requires a non-empty password; no length rule applies on this page.
     */
    private boolean validateLoginPassword() {
        if (StringUtils.isEmpty(loginPasswordEdit.getText().toString())) {
            showMessage("请输入密码", null, null);
            ViewUtils.showError((View) loginPasswordEdit.getParent());
            return false;
        }

        return true;
    }

    /**
     * The get-code view is disabled while the status request runs. For "unused", control passes to
     * sendVerificationCode, which keeps the view disabled. "pwdSet" offers the login page and
     * "pwdUnset" offers code login. Those two, any other status and a failed request all re-enable
     * the view.
     */
    private void checkMobileForCode(final String mobile) {
        if (!validateRegisterMobile())
            return;

        //手机号基本校验通过，开始校验手机号是否已存在或者是否已设置密码
        getCodeView.setEnabled(false);

        ApiClient.get("/customer/mobileStatus/" + mobile, null, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String status) {
                if ("unused".equals(status)) { //手机号尚未注册，可以进行下一步
                    sendVerificationCode(mobile);
                } else {
                    if ("pwdSet".equals(status)) { //手机号已注册，提示引导到登陆
                        showMessage("手机号已注册", "前往登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPager.setCurrentItem(PAGE_LOGIN);
                            }
                        });
                    } else if ("pwdUnset".equals(status)) { //手机号已注册，引导用户通过验证码登陆
                        showMessage("手机号已注册", "前往登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_CODE_LOGIN);
                            }
                        });
                    }
                    getCodeView.setEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                getCodeView.setEnabled(true);
            }
        });
    }

    /**
     * Sends type "register" in the condition map. On true, the view is re-enabled, the code field
     * is focused, and the view is handed to a fresh CountdownTask after any running one is
     * cancelled. On false, a message is shown and onFailure is called so the view is re-enabled.
     */
    private void sendVerificationCode(final String mobile) {
        getCodeView.setEnabled(false);

        Map<String, Object> condition = new HashMap<>();
        condition.put("type", "register");
        ApiClient.post("/verificationCode/" + mobile, null, condition, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    getCodeView.setEnabled(true);
                    registerCodeEdit.requestFocus();
                    showMessage("验证码将会发到你的手机，请注意查收", null, null);
                    if (countDownTask != null) {
                        countDownTask.cancel(true);
                    }
                    countDownTask = new CountdownTask(getCodeView);
                    countDownTask.execute();

                    // The SMS observer watches SmsCodeObserver.SMS_URI and its descendants,
                    // starting only after the server reports the code was sent.
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);

                    EventTracker.trackEventWithProperty(LoginActivity.this, "获取验证码", "入口", "注册");
                } else {
                    showMessage("获取验证码失败", null, null);
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                getCodeView.setEnabled(true);
            }
        });
    }

    /**
     * Siblings of the logo are hidden before the status request. The only early return is "unused"
     * with a valid form, and it leaves them hidden until doRegister or the following login
     * settles. Every other outcome, including an unknown status or a failed form check, reaches
     * showSiblings.
     */
    private void checkMobileForRegister(final String mobile, final String code, final String password) {
        if (!validateRegisterMobile())
            return;

        hideSiblings(logoView);

        ApiClient.get("/customer/mobileStatus/" + mobile, null, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String status) {
                if ("unused".equals(status)) { //手机号尚未注册，可以进行下一步
                    if (validateRegisterForm()) {
                        doRegister(mobile, code, password);
                        return;
                    }
                } else if ("pwdSet".equals(status)) { //手机号已注册，提示引导到登陆
                    showMessage("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(PAGE_LOGIN);
                        }
                    });
                } else if ("pwdUnset".equals(status)) { //手机号已注册，引导用户通过验证码登陆
                    showMessage("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_CODE_LOGIN);
                        }
                    });
                }
                showSiblings(logoView);
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * Sends the mobile and password in a MiniCustomer body and the verification code in the
     * condition map. Only the exact string "success" counts as success and leads to an automatic
     * password login marked as a new registration. Any other string is shown to the user as-is
     * before the siblings are restored.
     */
    private void doRegister(final String mobile, String code, final String password) {
        MiniCustomer customer = new MiniCustomer();
        customer.setMobile(mobile);
        customer.setPassword(password);
        Map<String, Object> condition = new HashMap<>();
        condition.put("verificationCode", code);
        ApiClient.post("/register", customer, condition, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String result) {
                if ("success".equals(result)) { //注册成功，接下来直接登陆
                    loginByPassword(mobile, password, true);
                    EventTracker.trackEvent(LoginActivity.this, "完成注册");
                } else {
                    showMessage(result, null, null);
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * "pwdSet" with a valid form goes straight to password login and returns with siblings still
     * hidden. "pwdUnset" offers code login and "unused" offers the register page. A failed
     * password check and any unknown status fall through to showSiblings.
     */
    private void checkMobileForLogin(final String mobile, final String password) {
        if (!validateLoginMobile())
            return;

        hideSiblings(logoView);

        ApiClient.get("/customer/mobileStatus/" + mobile, null, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String status) {
                if ("pwdSet".equals(status)) { //手机号已注册，密码已设置，可以密码登陆
                    if (validateLoginMobile() && validateLoginPassword()) {
                        loginByPassword(mobile, password, false);
                        return;
                    }
                } else if ("pwdUnset".equals(status)) { //手机号已注册，密码未设置，只能验证码登陆
                    showMessage("这个账号尚未设置密码", "验证码登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_CODE_LOGIN);
                        }
                    });
                } else if ("unused".equals(status)) { //手机号尚未注册，引导去注册
                    showMessage("手机号尚未注册", "前往注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(PAGE_REGISTER);
                        }
                    });
                }
                showSiblings(logoView);
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    private void loginByCode(final String mobile, String code) {
        LoginHelper.loginByCode(this, mobile, code, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                if (DalneLixApplicationLike.user.isNew()) { //新用户，引导完善个人信息
                    goToAppendInfo();
                } else {
                    finishWithResult();
                }

                EventTracker.trackEvent(LoginActivity.this, "验证码登录");
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * Relies on DalneLixApplicationLike.user being set once LoginHelper reports success. If
     * isNewRegister is true, the user always goes to append-info. If it is false, a user whose
     * isNew is false finishes at once, while a new user still goes to append-info. In every case
     * the siblings stay hidden on success and come back on failure.
     */
    private void loginByPassword(String mobile, String password, final boolean isNewRegister) {
        LoginHelper.loginByPassword(this, mobile, password, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                if (!isNewRegister && !DalneLixApplicationLike.user.isNew()) { //排除刚完成注册的新用户，其余的新用户要跳转到完善信息界面
                    finishWithResult();
                } else {
                    goToAppendInfo();
                }
                EventTracker.trackEvent(LoginActivity.this, "密码登录");
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * A null customer means the WeChat account has no linked user. In that case
     * PersonalAppendMobileActivity opens with the "unionid" value from the same params map, and
     * its RESULT_OK later leads to append-info. Otherwise the customer becomes
     * DalneLixApplicationLike.user, its uuid goes to setAutoLogin, and LoginHelper.completeLogin
     * must succeed before the screen finishes. The loading dialog is dismissed on every branch.
     */
    private void wechatLogin(final HashMap<String, Object> params) {
        loadingDialog.show();
        ApiClient.post("/wechat/login", params, null, new ApiCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void onSuccess(MiniCustomer customer) {
                if (customer == null) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, PersonalAppendMobileActivity.class);
                    intent.putExtra("unionId", (String) params.get("unionid"));
                    startActivityForResult(intent, REQUEST_APPEND_MOBILE);
                } else {
                    DalneLixApplicationLike.user = customer;
                    DalneLixApplicationLike.setAutoLogin(LoginActivity.this, customer.getUuid());
                    LoginHelper.completeLogin(LoginActivity.this, customer, new LoginHelper.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.show(LoginActivity.this, "登录成功");
                            finishWithResult();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }
                    });

                    EventTracker.trackEvent(LoginActivity.this, "微信登录");
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * With the Android constants TYPE_CLASS_TEXT 0x1, VARIATION_PASSWORD 0x80 and
     * VARIATION_VISIBLE_PASSWORD 0x90, a visible field of 0x91 masks to 0x90 and is switched to
     * hidden 0x81. A hidden 0x81 masks to 0x80 and is switched to visible 0x91.
     */
    private void togglePasswordVisibility(EditText editText, ImageView visibilityIcon) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        int inputType = editText.getInputType();
        // visible-password variation, ignoring the text class bit
        if ((inputType & ~InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.ic_eye_show);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.ic_eye_hide);
        }

        // Changing the input type can move the cursor, so the selection saved before the change is
        // put back.
        editText.setSelection(start, end);
    }

    /**
     * The result comes back under REQUEST_APPEND_INFO, which finishes this screen whatever result
     * code the append-info screen sets.
     */
    private void goToAppendInfo() {
        startActivityForResult(new Intent(this, PersonalAppendInfoActivity.class), REQUEST_APPEND_INFO);
    }

    /**
     * finish only marks the activity to close, so the follow-up dispatch below still runs. The
     * caller receives RESULT_OK either way.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();

        //遵循原来的规则，比如跳转到指定的Activity、Service等
        if (getIntent().hasExtra("intent")) {
            Intent intent = getIntent().getParcelableExtra("intent");

            if (intent.getData() != null) {
                intent.setData(Uri.parse(String.format(intent.getData().toString(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key)));
            }

            // Resolution order is service, then activity, then broadcast receiver, and only the
            // first kind with a default-category match is used. If nothing matches, the intent is
            // dropped silently.
            PackageManager pm = getPackageManager();
            if (!pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startService(intent);
            } else if (!pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startActivity(intent);
            } else if (!pm.queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Sets every child of the view's parent except the view itself to GONE. The parent must be a
     * ViewGroup, or the cast fails.
     */
    private void hideSiblings(View view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView != view)
                childView.setVisibility(View.GONE);
        }
    }

    /**
     * Forces every sibling to VISIBLE, so a sibling that was already hidden before hideSiblings
     * also becomes visible.
     */
    private void showSiblings(View view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView != view)
                childView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page count is fixed at 2 to match the PAGE constants. Each page returns the view
     * inflated once in initViews, so field contents survive page switches.
     */
    private class LoginPagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // Positions other than the two PAGE constants would yield a null view or an empty
            // title, but the count of 2 keeps the pager from asking for them.
            View pageView = null;

            switch (position) {
                case PAGE_REGISTER:
                    pageView = registerView;
                    break;
                case PAGE_LOGIN:
                    pageView = loginView;
                    break;
            }

            return pageView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";

            switch (position) {
                case PAGE_REGISTER:
                    title = "注册";
                    break;
                case PAGE_LOGIN:
                    title = "登录";
                    break;
            }

            return title;
        }
    }
}
