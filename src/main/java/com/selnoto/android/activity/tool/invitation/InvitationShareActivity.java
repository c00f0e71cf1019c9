/*
 * Lets the user share an invitation to social platforms through the UMeng ShareAction API. Every
 * share first registers share info with the server via addShareInfo, and the returned share id is
 * appended to the invitation's share URL. WeChat and QQ open an overlay where the title, message,
 * optional recipient and cover are edited, and btn_share sends it. Moments, Qzone and SMS share at
 * once with the invitation title and a fixed message. The shareMedia, coverUri and
 * recipient-toggle state carry the user's choices from the earlier taps to the later share
 * request.
 */
package com.selnoto.android.activity.tool.invitation;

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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.api.InvitationCache;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.invitation.Invitation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InvitationShareActivity extends BaseActivity implements UMShareListener {

    @BindView(R.id.iv_cover)
    NetworkDraweeView mIvCover;
    @BindView(R.id.iv_cover_share)
    NetworkDraweeView mIvShareCover;
    @BindView(R.id.iv_shadow)
    ImageView mIvShadow;
    @BindView(R.id.et_title)
    EditText mEtShareTitle;
    @BindView(R.id.et_msg)
    EditText mEtShareMsg;
    @BindView(R.id.btn_share)
    Button mBtnShare;
    @BindView(R.id.tv_title)
    TextView mTvShareTitle;
    @BindView(R.id.iv_add_recipient)
    ImageView mIvAddRecipient;
    @BindView(R.id.et_recipient)
    EditText mEtRecipient;
    @BindView(R.id.fl_share)
    FrameLayout mFlShare;
    @BindView(R.id.rl_center)
    RelativeLayout mRlcenter;

    @BindView(R.id.view_cover_highlight)
    View mCoverHighlightView;

    private String defaultCover;
    private int invitationId;
    private Invitation invitation;

    /**
     * Stays null until a photo is picked. While null, shares use defaultCover; once set, they use
     * the picked local file.
     */
    private Uri coverUri;

    private final int requestCode = 1;
    /**
     * Set by the WeChat or QQ tap and read later when btn_share completes. Until one of those taps
     * happens it is null.
     */
    private SHARE_MEDIA shareMedia;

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

        setupViews();
    }

    private void setupViews() {
        setTitle("分享");
        // A missing extra gives -1. The invitation may then be null, and every place that needs a
        // title falls back to a fixed default.
        invitationId = getIntent().getIntExtra("id", -1);
        invitation = InvitationCache.getInvitation(invitationId);
        defaultCover = getIntent().getStringExtra("defaultCover");
        mIvCover.setImageUrl(defaultCover);
        // Runs after layout so the cover's size is known. The shadow is made 19dp larger in each
        // dimension; for example, where 19dp is 57px, a 300×400px cover gives a 357×457px shadow.
        mIvCover.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mIvShadow.getLayoutParams();
                layoutParams.height = mIvCover.getHeight() + DensityUtil.dip2px(19.0F);
                layoutParams.width = mIvCover.getWidth() + DensityUtil.dip2px(19.0F);
                mIvShadow.requestLayout();
            }
        });
        mEtShareTitle.setText(invitation == null ? "我们结婚了" : invitation.getTitle());
        mIvShareCover.setImageUrl(defaultCover);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When a touch ends outside the recipient field while it has focus, the keyboard is hidden
        // and focus is cleared. The event is always passed on, so normal touch handling still
        // happens.
        if (event.getAction() == MotionEvent.ACTION_UP && !ViewUtils.isTouchInside(event, mEtRecipient)) {
            if (mEtRecipient.hasFocus()) {
                KeyboardUtil.hideKeyboard(mEtRecipient);
                mEtRecipient.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The values are URL-encoded before they go into the form. hangTag is sent only while the
     * recipient toggle is selected, so an empty recipient field is still sent if the toggle is on.
     */
    private void addShareInfo(String title, String msg, ApiCallback<String> callback) {
        Map<String, Object> form = new HashMap<>();
        try {
            form.put("title", URLEncoder.encode(title, "UTF-8"));
            form.put("desc", URLEncoder.encode(msg,"UTF-8"));
            if (mIvAddRecipient.isSelected()) {
                String hangTag = mEtRecipient.getText().toString();
                form.put("hangTag", URLEncoder.encode(hangTag, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiClient.post(String.format("/wechatInvitation/%d/addShareInfo", invitationId), null, form, callback);
    }

    /**
     * The target URL is INVITATION_SHARE_URL formatted with the invitation id, followed by "/" and
     * the share id returned by the server.
     */
    private void shareToPlatform(SHARE_MEDIA medid, String title, String msg, String shareId, String cover) {
        new ShareAction(this)
                .setCallback(this)
                .setPlatform(medid)
                .withTitle(title)
                .withText(msg)
                .withTargetUrl(String.format(AppConfig.INVITATION_SHARE_URL, invitationId).concat("/").concat(shareId))
                .withMedia(new UMImage(this, cover))
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the photo picker becomes the share cover and replaces the
                    // preview image.
                    coverUri = data.getData();
                    mIvShareCover.setImageUri(coverUri);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the share overlay is showing, back only hides it; a second back leaves the screen.
        if (mFlShare.getVisibility() != View.GONE) {
            mFlShare.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_share, R.id.fl_share, R.id.rl_add_recipient, R.id.tv_wechat, R.id.tv_moment, R.id.tv_qq, R.id.tv_qzone, R.id.tv_sms, R.id.iv_cover_share})
    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share:
                // Both the title and the message must be non-empty before the server is called.
                if (TextUtils.isEmpty(mEtShareTitle.getText())) {
                    showToast("请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(mEtShareMsg.getText())) {
                    showToast("请输入内容");
                    return;
                }
                showLoadingPB();
                addShareInfo(mEtShareTitle.getText().toString(), mEtShareMsg.getText().toString(), new ApiCallback<String>(String.class) {
                    @Override
                    public void onFailure() {
                        hideLoadingPB();
                    }

                    @Override
                    public void onSuccess(String shareId) {
                        hideLoadingPB();
                        // A picked photo is shared as a local file resolved from its Uri;
                        // otherwise the default cover URL is used.
                        UMImage umImage = coverUri != null ? new UMImage(InvitationShareActivity.this,
                                new File(FileUtil.getFilePath(InvitationShareActivity.this, coverUri))) :
                                new UMImage(InvitationShareActivity.this, defaultCover);
                        new ShareAction(InvitationShareActivity.this).setCallback(InvitationShareActivity.this)
                                .setPlatform(shareMedia)
                                .withTitle(mEtShareTitle.getText().toString())
                                .withText(mEtShareMsg.getText().toString())
                                .withTargetUrl(String.format(AppConfig.INVITATION_SHARE_URL, invitationId)
                                        .concat(File.separator)
                                        .concat(shareId))
                                .withMedia(umImage)
                                .share();
                        mFlShare.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.fl_share:
                mFlShare.setVisibility(View.GONE);
                break;
            case R.id.rl_add_recipient:
                // Toggles the recipient option and shows the recipient field only while it is
                // selected. addShareInfo reads the same selected state.
                mIvAddRecipient.setSelected(!mIvAddRecipient.isSelected());
                mEtRecipient.setVisibility(mIvAddRecipient.isSelected() ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_wechat:
                // Opens the edit overlay and, 500ms later, fades the cover highlight in. After the
                // fade-in ends it fades out again with a 1000ms start delay, drawing attention to
                // the tappable cover. The actual share waits for btn_share.
                mFlShare.setVisibility(View.VISIBLE);
                mFlShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCoverHighlightView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mCoverHighlightView.animate().alpha(0).setStartDelay(1000).start();
                            }
                        }).start();
                    }
                }, 500);
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.tv_qq:
                mFlShare.setVisibility(View.VISIBLE);
                mFlShare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCoverHighlightView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mCoverHighlightView.animate().alpha(0).setStartDelay(1000).start();
                            }
                        }).start();
                    }
                }, 500);
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case R.id.iv_cover_share:
                // Uses request code 1, which onActivityResult handles.
                PickPhotoActivity.startPickSingle(this, true, requestCode);
                break;
            default:
                // Of the bound ids, only tv_moment, tv_qzone and tv_sms reach this branch. It
                // registers the invitation title and a fixed message with the server, and shares
                // the same title and message.
                showLoadingPB();
                addShareInfo(invitation == null ? "我们结婚了" : invitation.getTitle(),
                        "我们要结婚了！来参加我们的婚礼吧。点击打开喜帖看看~",
                        new ApiCallback<String>(String.class) {
                    @Override
                    public void onFailure() {
                        hideLoadingPB();
                    }

                    @Override
                    public void onSuccess(String shareId) {
                        hideLoadingPB();
                        SHARE_MEDIA platform = null;
                        // Because only those three ids reach the default branch, platform is
                        // always assigned before shareToPlatform is called.
                        switch (view.getId()) {
                            case R.id.tv_moment:
                                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                                break;
                            case R.id.tv_qzone:
                                platform = SHARE_MEDIA.QZONE;
                                break;
                            case R.id.tv_sms:
                                platform = SHARE_MEDIA.SMS;
                                break;
                        }
                        shareToPlatform(platform,
                                invitation == null ? "我们结婚了" : invitation.getTitle(),
                                "我们要结婚了！来参加我们的婚礼吧。点击打开喜帖看看~",
                                shareId,
                                defaultCover);
                    }
                });
                break;
        }
    }

    /**
     * The share outcome callbacks do nothing, so success, error and cancel give the user no
     * feedback.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
    }
}
