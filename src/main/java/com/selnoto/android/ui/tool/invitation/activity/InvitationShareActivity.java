/*
 * Shares an invitation, identified by the id passed to start, to a social platform through
 * ShareAction. Each share first posts a title, a message and an optional recipient tag to the
 * server. The string the server returns is appended to the invitation link that gets shared. The
 * WEIXIN and QQ buttons open an edit panel (flyShare), whose share button sends the edited text
 * and the chosen cover. Moments, QZone and SMS share at once with fixed text and the default
 * cover. After an edited share the cover is also uploaded: requestUploadToken asks for a file
 * slot, onInvitationTokenEvent receives it over EventBus and starts the Qiniu upload, and complete
 * reports the stored key back to the server.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.mars.xlog.Log;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.request.FileListLoader;
import com.selnoto.android.request.QiniuUploader;
import com.selnoto.android.api.result.LoadEvents;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.ViewUtils;

import okhttp3.Call;
import okhttp3.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements UpCompletionHandler so it gets the cover upload result in complete. Implements
 * UMShareListener so it can be passed as the ShareAction callback; its three listener methods have
 * empty bodies.
 */
public class InvitationShareActivity extends BaseActivity implements UpCompletionHandler,UMShareListener {
    private static final String TAG = "InvitationShareActivity";
    @BindView(R.id.iv_cover)
    NetworkDraweeView ivCover;
    @BindView(R.id.iv_add_recipient)
    ImageView ivAddRecipient;
    @BindView(R.id.iv_shadow)
    ImageView ivShadow;
    @BindView(R.id.et_recipient)
    EditText etRecipient;
    @BindView(R.id.rl_center)
    RelativeLayout rlyCenter;
    @BindView(R.id.tv_title)
    TextView tvShareTitle;
    @BindView(R.id.et_title)
    EditText etShareTitle;
    @BindView(R.id.et_msg)
    EditText etShareMsg;
    @BindView(R.id.iv_cover_share)
    NetworkDraweeView ivShareCover;
    @BindView(R.id.btn_share)
    Button btnShare;
    @BindView(R.id.fl_share)
    FrameLayout flyShare;
    @BindView(R.id.view_cover_highlight)
    View coverHighlightView;
    /**
     * Read from the "id" extra, and -1 when the extra is absent. Used to load the invitation, to
     * format the share link and the API URL, and to request the upload slot.
     */
    private int invitationId;
    /**
     * May be null; every read falls back to the fixed default title.
     */
    private Invitation invitation;

    /**
     * Set only in onActivityResult. When non-null it takes priority over the cached default cover,
     * both for the shared image and for the upload.
     */
    private Uri pickedCoverUri;//选择的封面图的uri
    private String defaultCover;//默认封面图
    /**
     * Filled later, when the Glide download finishes. Until then it is null, and a share with no
     * picked cover uploads nothing.
     */
    private Uri cachedCoverUri;//从图片缓存中获取的默认封面图
    /**
     * Set by the WEIXIN or QQ button and read by the edit panel's share button. The other
     * platforms use a local variable in their callback instead.
     */
    private SHARE_MEDIA shareMedia;//分享到的平台

