/*
 * Collects a nickname, and optionally a new avatar, for the current user, and returns RESULT_OK
 * once the nickname is saved. Tapping the avatar view opens a cropping photo picker, and the
 * picked image is uploaded at once; a successful upload updates the shared user's image name. The
 * ok button checks the trimmed nickname, then posts a copy of the shared user with the new name
 * and an empty image name. On a true response it puts the current image name back into that copy
 * and makes the copy the shared user.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.util.Map;

public class CircleJoinPersonalInfoActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Request code for the photo picker; an upload starts only for an OK result with this code.
     */
    private static final int REQUEST_AVATAR = 0;

    private EditText nicknameEdit;
    private AvatarImageView avatarView;
    private ProgressBar avatarProgress;
    private RelativeLayout avatarLayout;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_personal_info);
        setTitle("填写昵称");
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_personal_info_avatar:
                PickPhotoActivity.startClip(this, 1, 1, true, REQUEST_AVATAR);
                break;
            case R.id.circle_personal_info_ok:
                if (checkNickname()) {
                    progressDialog.show();

                    // the avatar is uploaded separately, so it is left out of this update
                    final MiniCustomer customer = DalneLixApplicationLike.user.clone();
                    // The text is trimmed the same way checkNickname trims it, so a name made only
                    // of spaces never reaches this point.
                    customer.setName(nicknameEdit.getText().toString().trim());
                    customer.setHeadImageFileName("");

                    HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, customer, null, new JsonCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // On false the dialog closes and the screen stays open with the typed
                            // name, so the user can press ok again.
                            if (!aBoolean) {
                                CustomToast.makeText(CircleJoinPersonalInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            } else {
                                // The image name is read from the shared user when the response
                                // arrives, so an avatar uploaded on this screen is kept instead of
                                // the empty value that was sent.
                                customer.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
                                // Replacing the shared user gives it a non-empty name, which the
                                // identity screen's onResume then sees.
                                DalneLixApplicationLike.user = customer;

                                setResult(RESULT_OK);
                                progressDialog.dismiss();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            progressDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK) {
            // The picked image's Uri is taken from the data of the returned intent.
            uploadAvatar(data.getData());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.circle_personal_info_nickname);
        avatarView = (AvatarImageView) findViewById(R.id.circle_personal_info_avatar);
        avatarProgress = (ProgressBar) findViewById(R.id.circle_personal_info_avatar_pb);
        avatarLayout = (RelativeLayout) findViewById(R.id.circle_personal_info_avatar_layout);
        avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Returns false and shows a toast when the trimmed text is empty, so input made only of
     * whitespace is rejected.
     */
    private boolean checkNickname() {
        String input = nicknameEdit.getText().toString().trim();
        if (input.equals("")) {
            CustomToast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void uploadAvatar(Uri uri) {
        // While the upload runs, the avatar area is disabled and the picked image is shown as a
        // preview with a progress bar; every result callback below enables the area again and
        // hides the bar.
        avatarLayout.setEnabled(false);
        avatarView.setImageURI(uri);
        avatarProgress.setVisibility(View.VISIBLE);
        AppClient.uploadImage(this, ApiUrls.customerImageFileNameUrl, ApiUrls.customerHeadImageFileNameUrl, uri, false, null, new AppClient.Callback2<Object>() {
            @Override
            public void onSuccess(String s, Map<String, Object> params) {
                // The string from the first upload step is added to params under
                // headImageFileName.
                params.put("headImageFileName", s);
            }

            @Override
            public void onSuccess(String s, Object o, Map<String, Object> params) {
                // A null or empty result means no image name came back, so the preview reverts to
                // the shared user's current avatar.
                if (s == null || s.equals("")) {
                    avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                    CustomToast.makeText(CircleJoinPersonalInfoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the shared user's image name changes here; a later nickname save copies
                    // it into the updated user.
                    DalneLixApplicationLike.user.setHeadImageFileName(s);
                    CustomToast.makeText(CircleJoinPersonalInfoActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                }
                avatarLayout.setEnabled(true);
                avatarProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                avatarLayout.setEnabled(true);
                avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                avatarProgress.setVisibility(View.GONE);
            }
        });
    }
}
