/*
 * Shows the about screen: the installed version name, fixed contact texts, a link to the protocol
 * screen and an update entry. Tapping the update entry asks the server for the current version.
 * When an update exists, a dialog offers it, and confirming stores that version and requests
 * storage permission. The permission result then either starts the download for the stored version
 * or shows a permission dialog. In both cases it closes the update dialog.
 */
package com.selnoto.android.activity.personal;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniVersion;

public class PersonalAboutActivity extends BaseActivity3 implements View.OnClickListener {

    private final static int DEFAULT_REQUEST_CODE = 0;

    private TextView versionText;
    private TextView wechatText;
    private TextView microblogText;
    private TextView phoneText;
    private TextView emailText;
    private TextView websiteText;

    private LinearLayout upgradeLayout;
    private TextView upgradeText;

    private TextView protocolView;

    /**
     * Set when the user confirms the update and read in onRequestPermissionsResult. It carries the
     * chosen version across the permission request, which answers later.
     */
    private MiniVersion pendingVersion;
    /**
     * Kept so the update dialog can be closed once the permission result arrives.
     */
    private Dialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_about);
        initViews();
    }

    private void initViews() {
        setTitle("关于示例应用");

        versionText = (TextView) findViewById(R.id.personal_about_version);
        // If the package lookup fails, the error is only printed and the version text stays as the
        // layout set it.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("version" + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wechatText = (TextView) findViewById(R.id.personal_about_wechat_text);
        microblogText = (TextView) findViewById(R.id.personal_about_microblog_text);
        phoneText = (TextView) findViewById(R.id.personal_about_phone_text);
        emailText = (TextView) findViewById(R.id.personal_about_email_text);
        websiteText = (TextView) findViewById(R.id.personal_about_website_text);
        wechatText.setText("@示例应用(example_app)");
        microblogText.setText("@示例应用官方微博");
        phoneText.setText("400-000-0000");
        emailText.setText("support@company.example");
        websiteText.setText("www.company.example");

        upgradeLayout = (LinearLayout) findViewById(R.id.personal_about_upgrade);
        upgradeText = (TextView) findViewById(R.id.personal_about_upgrade_text);
        upgradeLayout.setOnClickListener(this);
        // The flag only changes the label. The entry is clickable either way and always asks the
        // server again.
        if (DalneLixApplicationLike.updatable) {
            upgradeText.setText("有新版本可用");
        }

        protocolView = (TextView) findViewById(R.id.personal_about_protocol);
        protocolView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_about_upgrade:
                checkUpdate();
                break;
            case R.id.personal_about_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }

    private void checkUpdate() {
        LoginHelper.checkVersion(new ApiCallback(MiniVersion.class) {
            @Override
            public void onSuccess(Object data) {
                handleVersion((MiniVersion) data);
            }

            // A failed version check gives the user no feedback.
            @Override
            public void onFailure() {

            }

            public void handleVersion(final MiniVersion version) {
                // Any status other than noNeed opens the update dialog.
                if (version.getUpdateStatus() == MiniVersion.UpdateStatus.noNeed) {
                    ToastUtil.makeText(PersonalAboutActivity.this, "你的应用已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    updateDialog = LoginHelper.showUpdateDialog(version, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingVersion = version;
                            // the download needs storage permission; continues in onRequestPermissionsResult
                            PersonalAboutActivity.this.needPermissions(10006, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean isAllGranted) {
        switch (requestCode) {
            // 10006 must match the code passed to needPermissions in the update dialog's confirm
            // handler.
            case 10006:
                // The download needs both the permission and a confirmed version. Otherwise the
                // permission dialog is shown.
                if (isAllGranted && pendingVersion != null) {
                    LoginHelper.downloadUpdate(pendingVersion);
                } else {
                    new PermissionDialog(PersonalAboutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE).show();
                }
                // Null when no update dialog has been shown yet.
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                break;
        }
    }

}
