/*
 * Creates a new anniversary, or edits an existing one when an anniversary extra was passed. A date
 * is required first: if none is set, the page stays hidden and a date dialog opens, and dismissing
 * it without a date closes the page. On confirm, a create always uploads the chosen cover through
 * a token request and then posts the full record. An edit uploads only when a new cover was
 * picked, and otherwise posts the update straight away. Success returns the server's saved
 * anniversary under "anniversary" with RESULT_OK; any failure hides the loading dialog and shows a
 * toast.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestHandle;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.TimePhotoSourceSelector;
import com.selnoto.android.ui.dialog.TimeSelectDateDialog;
import com.selnoto.common.mini.domain.MiniTimeAnniversary;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TimeAnniversaryPostActivity extends BaseActivity {

    /**
     * A null anniversary means create mode; initViews decides the mode from whether this extra is
     * present.
     */
    public static Intent createIntent(Activity activity, MiniTimeLover lover, @Nullable MiniTimeAnniversary anniversary) {
        Intent intent = new Intent(activity, TimeAnniversaryPostActivity.class);
        intent.putExtra("lover", lover);
        intent.putExtra("anniversary", anniversary);
        return intent;
    }

    private LoadingDialog progressDialog;
    /**
     * Handles for the three requests, kept so onDestroy can reach them. Each is assigned only once
     * its step has begun, so any of them may still be null.
     */
    private RequestHandle saveRequest;
    private RequestHandle tokenRequest;
    private RequestHandle updateRequest;

    private MiniTimeAnniversary anniversary;
    private MiniTimeLover lover;
    /**
     * creating and isEditing are set as opposites in initViews. creating chooses between save and
     * update after an upload; isEditing lifts the cover requirement in validateInput.
     */
    private boolean creating;
    private boolean isEditing;
    /**
     * The local image picked during this session. Null means the cover stays as loaded when
     * editing, or that none has been chosen yet when creating.
     */
    private Uri coverUri;

    @BindView(R.id.cl_root)
    ConstraintLayout rootCL;
    @BindView(R.id.tv_date)
    TextView dateTV;
    @BindView(R.id.dv_cover)
    NetworkDraweeView coverDV;
    @BindView(R.id.et_content)
    EditText contentET;
    @BindView(R.id.ig_camera)
    ImageView imgCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_anniversary_post);
        initViews();
    }

    @OnClick(R.id.iv_close)
    void cancel() {
        finish();
    }

    @OnClick(R.id.iv_ok)
    void ok() {
        // A failed check has already shown its own toast, so nothing else happens here.
        if (validateInput()) {
            if (creating) {
                submit();
            } else {
                submitEdit();
            }
        }
    }

    @OnClick(R.id.tv_date)
    void selectDate() {
        // The dialog starts from the anniversary's current date, which is null for a new record.
        // Choosing a date writes it into the anniversary and shows it as year, month and day; the
        // 1$ index reuses the same Date for all three parts. It also reveals the page that
        // initViews hid.
        TimeSelectDateDialog dialog = new
                TimeSelectDateDialog(this, anniversary.getDate(), new TimeSelectDateDialog.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                anniversary.setDate(date);
                dateTV.setText(String.format(Locale.CHINA, "%1$tY年%1$tm月%1$td日", date));
                rootCL.setVisibility(View.VISIBLE);
            }
        });
        // This runs after every dismissal, including one after a date was picked, in which case
        // the date is already set and the page stays open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Leaving without a date makes no sense, so close the page
                if (anniversary.getDate() == null) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    @OnClick(R.id.dv_cover)
    void selectCover() {
        // The chooser delivers its pick through onActivityResult, and only one image may be
        // selected.
        new TimePhotoSourceSelector(this)
                .addSource(TimePhotoSource.Camera)
                .addSource(TimePhotoSource.PhotoAlbum)
                .setTargetSize(255, 180)
                .setMaxSelectCount(1)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled the same way. A successful pick replaces the preview and
        // hides the camera hint, while a cancel leaves the previous cover untouched.
        switch (requestCode) {
            case TimePhotoSourceSelector.REQUEST_CODE_CAMERA:
            case TimePhotoSourceSelector.REQUEST_CODE_ALBUM:
                if (resultCode == RESULT_OK) {
                    coverUri = data.getData();
                    coverDV.setImageUri(coverUri);
                    imgCamera.setVisibility(View.GONE);
                }
                break;
        }
    }

    private static final int NO_ANIMATION = 0;

    /**
     * Overriding finish makes every exit close without a transition animation: success, cancel and
     * the date-dialog dismissal alike. This matches the call at the start of initViews.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(NO_ANIMATION, NO_ANIMATION);
    }

    private void initViews() {
        overridePendingTransition(0, 0);
        // An anniversary that is present is edited in place; an absent one is replaced by a fresh
        // object in the else branch below.
        anniversary = (MiniTimeAnniversary) getIntent().getSerializableExtra("anniversary");
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        isEditing = anniversary != null;
        // Binding must happen before any of the view fields below is used; it also wires the click
        // handlers.
        ButterKnife.bind(this);
        progressDialog = new LoadingDialog(this);

        if (isEditing) {
            if (anniversary.getDate() != null) {
                dateTV.setText(String.format(Locale.CHINA, "%1$tY年%1$tm月%1$td日", anniversary.getDate()));
            }
            coverDV.setImageName(anniversary.getCoverImageFileName());
            contentET.setText(anniversary.getContent());
            // Puts the cursor after the loaded text.
            contentET.setSelection(contentET.getText().length());
            imgCamera.setVisibility(View.GONE);
        } else {
            creating = true;
            anniversary = new MiniTimeAnniversary();
        }
        // This runs in both modes, so an edited record with no date also forces the date dialog
        // before the page is shown.
        if (anniversary.getDate() == null) {
            rootCL.setVisibility(View.GONE);
            selectDate();
        }
    }

    private void submit() {
        if (validateInput()) {
            progressDialog.show();
            requestUploadToken();
        }
    }

    /**
     * Asks the server for one upload slot, and the first returned map supplies the file name and
     * token for the upload. After a successful upload, the returned key goes to saveWithCover when
     * creating or to updateAnniversary when editing, so both flows share this path.
     */
    private void requestUploadToken() {
        Map params = new HashMap<>();
        params.put("count", 1);
        tokenRequest = ApiClient.request(AppConfig.BASE_URL + "/timeAnniversary/token", params,
                new ListCallback<Map<String, String>>(Map.class) {

                    @Override
                    public void onFailure() {
                        onSaveFailed();
                    }

                    @Override
                    public void onListSuccess(List<Map<String, String>> maps) {
                        if (maps != null && maps.size() > 0) {
                            Map<String, String> map = maps.get(0);
                            if (map != null && coverUri != null) {
                                ImageUploader.upload(TimeAnniversaryPostActivity.this, coverUri, false,
                                        map.get("fileName"), map.get("token"), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                // An upload failure is reported through
                                                // onSaveFailed, the same way a failed token request
                                                // is.
                                                if (info.isOK()) {
                                                    if (creating) {
                                                        saveWithCover(key);
                                                    } else {
                                                        updateAnniversary(key);
                                                    }
                                                } else {
                                                    onSaveFailed();
                                                }
                                            }
                                        }, null);
                            }
                        }
                    }
                });
    }

    /**
     * Copies the content, user id, lover id and uploaded key into the anniversary just before
     * posting, so these always come from the current screen and session.
     */
    private void saveWithCover(String key) {
        anniversary.setContent(contentET.getText().toString());
        anniversary.setCid(DalneLixApplicationLike.user.getId());
        anniversary.setLoverId(lover.getId());
        anniversary.setCoverImageFileName(key);
        saveRequest = ApiClient.post("/timeAnniversary", anniversary, null, new ApiCallback(MiniTimeAnniversary.class) {

            @Override
            public void onSuccess(Object o) {
                handleResult((MiniTimeAnniversary) o);
            }

            @Override
            public void onFailure() {
                onSaveFailed();
            }

            public void handleResult(MiniTimeAnniversary result) {
                progressDialog.cancel();
                onSaved(result);
            }
        });
    }

    /**
     * When the cover is unchanged, the edit posts straight away. Otherwise the new image is
     * uploaded first, and the update follows from the upload callback.
     */
    private void submitEdit() {
        if (coverUri != null) {
            uploadCover();
        } else {
            updateAnniversary(null);
        }
    }

    private void uploadCover() {
        progressDialog.show();
        requestUploadToken();
    }

    /**
     * A null key leaves the stored cover file name as it was loaded. Unlike saveWithCover, this
     * method does not set the lover id, so the loaded record's value is sent.
     */
    private void updateAnniversary(String coverKey) {
        progressDialog.show();
        if (coverKey != null) {
            anniversary.setCoverImageFileName(coverKey);
        }
        anniversary.setContent(contentET.getText().toString());
        anniversary.setCid(DalneLixApplicationLike.user.getId());
        updateRequest = ApiClient.post("/timeAnniversary/update", anniversary, null, new ApiCallback(MiniTimeAnniversary.class) {
            @Override
            public void onSuccess(Object o) {
                handleResult((MiniTimeAnniversary) o);
            }

            @Override
            public void onFailure() {
                onSaveFailed();
            }

            public void handleResult(MiniTimeAnniversary result) {
                progressDialog.cancel();
                onSaved(result);
            }
        });
    }

    /**
     * The record returned by the server, not the local copy, is handed back to the caller.
     */
    private void onSaved(MiniTimeAnniversary anniversary) {
        ToastUtil.show(this, "保存成功");
        Intent intent = new Intent();
        intent.putExtra("anniversary", anniversary);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSaveFailed() {
        // Cancels the dialog only if it is showing, because a failure can arrive by a path where
        // it was never shown.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        ToastUtil.showWithDuration(this, "保存失败", Toast.LENGTH_SHORT);
    }

    /**
     * The checks run in order and stop at the first failure: empty content, then a missing cover
     * when creating, then login. A user who is not logged in fails without any message.
     */
    private boolean validateInput() {
        boolean ret = true;
        if (contentET.getText().length() == 0) {
            ToastUtil.show(this, "请输入纪念日内容");
            ret = false;
        } else if (!isEditing && coverUri == null) {
            ToastUtil.show(this, "请选择图片");
            ret = false;
        } else if (!DalneLixApplicationLike.isLogin()) {
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Each request handle that was assigned is passed a(true) before the activity goes away;
        // handles whose step never started are skipped.
        if (tokenRequest != null) {
            tokenRequest.cancel(true);
        }
        if (saveRequest != null) {
            saveRequest.cancel(true);
        }
        if (updateRequest != null) {
            updateRequest.cancel(true);
        }
        super.onDestroy();
    }
}
