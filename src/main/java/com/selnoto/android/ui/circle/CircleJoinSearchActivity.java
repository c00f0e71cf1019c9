/*
 * Finds a circle by its key, either typed into a field or read from a QR scan, and opens the join
 * screen for that circle. Both sources go through searchCircle, which checks the format of the key
 * before it queries the server. When the join screen returns RESULT_OK, this screen passes
 * RESULT_OK on and finishes.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CircleJoinSearchActivity extends ToolbarActivity {

    private static final int REQUEST_JOIN = 0;
    /**
     * Request code for the scanner; its OK result carries the decoded text under the text extra.
     */
    private static final int REQUEST_QRCODE = 1;

    private EditText phoneEdit;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_join_search);
        setTitle("加入婚礼");
        initViews();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_join_search_join:
                searchCircle(phoneEdit.getText().toString());
                break;
            case R.id.circle_join_search_qrcode:
                startActivityForResult(new Intent(this, CircleCaptureActivity.class), REQUEST_QRCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_JOIN:
                // Only a successful join is passed on; a cancelled join leaves the search screen
                // open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_QRCODE:
                if (resultCode == RESULT_OK) {
                    String key = data.getStringExtra("text");
                    searchCircle(key);
                }
                break;
        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.circle_join_search_phone);
        progressDialog = new LoadingDialog(this);
    }

    private void searchCircle(String key) {
        // the circle key is a mobile phone number
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        if (pattern.matcher(key).find()) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("type", "key");
            // A type of key asks the server to look up the circle by circleKey.
            params.put("circleKey", key);
            HttpClient.getInstance().get(ApiUrls.circleUrl, params, new JsonCallback<MiniCircle>(MiniCircle.class) {
                @Override
                public void onSuccess(MiniCircle miniCircle) {
                    // A null circle means no match was found, so the user stays on this screen to
                    // correct the key.
                    if (miniCircle == null) {
                        CustomToast.makeText(CircleJoinSearchActivity.this, "未找到对应婚礼圈，请检查婚礼ID是否正确", Toast.LENGTH_SHORT).show();
                    } else {
                        // The circle that was found is passed to the join screen as the circle
                        // extra.
                        Intent intent = new Intent(CircleJoinSearchActivity.this, CircleJoinActivity.class);
                        intent.putExtra("circle", miniCircle);
                        startActivityForResult(intent, REQUEST_JOIN);
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    progressDialog.dismiss();
                }
            });
        } else {
            CustomToast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }
}
