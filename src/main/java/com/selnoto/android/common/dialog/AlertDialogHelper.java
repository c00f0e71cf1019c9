/*
 * Wraps an AlertDialog.Builder behind chained setters that each return this. The first show turns
 * the builder into one AlertDialog, and later shows reuse that dialog. Because create runs only
 * once, builder changes made after the first show never reach the dialog, except the dismiss
 * listener, which is applied at each show. Show and dismiss use the same Activity state check as
 * ActivityDialog, so calls on a finishing or destroyed Activity do nothing.
 */
package com.selnoto.android.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.prireno.R;

public class AlertDialogHelper {

    /**
     * The only value; it selects the loading preset in the first constructor.
     */
    public enum DialogStyle {
        Progress
    }

    private Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * A Progress style creates the builder with the loading theme, makes it cancelable and sets
     * the loading layout. Any other value, such as null, leaves dialogBuilder null, and every
     * later setter then throws NullPointerException.
     */
    public AlertDialogHelper(Activity activity, DialogStyle dialogStyle) {
        this.activity = activity;
        if (dialogStyle == DialogStyle.Progress) {
            dialogBuilder = new AlertDialog.Builder(activity, R.style.LoadingDialog);
            setCancelable(true);
            setLayoutRes(R.layout.dialog_loading);
        }
    }

    public AlertDialogHelper(Activity activity, int themeResId) {
        this.activity = activity;
        dialogBuilder = new AlertDialog.Builder(activity, themeResId);
    }

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
        dialogBuilder = new AlertDialog.Builder(activity);
    }

    public AlertDialogHelper setTitle(CharSequence title) {
        dialogBuilder.setTitle(title);
        return this;
    }

    public AlertDialogHelper setTitleRes(int titleRes) {
        dialogBuilder.setTitle(titleRes);
        return this;
    }

    public AlertDialogHelper setMessage(String message) {
        dialogBuilder.setMessage(message);
        return this;
    }

    public AlertDialogHelper setMessageRes(int messageRes) {
        dialogBuilder.setMessage(messageRes);
        return this;
    }

    public AlertDialogHelper setLayoutRes(int layoutRes) {
        // Inflates with a null parent, so layout attributes on the XML root are ignored.
        dialogBuilder.setView(LayoutInflater.from(activity).inflate(layoutRes, null));
        return this;
    }

    public AlertDialogHelper setView(View view) {
        dialogBuilder.setView(view);
        return this;
    }

    /**
     * Passes a null listener. An AlertDialog button still closes the dialog when clicked, so this
     * gives a plain confirm button with a fixed label.
     */
    public AlertDialogHelper addDefaultPositiveButton() {
        return setPositiveButton(null);
    }

    public AlertDialogHelper setPositiveButton(DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setPositiveButton("确定", onClickListener);
        return this;
    }

    public AlertDialogHelper setPositiveButtonRes(final int positiveBtnTextRes, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setPositiveButton(positiveBtnTextRes, onClickListener);
        return this;
    }

    public AlertDialogHelper setPositiveButtonText(CharSequence positiveBtnText,
                                                   DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setPositiveButton(positiveBtnText, onClickListener);
        return this;
    }

    /**
     * No listener is attached, so the button only closes the dialog.
     */
    public AlertDialogHelper setNegativeButtonLabel(CharSequence label) {
        dialogBuilder.setNegativeButton(label, null);
        return this;
    }

    public AlertDialogHelper addCancelButton(DialogInterface.OnClickListener onClickListener) {
        return setNegativeButtonText("取消", onClickListener);
    }

    public AlertDialogHelper setNegativeButtonRes(final int negativeBtnTextRes,
                                                  DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNegativeButton(negativeBtnTextRes, onClickListener);
        return this;
    }

    public AlertDialogHelper setNegativeButtonText(CharSequence negativeBtnText,
                                                   DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNegativeButton(negativeBtnText, onClickListener);
        return this;
    }

    public AlertDialogHelper setCancelable(boolean cancelable) {
        dialogBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * Stored rather than set on the builder, and attached to the dialog whenever it is shown.
     */
    public AlertDialogHelper setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    public AlertDialogHelper setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialogBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    public AlertDialogHelper setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialogBuilder.setOnCancelListener(listener);
        return this;
    }

    /**
     * Returns this whether or not anything was shown. Calls on an unavailable Activity, or on a
     * dialog that is already showing, leave it as is.
     */
    public AlertDialogHelper show() {
        if (activity != null && !ActivityDialog.isActivityUnavailable(activity)) {
            if (dialog == null) {
                dialog = dialogBuilder.create();
            }
            if (!dialog.isShowing()) {
                // Reapplied on each show, so a listener set between shows takes effect on the next
                // one.
                if (dismissListener != null)
                    dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        }
        return this;
    }

    /**
     * Does nothing before the first show, since dialog is still null, and nothing once the
     * Activity is finishing or destroyed.
     */
    public void dismiss() {
        if (activity != null && dialog != null && dialog.getWindow() != null) {
            if (activity instanceof Activity) {
                if (!ActivityDialog.isActivityUnavailable(activity)) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * False before the first show, when no dialog exists yet.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

}
