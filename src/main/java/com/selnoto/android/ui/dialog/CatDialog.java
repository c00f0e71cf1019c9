/*
 * Builds a two-button message dialog with a titleless window from values collected by its Builder.
 * Builder setters fill one DialogParam. create passes it to the constructor, which binds the texts
 * and wires each button to call its optional listener and then dismiss.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;

public class CatDialog extends Dialog {
    private static final String SERVICE_NUMBER = "4000-000-000";

    /**
     * Each button passes the dialog and the tapped view's id to its listener; a null listener only
     * dismisses. Touching outside also closes the dialog.
     */
    protected CatDialog(CatDialog.DialogParam param) {
        super(param.context, R.style.CustomDialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_cat);

        TextView messageTV = (TextView) findViewById(R.id.message);
        TextView positiveTV = (TextView) findViewById(R.id.positive);
        TextView negativeTV = (TextView) findViewById(R.id.negative);

        messageTV.setText(param.message);

        positiveTV.setText(param.positiveText);
        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (param.positiveListener != null) {
                    param.positiveListener.onClick(CatDialog.this, v.getId());
                }
                CatDialog.this.dismiss();
            }
        });

        negativeTV.setText(param.negativeText);
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (param.negativeListener != null) {
                    param.negativeListener.onClick(CatDialog.this, v.getId());
                }
                CatDialog.this.dismiss();
            }
        });

        // This listener also fires after either button is tapped, since both end with dismiss.
        setOnDismissListener(param.dismissListener);
    }

    /**
     * Every setter writes to the same DialogParam and returns the builder for chaining. Each call
     * to create makes a new dialog from the values held at that moment.
     */
    public static class Builder {
        private DialogParam param = new DialogParam();

        public Builder(Context context) {
            param.context = context;
        }

        public Builder setMessage(CharSequence message) {
            param.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            param.positiveText = text;
            param.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            param.negativeText = text;
            param.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            param.dismissListener = listener;
            return this;
        }

        /**
         * Returns the builder's own param object, so later setter calls show through it.
         */
        public DialogParam getParam() {
            return param;
        }

        public CatDialog create() {
            return new CatDialog(param);
        }

        public void show() {
            create().show();
        }
    }

    private static class DialogParam {
        private Context context;
        private CharSequence message;

        private OnDismissListener dismissListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
    }
}
