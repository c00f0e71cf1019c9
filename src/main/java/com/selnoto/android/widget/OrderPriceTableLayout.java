/*
 * Builds a two-column table of named price lines, each inflated from a row layout, and keeps a
 * running signed sum of the amounts added. A negative amount is shown as a deduction, with both
 * its name and its price in red. clear empties the rows and the sum together, so callers should
 * clear before rebuilding the list.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

public class OrderPriceTableLayout extends TableLayout {

    /**
     * Sum of every price passed to addPriceRow since construction or the last clear, deductions
     * included.
     */
    private int totalPrice;

    public OrderPriceTableLayout(Context context) {
        this(context, null);
    }

    public OrderPriceTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTable();
    }

    /**
     * 添加一行价格或扣费
     */
    public void addPriceRow(String name, int price) {
        TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.order_price_table_row, this, false);
        // The child count is checked before addView, so only the first row keeps the layout's own
        // top margin.
        if (getChildCount() > 0) {
            // 对除第一行以外的定单明耽行，设置其topMargin为8dp
            LayoutParams params = (LayoutParams)tableRow.getLayoutParams();
            params.topMargin = DensityUtil.dpToPx(getContext(), 8);
            tableRow.setLayoutParams(params);
        }

        TextView row_name = (TextView)tableRow.findViewById(R.id.personal_order_detail_price_row_name);
        row_name.setText(name);
        TextView row_price = (TextView)tableRow.findViewById(R.id.personal_order_detail_price_row_price);
        if (price >= 0) {
            row_price.setText("￥"+ price);
        } else {
            // The amount is negated for display, so -600 shows as -￥600 rather than ￥-600.
            row_price.setText("-￥"+ (-price));
            row_name.setTextColor(getResources().getColor(R.color.text_red));
            row_price.setTextColor(getResources().getColor(R.color.text_red));
        }

        addView(tableRow);

        // The edit-mode rows in setupTable sum to 1299 + 699 + 499 - 600 = 1897.
        totalPrice += price;

    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void clear() {
        removeAllViews();
        totalPrice = 0;
    }

    /**
     * 初始化表格属性
     */
    private void setupTable() {
        // Column 0 holds the names. Letting it shrink stops a long name from pushing the price
        // column out of view, and letting it stretch makes a short name fill the spare width.
        setColumnShrinkable(0, true);
        setColumnStretchable(0, true);

        // The sample rows, one of them a deduction, appear only in the layout editor preview.
        if (isInEditMode()) {
            addPriceRow("团队一日服务，包含解锁各种旁若无人的姿势，配合花式秀恩爱教程，实现三面一体的全方位虐待单身狗", 1299);
            addPriceRow("交通&门票费用", 699);
            addPriceRow("自选消费", 499);
            addPriceRow("秋日特惠，点评再返200", -600);
        }
    }

}
