/*
 * Lays out avatar image views as a grid of square 30dp cells with 5dp gaps, with the sizes
 * converted to pixels once in init. addAvatar appends an AvatarImageView and gives it a customer.
 * onMeasure measures each child no larger than one cell, counts how many rows the children wrap
 * into, and sets the height from that count. onLayout fits as many cells per row as the width
 * allows, spreads the leftover width into the gaps, and centres each child in its cell.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.common.mini.domain.MiniCustomer;

public class CircleContentDetailAvatarLayout extends ViewGroup {

    private int itemWidth;
    private int itemHeight;
    private int spacing;

    private Context context;

    public CircleContentDetailAvatarLayout(Context context) {
        super(context);
        init(context);
    }

    public CircleContentDetailAvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleContentDetailAvatarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Cell and gap sizes depend on the context's screen density, so the same layout gets more
        // pixels on denser screens.
        itemWidth = DensityUtil.dpToPx(context, 30.0F);
        itemHeight = DensityUtil.dpToPx(context, 30.0F);
        spacing = DensityUtil.dpToPx(context, 5.0F);
    }

    public void addAvatar(MiniCustomer miniCustomer) {
        AvatarImageView view = new AvatarImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(view);
        view.setCustomerAvatar(miniCustomer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Finds how many cells fit in one row. n cells need n*itemWidth + (n-1)*spacing, so n =
        // (width + spacing) / (itemWidth + spacing); for example, itemWidth 60, spacing 10 and
        // width 300 give 310/70 = 4. The leftover is (300 - 240 - 30) / 3 = 10, so each gap grows
        // to 20.
        int spaceNumber = (r - l + spacing) / (itemWidth + spacing);
        // A width narrower than one cell still places one avatar per row.
        if (spaceNumber < 1) {
            spaceNumber = 1;
        }
        // Leftover width spread over the gaps between cells; with one cell per row there are no
        // gaps and nothing is spread.
        int spaceMile = spaceNumber > 1
                ? (r - l - (itemWidth * spaceNumber) - (spacing * (spaceNumber - 1))) / (spaceNumber - 1) : 0;
        int childCount = getChildCount();
        int rowNumber = 0;
        int left = 0;
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // Centres the child in its cell by half the difference between the cell size and the
            // child's measured size.
            int startLeft = left + (itemWidth - cWidth) / 2;
            int startTop = top + (itemHeight - cHeight) / 2;
            child.layout(startLeft, startTop, startLeft + cWidth, startTop + cHeight);
            // rowNumber counts the column inside the current row; after the last column the next
            // child starts at the left edge, one cell height plus a gap lower.
            if (rowNumber >= (spaceNumber - 1)) {
                rowNumber = 0;
                left = 0;
                top = top + itemHeight + spacing;
            } else {
                rowNumber++;
                left = left + itemWidth + spacing + spaceMile;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int totalWidth;
        // An UNSPECIFIED width is treated as unbounded, so every child then fits in a single row.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                totalWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                totalWidth = Integer.MAX_VALUE;
                break;
        }
        if (totalWidth < itemWidth) {
            totalWidth = itemWidth;
        }
        int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        int cHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);
        int childCount = getChildCount();
        int rowWidth = 0;
        int rowNumber = 0;
        // Adds each child's measured width plus a gap; when the running width passes totalWidth, a
        // new row starts with that child's width. This count uses measured widths and the plain
        // spacing, not the widened gaps used in onLayout.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(cWidthMeasureSpec, cHeightMeasureSpec);
            rowWidth += child.getMeasuredWidth();
            if (rowWidth > totalWidth) {
                rowNumber++;
                rowWidth = child.getMeasuredWidth();
            } else {
                rowWidth += spacing;
            }
        }
        // Wrapped content takes the full width; the height is computed from the row count.
        if (rowNumber > 0) {
            int w = resolveSize(totalWidth, widthMeasureSpec);
            // Height is rows times the cell height plus the gaps between rows; for example,
            // rowNumber 2 means 3 rows, so 3*itemHeight + 2*spacing.
            int h = resolveSize(itemHeight * (rowNumber + 1) + spacing * rowNumber, heightMeasureSpec);
            setMeasuredDimension(w, h);
        } else {
            // Single row: width covers the cells and the gaps between them.
            setMeasuredDimension(resolveSize(itemWidth * childCount + spacing * Math.max(childCount - 1, 0), widthMeasureSpec), resolveSize(itemHeight, heightMeasureSpec));
        }
    }
}
