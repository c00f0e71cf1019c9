/*
 * Shows a dialog that names the missing permission and offers to cancel or to open the app's
 * system settings page. The permission string given to the constructor is kept until onCreate.
 * There the layout is bound with ButterKnife and the matching explanation is put into mTvContent.
 * Each button runs its listener first and then dismisses the dialog. setCancelListener can replace
 * the cancel listener; the settings listener is fixed.
 */
package com.selnoto.android.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

/**
 * 权限申请dialog
 */

public class PermissionDialog extends Dialog {

    @BindView(R.id.tv_content)
    TextView mTvContent;

    /**
     * The constructor's own context is kept because the themed Dialog constructor wraps it, so
     * getContext() would not be the Activity that the settings listener checks for.
     */
    private Context context;
    private String permission;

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

        mTvContent.setText(getPermissionMessage(permission));
    }

    /**
     * 根据权限获得提示内容并返回
     */
    private String getPermissionMessage(String permission) {
        String result;
        // A String switch throws NullPointerException on null, so permission must be non-null.
        // Both location permissions share one text, and so do both storage permissions. Any other
        // value, for example Manifest.permission.CALL_PHONE, gets the generic text.
        switch (permission) {
            case Manifest.permission.CAMERA: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启相机权限，以正常使用拍照及扫一扫等功能。";
                break;
            }

            case Manifest.permission.RECORD_AUDIO: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启麦克风权限，以正常使用录音等功能。";
                break;
            }

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启定位权限，以正常获取当前城市信息。";
                break;
            }

            case Manifest.permission.READ_CONTACTS: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启读取联系人权限，以正常使用通讯录导入。";
                break;
            }

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启读写手机储存权限，以正常使用示例APP。";
                break;
            }

            default: {
                result = "请在本机系统中，打开设置-应用-示例-权限，开启相关权限，以正常使用示例APP。";
                break;
            }
        }

        return result;

    }

    @OnClick({R.id.tv_cancel, R.id.tv_to_setting})
    public void onViewClicked(View view) {
        // The listener runs before dismiss, and its which argument is the clicked view's id, not a
        // DialogInterface.BUTTON_* constant.
        switch (view.getId()) {
            case R.id.tv_cancel:
                cancelListener.onClick(this, view.getId());
                dismiss();
                break;

            case R.id.tv_to_setting:
                settingsListener.onClick(this, view.getId());
                dismiss();
                break;

            default:
                dismiss();
                break;
        }
    }

    private android.content.DialogInterface.OnClickListener settingsListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Builds a package: URI for this app so the system opens its details settings page. An
            // Activity context starts that page for result with request code 10000, so the return
            // reaches that Activity's onActivityResult.
            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(mIntent, 10000);
            } else {
                context.startActivity(mIntent);
            }
        }
    };

    /**
     * Defaults to a no-op so the cancel branch can call it without a null check until
     * setCancelListener replaces it.
     */
    private android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {

        }
    };

    /**
     * Returns this so the call can be chained after the constructor and before show().
     */
    public PermissionDialog setCancelListener(android.content.DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
