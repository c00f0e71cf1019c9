/*
 * Draws solid dividers between RecyclerView items, choosing the layout by layout manager. A
 * multi-span GridLayoutManager gets spacing on all four sides of each cell. A LinearLayoutManager,
 * including a one-span grid since GridLayoutManager extends it, gets one line after every item
 * except the last. getItemOffsets reserves the space, and onDraw paints mPaint into those reserved
 * strips, reading their sizes back from the layout manager's decoration insets. The edge helpers
 * derive each cell's row and column from its adapter position and the span count.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.prireno.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    /**
     * This is the divider thickness in pixels. The three-argument constructor replaces this
     * default with the dp size converted for the screen density.
     */
    private int mItemSize = 1;

    public DividerItemDecoration(Context context) {
        // The default is a 1 dp line in the app's line color.
        this(context, 1, context.getResources().getColor(R.color.line));
    }
    public DividerItemDecoration(Context context, int supItemSize, int supColor) {
        // For example, 1 dp on a density-3 screen becomes 3 px. The int cast truncates, so a
        // result below 1 px becomes 0 and no space is reserved.
        mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, supItemSize, context.getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(supColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A transparent color skips drawing entirely, so the reserved offsets stay as blank gaps.
        if (mPaint.getColor() == Color.TRANSPARENT){
            return;
        }
        int childCount = parent.getChildCount();
        // The span-count check sends one-span grids to the linear branch below, because
        // GridLayoutManager is a LinearLayoutManager.
        if (parent.getLayoutManager() instanceof GridLayoutManager && ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1){
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each strip's thickness comes from the layout manager's stored decoration size.
                // For grids that is half of mItemSize per side, as set in getItemOffsets, so the
                // halves of two neighbouring cells together make one full divider.
                if (!isTopChild(child, parent)){
                    int left = child.getLeft() - layoutParams.leftMargin - layoutManager.getLeftDecorationWidth(child);
                    int right = child.getRight() + layoutParams.rightMargin + layoutManager.getRightDecorationWidth(child);
                    // The top strip sits just above the child's top margin and spans the left and
                    // right decoration widths, so the corners are filled.
                    int bottom = child.getTop() - layoutParams.topMargin;
                    int top = bottom - layoutManager.getTopDecorationHeight(child);
                    c.drawRect(left, top, right, bottom, mPaint);
                }

                // The last item is excluded, so no strip is drawn below the final cell even when
                // that cell is not in the bottom row.
                if (!isBottomChild(child, parent) && !isLastChild(child, parent)){
                    int left = child.getLeft() - layoutParams.leftMargin - layoutManager.getLeftDecorationWidth(child);
                    int right = child.getRight() + layoutParams.rightMargin + layoutManager.getRightDecorationWidth(child);
                    int top = child.getBottom() + layoutParams.bottomMargin;
                    int bottom = top + layoutManager.getBottomDecorationHeight(child);
                    c.drawRect(left, top, right, bottom, mPaint);
                }

                // Vertical strips cover the full height, including the top and bottom decorations,
                // and overlap the horizontal strips at the corners.
                if (!isLeftChild(child, parent)){
                    int top = child.getTop() - layoutParams.topMargin - layoutManager.getTopDecorationHeight(child);
                    int bottom = child.getBottom() + layoutParams.bottomMargin + layoutManager.getBottomDecorationHeight(child);
                    int right = child.getLeft() - layoutParams.leftMargin;
                    int left = right - layoutManager.getLeftDecorationWidth(child);
                    c.drawRect(left, top, right, bottom, mPaint);
                }

                if (!isRightChild(child, parent) && !isLastChild(child, parent)){
                    int top = child.getTop() - layoutParams.topMargin - layoutManager.getTopDecorationHeight(child);
                    int bottom = child.getBottom() + layoutParams.bottomMargin + layoutManager.getBottomDecorationHeight(child);
                    int left = child.getRight() + layoutParams.rightMargin;
                    int right = left + layoutManager.getRightDecorationWidth(child);
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }
        }else if (parent.getLayoutManager() instanceof LinearLayoutManager) {//只需要绘制分割线就可以了
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int orientation = linearLayoutManager.getOrientation();
            // In a vertical list the line is drawn under each child across its width plus side
            // margins. Its height is the bottom decoration, which is zero for the last item.
            if (orientation == LinearLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                    int left = childAt.getLeft() - params.leftMargin;
                    int right = childAt.getRight() + params.rightMargin;
                    int top = childAt.getBottom() + params.bottomMargin;
                    int bottom = top + linearLayoutManager.getBottomDecorationHeight(childAt);
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                    int top = childAt.getTop() - params.topMargin;
                    int bottom = childAt.getBottom() + params.bottomMargin;
                    // Horizontal lists draw the line to the right of each child instead, with its
                    // width taken from the right decoration.
                    int left = childAt.getRight() + params.rightMargin;
                    int right = left + linearLayoutManager.getRightDecorationWidth(childAt);
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager && ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1){
            // Halving uses integer division, so an odd size loses a pixel. For example, 3 px
            // becomes 1 px per side, and two neighbours leave a 2 px gap.
            int halfItemSize = mItemSize / 2;
            outRect.set(halfItemSize, halfItemSize, halfItemSize, halfItemSize);
        }else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // The last item gets no offset set here, so no divider space follows the final item.
            if (!isLastChild(view, parent)) {
                int orientation = linearLayoutManager.getOrientation();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    outRect.set(0, 0, 0, mItemSize);
                } else {
                    outRect.set(0, 0, mItemSize, 0);
                }
            }
        }

    }

    private boolean isLastChild(View child, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // This compares against the layout manager's item count. With 5 items, only position 4
        // counts as last.
        return layoutManager.getPosition(child) == layoutManager.getItemCount() - 1;
    }

    private boolean isLeftChild(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            return getChildColumn(child, parent) == 0;
        } else {
            return getChildRow(child, parent) == 0;
        }
    }

    private boolean isRightChild(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            return getChildColumn(child, parent) == layoutManager.getSpanCount() - 1;
        } else {
            // The last row is taken as (itemCount - 1) / spanCount. For example, 10 items in 3
            // spans gives index 3, the row holding item 9.
            return getChildRow(child, parent) == (layoutManager.getItemCount() - 1) / layoutManager.getSpanCount();
        }
    }

    private boolean isTopChild(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            return getChildRow(child, parent) == 0;
        } else {
            return getChildColumn(child, parent) == 0;
        }
    }

    private boolean isBottomChild(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // For example, 7 items in 2 spans gives 6 / 2 = 3, so only a child in row 3 (position
            // 6) is the bottom row.
            return getChildRow(child, parent) == (layoutManager.getItemCount() - 1) / layoutManager.getSpanCount();
        } else {
            return getChildColumn(child, parent) == layoutManager.getSpanCount() - 1;
        }
    }

    private int getChildRow(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        // The row is the adapter position divided by the span count, and the column is the
        // remainder. For example, position 7 with 3 spans is row 2, column 1. This arithmetic
        // treats every item as one span wide.
        return parent.getChildAdapterPosition(child) / layoutManager.getSpanCount();
    }

    private int getChildColumn(View child, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        return parent.getChildAdapterPosition(child) % layoutManager.getSpanCount();
    }
}
