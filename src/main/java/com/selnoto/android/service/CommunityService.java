/*
 * Background service that opens a target screen only after the user is logged in to both the app
 * and the community SDK. launch() puts the target Intent in an extra and starts the service.
 * onHandleIntent takes it out, and dispatchIntent then chooses between app login, community
 * sign-in or starting the target directly. The intent handed to the login screen and the one
 * restarted after community sign-in both carry the target back into this same check.
 */
package com.selnoto.android.service;

import com.selnoto.android.util.AccountApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalnelix.lib.util.ToastUtils;
import com.umeng.comm.core.beans.CommConfig;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;

public class CommunityService extends IntentService {
    /**
     * The target travels as a Parcelable extra under "targetIntent". It may be null, and then a
     * fully logged-in user gets no screen opened.
     */
    public static void launch(Context context, Intent targetIntent) {
        Intent intent = new Intent(context, CommunityService.class);
        intent.putExtra("targetIntent", targetIntent);
        context.startService(intent);
    }

    public CommunityService() {
        super("CommunityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent targetIntent = intent.getParcelableExtra("targetIntent");
        dispatchIntent(targetIntent);
    }

    // Requires an app login first, then a community login, before opening the target screen.
    private void dispatchIntent(Intent intent) {
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startWithIntent(this, null, wrapIntent(intent));
        } else if(CommConfig.getConfig().loginedUser == null) {
            checkServerThenStart(intent);
        } else {
            if(intent != null) {
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a service Intent that carries the target, so the dispatch can run again once a login
     * finishes.
     */
    private Intent wrapIntent(Intent intent) {
        Intent communityIntent = new Intent(CommunityService.this, CommunityService.class);
        communityIntent.putExtra("targetIntent", intent);
        return communityIntent;
    }

    private void checkServerThenStart(final Intent intent) {
        // The callback arrives later. On success the service is started again with the same
        // target, so dispatchIntent checks loginedUser once more. On failure a toast asks the user
        // to try again later, and the target is not opened.
        AccountApi.loginToUmengServer(DalneLixApplicationLike.user, new AccountApi.AccountCallback() {
            @Override
            public void onSuccess() {
                startService(wrapIntent(intent));
            }

            @Override
            public void onFailure() {
                ToastUtils.show(CommunityService.this, "服务器被玩坏了，稍后再试试吧");
            }
        });
    }

}
