/*
 * Lets the user create or edit a voice greeting tied to a license, made of a cover photo, a title
 * of at most ten characters and an audio recording. The screen is filled either from a
 * MiniInvitationSay passed in the intent or by fetching the license's say from the server; an
 * empty server response means a new say is being made. Saving is a chain: saveInvitation uploads
 * the cover, then the recording, and each upload stores its file name on say and calls
 * saveInvitation again until it posts to the add or update endpoint. An empty image or record file
 * name on say is the shared marker that the matching file still has to be uploaded.
 */
package com.selnoto.android.ui.isay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.CallbackLengthFilter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.widget.IsayRecordButton;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import okhttp3.Call;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class IsayDetailActivity extends ToolbarActivity implements CallbackLengthFilter.InputLimitListener, IsayRecordButton.OnStatusChangeListener {

    private final int defaultMode = 1;

    private boolean newInvitation;   // 是否是新创建的喜帖说
    private Uri coverUri;           // 封面 Uri

    /**
     * The say being edited. Besides holding the form data, its image and record file names decide
     * what the next save uploads.
     */
    private MiniInvitationSay say;
    /**
     * Read from the intent in initViews and 0 when the extra is absent, as it is on the
     * startWithSay path.
     */
    private int licenseId;
    /**
     * Passed to IsayMineActivity after a successful save and copied onto a say fetched from the
     * server.
     */
    private String sn;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.iv_cover)                NetworkDraweeView coverIV;
    @BindView(R.id.tv_cover_tips)           TextView coverTV;
    @BindView(R.id.et_name)                 EditText titleET;
    @BindView(R.id.btn_record)              IsayRecordButton recordBTN;

    @BindView(R.id.tv_reset)                TextView resetTV;

    /**
     * Shown with the reload button when the server load fails; contentRL is hidden at the same
     * time.
     */
    @BindView(R.id.ll_error)                LinearLayout errorLL;
    @BindView(R.id.rl_content)              RelativeLayout contentRL;



    /**
     * Carries no "isay" extra, so loadFromIntent fetches the say for this license from the server.
     */
    public static void startWithLicense(Context context, int licenseId, String sn) {
        Intent intent = new Intent(context, IsayDetailActivity.class);
        intent.putExtra("licenseId", licenseId);
        intent.putExtra("sn", sn);
        context.startActivity(intent);
    }

    /**
     * Opens an existing say without any network load. A say arriving this way keeps its own
     * license id and sn, while the activity's licenseId and sn fields stay 0 and null.
     */
    public static void startWithSay(Context context, MiniInvitationSay say) {
        Intent intent = new Intent(context, IsayDetailActivity.class);
        intent.putExtra("isay", say);
        context.startActivity(intent);
    }

    /* android life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_record);
        // Must run before initViews and loadFromIntent, because both touch the bound views.
        ButterKnife.bind(this);

        initViews();
        // Runs after initViews because loadFromServer formats its URL with the licenseId read
        // there.
        loadFromIntent();
    }

    private void initViews() {
        setTitle("录音");

        licenseId = getIntent().getIntExtra("licenseId", 0);
        sn = getIntent().getStringExtra("sn");

        // init EditText
        CallbackLengthFilter.addLengthLimit(titleET, this);

        // The record button's state changes arrive at onRecordStart, onReady, onPaused and
        // onPlaying, which show or hide the reset link.
        recordBTN.setOnStatusChangeListener(this);
        // Asked on every creation of the screen; the answer arrives in onPermissionResult.
        requestRecordPermission();
    }

    @Override
    public void onLimitReached() {
        // Called by the length filter once the title reaches its limit.
        CustomToast.show(this, "最多输入10字");
    }

    /**
     * 录音权限
     */
    private void requestRecordPermission() {
        checkAndRequestPermissions(10002, new String[]{
                Manifest.permission.RECORD_AUDIO
        });
    }

    /**
     * 权限授权结果
     */
    @Override
    protected void onPermissionResult(int requestCode, boolean result) {
        // A refusal only shows an explanation dialog; the screen stays open.
        if (!result) {
            new PermissionDialog(this, Manifest.permission.RECORD_AUDIO).show();
        }
    }

    /**
     * 加载内容
     */
    private void loadFromIntent() {
        // A say passed in the intent is always an existing one, so the save ends with "/update"
        // unless the server path later marks it new.
        if (getIntent().hasExtra("isay")) {
            say = (MiniInvitationSay) getIntent().getSerializableExtra("isay");
            newInvitation = false;
            bindInvitation();
        } else {
            loadFromServer();
        }
    }

    private void loadFromServer() {
        showProgress();
        // Hides the error panel before a retry started from the reload button.
        errorLL.setVisibility(View.GONE);
        HttpClient.getInstance().get(String.format(ApiUrls.licenseByIdUrl, licenseId), new JsonCallback<MiniInvitationSay>(MiniInvitationSay.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
                contentRL.setVisibility(View.GONE);
                errorLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MiniInvitationSay atom) {
                hideProgress();
                contentRL.setVisibility(View.VISIBLE);
                errorLL.setVisibility(View.GONE);
                // A null body means no say exists for this license yet. A blank say is created,
                // newInvitation becomes true, and bindInvitation is skipped, so the form stays
                // empty for the user to fill.
                if (atom != null) {
                    newInvitation = false;
                    say = atom;
                    // The server copy is stamped with this screen's license id and sn, so the
                    // later submit carries them.
                    say.setLicenseId(licenseId);
                    say.setSn(sn);
                    bindInvitation();
                } else {
                    say = new MiniInvitationSay();
                    say.setLicenseId(licenseId);
                    say.setSn(sn);
                    newInvitation = true;
                }
            }
        });
    }

    private void bindInvitation() {
        // The "add cover" hint is hidden because an existing say already has a cover.
        coverTV.setVisibility(View.GONE);
        recordBTN.playPreview(say.getRecordUrl());
        coverIV.setImageUrl(say.getImageUrl());
        titleET.setText(say.getTitle());
        // Places the cursor after the last character of the loaded title.
        titleET.setSelection(say.getTitle().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the record button release what it holds once the screen is destroyed.
        recordBTN.release();
    }

    @OnClick({R.id.iv_cover, R.id.tv_save, R.id.tv_reset, R.id.btn_reload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cover:
                // The picked and clipped photo comes back to onActivityResult, which only accepts
                // request code 1.
                PickPhotoActivity.startClip(this, 345, 240, false, 1);
                break;
            case R.id.btn_reload:
                loadFromServer();
                break;
            case R.id.tv_save:
                if (validateInput()) {
                    saveInvitation();
                }
                break;
            case R.id.tv_reset:
                // After a reset, validateInput demands a new recording for an existing say too,
                // because its record file name is cleared here. needsRecordUpload will upload the
                // new file.
                recordBTN.resetRecording();
                resetTV.setVisibility(View.INVISIBLE);
                say.setRecordFileName("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick, or any other request code, leaves the cover untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            coverUri = data.getData();
            coverTV.setVisibility(View.GONE);
            coverIV.setUri(coverUri);
            // Clearing the stored name makes needsCoverUpload true, so the new photo is uploaded
            // on the next save.
            say.setImageFileName("");
        }
    }

    /**
     * Re-entered after every upload. Trace for a new say with a photo and a recording: the first
     * pass uploads the cover and sets the image name. The second pass sees only the recording
     * pending and uploads it. The third pass finds nothing to upload and posts "/add". The
     * progress indicator is shown again on each pass.
     */
    private void saveInvitation() {
        showProgress();
        if (needsCoverUpload()) {
            uploadCover();
        } else if (needsRecordUpload()) {
            uploadRecord();
        } else if (newInvitation) {
            submitInvitation("/add");
        } else {
            submitInvitation("/update");
        }
    }

    private void uploadCover() {
        HttpClient.getInstance().get(ApiUrls.imageFileNameAndTokenUrl, new ListCallback<String>(String.class) {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailure();
            }

            @Override
            public void onSuccess(final List<String> tokens) {
                if (tokens != null) {
                    // Both list elements are handed to the upload, and the first one becomes the
                    // stored image file name after success.
                    ImageUtil.uploadImageAsync(IsayDetailActivity.this, coverUri, false, tokens.get(0), tokens.get(1), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                say.setImageFileName(tokens.get(0));
                                // Now that the image name is set, needsCoverUpload is false, so
                                // the next pass moves on.
                                saveInvitation();
                            } else {
                                onSaveFailure();
                            }
                        }
                    }, null);
                } else {
                    onSaveFailure();
                }
            }
        });
    }

    private void uploadRecord() {
        HttpClient.getInstance().get(ApiUrls.recordFileNameAndTokenUrl, new ListCallback<String>(String.class) {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailure();
            }

            @Override
            public void onSuccess(final List<String> tokens) {
                if (tokens != null && !tokens.isEmpty()) {
                    UploadManager uploadManager = new UploadManager();
                    // Uploads the local recording file. Unlike the cover, the stored name is the
                    // key reported by the completion callback.
                    uploadManager.put(recordBTN.getRecordFile(), tokens.get(0), tokens.get(1), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                say.setRecordFileName(key);
                                saveInvitation();
                            } else {
                                onSaveFailure();
                            }
                        }
                    }, null);
                } else {
                    onSaveFailure();
                }
            }
        });
    }

    private void submitInvitation(String path) {
        // The owner id comes from the logged-in user, and the title is read from the field at
        // submit time rather than kept on say while typing.
        say.setCid(DalneLixApplicationLike.user.getId());
        say.setTitle(titleET.getText().toString());
        HttpClient.getInstance().post(ServerConfig.invitationSayUrl + path, say, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onSaveFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                // Only a true reply counts as saved; false and transport errors both go to
                // onSaveFailure.
                if (result) {
                    onSaveSuccess();
                } else {
                    onSaveFailure();
                }
            }
        });
    }

    private void onSaveSuccess() {
        hideProgress();
        // Opens the user's says for this sn, then closes this screen.
        IsayMineActivity.startWithSn(this, say.getSn());
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Clearing the names makes the next save upload everything again: the cover if coverUri is
     * set, and the recording if its file exists. Each name is only cleared then, so a stored one
     * that nothing replaces is kept.
     */
    private void onSaveFailure() {
        hideProgress();
        if (coverUri != null) {
            say.setImageFileName("");
        }
        if (recordBTN.getRecordFile().exists()) {
            say.setRecordFileName("");
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast. Rules: not
     * recording now; a new say needs a picked cover; a title is needed; a recording is needed.
     */
    private boolean validateInput() {
        if (recordBTN.isRecording()) {
            CustomToast.show(this, "你正在录音");
            return false;
        }
        if (newInvitation && coverUri == null) {
            CustomToast.show(this, "你还没上传照片");
            return false;
        }
        if (TextUtils.isEmpty(titleET.getText())) {
            CustomToast.show(this, "你还没填写标题");
            return false;
        }
        // Example: an existing say with a stored record name and no local file passes. After a
        // reset clears that name, it fails until something is recorded again.
        if ((!recordBTN.getRecordFile().exists() && newInvitation)   // 从无到有
                || (!recordBTN.getRecordFile().exists() && !newInvitation && TextUtils.isEmpty(say.getRecordFileName()))) {   // 被删除了
            CustomToast.show(this, "你还没录音哦");
            return false;
        }
        return true;
    }

    /**
     * 是否需要重新上传封面
     * @return true 需要， false 不需要
     */
    private boolean needsCoverUpload() {
        // True only when a photo was picked and its name is not yet stored. An existing say whose
        // cover was never changed has coverUri null and skips this step.
        return coverUri != null && TextUtils.isEmpty(say.getImageFileName());
    }

    /**
     * 是否需要重新上传录音
     * @return true 需要， false 不需要
     */
    private boolean needsRecordUpload() {
        // True when a local recording exists that has not been uploaded since the name was last
        // cleared.
        return recordBTN.getRecordFile().exists() && TextUtils.isEmpty(say.getRecordFileName());
    }

    @Override
    public void onRecordStart() {
        // The reset link is hidden while recording and shown again when the button is ready,
        // paused or playing.
        resetTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReady() {
        resetTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaused() {
        resetTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaying() {
        resetTV.setVisibility(View.VISIBLE);
    }
}
