/*
 * Registers a new account with a phone number, an SMS verification code and a password, then logs
 * in and returns RESULT_OK to the caller. Network callbacks never touch widgets directly; they
 * post numbered messages to the handler, which dismisses the loading dialog and reacts to each
 * code. Getting a code first asks the server for the number's status and only requests a code when
 * it is unused. A sent code starts a countdown on the button and an SMS observer that fills the
 * code field through onCodeReceived. Registering checks the fields locally before posting, and a
 * successful registration triggers a login whose outcome always closes the screen as a success.
 */
package com.selnoto.android.activity.personal;

import com.selnoto.android.ui.personal.ProtocolActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.AccountApi;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.SmsCodeObserver;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@Deprecated
public class RegisterActivity extends BaseActivity implements View.OnClickListener, SmsCodeObserver.SmsCodeListener {

    /**
     * Opened for a result; the optional from value is stored as an extra only when non-empty and
     * read back into fromSource in initView.
     */
    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private EditText phoneInput, verificationInput, passwordInput, passwordAgainInput;//输入框
    private TextView getVerificationButton;//获取验证码按钮
    private TextView tipText;
    private TextView registerButton;//注册按钮
    private TextView agreementCheck;//协议的打勾
    private TextView protocolLink;//协议链接

    private LoadingDialog loadingDialog;

    private int failCount;//注册失败的次数
    private String fromSource;//注册来源

    private boolean registered;//是否已注册
    /**
     * Starts true, matching the checked state that the agreement toggle flips between.
     */
    private boolean agreed = true;//是否同意协议

    /**
     * Reports received codes back to this activity through onCodeReceived; it is registered only
     * after a code request succeeds.
     */
    private SmsCodeObserver smsCodeReader = new SmsCodeObserver(this, this);

