/*
 * Shows the about screen with version and contact details, and runs the manual update check.
 * Tapping the upgrade row asks ApiRequests to load the app version. The answer arrives as a
 * ResultTypes.VersionResult on the EventBus, which is why the activity registers in onCreate and
 * unregisters in onDestroy. If an update exists, the dialog's confirm button stores the version
 * and requests storage permission. The permission result then starts the download or shows a
 * permission dialog, and closes the update dialog either way.
 */
package com.selnoto.android.ui.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.PackageUtil;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniVersion;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalAboutActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Version the user confirmed in the update dialog; it is set before the permission request so
     * that onPermissionResult can download it, and it stays null until then.
     */
    private MiniVersion version;

    /**
     * Kept so that the permission result can close the dialog.
     */
    private AlertDialogHelper updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_about);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        setTitle("关于示例应用");
        ((TextView) findViewById(R.id.personal_about_version)).setText("version" + PackageUtil.getVersionName());
        TextView wechatTv = (TextView) findViewById(R.id.personal_about_wechat_text);
        TextView microblogTv = (TextView) findViewById(R.id.personal_about_microblog_text);
        TextView phoneTv = (TextView) findViewById(R.id.personal_about_phone_text);
        TextView emailTv = (TextView) findViewById(R.id.personal_about_email_text);
        TextView websiteTv = (TextView) findViewById(R.id.personal_about_website_text);
        wechatTv.setText("@示例应用(sampleapp000)");
        microblogTv.setText("@示例应用官方微博");
        phoneTv.setText("4000-000-000");
        emailTv.setText("kefu@sample.example");
        websiteTv.setText("www.sample.example");
        LinearLayout upgradeBtn = (LinearLayout) findViewById(R.id.personal_about_upgrade);
        TextView upgradeTv = (TextView) findViewById(R.id.personal_about_upgrade_text);
        upgradeBtn.setOnClickListener(this);
        // The flag only changes the label text; the upgrade row stays clickable either way.
        if (DalneLixApplicationLike.updatable) {
            upgradeTv.setText("有新版本可用");
        }
        ((TextView) findViewById(R.id.personal_about_protocol)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_about_upgrade:
                // Nothing is returned here; the answer comes back later through onAppVersionEvent.
                ApiRequests.checkVersion();
                break;
            case R.id.personal_about_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean isGranted) {
        switch(requestCode) {
            // storage permission requested before downloading an update
            case 10006:
                // If version is still null, the permission dialog is shown even when permission
                // was granted.
                if (isGranted && version != null) {
                    AppSession.downloadUpdate(version);
                } else {
                    new PermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).show();
                }
                // The update dialog cannot be cancelled by the user, so it is closed here whatever
                // the permission outcome.
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
        }
    }

    /**
     * MAIN thread mode makes sure the toasts and dialogs below are created on the UI thread,
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppVersionEvent(final ResultTypes.VersionResult event) {
        // A failed request and a success without a version both show the same error toast.
        if (event.isSuccess() && event.version != null) {
            // Any status other than noNeed, including must, opens the update dialog.
            if (event.version.getUpdateStatus() == MiniVersion.UpdateStatus.noNeed) {
                CustomToast.show(PersonalAboutActivity.this, "你的应用已是最新版本");
            } else {
                updateDialog = showUpdateDialog(PersonalAboutActivity.this, event.version, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        version = event.version;
                        checkAndRequestPermissions(10006, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                });
                updateDialog.show();
            }
        } else {
            CustomToast.show(PersonalAboutActivity.this, getString(R.string.personal_follow_error_tips));
        }
    }

    /**
     * Builds the update dialog without showing it, so the caller must call show(). It cannot be
     * cancelled by the back key or an outside touch and closes only through its cancel button or a
     * dismiss by the caller. For status must, a force notice is made visible, but the cancel
     * button still closes the dialog. The ok button does not close the dialog: it passes okView to
     * the listener, and a null listener makes it do nothing.
     */
    public static AlertDialogHelper showUpdateDialog(Activity activity, MiniVersion version, final View.OnClickListener listener) {
        View updateLayout = View.inflate(activity, R.layout.dialog_update, null);
        final AlertDialogHelper updateDialog = new AlertDialogHelper(activity, R.style.AlertDialog);
        updateDialog.setView(updateLayout);
        updateDialog.setCancelable(false);
        TextView versionView = (TextView) updateLayout.findViewById(R.id.update_version);
        TextView contentView = (TextView) updateLayout.findViewById(R.id.update_content);
        versionView.setText("版本号：" + version.getVersion());
        contentView.setText(version.getUpdateRemark());
        if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
            updateLayout.findViewById(R.id.update_force).setVisibility(View.VISIBLE);
        }
        final View okView = updateLayout.findViewById(R.id.update_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(okView);
                }
            }
        });
        updateLayout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        return updateDialog;
    }
}
