/*
 * Lists the given products' names, one per line, and asks for a yes or no answer. No only closes
 * the dialog; yes closes it and then runs the caller's callback. The dialog is untitled and can be
 * dismissed with back or an outside tap, and then the callback does not run.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.util.List;

public class FineFixUnselectDialog extends ActivityDialog {

    public FineFixUnselectDialog(Context context, MiniPhotoFollowOrder order
            , List<MiniPhotoWeddingItemProduct> products, final Runnable onConfirm) {
        super(context, R.style.CustomDialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_select_fine_fix_detail_unselect);
        TextView content = (TextView) findViewById(R.id.content);
        TextView no = (TextView) findViewById(R.id.no);
        TextView yes = (TextView) findViewById(R.id.yes);

        // 逐行显示项目名称
        content.setText(null);
        for (int i = 0; i < products.size(); i++) {
            if (i > 0) {
                content.append("\n");
            }
            content.append(products.get(i).getName());
        }

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and onConfirm must be
                // non-null, otherwise the click throws after the dismiss.
                dismiss();
                onConfirm.run();
            }
        });

    }

}
