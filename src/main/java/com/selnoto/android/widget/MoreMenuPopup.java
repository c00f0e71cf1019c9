package com.selnoto.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prireno.R;
import com.selnoto.android.ui.tool.guest.ToolGuestAddMemberFromContactsActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestManageActivity;

/**
 * 宾客管理更多弹窗：批量管理宾客、从通讯录导入
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    private final Activity activity;

    public MoreMenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.window_guest_main_more, null);
        view.findViewById(R.id.tv_manage).setOnClickListener(this);
        view.findViewById(R.id.tv_import).setOnClickListener(this);

        setFocusable(true);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.DialogFadeAnimation);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.wedding_task_more_bg));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_manage) {
            ToolGuestManageActivity.start(activity, ToolGuestMainActivity.REQUEST_GUEST_EDIT);
        } else {
            ToolGuestAddMemberFromContactsActivity.startForGroup(activity, ToolGuestMainActivity.currentGroupId, ToolGuestMainActivity.REQUEST_IMPORT_CONTACTS);
        }
        dismiss();
    }
}
