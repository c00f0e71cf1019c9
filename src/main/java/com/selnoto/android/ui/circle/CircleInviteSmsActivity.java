package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCircle;

/**
 * 短信邀请亲友加入婚礼圈
 */
public class CircleInviteSmsActivity extends ToolbarActivity implements View.OnClickListener {

    private MiniCircle circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite_sms);
        setTitle(getIntent().getBooleanExtra("isCreate", false) ? "创建成功" : "邀请亲友");
        circle = CircleManager.getInstance().getCurrentCircle();
        ((TextView) findViewById(R.id.circle_invite_sms_key)).setText(String.format("婚礼ID：%s", circle.getKey()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.circle_invite_sms_send) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", String.format("%s和%s的婚礼圈邀请你加入，下载APP后输入婚礼ID：%s %s",
                    circle.getGroom(), circle.getBride(), circle.getKey(), ServerConfig.appDownloadUrl));
            startActivity(intent);
        }
    }
}
