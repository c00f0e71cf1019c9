package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnoto.common.mini.domain.MiniToolGuestGroup;

import java.util.List;

/**
 * Drop-down filter of guests by group, with an optional "全部" row first (a null group). While open,
 * fadeView is faded in and arrowView is turned 180 degrees; dismissing reverses both.
 */
public class GroupFilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    private View fadeView;
    private View anchorView;
    private View arrowView;
    private GroupFilterListener listener;

    public GroupFilterPopup(Context context, List<MiniToolGuestGroup> groups, View fadeView, View anchorView, View arrowView, boolean showAll, GroupFilterListener listener) {
        super(context);
        this.fadeView = fadeView;
        this.anchorView = anchorView;
        this.arrowView = arrowView;
        this.listener = listener;

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (showAll) {
            list.addView(createRow(context, "全部", null));
        }
        for (MiniToolGuestGroup group : groups) {
            list.addView(createRow(context, group.getName(), group));
        }
        ScrollView contentView = new ScrollView(context);
        contentView.addView(list);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setOnDismissListener(this);
    }

    private TextView createRow(Context context, String name, final MiniToolGuestGroup group) {
        TextView row = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setText(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupSelected(group);
                dismiss();
            }
        });
        return row;
    }

    public void show() {
        rotateArrow();
        fadeView.animate().alpha(1.0f).setDuration(300).start();
        showAsDropDown(anchorView);
    }

    private void rotateArrow() {
        arrowView.animate().rotationBy(180).setDuration(300).start();
    }

    @Override
    public void onDismiss() {
        rotateArrow();
        fadeView.animate().alpha(0.0f).setDuration(300).start();
    }

    public interface GroupFilterListener {
        void onGroupSelected(MiniToolGuestGroup group);
    }
}
