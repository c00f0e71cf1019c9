/*
 * Lays out avatar images in a wrapping grid of fixed 30dp by 30dp cells with 5dp gaps. addAvatar
 * appends one avatar view per customer. onMeasure sizes each child to at most one cell and counts
 * how many times a row must wrap, which gives the reported height. onLayout places children left
 * to right, spreads leftover width into the column gaps and starts a new row after the last
 * column. Both passes read the same cell size and spacing, set once in init.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.common.mini.domain.MiniCustomer;

public class CircleContentDetailAvatarLayout extends ViewGroup {

    /**
     * Kept so addAvatar can build child views long after construction.
     */
    private Context context;

    private int itemWidth;
    private int itemHeight;
    private int spacing;

    public CircleContentDetailAvatarLayout(Context context) {
        super(context);
        init(context);
    }

    public CircleContentDetailAvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleContentDetailAvatarLayout(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts the fixed cell size and gap from dp to pixels once; every constructor calls this,
     * so measure and layout always work from the same values.
     */
    private void init(Context context) {
        this.context = context;
        this.itemWidth = DensityUtil.dpToPx(context, 30f);
        this.itemHeight = DensityUtil.dpToPx(context, 30f);
        this.spacing = DensityUtil.dpToPx(context, 5f);
    }

    public void addAvatar(MiniCustomer customer){
        AvatarImageView itemView = new AvatarImageView(context);
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        // addView requests a new layout, so the grid is measured again with the extra cell.
        addView(itemView);
        itemView.setCustomerAvatar(customer);
    }

    @Override
    protected void onLayout(final boolean change, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop = 0;
        int width = r - l;
        // Each cell but the last needs a trailing gap, so adding one spacing to the width counts
        // cells evenly. Example: width 140px, cell 30px, gap 5px gives 145 / 35 = 4 columns.
        int column = (width + spacing) / (itemWidth + spacing);
        // A view narrower than one cell still gets one column, which puts each child on its own
        // row and keeps the margin division below away from zero columns.
        if (column < 1) {
            column = 1;
        }
        // Leftover width shared between the column gaps. With width 100 and 3 columns,
        // (100-90-10)/2 = 0. With one column there are no gaps and nothing is shared.
        int margin = column > 1 ? (width - itemWidth * column - spacing * (column - 1)) / (column - 1) : 0;
        int columnNumber = 0;

        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Children are measured AT_MOST one cell and may come out smaller, so each one is
            // centered inside its cell.
            int left = (itemWidth - childWidth) / 2 + childLeft;
            int top = (itemHeight - childHeight) / 2 + childTop;
            child.layout(left, top, left + childWidth, top + childHeight);
            // After the last column, go back to the left edge and move down one cell plus one gap;
            // otherwise step right by a cell, a gap and the shared margin.
            if (columnNumber >= column - 1) {
                columnNumber = 0;
                childLeft = 0;
                childTop = itemHeight + spacing + childTop;
            } else {
                columnNumber++;
                childLeft = childLeft + itemWidth + spacing + margin;
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specSize;
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                specSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // An unbounded width is treated as infinite, so no child wraps and every avatar
                // stays on one row.
                specSize = Integer.MAX_VALUE;
                break;
        }

        final int availableSpaceForItems;
        // The available width is at least one cell, so a single avatar always fits on a row.
        availableSpaceForItems = (specSize < itemWidth) ? itemWidth : specSize;

        // AT_MOST lets a child be smaller than a cell but never larger.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);

        int currentWidth = 0;
        int rowCount = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            child.measure(childWidthSpec, childHeightSpec);

            // currentWidth holds the row width so far plus one trailing gap. A child that would
            // pass the available width starts a new row that holds only itself.
            int multiSpacing = currentWidth + child.getMeasuredWidth();
            // rowCount only counts wraps, not rows, so it stays one below the real number of rows.
            if (multiSpacing > availableSpaceForItems) {
                rowCount++;
                currentWidth = child.getMeasuredWidth();
            } else {
                currentWidth = multiSpacing + spacing;
            }

        }

        if (rowCount > 0) {
            final int measuredWidth = resolveSize(availableSpaceForItems, widthMeasureSpec);
            // rowCount wraps mean rowCount + 1 rows with rowCount gaps. Example: 2 wraps with 30px
            // cells and 5px gaps gives 3 * 30 + 2 * 5 = 100.
            final int measuredHeight = resolveSize(itemHeight * (rowCount + 1) + spacing * rowCount, heightMeasureSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // With no wrap, the width hugs the children as childCount cells and the gaps between them.
            final int measuredWidth = resolveSize(itemWidth * childCount + spacing * Math.max(childCount - 1, 0), widthMeasureSpec);
            final int measuredHeight = resolveSize(itemHeight, heightMeasureSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

}
