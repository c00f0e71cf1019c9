/*
 * Creates a new anniversary for a couple, or edits an existing one, with a date, text and cover
 * image, and saves it to the server. The screen is in edit mode when an "anniversary" extra is
 * present; otherwise it starts from an empty object. When there is no date yet, the form is hidden
 * and the date dialog opens, and dismissing that dialog without choosing a date closes the screen.
 * On save, a newly picked cover is uploaded first: the screen requests an upload token, uploads
 * the image through Qiniu, and then posts a create or update that carries the uploaded file name.
 * An edit with no new image posts the update directly.
 */
package com.selnoto.android.ui.time;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.TimePhotoSourceSelector;
import com.selnoto.android.widget.dialog.TimeSelectDateDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeAnniversary;
import com.selnoto.common.mini.domain.MiniTimeLover;

import okhttp3.Call;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TimeAnniversaryPostActivity extends BaseActivity {

    /**
     * A value of 0 for both arguments of overridePendingTransition turns off the enter and exit
     * animations.
     */
    private static final int NO_TRANSITION = 0;

    @BindView(R.id.cl_root)
    ConstraintLayout rootCL;

    @BindView(R.id.tv_date)
    TextView dateTV;

    @BindView(R.id.et_content)
    EditText contentET;

    @BindView(R.id.dv_cover)
    NetworkDraweeView coverDV;

    @BindView(R.id.ig_camera)
    ImageView imgCamera;

    //文件上传Dialog
    private LoadingDialog loadingDialog;

    //编辑的时候传递过来的实体
    private MiniTimeAnniversary anniversary;
    //是否是编辑纪念日
    private boolean isEditing;

    //是否是创建
    private boolean isCreating;

    //lover相关
    private MiniTimeLover lover;

    //上传的图片
    private Uri coverUri;

    /**
     * 创建提交记忆日内容
     * @param lover 情侣
     * @param anniversary (if) 如果当前处于编辑状态，还需传入anniversary，否则直接创建即可
     */
    public static Intent createIntent(Activity activity,MiniTimeLover lover, @Nullable MiniTimeAnniversary anniversary){
        // `anniversary` may be null; initData then reads a null extra and treats the screen as
        // creating a new anniversary.
        Intent intent = new Intent(activity,TimeAnniversaryPostActivity.class);
        intent.putExtra("lover",lover);
        intent.putExtra("anniversary",anniversary);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_anniversary_post);
        initData();
    }

    private void initData() {
        // Turns off the enter animation; finish does the same for the exit.
        overridePendingTransition(NO_TRANSITION,NO_TRANSITION);
        anniversary  = (MiniTimeAnniversary) getIntent().getSerializableExtra("anniversary");
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");

        // Exactly one of isEditing and isCreating ends up true, because isCreating is set only in
        // the else branch below.
        isEditing = anniversary != null;

        // ButterKnife.bind must come after setContentView and before the edit branch below uses
        // dateTV, coverDV and contentET.
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this);

        if (isEditing){
            if (anniversary.getDate() != null)
                dateTV.setText(String.format(Locale.CHINA,"%1$tY年%1$tm月%1$td日",anniversary.getDate()));
            coverDV.setImageUrl(anniversary.getCoverImageFileName());
            contentET.setText(anniversary.getContent());
            // Places the cursor after the existing text.
            contentET.setSelection(contentET.getText().length());
            // The camera hint is hidden because the existing cover is already shown.
            imgCamera.setVisibility(View.GONE);
        }else{
            isCreating = true;
            anniversary = new MiniTimeAnniversary();
        }

        // Covers both a new anniversary and an edited one that has no date: the form stays hidden
        // until selectDate's listener sets a date and shows it.
        if (anniversary.getDate() == null){
            rootCL.setVisibility(View.GONE);
            selectDate();
        }
    }


    /**
     * Reached only from ok, which has already validated; submit checks again before showing the
     * dialog and uploading.
     */
    private void submit(){
        if (validate()) {
            loadingDialog.show();
            uploadCover();
        }
    }

    private void uploadCover() {
        // Asks for a single token; only the first entry of the returned list is used.
        Map<String,String> args = new HashMap<>();
        args.put("count","1");
        HttpClient.getInstance().get(ApiUrls.timeAnniversaryTokenUrl, args, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onSaveFailed();
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> list) {
                // An empty list, a null token or a null coverUri stops here without starting an
                // upload or a save.
                if (list != null && list.size() > 0) {
                    CommonImageTokenModel token = list.get(0);
                    if (token != null && coverUri != null) {
                        ImageUtil.uploadImageAsync(TimeAnniversaryPostActivity.this, coverUri, false,
                                token.fileName, token.token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String fileName, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        // After a successful upload, isCreating decides whether
                                        // the new file name is sent with a create or an update.
                                        if (responseInfo.isOK()) {
                                            if (isCreating){
                                                createAnniversary(fileName);
                                            }else{
                                                updateAnniversary(fileName);
                                            }
                                        } else {
                                            onSaveFailed();
                                        }
                                    }
                                },
                                null);
                    }
                }

            }

        });
    }

    /**
     * 新建
     */
    private void createAnniversary(String coverImageFileName) {
        // Fills in the object whose date was set by the date dialog: the text, the logged-in
        // user's id, the lover's id and the uploaded cover name.
        this.anniversary.setContent(contentET.getText().toString());
        this.anniversary.setCid(DalneLixApplicationLike.user.getId());
        this.anniversary.setLoverId(lover.getId());
        this.anniversary.setCoverImageFileName(coverImageFileName);

        HttpClient.getInstance().post(ApiUrls.timeAnniversaryUrl, anniversary, null, new JsonCallback<MiniTimeAnniversary>(MiniTimeAnniversary.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onSaveFailed();
            }

            @Override
            public void onSuccess(MiniTimeAnniversary miniTimeAnniversary) {
                // The dialog is cancelled before onSaveSuccess finishes the activity.
                loadingDialog.cancel();
                onSaveSuccess(miniTimeAnniversary);
            }
        });
    }

    /**
     * 更新
     */
    private void updateAnniversary(String newCoverImgFileName) {
        loadingDialog.show();
        // null means keep the stored cover name; save passes null when editing without a new
        // image.
        if (newCoverImgFileName != null){
            this.anniversary.setCoverImageFileName(newCoverImgFileName);
        }
        this.anniversary.setContent(contentET.getText().toString());
        // Only the cover, the content and the user id are set here; the lover id and date stay as
        // they were loaded or chosen.
        this.anniversary.setCid(DalneLixApplicationLike.user.getId());
        HttpClient.getInstance().post(ApiUrls.timeAnniversaryUpdateUrl, anniversary, null, new JsonCallback<MiniTimeAnniversary>(MiniTimeAnniversary.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                onSaveFailed();
            }
            @Override
            public void onSuccess(MiniTimeAnniversary miniTimeAnniversary) {
                loadingDialog.cancel();
                onSaveSuccess(miniTimeAnniversary);
            }
        });
    }


    /**
     * New anniversaries go through submit, which always uploads a cover; edits go through save,
     * which uploads only when a new image was picked.
     */
    @OnClick(R.id.iv_ok)
    void ok(){
        if (validate()) {
            if (isCreating) {
                submit();
            } else {
                save();
            }
        }
    }

    @OnClick(R.id.iv_close)
    void cancel(){
        finish();
    }

    @OnClick(R.id.tv_date)
    void selectDate(){
        // The dialog opens on the anniversary's current date, which is null for a new one.
        TimeSelectDateDialog timeSelectDateDialog = new TimeSelectDateDialog(this, anniversary.getDate(), new TimeSelectDateDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                anniversary.setDate(date);
                dateTV.setText(String.format(Locale.CHINA,"%1$tY年%1$tm月%1$td日",date));
                rootCL.setVisibility(View.VISIBLE);
            }
        });
        // This runs after a date is picked as well, so it finishes only while the date is still
        // null, that is, when the very first pick is cancelled.
        timeSelectDateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (anniversary.getDate() == null) finish();
            }
        });
        timeSelectDateDialog.show();
    }

    @OnClick(R.id.dv_cover)
    void selectCover(){
        new TimePhotoSourceSelector(this)
                .addSource(TimePhotoSource.Camera)
                .addSource(TimePhotoSource.PhotoAlbum)
                .setPhotoSize(255,180)
                .setMaxCount(1)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Both request codes are handled the same way; any other code is ignored. On
            // RESULT_OK, the Uri from `data` becomes the cover to upload and is shown in place of
            // the camera hint.
            case 60001:
            case 60002:
                if (resultCode == RESULT_OK) {
                    coverUri = data.getData();
                    coverDV.setUri(coverUri);
                    imgCamera.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Overrides finish so that every way of closing the screen, including save success and cancel,
     * skips the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(NO_TRANSITION,NO_TRANSITION);
    }

    /**
     * 如果编辑了已有的，并且上传了图片
     * 需要先上传图片，然后更新
     * 否则直接更新
     */
    private void save() {
        if (coverUri != null){
            startUpload();
        }else{
            updateAnniversary(null);
        }
    }

    private void startUpload() {
        loadingDialog.show();
        uploadCover();
    }

    /**
     * Returns the anniversary as the server sent it back, under the same "anniversary" key that
     * createIntent uses for input.
     */
    private void onSaveSuccess(MiniTimeAnniversary miniTimeAnniversary){
        CustomToast.show(this,"保存成功");
        Intent data = new Intent();
        data.putExtra("anniversary",miniTimeAnniversary);
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * The isShowing check lets this run safely from any point, including before the dialog has
     * been shown.
     */
    private void onSaveFailed(){
        if (loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        CustomToast.show(this,"保存失败");
    }

    /**
     * Text is always required, and a cover image only when creating. A user who is not logged in
     * also fails, but gets no message; for example, an edit with text and no new image passes only
     * if isLogin() is true.
     */
    private boolean validate(){
        boolean result = true;
        if (contentET.getText().length() == 0){
            CustomToast.show(this,"请输入纪念日内容");
            result = false;
        }else if (!isEditing && coverUri == null){
            CustomToast.show(this,"请选择图片");
            result = false;
        }
        return result && DalneLixApplicationLike.isLogin();
    }

    /**
     * Asks HttpClient to cancel requests to each of the three endpoints this screen calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryTokenUrl);
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryUrl);
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryUpdateUrl);
    }


}