    /**
     * Message codes: 1 registered, 2 show msg.obj as text, 3 code sent, 4 code request failed, 5
     * number already registered, 6 number rejected. The dialog is dismissed for every code, so
     * each network path must end by sending one message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // Logs in with the same phone and password that were just registered.
                    register(phoneInput.getText().toString(), passwordInput.getText().toString());
                    break;
                case 2:
                    ToastUtils.makeText(RegisterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    ToastUtils.makeText(RegisterActivity.this, "验证码将会发到你的手机，请注意查收", Toast.LENGTH_SHORT).show();
                    // Starts the countdown on the code button using a new cached thread pool.
                    new CountdownTask(getVerificationButton).executeOnExecutor(Executors
                            .newCachedThreadPool());
                    // Unregistering first keeps the observer from being registered twice when a
                    // code is requested again.
                    getContentResolver().unregisterContentObserver(smsCodeReader);
                    getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsCodeReader);
                    break;
                case 4:
                    ToastUtils.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    ToastUtils.makeText(RegisterActivity.this, "该号码已经注册，请登录", Toast.LENGTH_SHORT).show();
                    // Closes the screen without setting a result.
                    finish();
                    break;
                case 6:
                    ToastUtils.makeText(RegisterActivity.this, "非法手机号，请重新输入", Toast.LENGTH_SHORT).show();
                    phoneInput.setText("");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_register);
        setTitle("会员注册");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS observer that handler code 3 registers.
        getContentResolver().unregisterContentObserver(smsCodeReader);
    }

    private void initView() {
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        }

        phoneInput = (EditText) findViewById(R.id.register_phone_number);
        verificationInput = (EditText) findViewById(R.id.register_verification);
        getVerificationButton = (TextView) findViewById(R.id.register_get_verification);
        passwordInput = (EditText) findViewById(R.id.register_password);
        passwordAgainInput = (EditText) findViewById(R.id.register_password_again);

        getVerificationButton.setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.register_tip);

        registerButton = (TextView) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);

        agreementCheck = (TextView) findViewById(R.id.register_read);
        protocolLink = (TextView) findViewById(R.id.register_protocol);

        agreementCheck.setOnClickListener(this);
        protocolLink.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_verification:
                // Only an empty field is rejected here; the number's format is judged by the
                // server's status reply.
                if ("".equals(phoneInput.getText().toString())) {
                    ToastUtils.makeText(RegisterActivity.this, "请先填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.show();
                    ApiClient.get("/customer/mobileStatus/" + phoneInput.getText().toString(), (RequestParams) null, new JsonCallback<String>(String.class) {

                        @Override
                        public void onSuccess(String result) {
                            // "unused" leads to a code request, "illegal" to code 6, and any other
                            // status is treated as already registered (code 5).
                            if (result.equals("unused")) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("type", "register");
                                ApiClient.post("/verificationCode/" + phoneInput.getText(), null, map, new JsonCallback<Boolean>(Boolean
                                        .class) {

                                    @Override
                                    public void onSuccess(Boolean result) {
                                        // A false reply is handled the same as a network failure,
                                        // through code 4.
                                        if (result) {
                                            handler.sendEmptyMessage(3);
                                        } else {
                                            onFailure();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        handler.sendEmptyMessage(4);
                                    }
                                });
                            } else if (result.equals("illegal")) {
                                handler.sendEmptyMessage(6);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }

                        @Override
                        public void onFailure() {
                            handler.sendEmptyMessage(4);
                        }
                    });
                }
                break;
            case R.id.register_btn:
                // All four fields must be non-empty before the agreement, match and character
                // checks run, in that order.
                if (!"".equals(phoneInput.getText().toString()) && !"".equals(verificationInput.getText().toString()) && !""
                        .equals(passwordInput.getText().toString()) && !""
                        .equals(passwordAgainInput.getText()
                                .toString())) {
                    if (!agreed) {
                        ToastUtils.makeText(RegisterActivity.this, "注册前请先同意星语服务协议", Toast.LENGTH_SHORT).show();
                    } else {
                        // On a mismatch the tip text shows the error in the main colour and both
                        // password fields are cleared.
                        if (!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString())) {
                            tipText.setText(R.string.reset_wrong_tip);
                            tipText.setTextColor(getResources().getColor(R.color.main_color));
                            passwordInput.setText("");
                            passwordAgainInput.setText("");
                        } else {
                            // Allows 6 to 12 characters from letters, digits, slash and the listed
                            // punctuation; "abc123" passes, "abc12" is too short and "abc 123"
                            // fails on the space.
                            if (!Pattern.compile("^[A-Za-z0-9/./,/!@#/$%/^&/*/(/)]{6,12}$").matcher(passwordInput.getText
                                    ().toString()).matches()) {
                                ToastUtils.makeText(RegisterActivity.this, "密码存在不支持的字符，请重新输入", Toast.LENGTH_SHORT).show();
                                passwordInput.setText("");
                                passwordAgainInput.setText("");
                            } else {
                                loadingDialog.show();

                                MiniCustomer customer = new MiniCustomer();
                                customer.setMobile(phoneInput.getText().toString());
                                customer.setPassword(passwordInput.getText().toString());
                                // One Message with what 2 is built per tap and shared by both
                                // callbacks, which set obj to the server's text or a network error
                                // string.
                                final Message msg = new Message();
                                msg.what = 2;
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("verificationCode", verificationInput.getText().toString());
                                // The customer object carries the mobile and password, while the
                                // verification code goes in the separate parameter map.
                                ApiClient.post("/register", customer, params, new JsonCallback<String>(String.class) {

                                    @Override
                                    public void onSuccess(String result) {
                                        // A null result falls through to onFailure, so it is
                                        // reported as a network error.
                                        if (result != null) {
                                            if (result.equals("success")) {
                                                registered = true;
                                                handler.sendEmptyMessage(1);
                                            } else {
                                                msg.obj = result;
                                                handler.sendMessage
                                                        (msg);
                                                failCount++;
                                            }
                                        } else {
                                            onFailure();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        msg.obj = "网络连接异常";
                                        handler.sendMessage(msg);
                                        failCount++;
                                    }
                                });
                            }
                        }
                    }
                } else {
                    ToastUtils.makeText(RegisterActivity.this, "请先填写完整信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_read:
                // Toggles both the flag and the checkbox drawable so they stay in step.
                if (agreed) {
                    ViewUtil.setDrawable(agreementCheck, R.drawable.checkbox_unchecked);
                    agreed = false;
                } else {
                    ViewUtil.setDrawable(agreementCheck, R.drawable.checkbox_checked);
                    agreed = true;
                }
                break;
            case R.id.register_protocol:
                Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCodeReceived(String code) {
        verificationInput.setText(code);
    }

    /**
     * Runs only after the server accepted the registration, which is why a failed login still
     * finishes with RESULT_OK and a success toast.
     */
    private void register(String mobile, String password) {
        AccountApi.login(mobile, password, new AccountApi.AccountCallback() {
            @Override
            public void onSuccess() {
                finishWithSuccess();
            }

            @Override
            public void onFailure() {
                finishWithSuccess();
            }

            private void finishWithSuccess() {
                ToastUtils.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
