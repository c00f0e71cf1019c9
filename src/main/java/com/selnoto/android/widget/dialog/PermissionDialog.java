/*
 * Explains which permission the user must enable and offers to open this app's system settings
 * page. The message is picked in onCreate from the permission name passed to the constructor.
 * Either button runs its listener and then dismisses. The settings button's behaviour is fixed,
 * while the cancel action can be replaced through setCancelListener.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class PermissionDialog extends ActivityDialog {

    /**
     * Starts the settings screen; when it is an Activity, the result is returned to it.
     */
    private Context context;
    private String permission;

    @BindView(R.id.tv_content)
    TextView mTvContent;

    /**
     * Opens the application-details settings page for this app's own package, using a package URI.
     */
    private DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent localIntent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getContext().getPackageName(),
                    null));
            // With an Activity, startActivityForResult delivers the return to that activity's
            // onActivityResult with request code 10000; other contexts just start the screen.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(localIntent, 10000);
            } else {
                context.startActivity(localIntent);
            }
        }
    };
    /**
     * The default cancel action does nothing beyond the dismiss in onViewClicked.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    public PermissionDialog(@NonNull Context context, String permission) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.permission = permission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        ButterKnife.bind(this);
        // mTvContent is bound on the line above, so the message can only be set after
        // ButterKnife.bind.
        mTvContent.setText(getPermissionMessage(permission));
    }

    @OnClick({R.id.tv_cancel, R.id.tv_to_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // The listener receives this dialog and the clicked view's id as its which
                // argument.
                cancelListener.onClick(this, view.getId());
                break;
            case R.id.tv_to_setting:
                settingListener.onClick(this, view.getId());
                break;
        }
        // Dismisses after either button, once its listener has run.
        dismiss();
    }

    /**
     * Must be called before the user taps cancel; returns this for chaining.
     */
    public PermissionDialog setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Maps a permission name to a user-facing message that names the permission to enable in
     * system settings. Read and write storage share one message, fine and coarse location share
     * another, and any other name gets a general message. permission must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private String getPermissionMessage(String permission) {
        String content;
        switch (permission){
            case "android.permission.CAMERA":
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启相机权限，以正常使用拍照及扫一扫等功能。";
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启读写手机储存权限，以正常使用喜乐帮APP。";
                break;
            case "android.permission.RECORD_AUDIO":
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启麦克风权限，以正常使用录音等功能。";
                break;
            case "android.permission.READ_CONTACTS":
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启读取联系人权限，以正常使用通讯录导入。";
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启定位权限，以正常获取当前城市信息。";
                break;
            default:
                content = "请在本机系统中，打开设置-应用-喜乐帮-权限，开启相关权限，以正常使用喜乐帮APP。";
                break;
        }

        return content;
    }
}
