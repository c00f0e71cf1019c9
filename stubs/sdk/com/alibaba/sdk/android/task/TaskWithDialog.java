// Stand-in for the Alibaba Baichuan trade SDK: a background task showing a progress dialog.
package com.alibaba.sdk.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public abstract class TaskWithDialog extends AsyncTask<Object, Void, Object> {
    public static class DialogHelper {
        private final Activity activity;
        private ProgressDialog dialog;

        DialogHelper(Activity activity) {
            this.activity = activity;
        }

        public void showProgressDialog(String message) {
            dialog = ProgressDialog.show(activity, null, message);
        }

        void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected final Activity activity;
    protected final DialogHelper dialogHelper;

    public TaskWithDialog(Activity activity) {
        this.activity = activity;
        this.dialogHelper = new DialogHelper(activity);
    }

    protected abstract Object asyncExecute(Object[] params);

    protected abstract void doWhenException(Throwable t);

    protected void doFinally() {
        dialogHelper.dismiss();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            return asyncExecute(params);
        } catch (Throwable t) {
            doWhenException(t);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        doFinally();
    }
}
