/*
 * Links a phone number to the account named by the unionId that start passes in, after an SMS code
 * check. The get-code button checks the number and requests a code; on success a CountdownTask
 * runs on that button and SmsCodeObserver is registered to fill in the incoming code. The login
 * button checks both fields, then bindMobileToWechat posts unionId, mobile and code. The returned
 * customer becomes the shared user, auto-login is saved, and after LoginHelper succeeds the
 * activity finishes with RESULT_OK. onDestroy cancels the countdown and unregisters the observer.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity2;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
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

public class PersonalAppendMobileActivity extends BaseActivity2{
	
	private EditText mobileInput;
	private ImageView clearButton;
	private EditText codeInput;
	private TextView getCodeButton;
	private TextView loginButton;
	private LoadingDialog progressDialog;
	/**
	 * Replaced on each successful code request, and the previous task is cancelled first.
	 */
	private CountdownTask countDownTask;
	/**
	 * Created in initViews but registered only after a code has been sent.
	 */
	private SmsCodeObserver smsObserver;
	private InputMethodManager inputManager;
	/**
	 * Read from the "unionId" extra in initViews; it is null if the activity was started without
	 * one.
	 */
	private String unionId;
	
	public static void start(Activity activity, String unionId, int requestCode){
		Intent intent = new Intent(activity, PersonalAppendMobileActivity.class);
		intent.putExtra("unionId", unionId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_append_mobile);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countDownTask != null){
			countDownTask.cancel(true);
		}
		getContentResolver().unregisterContentObserver(smsObserver);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_clear:
			mobileInput.setText("");
			mobileInput.requestFocus();
			// After clearing, focus returns to the number field and the keyboard is shown again so
			// the user can type right away.
			inputManager.showSoftInput(mobileInput, 0);
			break;
		case R.id.tv_get_code:
			if(validateMobile()){
				requestVerificationCode(mobileInput.getText().toString());
			}
			break;
		case R.id.tv_login:
			// The && stops after a failed mobile check, so only one toast and one error mark
			// appear at a time.
			if(validateMobile() && validateCode()){
				bindMobileToWechat(mobileInput.getText().toString(), codeInput.getText().toString());
			}
			break;
		case R.id.tv_protocol:
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		
		unionId = getIntent().getStringExtra("unionId");
		
		this.inputManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		
		progressDialog = new LoadingDialog(PersonalAppendMobileActivity.this);
		
		smsObserver=new SmsCodeObserver(this,new SmsCodeObserver.SmsCodeListener() {
			@Override
			public void onCodeReceived(String code) {
				// The received code is filled in only when the field is empty, so a code the user
				// already typed is not overwritten.
				if(TextUtils.isEmpty(codeInput.getText())){
					codeInput.setText(code);
				}
			}
		});
		
		mobileInput = $(R.id.et_mobile);
		this.clearButton =  $(R.id.iv_clear);
		codeInput = $(R.id.et_code);
		getCodeButton = $(R.id.tv_get_code);
		loginButton = $(R.id.tv_login);
		
		mobileInput.addTextChangedListener(new ClearButtonWatcher(clearButton));
		// The watchers and focus listeners act on the parent view, the row that
		// ViewUtils.markError marks in the validators.
		mobileInput.addTextChangedListener(new ClearErrorWatcher((View) mobileInput.getParent()));
		mobileInput.setOnFocusChangeListener(new FocusHighlightListener((View) mobileInput.getParent()));
		codeInput.addTextChangedListener(new ClearErrorWatcher((View) codeInput.getParent()));
		// Pressing enter in the code field clicks the login button.
		codeInput.setOnEditorActionListener(new EnterKeyClickListener(loginButton));
		codeInput.setOnFocusChangeListener(new FocusHighlightListener((View) codeInput.getParent()));
	}
	
	private void requestVerificationCode(String mobile){
		// Disabled while the request runs so it can't be sent twice. It is enabled again on
		// success before the countdown takes over, and on a false result through the call to
		// onFailure.
		getCodeButton.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "register");
		ApiClient.request("/verificationCode/" + mobile, null, params, new ApiCallback<Boolean>(Boolean.class) {
			@Override
			public void onResult(Boolean success) {
				if(success){
					getCodeButton.setEnabled(true);
					codeInput.requestFocus();
					showMessage("验证码将会发到你的手机，请注意查收", null, null);
					if(countDownTask != null){
						countDownTask.cancel(true);
					}
					countDownTask = new CountdownTask(getCodeButton);
					countDownTask.execute();
					// Unregistering first keeps repeated code requests from registering the same
					// observer twice.
					getContentResolver().unregisterContentObserver(smsObserver);
					getContentResolver().registerContentObserver(SmsCodeObserver.SMS_URI, true, smsObserver);
					EventTracker.onEventWithAttribute(PersonalAppendMobileActivity.this, "获取验证码", "入口", "绑定手机");
				}else{
					showMessage("获取验证码失败", null, null);
					onFailure();
				}
			}
			@Override
			public void onFailure() {
				getCodeButton.setEnabled(true);
			}
		});
	}
	
	private void bindMobileToWechat(String mobile, String code){
		progressDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("unionId", unionId);
		params.put("mobile", mobile);
		params.put("verificationCode", code);
		ApiClient.request("/wechat/relate", null, params, new ApiCallback<MiniCustomer>(MiniCustomer.class) {
			@Override
			public void onResult(final MiniCustomer user) {
				// The shared user and auto-login are set before LoginHelper runs, and the tracking
				// events fire right away rather than waiting for onSuccess.
				DalneLixApplicationLike.user = user;
				DalneLixApplicationLike.setAutoLogin(PersonalAppendMobileActivity.this, user.getUuid());
				LoginHelper.onLoggedIn(PersonalAppendMobileActivity.this, user, new LoginHelper.LoginCallback() {
					@Override
					public void onSuccess() {
						progressDialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
					@Override
					public void onFailure() {
						// On login failure only the dialog closes; the activity stays open and the
						// shared user is already replaced.
						progressDialog.dismiss();
					}
				});
				EventTracker.onEvent(PersonalAppendMobileActivity.this, "微信登录");
				EventTracker.onEvent(PersonalAppendMobileActivity.this, "绑定手机");
			}
			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}
	
	private boolean validateMobile(){
		boolean ok = true;
		String mobile = mobileInput.getText().toString();
		// An empty number and a badly formatted number get different toasts, but both mark the row
		// as an error.
		if(StringUtils.isEmpty(mobile)){
			ToastUtil.showToast(this, "请输入手机号");
			ViewUtils.markError((View)mobileInput.getParent());
			ok = false;
		}else if(!StringUtils.isMobile(mobile)){
			ToastUtil.showToast(this, "手机格式不正确");
			ViewUtils.markError((View)mobileInput.getParent());
			ok = false;
		}
		return ok;
	}
	
	private boolean validateCode(){
		boolean ok = true;
		String code = codeInput.getText().toString();
		if(StringUtils.isEmpty(code)){
			ToastUtil.showToast(this, "请输入验证码");
			ViewUtils.markError((View)codeInput.getParent());
			ok = false;
		}
		return ok;
	}
	
	
}
