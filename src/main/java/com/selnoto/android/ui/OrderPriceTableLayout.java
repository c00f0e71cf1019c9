/*
 * Builds a price breakdown as a table with one inflated row per charge, and keeps a running total
 * of every price added. addRow inflates a row, spaces it from the row above, formats the amount
 * and appends it. clear empties the table and resets the total to zero. The first column is both
 * stretchable and shrinkable, so it takes spare width and gives width back when space runs short.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

/**
 * 显示订单费用清单的控件
 */
public class OrderPriceTableLayout extends TableLayout {

    private int totalPrice;

    public OrderPriceTableLayout(Context context) {
        this(context, null);
    }

    public OrderPriceTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTable();
    }

    public void addRow(String name, int price) {
        TableRow row = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.order_price_table_row, this, false);
        // Only rows after the first get the top margin, so the first row sits flush with the top
        // of the table.
        if (getChildCount() > 0) {
            TableLayout.LayoutParams lp = (LayoutParams) row.getLayoutParams();
            lp.topMargin = DensityUtil.dip2px(getContext(), 8);
            row.setLayoutParams(lp);
        }
        TextView nameTextView = (TextView) row.findViewById(R.id.personal_order_detail_price_row_name);
        nameTextView.setText(name);
        TextView priceTextView = (TextView) row.findViewById(R.id.personal_order_detail_price_row_price);
        // Zero counts as non-negative. A negative price is shown as a deduction: -600 becomes
        // "-￥600", and both the name and the price turn red.
        if (price >= 0) {
            priceTextView.setText("￥" + price);
        } else {
            priceTextView.setText("-￥" + -price);
            nameTextView.setTextColor(getResources().getColor(R.color.text_red));
            priceTextView.setTextColor(getResources().getColor(R.color.text_red));
        }
        addView(row);
        // The total adds the signed price, so a deduction row lowers it.
        totalPrice += price;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void clear() {
        removeAllViews();
        totalPrice = 0;
    }

    private void setupTable() {
        //第一列自适应 伸缩
        setColumnShrinkable(0, true);
        setColumnStretchable(0, true);
        // Sample rows are added for the layout editor only; with them totalPrice is 1299 + 699 +
        // 499 - 600 = 1897.
        if (isInEditMode()) {
            addRow("团队一日服务，包含解锁各种旁若无人的姿势，配合花式秀恩爱教程，实现三面一体的全方位虐待单身狗", 1299);
            addRow("交通&门票费用",699);
            addRow("自选消费",499);
            addRow("秋日特惠，点评再返200",-600);
        }
    }

}
