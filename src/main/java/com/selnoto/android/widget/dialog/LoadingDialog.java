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

    private final Context ownerContext;


    public static LoadingDialog showLoading(Context context) {
        // A cached dialog is reused only for the Context it was built with; another context gets
        // a new dialog.
        LoadingDialog dialog = instance == null ? null : instance.get();
        if (dialog == null || dialog.ownerContext != context) {
            dialog = new LoadingDialog(context);
            instance = new SoftReference<LoadingDialog>(dialog);
        }
        // The local variable holds a strong reference, so the dialog is not cleared between calls.
        dialog.show();
        return dialog;
    }


    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        ownerContext = context;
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
