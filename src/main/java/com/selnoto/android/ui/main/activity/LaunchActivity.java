/*
 * Runs the app's launch screen: after a 1.5 s delay it sets up an optional cached ad, creates a
 * home-screen shortcut once, picks a default city, and then either polls an update download whose
 * ID came in the launch intent or asks the server for a version check. The version result arrives
 * as an EventBus event. onAppVersionEvent either shows an update dialog or calls scheduleNext.
 * scheduleNext waits and then calls goToHome, which opens the guide, a "join" deep-link stack or
 * the home screen. The download path does not reach scheduleNext; the nested DownloadTask instead
 * turns the download's outcome into a tap-to-install or tap-to-open-browser action on the wait
 * text.
 */
package com.selnoto.android.ui.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.common.util.ShortcutUtils;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.circle.CircleJoinActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.PackageUtil;
import com.selnoto.common.mini.domain.MiniVersion;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends BaseActivity {

    /**
     * setupAd reads the ad image from this file name under getFilesDir().
     */
    public static final String AD_FILE_NAME = "launch_ad";
    /**
     * Request code for the guide screen, matched in onActivityResult.
     */
    private static final int REQUEST_GUIDE = 0x00;

    @BindView(R.id.launch_text)
    TextView tvWait;
    @BindView(R.id.launch_ad)
    ImageView ivAD;
    @BindView(R.id.launch_skip)
    Button btnSkip;

    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_copyright)
    TextView tvCopyRight;

    private SharedPreferences prefs;
    /**
     * Set only when the launch intent carries a downloadId; onDestroy cancels it.
     */
    public DownloadTask downloadTask;
    /**
     * executeOnExecutor with this pool gives the polling loop its own thread instead of
     * AsyncTask's shared default executor.
     */
    public ExecutorService downloadExecutor = Executors.newCachedThreadPool();

    /**
     * Kept as a field so goToHome can cancel the pending ad timeout with removeCallbacks, which
     * needs the same Runnable instance.
     */
    private HomeRunnable homeRunnable = new HomeRunnable();
    private Handler handler = new Handler();
    /**
     * True when both ad prefs keys are stored, even if the image file is missing; it decides the
     * skip button's visibility and which wait scheduleNext uses.
     */
    private boolean adShown;
    /**
     * Set after the guide returns OK, so the goToHome call that follows skips the guide and goes
     * home.
     */
    private boolean guideShown;
    /**
     * Version the user chose to install, held until the storage permission result reaches
     * onPermissionResult.
     */
    private MiniVersion pendingUpdate;
    /**
     * Kept so the permission callback can dismiss the dialog for an optional update.
     */
    private Dialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launcher tap that finds the app's task already running would otherwise restart the
        // launch flow on top of it. Finishing returns the user to the existing task, and the
        // return also skips layout setup and the EventBus registration.
        if (!isTaskRoot()
                && intent != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main_launch);
        ButterKnife.bind(this);
        AnalyticsUtils.initStatistics(this);

        // Must be registered before checkVersion runs, or the version result event is missed and
        // the screen never moves on. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Holds the ad keys, "guide_version" and the "shortcut" flag read in this class.
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);

        // fade in logo and copyright
        ivLogo.animate().alpha(1).setDuration(500).start();
        tvCopyRight.animate().alpha(0.7f).setDuration(500).start();

        // Runs after the 0.5 s logo fade has finished. If the activity is destroyed first,
        // onDestroy removes this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupAd();
                initStartupTasks();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling interrupts the polling thread; pollDownloadStatus then stops polling and
        // returns.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        getWindow().setBackgroundDrawable(null);
        EventBus.getDefault().unregister(this);
        // Drops the delayed startup runnable and any pending homeRunnable, so neither runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // 启动页面无视按键事件
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GUIDE) {
            // The stored version code is what isGuideNeeded compares against its threshold on
            // later launches. Any other result closes the launch screen.
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("guide_version", PackageUtil.getVersionCode());
                editor.apply();
                guideShown = true;
                goToHome();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean granted) {
        // 10006: storage permission requested for the update download
        if (requestCode == 10006) {
            // For a forced update the dialog stays up and the flow does not move on, whether or
            // not permission was granted. For an optional update the dialog is dismissed and
            // scheduleNext continues towards home.
            if (pendingUpdate != null) {
                boolean mustUpdate = (pendingUpdate.getUpdateStatus() == MiniVersion.UpdateStatus.must);
                if (granted) {
                    AppSession.downloadUpdate(pendingUpdate);
                } else {
                    CustomToast.show(this, "未获得读写文件权限，更新取消");
                }
                if (!mustUpdate) {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    scheduleNext();
                }
            }
        }
    }

    private void setupAd() {
        // The skip button always goes home, even when no ad image was loaded.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        String image = prefs.getString("launch_ad_image", null);
        final String adAction = prefs.getString("launch_ad_action", null);
        adShown = (image != null && adAction != null);

        File adImage = new File(getFilesDir(), LaunchActivity.AD_FILE_NAME);
        btnSkip.setVisibility(adShown ? View.VISIBLE : View.GONE);
        // The image is loaded and made clickable only when the file exists as well as the prefs
        // keys. skipMemoryCache(true) keeps an image replaced under the same file name from being
        // served from Glide's memory cache.
        if (adShown && adImage.exists()) {
            GlideApp.with(this).load(Uri.fromFile(adImage)).dontAnimate().skipMemoryCache(true).into(ivAD);
            ivAD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                    IntentNavigator.handleUrl(LaunchActivity.this, adAction);
                }
            });
        }

        // In debug builds the skip button gets 100 dp of horizontal and 30 dp of vertical padding
        // per side, which enlarges its tap area.
        if (DalneLixApplicationLike.isDebug) {
            int paddingHorizontal = DensityUtil.dpToPx(100);
            int paddingVertical = DensityUtil.dpToPx(30);
            btnSkip.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
    }

    private class HomeRunnable implements Runnable {
        @Override
        public void run() {
            // Keeps a late timeout from starting home again once the activity is already
            // finishing.
            if (!isFinishing()) {
                goToHome();
            }
        }
    }

    private void initStartupTasks() {
        // 初始化桌面快捷方式
        if (!isShortcutCreated()) {
            ShortcutUtils.removeShortcut(LaunchActivity.this, getString(R.string.app_name), LaunchActivity.class);
            ShortcutUtils.addShortcut(LaunchActivity.this, getString(R.string.app_name), R.drawable.app_icon, LaunchActivity.class);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("shortcut", true);
            editor.apply();
        }

        // 城市初始化
        if (CityManager.getCurrentCity() == null) {
            CityManager.setCityByName(LaunchActivity.this, "广州");
        }

        // 更新应用
        if (getIntent().hasExtra("downloadId")) {
            long downloadId = getIntent().getLongExtra("downloadId", -1);
            downloadTask = new DownloadTask(downloadId);
            downloadTask.executeOnExecutor(downloadExecutor);
        } else {
            // Old APK files are deleted only if storage permissions are already held; no
            // permission is requested here.
            if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                AppSession.deleteOldApkFiles(this);
            }
            // The result comes back asynchronously as a VersionResult to onAppVersionEvent, which
            // is why registration in onCreate must come first.
            ApiRequests.checkVersion();
        }
    }

    private void scheduleNext() {
        // Without an ad it waits 1 s, posted on the ad view rather than the handler. With an ad it
        // fades the ad and skip button in over 0.3 s and allows 3 s before homeRunnable fires; the
        // skip button or an ad tap can leave earlier.
        if (!adShown) {
            ivAD.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToHome();
                }
            }, 1000);
        } else {
            ivAD.animate().alpha(1).setDuration(300).start();
            btnSkip.animate().alpha(1).setDuration(300).start();
            handler.postDelayed(homeRunnable, 3000);
        }
    }

    private void goToHome() {
        // Cancelling the pending timeout first keeps home from being started a second time after
        // the user skips.
        handler.removeCallbacks(homeRunnable);
        // The guide path leaves this activity open; it continues through onActivityResult.
        if (isGuideNeeded()) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivityForResult(intent, REQUEST_GUIDE);
        } else {
            // 处理各种跳转
            // 链接进入
            Uri uri = getIntent().getData();
            // A link whose first path segment is "join" starts three activities in one call: home
            // with fragment extra 4, circle main, then circle join with the link's "key"
            // parameter. Back navigation therefore runs join, then circle, then home. For example,
            // a path of /join/x?key=abc gives segments ["join","x"] and passes key "abc".
            if (uri != null
                    && uri.getPathSegments() != null
                    && EmptyUtil.isNotEmpty(uri.getPathSegments())
                    && "join".equals(uri.getPathSegments().get(0))) {
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.putExtra("fragment", 4);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent circleIntent = CircleMainActivity.buildCircleIntent(this, -1);

                Intent joinCircleIntent = new Intent(this, CircleJoinActivity.class);
                joinCircleIntent.putExtra("key", uri.getQueryParameter("key"));
                startActivities(new Intent[]{homeIntent, circleIntent, joinCircleIntent});
            } else {
                startActivity(new Intent(this, HomeActivity.class));
            }
            // Every non-guide path finishes the launch screen with a fade transition.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private boolean isGuideNeeded() {
        // 判断是否需要显示用户指导
        int lastVersionCode = prefs.getInt("guide_version", 0);
        // The guide shows only if it has not been shown in this run, the user is not logged in and
        // the stored version is below 72. On a fresh install the default 0 is below 72, so a
        // logged-out user sees it.
        boolean needed = !guideShown
                && !DalneLixApplicationLike.isLogin()
                && (lastVersionCode < 72);
        return needed;
    }

    // 添加桌面快捷方式，检测是否已经添加
    private boolean isShortcutCreated() {
        return prefs.getBoolean("shortcut", false);
    }

    /**
     * Delivered on the main thread, so it can show the dialog. A failed request or a null version
     * is treated like "no update needed" and moves on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppVersionEvent(final ResultTypes.VersionResult versionResult) {
        if (versionResult.isSuccess() && versionResult.version != null) {
            if (versionResult.version.getUpdateStatus() == MiniVersion.UpdateStatus.noNeed) {
                scheduleNext();
            } else {
                final boolean mustUpdate = (versionResult.version.getUpdateStatus() == MiniVersion.UpdateStatus.must);
                // Positive: stores the version and requests write permission, answered in
                // onPermissionResult under 10006. Negative: a forced update closes all activities,
                // and an optional one moves on.
                DalneLixApplicationLike.updatable = true;
                updateDialog = AppSession.showUpdateDialog(versionResult.version,
                        new DialogInterface.OnClickListener() { // Positive
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingUpdate = versionResult.version;
                                checkAndRequestPermissions(10006,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        },
                        new DialogInterface.OnClickListener() { // Negative
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mustUpdate) {
                                    AppSession.finishAllActivities();
                                } else {
                                    scheduleNext();
                                }
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            scheduleNext();
        }
    }

    /**
     * Progress is published as (bytesSoFar, totalSize) while running and as (bytesSoFar,
     * totalSize, reason) while paused; updateProgressView tells the two apart by length. The
     * result is 0 for success and -1 for failure.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Both are compile-time constants, which lets showDownloadResult use them as switch case
         * labels.
         */
        private final int successResult = 0;
        private final int failureResult = -1;
        long downloadId;
        ProgressBar progressBar;
        DownloadManager downloadManager;

        /**
         * Looks up the progress bar with findViewById, so the task must be created after
         * setContentView.
         */
        public DownloadTask(Long downloadId) {
            super();
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            this.downloadId = downloadId;
            progressBar = (ProgressBar) findViewById(R.id.launch_update_pb);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            tvWait.setText("正在更新...");
            tvWait.setAlpha(1);
            tvWait.setOnClickListener(null);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return pollDownloadStatus(params);
        }

        /**
         * Queries the one download by ID every 100 ms until it succeeds or fails. It also stops
         * with failure when the query returns no row or when the sleep is interrupted, as
         * cancel(true) in onDestroy does. Pending and unrecognised statuses just poll again. Each
         * cursor is closed before the method returns or sleeps.
         */
        protected Integer pollDownloadStatus(Void... params) {
            Cursor cursor;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            while (true) {
                cursor = downloadManager.query(query);
                final int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                final int bytesSoFarColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                final int totalSizeColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                final int reasonColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

                if (cursor.moveToFirst()) {
                    final int status = cursor.getInt(statusColumnIndex);
                    final int bytesSoFar = cursor.getInt(bytesSoFarColumnIndex);
                    final int totalSize = cursor.getInt(totalSizeColumnIndex);

                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            cursor.close();
                            return failureResult;
                        case DownloadManager.STATUS_PAUSED:
                            int reason = cursor.getInt(reasonColumnIndex);
                            publishProgress(bytesSoFar, totalSize, reason);
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            publishProgress(bytesSoFar, totalSize);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            cursor.close();
                            return successResult;
                        default:
                            break;
                    }
                } else {
                    cursor.close();
                    return failureResult;
                }
                cursor.close();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return failureResult;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgressView(values);
        }

        /**
         * The bar's max is the total size and its progress the bytes so far, so 2,500,000 of
         * 10,000,000 bytes shows a quarter-full bar. While paused, the text names the reason
         * (waiting for Wi-Fi, for a network, or to retry) or falls back to a generic paused
         * message.
         */
        protected void updateProgressView(Integer... values) {
            progressBar.setMax(values[1]);
            progressBar.setProgress(values[0]);
            if (values.length == 3) {
                String msg = "下载暂停";
                switch (values[2]) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        msg = "下载暂停，正在等待WIFI连接";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        msg = "下载暂停，正在等待网络连接";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        msg = "下载暂停，正在重新连接";
                        break;
                    default:
                        break;
                }
                tvWait.setText(msg);
            } else {
                tvWait.setText("正在更新...");
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            showDownloadResult(result);
        }

        /**
         * Success makes the wait text a tap target that opens the downloaded file's URI with the
         * APK MIME type. Failure makes it open ApiUrls.webAppDownloadUrl in a browser and close
         * this screen. AsyncTask skips onPostExecute after cancellation, so a cancelled task shows
         * neither.
         */
        protected void showDownloadResult(Integer result) {
            switch (result) {
                case successResult:
                    tvWait.setText("下载完成，点击安装");
                    tvWait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            String type = "application/vnd.android.package-archive";
                            intent.setDataAndType(uri, type);
                            startActivity(intent);
                        }
                    });
                    break;
                case failureResult:
                    tvWait.setText("下载失败，点击使用浏览器下载");
                    tvWait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(ApiUrls.webAppDownloadUrl));
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
