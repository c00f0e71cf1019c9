/*
 * Base activity that hooks shared behaviour into the lifecycle. onCreate counts the instance,
 * registers it with AppSession and prepares a progress dialog, while resume, pause and touch
 * dispatch are forwarded to MobclickAgent and Bugtags. Subclasses get helpers for progress, toasts
 * and typed view lookup. In a debug build, a long press on Back opens an environment switcher that
 * stores the choice and restarts the app. Permission requests all end in
 * onRequestPermissionsResult, whether or not a system prompt was needed, and from there reach
 * onPermissionResult and an optional stored listener.
 */
package com.selnoto.android.ui.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.Bugtags;
import com.facebook.react.ReactInstanceManager;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.common.util.AppPrefs;
import com.selnoto.android.component.OnPermissionsResultListener;
import com.selnoto.android.component.WhiteItemAlertDialog;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.AppUtils;
import com.selnoto.android.util.ReactManagerProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so each subclass gets its own name, e.g. BlacklistActivity
     * rather than BaseActivity.
     */
    protected final String simpleName = this.getClass().getSimpleName();

    /**
     * Created in onCreate, so showProgress, hideProgress and isProgressShowing must only be called
     * after super.onCreate has run.
     */
    private AlertDialogHelper progress;

    /**
     * Shared by all subclasses and incremented once per onCreate; nothing here decrements it, so
     * it counts creations rather than live activities.
     */
    protected static AtomicInteger createdCount = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdCount.incrementAndGet();
        // Paired with removeActivity in onDestroy.
        AppSession.addActivity(this);
        PushAgent.getInstance(this).onAppStart();

        progress = new AlertDialogHelper(this, AlertDialogHelper.DialogStyle.Progress);
    }

    protected void showProgress() {
        progress.show();
    }

    protected void hideProgress() {
        progress.dismiss();
    }

    protected boolean isProgressShowing() {
        return progress.isShowing();
    }

    public void showToast(final String text) {
        // Posting through runOnUiThread lets background callbacks call this; on the main thread
        // the Runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.show(BaseActivity.this, text);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        Bugtags.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSession.removeActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch is reported to Bugtags before normal dispatch, and the dispatch result is
        // returned unchanged.
        Bugtags.onDispatchTouchEvent(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * debug 时长按返回键显示更换host菜单
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Only a Back long press in a debug build is consumed here; anything else goes to the
        // default handling.
        if (DalneLixApplicationLike.isDebug && keyCode == KeyEvent.KEYCODE_BACK) {
            final CharSequence[] items = new CharSequence[]{"开发环境 develop", "测试环境 test", "预生产环境 staging", "生产环境 normal", "React Native Debug"};
            // Stays -1, leaving no item checked, when the current environment matches none of the
            // four cases.
            int selected = -1;
            switch (ServerConfig.getEnvironment()) {
                case DEVELOPMENT:
                    selected = 0;
                    break;
                case TEST:
                    selected = 1;
                    break;
                case STAGING:
                    selected = 2;
                    break;
                case NORMAL:
                    selected = 3;
                    break;
            }
            new WhiteItemAlertDialog.WhiteItemBuilder(this, R.style.AlertDialog).setTitle("切换环境").setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Items 0 to 3 store the matching Environment code under uri_version
                            // and then fall through to restartApp below, so the new setting takes
                            // effect after the restart.
                            AppPrefs.putConfigInt(BaseActivity.this, "uri_version", ServerConfig.Environment.DEVELOPMENT.code);
                            break;
                        case 1:
                            AppPrefs.putConfigInt(BaseActivity.this, "uri_version", ServerConfig.Environment.TEST.code);
                            break;
                        case 2:
                            AppPrefs.putConfigInt(BaseActivity.this, "uri_version", ServerConfig.Environment.STAGING.code);
                            break;
                        case 3:
                            AppPrefs.putConfigInt(BaseActivity.this, "uri_version", ServerConfig.Environment.NORMAL.code);
                            break;
                        // The React Native entry only opens the dev options menu, when a manager
                        // exists, and returns before the restart.
                        case 4: {
                            ReactInstanceManager manager = ReactManagerProvider.getReactInstanceManager(BaseActivity.this);
                            if (manager != null) {
                                manager.showDevOptionsDialog();
                            }
                            dialog.dismiss();
                            return;
                        }
                    }
                    AppUtils.restartApp(BaseActivity.this);
                }
            }).setCancelable(true).show();
            // Returning true consumes the long press.
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: T is inferred from the assignment target, so a mismatched view type
        // fails with ClassCastException at the caller, not here.
        return (T) findViewById(id);
    }

    /**
     * A single slot: a later requestPermissionsWithCallback replaces it, and nothing clears it, so
     * it also receives the results of later requests made without a callback.
     */
    private OnPermissionsResultListener permissionCallback;

    public static final int PERMISSION_REQUEST_CODE = 6277;

    /**
     * 检查并请求权限
     * <p/>
     * 如果已经有权限,执行onRequestPermissionsResult通知以使用权限<br/>
     * 如果没有权限,则申请权限,弹出申请界面
     */
    public void checkAndRequestPermissions(int requestCode, String... permissions) {
        // When everything is already granted, a synthetic all-GRANTED result is delivered
        // synchronously, so subclasses handle both paths in one place; an empty permissions list
        // takes this branch with an empty array and is therefore reported as not granted.
        if (hasPermissions(permissions)) {
            /* 直接调用 onRequestPermissionsResult 通知 需要的 权限已经能拿到 */
            int[] passes = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                passes[i] = PackageManager.PERMISSION_GRANTED;
            }
            onRequestPermissionsResult(requestCode, permissions, passes);
        } else {
            requestPermissionsDirectly(requestCode, permissions);
        }
    }

    /**
     * The listener is stored before checking because the already-granted branch calls back
     * synchronously.
     */
    public void requestPermissionsWithCallback(int requestCode, OnPermissionsResultListener callback, String... permissions) {
        permissionCallback = callback;
        checkAndRequestPermissions(requestCode, permissions);
    }

    /**
     * 该应用的权限是否已经被授权.
     */
    public boolean hasPermissions(String... permissions) {
        // 6.0及以上才需要判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For an empty list the loop does nothing and the result is true, the same as below
            // Android 6.0.
            AppOpsManager appOpsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    // 依据操作符返回的权限
                    String op = AppOpsManagerCompat.permissionToOp(p);
                    // A runtime grant can still be refused through its app op, so both checks must
                    // allow it; a permission with no op (null) relies on the runtime check alone.
                    if (op != null && appOpsManager.checkOp(op,
                            android.os.Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    protected void requestPermissionsDirectly(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // granted is true only if every entry is PERMISSION_GRANTED; an empty result array, as
        // from an interrupted request, counts as not granted.
        boolean granted = grantResults.length > 0;
        for (Integer result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // The boolean hook runs before the listener, and the listener gets the raw arrays.
        onPermissionResult(requestCode, granted);
        if (permissionCallback != null) {
            permissionCallback.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A no-op hook for subclasses; success is true only when the result array was non-empty and
     * every entry was granted.
     */
    protected void onPermissionResult(int requestCode, boolean success) {
        /// 权限请求结果，回调到此。
    }

}
