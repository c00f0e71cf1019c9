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

    /**
     * Reuses the cached dialog until the soft reference is cleared, then builds a new one on this
     * context. A reused dialog keeps the context it was first built with, not the one passed in.
     */
    public static LoadingDialog show(Context context) {
        if (staticDialog == null || staticDialog.get() == null) {
            staticDialog = new SoftReference<LoadingDialog>(new LoadingDialog(context));
        }
        // get() is called again here. This relies on the strong reference taken when the dialog
        // was created or shown to keep it from being cleared between calls.
        staticDialog.get().show();
        return staticDialog.get();
    }

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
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
