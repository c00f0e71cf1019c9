/*
 * Runs a two-page screen for registering a mobile number with an SMS code, for logging in with
 * mobile and password, and for logging in with WeChat. Each submit first fetches the number's
 * status string from the server. It branches on "unused", "pwdSet" or "pwdUnset" to switch pages,
 * open the code-login screen, or continue with the register or login request. A successful login
 * either opens the extra-info screen or finishes with RESULT_OK, and finishing may also dispatch a
 * caller-supplied intent. The inflated pages, the countdown task, the SMS observer and the WeChat
 * receiver are held in fields so that later callbacks and onDestroy can reach them.
 */
package com.selnoto.android.ui.personal;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.BasePagerAdapter;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.ClearButtonWatcher;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.UserSession;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.util.WeChat;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;
import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends OverlayActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each one must stay distinct.
     */
    private static final int REQUEST_APPEND_INFO = 0;
    private static final int REQUEST_APPEND_MOBILE = 1;
    private static final int REQUEST_VIA_CODE = 2;
    private static final int REQUEST_FORGET_PASSWORD = 3;

    private InputMethodManager inputMethodManager;

    private ImageView logoView;
    private PagerTabView tabView;
    private ViewPager pager;
    private View registerView;
    private View loginView;
    private EditText registerMobileEdit;
    private ImageView registerClearButton;
    private EditText registerCodeEdit;
    private TextView getCodeButton;
    private EditText registerPasswordEdit;
    private ImageView registerVisibilityButton;
    private TextView registerButton;
    private EditText loginMobileEdit;
    private ImageView loginClearButton;
    private EditText loginPasswordEdit;
    private ImageView loginVisibilityButton;
    private TextView loginButton;

    private ImageView wechatButton;

    /**
     * Page indexes serve both as ViewPager positions and as switch labels. They must stay final
     * and constant-initialized for those case labels to compile, and their values must match the
     * order the adapter serves the pages.
     */
    private final int pageRegister = 0;
    private final int pageLogin = 1;

    /**
     * Kept so that a new code request or onDestroy can cancel the countdown that is still running.
     */
    private CountdownTask countdownTask;
    /**
     * Created in initViews but registered with the content resolver only after a code has been
     * sent successfully.
     */
    private SmsCodeObserver smsObserver;
    private String fromSource;

    /**
     * Created lazily on the first WeChat tap and unregistered in onDestroy; while it is null, no
     * receiver has been registered.
     */
    private BroadcastReceiver wechatReceiver;

    private LoadingDialog loadingDialog;

    /**
     * Starts the screen with no follow-up intent to dispatch after login.
     */
    public static void launch(Context context, String from) {
        launchWithIntent(context, from, null);
    }

    /**
     * "from" is added only when it is non-empty. The optional intent travels as the "intent" extra
     * and is dispatched by finishWithResult once login succeeds.
     */
    public static void launchWithIntent(Context context, String from, Intent intent) {
        Intent startIntent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            startIntent.putExtra("from", from);
        }
        if (intent != null) {
            startIntent.putExtra("intent", intent);
        }
        context.startActivity(startIntent);
    }

    /**
     * Uses the same extras as launchWithIntent and adds FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when startActivity is called from a context that is not an Activity.
     */
    public static void launchInNewTask(Context context, String from, Intent intent) {
        Intent startIntent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(from)) {
            startIntent.putExtra("from", from);
        }
        if (intent != null) {
            startIntent.putExtra("intent", intent);
        }
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }

    /**
     * Carries no follow-up intent, so the caller learns of success only through RESULT_OK in its
     * own onActivityResult.
     */
    public static void launchForResult(Activity activity, String from, int requestCode) {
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

        // Runs after setContentView because it looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases what the screen set up: the countdown task, the local WeChat receiver and the
        // SMS content observer, each one only if it was created.
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // finishWithResult always sets RESULT_OK, so backing out of the info screen still ends
            // this screen as a completed login.
            case REQUEST_APPEND_INFO:
                // 完善信息后结束
                finishWithResult();
                break;
            case REQUEST_APPEND_MOBILE:
                // The info screen follows only after a mobile number has been bound to a WeChat
                // login; any other result leaves the user on this screen.
                if (resultCode == RESULT_OK) {
                    openAppendInfo();
                }
                break;
            case REQUEST_VIA_CODE:
                if (resultCode == RESULT_OK) {
                    finishWithResult();
                } else if (resultCode == LoginViaCodeActivity.RESULT_UNREGISTERED) {
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(pageRegister);
                        }
                    }, 500L);
                }
                break;
            case REQUEST_FORGET_PASSWORD:
                // Only the unregistered result is handled here; every other result leaves the
                // current page unchanged.
                if (resultCode == LoginForgetPasswordActivity.RESULT_UNREGISTERED) {
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(pageRegister);
                        }
                    }, 500L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches clicks by view id. Both pages are inflated from layouts that share the ids
     * iv_clear and iv_visibility, so those cases use the pager's current page to decide which
     * fields to act on.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clear:
                // Clears the visible page's mobile field, focuses it and opens the soft keyboard
                // on it.
                switch (pager.getCurrentItem()) {
                    case pageRegister:
                        registerMobileEdit.setText("");
                        registerMobileEdit.requestFocus();
                        inputMethodManager.showSoftInput(registerMobileEdit, 0);
                        break;
                    case pageLogin:
                        loginMobileEdit.setText("");
                        loginMobileEdit.requestFocus();
                        inputMethodManager.showSoftInput(loginMobileEdit, 0);
                        break;
                }
                break;
            case R.id.iv_visibility:
                switch (pager.getCurrentItem()) {
                    case pageRegister:
                        toggleVisibility(registerPasswordEdit, registerVisibilityButton);
                        break;
                    case pageLogin:
                        toggleVisibility(loginPasswordEdit, loginVisibilityButton);
                        break;
                }
                break;
            case R.id.tv_get_code:
                // Passes the raw text along; requestRegisterCode validates it before any request
                // is made.
                requestRegisterCode(registerMobileEdit.getText().toString());
                break;
            case R.id.tv_register:
                // getCurrentFocus can return null, so the keyboard is hidden only when some view
                // has focus.
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                submitRegister(registerMobileEdit.getText().toString(), registerCodeEdit.getText().toString(), registerPasswordEdit.getText().toString());
                break;
            case R.id.tv_login:
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                submitLogin(loginMobileEdit.getText().toString(), loginPasswordEdit.getText().toString());
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tv_code_login:
                // Hands over whatever is typed in the login mobile field, even when it is empty.
                LoginViaCodeActivity.start(this, loginMobileEdit.getText().toString(), REQUEST_VIA_CODE);
                break;
            case R.id.tv_forget_password:
                LoginForgetPasswordActivity.start(this, REQUEST_FORGET_PASSWORD);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        }

        // The SMS code is filled in only when the code field is empty, so a code the user has
        // already typed is not overwritten. The cursor is then moved to the end of the inserted
        // code.
        smsObserver = new SmsCodeObserver(this, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                if (TextUtils.isEmpty(registerCodeEdit.getText())) {
                    registerCodeEdit.setText(code);
                    registerCodeEdit.setSelection(registerCodeEdit.length());
                }
            }
        });

        loadingDialog = new LoadingDialog(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        logoView = (ImageView) findView(R.id.iv_logo);
        tabView = (PagerTabView) findView(R.id.tab);
        pager = (ViewPager) findView(R.id.pager);

        // Both pages are inflated once, with attachToRoot false. The adapter hands these same
        // instances to the pager, so the field references below stay valid across page switches.
        registerView = getLayoutInflater().inflate(R.layout.activity_personal_login_register, pager, false);
        registerMobileEdit = (EditText) registerView.findViewById(R.id.et_mobile);
        registerClearButton = (ImageView) registerView.findViewById(R.id.iv_clear);
        registerCodeEdit = (EditText) registerView.findViewById(R.id.et_code);
        getCodeButton = (TextView) registerView.findViewById(R.id.tv_get_code);
        registerPasswordEdit = (EditText) registerView.findViewById(R.id.et_password);
        registerVisibilityButton = (ImageView) registerView.findViewById(R.id.iv_visibility);
        registerButton = (TextView) registerView.findViewById(R.id.tv_register);

        loginView = getLayoutInflater().inflate(R.layout.activity_personal_login_login, pager, false);
        loginMobileEdit = (EditText) loginView.findViewById(R.id.et_mobile);
        loginClearButton = (ImageView) loginView.findViewById(R.id.iv_clear);
        loginPasswordEdit = (EditText) loginView.findViewById(R.id.et_password);
        loginVisibilityButton = (ImageView) loginView.findViewById(R.id.iv_visibility);
        loginButton = (TextView) loginView.findViewById(R.id.tv_login);

        wechatButton = (ImageView) findView(R.id.iv_wechat);

        registerMobileEdit.addTextChangedListener(new ClearButtonWatcher(registerClearButton));
        loginMobileEdit.addTextChangedListener(new ClearButtonWatcher(loginClearButton));

        // The error and focus listeners receive each edit's parent view rather than the edit
        // itself, so every field in both layouts needs its own parent container.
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

        // Pressing the keyboard's action key on a password field triggers that page's submit
        // button.
        registerPasswordEdit.setOnEditorActionListener(new EnterKeyClickListener(registerButton));
        loginPasswordEdit.setOnEditorActionListener(new EnterKeyClickListener(loginButton));

        // Prefills the login mobile field from the "mobile" key in the "user_info" preferences and
        // puts the cursor at its end. An empty or missing value leaves the field untouched.
        String mobile = getSharedPreferences("user_info", MODE_PRIVATE).getString("mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            loginMobileEdit.setText(mobile);
            loginMobileEdit.setSelection(mobile.length());
        }

        LoginPagerAdapter pagerAdapter = new LoginPagerAdapter();
        pager.setAdapter(pagerAdapter);

        // The tab labels come from LoginPagerAdapter.getPageTitle.
        tabView.setupWithViewPager(pager);

        registerPasswordEdit.setHint("请设置6-12位密码");

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is registered only once, on the first tap, for the local action
                // "com.prireno.wx.entry". Its "response" extra is cast to a HashMap and passed to
                // loginWithWechat.
                if (wechatReceiver == null) {
                    wechatReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            loginWithWechat((HashMap<String, Object>) intent.getSerializableExtra("response"));
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.prireno.wx.entry");
                    LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(wechatReceiver, filter);
                }

                // A new auth request is sent on every enabled tap, even when the receiver already
                // exists.
                WeChat.sendAuthRequest();

                // 短时间内禁止重复点击
                wechatButton.setEnabled(false);
                // The button is re-enabled after 3000 ms whether or not the authorization has
                // answered.
                wechatButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wechatButton.setEnabled(true);
                    }
                }, 3000L);
            }
        });
    }

    /**
     * Serves the two pre-inflated page views. getCount returns 2, so only pageRegister and
     * pageLogin positions occur, and the default branches return an empty title or a null view.
     */
    private class LoginPagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case pageRegister:
                    return "注册";
                case pageLogin:
                    return "登录";
                default:
                    return "";
            }
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            switch (position) {
                case pageRegister:
                    return registerView;
                case pageLogin:
                    return loginView;
                default:
                    return null;
            }
        }

    }

    /**
     * Checks emptiness first and then StringUtils.isMobile. On either failure it shows an overlay
     * message, calls ViewUtils.selectRecursively on the field's container and returns false.
     */
    private boolean validateRegisterMobile() {
        String mobile = registerMobileEdit.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showOverlay("请输入手机号", null, null);
            ViewUtils.selectRecursively((View) registerMobileEdit.getParent());
            return false;
        }
        if (!StringUtils.isMobile(mobile)) {
            showOverlay("手机格式不正确", null, null);
            ViewUtils.selectRecursively((View) registerMobileEdit.getParent());
            return false;
        }
        return true;
    }

    /**
     * Checks the code, then a non-empty password, then a password length of at least 6. For
     * example, "12345" fails with the length message and "123456" passes. Only this lower bound is
     * checked, and the mobile number is not checked again here.
     */
    private boolean validateRegisterForm() {
        if (StringUtils.isEmpty(registerCodeEdit.getText().toString())) {
            showOverlay("请输入验证码", null, null);
            ViewUtils.selectRecursively((View) registerCodeEdit.getParent());
            return false;
        }
        String registerPassword = registerPasswordEdit.getText().toString();
        if (StringUtils.isEmpty(registerPassword)) {
            showOverlay("请输入密码", null, null);
            ViewUtils.selectRecursively((View) registerPasswordEdit.getParent());
            return false;
        }
        if (registerPassword.length() < 6) {
            showOverlay("密码长度不能小于6", null, null);
            ViewUtils.selectRecursively((View) registerPasswordEdit.getParent());
            return false;
        }
        return true;
    }

    /**
     * Runs the same two checks as validateRegisterMobile, but on the login page's mobile field.
     */
    private boolean validateLoginMobile() {
        String mobile = loginMobileEdit.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showOverlay("请输入手机号", null, null);
            ViewUtils.selectRecursively((View) loginMobileEdit.getParent());
            return false;
        }
        if (!StringUtils.isMobile(mobile)) {
            showOverlay("手机格式不正确", null, null);
            ViewUtils.selectRecursively((View) loginMobileEdit.getParent());
            return false;
        }
        return true;
    }

    /**
     * Login passwords are checked only for emptiness, with no length rule.
     */
    private boolean validateLoginPassword() {
        String password = loginPasswordEdit.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showOverlay("请输入密码", null, null);
            ViewUtils.selectRecursively((View) loginPasswordEdit.getParent());
            return false;
        }
        return true;
    }

    private void requestRegisterCode(final String mobile) {
        // The mobile number is validated before the button is disabled, so an invalid entry leaves
        // the button usable.
        if (!validateRegisterMobile()) {
            return;
        }

        getCodeButton.setEnabled(false);
        // The mobile number is formatted into customerMobileStatusUrl with String.format, and the
        // response body is the plain status string.
        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, mobile), null, new StringCallback() {
            @Override
            public void onSuccess(String status) {
                if ("unused".equals(status)) {
                    // Hands off to sendVerificationCode, which manages the button from here on.
                    // The return skips the re-enable below.
                    sendVerificationCode(mobile);
                    return;
                } else if ("pwdSet".equals(status)) {
                    showOverlay("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pager.setCurrentItem(pageLogin);
                        }
                    });
                } else if ("pwdUnset".equals(status)) {
                    // "pwdUnset" means the number exists without a password, so the overlay action
                    // opens code login instead of the login page.
                    showOverlay("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_VIA_CODE);
                        }
                    });
                }
                // Reached for "pwdSet", for "pwdUnset" and for any unrecognized status; an
                // unrecognized one re-enables the button without showing a message.
                getCodeButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                // A failed request only re-enables the button; no message is shown from here.
                getCodeButton.setEnabled(true);
            }
        });
    }

    private void sendVerificationCode(final String mobile) {
        getCodeButton.setEnabled(false);
        Map<String, Object> multiPartText = new HashMap<>();
        multiPartText.put("type", "register");
        // Posts a multipart "type" field of "register" to verificationCodeUrl, formatted with the
        // mobile number, and expects a JSON boolean back.
        HttpClient.getInstance().post(String.format(ApiUrls.verificationCodeUrl, mobile), null, multiPartText, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean response) {

                if (response) {
                    getCodeButton.setEnabled(true);
                    registerCodeEdit.requestFocus();
                    showOverlay("验证码将会发到你的手机，请注意查收", null, null);
                    // Any earlier countdown is cancelled first, so only one task drives the button
                    // at a time.
                    if (countdownTask != null) {
                        countdownTask.cancel(true);
                    }
                    countdownTask = new CountdownTask(getCodeButton);
                    countdownTask.execute();
                    // Observes the SMS provider, including descendant URIs, so an incoming code
                    // reaches the listener set up in initViews.
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);
                } else {
                    // A false response shows an error overlay and makes the button usable again.
                    showOverlay("获取验证码失败", null, null);
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                getCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * Only the mobile number is validated before the network call. The code and password are
     * checked once the status is "unused", so a registered number gets the "already registered"
     * overlay even with an incomplete form.
     */
    private void submitRegister(final String mobile, final String code, final String password) {
        if (!validateRegisterMobile()) {
            return;
        }

        // Hides every other child of the logo's parent while the request runs. Each path that does
        // not continue to registerAccount restores them.
        hideSiblings(logoView);

        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, mobile), null, new StringCallback() {
            @Override
            public void onSuccess(String status) {
                if ("unused".equals(status)) {
                    // When the form fails validation, control falls through to showSiblings at the
                    // end. On success, registerAccount takes over and restores the views itself on
                    // failure.
                    if (validateRegisterForm()) {
                        registerAccount(mobile, code, password);
                        return;
                    }
                } else if ("pwdSet".equals(status)) {
                    showOverlay("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pager.setCurrentItem(pageLogin);
                        }
                    });
                } else if ("pwdUnset".equals(status)) {
                    showOverlay("手机号已注册", "前往登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_VIA_CODE);
                        }
                    });
                }
                showSiblings(logoView);
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                showSiblings(logoView);
            }
        });
    }

    /**
     * Sends a MiniCustomer body holding the mobile and password, with the code as the multipart
     * field "verificationCode". A body of exactly "success" leads to a password login with
     * isRegister set to true. Any other body text is shown verbatim as the overlay message.
     */
    private void registerAccount(final String mobile, String code, final String password) {
        final MiniCustomer customer = new MiniCustomer();
        customer.setMobile(mobile);
        customer.setPassword(password);
        Map<String, Object> multiPartText = new HashMap<>();
        multiPartText.put("verificationCode", code);
        HttpClient.getInstance().post(ApiUrls.registerUrl, customer, multiPartText, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                if ("success".equals(body)) {
                    loginAndRoute(mobile, password, true);
                } else {
                    showOverlay(body, null, null);
                    showSiblings(logoView);
                }
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                showSiblings(logoView);
            }
        });
    }

    /**
     * The password is validated only after the status is "pwdSet". "pwdUnset" offers code login
     * and "unused" offers to switch to the register page, and both then restore the hidden views.
     */
    private void submitLogin(final String mobile, final String password) {
        if (!validateLoginMobile()) {
            return;
        }

        hideSiblings(logoView);

        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, mobile), null, new StringCallback() {
            @Override
            public void onSuccess(String status) {
                if ("pwdSet".equals(status)) {
                    if (!validateLoginMobile()) {
                        showSiblings(logoView);
                        return;
                    }
                    if (!validateLoginPassword()) {
                        showSiblings(logoView);
                        return;
                    }
                    // The hidden views stay hidden while loginAndRoute runs; its failure callback
                    // restores them.
                    loginAndRoute(mobile, password, false);
                    return;
                } else if ("pwdUnset".equals(status)) {
                    showOverlay("这个账号尚未设置密码", "验证码登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginViaCodeActivity.start(LoginActivity.this, mobile, REQUEST_VIA_CODE);
                        }
                    });
                } else if ("unused".equals(status)) {
                    showOverlay("手机号尚未注册", "前往注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pager.setCurrentItem(pageRegister);
                        }
                    });
                }
                showSiblings(logoView);
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                showSiblings(logoView);
            }
        });
    }

    private void loginAndNavigate(final String mobile, final String password) {
        AppSession.loginWithVerificationCode(this, mobile, password, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                if (DalneLixApplicationLike.user.isNew()) {
                    openAppendInfo();
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * Logs in with the password through AppSession. On success, the info screen opens when
     * isRegister is true or the user is flagged new; otherwise the screen finishes. For example, a
     * fresh registration always reaches the info screen, while a returning user who is not new
     * finishes straight away.
     */
    private void loginAndRoute(final String mobile, final String password, final boolean isRegister) {
        AppSession.loginWithPassword(this, mobile, password, new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                if (isRegister || DalneLixApplicationLike.user.isNew()) {
                    openAppendInfo();
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onFailure() {
                showSiblings(logoView);
            }
        });
    }

    /**
     * Posts the WeChat response map as the request body. The loading dialog stays up for the whole
     * exchange and is dismissed on every path shown here.
     */
    private void loginWithWechat(final HashMap<String, Object> params) {
        loadingDialog.show();

        HttpClient.getInstance().post(ApiUrls.wechatLoginUrl, params, null, new JsonCallback<MiniCustomer>(MiniCustomer.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniCustomer customer) {
                // A null customer means no account is linked. PersonalAppendMobileActivity is
                // opened with the map's "unionid" value as the "unionId" extra, and its RESULT_OK
                // leads to openAppendInfo in onActivityResult.
                if (customer == null) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, PersonalAppendMobileActivity.class);
                    intent.putExtra("unionId", (String) params.get("unionid"));
                    startActivityForResult(intent, REQUEST_APPEND_MOBILE);
                } else {
                    // The global user and its uuid are stored before AppSession.onLoginSuccess
                    // runs, so code reached from there sees the logged-in customer.
                    DalneLixApplicationLike.user = customer;
                    UserSession.saveLogin(LoginActivity.this, customer.getUuid());

                    AppSession.onLoginSuccess(LoginActivity.this, customer, new AppSession.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            CustomToast.show(LoginActivity.this, "登录成功");

                            finishWithResult();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void toggleVisibility(EditText editText, ImageView button) {
        // The selection is saved because changing the input type can move the cursor; it is
        // restored at the end.
        int start = editText.getSelectionStart();
        int back = editText.getSelectionEnd();
        // When the input type with its text-class bit masked out equals 144, the field switches to
        // a hidden password with the show icon. Any other value switches it to a visible password
        // with the hide icon.
        if ((editText.getInputType() & ~InputType.TYPE_CLASS_TEXT) == 144) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            button.setImageResource(R.drawable.ic_eye_show);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            button.setImageResource(R.drawable.ic_eye_hide);
        }
        editText.setSelection(start, back);
    }

    private void openAppendInfo() {
        // The result of this screen is handled in onActivityResult, which finishes this screen
        // whatever the result.
        startActivityForResult(new Intent(this, PersonalAppendInfoActivity.class), REQUEST_APPEND_INFO);
    }

    /**
     * Sets RESULT_OK and calls finish, which does not stop the rest of this method. Then it
     * dispatches the intent carried in the "intent" extra, if there is one.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
        if (getIntent().hasExtra("intent")) {
            Intent routeIntent = getIntent().getParcelableExtra("intent");
            // 将用户 id 和 key 填入 Data 中的占位符
            if (routeIntent.getData() != null) {
                // String.format fills the placeholders in order, user id first and key second. A
                // data string without placeholders passes through unchanged because surplus
                // arguments are ignored.
                routeIntent.setData(Uri.parse(String.format(routeIntent.getData().toString(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key)));
            }
            // Tries services first, then activities, then broadcast receivers, and uses only the
            // first kind that resolves. If none resolves, nothing is dispatched.
            PackageManager packageManager = getPackageManager();
            if (!packageManager.queryIntentServices(routeIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startService(routeIntent);
            } else if (!packageManager.queryIntentActivities(routeIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                startActivity(routeIntent);
            } else if (!packageManager.queryBroadcastReceivers(routeIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                sendBroadcast(routeIntent);
            }
        }
    }

    /**
     * The view's parent must be a ViewGroup. The view itself stays visible while all its siblings
     * become GONE.
     */
    private void hideSiblings(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View siblingView = parent.getChildAt(i);
            if (siblingView != view) {
                siblingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets every sibling to VISIBLE, including any sibling that was hidden for another reason
     * before hideSiblings ran.
     */
    private void showSiblings(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View siblingView = parent.getChildAt(i);
            if (siblingView != view) {
                siblingView.setVisibility(View.VISIBLE);
            }
        }
    }

}
