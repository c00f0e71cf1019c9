/*
 * Shows a splash screen whose background fades in and slowly zooms, then sends the user on to the
 * guide or home screen. On a normal start it checks for an app update and fetches the splash ad
 * setting. The update result decides when scheduleEntry starts the wait. The ad image and action
 * cached in prefs decide whether that wait is a one-second delay or a countdown with a skip
 * button. A new ad is downloaded on a plain thread and only used on a later launch. When started
 * with a downloadId extra, DownloadTask instead polls the system DownloadManager, shows progress
 * and ends with an install or browser button.
 */
package com.selnoto.android.activity.main;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.circle.CircleJoinActivity;
import com.selnoto.android.activity.circle.CircleMainActivity;
import com.selnoto.android.util.AdRouter;
import com.selnoto.android.util.AnalyticsHelper;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaunchActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for GuideActivity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_GUIDE = 0;
    private static final int STATE_UPDATE = 1;
    private static final int STATE_DOWNLOAD = 2;

    /**
     * Length in milliseconds of the ad countdown in scheduleEntry; the timer ticks every 1000 ms
     * but onTick does nothing, so only its end matters.
     */
    private final int splashDuration = 3141;
    /**
     * Name of the cached ad image inside the app's files directory; downloads go to a sibling file
     * named "temp" first.
     */
    private final String adFileName = "launch_ad";

    private ImageView backgroundView, adImage;
    private Button skipButton;
    private TextView statusText;
    private AnimatorSet animatorSet;
    private Dialog updateDialog;
    /**
     * Version the user confirmed in the update dialog, held until onRequestPermissionsResult
     * learns whether storage permission was granted.
     */
    private MiniVersion pendingVersion;

    private File adFile;
    private CountDownTimer skipTimer;
    /**
     * True only when prefs hold both an ad image URL and an action; read once in initViews, so an
     * ad fetched during this launch shows only on a later one.
     */
    private boolean hasAd;

    /**
     * Set when the guide returns RESULT_OK, so shouldShowGuide is false for this activity even if
     * the guide version could not be saved.
     */
    private boolean guideDone;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_launch);
        AnalyticsHelper.init(this);
        initViews();
        startup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animator set is built in initViews; the isStarted check keeps a return to the
        // foreground from restarting an animation that is still running.
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the polling thread while it sleeps, and queryDownload then
        // returns -1.
        animatorSet.cancel();

        if (downloadTask != null && !downloadTask.isCancelled())
            downloadTask.cancel(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish here, including the one in enterHome after home is started, also calls
        // LoginHelper.exit.
        LoginHelper.exit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GUIDE:
                // On success the installed version code is stored as guide_version, which
                // shouldShowGuide compares on later launches; any other result closes the splash.
                if (resultCode == RESULT_OK) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("guide_version", packageInfo.versionCode);
                        editor.apply();
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the lookup fails, nothing is persisted, but guideDone still lets this
                        // launch go on to home.
                        e.printStackTrace();
                    }
                    guideDone = true;
                    enterHome();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean result) {
        switch (requestCode) {
            case 10006:
                if (pendingVersion != null) {
                    boolean must = pendingVersion.getUpdateStatus() == MiniVersion.UpdateStatus.must;

                    if (result) {
                        LoginHelper.downloadUpdate(pendingVersion);
                    } else {
                        ToastUtil.show(this, "未获得读写文件权限，更新取消");
                    }

                    // For a mandatory update the dialog stays and no entry is scheduled, granted
                    // or not, so the user cannot continue past it; an optional update dismisses
                    // and proceeds.
                    if (!must) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                        scheduleEntry();
                    }
                }
                break;
        }
    }

    /**
     * Skip button handler; enterHome cancels the running countdown before leaving.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.launch_skip:
                enterHome();
                break;
        }
    }

    private void initViews() {
        backgroundView = $(R.id.launch_bg);
        statusText = $(R.id.launch_text);
        adImage = $(R.id.launch_ad);
        skipButton = $(R.id.launch_skip);
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);

        // downloadAdImage writes both keys together after a download, but the image file itself
        // may still be absent, hence the exists check below.
        String imageUrl = prefs.getString("launch_ad_image", null);
        final String action = prefs.getString("launch_ad_action", null);
        hasAd = imageUrl != null && action != null;
        adFile = new File(getFilesDir(), adFileName);

        // Runs on each layout pass to keep the pivot at the view's centre, so the zoom grows
        // evenly from the middle; a 1080 by 1920 view gets pivot 540, 960.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        backgroundView.setPivotX(backgroundView.getWidth() / 2);
                        backgroundView.setPivotY(backgroundView.getHeight() / 2);
                    }
                });

        animatorSet = new AnimatorSet();
        // The fade takes 0.8 s, while the 1.5x zoom runs 15 s, far longer than either splash wait.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f).setDuration(800);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(backgroundView, "scaleX", 1f, 1.5f).setDuration(15000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(backgroundView, "scaleY", 1f, 1.5f).setDuration(15000);
        animatorSet.playTogether(alpha, scaleX, scaleY);

        // scheduleEntry later fades the ad image and skip button to full alpha over 300 ms.
        skipButton.setVisibility(hasAd ? View.VISIBLE : View.GONE);

        if (hasAd) {
            if (adFile.exists()) {
                // An OutOfMemoryError while decoding is swallowed, so an oversized image leaves
                // the ad area blank instead of crashing the launch.
                try {
                    adImage.setImageBitmap(BitmapFactory.decodeFile(adFile.getPath()));
                } catch (OutOfMemoryError error) {
                }
            }
            // If the guide is still due, enterHome opens it instead of home, and the ad route
            // still runs afterwards.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 先跳到主页
                    enterHome();
                    // 然后执行路由
                    AdRouter.route(LaunchActivity.this, action);
                }
            });
        }

        if (DalneLixApplicationLike.isDebug) {
            // debug情况下放大跳过按钮
            int paddingH = DensityUtil.dip2px(100);
            int paddingV = DensityUtil.dip2px(30);
            skipButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }

    private void startup() {
        // The shortcut flag is saved after the first run, so this block runs once per stored
        // prefs; removing first is done before installing with duplicate set to false.
        if (!isShortcutCreated()) {
            removeShortcut();
            createShortcut();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("shortcut", true);
            editor.apply();
        }

        // 第一次进入需要设置城市为广州
        if (CityHelper.getCurrentCity() == null) {
            CityHelper.setCurrentCity(this, "广州");
        }

        // With a downloadId extra the activity becomes an update progress screen: no version check
        // and no scheduleEntry, so it stays until the user taps the status text.
        if (getIntent().hasExtra("downloadId")) {
            long downloadId = getIntent().getLongExtra("downloadId", -1);
            downloadTask = new DownloadTask(downloadId);
            downloadTask.executeOnExecutor(executor);
        } else {
            // checkUpdate runs only when both storage permissions are already held, while
            // fetchVersion below runs either way.
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                LoginHelper.checkUpdate(this);
            }
            LoginHelper.fetchVersion(new ApiCallback<MiniVersion>(MiniVersion.class, false) {

                // Marks that onSuccess ran; if onFinish comes without it, entry is scheduled
                // there, so a request that yields no result still leaves the splash.
                private boolean handled;

                @Override
                public void onSuccess(MiniVersion version) {
                    handled = true;
                    handleVersion(version);
                }

                public void handleVersion(final MiniVersion version) {
                    // A null version or noNeed means no update: the global updatable flag is
                    // cleared and entry proceeds. Otherwise the dialog's confirm button stores the
                    // version and asks for write permission, and its cancel button exits for a
                    // mandatory update or proceeds.
                    if (version == null || version.getUpdateStatus() == MiniVersion.UpdateStatus.noNeed) {
                        DalneLixApplicationLike.updatable = false;
                        scheduleEntry();
                        return;
                    }
                    boolean must = version.getUpdateStatus() == MiniVersion.UpdateStatus.must;
                    DalneLixApplicationLike.updatable = true;
                    // Final copy so the anonymous cancel listener can capture it.
                    final boolean mustUpdate = must;
                    updateDialog = LoginHelper.createUpdateDialog(version, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pendingVersion = version;

                                    LaunchActivity.this.needPermissions(10006, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mustUpdate) {
                                        LoginHelper.exit();
                                    } else {
                                        scheduleEntry();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }

                @Override
                public void onFinish() {
                    if (!handled) {
                        scheduleEntry();
                    }
                }

            });
        }

        // The ad setting is fetched in both modes; its result only refreshes the cache for the
        // next launch and never changes the current screen.
        RequestParams params = new RequestParams();
        params.put("position", "app_index_splashScreen");
        ApiClient.get("/adSetting", params, new ApiCallback<MiniAdSetting>(MiniAdSetting.class, false) {
            @Override
            public void onSuccess(MiniAdSetting result) {
                handleSetting(result);
            }

            public void handleSetting(MiniAdSetting data) {
                if (data != null) {
                    downloadAdImage(data);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Without an ad, home is entered 1000 ms later. With an ad, the image and skip button fade in
     * and a splashDuration countdown starts. The countdown's end checks isFinishing, so a finished
     * activity does not start home again.
     */
    private void scheduleEntry() {
        if (!hasAd) {
            backgroundView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterHome();
                }
            }, 1000);
        } else {
            adImage.animate().alpha(1f).setDuration(300).start();
            skipButton.animate().alpha(1f).setDuration(300).start();

            skipTimer = new CountDownTimer(splashDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!isFinishing()) {
                        enterHome();
                    }
                }

            }.start();
        }
    }

    private void enterHome() {
        // Cancelling first stops the countdown from calling enterHome a second time after a skip
        // or an ad tap.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (shouldShowGuide()) {
            startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_GUIDE);
        } else {
            Intent intent;
            Uri data = getIntent().getData();
            // A deep link whose first path segment is "join" builds a three-screen back stack:
            // home on fragment 4, circle main, then the join screen. A URI with path /join and
            // query key=abc gives CircleJoinActivity the key "abc", and back returns through
            // circle and home.
            if (data != null && !data.getPathSegments().isEmpty() && data.getPathSegments().get(0).equals("join")) {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragment", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent circleIntent = CircleMainActivity.createCircleIntent(this, -1);

                Intent joinIntent = new Intent(this, CircleJoinActivity.class);
                joinIntent.putExtra("key", data.getQueryParameter("key"));
                startActivities(new Intent[]{intent, circleIntent, joinIntent});
            } else {
                startActivity(new Intent(this, HomeActivity.class));
            }
            // Finishing is needed so back from home does not return to the splash; the fade
            // transition is set right after it.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private boolean shouldShowGuide() {
        int showGuideVersion = prefs.getInt("guide_version", 0);
        // The guide appears only when not done this session, the user is not logged in, and the
        // stored version is below 72. A fresh install reads the default 0, so it sees the guide.
        return !guideDone && !DalneLixApplicationLike.isLogin() && showGuideVersion < 72;
    }

    private void removeShortcut() {
        // Uses the same name and launcher intent as createShortcut, so it targets the icon that
        // createShortcut installs.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    private void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    private boolean isShortcutCreated() {
        return prefs.getBoolean("shortcut", false);
    }

    private void downloadAdImage(final MiniAdSetting data) {
        final String imageUrl = data.getImageUrl();
        final String content = data.getContent();
        String oldImageUrl = prefs.getString("launch_ad_image", null);
        String oldContent = prefs.getString("launch_ad_action", null);
        // Skips the download when both URL and action match the cached ones; stored nulls against
        // new non-null values differ, so the first fetch always downloads.
        if (TextUtils.equals(oldImageUrl, imageUrl) && TextUtils.equals(oldContent, content)) {
            return;
        }
        // Network access runs on its own thread to keep it off the main thread; only log output
        // reports the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.debug(LOG_TAG, "download start: " + imageUrl);
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");
                    //判断请求Url是否成功
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body goes to a temporary file first, so a transfer that fails midway
                        // leaves the current ad file untouched.
                        File temp = new File(adFile.getParent(), "temp");
                        if (!temp.exists()) {
                            temp.getParentFile().mkdirs();
                            temp.createNewFile();
                        }
                        InputStream is = connection.getInputStream();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(temp, false);
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                            is.close();
                            connection.disconnect();
                        }

                        if (adFile.exists()) {
                            adFile.delete();
                        }
                        temp.renameTo(adFile);
                        adFile = temp;
                        // The URL and action are saved only after the file is moved, so a later
                        // launch sees them together with the new image.
                        prefs.edit().putString("launch_ad_image", imageUrl).putString("launch_ad_action", content).apply();
                        LogUtil.debug(LOG_TAG, "download success");
                    } else {
                        LogUtil.debug(LOG_TAG, "download failure: " + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.debug(LOG_TAG, "download failure");
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Cached pool used with executeOnExecutor, so DownloadTask does not wait behind other tasks on
     * AsyncTask's default serial executor.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public DownloadTask downloadTask;

    /**
     * Polls DownloadManager for one download id in the background, pushes byte counts to the
     * progress bar on the main thread, and ends by turning the status text into an install or
     * browser button.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        ProgressBar progressBar;

        DownloadManager downloadManager;
        long downloadId;

        /**
         * initialStatus is overwritten at the first row read; unknownStatus equals -1, so
         * showResult treats a missing row or an interruption like a failed download.
         */
        private final int initialStatus = 0;
        private final int unknownStatus = -1;

        @Override
        protected Integer doInBackground(Void... params) {
            return queryDownload(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Built on the main thread in startup, where the service and progress bar lookups are
         * valid.
         */
        public DownloadTask(Long downloadId) {
            this.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            this.downloadId = downloadId;
            this.progressBar = (ProgressBar) findViewById(R.id.launch_update_pb);

        }

        @Override
        protected void onPreExecute() {
            // Resets the bar and drops any old click listener so the status text cannot be tapped
            // while polling.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            statusText.setText("正在更新...");
            statusText.setAlpha(1f);
            statusText.setOnClickListener(null);
        }

        // returns 0 when the download succeeded, -1 when it failed or is missing
        protected Integer queryDownload(Void... params) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            int status = initialStatus;
            // Polls every 100 ms; a pending download matches no case and only sleeps until its
            // status changes.
            while (true) {
                Cursor cursor = downloadManager.query(query);
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int byteIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(statusIndex);
                    int bytes = cursor.getInt(byteIndex);
                    int size = cursor.getInt(sizeIndex);
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            cursor.close();
                            return 0;
                        case DownloadManager.STATUS_PAUSED:
                            int reason = cursor.getInt(reasonIndex);
                            // Paused downloads publish three values and running ones two, which
                            // updateProgress uses to tell them apart. Running at 5 MB of 20 MB
                            // publishes (5242880, 20971520).
                            publishProgress(bytes, size, reason);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            publishProgress(bytes, size);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            cursor.close();
                            return -1;
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    return unknownStatus;
                }
                try {
                    // The interrupt from onDestroy's cancel(true) lands here and ends the poll
                    // with -1.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return unknownStatus;
                }
            }
        }

        protected void updateProgress(Integer... values) {
            // The max is reset to the total byte count each time, so progress is in raw bytes
            // rather than the 100 set in onPreExecute.
            progressBar.setMax(values[1]);
            progressBar.setProgress(values[0]);
            if (values.length == 3) {
                String reason = "下载暂停";
                // Pause reasons not listed keep the generic paused text.
                switch (values[2]) {
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        reason = "下载暂停，正在等待网络连接";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        reason = "下载暂停，正在重新连接";
                        break;
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        reason = "下载暂停，正在等待WIFI连接";
                        break;
                }
                statusText.setText(reason);
            } else {
                statusText.setText("正在更新...");
            }
        }

        protected void showResult(Integer result) {
            // 0 offers install by opening the downloaded file's URI with the APK MIME type in a
            // new task. -1 covers failure, a missing row or an interruption and offers a browser
            // download, then closes the splash.
            switch (result) {
                case 0:
                    statusText.setText("下载完成，点击安装");
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    });
                    break;
                case -1:
                    statusText.setText("下载失败，点击使用浏览器下载");
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.parse("http://www.app-downloads.example/download/app?p=webapp");
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
            }
        }
    }

}
