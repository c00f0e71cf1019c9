/*
 * A Dialog tied to the Activity it was built with. It skips show and dismiss once that Activity is
 * finishing or destroyed, because window calls on a dead host fail. The static state check is
 * shared with AlertDialogHelper.
 */
package com.selnoto.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ActivityDialog extends Dialog {

    private Activity activity;

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException.
     */
    public ActivityDialog(@NonNull Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    public ActivityDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.activity = (Activity) context;
    }

    protected ActivityDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = (Activity) context;
    }

    @Override
    public void show() {
        if (activity != null && !isActivityUnavailable(activity)) {
            if (isShowing()) {
                return;
            }
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (activity != null && getWindow() != null) {
            if (activity instanceof Activity) {
                if (!isActivityUnavailable(activity)) {
                    super.dismiss();
                }
            } else {
                super.dismiss();
            }
        }
    }

    public static boolean isActivityUnavailable(Activity activity) {
        // && binds tighter than ||, so this reads as (API 17 or later and destroyed) or finishing.
        // Below API 17 isDestroyed does not exist, and only isFinishing counts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing();
    }
}
