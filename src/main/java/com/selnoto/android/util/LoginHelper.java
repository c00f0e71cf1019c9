package com.selnoto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;

import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniVersion;

public class LoginHelper extends AppSession {

    public static void exit() {
        finishAllActivities();
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    public static String getAlbumUrl(Context context) {
        return buildAlbumUrl(context);
    }

    public static String albumUrl(Context context) {
        return buildAlbumUrl(context);
    }

    public static String invitationUrl(Context context) {
        return getInvitationUrl(context);
    }

    public static String getWebUrl(Context context) {
        return getInvitationUrl(context);
    }

    public static String getOldInvitationUrl(Context context) {
        return getInvitationUrl(context);
    }

    public static String getInvitationUrl(Context context, int groupId) {
        return buildInvitationUrl(context, groupId);
    }

    public static String getGiftPackUrl() {
        return ServerConfig.giftPackUrl;
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    public static AppCompatDialog createUpdateDialog(MiniVersion version, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return showUpdateDialog(version, okListener, cancelListener);
    }

    public static void onLoggedIn(Context context, MiniCustomer customer, LoginCallback callback) {
        onLoginSuccess(context, customer, callback);
    }

    public static void completeLogin(Context context, MiniCustomer customer, LoginCallback callback) {
        onLoginSuccess(context, customer, callback);
    }

    public static void customerLogin(Context context, MiniCustomer customer, LoginCallback callback) {
        onLoginSuccess(context, customer, callback);
    }

    public static void loginByPassword(Context context, String mobile, String password, LoginCallback callback) {
        loginWithPassword(context, mobile, password, callback);
    }

    public static void passwordLogin(Context context, String mobile, String password, LoginCallback callback) {
        loginWithPassword(context, mobile, password, callback);
    }

    public static void loginByCode(Context context, String mobile, String code, LoginCallback callback) {
        loginWithVerificationCode(context, mobile, code, callback);
    }

    public static void codeLogin(Context context, String mobile, String code, LoginCallback callback) {
        loginWithVerificationCode(context, mobile, code, callback);
    }
}
