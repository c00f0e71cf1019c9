/*
 * Decides when to ask the user to rate the app in the store, and rewards them after they go there.
 * A score kept in the grade preferences goes up by one per calendar day of logged-in use, or is
 * set straight to THRESHOLD from the share page. Each change runs checkGradeValue, which shows the
 * rating prompt once the score reaches THRESHOLD, at most MAX_COUNT times. Accepting the prompt
 * runs toGrade, which opens the store listing and asks the server whether credits were granted.
 */
package com.selnoto.android.tool;

import com.selnoto.android.util.AppClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.ui.dialog.CatDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GradeUtil {

    private static final String PREFERENCE_NAME = "grade";
    private static final String KEY_GRADE_VALUE = "grade_value";
    private static final String KEY_LAST_LOGIN = "last_login";
    private static final String KEY_GRADE_COUNT = "grade_count";
    private static final int THRESHOLD = 6; //编辑分享页算，6分
    private static final int MAX_COUNT = 1; //最大次数

    /**
     * 跳转到应用市场评分
     * @param context Activity
     */
    public static void toGrade(final Context context, String enter) {
        // The store intent is started only when some installed app can handle it. The credit
        // request below is sent either way.
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

        ZhugeUtil.track(context, "产品评价", "评价入口", enter);

        PackageManager packageManager = context.getPackageManager();
        // The version sent is versionName with any _beta removed. If the package lookup fails, the
        // version key is simply left out.
        Map<String, Object> params = new HashMap<>();
        params.put("application", "android");
        try {
            String versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            params.put("version", versionName.replace("_beta", ""));
        } catch (PackageManager.NameNotFoundException e) {}
        AppClient.post("/appComment/getCredits", null, params, new ObjectHttpResponseHandler<Integer>(Integer.class, false) {
            @Override
            public void onSuccess(final Integer response) {
                // Only a positive credit count shows the thank-you dialog, 5000 ms later. A zero
                // count or a failed request shows nothing.
                if (response > 0) {
                    //给延迟5秒
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown on the main thread's Looper after the delay.
                            new CatDialog.Builder(context)
                                    .setMessage(String.format("感谢主人的宝贵意见，%d积分已经放进你的口袋", response))
                                    .setPositiveButton("确定", null)
                                    .setNegativeButton("去看看", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MyPointsActivity.start(context, null);
                                        }
                                    }).show();
                        }
                    }, 5000);
                }
            }
            @Override
            public void onFailure() {}
        });
    }

    /**
     * 喜帖分享页，分数直接设为阈值
     * @param context
     */
    public static void eiShare(Context context) {
        // Setting rather than adding means the prompt fires right away unless the count is used
        // up.
        setGradeValue(context, THRESHOLD, "喜帖分享页");
    }

    /**
     * 进app，如果登录，1天只算1，+1分
     *
     * @param context
     */
    public static void loginApp(Context context) {
        // Only logged-in sessions earn points.
        if (DalneLixApplicationLike.isLogin()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                    context.MODE_PRIVATE);

            Calendar lastLoginCalendar = Calendar.getInstance();
            Calendar nowCalendar = Calendar.getInstance();

            // Takes the stored last-counted time, clears its hour, minute and second, and adds one
            // day, giving the start of the next day; now must be past that. For example, a count
            // at 23:50 allows the next one from 00:00 the following day. A first run reads 0 and
            // always counts.
            lastLoginCalendar.setTimeInMillis(sharedPreferences.getLong(KEY_LAST_LOGIN, 0));
            lastLoginCalendar.set(Calendar.HOUR_OF_DAY, 0);
            lastLoginCalendar.set(Calendar.MINUTE, 0);
            lastLoginCalendar.set(Calendar.SECOND, 0);
            lastLoginCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if (lastLoginCalendar.before(nowCalendar)) {
                addGradeValue(context, 1, "爱逛页");
                // The timestamp is stored only when a point is given, so repeat launches on the
                // same day change nothing.
                sharedPreferences.edit().putLong(KEY_LAST_LOGIN, nowCalendar.getTimeInMillis()).apply();
            }
        }
    }

    private static void setGradeValue(Context context, int val, String enter) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE);

        sharedPreferences.edit().putInt(KEY_GRADE_VALUE, val).apply();

        checkGradeValue(context, sharedPreferences, enter);
    }

    private static void addGradeValue(Context context, int addVal, String enter) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE);

        // A missing value reads as 0, so the first point makes the score 1.
        int oldVal = sharedPreferences.getInt(KEY_GRADE_VALUE, 0);

        sharedPreferences.edit().putInt(KEY_GRADE_VALUE, oldVal + addVal).apply();

        checkGradeValue(context, sharedPreferences, enter);
    }

    private static boolean checkGradeValue(final Context context, final SharedPreferences sharedPreferences, final String enter) {
        // The count is bumped before the dialog shows, so the prompt appears at most MAX_COUNT
        // times whether the user accepts or declines. The method returns whether it was shown.
        if (sharedPreferences.getInt(KEY_GRADE_COUNT, 0) < MAX_COUNT && sharedPreferences.getInt(KEY_GRADE_VALUE, 0) >= THRESHOLD) {
            sharedPreferences.edit().putInt(KEY_GRADE_COUNT, sharedPreferences.getInt(KEY_GRADE_COUNT, 0) + 1).apply();
            new CatDialog.Builder(context)
                    .setMessage("主人如果对小喵的服务满意，能打赏小喵一个鱼干吗？")
                    .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toGrade(context, enter);
                        }
                    }).setNegativeButton("残忍拒绝", null)
                    .show();
            return true;
        }
        return false;
    }

}
