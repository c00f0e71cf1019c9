/*
 * Logs the user in with phone number and password and returns RESULT_OK to the caller on success.
 * A stored phone number from the "user_info" preferences is prefilled. On commit the phone is
 * checked first, then the password. A failed check shows a toast and marks the field, or the
 * phone's parent container, as selected along with all its children. ClearHighlightWatcher removes
 * that mark on the next edit. AccountApi.loginByPassword does the login, and each failure raises a
 * counter that is reported to analytics once login succeeds.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.component.TintDrawable;
import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.AccountApi;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;

public class LoginViaPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private ImageView backButton;
	private ImageView clearButton;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private TextView loginButton;
	private TextView codeButton;

	/**
	 * Counts failed login attempts for this activity instance; it is not saved in instance state,
	 * so each new instance starts at zero.
	 */
	private int failCount;

	/**
	 * The caller's onActivityResult gets RESULT_OK for requestCode only after a successful login.
	 */
	public static void start(Activity activity, int requestCode) {
		Intent login = new Intent(activity, LoginViaPasswordActivity.class);
		activity.startActivityForResult(login, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_via_password);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findView(R.id.login_password_back);
		clearButton = (ImageView) findView(R.id.login_password_clear);
		phoneEdit = (EditText) findView(R.id.login_password_phone);
		passwordEdit = (EditText) findView(R.id.login_password_password);
		loginButton = (TextView) findView(R.id.login_password_ok);
		codeButton = (TextView) findView(R.id.login_password_code);

		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String telephone = sp.getString("mobile", "");
		if (!TextUtils.isEmpty(telephone)) {
			phoneEdit.setText(telephone);
			// The phone is already known, so focus goes to the password.
			passwordEdit.requestFocus();
			// The text watcher is only added below, so this setText does not trigger
			// afterTextChanged and the clear button must be shown by hand.
			clearButton.setVisibility(View.VISIBLE);
		}

		Drawable drawable = new TintDrawable(getResources().getDrawable(R.drawable.arrow_left_pink), getResources().getColor(
				R.color.text_black));
		backButton.setImageDrawable(drawable);

		phoneEdit.addTextChangedListener(this);
		// The phone highlight is on its parent container, matching validatePhone; the password
		// highlight is on the EditText itself, matching validatePassword. Each watcher must target
		// the same view that was highlighted, or the mark is never cleared.
		phoneEdit.addTextChangedListener(new ClearHighlightWatcher((View) phoneEdit.getParent()));
		passwordEdit.addTextChangedListener(new ClearHighlightWatcher(passwordEdit));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_password_back:
			finish();
			break;
		case R.id.login_password_clear:
			phoneEdit.setText("");
			break;
		case R.id.login_password_ok:
			// The && short-circuits, so the password is checked only when the phone is valid and
			// at most one toast appears.
			if (validatePhone() && validatePassword()) {
				submitLogin();
			}
			break;
		case R.id.login_password_code:
			// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
			finish();
			break;
		default:
			break;
		}
	}

	private void submitLogin() {
		String phone = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// A new dialog is made for each attempt and closed in both callbacks.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		AccountApi.loginByPassword(phone, password, new AccountApi.AccountCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.dismiss();
				finishWithSuccess();
				// finish only schedules teardown, so tracking after it still runs.
				AnalyticsUtil.trackEvent(LoginViaPasswordActivity.this, "完成登录", "失败次数", "" + failCount, "方式", "密码登录");
			}

			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				failCount++;
			}
		});
	}

	private void finishWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	private boolean validatePhone() {
		boolean valid = true;
		String phone = phoneEdit.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			valid = false;
			ToastUtils.showToast(this, "请输入手机号");
			highlightView((View) phoneEdit.getParent());
		} else if (!StringUtils.isMobile(phone)) {
			valid = false;
			ToastUtils.showToast(this, "手机格式不正确");
			highlightView((View) phoneEdit.getParent());
		}
		return valid;
	}

	private boolean validatePassword() {
		boolean valid = true;
		if (StringUtils.isEmpty(passwordEdit.getText().toString())) {
			valid = false;
			ToastUtils.showToast(this, "请输入密码");
			highlightView(passwordEdit);
		}
		return valid;
	}

	/**
	 * Walks the whole subtree so every descendant shows its selected state, not just the
	 * container.
	 */
	private void highlightView(View view) {
		view.setSelected(true);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				highlightView(child);
			}
		}
	}

	private void unhighlightView(View view) {
		view.setSelected(false);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				unhighlightView(child);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Attached only to phoneEdit, so the clear button is shown only while the phone field has
		// text.
		clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private class ClearHighlightWatcher implements TextWatcher {
		private View target;

		public ClearHighlightWatcher(View target) {
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checking isSelected first means the subtree is walked only on the first edit after a
			// failed check, not on every keystroke.
			if (target.isSelected()) {
				unhighlightView(target);
			}
		}
	}

}
