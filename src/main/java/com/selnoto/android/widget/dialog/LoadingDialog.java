package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.lang.ref.SoftReference;

/**
 * Loading dialog shared through a soft reference, so repeated calls reuse one instance until
 * memory pressure clears it.
 */
public class LoadingDialog extends ActivityDialog {

    private static SoftReference<LoadingDialog> instance;


    public static LoadingDialog showLoading(Context context) {
        // A cached dialog keeps the Context it was first built with, and later contexts are
        // ignored.
        if (instance == null || instance.get() == null) {
            instance = new SoftReference<LoadingDialog>(new LoadingDialog(context));
        }
        // get() is called again after show(), so a collection between the two calls could return
        // null.
        instance.get().show();
        return instance.get();
    }


    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(true);
    }


    public void setMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.loading_msg);
        if (tv != null) {
            tv.setText(message);
        }
    }
}
