/*
 * Hosts a React Native screen inside an Android activity. onCreate binds the layout, then
 * initReactView builds launch properties from the intent extras, the login state and the app
 * configuration, and starts the "phoneList" application in the fl_root frame. The lifecycle
 * callbacks forward pause, resume and destroy to the instance manager from ReactManagerProvider.
 * The back key goes to that manager first, and comes back through invokeDefaultOnBackPressed when
 * the JS side does not handle it.
 */
package com.selnoto.android.react.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ReactManagerProvider;

public class FriendsWeddingActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
    public static final String WEDDING_PHOTO_MAIN_MODULE = "weddingPhotoMain";

    /**
     * When the "from" extra equals this value, initReactView sets an enter_from_mine flag in the
     * user_behavior preferences.
     */
    public static final String FROM_MINE = "mine";

    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;

    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;

    /**
     * Both starters put the "from" and "hasPermission" extras that initReactView reads; the
     * boolean reaches JS as addressBookAuthorizationStatus.
     */
    public static void start(Context context, String from, boolean hasAddressBookPermission) {
        Intent intent = new Intent(context, FriendsWeddingActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("hasPermission", hasAddressBookPermission);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String from, boolean hasAddressBookPermission, int requestCode) {
        Intent intent = new Intent(activity, FriendsWeddingActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("hasPermission", hasAddressBookPermission);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_wedding);
        // Binding must come before initReactView, because it adds the React view to mFlRoot.
        ButterKnife.bind(this);
        initReactView();
    }

    @Override
    protected void onDestroy() {
        if (reactRootView != null) {
            // The React application is unmounted before its view is detached from the frame.
            reactRootView.unmountReactApplication();

            mFlRoot.removeAllViews();
        }
        // The instance manager comes from ReactManagerProvider and may outlive this activity, so
        // only this host is released here, not the manager.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        super.onDestroy();
    }

    private void initReactView() {
        String from = this.getIntent().getStringExtra("from");
        if (FROM_MINE.equals(from)) {
            getSharedPreferences("user_behavior", MODE_PRIVATE).edit().putBoolean("enter_from_mine", true).apply();
        }
        reactRootView = new ReactRootView(this);
        Bundle bundle = new Bundle();

        //user
        bundle.putInt("cid", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.user.getId() : 0);
        bundle.putString("userKey", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.key : null);

        // Stays empty if the environment matches none of the cases below.
        String environment = "";
        switch (AppConfig.getEnvironment()) {
            // DEVELOPMENT and TEST both map to "develop", so JS cannot tell them apart.
            case DEVELOPMENT:
            case TEST:
                environment = "develop";
                break;
            case STAGING:
                environment = "staging";
                break;
            case NORMAL:
                environment = "normal";
                break;
        }

        //environment
        bundle.putString("environment", environment);

        //host
        bundle.putString("host", AppConfig.host);

        //fromPage
        bundle.putString("fromPage", from);

        //addressBook
        boolean hasPermission = this.getIntent().getBooleanExtra("hasPermission", false);
        // Defaults to false when the extra is absent.
        bundle.putBoolean("addressBookAuthorizationStatus", hasPermission);

        reactInstanceManager = ReactManagerProvider.getReactInstanceManager(this);
        reactRootView.startReactApplication(reactInstanceManager,
                "phoneList",
                bundle);

        // The frame is cleared first so that it holds only this root view.
        mFlRoot.removeAllViews();
        mFlRoot.addView(reactRootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JS does not handle the back press. It goes to super.onBackPressed
        // rather than to this class's override, which would hand the press to the manager again.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // The activity is also registered as the back-button handler that the manager falls
            // back to.
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // The manager gets the press first; the activity closes only if the manager calls
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The menu key opens React's developer options menu and is reported as handled; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
