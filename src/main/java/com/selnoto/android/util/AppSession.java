/*
 * Keeps a process-wide list of open activities and runs the account flows built on it: password
 * and verification-code login, logout, push alias registration, and the app update dialog and
 * download. addActivity appends and removeActivity removes, so the last element is the foreground
 * screen that the dialog, download and toast code reads through getTopActivity. A successful login
 * stores the customer in DalneLixApplicationLike.user and records the login through UserSession.
 * onLoginSuccess then reloads circle configuration before reporting success, using the shared
 * callbackCount to hold the success callback until that load ends. The remaining static helpers
 * build web page URLs from the app version, login and city values.
 */
package com.selnoto.android.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.config.SelectedCircle;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.common.util.CodecUtil;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.LaunchActivity;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniVersion;

import okhttp3.Call;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AppSession {

    /**
     * Ordered by addActivity calls, so index 0 is the first registered activity and the last index
     * the most recent; removeActivity removes by equals wherever the activity sits.
     */
    private static List<Activity> activityStack = new LinkedList<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Returns null when no activity is registered; showUpdateDialog and downloadUpdate check for
     * this null before using the result.
     */
    @Nullable
    public static Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        } else {
            return activityStack.get(activityStack.size() - 1);
        }
    }

    /**
     * Returns the earliest registered activity, or null when the list is empty.
     */
    public static Activity getBottomActivity() {
        if (activityStack.isEmpty()) {
            return null;
        } else {
            return activityStack.get(0);
        }
    }

    public static int getActivityCount() {
        return activityStack.size();
    }

    /**
     * Finishes newest first, then clears the list directly, so it is empty on return even though
     * finish() only schedules each destruction.
     */
    public static void finishAllActivities() {
        if (activityStack.isEmpty()) {
            return;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
        activityStack.clear();
    }

    /**
     * 密码登录
     */
    public static void loginWithPassword(final Context context, final String phone, final String password, final LoginCallback loginCallback) {
        // 判断账号存在
        HttpClient.getInstance().get(String.format(ApiUrls.customerMobileStatusUrl, phone), null, new StringCallback() {

            // A non-empty body from the mobile status endpoint is taken to mean the account
            // exists; an empty body shows a toast and reports failure.
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    CustomToast.show(context, "账号不存在");
                    notifyCallback(loginCallback, false);
                } else {
                    // This request sends the password URL-encoded through CodecUtil, while the
                    // customer lookup below sends it as given.
                    Map<String, Object> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("password", CodecUtil.urlEncode(password));

                    // 密码匹配
                    HttpClient.getInstance().post(ApiUrls.loginByPasswordUrl, null, params, new StringCallback() {

                        @Override
                        public void onSuccess(final String result) {
                            // A non-empty body means the password matched; that body stays in
                            // result and is saved by UserSession.saveLogin once the customer has
                            // loaded.
                            if (!TextUtils.isEmpty(result)) {
                                final HashMap<String, String> map = new HashMap<>();
                                map.put("mobile", phone);
                                map.put("password", password);
                                // The third request fetches the full customer for the same mobile
                                // and password; every failure on the way goes through
                                // notifyCallback with false, which calls onFailure whatever
                                // callbackCount holds.
                                HttpClient.getInstance().post(ApiUrls.customerByMobileAndPasswordUrl, map, new JsonCallback<MiniCustomer>(MiniCustomer.class) {

                                    @Override
                                    public void onSuccess(MiniCustomer customer) {
                                        // The customer is stored globally before the check, so
                                        // isLogin() judges the new value; only then is the login
                                        // recorded and the config load started.
                                        DalneLixApplicationLike.user = customer;
                                        if (DalneLixApplicationLike.isLogin()) {
                                            // 设置登录状态
                                            UserSession.saveLogin(context, result);
                                            onLoginSuccess(context, customer, loginCallback);
                                        } else {
                                            notifyCallback(loginCallback, false);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, Exception e) {
                                        notifyCallback(loginCallback, false);
                                    }

                                });
                            } else {
                                CustomToast.show(context, "密码错误");
                                notifyCallback(loginCallback, false);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            notifyCallback(loginCallback, false);
                        }

                    });
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                notifyCallback(loginCallback, false);
            }

        });
    }

    /**
     * 验证码登录
     */
    public static void loginWithVerificationCode(final Context context, String phone, String verificationCode, final LoginCallback callback) {
        // A single request: the server returns the customer for the mobile and code, and the
        // customer's uuid, not a server token, is saved as the login value.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("verificationCode", verificationCode);
        HttpClient.getInstance().post(ApiUrls.customerByMobileAndCodeUrl, map, new JsonCallback<MiniCustomer>(MiniCustomer.class) {

            @Override
            public void onSuccess(MiniCustomer customer) {
                if (customer != null) {
                    DalneLixApplicationLike.user = customer;
                    // 设置登录状态
                    UserSession.saveLogin(context, customer.getUuid());
                    onLoginSuccess(context, customer, callback);
                } else {
                    // A null customer counts as failure; here the callback is called directly
                    // instead of through notifyCallback, so callback must not be null.
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }

        });
    }

    /**
     * 登录成功
     */
    public static void onLoginSuccess(Context context, MiniCustomer customer, LoginCallback loginCallback) {
        // Setting -1 arms the gate in notifyCallback: the config load's single success report
        // raises it to 0, and only then is onSuccess called. The push alias and the message
        // service start without waiting for it.
        callbackCount = -1;
        // 加载配置
        waitForConfigReady(loginCallback);
        // 添加PUSH Alias
        addPushAlias(context, customer.getId());
        // 启动消息接收服务
        context.startService(new Intent(context, MessageService.class));
    }

    /**
     * Shared across logins: counts notifyCallback calls since the last reset in onLoginSuccess.
     * Success is passed on only once it reaches 0 or more.
     */
    private static int callbackCount;

    /**
     * Each call increments the counter first, failures included. Example: after the reset to -1, a
     * true call gives 0 and fires onSuccess, while a false call fires onFailure at any count. A
     * null callback returns before counting.
     */
    private static void notifyCallback(LoginCallback callback, boolean isSuccess) {
        if (callback == null) {
            return;
        }
        callbackCount++;
        if (!isSuccess) {
            callback.onFailure();
        } else if (callbackCount >= 0) {
            callback.onSuccess();
        }
    }

    /**
     * 登出
     */
    public static void logout(final Context context, final LoginCallback callback) {
        // Does nothing, and calls no callback, when no user is logged in.
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        map.put("cid", String.valueOf(DalneLixApplicationLike.user.getId()));
        // The server's Boolean reply decides the outcome; any value other than TRUE, including
        // null, is reported as failure.
        HttpClient.getInstance().get(ApiUrls.logoutUrl, map, new JsonCallback<Boolean>(Boolean.class) {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result) && DalneLixApplicationLike.user != null) {
                    // 移除Alias
                    removePushAlias(context, DalneLixApplicationLike.user.getId());
                    SelectedCircle.clearSelection();
                    // 清除登录信息
                    UserSession.getInstance().logout(context);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }

    /**
     * 加载配置
     */
    public static void waitForConfigReady(final LoginCallback callback) {
        // Restores the cached circles first, then fetches fresh ones. Success and failure both end
        // in one notifyCallback(true), so a failed fetch still completes the login on the cached
        // data.
        CircleManager.getInstance().loadFromPreferences();
        CircleManager.getInstance().fetchCircles(new CircleManager.CircleCallback() {
            @Override
            public void onSuccess() {
                notifyResult();
            }

            @Override
            public void onFailure() {
                notifyResult();
            }

            private void notifyResult() {
                if (callback != null) {
                    notifyCallback(callback, true);
                }
            }
        });
    }

    /**
     * 添加PUSH Alias
     */
    public static void addPushAlias(final Context context, final int userId) {
        // With no channel id for the current environment, no thread is started.
        final String channelId = getPushChannelId();
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Registration runs on a new plain thread with the user id as decimal text. The callback
        // result and any exception are ignored, so the caller never learns whether the alias was
        // set.
        new Thread() {
            @Override
            public void run() {
                PushAgent mPushAgent = PushAgent.getInstance(context);
                try {
                    mPushAgent.addAlias(String.valueOf(userId), channelId, new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 移除PUSH Alias
     */
    public static void removePushAlias(final Context context, final int userId) {
        // Same environment channel and alias text as addPushAlias; skipped when no channel id
        // exists.
        final String channelId = getPushChannelId();
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                PushAgent mPushAgent = PushAgent.getInstance(context);
                try {
                    mPushAgent.removeAlias(String.valueOf(userId), channelId, new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Maps each server environment to a fixed channel string; any value outside the four cases
     * yields null, which makes both alias methods skip their work.
     */
    private static String getPushChannelId() {
        switch (ServerConfig.getEnvironment()) {
            case DEVELOPMENT:
                return "d_cid";
            case TEST:
                return "t_cid";
            case STAGING:
                return "s_cid";
            case NORMAL:
                return "n_cid";
        }
        return null;
    }

    /**
     * Returns null without showing anything when the version or the top activity is missing. The
     * dialog can't be cancelled, and its buttons are views from the layout, so it stays open until
     * a listener dismisses it. Both listeners receive the dialog and 0 as which.
     */
    public static AppCompatDialog showUpdateDialog(MiniVersion version, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        if (version == null || getTopActivity() == null) {
            return null;
        }
        View view = View.inflate(getTopActivity(), R.layout.dialog_update, null);
        final AlertDialog dialog = new AlertDialog.Builder(getTopActivity(), R.style.AlertDialog).setView(view).setCancelable(false).show();
        ((TextView) view.findViewById(R.id.update_version)).setText("版本号：" + version.getVersion());
        ((TextView) view.findViewById(R.id.update_content)).setText(version.getUpdateRemark());
        // Only the must status reveals the forced-update marker.
        if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
            view.findViewById(R.id.update_force).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(dialog, 0);
                }
            }
        });
        view.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, 0);
                }
            }
        });
        return dialog;
    }

    public static void downloadUpdate(MiniVersion version) {
        if (version == null || getTopActivity() == null) {
            return;
        }
        // Both storage permissions must already be granted; otherwise it returns without asking
        // for them or telling the user.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = ContextCompat.checkSelfPermission(getTopActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getTopActivity(), permissions[1]) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) getTopActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getDownloadUrl()));
        String name = getTopActivity().getString(R.string.app_name);

        request.setTitle("正在下载 " + name + version.getVersion());
        // The APK goes to appStorageDir as app name, a space and the version: name Foo and version
        // 2.1 give Foo 2.1.apk, which deleteOldApkFiles later matches.
        request.setDestinationUri(Uri.fromFile(new File(AppConstants.appStorageDir + "/" + name + " " + version.getVersion() + ".apk")));
        //指定完成后弹出提示（下载完成/下载中）
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        long downloadId;
        // If DownloadManager rejects the request with IllegalArgumentException, the user is sent
        // to ServerConfig.appDownloadUrl in a browser and no download id is tracked.
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            CustomToast.makeText(getTopActivity(), "你手机阻止了本次更新，现为你打开浏览器下载", Toast.LENGTH_LONG).show();
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(ServerConfig.appDownloadUrl);
            it.setData(uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getTopActivity().startActivity(it);
            return;
        }
        // 强制更新
        if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
            // For a forced update the download id goes to LaunchActivity. If it is on top, its
            // DownloadTask is created and run on its executor directly. Otherwise LaunchActivity
            // is started with CLEAR_TOP and the id in the downloadId extra.
            if (getTopActivity() instanceof LaunchActivity) {
                ((LaunchActivity) getTopActivity()).downloadTask = ((LaunchActivity) getTopActivity()).new DownloadTask(downloadId);
                ((LaunchActivity) getTopActivity()).downloadTask.executeOnExecutor(((LaunchActivity) getTopActivity()).downloadExecutor);
            } else {
                Intent intent = new Intent(getTopActivity(), LaunchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("downloadId", downloadId);
                getTopActivity().startActivity(intent);
            }
        }
        // Reached after any successful enqueue, forced or not.
        CustomToast.makeText(getTopActivity(), "正在更新应用...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the APKs that downloadUpdate wrote; a missing path, or one that isn't a directory,
     * leaves nothing to do.
     */
    public static void deleteOldApkFiles(Context mContext) {
        File file = new File(AppConstants.appStorageDir);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory() && file.listFiles() != null) {
            File[] files = file.listFiles();
            // The pattern is anchored at both ends, so find() matches only whole names starting
            // with the app name and ending in .apk.
            Pattern pattern = Pattern.compile("^" + mContext.getString(R.string.app_name) + ".+\\.apk$");
            for (File f : files) {
                if (pattern.matcher(f.getName()).find()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * 获取邀请函链接
     */
    public static String getInvitationUrl(Context context) {
        // Passes -1 so that no groupId parameter is added.
        return buildInvitationUrl(context, -1);
    }

    /**
     * Appends key=value& pairs and leaves a trailing &: version when the package is found, cid and
     * key when logged in, groupId only when positive, then always newInvitation=1. Example:
     * version 1.0, user 7, key k, group 5 give
     * .../invitation/list?version=1.0&cid=7&key=k&groupId=5&newInvitation=1&.
     */
    public static String buildInvitationUrl(Context context, int groupId) {
        String url = ServerConfig.invitationUrl + "/invitation/list?";
        // A failed package lookup drops the version parameter rather than failing the whole URL.
        try {
            url += "version=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "&";
        } catch (Exception e) {
        }
        if (DalneLixApplicationLike.isLogin()) {
            url += "cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key + "&";
        }
        if (groupId > 0) {
            url += "groupId=" + groupId + "&";
        }
        url += "newInvitation=1&";
        return url;
    }

    /**
     * Same steps as buildInvitationUrl, without the groupId and newInvitation parameters.
     */
    public static String buildAlbumUrl(Context context) {
        String url = ServerConfig.albumUrl + "/album/list?";
        try {
            url += "version=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "&";
        } catch (Exception e) {
        }
        if (DalneLixApplicationLike.isLogin()) {
            url += "cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key + "&";
        }
        return url;
    }

    /**
     * 获取包含城市信息的页面链接
     */
    public static String buildCityUrl() {
        // Reads the name from CityManager as it is; before any city is loaded the field is null,
        // and concatenation then writes the text null.
        return ServerConfig.giftPackUrl + "?city=" + CityManager.getCityName() + "&device=Android&os=Android";
    }

    public static String getAppVersionName(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (NameNotFoundException e) {
        }
        // Returns an empty string when the package info can't be read.
        return pi == null ? "" : pi.versionName;
    }

    /**
     * Login and logout report through these two methods; logout calls neither when nobody is
     * logged in.
     */
    public interface LoginCallback {

        public void onSuccess();

        public void onFailure();

    }

}
