package com.selnoto.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prireno.R;
import com.selnoto.android.ui.tool.guest.ToolGuestAddMemberFromContactsActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestManageActivity;

/**
 * 宾客管理更多弹窗
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    public MoreMenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.window_guest_main_more, null);
        view.findViewById(R.id.tv_guest_manage).setOnClickListener(this);
        view.findViewById(R.id.tv_import_contacts).setOnClickListener(this);

        setFocusable(true);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guest_manage:
                ToolGuestManageActivity.start(activity, ToolGuestMainActivity.REQUEST_GUEST_EDIT);
                break;
            case R.id.tv_import_contacts:
                ToolGuestAddMemberFromContactsActivity.startForGroup(activity, ToolGuestMainActivity.currentGroupId, ToolGuestMainActivity.REQUEST_IMPORT_CONTACTS);
                break;
        }
        dismiss();
    }
}
