/*
 * Manages persisted login state. saveLogin writes the login flag, cid, mobile and uuid to the
 * "user_info" preferences and sets the session key. autoLogin rebuilds the key and asks the server
 * for the customer by cid. If the response leaves no login, it logs out, removes the push alias
 * and, outside the launch, guide, city and home screens, shows an expiry dialog that restarts the
 * app. logout clears the user, the preferences and the key.
 */
package com.selnoto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.main.activity.CityActivity;
import com.selnoto.android.ui.main.activity.GuideActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.main.activity.LaunchActivity;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * One shared instance; login state itself lives in DalneLixApplicationLike and the "user_info"
 * preferences.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    private UserSession() {
    }

    /**
     * Must run after DalneLixApplicationLike.user is set, because the stored cid and mobile come
     * from it.
     */
    public static void saveLogin(Context context, String uuid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("autoLogin", true);
        editor.putInt("cid", DalneLixApplicationLike.user.getId());
        editor.putString("mobile", DalneLixApplicationLike.user.getMobile());
        editor.putString("uuid", uuid);
        editor.apply();
        // The key is mobile and uuid joined by an underscore, e.g. "m1" and "u1" give "m1_u1".
        DalneLixApplicationLike.key = DalneLixApplicationLike.user.getMobile() + "_" + uuid;
    }

    public void autoLogin(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Does nothing unless a previous saveLogin set the flag. The key is rebuilt before the
        // request is sent, and cid defaults to 0 if missing.
        if (preferences.getBoolean("autoLogin", false)) {
            DalneLixApplicationLike.key = preferences.getString("mobile", "") + "_" + preferences.getString("uuid", "");
            Map<String, String> param = new HashMap<>();
            param.put("cid", String.valueOf(preferences.getInt("cid", 0)));
            final Context finalContext = context;
            HttpClient.getInstance().post(ApiUrls.autoLoginUrl, param, new JsonCallback<MiniCustomer>(MiniCustomer.class) {
                @Override
                public void onSuccess(MiniCustomer customer) {
                    // onLoginSuccess runs only on a transition from logged out to a non-null
                    // customer. The user is then overwritten with the response, even a null one.
                    if (!DalneLixApplicationLike.isLogin() && customer != null) {
                        AppSession.onLoginSuccess(finalContext, customer, null);
                    }
                    DalneLixApplicationLike.user = customer;
                    // Checked again after the assignment, so a null or otherwise non-login
                    // response is treated as an expired session.
                    if (!DalneLixApplicationLike.isLogin()) {
                        // Reads cid before logout changes it; the in-memory preferences hold 0
                        // as soon as logout calls apply.
                        int cid = preferences.getInt("cid", -1);
                        logout(finalContext);
                        AppSession.removePushAlias(finalContext, cid);
                        Activity activity = AppSession.getTopActivity();
                        // No dialog appears when there is no top activity or it is one of the four
                        // entry screens; the logout above has already happened either way.
                        if (activity != null && !(activity instanceof LaunchActivity || activity instanceof GuideActivity
                                || activity instanceof CityActivity || activity instanceof HomeActivity)) {
                            new AlertDialogHelper(activity, R.style.AlertDialog)
                                    .setMessage("你的账号已过期，请重新登录")
                                    .addDefaultPositiveButton()
                                    .setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Restarting on dismiss sends the user back through
                                            // the launch flow with cleared login state.
                                            AppUtils.restartApp(finalContext);
                                        }
                                    }).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call httpCall, Exception ex) {
                    // A failed request changes nothing, so the stored login stays and the next
                    // autoLogin tries again.
                    super.onFailure(httpCall, ex);
                }
            });
        }
    }

    /**
     * The mobile number is kept in the preferences; only the flag, cid and uuid are reset.
     */
    public void logout(Context context) {
        DalneLixApplicationLike.user = null;
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("autoLogin", false);
        editor.putInt("cid", 0);
        editor.putString("uuid", "");
        editor.apply();
        DalneLixApplicationLike.key = "";
        CircleManager.getInstance().clear();
    }

}
