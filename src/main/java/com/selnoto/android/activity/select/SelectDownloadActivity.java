/*
 * Screen that downloads a photo package before online photo selection starts. onCreate wires the
 * views and the DownloadTask, then loadData merges bundled image URLs with two server lists (the
 * order's photos and the fine-fix demo pairs). Once both lists arrive, startDownloadIfReady checks
 * disk space and Wi-Fi and hands one UrlDownloadTask per URL to the downloader. DownloadHandler
 * callbacks shrink downloadTasks and redraw progress, SpeedHandler shows throughput, and the
 * network receiver and dialogs decide whether mobile data may be used. When every task is gone the
 * complete layout appears, and its button moves on to SelectStepActivity.
 */
package com.selnoto.android.activity.select;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.drawable.TintedDrawable;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.api.NetworkUtils;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.download.DownloadListener;
import com.selnoto.android.component.download.DownloadProgressTracker;
import com.selnoto.android.component.download.DownloadTask;
import com.selnoto.android.component.download.DownloadTask2;
import com.selnoto.android.component.download.SpeedListener;
import com.selnoto.android.component.download.UrlDownloadTask;
import com.selnoto.android.common.config.PhotoSelectUrls;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.ui.RoundProgressBar;
import com.selnoto.android.ui.dialog.DialogBuilderFactory;
import com.selnoto.common.mini.domain.MiniFineFixDemo;
import com.selnoto.common.mini.domain.MiniPhotoImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在线选片下载图片
 */
public class SelectDownloadActivity extends BaseActivity3 {

    private LoopImageViewPager bannerPager;
    private PagerDotView pagerDots;
    private View progressLayout;
    private View completeLayout;
    private RoundProgressBar progressBar;
    private TextView speedText, infoText;
    private CheckBox readCheckBox;
    private Button startButton;

    /**
     * Read from the "orderStatus" extra that start writes; followOrderId is copied from it and
     * sent with both list requests and with markDownloaded.
     */
    private SelectPhotoOrder order;
    private int followOrderId;

    /**
     * Stays false until the user accepts mobile data in either Wi-Fi dialog; it is pushed into the
     * downloader each time a download starts.
     */
    private boolean mobileDataAllowed;

    private DownloadTask downloader;
    // 下载队列监视器，计算下载速度
    private DownloadProgressTracker downloadQueue;

    private List<String> imageUrls;
    /**
     * Holds the tasks still pending: DownloadHandler removes each one when it finishes or fails,
     * so its size is the number of images left to download.
     */
    private List<DownloadTask2> downloadTasks;
    /**
     * Set by the two list callbacks; the download starts only when both are true, whichever
     * response arrives last.
     */
    private boolean imagesLoaded, demosLoaded;
    /**
     * Counts only the order's photos from /photoImage/list, so the progress text reports the
     * user's photos even though bundled and demo images are downloaded too.
     */
    private int imageCount;
    private BroadcastReceiver networkReceiver;
    /**
     * True only while the Wi-Fi suggestion dialog opened by checkWifiConnection is up;
     * resumeAfterWifi acts only in that state.
     */
    private boolean wifiDialogShowing = false;
    private Dialog wifiDialog;

    // 每张图片预估占用的空间
    private static final long PHOTO_SIZE_BYTES = 570368L;

