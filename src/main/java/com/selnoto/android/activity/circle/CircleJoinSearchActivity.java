/*
 * Finds a wedding circle by its key, either typed in or read by the scanner screen, and opens
 * CircleJoinActivity for it. Both paths go through searchCircle, which checks the key against a
 * mobile-number pattern before asking the server. When the join screen reports RESULT_OK, this
 * screen also finishes with RESULT_OK, passing the success back to its own caller.
 */
package com.selnoto.android.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;

import java.util.regex.Pattern;

public class CircleJoinSearchActivity extends BaseActivity3 {

    /**
     * These request codes tell the join screen's result apart from the scanner's.
     */
    private static final int requestJoin = 0;
    private static final int requestScan = 1;

    private EditText phoneInput;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_join_search);
        setTitle("加入婚礼");

        initViews();
    }

    /**
     * The join button searches the typed text exactly as entered; the other button starts the
     * scanner, whose text later reaches searchCircle.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_join_search_join:
                searchCircle(phoneInput.getText().toString());
                break;
            case R.id.circle_join_search_qrcode:
                Intent intent = new Intent(this, CircleCaptureActivity.class);
                startActivityForResult(intent, requestScan);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case requestJoin:
                if (resultCode == RESULT_OK) {
                    // Passes a successful join on to this screen's caller.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case requestScan:
                if (resultCode == RESULT_OK) {
                    // The scanned text from the "text" extra is checked the same way as typed
                    // input.
                    searchCircle(data.getStringExtra("text"));
                }
            default:
                break;
        }
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.circle_join_search_phone);

        loadingDialog = new LoadingDialog(this);
    }


    private void searchCircle(String key) {
        // the circle key is an 11-digit mobile phone number
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        // With ^ and $ the whole string must match: a 1 followed by ten digits. For example,
        // 13800000000 passes, while a 12-digit number fails. Surrounding spaces also fail, since
        // the typed text is not trimmed.
        if (pattern.matcher(key).find()) {

            loadingDialog.show();

            RequestParams params = new RequestParams();
            params.add("type", "key");
            params.add("circleKey", key);
            ApiClient.get("/circle", params, new ApiCallback(MiniCircle.class) {
                @Override
                public void onSuccess(Object result) {
                    onCircleFound((MiniCircle) result);
                }

                @Override
                public void onFailure() {
                    // On failure only the dialog closes, so the user can search again.
                    loadingDialog.dismiss();
                }

                public void onCircleFound(MiniCircle circle) {
                    // A null circle means no match: a toast asks the user to check the ID, and the
                    // screen stays open.
                    if (circle == null) {
                        ToastUtil.makeText(CircleJoinSearchActivity.this, "未找到对应婚礼圈，请检查婚礼ID是否正确", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(CircleJoinSearchActivity.this, CircleJoinActivity.class);
                        intent.putExtra("circle", circle);
                        startActivityForResult(intent, requestJoin);
                    }

                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtil.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }
}
