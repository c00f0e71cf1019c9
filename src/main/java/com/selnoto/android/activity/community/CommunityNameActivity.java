/*
 * Lets the user set a community nickname and then optionally go on to another screen. start packs
 * an optional follow-up Intent as the "intent" extra. The confirm button is enabled only while the
 * field has text, and a click validates and POSTs the name. The server's reply string decides the
 * outcome: success updates the cached user, returns RESULT_OK and launches the follow-up, while
 * "fail" and "duplicate" mark the field and show a hint, which the next edit hides again.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.ui.base.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.widget.dialog.LoadingDialog;

@Deprecated
public class CommunityNameActivity extends BaseActivity {

    private EditText nameInput;
    private Button confirmButton;
    private TextView hintText;

    public static void start(Context context, Intent intent) {
        Intent nameIntent = new Intent(context, CommunityNameActivity.class);
        // Without a follow-up intent, the screen simply closes after a successful save.
        if (intent != null) {
            nameIntent.putExtra("intent", intent);
        }
        context.startActivity(nameIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_name);
        initViews();
    }

    private void initViews() {
        nameInput = (EditText) findView(R.id.community_name_text);
        confirmButton = (Button) findView(R.id.community_name_ok);
        hintText = (TextView) findView(R.id.community_name_hint);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the confirm button disabled for empty input, including right after the
                // user deletes all the text.
                confirmButton.setEnabled(s.length() > 0);
            }
        });
        // A second watcher clears the error state on the next edit after a failed save.
        nameInput.addTextChangedListener(new HintClearingWatcher(nameInput));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_name_back:
                finish();
                break;
            case R.id.community_name_ok:
                if (validateName()) {
                    submitName();
                }
                break;
        }
    }

    private void submitName() {
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(this);
        final String name = nameInput.getText().toString();
        RequestParams params = new RequestParams();
        params.put("umengName", name);
        // The name is sent as the umengName form parameter.
        ApiClient.post("/customer/umengName", params, new ApiCallback<String>(String.class) {
            @Override
            public void onSuccess(String result) {
                // Any reply string other than the three handled here leaves the screen as it is,
                // apart from dismissing the dialog.
                switch (result) {
                    case "success":
                        // The cached user is updated only after the server reports success, so the
                        // local name matches the saved one.
                        DalneLixApplicationLike.user.setUmengName(name);
                        ToastUtil.makeText(CommunityNameActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        finishWithResult();
                        break;
                    case "fail":
                        ViewUtils.showError(nameInput);
                        hintText.setText("设置失败，请稍后重试");
                        hintText.setVisibility(View.VISIBLE);
                        break;
                    case "duplicate":
                        ViewUtils.showError(nameInput);
                        hintText.setText("这个昵称太热门了，换一个试试");
                        hintText.setVisibility(View.VISIBLE);
                        break;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure() {
                ToastUtil.makeText(CommunityNameActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 验证昵称的合法性
     */
    private boolean validateName() {
        boolean valid = true;
        // Empty text marks the field as an error and blocks submission. This is the only check
        // made here.
        if (StringUtils.isEmpty(nameInput.getText().toString())) {
            ViewUtils.showError(nameInput);
            valid = false;
        }
        return valid;
    }

    private class HintClearingWatcher implements TextWatcher {

        private View watchedView;

        public HintClearingWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only while the field is selected. The first edit after that deselects it and
            // hides the hint, and ordinary typing otherwise does nothing.
            if (watchedView.isSelected()) {
                ViewUtils.deselectRecursively(watchedView);
                hintText.setVisibility(View.GONE);
            }
        }
    }

    private void finishWithResult() {
        // finish() does not end this method, so the follow-up intent below is still started after
        // the result is set.
        setResult(RESULT_OK);
        finish();
        if (getIntent().hasExtra("intent")) {
            // The extra stored by start is read back as a Parcelable and launched as it is.
            startActivity((Intent) getIntent().getParcelableExtra("intent"));
        }
    }
}
