/*
 * Item decoration that reserves space around RecyclerView items and paints that space in one
 * color, so the gaps look like divider lines. Sizes are given in dp and converted to pixels with
 * DensityUtil.dip2px, in the constructor or in the chainable setters that return this so
 * subclasses can wrap them. getItemOffsets decides how much space each item gets, and onDraw later
 * fills exactly that space by reading the decoration sizes back from the layout manager. Grids
 * with more than one span give every item a half gap on all four sides; linear lists use top,
 * middle and bottom sizes depending on whether the item is first or last in the adapter.
 */
package com.dalnelix.lib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    protected static final int DEFAULT_COLOR = Color.parseColor("#f2f2f2");
    private Context mContext;
    /**
     * Gap between neighbouring items in px; in grids each item gets half of it on every side.
     */
    private int mMiddleSize;
    /**
     * Gap before the first item in px: above it in vertical lists, left of it in horizontal ones.
     */
    private int mTopSize;
    /**
     * Gap after the last item in px: below it in vertical lists, right of it in horizontal ones.
     */
    private int mBottomSize;
    private Paint mPaint;
    /**
     * Inset in px that shortens linear-list lines at both ends; grid drawing does not use it.
     */
    private int mPadding;

    public DividerDecoration(Context context) {
        // Defaults: 1dp between items, no leading or trailing gap, default color, no inset.
        this(context, 1, 0, 0, DEFAULT_COLOR, 0);
    }

    public DividerDecoration allSize(int size) {
        // Sets all three gaps to the same converted size.
        mMiddleSize = mTopSize = mBottomSize = DensityUtil.dip2px(mContext, size);
        return this;
    }

    public DividerDecoration middleSize(int size) {
        mMiddleSize = DensityUtil.dip2px(mContext, size);
        return this;
    }

    public DividerDecoration topSize(int size) {
        mTopSize = DensityUtil.dip2px(mContext, size);
        return this;
    }

    public DividerDecoration bottomSize(int size) {
        mBottomSize = DensityUtil.dip2px(mContext, size);
        return this;
    }

    public DividerDecoration color(@ColorInt int color) {
        // Changes the shared Paint in place, so the new color shows at the next draw without a
        // relayout.
        mPaint.setColor(color);
        return this;
    }

    public DividerDecoration padding(int padding) {
        mPadding = DensityUtil.dip2px(mContext, padding);
        return this;
    }

    // 尺寸参数单位为 dp
    public DividerDecoration(Context context, int middleSize, int topSize, int bottomSize, @ColorInt int color, int padding) {
        // The context is kept so later setter calls can convert dp to px.
        mContext = context;
        mMiddleSize = DensityUtil.dip2px(context, middleSize);
        mTopSize = DensityUtil.dip2px(context, topSize);
        mBottomSize = DensityUtil.dip2px(context, bottomSize);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL); // 填充矩形

        mPadding = DensityUtil.dip2px(context, padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // 绘制分割线
        int childCount = parent.getChildCount();
        // The grid branch runs only with more than one span; a single-span GridLayoutManager falls
        // to the linear branch, since GridLayoutManager is a LinearLayoutManager.
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1) { // 网格布局
            for (int i = 0; i < childCount; i++) { // 每一个孩子都要单独画分割线
                View childView = parent.getChildAt(i);

                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();
                int left;
                int top;
                int right;
                int bottom;

                // 不在顶端：画上方横线
                if (!isTopChild(childView, parent)) {
                    // Horizontal lines stretch across the neighbouring decoration widths so they
                    // meet the vertical lines at the corners.
                    left = childView.getLeft()
                            - layoutParams.leftMargin
                            - gridLayoutManager.getLeftDecorationWidth(childView);

                    right = childView.getRight()
                            + layoutParams.rightMargin
                            + gridLayoutManager.getRightDecorationWidth(childView);

                    // The line fills the decoration strip above the child's top margin. With
                    // middleSize 2dp at density 2, which is 4px, each side gets 2px, so two rows
                    // meeting draw 2px + 2px = 4px.
                    bottom = childView.getTop() - layoutParams.topMargin;
                    top = bottom - gridLayoutManager.getTopDecorationHeight(childView);

                    c.drawRect(left, top, right, bottom, mPaint);
                }

                // 不在底端且不是最后一个：画下方横线
                if (!isBottomChild(childView, parent) && !isLastChild(childView, parent)) {
                    left = childView.getLeft()
                            - layoutParams.leftMargin
                            - gridLayoutManager.getLeftDecorationWidth(childView);
                    right = childView.getRight()
                            + layoutParams.rightMargin
                            + gridLayoutManager.getRightDecorationWidth(childView);

                    top = childView.getBottom() + layoutParams.bottomMargin;
                    bottom = top + gridLayoutManager.getBottomDecorationHeight(childView);

                    c.drawRect(left, top, right, bottom, mPaint);
                }

                // 不在最左边：画左侧竖线
                if (!isLeftChild(childView, parent)) {
                    top = childView.getTop() - layoutParams.topMargin - gridLayoutManager.getTopDecorationHeight(childView);
                    bottom = childView.getBottom() + layoutParams.bottomMargin + gridLayoutManager.getBottomDecorationHeight(childView);
                    // The vertical line's right edge is the child's left margin edge, and its
                    // width is the child's left decoration width.
                    right = childView.getLeft() - layoutParams.leftMargin;
                    left = right - gridLayoutManager.getLeftDecorationWidth(childView);

                    c.drawRect(left, top, right, bottom, mPaint);
                }

                // 不在最右边且不是最后一个：画右侧竖线
                if (!isRightChild(childView, parent) && !isLastChild(childView, parent)) {
                    top = childView.getTop() - layoutParams.topMargin - gridLayoutManager.getTopDecorationHeight(childView);
                    bottom = childView.getBottom() + layoutParams.bottomMargin + gridLayoutManager.getBottomDecorationHeight(childView);
                    left = childView.getRight() + layoutParams.rightMargin;
                    right = left + gridLayoutManager.getRightDecorationWidth(childView);

                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // In a vertical list each visible child paints the strip below it, so the strip above
            // a child is already covered by the previous child's bottom line.
            if (linearLayoutManager.getOrientation() == RecyclerView.VERTICAL) { // 垂直布局
                for (int i = 0; i < childCount; i++) {
                    View childView = parent.getChildAt(i);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();

                    // 画分隔线(矩形)
                    int left = childView.getLeft() - layoutParams.leftMargin + mPadding;
                    int right = childView.getRight() + layoutParams.rightMargin - mPadding;

                    int top = childView.getBottom() + layoutParams.bottomMargin;
                    int bottom = top + linearLayoutManager.getBottomDecorationHeight(childView);
                    c.drawRect(left, top, right, bottom, mPaint);

                    // Only the first visible child paints above itself. Unless it is adapter
                    // position 0, its top decoration height is 0 and this rectangle is empty.
                    if (i == 0) { // 第一个可见孩子上方的分隔线
                        bottom = childView.getTop() - layoutParams.topMargin;
                        top = bottom - linearLayoutManager.getTopDecorationHeight(childView);
                        c.drawRect(left, top, right, bottom, mPaint);
                    }
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    View childView = parent.getChildAt(i);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();

                    // 画分隔线(矩形)
                    int top = childView.getTop() - layoutParams.topMargin + mPadding;
                    int bottom = childView.getBottom() + layoutParams.bottomMargin - mPadding;

                    // In a horizontal list the line is the strip to the right of each child, inset
                    // at top and bottom by mPadding.
                    int left = childView.getRight() + layoutParams.rightMargin;
                    int right = left + linearLayoutManager.getRightDecorationWidth(childView);

                    c.drawRect(left, top, right, bottom, mPaint);

                    // Same rule as the vertical case: only the first visible child paints the
                    // strip on its left side.
                    if (i == 0) { // 第一个可见孩子左侧的分隔线
                        right = childView.getLeft() - layoutParams.leftMargin;
                        left = right - linearLayoutManager.getLeftDecorationWidth(childView);
                        c.drawRect(left, top, right, bottom, mPaint);
                    }
                }
            }
        }

    }

    /**
     * RecyclerView calls this for each item during layout; the sizes set here are what onDraw
     * reads back through the layout manager's decoration getters. For a layout manager of neither
     * kind, outRect is not set.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // item 和 item 之间的间距
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1) { // 网格布局，列大于 1
            // Two neighbours together make the full middle gap, and the outer border gets half.
            // For example 10px gives 5px per side, 10px between items and 5px at the edges; an odd
            // 5px gives 2px per side and 4px between items, because integer division drops the
            // remainder.
            int space = mMiddleSize / 2;
            outRect.set(space, space, space, space);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // 可能是水平的，可能是垂直的
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            if (linearLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // 垂直
                if (isFirstChild(view, parent)) {
                    top = mTopSize;
                    bottom = isLastChild(view, parent) ? mBottomSize : mMiddleSize;
                } else if (isLastChild(view, parent)) {
                    bottom = mBottomSize;
                } else {
                    bottom = mMiddleSize;
                }
            } else {
                // 水平
                if (isFirstChild(view, parent)) {
                    // The horizontal case reuses the top and bottom sizes for the left and right
                    // ends.
                    left = mTopSize;
                    right = isLastChild(view, parent) ? mBottomSize : mMiddleSize;
                } else if (isLastChild(view, parent)) {
                    right = mBottomSize;
                } else {
                    right = mMiddleSize;
                }
            }
            outRect.set(left, top, right, bottom);
        }
    }


    /**
     * 判断是否是第一个孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isFirstChild(View view, RecyclerView recyclerView) {
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        // getPosition returns the view's adapter position, so this means first in the data, not
        // first on screen.
        int position = mLayoutManager.getPosition(view);
        return position == 0;
    }

    /**
     * 判断是否是最后一个孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isLastChild(View view, RecyclerView recyclerView) {
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        // Compares against the adapter item count, so only the final data item matches, even when
        // it is scrolled into view.
        return mLayoutManager.getPosition(view) == mLayoutManager.getItemCount() - 1;
    }

    /**
     * 判断是否是最左边的孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isLeftChild(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // In a vertical grid items fill across a row first, so the screen column is position %
        // span. In a horizontal grid the roles swap, and getChildRow gives the screen column.
        if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) { // 垂直布局
            return getChildColumn(view, recyclerView) == 0;
        }
        return getChildRow(view, recyclerView) == 0;
    }

    /**
     * 判断是否是最右边的孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isRightChild(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) { // 垂直布局
            return getChildColumn(view, recyclerView) == (gridLayoutManager.getSpanCount() - 1);
        }
        // The last index is (itemCount - 1) / span; for example 7 items and 3 spans give 6 / 3 =
        // 2, which matches position 6 only.
        return getChildRow(view, recyclerView) == (gridLayoutManager.getItemCount() - 1) / gridLayoutManager.getSpanCount();
    }

    /**
     * 判断是否是最顶端的孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isTopChild(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) { // 垂直布局
            // Top means row 0 in a vertical grid and column slot 0 in a horizontal one, where
            // items fill downward first.
            return getChildRow(view, recyclerView) == 0;
        }
        return getChildColumn(view, recyclerView) == 0;
    }

    /**
     * 判断是否是最底端的孩子
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private boolean isBottomChild(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) { // 垂直布局
            // Uses the same arithmetic as the last-column check: with 7 items and 3 spans only
            // position 6 has row 2, so positions 4 and 5 in row 1 are not treated as bottom.
            return getChildRow(view, recyclerView) == (gridLayoutManager.getItemCount() - 1) / gridLayoutManager.getSpanCount();
        }
        return getChildColumn(view, recyclerView) == (gridLayoutManager.getSpanCount() - 1);
    }

    /**
     * 获取孩子所在行数
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private int getChildRow(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Integer division maps an adapter position to its row; this assumes each item takes
        // exactly one span. For example position 7 with 3 spans is row 2.
        return recyclerView.getChildAdapterPosition(view) / gridLayoutManager.getSpanCount();
    }

    /**
     * 获取孩子所在列数
     *
     * @param view         当前孩子
     * @param recyclerView 父容器
     */
    private int getChildColumn(View view, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The remainder gives the column; for example position 7 with 3 spans is column 1.
        return recyclerView.getChildAdapterPosition(view) % gridLayoutManager.getSpanCount();
    }
}
