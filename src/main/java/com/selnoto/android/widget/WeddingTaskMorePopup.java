/*
 * Small menu with a single history entry for a customer group; tapping it opens
 * WeddingTaskHistoryActivity for that group's id and closes the menu. The window wraps its
 * content, fades with the dialog fade animation, uses its own background drawable and closes on an
 * outside touch or back.
 */
package com.selnoto.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskHistoryActivity;
import com.selnoto.common.mini.domain.MiniCustomerGroup;

/**
 * 婚礼任务更多弹窗
 */

public class WeddingTaskMorePopup extends PopupWindow {

    private final int maxCount = 3;

    public WeddingTaskMorePopup(final Activity activity, final MiniCustomerGroup group) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.window_wedding_task_more, null);

        ((TextView) view.findViewById(R.id.tv_history)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is captured at construction, so this entry always opens the history of
                // the group given then.
                WeddingTaskHistoryActivity.start(activity, group.getId());
                dismiss();
            }
        });

        setFocusable(true);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.DialogFadeAnimation);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.wedding_task_more_bg));
    }

}
