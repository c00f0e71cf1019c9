/*
 * A full-screen dialog in which the user edits a title and message before sharing an invitation to
 * one social platform. onCreate binds the views, then sets the heading from the platform, the
 * title hint from the invitation and the cover image. Pressing share first posts the title,
 * message and handTag to the server. Only on success does it build the share link from the
 * server's reply, hand the share to UMeng's ShareAction with this dialog as the callback, and
 * close.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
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
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.common.config.ServerConfig;
import android.app.Dialog;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.invitation.Invitation;

import java.util.HashMap;
import java.util.Map;

public class InvitationShareDialog extends Dialog implements UMShareListener {

    @BindView(R.id.iv_cover)
    NetworkDraweeView mIvCover;
    @BindView(R.id.btn_share)
    Button mBtnShare;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.et_name)
    EditText mEtTitle;
    @BindView(R.id.et_msg)
    EditText mEtMsg;
    private Activity activity;
    private SHARE_MEDIA shareMedia;
    private Invitation invitation;
    private String handTag;

    /**
     * Only stores the arguments. The bound view fields stay null until onCreate runs.
     */
    public InvitationShareDialog(@NonNull Activity activity, SHARE_MEDIA shareMedia, Invitation invitation, String handTag) {
        super(activity, R.style.NormalFullDialog);
        this.activity = activity;
        this.shareMedia = shareMedia;
        this.invitation = invitation;
        this.handTag = handTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_share);
        // Binding looks views up in the window's decor view, so it must come after setContentView.
        ButterKnife.bind(this);

        // Any platform outside these five cases leaves platformName empty, so the heading reads
        // just "分享到".
        String platformName = "";
        switch (shareMedia) {
            case WEIXIN:
                platformName = "微信";
                break;
            case WEIXIN_CIRCLE:
                platformName = "朋友圈";
                break;
            case QQ:
                platformName = "QQ";
                break;
            case QZONE:
                platformName = "QQ空间";
                break;
            case EMAIL:
                platformName = "邮件";
                break;
        }

        mTvTitle.setText(String.format("分享到%s", platformName));
        // The invitation title is only a hint. If the field is left blank, the title read on share
        // is an empty string.
        mEtTitle.setHint(invitation.getTitle());
        mIvCover.loadImage(InvitationHelper.getCoverImagePath(getContext(), invitation));
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @OnClick({R.id.iv_cover, R.id.btn_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cover:
                break;
            case R.id.btn_share:
                Map<String,Object> params = new HashMap<>();
                params.put("title",mEtTitle.getText().toString());
                params.put("desc",mEtMsg.getText().toString());
                params.put("handTag", handTag);
                // The id is formatted with %d, so id 42 gives "/wechatInvitation/42/addShareInfo".
                ApiClient.post(String.format("/wechatInvitation/%d/addShareInfo", invitation.getId()), null,params, new ApiCallback<String>(String.class) {
                    @Override
                    public void onSuccess(String json) {
                        // Title and text are read again from the fields when the reply arrives,
                        // not when the button was tapped.
                        new ShareAction(activity).setCallback(InvitationShareDialog.this)
                                .setPlatform(shareMedia)
                                .withTitle(mEtTitle.getText().toString())
                                .withText(mEtMsg.getText().toString())
                                .withTargetUrl(String.format(ServerConfig.invitationUrlFormat, invitation.getId()).concat("/").concat(json))
                                .withMedia(new UMImage(activity, TextUtils.isEmpty(invitation.getImgFileName4CoverPage()) ? "" : invitation.getImgFileName4CoverPage()))
                                .share();

                        // The dialog closes right after share() is called, without waiting for
                        // onResult, onError or onCancel.
                        InvitationShareDialog.this.dismiss();
                    }

                    @Override
                    public void onFailure() {

                    }
                });


                break;
        }
    }
}
