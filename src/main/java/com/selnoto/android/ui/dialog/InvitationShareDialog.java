/*
 * Lets the user edit a title and a message before sharing an invitation to one social platform.
 * onCreate labels the dialog with the platform's name and shows the invitation's title as a hint
 * and its cover image. Tapping share first posts the title, message and handTag to the server.
 * Only in that request's success callback is the share built, with a target URL made from the
 * invitation id and the server's response, and then the dialog closes.
 */
package com.selnoto.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.model.invitation.Invitation;

import java.util.HashMap;
import java.util.Map;

/**
 * 电子请帖弹窗 分享
 */
public class InvitationShareDialog extends Dialog implements UMShareListener {


    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.et_name)
    EditText mEtTitle;

    @BindView(R.id.et_msg)
    EditText mEtMsg;

    @BindView(R.id.iv_cover)
    NetworkDraweeView mIvCover;

    @BindView(R.id.btn_share)
    Button mBtnShare;

    private Activity activity;
    /**
     * The one platform this dialog shares to, fixed at construction.
     */
    private SHARE_MEDIA platform;
    private Invitation invitation;
    /**
     * Sent unchanged as the handTag parameter of the share-info request.
     */
    private String handTag;


    public InvitationShareDialog(@NonNull Activity context, SHARE_MEDIA platform, Invitation mInvitation, String tag) {
        super(context, R.style.NormalFullDialog);
        this.activity = context;
        this.platform = platform;
        this.invitation = mInvitation;
        this.handTag = tag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_share);
        ButterKnife.bind(this);

        String title = "";
        // A platform not listed here leaves title empty, so the heading reads just "分享到".
        switch (platform) {
            case WEIXIN:
                title = "微信";
                break;
            case WEIXIN_CIRCLE:
                title = "朋友圈";
                break;
            case QQ:
                title = "QQ";
                break;
            case QZONE:
                title = "QQ空间";
                break;
            case EMAIL:
                title = "邮件";
                break;
        }

        mTvTitle.setText(String.format("分享到%s", title));
        // The invitation title is only a hint, so a title field the user leaves untouched is sent
        // and shared as empty text.
        mEtTitle.setHint(invitation.getTitle());

        mIvCover.setImageUrl(InvitationHelper.getCoverImagePath(getContext(), invitation));
    }


    @OnClick({R.id.btn_share, R.id.iv_cover})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                Map<String, Object> params = new HashMap<>();
                params.put("title", mEtTitle.getText().toString());
                params.put("desc", mEtMsg.getText().toString());
                params.put("handTag", handTag);

                // Sharing happens only inside onSuccess, after the server has stored the share
                // info for this invitation id.
                HttpClient.getInstance().post(String.format("/wechatInvitation/%d/addShareInfo", invitation.getId()), null, params, new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The title and message are read again here, so they match what was
                        // posted.
                        new ShareAction(activity)
                                .setCallback(InvitationShareDialog.this)
                                .setPlatform(platform)
                                .withTitle(mEtTitle.getText().toString())
                                .withText(mEtMsg.getText().toString())
                                .withTargetUrl(String.format(AppConfig.SHARE_URL_FORMAT, invitation.getId()).concat("/").concat(result))
                                .withMedia(new UMImage(activity, TextUtils.isEmpty(invitation.getImgFileName4CoverPage()) ? "" : invitation.getImgFileName4CoverPage()))
                                .share();
                        // Closes once the share has been started; its outcome comes back through
                        // the UMShareListener methods below.
                        dismiss();
                    }
                });
                break;

            case R.id.iv_cover:
                break;
        }
    }


    @Override
    public void onResult(SHARE_MEDIA shareMedia) {

    }

    @Override
    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA shareMedia) {

    }
}
