/*
 * Fetches a verify key and code from the server, builds a share link from them and displays it.
 * The user can then copy the link or share it through one of three platforms. mLoadFailed marks a
 * failed fetch, and while it is set, any of the four buttons retries the fetch instead of acting.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.MusicVerifyCodeModel;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.InvitationHelper;

import okhttp3.Call;

public class InvitationUploadMusicActivity extends ToolbarActivity {
    @BindView(R.id.tv_share_url)
    TextView mTvShareUrl;

    private boolean mLoadFailed;


    /**
     * Opens this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InvitationUploadMusicActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_upload_music);
        ButterKnife.bind(this);
        initView();
        loadShareUrl();
    }


    private void loadShareUrl() {
        // Cleared before each attempt, so only a failure of the latest request blocks the buttons.
        mLoadFailed = false;
        showProgress();
        HttpClient
                .getInstance()
                .request(ApiUrls.wechatInvitationMusicVerifyCodeUrl, new JsonCallback<MusicVerifyCodeModel>(MusicVerifyCodeModel.class) {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        hideProgress();
                        mLoadFailed = true;
                        // With mLoadFailed set, the next button tap calls loadShareUrl again.
                        showToast("链接获取失败，请重试");
                    }

                    @Override
                    public void onSuccess(MusicVerifyCodeModel responseModel) {
                        // A null response hides progress but leaves the text unchanged and
                        // mLoadFailed false, so the buttons act on whatever text is shown.
                        if (responseModel != null) {
                            hideProgress();
                            mTvShareUrl.setText(InvitationHelper.buildVerifyUrl(responseModel.verifyKey, responseModel.verifyCode));
                        } else {
                            hideProgress();
                        }
                    }
                });
    }


    @OnClick({R.id.tv_copy_url, R.id.tv_wechat, R.id.tv_qq, R.id.tv_email})
    public void onViewClicked(View view) {
        if (mLoadFailed) {
            loadShareUrl();
            return;
        }
        // Stays null for the copy button, which never reaches the share call. The three share ids
        // each set a platform.
        SHARE_MEDIA media = null;
        if (view.getId() == R.id.tv_copy_url) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the displayed text, which may still be empty if the fetch returned nothing.
            ClipData clipData = ClipData.newPlainText(null, mTvShareUrl.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            showToast("已复制到剪切板");
        } else {
            switch (view.getId()) {
                case R.id.tv_wechat:
                    media = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.tv_qq:
                    media = SHARE_MEDIA.QQ;
                    break;
                case R.id.tv_email:
                    media = SHARE_MEDIA.EMAIL;
                    break;
            }
            // Shares the displayed link as the target URL, with a fixed title, on the chosen
            // platform.
            new ShareAction(this)
                    .setPlatform(media)
                    .withTitle("音乐上传")
                    .withTargetUrl(mTvShareUrl.getText().toString())
                    .share();
        }
    }

    /**
     * Has an empty body. It is called from onCreate before loadShareUrl.
     */
    private void initView() {

    }


}
