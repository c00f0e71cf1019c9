/*
 * Builds the steps of an order process as views laid out left to right in a RelativeLayout. Each
 * item gets a vertical block with an icon and text. When a previous block exists, a short
 * horizontal line is added between the two, and RIGHT_OF rules chain them together. Items with the
 * future status are coloured differently from the others, and each new view takes the next id from
 * a counter in this view.
 */
package com.selnoto.android.widget;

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
     * Ids start at this value and grow by one per view, so RIGHT_OF rules can point at views this
     * instance made earlier.
     */
    private int nextId = 0x3402;

    public PersonalOrderProcessView(Context context) {
        super(context);
    }

    public PersonalOrderProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalOrderProcessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createItemView(RelativeLayout layout, @Nullable View preItemView, Item item) {
        // 8 dp is the unit for every spacing here: the block margins, the 40 dp icon, the 32 dp
        // line and the line's offset.
        int padding = DensityUtil.dpToPx(getContext(), 8.0F);

        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setId(getID());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams itemLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutLP.setMargins(padding, padding, padding, padding);

        NetworkDraweeView iconView = new NetworkDraweeView(getContext());
        iconView.setIsFadeIn(false);
        iconView.setImageUrl(item.icon);
        RelativeLayout.LayoutParams iconViewLP = new RelativeLayout.LayoutParams(padding * 5, padding * 5);

        TextView textView = new TextView(getContext());
        textView.setText(item.text);
        if (item.status == Item.ItemStatus.future) {
            textView.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_main_color));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewLP.setMargins(0, padding, 0, 0);

        if (preItemView != null) {
            View dashView = new View(getContext());
            dashView.setId(getID());
            // The line takes the colour of the item it leads into, not the colour of the previous
            // one.
            if (item.status == Item.ItemStatus.future) {
                dashView.setBackgroundColor(getResources().getColor(R.color.text_black_light));
            } else {
                dashView.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
            RelativeLayout.LayoutParams dashViewLP = new RelativeLayout.LayoutParams(padding * 4, DensityUtil.dpToPx(getContext(), 2.0F));
            dashViewLP.addRule(RelativeLayout.RIGHT_OF, preItemView.getId());
            // 28 dp down: the block's 8 dp top margin plus half of the 40 dp icon places the 2 dp
            // line at the icon's vertical middle.
            dashViewLP.topMargin = (int) (3.5F * padding);
            layout.addView(dashView, dashViewLP);

            // The first item gets no rule and sits at the layout's left edge; each later item sits
            // to the right of its line.
            itemLayoutLP.addRule(RelativeLayout.RIGHT_OF, dashView.getId());
        }

        itemLayout.addView(iconView, iconViewLP);
        itemLayout.addView(textView, textViewLP);
        layout.addView(itemLayout, itemLayoutLP);

        return itemLayout;
    }

    private int getID() {
        return nextId++;
    }
}
