/*
 * Hosts a React Native screen. onCreate inflates a layout holding a FrameLayout, binds it, and
 * mounts a ReactRootView that runs the "phoneList" component. Its launch properties come from the
 * login state, the server configuration and the intent extras. The start helpers supply the "from"
 * and "hasPermission" extras that setupReactView reads. The activity then forwards its pause,
 * resume, destroy, back and menu-key events to the ReactInstanceManager.
 */
package com.selnoto.android.ui.react.activity;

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
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ReactManagerProvider;

public class FriendsWeddingActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    public final static String weddingPhotoMain = "weddingPhotoMain";

    public final static String fromMine = "mine";

    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;

    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;

    /**
     * The from value becomes the fromPage property and hasPermission becomes
     * addressBookAuthorizationStatus.
     */
    public static void start(Context context, String from,boolean hasPermission) {
        Intent starter = new Intent(context, FriendsWeddingActivity.class);
        starter.putExtra("from", from);
        starter.putExtra("hasPermission",hasPermission);
        context.startActivity(starter);
    }

    /**
     * Same extras as start, but the outcome is delivered to the caller's onActivityResult under
     * requestCode.
     */
    public static void startForResult(Activity activity, String from,boolean hasPermission, int requestCode) {
        Intent starter = new Intent(activity, FriendsWeddingActivity.class);
        starter.putExtra("from", from);
        starter.putExtra("hasPermission",hasPermission);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_wedding);
        ButterKnife.bind(this);
        setupReactView();
    }

    @Override
    protected void onDestroy() {
        // The React application is unmounted from the root view before the manager is told this
        // host is destroyed.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            mFlRoot.removeAllViews();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        super.onDestroy();
    }

    private void setupReactView() {
        String from = getIntent().getStringExtra("from");

        // The literal matches fromMine; arriving that way sets enter_from_mine in the
        // user_behavior preferences.
        if ("mine".equals(from)) {
            getSharedPreferences("user_behavior", MODE_PRIVATE)
                    .edit().putBoolean("enter_from_mine", true).apply();
        }

        reactRootView = new ReactRootView(this);
        Bundle bundle = new Bundle();

        // When no one is logged in, cid is 0 and userKey is null.
        bundle.putInt("cid", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.user.getId() : 0);
        bundle.putString("userKey", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.key : null);

        String environment = "";
        // DEVELOPMENT and TEST both map to "develop"; an environment not listed leaves the empty
        // string.
        switch (ServerConfig.getEnvironment()) {
            case DEVELOPMENT:
                environment = "develop";
                break;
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
        bundle.putString("environment", environment);
        bundle.putString("host", ServerConfig.appServerUrl);
        bundle.putString("fromPage", from);
        // Defaults to false when the extra is absent, for example when the activity is launched
        // without the start helpers.
        bundle.putBoolean("addressBookAuthorizationStatus",getIntent().getBooleanExtra("hasPermission",false));

        // The manager comes from ReactManagerProvider; this activity only forwards host events to
        // it and never destroys it.
        reactInstanceManager = ReactManagerProvider.getReactInstanceManager(this);
        reactRootView.startReactApplication(reactInstanceManager, "phoneList", bundle);

        mFlRoot.removeAllViews();
        mFlRoot.addView(reactRootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // The manager calls this when the JavaScript side does not handle a back press, which
        // falls through to normal activity behaviour.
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
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // JavaScript gets the first chance at the back press, and invokeDefaultOnBackPressed
            // is the fallback.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native developer options dialog and is consumed; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
