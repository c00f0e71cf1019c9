/*
 * Previews one stored invitation theme in a WebView and lets the user download the theme's files,
 * then create an invitation from it. The theme name comes from the "theme" intent extra and is
 * loaded through InvitationHelper. The progress bar acts as the button. Until the theme is fully
 * downloaded, a tap starts one download per item from collectDownloadItems or pauses them, and
 * each success moves the bar forward by one. Once the theme is downloaded and the bar is full, a
 * tap requests an invitation for the theme, and that result opens the loading screen. onDestroy
 * cancels downloads and tears down the WebView.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.http.download.DownloadManager2;
import com.selnoto.android.common.http.download.DownloadRequest;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.ViewUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationThemePreviewActivity extends BaseActivity implements DownloadRequest.DownloadListener {


    @BindView(R.id.ll_root)
    LinearLayout llyRoot;
    @BindView(R.id.tv_use_theme)
    TextView tvUseTheme;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.wv_preview)
    WebView wvPreview;
    @BindView(R.id.tv_use_count)
    TextView tvUseCount;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private String themeName;
    private InvitationTheme theme;
    /**
     * Compared in onActivityResult.
     */
    private final int requestCode = 1;
    /**
     * Chooses what a bar tap does while the download is incomplete: start all downloads when
     * false, pause when true.
     */
    private boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_theme_preview);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = wvPreview.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Checked against LOLLIPOP because setMixedContentMode exists only from that API
            // level. The same holds for the autoplay setting below at JELLY_BEAN_MR1.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        themeName = getIntent().getStringExtra("theme");
        // The theme must already be stored under this name, because bindData dereferences it
        // immediately.
        theme = InvitationHelper.loadTheme(themeName);
        bindData();
    }

    private void bindData() {
        setTitle(theme.getNameCn());
        // Starts at 100, so an already downloaded theme shows a full bar. A download run later
        // resets the max to its task count.
        pbDownload.setMax(100);
        if (InvitationHelper.isThemeDownloaded(this, theme)) {
            tvUseTheme.setText("新建喜帖");
            pbDownload.setProgress(pbDownload.getMax());
            ViewUtils.setLeftDrawable(tvUseTheme, R.drawable.invitation_theme_preview);
        } else {
            resetDownloadState();
        }
        tvTitle.setText(theme.getNameCn());
        // Falls back to 298 when the "usageCount" extra is absent.
        tvUseCount.setText(String.format("%d人使用", getIntent().getIntExtra("usageCount", 298)));

        wvPreview.loadUrl(theme.getExampleInvitation());

    }

    @OnClick({R.id.iv_back, R.id.pb_download})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.pb_download:
                // Both checks are needed. After a run completes, progress equals max equals the
                // task count. A theme found downloaded in bindData has progress set to max.
                if (InvitationHelper.isThemeDownloaded(this, theme) && pbDownload.getProgress() == pbDownload.getMax()) {
                    // The value of createdCount is sent as the request id.
                    // onGetInvitationByThemeEvent drops results carrying any other id.
                    ApiRequests.loadInvitationByTheme(theme.getTheme(), createdCount.get());
                } else {
                    if (!downloading) {
                        downloading = true;
                        tvUseTheme.setText("下载中");
                        List<InvitationLoadingActivity.DownloadTask> list = InvitationHelper.collectDownloadItems(this, theme);
                        // The max is set to the task count so that each finished file adds one
                        // step. With 4 tasks the max is 4, and the fourth success makes progress 4
                        // and equal to the max.
                        totalDownloadCount = list.size();
                        downloadedCount = 0;
                        pbDownload.setMax(totalDownloadCount);
                        for (int i = 0; i < list.size(); i++) {
                            InvitationLoadingActivity.DownloadTask task = list.get(i);
                            File file = task.file;
                            // Each request is tagged with this activity, the same object later
                            // passed to pause and cancel.
                            DownloadManager2.getInstance().newRequest(task.fileName).tag(this).listener(this).saveTo(file).start();
                        }
                    } else {
                        // A tap while a run is in progress pauses it instead of starting another.
                        pauseDownload();
                    }
                }
                break;
        }
    }

    private int downloadedCount;
    private int totalDownloadCount;

    private void resetDownloadState() {
        pbDownload.setProgress(0);
        tvUseTheme.setText("下载主题");
        ViewUtils.setLeftDrawable(tvUseTheme, R.drawable.invitation_theme_preview_download);
    }

    private void pauseDownload() {
        tvUseTheme.setText("暂停下载");
        // Clearing downloading makes the next tap rebuild the whole task list and reset
        // downloadedCount to 0.
        DownloadManager2.getInstance().pause(this, false);
        downloading = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Opens the overview for the returned id, or 0 if the extra is absent. RESULT_OK is
            // passed up so the theme list closes too.
            IntentNavigator.openInvitationOverview(this, data.getIntExtra("id", 0), true);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this activity's downloads so their callbacks stop touching views that are being
        // destroyed.
        DownloadManager2.getInstance().cancel(this);
        if (wvPreview != null) {
            wvPreview.clearCache(true);
            wvPreview.clearFormData();
            wvPreview.clearHistory();
            wvPreview.clearMatches();
            wvPreview.destroy();
            // Cleared after destroy so the null check skips teardown on any later pass.
            wvPreview = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetInvitationByThemeEvent(ResultTypes.InvitationResult event) {
        // Ignores results for a request id other than the current createdCount value.
        if (createdCount.get() != event.requestId) return;
        if (event.isSuccess()) {
            InvitationHelper.saveInvitation(event.invitation);
            IntentNavigator.openInvitationLoading(InvitationThemePreviewActivity.this, event.invitation.getId(), 1);
        } else {
            CustomToast.show(this, getString(R.string.personal_follow_error_tips));
        }
    }


    /**
     * Per-file byte progress is ignored. The bar counts whole files only.
     */
    @Override
    public void onDownloadProgress(long progress, long total, float percent) {

    }

    @Override
    public void onDownloadSuccess(String url, File result) {
        // Success callbacks only count up. Reaching totalDownloadCount flips the label and icon to
        // the create state.
        downloadedCount++;
        pbDownload.setProgress(downloadedCount);
        if (downloadedCount == totalDownloadCount) {
            showToast("下载主题成功");
            tvUseTheme.setText("新建喜帖");
            ViewUtils.setLeftDrawable(tvUseTheme, R.drawable.invitation_theme_preview);
        }
    }

    @Override
    public void onDownloadFailure(String url, Exception ex) {
        // Resets the bar to 0 and pauses the remaining requests. With downloading cleared, the
        // next tap starts the run over from the first file.
        resetDownloadState();
        pauseDownload();
        CustomToast.show(this, "网络异常,请重新下载");
    }
}
