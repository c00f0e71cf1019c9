package com.selnoto.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bugtags.library.Bugtags;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
import com.selnoto.android.common.LaunchAdManager;
import com.selnoto.android.common.config.CrashHandler;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.util.AppPrefs;
import com.selnoto.android.component.PushClickHandler;
import com.selnoto.android.component.PushMessageHandler;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.util.PackageUtil;
import com.selnoto.android.util.UserSession;
import com.selnoto.android.util.WeChat;
import com.selnoto.common.mini.domain.MiniCustomer;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class DalneLixApplicationLike extends MultiDexApplication {

    public static boolean isDebug;

    public static boolean updatable;

    @Override
    public void onCreate() {
        // isDebug is set before anything else reads it. Every debug flag passed to the SDKs
        // below comes from this value.
        isDebug = false;
        super.onCreate();
        instance = this;
        // While isDebug is false, the environment is always NORMAL. It is set before ApiUrls is
        // first loaded, because ApiUrls builds its URLs from ServerConfig at class load.
        ServerConfig.setEnvironment(ServerConfig.environmentFromCode(isDebug
                ? AppPrefs.getConfigInt(this, "uri_version", ServerConfig.Environment.NORMAL.code)
                : ServerConfig.Environment.NORMAL.code));
        ServerConfig.useServer(System.getProperty(ServerConfig.SERVER_SETTING));
        // The crash handler is installed before any SDK init, so those init calls run with it
        // already in place.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initBugtags();
        initAppServices();
        initThirdPartySdks();
        initImagePipeline();
        LocationUtil.init(this);
        initRongIM();
        UserSession.getInstance().autoLogin(this);
        CityManager.loadCity(this);
        new Thread() {
            @Override
            public void run() {
                LaunchAdManager.getInstance().loadLaunchAd(DalneLixApplicationLike.this);
            }
        }.start();
    }

    private void initAppServices() {
        PackageUtil.init(this);
        WeChat.initialize(this);
    }

    private void initThirdPartySdks() {
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(isDebug);
        MobclickAgent.setCatchUncaughtExceptions(true);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new PushClickHandler());
        pushAgent.setDebugMode(isDebug);
        pushAgent.enable();
        initUmengUpdate();

        CommunityApi.init(this);
        Constants.COUNT = Integer.MAX_VALUE;

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Log.LOG = isDebug;
        Config.IsToastTip = false;
    }

    private void initImagePipeline() {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .build();
        Fresco.initialize(this, config);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private void initBugtags() {
        if (isDebug) {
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

    private void initUmengUpdate() {
        UmengUpdateAgent.setUpdateCheckConfig(isDebug);
        // Update checks run only over Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Status 0 is the only one that sets updateAvailable. Nothing here ever sets
                    // it back to false.
                    case 0:
                        updatable = true;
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

    public static MiniCustomer user;
    public static String key;
    public static boolean sessionReady;

    public static boolean isLogin() {
        return user != null;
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

    public static int getCatHeadIcon(int seed) {
        // seed must be non-negative, because a negative remainder is not a valid index. For
        // example, seed 23 picks cat_head_3.
        return catHeadIcons[seed % 10];
    }

    public static DalneLixApplicationLike instance;

}
