/*
 * Settings screen with two switches that control whether WeChat guests may visit the current
 * circle and whether they may operate in it. Both switches start from the flags cached on
 * CircleManager's current circle, which must be set before this activity opens. Each change is
 * sent to its own server URL, formatted with the circle id. The cached flag changes only in the
 * success callback, so the local circle holds only values the server accepted.
 */
package com.selnoto.android.ui.circle;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.SwitchView;

import java.util.HashMap;

public class WXVisitorSettingsActivity extends ToolbarActivity {

    private SwitchView canViewSwitch;
    private SwitchView canCommentSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_visitor_settings);
        setupViews();
    }

    private void setupViews() {
        setTitle("微信访客设置");
        canViewSwitch = (SwitchView) findView(R.id.visitor_can_view);
        canCommentSwitch = (SwitchView) findView(R.id.visitor_can_comment);

        canViewSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestVisit());
        canCommentSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestOperate());

        canViewSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitchChanged(final boolean canView) {
                // The request data holds only the one flag being changed, keyed by its server
                // field name; no body object is passed.
                HashMap<String, Object> data = new HashMap<>();
                data.put("canWechatGuestVisit", canView);
                String url = String.format(ApiUrls.circleCanGuestVisitUrl, CircleManager.getInstance().getCurrentCircle().getId());
                HttpClient.getInstance().post(url, null, data, new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Void result) {
                        // canView is final so that the callback can still read the value chosen
                        // when the switch changed.
                        CircleManager.getInstance().getCurrentCircle().setCanWechatGuestVisit(canView);
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        // The switch is set back to the cached flag, so the UI and cache stay in
                        // step.
                        canViewSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestVisit());
                    }
                });
            }
        });

        canCommentSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitchChanged(final boolean canComment) {
                // Same pattern as the visit switch, for the canWechatGuestOperate flag and its own
                // URL.
                HashMap<String, Object> data = new HashMap<>();
                data.put("canWechatGuestOperate", canComment);
                String url = String.format(ApiUrls.circleCanGuestOperateUrl, CircleManager.getInstance().getCurrentCircle().getId());
                HttpClient.getInstance().post(url, null, data, new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Void result) {
                        CircleManager.getInstance().getCurrentCircle().setCanWechatGuestOperate(canComment);
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        canCommentSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestOperate());
                    }
                });
            }
        });
    }
}
