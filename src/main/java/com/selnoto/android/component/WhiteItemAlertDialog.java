/*
 * Builds AlertDialogs whose list rows get a white selector background once the dialog is shown. It
 * does this by attaching an OnShowListener to each dialog the builder creates.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.prireno.R;

/**
 * 显示时将列表项背景设为白色选择器
 */
public class WhiteItemAlertDialog extends AlertDialog {
    protected WhiteItemAlertDialog(Context context) {
        super(context);
    }

    protected WhiteItemAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected WhiteItemAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class WhiteItemBuilder extends AlertDialog.Builder{

        public WhiteItemBuilder(Context context) {
            super(context);
        }

        public WhiteItemBuilder(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public AlertDialog create() {
            // The listener is attached here, so it applies to dialogs from both create() and the
            // builder's show(), which builds through create(). A later setOnShowListener call on
            // the returned dialog replaces it.
            AlertDialog alertDialog = super.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ListView lv = ((AlertDialog) dialog).getListView();
                    // A dialog without a list returns null here and is left as it is.
                    if (lv == null) {
                        return;
                    }
                    // Only the rows that the ListView holds as children when the dialog is shown
                    // are restyled.
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        lv.getChildAt(i).setBackgroundResource(R.drawable.item_selector_white);
                    }
                }
            });
            return alertDialog;
        }
    }
}
