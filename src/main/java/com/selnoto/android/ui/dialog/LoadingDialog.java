package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;

import java.lang.ref.SoftReference;

/**
 * Loading spinner dialog, with one instance shared through a soft reference.
 */
public class LoadingDialog extends Dialog {

    private static SoftReference<LoadingDialog> staticDialog;

    private final Context ownerContext;

    /**
     * Reuses the cached dialog until the soft reference is cleared or a different context is
     * passed in, then builds a new one on this context.
     */
    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = staticDialog == null ? null : staticDialog.get();
        if (dialog == null || dialog.ownerContext != context) {
            dialog = new LoadingDialog(context);
            staticDialog = new SoftReference<LoadingDialog>(dialog);
        }
        // The local variable holds a strong reference so the dialog is not cleared between calls.
        dialog.show();
        return dialog;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        ownerContext = context;
        setContentView(R.layout.dialog_loading);
        ImageView imageView = (ImageView) findViewById(R.id.loading_pic);// 获取ImageView
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();// 获取动画对象
        animationDrawable.start();
        // Lets the user cancel with back. The animation was started above, in the constructor, so
        // it is running before show.
        this.setCancelable(true);
    }

    /**
     * The message view is null-checked, so a layout without it is tolerated.
     */
    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.loading_msg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

}
