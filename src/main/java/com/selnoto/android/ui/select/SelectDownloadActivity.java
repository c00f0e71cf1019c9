/*
 * Runs the one-time photo package download that must finish before online photo selection for an
 * order. On creation it builds a URL list from fixed static arrays plus two server lists, and
 * starts downloading only once both lists have arrived, enough free storage is confirmed and the
 * network is Wi-Fi or the user has accepted mobile data. The download manager then reports through
 * inner callbacks: per-task results drive the progress ring and counter, byte rates drive the
 * speed text, and network and storage events raise dialogs. A finished queue reveals the start
 * button, which records the step and opens the selection flow.
 */
package com.selnoto.android.ui.select;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.PhotoSelectUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.download.DownloadManager2;
import com.selnoto.android.component.download.DownloadManagerCallback;
import com.selnoto.android.component.download.DownloadRequest;
import com.selnoto.android.component.download.ProgressCallback;
import com.selnoto.android.component.download.SpeedMonitor;
import com.selnoto.android.component.download.StoredDownloadRequest;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.NetworkTypeHelper;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.RoundProgressBar;
import com.selnoto.android.widget.dialog.SelectGeneralDialog;
import com.selnoto.common.mini.domain.MiniFineFixDemo;
import com.selnoto.common.mini.domain.MiniPhotoImage;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDownloadActivity extends ToolbarActivity {

    // Estimated download size of a single photo, in bytes
    private static final long photoSizeBytes = 570368;

    private DownloadManager2 downloadManager;
    /**
     * Acts both as the download manager's progress listener and as the registry of file names
     * whose speed is measured; it reports rates to DownloadSpeedListener.
     */
    private SpeedMonitor downloadQueue;

    /**
     * Every URL to fetch: static arrays first, then the two server lists in whichever order they
     * arrive; empty entries stay here but get no task.
     */
    private List<String> imageUrls;
    /**
     * Tasks still outstanding; finished or failed tasks are removed on the UI thread, so its
     * shrinking size is what updateProgress measures.
     */
    private List<DownloadRequest> downloadTasks;

    /**
     * Number of the order's own photos from the server, used as the scale of the progress bar and
     * counter, not the total URL count.
     */
    private int imageCount;
    /**
     * Together with fineFixLoaded, gates tryStartDownload until both server lists have arrived.
     */
    private boolean imagesLoaded;
    private boolean fineFixLoaded;

    private LoopImageViewPager bannerPager;
    private PagerDotView pagerDots;
    private View progressLayout;
    private View completeLayout;
    private RoundProgressBar progressBar;
    private TextView speedText;
    private TextView infoText;
    private CheckBox readCheckBox;
    private Button startButton;

    private BroadcastReceiver networkReceiver;
    /**
     * Becomes true only when the user accepts mobile data in a dialog; after that checkNetworkType
     * stops asking.
     */
    private boolean mobileDataAllowed;
    private SelectPhotoOrder order;
    /**
     * Copied from order in initViews; used as the request parameter and as the key when the step
     * is marked done.
     */
    private int followOrderId;

    /**
     * The extra key "orderStatus" must match the one read in initViews, which dereferences the
     * order without a null check.
     */
    public static void start(Context context, SelectPhotoOrder orderStatus) {
        Intent intent = new Intent(context, SelectDownloadActivity.class);
        intent.putExtra("orderStatus", orderStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_download);
        setTitle("在线选片");

        initViews();
        loadImageUrls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration at the end of initViews.
        unregisterReceiver(networkReceiver);
        downloadManager.release();
    }

    /**
     * Only the complete-layout start button is handled; the step is stored before moving on so the
     * download screen is marked done for this order.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.select_download_complete_start) {
            SelectStepStore.markDownloaded(SelectDownloadActivity.this, followOrderId);
            SelectStepActivity.start(this, order);
            finish();
        }
    }

    private void initViews() {
        // Mobile data starts disabled below and is only enabled after the user agrees in a dialog.
        downloadManager = new DownloadManager2(this);
        downloadQueue = new SpeedMonitor(new DownloadSpeedListener());

        imageUrls = new ArrayList<>();
        downloadTasks = new ArrayList<>();

        order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        followOrderId = order.followOrderId;
        mobileDataAllowed = false;
        networkReceiver = new NetworkChangeReceiver();

        bannerPager = (LoopImageViewPager) findView(R.id.select_download_pager);
        pagerDots = (PagerDotView) findView(R.id.select_download_pager_tab);
        progressLayout = findView(R.id.select_download_progress_layout);
        completeLayout = findView(R.id.select_download_complete_layout);
        progressBar = (RoundProgressBar) findView(R.id.select_download_progress_pb);
        speedText = (TextView) findView(R.id.select_download_progress_speed);
        infoText = (TextView) findView(R.id.select_download_progress_info);
        readCheckBox = (CheckBox) findView(R.id.select_download_complete_read);
        startButton = (Button) findView(R.id.select_download_complete_start);

        getToolbar().setBackgroundColor(Color.parseColor("#272727"));
        getTitleView().setTextColor(Color.WHITE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(new ColorTransitionDrawable(getResources()
                    .getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.white)));
        }

        bannerPager.setAdapter(new BannerPagerAdapter());
        pagerDots.setupWithViewpager(bannerPager);

        downloadManager.setCallback(new DownloadResultCallback());
        downloadManager.setProgressListener(downloadQueue);
        downloadManager.setMobileDataEnabled(false);

        // The start button is usable only while the checkbox is ticked; ticking it right after
        // keeps the button enabled from the start.
        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startButton.setEnabled(isChecked);
            }
        });
        readCheckBox.setChecked(true);

        // Listens for connectivity changes so that connecting to Wi-Fi while the Wi-Fi prompt is
        // showing resumes the start sequence.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Fires both requests in parallel with the same followOrderId parameter; each success sets its
     * own flag and calls tryStartDownload, so whichever arrives second actually starts the
     * download. Either failure closes the screen.
     */
    private void loadImageUrls() {
        imageUrls.clear();
        Collections.addAll(imageUrls, PhotoSelectUrls.skinImageUrls);
        Collections.addAll(imageUrls, PhotoSelectUrls.bodyStyleImageUrls);
        for (String[] urls : PhotoSelectUrls.albumImageUrls) {
            Collections.addAll(imageUrls, urls);
        }

        imagesLoaded = false;
        fineFixLoaded = false;

        Map<String, String> params = new HashMap<>();
        params.put("followOrderId", String.valueOf(followOrderId));
        HttpClient.getInstance().get(ApiUrls.photoImageListUrl, params, new ListCallback<MiniPhotoImage>(MiniPhotoImage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPhotoImage> result) {
                for (MiniPhotoImage image : result) {
                    imageUrls.add(image.getImageUrl());
                }
                // Only the photo list sets imageCount; fine-fix demos add two URLs each but do not
                // change the progress scale.
                imageCount = result.size();
                imagesLoaded = true;
                tryStartDownload();
            }
        });
        HttpClient.getInstance().get(ApiUrls.fineFixDemoListUrl, params, new ListCallback<MiniFineFixDemo>(MiniFineFixDemo.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(List<MiniFineFixDemo> result) {
                for (MiniFineFixDemo fineFixDemo : result) {
                    imageUrls.add(fineFixDemo.getImageUrl());
                    imageUrls.add(fineFixDemo.getFineFixImageUrl());
                }
                fineFixLoaded = true;
                tryStartDownload();
            }
        });
    }

    /**
     * Reached from both server callbacks, from the mobile-data button and from onWifiConnected.
     * Each gate that fails shows its own dialog and returns, so the task list is only built on the
     * pass where every check succeeds.
     */
    private void tryStartDownload() {
        if (imagesLoaded && fineFixLoaded) {
            if (checkStorage()) {
                if (checkNetworkType()) {
                    // Max is imageCount × 100 because updateProgress sets progress to its percent
                    // value multiplied by 100.
                    progressBar.setMax(imageCount * 100);
                    for (String url : imageUrls) {
                        // Empty URLs are skipped, so they never become tasks and count as already
                        // finished in updateProgress.
                        if (!TextUtils.isEmpty(url)) {
                            DownloadRequest task = new StoredDownloadRequest(this, url);
                            downloadTasks.add(task);
                            downloadQueue.track(task.fileName);
                        }
                    }
                    // Passes the user's current choice to the manager right before queuing, so a
                    // download approved over mobile data is not blocked.
                    downloadManager.setMobileDataEnabled(mobileDataAllowed);
                    downloadManager.enqueueAll(downloadTasks);
                    updateProgress();
                }
            }
        }
    }

    /**
     * Compares the estimated package size with the free bytes on the filesystem holding the app's
     * files directory; when short, it shows a dialog whose only button closes the screen and
     * returns false.
     */
    private boolean checkStorage() {
        StatFs statFs = new StatFs(getFilesDir().getPath());
        long blockSize;
        long availableBlocks;
        // The long-returning StatFs getters exist only from API 18; older devices use the int
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            statFs.getBlockCountLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            statFs.getBlockCount();
            availableBlocks = statFs.getAvailableBlocks();
        }

        long total = imageUrls.size() * photoSizeBytes;
        // Free bytes are block size times available blocks, e.g. 4096 × 50,000 = 204,800,000
        // bytes, enough for the 200-URL example above.
        long disk = blockSize * availableBlocks;
        if (total > disk) {
            new SelectGeneralDialog.Builder(this)
                    .setTitle("手机空间不足")
                    .setMessage("第一次进入选片前需先下载照片包（约" + android.text.format.Formatter.formatFileSize(this, total) + "），请清理出足够空间再继续。")
                    .addButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns true when Wi-Fi is active or mobile data is already allowed; otherwise it shows a
     * choice dialog and returns false, leaving waitingForWifi set so onWifiConnected can resume.
     */
    private boolean checkNetworkType() {
        int networkType = NetworkTypeHelper.getNetworkType(this);
        // 1 stands for a wifi connection
        if (!mobileDataAllowed && networkType != 1) {
            long total = imageUrls.size() * photoSizeBytes;
            // Set before the dialog is kept in the field, so a Wi-Fi broadcast arriving while it
            // is open dismisses it and retries.
            waitingForWifi = true;
            dialog = new SelectGeneralDialog.Builder(this)
                    .setTitle("建议先连接wifi再继续")
                    .setMessage("第一次进入选片前需先下载照片包（约" + android.text.format.Formatter.formatFileSize(this, total) + "），建议先连上wifi再继续。")
                    .setOrientation(SelectGeneralDialog.Orientation.vertical)
                    .addButton("去连wifi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // Opens Wi-Fi settings only if some activity handles the intent; the
                            // screen closes either way.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            finish();
                        }
                    })
                    .addButton("我流量充足，不连wifi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Enabling mobile data first lets the retried checkNetworkType pass
                            // instead of showing this dialog again.
                            mobileDataAllowed = true;
                            waitingForWifi = false;
                            tryStartDownload();
                        }
                    })
                    .create();
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    private Dialog dialog;
    private boolean waitingForWifi = false;

    /**
     * Acts only while the Wi-Fi prompt is pending; clearing the flag first keeps repeated Wi-Fi
     * broadcasts from restarting the sequence.
     */
    private void onWifiConnected() {
        if (waitingForWifi) {
            waitingForWifi = false;
            if (dialog != null) {
                dialog.dismiss();
            }
            tryStartDownload();
        }
    }

    /**
     * Counts finished URLs and rescales them to imageCount. Example: 10 URLs, imageCount 4, 5
     * tasks left gives (10 − 5) × 4 = 20, percent 20 / 10 = 2.0, progress 200 of max 400, and the
     * text "2/4".
     */
    private void updateProgress() {
        int totalFinished = (imageUrls.size() - downloadTasks.size()) * imageCount;
        float percent = (float) totalFinished / imageUrls.size();
        ObjectAnimator.ofInt(progressBar, "progress", (int) (percent * 100)).start();
        infoText.setText(String.format("%d/%d", (int) percent, imageCount));
    }

    /**
     * Called by the speed monitor, which may not be on the UI thread, so the text update is
     * posted; it shows the formatted size followed by "/S".
     */
    private class DownloadSpeedListener implements ProgressCallback {
        @Override
        public void onBytesPerSecond(final long bytesPerSecond) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speedText.setText(String.format("%s/S", Formatter.formatFileSize(SelectDownloadActivity.this, bytesPerSecond)));
                }
            });
        }
    }

    private class DownloadResultCallback implements DownloadManagerCallback {

        @Override
        public void onTaskFinished(final DownloadRequest task) {
            // Failed tasks also count as finished, so progress still advances and onQueueEmpty can
            // still be reached. The tasks finish on several threads, so the removal is posted to
            // the UI thread with the progress update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadTasks.remove(task);
                    updateProgress();
                }
            });
        }

        @Override
        public void onTaskFailed(DownloadRequest task) {
            onTaskFinished(task);
        }

        @Override
        public void onQueueEmpty() {
            // Swaps the progress view for the completion view that holds the checkbox and start
            // button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.INVISIBLE);
                    completeLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onNetworkChanged(DownloadManager2.NetworkType networkType) {
            switch (networkType) {
                case none:
                    onNetworkLost();
                    break;
                case mobile:
                    showMobileDataPrompt();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStorageFull() {
            showStorageFullDialog();
        }

        /**
         * The dialog cannot be cancelled, so the user must either approve mobile data, which
         * updates both the activity flag and the manager and then resumes pending tasks, or leave
         * the screen.
         */
        private void showMobileDataPrompt() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SelectGeneralDialog.Builder(SelectDownloadActivity.this)
                            .setCancelable(false)
                            .setTitle("你已断开Wifi连接")
                            .setMessage("是否继续使用流量下载照片包？")
                            .addButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mobileDataAllowed = true;
                                    downloadManager.setMobileDataEnabled(true);
                                    downloadManager.resumePending();
                                }
                            })
                            .addButton("暂不", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            });
        }

        private void onNetworkLost() {

        }

        /**
         * Cancels every download before showing the dialog; the remaining size is the count of
         * outstanding tasks × photoSizeBytes, and any way the dialog is dismissed, by button or by
         * cancelling, closes the screen.
         */
        private void showStorageFullDialog() {
            downloadManager.cancelAll();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SelectGeneralDialog.Builder(SelectDownloadActivity.this)
                            .setCancelable(true)
                            .setTitle("手机空间已满")
                            .setMessage(String.format("还有约%s照片需要下载，请清理出足够空间再继续。", Formatter.formatFileSize(SelectDownloadActivity.this, downloadTasks.size() * photoSizeBytes)))
                            .addButton("知道了", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            }).show();
                }
            });
        }
    }

    private class BannerPagerAdapter implements LoopImageViewPager.ImageSource {

        @Override
        public Uri getImageUri(int position, NetworkDraweeView imageView) {
            imageView.setIsCoyness(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = "res://com.prireno/";
            // Any position outside 0 to 3 leaves the bare prefix without a resource id.
            switch (position) {
                case 0:
                    url += R.drawable.select_download_banner_0;
                    break;
                case 1:
                    url += R.drawable.select_download_banner_1;
                    break;
                case 2:
                    url += R.drawable.select_download_banner_2;
                    break;
                case 3:
                    url += R.drawable.select_download_banner_3;
                    break;
            }
            return Uri.parse(url);
        }

        @Override
        public void onImageClick(int position) {

        }

        @Override
        public int getCount() {
            return 4;
        }

    }

    /**
     * Reacts only to a connected and available Wi-Fi network; mobile and lost connections reach
     * the screen through the download manager's onNetworkChanged instead.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected() && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                SelectDownloadActivity.this.onWifiConnected();
            }
        }

    }

}
