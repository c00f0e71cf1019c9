/*
 * Builds each step of an order-progress row for the OrderProcessView base: a vertical box with a
 * network icon above a caption, placed in the given RelativeLayout. When a previous step exists, a
 * short horizontal line is placed right of it and the new box right of the line, so steps chain
 * left to right through view ids. Steps with future status get black text and a light line; every
 * other status uses the main colour. Ids come from a counter held by each instance.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.OrderProcessView;
import com.prireno.R;

public class PersonalOrderProcessView extends OrderProcessView {

    /**
     * Next id to hand out. Each box and each line takes one, so ids never repeat within one view;
     * the RIGHT_OF rules depend on that.
     */
    private int nextId = 13314;

    public PersonalOrderProcessView(Context context) {
        super(context);
    }

    public PersonalOrderProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalOrderProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(RelativeLayout layout, @Nullable View lastChild, Item item) {
        // All sizes derive from this value: with 16 px the icon is 80 by 80, a line is 64 px wide,
        // and its top margin is 56 px. That margin equals the box's 16 px top margin plus half the
        // icon, which puts the line at the icon's middle.
        int padding = DensityUtil.dip2px(getContext(), 8);
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setId(getID());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        itemLayoutParams.setMargins(padding, padding, padding, padding);

        NetworkDraweeView icon = new NetworkDraweeView(getContext());
        icon.setIsFadeIn(false);
        icon.setImageUrl(item.icon);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(padding * 5,
                padding * 5);

        TextView name = new TextView(getContext());
        name.setText(item.text);
        if (item.status == Item.ItemStatus.future) {
            name.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            name.setTextColor(getResources().getColor(R.color.text_main_color));
        }
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_4));
        name.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(0, padding, 0, 0);

        // The first step gets no line and no RIGHT_OF rule, so it sits at the layout's left edge.
        if (lastChild != null) {
            View line = new View(getContext());
            // The line needs its own id so that the step box can be placed RIGHT_OF it.
            line.setId(getID());
            if (item.status == Item.ItemStatus.future) {
                line.setBackgroundColor(getResources().getColor(R.color.text_black_light));
            } else {
                line.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams
                    (padding * 4, DensityUtil.dip2px(getContext(), 2));
            lineLayoutParams.addRule(RelativeLayout.RIGHT_OF, lastChild.getId());
            lineLayoutParams.topMargin = (int) (padding * 3.5f);
            layout.addView(line, lineLayoutParams);
            itemLayoutParams.addRule(RelativeLayout.RIGHT_OF, line.getId());
        }

        itemLayout.addView(icon, iconLayoutParams);
        itemLayout.addView(name, nameLayoutParams);

        layout.addView(itemLayout, itemLayoutParams);

        // The box's id is what a later step's RIGHT_OF rule needs when this view is passed back as
        // lastChild.
        return itemLayout;
    }

    private int getID() {
        // Returns the current value, then advances the counter.
        int id = nextId;
        nextId++;
        return id;
    }
}