    /**
     * Stores the order as a serializable extra; initViews reads it under the same key, and the
     * activity cannot start without it.
     */
    public static void start(Context context, SelectPhotoOrder order) {
        Intent intent = new Intent(context, SelectDownloadActivity.class);
        intent.putExtra("orderStatus", order);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_download);
        setTitle("在线选片");
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // Releases the downloader created in initViews.
        downloader.destroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only while readCheckBox is checked, because its listener keeps the button's
            // enabled state equal to the box.
            case R.id.select_download_complete_start:
                // Reports the follow order as downloaded, then opens SelectStepActivity with the
                // same order and closes this screen.
                SelectStepStore.markDownloaded(this, followOrderId);
                SelectStepActivity.start(this, order);
                finish();
                break;
        }
    }

    private void initViews() {
        downloader = new DownloadTask(this);
        downloadQueue = new DownloadProgressTracker(new SpeedHandler());
        imageUrls = new ArrayList<>();
        downloadTasks = new ArrayList<>();
        // A missing extra leaves order null, and reading followOrderId on the next line then
        // throws.
        order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        followOrderId = order.followOrderId;
        mobileDataAllowed = false;
        // wifi断开和连接的监听
        networkReceiver = new NetworkReceiver();

        bannerPager = (LoopImageViewPager) $(R.id.select_download_pager);
        pagerDots = (PagerDotView) $(R.id.select_download_pager_tab);
        progressLayout = $(R.id.select_download_progress_layout);
        completeLayout = $(R.id.select_download_complete_layout);
        progressBar = (RoundProgressBar) $(R.id.select_download_progress_pb);
        speedText = (TextView) $(R.id.select_download_progress_speed);
        infoText = (TextView) $(R.id.select_download_progress_info);
        readCheckBox = (CheckBox) $(R.id.select_download_complete_read);
        startButton = (Button) $(R.id.select_download_complete_start);

        getToolbar().setBackgroundColor(Color.parseColor("#272727"));
        getTitleTV().setTextColor(Color.WHITE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.white)));
        }

        bannerPager.setAdapter(new BannerAdapter());
        pagerDots.setupWithViewpager(bannerPager);

        downloader.setListener(new DownloadHandler());
        downloader.setProgressTracker(downloadQueue);
        // Mobile data is refused until checkWifiConnection or the Wi-Fi-lost dialog allows it.
        downloader.setMobileDataAllowed(false);

        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                startButton.setEnabled(isChecked);
            }
        });
        // Called after the listener is attached, so the start button state follows the box from
        // the beginning.
        readCheckBox.setChecked(true);
        // 只监听网络连接
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; only connectivity changes reach
        // NetworkReceiver.
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Builds the full URL list in order: bundled base images, extra images, every image group,
     * then the server results appended by the callbacks. Both requests share the same params, and
     * a failure of either closes the activity.
     */
    private void loadData() {
        imageUrls.clear();
        // 应用内需要下载的图片
        Collections.addAll(imageUrls, PhotoSelectUrls.skinImageUrls);
        Collections.addAll(imageUrls, PhotoSelectUrls.bodyStyleImageUrls);
        for (String[] array : PhotoSelectUrls.albumImageUrls) {
            Collections.addAll(imageUrls, array);
        }

        imagesLoaded = false;
        demosLoaded = false;
        RequestParams params = new RequestParams();
        params.put("followOrderId", followOrderId);
        ApiClient.request("/photoImage/list", params, new ListCallback<MiniPhotoImage>(MiniPhotoImage.class) {
            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPhotoImage> data) {
                // 后台返回的需要下载的图片
                for (MiniPhotoImage image : data) {
                    imageUrls.add(image.getImageUrl());
                }
                // Only this list sets imageCount; the demo list adds two URLs per item without
                // changing it.
                imageCount = data.size();
                imagesLoaded = true;
                startDownloadIfReady();
            }
        });

        ApiClient.request("/fineFixDemo/list", params, new ListCallback<MiniFineFixDemo>(MiniFineFixDemo.class) {
            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<MiniFineFixDemo> data) {
                // Each demo adds its plain and fine-fix image, so n demos add 2n URLs.
                for (MiniFineFixDemo item : data) {
                    imageUrls.add(item.getImageUrl());
                    imageUrls.add(item.getFineFixImageUrl());
                }
                demosLoaded = true;
                startDownloadIfReady();
            }
        });
    }

    /**
     * Called from both list callbacks, from the Wi-Fi dialog's mobile-data button and from
     * resumeAfterWifi. The conditions short-circuit in order, so the Wi-Fi dialog never appears
     * when the storage dialog has already shown. Empty URLs get no task; for each URL that does,
     * its progress is handed to the tracker that computes speed.
     */
    private void startDownloadIfReady() {
        if (imagesLoaded && demosLoaded && checkStorageSpace() && checkWifiConnection()) {
            // Example: 20 order photos give a maximum of 2000, and updateProgress scales completed
            // downloads into this range.
            progressBar.setMax(imageCount * 100); // 每张照片占100个进度单位
            for (String url : imageUrls) {
                if (!TextUtils.isEmpty(url)) {
                    DownloadTask2 task = new UrlDownloadTask(this, url);
                    downloadTasks.add(task);
                    downloadQueue.add(task.progress);
                }
            }
            downloader.setMobileDataAllowed(mobileDataAllowed);
            downloader.start(downloadTasks);
            updateProgress();
        }
    }

    /**
     * 检测磁盘空间是否够存放照片
     */
    private boolean checkStorageSpace() {
        // 检测手机磁盘空间
        StatFs statFs = new StatFs(getFilesDir().getPath());
        long blockSize, totalBlocks, availableBlocks;
        // The long-returning StatFs getters exist only from API 18; older devices use the int
        // versions, which are widened to long here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            totalBlocks = statFs.getBlockCountLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            totalBlocks = statFs.getBlockCount();
            availableBlocks = statFs.getAvailableBlocks();
        }
        // 检测空间是否够所有照片的所有图片类型的空间大小
        long photoCacheBytes = PHOTO_SIZE_BYTES * imageUrls.size();
        // Both sides are longs, so the product of block count and block size cannot overflow the
        // way the int getters could.
        if (photoCacheBytes > availableBlocks * blockSize) {
            new DialogBuilderFactory.Builder(this).
                    setTitle("手机空间不足").
                    setMessage(String.format("第一次进入选片前需先下载照片包（约%s），请清理出足够空间再继续。", Formatter.formatFileSize(this, photoCacheBytes))).
                    addButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * wifi连接时返回true，不连接时根据是否被用户允许可使用手机流量监测图片下载
     */
    private boolean checkWifiConnection() {
        int networkType = NetworkUtils.getNetworkType(this);
        if (!mobileDataAllowed && networkType != ConnectivityManager.TYPE_WIFI) {
            long photoCacheBytes = PHOTO_SIZE_BYTES * imageUrls.size();
            wifiDialogShowing = true;
            wifiDialog = new DialogBuilderFactory.Builder(this).
                    setTitle("建议先连接wifi再继续").
                    setMessage(String.format("第一次进入选片前需先下载照片包（约%s），" +
                            "建议先连上wifi再继续。", Formatter.formatFileSize(this, photoCacheBytes)))
                    .setStyle(DialogBuilderFactory.DialogStyle.vertical).
                            addButton("去连wifi", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }).addButton("我流量充足，不连wifi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            wifiDialogShowing = false;
                            mobileDataAllowed = true;
                            startDownloadIfReady();
                        }
                    }).create();
            wifiDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by NetworkReceiver when Wi-Fi connects. It acts only while the Wi-Fi dialog is still
     * waiting, closing it and retrying the download, so Wi-Fi events at other times are ignored.
     */
    private void resumeAfterWifi() {
        if (wifiDialogShowing) {
            wifiDialogShowing = false;
            if (wifiDialog != null) {
                wifiDialog.dismiss();
            }
            startDownloadIfReady();
        }
    }

    /**
     * Maps finished URLs onto the order's photo count. Example: 100 URLs with 50 tasks left and 20
     * order photos give 50 × 20 / 100 = 10 photos, so the bar animates to 1000 and the text reads
     * "10/20".
     */
    private void updateProgress() {
        int totalImageCount = imageUrls.size();
        int completeImageCount = totalImageCount - downloadTasks.size();
        // 按已完成的比例换算出已下载的照片数
        float downloadedImageCount = (float) (completeImageCount * imageCount) / totalImageCount;
        ObjectAnimator.ofInt(progressBar, "progress", (int) (downloadedImageCount * 100)).start();
        infoText.setText(String.format("%d/%d", (int) downloadedImageCount, imageCount));
    }

    private class SpeedHandler implements SpeedListener {
        @Override
        public void onSpeedChanged(final long speed) {
            // The speed callback may come from outside the UI thread, so the text update is posted
            // through runOnUiThread.
            SelectDownloadActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speedText.setText(String.format("%s/S", Formatter.formatFileSize(SelectDownloadActivity.this, speed)));
                }
            });
        }
    }

    /**
     * Receives the downloader's events and turns them into list updates, progress, and dialogs.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onTaskRemoved(DownloadTask2 task) {
            // The list is changed here, but the views are updated only on the UI thread.
            downloadTasks.remove(task);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            });
        }

        @Override
        public void onTaskFailed(DownloadTask2 task) {
            // A failed image is dropped like a finished one, so it still counts toward progress
            // and completion.
            onTaskRemoved(task);
        }

        @Override
        public void onAllComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.INVISIBLE);
                    completeLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onNetworkChanged(DownloadTask.NetworkType networkType) {
            // Only "none" and "mobile" are handled; any other type passes without action.
            switch (networkType) {
                case none:
                    onNoNetwork();
                    break;
                case mobile:
                    onMobileNetwork();
                    break;
            }
        }

        @Override
        public void onStorageFull() {
            showStorageFullDialog();
        }

        private void onNoNetwork() {

        }

        /**
         * Wifi断开后询问是否继续使用流量下载
         */
        private void onMobileNetwork() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new DialogBuilderFactory.Builder(SelectDownloadActivity.this).
                            setCancelable(false).
                            setTitle("你已断开Wifi连接").
                            setMessage("是否继续使用流量下载照片包？").
                            addButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mobileDataAllowed = true;
                                    downloader.setMobileDataAllowed(true);
                                    downloader.resume();
                                }
                            }).addButton("暂不", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }
            });
        }

        /**
         * The downloader is paused before the dialog shows. The remaining size is estimated from
         * the pending tasks, for example 30 × 570368 bytes. Any dismissal, by the null-listener
         * button or by cancelling, runs the dismiss listener and closes the activity.
         */
        private void showStorageFullDialog() {
            downloader.pause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new DialogBuilderFactory.Builder(SelectDownloadActivity.this).
                            setCancelable(true).
                            setTitle("手机空间已满").
                            setMessage(String.format("还有约%s照片需要下载，请清理出足够空间再继续。",
                                            Formatter.formatFileSize(SelectDownloadActivity.this, downloadTasks.size() * PHOTO_SIZE_BYTES))).
                            addButton("知道了", null).
                            setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            }).show();
                }
            });
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connected and available Wi-Fi network triggers a resume; disconnections and
            // mobile networks are ignored here.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected() && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    resumeAfterWifi();
                }
            }
        }
    }

    private class BannerAdapter implements LoopImageViewPager.BannerDataSource {
        @Override
        public int getCount() {
            // Must match the four cases in getImageUri.
            return 4;
        }

        @Override
        public Uri getImageUri(int index, NetworkDraweeView view) {
            view.setIsCoyness(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The resource id of the chosen drawable is appended to this prefix to form a res URI
            // for the view to load.
            String uriString = "res://com.prireno/";
            switch (index) {
                case 0:
                    uriString += R.drawable.select_download_banner_0;
                    break;
                case 1:
                    uriString += R.drawable.select_download_banner_1;
                    break;
                case 2:
                    uriString += R.drawable.select_download_banner_2;
                    break;
                case 3:
                    uriString += R.drawable.select_download_banner_3;
                    break;
            }
            return Uri.parse(uriString);
        }

        @Override
        public void onPageSelected(int position) {

        }
    }
}
