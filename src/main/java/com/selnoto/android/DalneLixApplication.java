package com.selnoto.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.AlibabaSDK;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bugtags.library.Bugtags;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.dalnelix.lib.util.FileUtils;
import com.dalnelix.lib.util.Logger;
import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.constants.Constants;
import com.umeng.message.PushAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.selnoto.android.core.ApiConfig;
import com.selnoto.android.core.AppStorage;
import com.selnoto.android.core.UserSession;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.service.AccountApi;
import com.selnoto.android.service.ApiClient;
import com.selnoto.android.service.AppInitializer;
import com.selnoto.android.service.CityHelper;
import com.selnoto.android.service.CommunityApi;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.MessageHandler;
import com.selnoto.android.component.NotificationClickHandler;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniImage;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DalneLixApplication extends MultiDexApplication {

    private final static ApiConfig.RunMode envMode = ApiConfig.RunMode.NORMAL;
    public static boolean debugMode;

    public static boolean updateAvailable;

    @Override
    public void onCreate() {
        // debugMode is set before anything else reads it. Every debug flag passed to the SDKs
        // below comes from this value.
        debugMode = false;
        super.onCreate();
        instance = this;
        // While debugMode is false, the run mode is always NORMAL.
        ApiConfig.setRunMode(debugMode ? envMode : ApiConfig.RunMode.NORMAL);
        // The crash handler is installed before any SDK init, so those init calls run with it
        // already in place.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        initBugtags();
        initAppServices();
        initThirdPartySdks();
        initImagePipeline();
        initLocationClient();
        initRongIM();
        restoreLogin();
        CityHelper.init(this);
    }

    private void initAppServices() {
        AppInitializer.init(this);
    }

    private void initThirdPartySdks() {
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(debugMode);
        MobclickAgent.setCatchUncaughtExceptions(true);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new MessageHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());
        pushAgent.setDebugMode(debugMode);
        pushAgent.enable();
        initUmengUpdate();

        CommunityApi.init(this);
        Constants.COUNT = Integer.MAX_VALUE;

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Log.LOG = debugMode;
        Config.IsToastTip = false;
    }

    private void initImagePipeline() {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .build();
        Fresco.initialize(this, config);
    }

    private void initBugtags() {
        if (debugMode) {
            Bugtags.start("YOUR_BUGTAGS_DEBUG_APP_KEY", this, 1);
        } else {
            Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 配置改变时触发这个方法
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
    }

    /**
     * 保存程序崩溃日志
     */
    protected void saveCrashLog(Throwable e) {
        PrintStream printStream = null;
        ByteArrayOutputStream outputStream = null;
        String errors = null;
        try {
            outputStream = new ByteArrayOutputStream();
            printStream = new PrintStream(outputStream);
            e.printStackTrace(printStream);
            byte[] data = outputStream.toByteArray();
            errors = new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The "hh" pattern is the 12-hour clock. For example, 14:05:09 formats as ...020509, so a
        // morning and an afternoon crash can share a file name. Opening in append mode keeps both
        // traces.
        File file = new File(AppStorage.basePath + "/log/"
                + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".txt");
        try {
            FileUtils.ensureFile(file);
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(errors.getBytes());
            output.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

	private class CrashHandler implements Thread.UncaughtExceptionHandler {

        public CrashHandler() {
        }

        @Override
        public void uncaughtException(Thread t, final Throwable e) {
            // A Toast needs a thread with a Looper, so a fresh thread prepares one and shows the
            // message there.
            try {
                new Thread() {
                    public void run() {
                        try {
                            Looper.prepare();
                            ToastUtils.make(DalneLixApplication.this, "应用出现问题，将停止运行", 0).show();
                            Looper.loop();
                        } catch (Exception exception) {
                        }
                    }
                }.start();

                // A crash log file is written only in debug mode.
                if (debugMode) {
                    saveCrashLog(e);
                }
                e.printStackTrace();
                // The 3000 ms sleep gives the toast time to appear before System.exit(1) ends the
                // process.
                Thread.sleep(3000);

                System.exit(1);

            } catch (Exception exception) {
            }
		}

    }

    private void initUmengUpdate() {
        UmengUpdateAgent.setUpdateCheckConfig(debugMode);
        // Update checks run only over Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Status 0 is the only one that sets updateAvailable. Nothing here ever sets
                    // it back to false.
                    case 0:
                        updateAvailable = true;
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    /* 百度定位服务 */

    private LocationClient locationClient;

    private void initLocationClient() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        // The scan span is 1000 ms, so fixes arrive about once a second while the client is
        // started.
        option.setScanSpan(1000);
        // 获取地址描述
        option.setAddrType("all");
        option.setProdName("DalneLix");
        locationClient.setLocOption(option);
    }

    /**
     * Adding a listener also starts the client, and removing a listener stops it. Calls must come
     * after onCreate, because locationClient is null until initLocationClient runs.
     */
    public void addLocationListener(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public void removeLocationListener(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
        locationClient.stop();
    }

    public void shareHotel(Context context, MiniHotel mh) {
        String title = mh.getName() + "-婚礼猫";
        String url = ApiConfig.hotelShareUrl + mh.getId();
        // The hotel must have at least one slide image, since the first one is used as the share
        // picture.
        String imgUrl = ((MiniImage) mh.getSlideImageGroup().get(0)).getUrl() + "-app.b.jpg";
        String text = "我在婚礼猫看中" + mh.getName() + "，快来看看吧~下载婚礼猫app还可以免费制作微信喜帖及微相册哦~";
        ShareActivity.a(context, title, text, imgUrl, url);
    }

    public void shareHotelPanorama(Context context, MiniHotel mh) {
        String title = mh.getName() + "的三维全景-婚礼猫";
        String url = getFormattedUrl(mh.getId());
        String imgUrl = ((MiniImage) mh.getSlideImageGroup().get(0)).getUrl() + "-app.b.jpg";
        String text = mh.getName() + "的三维全景，快来看看吧~下载婚礼猫app还可以免费制作微信喜帖及微相册哦~";
        ShareActivity.a(context, title, text, imgUrl, url);
    }

    /* 阿里百川 */
    private void initAlibabaSdk() {
        AlibabaSDK.asyncInit(this, new com.taobao.c.a.b.c_2() {
            @Override
            public void onSuccess() {
                Logger.info("Alibaba", "init success");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Logger.error("Alibaba", "init failure : " + errMsg);
            }
        });
    }

    /* 融云 */
    private void initRongIM() {
        String currentProcessName = getProcessName(getApplicationContext());
        // The IM client is initialised only in the main process or the "io.rong.push" process. If
        // getProcessName returns null, both checks fail and init is skipped.
        if (getApplicationInfo().packageName.equals(currentProcessName)
                || "io.rong.push".equals(currentProcessName)) {
            RongIMClient.init(this);
        }
    }

    /* 用户登录 */

    public static MiniCustomer currentCustomer;
    public static String loginKey;
    public static boolean sessionReady;

    private void restoreLogin() {
        final SharedPreferences prefs = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // loginKey has the form mobile_uuid. For example, mobile "abc" and uuid "u1" give
        // "abc_u1". Missing values give "_".
        if (prefs.getBoolean("autoLogin", false)) {
            loginKey = prefs.getString("mobile", "") + "_"
                    + prefs.getString("uuid", "");
            Map<String, Object> params = new HashMap<>();
            // The cid is sent as a string and is "0" when it was never stored.
            params.put("cid", String.valueOf(prefs.getInt("cid", 0)));
            ApiClient.request("/autoLogin", null, params, new JsonCallback(
                    MiniCustomer.class, false) {
                @Override
                public void onSuccess(Object data) {
                    handleCustomer((MiniCustomer) data);
                }

                public void handleCustomer(MiniCustomer customer) {
                    currentCustomer = customer;
                    // A null customer in the response counts as a failed login, and the stored cid
                    // is reported (-1 if absent).
                    if(DalneLixApplication.isLoggedIn()) {
                        AccountApi.onLoginSuccess(customer, null);
                    }else{
                        AccountApi.onLoginFailure(prefs.getInt("cid", -1));
                    }
                    // sessionReady becomes true on every path (success, failure or no auto-login),
                    // so callers can wait on it alone.
                    sessionReady = true;
                }

                @Override
                public void onFailure() {
                    sessionReady = true;
                }
            });
        } else {
            sessionReady = true;
        }
    }

    public static boolean isLoggedIn() {
        return currentCustomer != null;
    }

    public void saveLogin(String uuid) {
        SharedPreferences prefs = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autoLogin", true);
        // currentCustomer must be non-null here, because its id and mobile are persisted.
        editor.putInt("cid", currentCustomer.getId());
        editor.putString("mobile", currentCustomer.getMobile());
        editor.putString("uuid", uuid);
        editor.apply();
        loginKey = currentCustomer.getMobile() + "_" + uuid;
    }

    public void logout() {
        currentCustomer = null;
        SharedPreferences prefs = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored mobile is kept. Only autoLogin, cid and uuid are cleared.
        editor.putBoolean("autoLogin", false);
        editor.putInt("cid", 0);
        editor.putString("uuid", "");
        editor.apply();
        loginKey = "";
        UserSession us = UserSession.getInstance();
        us.reset();
    }

    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        // The result is null when no running process matches this pid.
        return null;
    }

    private static int[] catHeadIcons = {R.drawable.cat_head_0,
            R.drawable.cat_head_1, R.drawable.cat_head_2,
            R.drawable.cat_head_3, R.drawable.cat_head_4,
            R.drawable.cat_head_5, R.drawable.cat_head_6,
            R.drawable.cat_head_7, R.drawable.cat_head_8,
            R.drawable.cat_head_9, };

    public static String getFormattedUrl(int hotelId) {
        return String.format(ApiConfig.panoramaUrlFormat, hotelId);
    }

    public static String getFormattedUrlL(int hotelId){
        return String.format(ApiConfig.idUrlFormat, hotelId);
    }

    public static String getConstantUrl() {
        return ApiConfig.constantUrl;
    }

    public static String getTagPageUrl(int tagId, int page) {
        // For example, tag 5 and page 2 append "?tagIds=5&page=2".
        return ApiConfig.tagPageUrl + "?tagIds=" + tagId + "&page=" + page;
    }

    public static int getCatHeadIcon(int seed) {
        // seed must be non-negative, because a negative remainder is not a valid index. For
        // example, seed 23 picks cat_head_3.
        return catHeadIcons[seed % 10];
    }

    public static DalneLixApplication instance;

}
