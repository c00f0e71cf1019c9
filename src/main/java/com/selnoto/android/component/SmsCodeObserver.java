/*
 * Watches the SMS content provider. On each change it reads the newest message from the last ten
 * minutes, and if the text contains the app's label it pulls the first six-digit run out of it.
 * The code is handed to the listener on the UI thread.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码监听器
 */
public class SmsCodeObserver extends ContentObserver {

    /**
     * Base URI of the SMS messages that onChange queries.
     */
    public static Uri SMS_URI = Uri.parse("content://sms/");
    private Activity activity;
    private SmsCodeListener listener;

    public SmsCodeObserver(Activity activity, SmsCodeListener listener) {
        // With a null Handler, onChange runs on the thread that delivers the notification, so the
        // sleep and the query run off the UI thread, and the result is posted with runOnUiThread.
        super(null);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 等待一秒
        try {
            // If the thread is interrupted, the wait is cut short and processing goes on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        // 从短信内容解析验证码
        ContentResolver contentResolver = activity.getContentResolver();
        // Only the message body column is read.
        String[] projection = {"body"};
        // 十分钟内
        String[] args = {String.valueOf(System.currentTimeMillis() - 10 * 60 * 1000)};
        // 查询短信
        Cursor cursor = contentResolver.query(SMS_URI, projection, " date > ?",args, "date desc");
        // A null cursor ends the call without reporting anything.
        if (cursor == null) {
            return;
        }
        // 获取应用名称
        String appName = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
            // The label shown for the app is the text a message must contain for its code to be
            // used.
            appName = (String) pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // 只检查最新的一条短信
        if (cursor.moveToFirst()) {
            // With the "date desc" order, the first row is the newest message.
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // 短信内容中是否含有应用名称
            if (body.contains(appName)) {
                // 查找匹配的六位数字验证码
                Pattern pattern = Pattern.compile("[0-9]{6}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    // The pattern matches exactly six digits, so the substring keeps the whole
                    // match. In a longer run such as "12345678", the first six digits, "123456",
                    // are taken.
                    final String code = matcher.group().substring(0, 6);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCodeReceived(code);
                        }
                    });
                }
            }
        }

        // The cursor is closed after the newest row has been checked.
        cursor.close();
    }

    /**
     * 短信接收监听器
     */
    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }
}
