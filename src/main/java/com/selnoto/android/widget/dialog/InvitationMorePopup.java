/*
 * Builds a small menu popup anchored to the top-right of the screen with a help entry and a
 * settings entry. The constructor inflates and configures everything, so show() only positions the
 * popup. Every click dismisses the popup after handling it, and the settings entry opens the
 * invitation settings screen for the stored invitation id.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.tool.invitation.activity.InvitationSettingActivity;

public class InvitationMorePopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private View anchorView;
    private int invitationId;

    TextView helpView;
    TextView settingView;

    public InvitationMorePopup(@NonNull Activity activity, View anchorView, int invitationId) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.invitationId = invitationId;
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_invitation_overview_more, null);
        helpView = (TextView) contentView.findViewById(R.id.tv_help);
        settingView = (TextView) contentView.findViewById(R.id.tv_setting);

        helpView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        // The transparent background, together with setOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Tapping settings opens the settings screen; the help entry falls through to the same
        // dismiss.
        switch (v.getId()) {
            case R.id.tv_setting: {
                InvitationSettingActivity.start(activity, invitationId, 7);
                break;
            }
        }
        dismiss();
    }

    /**
     * With TOP|RIGHT gravity the offsets are measured from the window's top-right corner: 12dp in
     * from the right and 60dp down. The anchor view only supplies the window to attach to.
     */
    public void show() {

        showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, DensityUtil.dp2px(12.0F), DensityUtil.dp2px(60.0F));
    }
}
