/*
 * Keeps a score in the "grade" preferences and asks for an app-store review once it reaches
 * GRADE_THRESHOLD. shareGrade sets the score straight to the threshold. grantDailyPoints adds
 * LOGIN_POINTS at most once per calendar day for a logged-in user. Both then call
 * maybeShowRateDialog, which records each prompt it shows. Choosing to rate calls rateApp, which
 * opens the store page and reports the rating to the server; showPointsDialog announces any
 * credited points later, on the main thread.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.widget.dialog.MessageDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享喜帖或每天登录累加分值，分值达到阈值后提示用户去应用市场评价
 */
public class GradeReward {

    private static final String PREF_NAME = "grade";
    /**
     * 当前分数
     */
    private static final String KEY_GRADE_VALUE = "grade_value";
    /**
     * 已弹出评分提示的次数
     */
    private static final String KEY_GRADE_COUNT = "grade_count";
    /**
     * 上次登录奖励时间
     */
    private static final String KEY_LAST_LOGIN = "last_login";
    /**
     * 弹出评分提示的分值阈值
     */
    private static final int GRADE_THRESHOLD = 6;
    /**
     * 每天登录增加的分值
     */
    private static final int LOGIN_POINTS = 1;

    /**
     * Bound to the main looper, so the delayed points dialog runs on the UI thread whatever thread
     * delivers the HTTP callback.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void rateApp(final Context context, String tooltips) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle the market URI, the store step is skipped instead of
        // throwing, and the credit request below is still sent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

        Map<String, String> map = new HashMap<>();
        map.put("评价入口", tooltips);
        PackageManager packageManager = context.getPackageManager();
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("application", "android");
        try {
            String version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            // The version name is sent with "_beta" removed; if the package lookup fails, the
            // request goes out without a version.
            postData.put("version", version.replace("_beta", ""));
        } catch (PackageManager.NameNotFoundException e) {
        }
        HttpClient.getInstance().request(ApiUrls.appCommentCreditsUrl, null, postData, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(final Integer points) {
                // Only a positive credit leads to the dialog, shown 5 seconds later with the
                // context captured when rateApp was called.
                if (points > 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPointsDialog(context, points);
                        }
                    }, 5000);
                }
            }
        });
    }

    public static void showPointsDialog(final Context context, int points) {
        new MessageDialog.Builder(context).setMessage(String.format("感谢主人的宝贵意见，%d积分已经放进你的口袋", points))
                .setPositiveButton("确定", null)
                .setNegativeButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyPointsActivity.start(context, null);
                    }
                }).show();
    }

    public static void shareGrade(Context context) {
        // Sets rather than adds, so a single share reaches the threshold and shows the prompt
        // unless it was already shown.
        setGradeValue(context, GRADE_THRESHOLD, "喜帖分享页");
    }

    public static void grantDailyPoints(Context context) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        // This literal must stay equal to PREF_NAME, because the score and the last-login time
        // share one file.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("grade", Context.MODE_PRIVATE);
        final Calendar mainCalendar = Calendar.getInstance();
        Calendar oldCalendar = Calendar.getInstance();
        final long lastTime = sharedPreferences.getLong(KEY_LAST_LOGIN, 0);
        oldCalendar.setTimeInMillis(lastTime);
        // The last reward time gets hour, minute and second set to zero and then moves one day
        // ahead. A reward at 22:00 therefore makes any call after midnight qualify. A stored 0
        // (never rewarded) qualifies at once.
        oldCalendar.set(Calendar.HOUR_OF_DAY, 0);
        oldCalendar.set(Calendar.MINUTE, 0);
        oldCalendar.set(Calendar.SECOND, 0);
        oldCalendar.add(Calendar.DATE, 1);
        if (oldCalendar.before(mainCalendar)) {
            addGradeValue(context, LOGIN_POINTS, "爱逛页");
            // The time is stored only after a reward, so later calls the same day change nothing.
            sharedPreferences.edit().putLong(KEY_LAST_LOGIN, mainCalendar.getTimeInMillis()).apply();
        }
    }

    private static void setGradeValue(Context context, int value, String from) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_GRADE_VALUE, value).apply();
        maybeShowRateDialog(context, preferences, from);
    }

    private static void addGradeValue(Context context, int value, String from) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once, so maybeShowRateDialog reads the new total
        // before the disk write ends.
        preferences.edit().putInt(KEY_GRADE_VALUE, preferences.getInt(KEY_GRADE_VALUE, 0) + value)
                .apply();
        maybeShowRateDialog(context, preferences, from);
    }

    private static boolean maybeShowRateDialog(final Context context, SharedPreferences preferences, final String from) {
        // A prompt already shown, or a score below the threshold, stops here, so the dialog
        // appears at most once while KEY_GRADE_COUNT is kept.
        if (preferences.getInt(KEY_GRADE_COUNT, 0) >= 1 || preferences.getInt(KEY_GRADE_VALUE, 0) < GRADE_THRESHOLD) {
            return false;
        }
        // The count is raised before the dialog shows, so declining also counts and the prompt is
        // not repeated.
        preferences.edit().putInt(KEY_GRADE_COUNT, preferences.getInt(KEY_GRADE_COUNT, 0) + 1).apply();
        new MessageDialog.Builder(context).setMessage("主人如果对小喵的服务满意，能打赏小喵一个鱼干吗？")
                .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GradeReward.rateApp(context, from);
                    }
                }).setNegativeButton("残忍拒绝", null).show();
        return true;
    }

}
