/*
 * Shows a guide layout near the lower right corner of the screen, stacked above a bottom view and
 * the bottom bar. Tapping the guide itself or outside it closes it. getPopupWindow exposes the
 * window so callers can attach listeners or dismiss it themselves.
 */
package com.selnoto.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;

/**
 * 婚礼任务提示
 */

public class WeddingTaskGuidePopup {
    private Activity activity;
    private View anchorView;
    private View bottomView;
    private PopupWindow popupWindow;

    public WeddingTaskGuidePopup(Activity activity, View anchorView, View bottomView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.bottomView = bottomView;
        View view = LayoutInflater.from(activity).inflate(R.layout.guide_wedding_task, null);
        // The popupWindow field is assigned just below; a tap can only arrive once the window is
        // shown, so by then it is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.DialogFadeAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // The cast needs bottomView to sit directly inside a CoordinatorLayout; its bottom margin
        // is part of the offset.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) bottomView.getLayoutParams();
        // Offsets from the bottom right: 14 dp in from the right, and up by the bottom bar height,
        // the bottomView height, its bottom margin and a 4 dp gap; e.g. a 50 px bar, a 150 px
        // view, a 30 px margin and 8 px for 4 dp at density 2 give 238 px.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, DensityUtil.dp2px(14.0f), DensityUtil.getBottomBarHeight(activity) + bottomView.getHeight() + lp.bottomMargin + DensityUtil.dp2px(4.0f));
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