    /**
     * defaultCover is a URL. It feeds both preview views, the image of the fixed-text shares and
     * the fallback upload source.
     */
    public static void start(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationShareActivity.class);
        intent.putExtra("id", invitationId);
        intent.putExtra("defaultCover", defaultCover);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_share);
        ButterKnife.bind(this);
        // Needed so onInvitationTokenEvent receives upload slots; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // initData must come first, because it reads defaultCover from the intent before
        // downloadDefaultCover uses it.
        initData();

        //下载默认封面图，以便需要时作为分享的封面图
        downloadDefaultCover();
    }

    /**
     * Passed to the photo picker and matched again in onActivityResult.
     */
    private final int requestCode = 1;//选择封面图

    /**
     * Downloads the default cover into Glide's cache as a local file, so it can be uploaded when
     * no cover was picked. Does nothing when defaultCover is null or empty.
     */
    private void downloadDefaultCover() {
        if (!TextUtils.isEmpty(defaultCover)) {
            GlideApp.with(this)
                    .downloadOnly()
                    .load(defaultCover)
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            // Only a file that exists is kept, so cachedCoverUri is never set to a
                            // missing download.
                            if (resource != null && resource.exists()) {
                                cachedCoverUri = Uri.fromFile(resource);
                            }
                        }
                    });
        }
    }

    private void initData() {
        setTitle("分享");
        invitationId = getIntent().getIntExtra("id", -1);
        invitation = InvitationHelper.loadInvitation(invitationId);
        defaultCover = getIntent().getStringExtra("defaultCover");
        ivCover.setImageUrl(defaultCover);
        // Posting defers the sizing until after layout, when ivCover has a measured size; run
        // directly in onCreate, getWidth and getHeight would still be 0.
        ivCover.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = ivShadow.getLayoutParams();
                // The shadow is 19dp larger than the cover in each dimension. For example, a
                // 300×400 px cover at density 2 gives a 338×438 px shadow.
                layoutParams.height = ivCover.getHeight() + DensityUtil.dp2px(19.0F);
                layoutParams.width = ivCover.getWidth() + DensityUtil.dp2px(19.0F);
                ivShadow.requestLayout();
            }
        });

        // Pre-fills the editable title with the invitation's title, or with the fixed default
        // title when no invitation was loaded.
        etShareTitle.setText(invitation == null ? "我们结婚了" : invitation.getTitle());

        ivShareCover.setImageUrl(defaultCover);
    }

    /**
     * One handler for every clickable view attached by the view binding.
     */
    @OnClick({R.id.iv_back, R.id.btn_share, R.id.fl_share, R.id.rl_add_recipient, R.id.tv_moment, R.id.tv_wechat, R.id.tv_qzone, R.id.tv_qq, R.id.tv_sms, R.id.iv_cover_share})
    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover_share:
                // Opens the picker for a single photo; the result comes back to onActivityResult
                // under requestCode.
                PickPhotoActivity.startSinglePick(this, true, requestCode);
                break;
            case R.id.btn_share: //分享链接到微信好友/qq好友
                // TextUtils.isEmpty checks only length, so text made only of spaces passes both
                // checks.
                if (TextUtils.isEmpty(etShareTitle.getText())) {
                    showToast("请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(etShareMsg.getText())) {
                    showToast("请输入内容");
                    return;
                }
                //先提交邀请函标题和内容
                showProgress();
                // Sharing starts only in onSuccess, after the server has stored the text and
                // returned the link's last path segment. On failure the progress is hidden and
                // nothing is shared.
                submitShareInfo(etShareTitle.getText().toString(), etShareMsg.getText().toString(), new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        hideProgress();
                        UMImage umImage;
                        // A picked cover is shared as a local file and uploaded. Otherwise the
                        // default cover URL is shared, and the cached download is uploaded only if
                        // it is ready.
                        if (pickedCoverUri != null) {
                            umImage = new UMImage(InvitationShareActivity.this, new File(FileUtil.getPathFromUri(InvitationShareActivity.this, pickedCoverUri)));
                            //需要将图片上传到服务器
                            requestUploadToken(pickedCoverUri);
                        } else {
                            umImage = new UMImage(InvitationShareActivity.this, defaultCover);
                            if(cachedCoverUri != null)
                                requestUploadToken(cachedCoverUri);
                        }
                        // setCallback routes share results to the empty UMShareListener methods of
                        // this activity.
                        new ShareAction(InvitationShareActivity.this).setCallback(InvitationShareActivity.this)
                                .setPlatform(shareMedia)
                                .withTitle(etShareTitle.getText().toString())
                                .withText(etShareMsg.getText().toString())
                                .withTargetUrl(String.format(ServerConfig.invitationUrlFormat, invitationId).concat(File.separator).concat(response))
                                .withMedia(umImage)
                                .share();
                        // Hides the edit panel once the share has been handed to ShareAction.
                        flyShare.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.fl_share:
                // A click that reaches the panel itself closes it without sharing.
                flyShare.setVisibility(View.GONE);
                break;
            case R.id.rl_add_recipient:
                // Toggles the recipient field. submitShareInfo also reads this selected state to
                // decide whether to send hangTag.
                ivAddRecipient.setSelected(!ivAddRecipient.isSelected());
                etRecipient.setVisibility(ivAddRecipient.isSelected() ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_wechat:
                // Shows the edit panel. After 500 ms the cover highlight fades in, and once that
                // fade ends it fades out again after a 1000 ms delay.
                flyShare.setVisibility(View.VISIBLE);
                flyShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coverHighlightView.animate()
                                .alpha(1)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // setListener(null) clears the listener on the shared
                                        // animator, so the end of the fade-out does not start yet
                                        // another fade-out.
                                        coverHighlightView.animate()
                                                .alpha(0)
                                                .setListener(null)
                                                .setStartDelay(1000)
                                                .start();
                                    }
                                })
                                .start();
                    }
                }, 500);
                // Remembered for the edit panel's share button.
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.tv_qq:
                flyShare.setVisibility(View.VISIBLE);
                flyShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coverHighlightView.animate()
                                .alpha(1)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        coverHighlightView.animate()
                                                .alpha(0)
                                                .setListener(null)
                                                .setStartDelay(1000)
                                                .start();
                                    }
                                })
                                .start();
                    }
                }, 500);
                // Same flow as the WEIXIN button, but remembers QQ as the platform.
                shareMedia = SHARE_MEDIA.QQ;
                break;
            // Moments, QZone and SMS skip the edit panel. They submit the fixed title and message,
            // and share the same title and message.
            default://分享到微信朋友圈/qq空间/短信
                showProgress();
                submitShareInfo(invitation == null ? "我们结婚了" : invitation.getTitle(), "我们要结婚了！来参加我们的婚礼吧。点击打开喜帖看看~", new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        hideProgress();
                        SHARE_MEDIA shareMedia = null;
                        // view is final so this callback can still read its id and pick the
                        // platform after the server replies.
                        switch (view.getId()) {
                            case R.id.tv_moment:
                                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                                break;
                            case R.id.tv_qzone:
                                shareMedia = SHARE_MEDIA.QZONE;
                                break;
                            case R.id.tv_sms:
                                shareMedia = SHARE_MEDIA.SMS;
                                break;
                        }
                        // Shares with the default cover URL, never a picked cover, and starts no
                        // upload.
                        shareToPlatform(shareMedia, invitation == null ? "我们结婚了" : invitation.getTitle(), "我们要结婚了！来参加我们的婚礼吧。点击打开喜帖看看~", response, defaultCover);
                    }
                });
                break;
        }
    }

    /**
     * Posts title and desc to this invitation's share-info URL, adding hangTag when the recipient
     * toggle is on. The callback gets the response body, which callers use as the link's last path
     * segment. Each value is URL-encoded before it goes into the map, so a space becomes "+".
     */
    private void submitShareInfo(String shareTitle, String shareMsg, StringCallback callback) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("title", URLEncoder.encode(shareTitle, "UTF-8"));
            params.put("desc", URLEncoder.encode(shareMsg, "UTF-8"));
            if (ivAddRecipient.isSelected()) {//发送给接收者
                params.put("hangTag", URLEncoder.encode(etRecipient.getText().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationShareInfoUrl, invitationId), null, params, callback);
    }

    /**
     * Builds and starts a single ShareAction with a remote cover image. The target URL is the
     * formatted invitation URL, then "/", then path.
     */
    private void shareToPlatform(SHARE_MEDIA type, String title, String content, final String path, String coverPath) {
        new ShareAction(this).setCallback(this)
                .setPlatform(type)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(String.format(ServerConfig.invitationUrlFormat, invitationId).concat("/").concat(path))
                .withMedia(new UMImage(InvitationShareActivity.this, coverPath))
                .share();
    }

    @Override
    protected void onActivityResult(int requestUri, int resultCode, Intent data) {
        super.onActivityResult(requestUri, resultCode, data);
        // Only a successful pick under requestCode changes the cover; a cancel keeps the previous
        // choice.
        if (requestUri == requestCode && resultCode == RESULT_OK) {
            pickedCoverUri = data.getData();
            // Updates the preview only; the share and the upload read pickedCoverUri.
            ivShareCover.setUri(pickedCoverUri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the edit panel if it is in any state other than GONE. Only when the
        // panel is already gone does the activity close.
        if (flyShare.getVisibility() != View.GONE) {
            flyShare.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When a finger lifts outside the recipient field while that field has focus, the keyboard
        // is hidden and focus is dropped. The event is always passed on, so the tapped view still
        // handles it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!ViewUtils.isTouchInView(event, etRecipient) && etRecipient.hasFocus()) {
                //隐藏键盘
                KeyboardUtil.hideKeyboard(etRecipient);
                etRecipient.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }

    /**
     * The content resolver returns a MIME type here; "image/png" requests "png" and anything else
     * requests "jpg". Only one file slot is requested, and it is tagged with TAG
     * so the reply can be recognised.
     */
    private void requestUploadToken(Uri imageUri){
        String contentType = getContentResolver().getType(imageUri);
        String extName = "image/png".equalsIgnoreCase(contentType)?"png":"jpg";
        // The slot comes back later as an EventBus event handled by onInvitationTokenEvent, not as
        // a return value.
        FileListLoader.fetchFileList(invitationId, extName, 1, TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationTokenEvent(LoadEvents.MapListResult event) {
        // Runs on the main thread. Events tagged for other requesters are ignored, and so are
        // empty lists.
        if (!TAG.equals(event.tag)) {
            return;
        }
        List<Map<String, String>> fileList = event.items;
        if (EmptyUtil.isEmpty(fileList)) {
            return;
        }
        // Only the first entry is used, matching the single slot requested.
        Map<String, String> fileInfo = fileList.get(0);
        String file = fileInfo.get("fileName");
        String token = fileInfo.get("token");
        File imgFile = null;
        // Uses the same source order as the share: the picked cover first, otherwise the cached
        // default cover.
        if(pickedCoverUri != null){
            imgFile = new File(FileUtil.getPathFromUri(this, pickedCoverUri));
        }else if(cachedCoverUri != null){
            imgFile = new File(cachedCoverUri.getPath());
        }
        // The upload starts only with a file, a non-empty name and token, and a file that still
        // exists. Otherwise the event is dropped without a message.
        if (imgFile != null && EmptyUtil.isNotEmpty(file) && EmptyUtil.isNotEmpty(token) && imgFile.exists()) {
            QiniuUploader.getInstance().upload(imgFile.getPath(), file, token, this);
        }
    }

    /**
     * Called by the uploader with the stored key. On success the key is sent to the server through
     * ApiRequests.uploadImageFileName; on failure only a debug log line is written.
     */
    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
        if (responseInfo.isOK() && EmptyUtil.isNotEmpty(key)) {
            ApiRequests.uploadImageFileName(invitationId, key);
        } else {
            Log.d(TAG, "upload image  failed" + jsonObject);
        }
    }

}
