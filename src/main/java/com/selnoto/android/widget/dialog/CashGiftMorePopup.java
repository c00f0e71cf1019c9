/*
 * A popup menu for one cash gift that offers a single tag-management entry. The constructor
 * inflates the layout and sets up the window, and showAtAnchor places it near the top-right of the
 * anchor's window. Tapping the entry opens the tag management screen for the stored cash gift id
 * and then closes the popup.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.ui.tool.cashgift.CashGiftTagManageActivity;

public class CashGiftMorePopup extends android.widget.PopupWindow implements View.OnClickListener {

    private Activity activity;
    private int cashGiftId;

    private View anchorView;
    private TextView tagManageText;

    public CashGiftMorePopup(@NonNull Activity context, View anchorView, int cashGiftId) {
        this.activity = context;
        this.anchorView = anchorView;
        this.cashGiftId = cashGiftId;

        View view = context.getLayoutInflater().inflate(R.layout.window_cash_gift_main_more, null);
        tagManageText = (TextView) view.findViewById(R.id.tv_tag_manage);

        tagManageText.setOnClickListener(this);

        // A transparent background combined with outside-touchable lets a tap outside the popup
        // dismiss it, without drawing a visible frame around the content.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
    }

    public void showAtAnchor() {
        // The gravity applies to the whole window that holds anchorView, not to the view itself.
        // The popup sits 1dp from the right edge and 50dp from the top.
        this.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, DensityUtil.dp2px(1), DensityUtil.dp2px(50));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag_manage:
                CashGiftTagManageActivity.start(activity, cashGiftId);
                break;
        }
        // Sits outside the switch, so any click handled here closes the popup, including ids the
        // switch does not match.
        dismiss();
    }
}
