/*
 * Shows a small menu for deleting a comment just above the view that comment belongs to. The whole
 * inflated layout works as one button: a tap goes to the caller's listener and then closes the
 * popup. show centres it horizontally and places its top 40 dp above the top of sourceView.
 */
package com.selnoto.android.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

/**
 * 评论删除弹窗
 */

public class CommentMenuDialog extends PopupWindow {

    private View anchorView;
    private View sourceView;

    public CommentMenuDialog(Context context, View anchorView, View sourceView, final View.OnClickListener clickListener) {
        super(context);
        this.anchorView = anchorView;
        this.sourceView = sourceView;

        View contentView = LayoutInflater.from(context).inflate(R.layout.window_time_comment_delete, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
    }

    public void show() {
        int[] location = new int[2];
        // Fills window coordinates of sourceView; only the y value is used.
        sourceView.getLocationInWindow(location);
        // With TOP gravity, y counts down from the top of the window; e.g. a source at y 600 with
        // 40 dp equal to 120 px at density 3 gives 480.
        showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - DensityUtil.dp2px(40.0f));
    }
}
