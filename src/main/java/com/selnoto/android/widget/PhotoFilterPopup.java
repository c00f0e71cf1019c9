/*
 * Wraps a PopupWindow rather than extending it, and shows three photo filter options (all, added,
 * not added) pinned to the bottom of the screen. Each option tap goes unchanged to the caller's
 * click listener, which tells the options apart by view id, and then the window closes. Closing
 * for any reason is relayed to the listener given through setDismissListener, so that listener has
 * to be set before the window can close.
 */
package com.selnoto.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.util.ViewUtils;

/**
 * 照片筛选弹窗
 */
public class PhotoFilterPopup implements View.OnClickListener {
    private Activity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    /**
     * Distance in pixels from the bottom edge, before the navigation bar correction made in show.
     */
    private int yOffset;
    private View.OnClickListener clickListener;
    private PopupWindow.OnDismissListener dismissListener;

    public PhotoFilterPopup(Activity activity, View anchorView, int yOffset, View.OnClickListener clickListener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.yOffset = yOffset;
        this.clickListener = clickListener;
        View view = LayoutInflater.from(activity).inflate(R.layout.filter_selected_photo, null);
        view.findViewById(R.id.tv_all).setOnClickListener(this);
        view.findViewById(R.id.tv_added).setOnClickListener(this);
        view.findViewById(R.id.tv_not_added).setOnClickListener(this);
        // The last argument makes the window focusable, so it takes touch focus and closes on
        // back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Lets the window resize when the soft keyboard opens.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
    }

    public void show() {
        int navigationBarHeight = 0;
        // A decor view taller than the reported screen height is taken to mean a navigation bar is
        // present, and its height is added so the popup sits above it; e.g. a yOffset of 0 and a
        // 48 px bar place the window 48 px up from the bottom.
        if (activity.getWindow().getDecorView().getHeight() > DensityUtil.getScreenHeight(activity))
            navigationBarHeight = ViewUtils.getNavigationBarHeight(activity);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset + navigationBarHeight);
    }

    @Override
    public void onClick(View v) {
        // The caller's listener runs first, then the window closes, which in turn fires the
        // dismiss relay.
        clickListener.onClick(v);
        popupWindow.dismiss();
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
