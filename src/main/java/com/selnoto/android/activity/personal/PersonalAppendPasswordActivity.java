/*
 * Lets the user set a new password or skip this step. The OK button checks that the input is
 * non-empty and at least 6 characters long, then updatePassword posts it as newPwd. A result of
 * "success" finishes the activity with RESULT_OK; any other result string is shown to the user as
 * a message. The eye button switches the field between hidden and visible text.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity2;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class PersonalAppendPasswordActivity extends BaseActivity2{
	
	private EditText passwordInput;
	private ImageView visibilityToggle;
	private TextView okButton;
	private LoadingDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_append_password);
		initViews();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.tv_skip:
			finish();
			break;
		case R.id.tv_ok:
			if(validatePassword()){
				updatePassword(passwordInput.getText().toString());
			}
			break;
		case R.id.iv_visibility:
			togglePasswordVisibility(passwordInput, visibilityToggle);
			break;

		default:
			break;
		}
	}
	
	private void initViews(){
		passwordInput = $(R.id.et_password);
		visibilityToggle = $(R.id.iv_visibility);
		okButton = $(R.id.tv_ok);
		
		progressDialog = new LoadingDialog(this);
		
		passwordInput.setHint("请设置6-12位新密码");
		passwordInput.addTextChangedListener(new ClearErrorWatcher((View) passwordInput.getParent()));
		passwordInput.setOnEditorActionListener(new EnterKeyClickListener(okButton));
		passwordInput.setOnFocusChangeListener(new FocusHighlightListener((View) passwordInput.getParent()));
	}
	
	private boolean validatePassword(){
		boolean ok = true;
		String password = passwordInput.getText().toString();
		if(StringUtils.isEmpty(password)){
			showMessage("请输入密码", null, null);
			ViewUtils.markError((View)passwordInput.getParent());
			ok = false;
		}else if(password.length()<6){
			showMessage("密码长度不能小于6", null, null);
			ViewUtils.markError((View)passwordInput.getParent());
			ok = false;
		}
		return ok;
	}
	
	private void updatePassword(String password){
		progressDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newPwd", password);
		ApiClient.request("/customer/updatePassword", null, params, new ApiCallback<String>(String.class) {
			@Override
			public void onResult(String result) {
				// Any result other than "success", including null, is shown as is as the message.
				// The dialog is dismissed in both branches.
				if("success".equals(result)){
					progressDialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}else{
					progressDialog.dismiss();
					showMessage(result, null, null);
				}
			}
			@Override
			public void onFailure() {
				progressDialog.dismiss();
				showMessage("密码设置失败，请重试", null, null);
			}
		});
	}
	
	private void togglePasswordVisibility(EditText editText, ImageView view){
		// The selection is saved before the change of input type and restored afterward, so the
		// cursor stays where it was.
		int begin = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// Masking out TYPE_CLASS_TEXT leaves only the variation bits. For example 0x91 & ~0x1
		// gives 0x90, which is VISIBLE_PASSWORD, so the field switches to hidden (0x81). Any other
		// value switches it to visible.
		int type = editText.getInputType() & (~InputType.TYPE_CLASS_TEXT);
		if(type==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
			// The class and variation bits don't overlap, so + works the same as | here.
			editText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
			view.setImageResource(R.drawable.ic_eye_show);
		}else{
			editText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			view.setImageResource(R.drawable.ic_eye_hide);
		}
		editText.setSelection(begin, end);
	}
}
