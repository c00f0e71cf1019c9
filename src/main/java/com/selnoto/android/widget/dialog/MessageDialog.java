/*
 * A two-button message dialog built through a Builder that fills a private Params holder. create
 * passes that holder to the constructor, which binds the message, both button labels and their
 * listeners, and the dismiss listener. Each button calls its optional listener and then always
 * dismisses the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class MessageDialog extends ActivityDialog {

    /**
     * Plain holder for everything the Builder collects. It is read once, in the MessageDialog
     * constructor.
     */
    private static class Params {
        private Context context;

        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private OnDismissListener dismissListener;
    }

    /**
     * Protected so that instances are normally made through Builder. The title feature is
     * requested before setContentView, because window features must be set before content is
     * added.
     */
    protected MessageDialog(final Params params) {
        super(params.context, R.style.CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_cat);
        TextView message = (TextView) findViewById(R.id.message);
        TextView positive = (TextView) findViewById(R.id.positive);
        TextView negative = (TextView) findViewById(R.id.negative);
        message.setText(params.message);
        positive.setText(params.positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (params.positiveListener != null) {
                    // The which argument is the clicked view's id, not one of the DialogInterface
                    // button constants. Listeners that compare against those constants will not
                    // match it.
                    params.positiveListener.onClick(MessageDialog.this, v.getId());
                }
                MessageDialog.this.dismiss();
            }
        });
        negative.setText(params.negativeText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (params.negativeListener != null) {
                    params.negativeListener.onClick(MessageDialog.this, v.getId());
                }
                MessageDialog.this.dismiss();
            }
        });
        // Setting a null listener leaves the dialog with no dismiss callback.
        setOnDismissListener(params.dismissListener);
    }

    public static class Builder {

        private Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        /**
         * Returns the live holder rather than a copy, so changes made through it affect every
         * dialog created afterwards.
         */
        public Params getParams() {
            return this.params;
        }

        /**
         * Each call builds a new dialog from the same params, so calling create twice gives two
         * independent dialogs with identical content.
         */
        public MessageDialog create() {
            return new MessageDialog(params);
        }

        /**
         * Shortcut that creates a dialog and shows it at once; the dialog itself is not returned.
         */
        public void show() {
            create().show();
        }
    }

}
