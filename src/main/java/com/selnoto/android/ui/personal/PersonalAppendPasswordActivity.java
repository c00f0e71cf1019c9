/*
 * Lets the user set a new password or skip this step. The entered password is checked locally for
 * presence and a six-character minimum, then posted as newPwd. The server's string reply decides
 * the outcome: success finishes with RESULT_OK, and any other reply is shown as an overlay. An eye
 * icon toggles whether the password text is shown.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.ClearErrorWatcher;
import com.selnoto.android.component.EnterKeyClickListener;
import com.selnoto.android.component.FocusHighlightListener;
import com.selnoto.android.ui.base.OverlayActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class PersonalAppendPasswordActivity extends OverlayActivity{

    private EditText passwordEdit;
    private ImageView visibilityToggle;
    private TextView confirmButton;

    private LoadingDialog loadingDialog;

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
            case R.id.iv_visibility:
                togglePasswordVisibility(passwordEdit, visibilityToggle);
                break;
            case R.id.tv_ok:
                if (validatePassword()) submitPassword(passwordEdit.getText().toString());
                break;
        }
    }

    private void initViews() {
        passwordEdit = (EditText) findView(R.id.et_password);
        visibilityToggle = (ImageView) findView(R.id.iv_visibility);
        confirmButton = (TextView) findView(R.id.tv_ok);
        loadingDialog = new LoadingDialog(this);

        passwordEdit.setHint("请设置6-12位新密码");

        // 输入文字后清除错误状态
        passwordEdit.addTextChangedListener(new ClearErrorWatcher((View) passwordEdit.getParent()));

        // 监听键盘回车键，以快捷提交
        passwordEdit.setOnEditorActionListener(new EnterKeyClickListener(confirmButton));

        // 监听输入框焦点变化
        passwordEdit.setOnFocusChangeListener(new FocusHighlightListener((View) passwordEdit.getParent()));
    }

    private boolean validatePassword() {
        String password = passwordEdit.getText().toString();
        // An empty field gets its own message before the length check, and both failures highlight
        // the field's parent as being in error.
        if (StringUtils.isEmpty(password)) {
            showOverlay("请输入密码", null, null);
            ViewUtils.selectRecursively((View) passwordEdit.getParent());
            return false;
        }
        // Only the lower bound of six characters is enforced here.
        if (password.length() < 6) {
            showOverlay("密码长度不能小于6", null, null);
            ViewUtils.selectRecursively((View) passwordEdit.getParent());
            return false;
        }
        return true;
    }

    private void submitPassword(String password) {
        loadingDialog.show();
        Map<String, Object> args = new HashMap<>();
        args.put("newPwd", password);
        HttpClient.getInstance().request(ApiUrls.customerPasswordUpdateUrl, null, args, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                // Any reply other than the exact string success is treated as a message from the
                // server and shown as is.
                if ("success".equals(data)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showOverlay(data, null, null);
                }
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                // A failed request shows a generic retry message and leaves the entered password
                // in place.
                loadingDialog.dismiss();
                showOverlay("密码设置失败，请重试", null, null);
            }
        });
    }

    private void togglePasswordVisibility(EditText editText, ImageView visibilityToggle) {
        // The selection is saved because changing the input type can move the cursor; it is
        // restored at the end.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        int inputType = editText.getInputType();
        // Bit 0x01 is TYPE_CLASS_TEXT, so masking it out leaves only the variation. A shown
        // password (0x91) becomes 0x90, matches, and switches to hidden with the show icon. A
        // hidden one (0x81) becomes 0x80, does not match, and switches to shown with the hide
        // icon.
        if ((inputType & (~0x01)) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            visibilityToggle.setImageResource(R.drawable.ic_eye_show);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            visibilityToggle.setImageResource(R.drawable.ic_eye_hide);
        }
        editText.setSelection(start, end);
    }

}
