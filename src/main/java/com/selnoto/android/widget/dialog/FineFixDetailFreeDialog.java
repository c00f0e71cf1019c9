/*
 * Builds an untitled, dismissable dialog that explains a free-photo offer for retouching. Every
 * time the user selects a threshold number of photos, a number of extra photos are free, and
 * retouched photos beyond the package cost a per-photo price. All the text is formatted once in
 * the constructor from the three integers, and the OK view only closes the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class FineFixDetailFreeDialog extends ActivityDialog {

    public FineFixDetailFreeDialog(Context context, int priceFinthFix, int present, int freePhoto) {
        super(context, R.style.CustomDialog);

        // Window features must be requested before setContentView, because requesting one after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_select_fine_fix_detail_free);
        TextView presentCondition = (TextView) this.findViewById(R.id.present_condition);
        TextView presentValue = (TextView) this.findViewById(R.id.present_value);
        TextView price = (TextView) this.findViewById(R.id.price);
        TextView presentPrompt = (TextView) this.findViewById(R.id.present);
        TextView ok = (TextView) this.findViewById(R.id.ok);

        // For example, present 10 and freePhoto 2 put 10 into the threshold text, 2 into the value
        // text, and both numbers into the combined prompt; priceFinthFix fills the per-photo price
        // text.
        presentCondition.setText(String.format("每满%d张", present));
        presentValue.setText(String.format("%d张", freePhoto));
        price.setText(String.format("套餐外精修￥%d/张", priceFinthFix));
        presentPrompt.setText(String.format("每选满%d张，免费送%d张", present, freePhoto));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
