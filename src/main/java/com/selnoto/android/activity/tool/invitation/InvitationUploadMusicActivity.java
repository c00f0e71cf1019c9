/*
 * Shows a share link for uploading music and lets the user copy it or send it through WeChat, QQ
 * or email. The link is built from a verify key and code that the server returns. onCreate binds
 * the views and starts that request, and its callback either fills the link text or marks the load
 * as failed. The loadFailed flag is shared between the callback and the click handler: while it is
 * set, any button tap retries the request instead of acting on the link.
 */
package com.selnoto.android.activity.tool.invitation;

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
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.InvitationCache;
import com.selnoto.android.component.ApiCallback;

import java.util.Map;

public class InvitationUploadMusicActivity extends BaseActivity3 {

    @BindView(R.id.tv_share_url)
    TextView mTvShareUrl;

    /**
     * Set when the verify-code request fails or returns an incomplete map; cleared at the start of
     * every request.
     */
    private boolean loadFailed;

    /**
     * Starts the screen with no extras; it needs nothing from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationUploadMusicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_upload_music);
        ButterKnife.bind(this);

        initViews();

        // The share URL stays empty until this request succeeds; on failure a tap on any button
        // asks again.
        loadVerifyCode();
    }

    private void initViews() {
    }

    private void loadVerifyCode() {
        // While a request is in flight the flag is false, so a tap in that time acts on whatever
        // the link text holds then.
        loadFailed = false;
        showLoadingPB();
        // ApiCallback is built with Map.class, and onSuccess casts the result to Map before
        // checking its keys.
        ApiClient.request("/wechatInvitationMusic/upload/verifyCode", (Map) null, new ApiCallback(Map.class) {

            @Override
            public void onSuccess(Object result) {
                showVerifyCode((Map) result);
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
                loadFailed = true;
            }

            public void showVerifyCode(Map<String, String> result) {
                // A reply missing either key is treated like a failed request, so no partial URL
                // is ever shown; ApiCallback has already said "网络异常" for a failed one.
                if (result == null || !result.containsKey("verifyCode") || !result.containsKey("verifyKey")) {
                    showToast("链接获取失败，请重试");
                    // Calling onFailure hides the spinner and sets loadFailed, the same as for a
                    // network failure, so the next tap retries.
                    onFailure();
                    return;
                }
                hideLoadingPB();
                // buildShareUrl takes the key first and the code second.
                mTvShareUrl.setText(InvitationCache.buildShareUrl(result.get("verifyKey"), result.get("verifyCode")));
            }

        });
    }

    @OnClick({R.id.tv_copy_url, R.id.tv_wechat, R.id.tv_qq, R.id.tv_email})
    public void onViewClicked(View view) {
        // The retry consumes the tap: the button's own action does not run until a later tap after
        // a successful load.
        if (loadFailed) {
            loadVerifyCode();
            return;
        }
        switch (view.getId()) {
            case R.id.tv_copy_url:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text the view shows at this moment, with no clip label.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, mTvShareUrl.getText().toString()));
                showToast("已复制到剪切板");
                break;
            default:
                // The @OnClick list allows only four ids and tv_copy_url is handled above, so here
                // the id is one of the three share buttons.
                SHARE_MEDIA shareMedia = null;
                switch (view.getId()) {
                    case R.id.tv_wechat:
                        shareMedia = SHARE_MEDIA.WEIXIN;
                        break;
                    case R.id.tv_qq:
                        shareMedia = SHARE_MEDIA.QQ;
                        break;
                    case R.id.tv_email:
                        shareMedia = SHARE_MEDIA.EMAIL;
                        break;
                }
                // The share carries a fixed title and uses the displayed link as its target URL.
                new ShareAction(this)
                        .setPlatform(shareMedia)
                        .withTitle("音乐上传")
                        .withTargetUrl(mTvShareUrl.getText().toString())
                        .share();
                break;
        }
    }

}
