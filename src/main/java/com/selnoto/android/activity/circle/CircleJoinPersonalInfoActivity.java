/*
 * Asks the user for a nickname, and optionally a new avatar, before joining a circle, and returns
 * RESULT_OK once the nickname is saved. The avatar button opens the photo picker; the picked image
 * is shown at once and uploaded, and the global user's head image name changes only when the
 * upload reports a file name. The ok button posts a clone of the global user carrying the trimmed
 * nickname, and on success it puts that clone in place of the global user.
 * CircleJoinIdentityActivity relies on that RESULT_OK to submit again.
 */
package com.selnoto.android.activity.circle;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.Map;

public class CircleJoinPersonalInfoActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Request code for the photo picker, which is the only result this screen handles.
     */
    private static final int requestPickPhoto = 0;
    private EditText nicknameInput;
    private AvatarImageView avatarView;
    private ProgressBar avatarProgress;
    private RelativeLayout avatarLayout;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_personal_info);
        setTitle("填写昵称");

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_personal_info_avatar:
                // The pick result arrives in onActivityResult under requestPickPhoto.
                PickPhotoActivity.startClipPick(this, 1, 1, true, requestPickPhoto);
                break;
            case R.id.circle_personal_info_ok:
                if (validateNickname()) {
                    loadingDialog.show();
                    // The clone is edited and becomes the global user only after the server
                    // reports success.
                    final MiniCustomer updatedUser = DalneLixApplicationLike.user.clone();
                    updatedUser.setName(nicknameInput.getText().toString().trim());
                    // The head image name is blanked in the request body and restored from the
                    // global user on success, so an avatar uploaded in the meantime through
                    // uploadAvatar is kept.
                    updatedUser.setHeadImageFileName("");

                    ApiClient.post("/customer/update", updatedUser, null, new ApiCallback(Boolean.class) {
                        @Override
                        public void onSuccess(Object result) {
                            onProfileSaved((Boolean) result);
                        }

                        @Override
                        public void onFailure() {
                            // On failure only the dialog closes, and the entered nickname stays
                            // for another try.
                            loadingDialog.dismiss();
                        }

                        public void onProfileSaved(Boolean isSuccess) {
                            // A false result shows a toast and keeps the screen open for another
                            // try.
                            if (!isSuccess) {
                                ToastUtil.makeText(CircleJoinPersonalInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            } else {
                                updatedUser.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
                                // Replacing the global user lets the identity screen see the new
                                // name in its onResume.
                                DalneLixApplicationLike.user = updatedUser;

                                CircleJoinPersonalInfoActivity.this.setResult(RESULT_OK);
                                loadingDialog.dismiss();
                                CircleJoinPersonalInfoActivity.this.finish();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestPickPhoto:
                if (resultCode == RESULT_OK) {
                    // Only the picked image's Uri is used; a cancelled pick changes nothing.
                    uploadAvatar(data.getData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        nicknameInput = (EditText) findViewById(R.id.circle_personal_info_nickname);
        avatarView = (AvatarImageView) findViewById(R.id.circle_personal_info_avatar);
        avatarProgress = (ProgressBar) findViewById(R.id.circle_personal_info_avatar_pb);
        avatarLayout = (RelativeLayout) findViewById(R.id.circle_personal_info_avatar_layout);

        avatarView.setCustomerAvatar(DalneLixApplicationLike.user);

        loadingDialog = new LoadingDialog(this);
    }

    private boolean validateNickname() {
        // Input made only of spaces counts as empty, which matches the trimmed value that gets
        // saved.
        if (nicknameInput.getText().toString().trim().equals("")) {
            ToastUtil.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void uploadAvatar(final Uri imageUri) {

        // Disables the avatar area during the upload and shows the local image before the server
        // answers.
        avatarLayout.setEnabled(false);
        avatarView.setImageURI(imageUri);
        avatarProgress.setVisibility(View.VISIBLE);

        ApiClient.uploadImage(this, "/customer/getImageFileNameAndToken", "/customer/updateHeadImageFileName", imageUri, false, null, new ApiClient.UploadCallback<Object>() {

            @Override
            public void fillParams(String responseString, Map<String, Object> map) {
                // The response string is put into the outgoing map under headImageFileName.
                map.put("headImageFileName", responseString);
            }

            @Override
            public void onComplete(String imageFileName, Object requestParam, Map<String, Object> map) {
                // A null or empty file name counts as failure, and the preview goes back to the
                // global user's current avatar.
                if (imageFileName != null && !imageFileName.equals("")) {
                    DalneLixApplicationLike.user.setHeadImageFileName(imageFileName);
                    ToastUtil.makeText(CircleJoinPersonalInfoActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                } else {
                    avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                    ToastUtil.makeText(CircleJoinPersonalInfoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                }

                avatarLayout.setEnabled(true);
                avatarProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                // On failure the avatar area is enabled again and the previous avatar is restored,
                // without a toast.
                avatarLayout.setEnabled(true);
                avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                avatarProgress.setVisibility(View.GONE);
            }

        });
    }

}
