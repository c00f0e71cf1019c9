/*
 * Shows two switches for the current circle's WeChat guest permissions, one for viewing and one
 * for operating, and saves each toggle to the server at once. Each switch starts from the cached
 * current circle in CircleManager and sends a PUT when flipped. The cache is updated only on
 * success, and on failure the switch is set back to the cached value.
 */
package com.selnoto.android.activity.circle;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.common.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.SwitchView;
import com.selnoto.android.util.ApiClient;

import java.util.HashMap;

public class WXVisitorSettingsActivity extends BaseActivity3 {

    private SwitchView visitorViewSwitch;
    private SwitchView visitorCommentSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_visitor_settings);
        setupSwitches();
    }

    private void setupSwitches() {
        setTitle("微信访客设置");
        visitorViewSwitch = (SwitchView) $(R.id.visitor_can_view);
        visitorCommentSwitch = (SwitchView) $(R.id.visitor_can_comment);
        // Requires CircleManager to have a current circle. The switch states come from its cached
        // flags, not from a fresh request.
        visitorViewSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestVisit());
        visitorCommentSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestOperate());
        visitorViewSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(final boolean isOn) {
                // The new value goes in the request body under the flag's name, and no query
                // params are sent.
                HashMap map = new HashMap();
                map.put("canWechatGuestVisit", isOn);
                // The path embeds the circle id, so for id 12 the request goes to
                // /circle/12/canWechatGuestVisit.
                ApiClient.put("/circle/" + CircleManager.getInstance().getCurrentCircle().getId() + "/canWechatGuestVisit", null, map, new ApiCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Void v) {
                        // On failure the cache keeps its old value and the switch is set back to it,
                        // so the UI and cache stay in step.
                        CircleManager.getInstance().getCurrentCircle().setCanWechatGuestVisit(isOn);
                    }

                    @Override
                    public void onFailure() {
                        visitorViewSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestVisit());
                    }
                });
            }
        });
        visitorCommentSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(final boolean isOn) {
                HashMap map = new HashMap();
                map.put("canWechatGuestOperate", isOn);
                ApiClient.put("/circle/" + CircleManager.getInstance().getCurrentCircle().getId() + "/canWechatGuestOperate", null, map, new ApiCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Void v) {
                        // Same pattern as the view switch: the cache is updated only after the
                        // server accepts the change.
                        CircleManager.getInstance().getCurrentCircle().setCanWechatGuestOperate(isOn);
                    }

                    @Override
                    public void onFailure() {
                        // Restores the switch from the unchanged cache when the request fails.
                        visitorCommentSwitch.setSwitch(CircleManager.getInstance().getCurrentCircle().isCanWechatGuestOperate());
                    }
                });
            }
        });
    }
}
