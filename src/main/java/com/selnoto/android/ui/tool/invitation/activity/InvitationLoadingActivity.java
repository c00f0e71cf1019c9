/*
 * Shows an invitation's cover with a progress bar while it fetches every file the invitation
 * needs, then returns the invitation id to its caller. On creation it loads the invitation and its
 * themes. It then queues downloads for the invitation images, its own theme and the default theme,
 * and asks for the sticker list; the sticker response, delivered through EventBus, queues the
 * sticker files. Each queued file adds one to totalCount and each successful download adds one to
 * loadedCount. The screen finishes with RESULT_OK when the two match after the sticker list is
 * handled, and with RESULT_CANCELED on a failed download.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;
import com.tencent.mars.xlog.Log;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.http.download.DownloadManager2;
import com.selnoto.android.common.http.download.DownloadRequest;
import com.selnoto.android.common.http.download.DownloadUtils;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationJigsawImage;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationSticker;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.util.InvitationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Set as the listener on each request it starts, so the download callbacks for every batch update
 * the same counters.
 */
public class InvitationLoadingActivity extends BaseActivity implements DownloadRequest.DownloadListener {

    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.pb_loading)
    ProgressBar progressBar;

    private static final String LOG_TAG = "InvitationLoadingActivity";
    private Invitation invitation;
    private int invitationId;
    private InvitationTheme theme;
    private InvitationTheme defaultTheme;

    /**
     * Number of downloads queued so far across all batches. It grows in downloadFiles, so it only
     * reaches its final value once the sticker batch is added. Example: 3 invitation files, 4
     * theme files and 4 default theme files give 11, and 5 stickers raise it to 16.
     */
    private int totalCount;
    /**
     * Counts successful downloads only. Failures are not counted, because onDownloadFailure
     * finishes the screen instead.
     */
    private int loadedCount;
    /**
     * Set once the sticker list response has been handled, so totalCount no longer grows.
     */
    private boolean stickerListReceived;


    /**
     * Replaced as a whole by each sticker response, then used to build the sticker batch.
     */
    private List<InvitationSticker> stickers = new ArrayList<>();
    /**
     * Stays false until the sticker batch is queued, because only then does totalCount hold its
     * final value for the bar's maximum. Before that, successes are counted but not drawn.
     */
    private boolean progressVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_loading);
        ButterKnife.bind(this);
        // Registered before startLoading sends the sticker request, so the response event has a
        // subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // loadData must run first, because startLoading reads the invitation and both themes that
        // it sets.
        loadData();
        startLoading();
    }

    private void loadData() {
        // Falls back to 0 when the caller passed no id. The same id is echoed back in every result
        // intent.
        invitationId = getIntent().getIntExtra("id", 0);
        invitation = InvitationHelper.loadInvitation(invitationId);
        theme = InvitationHelper.loadTheme(invitation.getTheme());
        // The default theme is loaded so it can be downloaded as its own batch, alongside the
        // invitation's theme.
        defaultTheme = InvitationHelper.loadTheme("Normal");
        String coverUrl = InvitationHelper.getCoverImagePath(this, invitation);
        int coverHolderRes = R.drawable.invitation_card_bg;
        // The cover is drawn during loading, with the card background as the placeholder and 720
        // passed as the requested size.
        GlideImageLoader.loadImageWithSize(this, coverUrl, coverHolderRes, ivCover, 720);
    }

    private void startLoading() {
        // The three download batches and the sticker request are all started here. Completion is
        // judged on the counts plus stickerListReceived rather than on the order in which
        // callbacks arrive.
        downloadInvitation(invitation);
        downloadTheme(theme);
        ApiRequests.loadInvitationStickers();
        downloadDefaultTheme();
    }

    /**
     * Collects the invitation's remote files into one batch: the cover image, the cover page
     * image, each page's signature and every jigsaw image. Each is saved in the invitation's image
     * directory under the name FileUtil.getFileName gives for its remote name.
     */
    private void downloadInvitation(Invitation invitation) {
        List<DownloadTask> downloadTasks = new ArrayList<>();

        File imageDir = new File(InvitationPaths.getImageDir(this, invitation.getId()));

        // Optional files are skipped when their name is empty, so they add nothing to totalCount.
        if (!TextUtils.isEmpty(invitation.getCoverImgFileName())) {
            String fileName = FileUtil.getFileName(invitation.getCoverImgFileName());
            File coverImgFile = new File(imageDir.getAbsolutePath().concat(File.separator).concat(fileName));
            DownloadTask backDownloadTask = new DownloadTask(invitation.getCoverImgFileName(), coverImgFile);
            downloadTasks.add(backDownloadTask);
        }

        if (!TextUtils.isEmpty(invitation.getImgFileName4CoverPage())) {
            String fileName = FileUtil.getFileName(invitation.getImgFileName4CoverPage());
            File faceImgFile = new File(imageDir.getAbsolutePath().concat(File.separator).concat(fileName));
            DownloadTask backDownloadTask = new DownloadTask(invitation.getImgFileName4CoverPage(), faceImgFile);
            downloadTasks.add(backDownloadTask);
        }

        List<InvitationPage> pages = invitation.getPages();
        for (InvitationPage page : pages) {
            if (!TextUtils.isEmpty(page.getSignatureFileName())) {
                String fileName = FileUtil.getFileName(page.getSignatureFileName());
                File faceImgFile = new File(imageDir.getAbsolutePath().concat(File.separator).concat(fileName));
                DownloadTask backDownloadTask = new DownloadTask(page.getSignatureFileName(), faceImgFile);
                downloadTasks.add(backDownloadTask);
            }

            List<InvitationJigsawImage> images = page.getImages();
            // Jigsaw images have no empty-name check, so every image on every page becomes a task.
            for (InvitationJigsawImage image : images) {
                String fileName = FileUtil.getFileName(image.getFileName());
                File faceImgFile = new File(imageDir.getAbsolutePath().concat(File.separator).concat(fileName));
                DownloadTask backDownloadTask = new DownloadTask(image.getFileName(), faceImgFile);
                downloadTasks.add(backDownloadTask);
            }
        }

        downloadFiles(downloadTasks);
    }

    private void downloadTheme(InvitationTheme theme) {
        // InvitationHelper supplies the theme's file list. An empty list adds 0 to totalCount and
        // starts nothing.
        List<DownloadTask> downloadTasks = InvitationHelper.collectDownloadItems(this, theme);
        downloadFiles(downloadTasks);
    }


    private void startStickerDownloads() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        String stickerDir = InvitationPaths.getStickerDir(this);
        for (InvitationSticker sticker : stickers) {
            String stickerFileName = FileUtil.getFileName(sticker.getFileName());
            File file = new File(stickerDir.concat(File.separator).concat(stickerFileName));
            DownloadTask task = new DownloadTask(sticker.getFileName(), file);
            downloadTasks.add(task);
        }

        downloadFiles(downloadTasks);

        // Set after downloadFiles so the maximum includes the sticker batch; in the example above,
        // the bar goes up to 16.
        progressBar.setMax(totalCount);
        progressVisible = true;
    }

    private void downloadDefaultTheme() {
        downloadTheme(defaultTheme);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("id", invitationId);
        // Set before super.onBackPressed(), which finishes the activity and delivers the result.
        setResult(RESULT_CANCELED, result);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Downloads were tagged with this activity, and the same object is passed here, so
        // requests still running when the screen closes are cancelled.
        DownloadManager2.getInstance().cancel(this, false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Once the sticker list arrives, queues the sticker downloads and starts showing progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationStickerEvent(ResultTypes.StickerListResult result) {
        List<InvitationSticker> resultStickers = result.stickers;
        // Set before the error check, so an empty or failed sticker response still lets the screen
        // finish on the other batches alone.
        stickerListReceived = true;
        if (result.hasError() || EmptyUtil.isEmpty(resultStickers)) {
            // If every earlier download has already succeeded, no further success callback will
            // come, so completion has to be checked here.
            finishIfComplete();
            return;
        }
        stickers.clear();
        stickers.addAll(resultStickers);
        // The sticker list is saved before any sticker file is downloaded.
        InvitationHelper.saveStickers(stickers);
        startStickerDownloads();
    }

    /**
     * Byte-level progress is ignored, because the bar counts whole files.
     */
    @Override
    public void onDownloadProgress(long total, long loaded, float percent) {
    }

    @Override
    public void onDownloadSuccess(String fileName, File file) {
        // Successes are counted even before progress is shown. The first update after the sticker
        // batch is queued therefore shows every file finished so far.
        loadedCount++;
        if (progressVisible) {
            progressBar.setProgress(loadedCount);
        }
        finishIfComplete();
    }

    private void finishIfComplete() {
        // Exact equality: finishes when the last counted download succeeds, but only once the
        // sticker list has been handled so the sticker batch is already counted.
        if (stickerListReceived && totalCount == loadedCount) {
            Intent result = new Intent();
            result.putExtra("id", invitationId);
            setResult(RESULT_OK, result);

            finish();
        }
    }

    @Override
    public void onDownloadFailure(String fileName, Exception exception) {
        // Any single failure ends the whole load: the error is logged, a toast is shown, and the
        // caller gets RESULT_CANCELED with the id.
        Log.e(LOG_TAG, DownloadUtils.getErrorMessage(exception));
        CustomToast.show(this, "加载主题失败，请重新进入");

        Intent result = new Intent();
        result.putExtra("id", invitationId);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private void downloadFiles(List<DownloadTask> tasks) {
        // The whole batch is added to totalCount before its requests start, so the count already
        // covers the batch when its first success is reported.
        totalCount += tasks.size();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            DownloadManager2.getInstance().newRequest(task.fileName)
                    .tag(this)
                    .listener(this)
                    .file(task.file)
                    .start();
        }
    }


    /**
     * Pairs the remote file name, which is passed to newRequest, with the local file the download
     * is written to.
     */
    public static class DownloadTask {

        String fileName;
        File file;

        public DownloadTask(String fileName, File file) {
            this.fileName = fileName;
            this.file = file;
        }
    }

}
