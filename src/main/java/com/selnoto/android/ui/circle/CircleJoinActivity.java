package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;

import okhttp3.Call;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 加入婚礼圈：按婚礼ID（手机号）或扫码得到的圈子显示婚礼信息，确认后选择身份
 */
public class CircleJoinActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_IDENTITY = 1;

    private MiniCircle circle;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_join);
        setTitle("加入婚礼");
        progressDialog = new LoadingDialog(this);
        circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        if (circle == null) {
            searchCircle(getIntent().getStringExtra("key"));
        } else {
            showCircle();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.circle_join_join) {
            join();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_LOGIN) {
            join();
        } else if (requestCode == REQUEST_IDENTITY) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void searchCircle(String key) {
        if (key == null || !key.matches("^1\\d{10}$")) {
            CustomToast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("type", "key");
        params.put("circleKey", key);
        HttpClient.getInstance().get(ApiUrls.circleUrl, params, new JsonCallback<MiniCircle>(MiniCircle.class) {
            @Override
            public void onSuccess(MiniCircle miniCircle) {
                progressDialog.dismiss();
                if (miniCircle == null) {
                    CustomToast.makeText(CircleJoinActivity.this, "未找到对应婚礼圈，请检查婚礼ID是否正确", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    circle = miniCircle;
                    showCircle();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                finish();
            }
        });
    }

    private void showCircle() {
        ((NetworkDraweeView) findViewById(R.id.circle_join_cover)).setImageUrl(circle.getImageFileName());
        ((TextView) findViewById(R.id.circle_join_name)).setText(String.format("%s & %s", circle.getGroom(), circle.getBride()));
        ((TextView) findViewById(R.id.circle_join_time)).setText(String.format("婚礼时间：%s", new SimpleDateFormat("yyyy.MM.dd").format(circle.getWeddingDate())));
    }

    private void join() {
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(this, null, REQUEST_LOGIN);
            return;
        }
        // 已经在圈子里：直接切换到该圈子
        MiniCircle joined = CircleManager.getInstance().findCircle(circle.getId());
        if (joined != null) {
            CustomToast.makeText(this, "你已经在这个婚礼圈里了", Toast.LENGTH_SHORT).show();
            CircleManager.getInstance().putCircle(joined, CircleManager.getInstance().getRole(joined));
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent intent = new Intent(this, CircleJoinIdentityActivity.class);
        intent.putExtra("circle", circle);
        startActivityForResult(intent, REQUEST_IDENTITY);
    }
}
