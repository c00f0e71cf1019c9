/*
 * Shows a share panel and sends a title, message, link and image to the platform the user picks
 * through the Umeng ShareAction API, or copies the text to the clipboard. Callers build the launch
 * Intent with createIntent, and setup copies its four extras into fields before any button can be
 * pressed. Success arrives in one of three ways: the SDK listener, the broadcast receiver
 * registered in setup, or a clipboard copy. All three end in onResult, which returns RESULT_OK and
 * closes the screen.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnLongClickListener, UMShareListener {

    private String title;
    private String message;
    private String url;
    private String imageUrl;
    private BroadcastReceiver receiver;

    /**
     * Fire-and-forget launch; no result reaches the caller.
     */
    public static void start(Context context, String title, String message, String imageUrl, String url) {
        context.startActivity(createIntent(context, title, message, imageUrl, url));
    }

    /**
     * The caller receives RESULT_OK under requestCode only when onResult runs, which happens after
     * a successful share or a copy. Leaving any other way yields the default canceled result.
     */
    public static void startForResult(Activity activity, String title, String message, String imageUrl, String url, int requestCode) {
        activity.startActivityForResult(createIntent(activity, title, message, imageUrl, url), requestCode);
    }

    /**
     * The extra keys here must match the ones read back in setup. Null arguments are stored as
     * null extras.
     */
    public static Intent createIntent(Context context, String title, String message, String imageUrl, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("url", url);
        intent.putExtra("imageUrl", imageUrl);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in setup. It relies on setup having run in
        // onCreate, so receiver is never null here.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so that it can call this activity's UMShareListener
        // methods after the target app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void setup() {
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        url = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("imageUrl");

        //微信分享回调广播
        receiver = new ShareReceiver();
        // Broadcasts with this action are handled by ShareReceiver, which maps them onto the same
        // listener methods that the SDK uses.
        registerReceiver(receiver, new IntentFilter("com.prireno.wx.share"));

        //测试复制链接
        if (DalneLixApplicationLike.isDebug) {
            // The long-click copy is only wired in debug builds. It copies the bare url, while a
            // normal tap on the copy button copies message plus url.
            findViewById(R.id.dialog_share_copy).setOnLongClickListener(this);
        }
    }

    /**
     * Dispatches on the clicked view's id. Any id not listed, such as a backdrop or cancel view,
     * only finishes the activity without setting a result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_wechatmoments:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.dialog_share_wechat:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.dialog_share_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.dialog_share_qzone:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            case R.id.dialog_share_weibo:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.dialog_share_shortmessage:
                shareTo(SHARE_MEDIA.SMS);
                break;
            case R.id.dialog_share_email:
                shareTo(SHARE_MEDIA.EMAIL);
                break;
            case R.id.dialog_share_copy:
                copyText(title, message + url);
                CustomToast.show(ShareActivity.this, "复制链接成功");
                break;
            default:
                this.finish();
                break;
        }
    }

    private void shareTo(SHARE_MEDIA mediaType) {
        // Every platform except SMS gets the link through withTargetUrl. SMS has no separate link
        // field, so the url is appended to the body after a space.
        String text = message;
        //如果是短信分享，URL拼接到message
        if (mediaType == SHARE_MEDIA.SMS) {
            text = text + " " + url;
        }

        new ShareAction(this).setCallback(this)
                .setPlatform(mediaType)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(new UMImage(this, imageUrl))
                .share();
    }

    @Override
    public boolean onLongClick(View v) {
        copyText(title, url);
        CustomToast.show(ShareActivity.this, "复制链接成功");
        onResult(null);
        return true;
    }

    /**
     * Copying counts as a completed share. It always ends in onResult, which sets RESULT_OK and
     * finishes.
     */
    private void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clipData);
        onResult(null);
    }

    @Override
    public void onResult(SHARE_MEDIA shareMedia) {
        // Shared by SDK success, broadcast success code 0, and both copy paths. The shareMedia
        // argument is ignored, so null is accepted.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA shareMedia) {
    }

    private class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode defaults to -5, which matches no case, so the broadcast is
            // ignored. Only -2, 0 and -3 are routed, and all of them are reported as WEIXIN.
            int errCode = intent.getIntExtra("errCode", -5);
            String errStr = intent.getStringExtra("errStr");
            switch (errCode) {
                case -2:
                    ShareActivity.this.onCancel(SHARE_MEDIA.WEIXIN);
                    break;
                case 0:
                    ShareActivity.this.onResult(SHARE_MEDIA.WEIXIN);
                    break;
                case -3:
                    ShareActivity.this.onError(SHARE_MEDIA.WEIXIN, new RuntimeException(errStr));
                    break;
            }
        }
    }
}
