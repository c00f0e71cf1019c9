/*
 * Gives RecyclerView items spacing and paints that spacing as divider bands. getItemOffsets
 * reserves the space, and onDraw fills exactly the reserved decoration sizes read back from the
 * layout manager, so the two must agree. Grids with more than one span get half of firstSpacing on
 * every side and bands only between cells. Linear lists use middleSpacing before the first item,
 * firstSpacing between items and lastSpacing after the last, with bands trimmed by insetStart and
 * insetEnd. A one-span GridLayoutManager takes the linear path because it extends
 * LinearLayoutManager; other layout managers get no offsets or drawing.
 */
package com.dalnelix.lib.widget;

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

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Used by RowDividerDecoration, ColumnDividerDecoration and the one-argument constructor.
     */
    protected static final int DEFAULT_DIVIDER_COLOR = Color.parseColor("#f2f2f2");
    private Paint dividerPaint;
    /**
     * Kept so setters can convert through DensityUtil.dpToPx like the constructor.
     */
    private Context context;

    /***
     * 线性布局中分隔线两端的缩进距离
     */
    private int insetStart;
    private int insetEnd;

    /**
     * item之间的间距，网格布局中四周各取一半
     */
    private int firstSpacing;

    /**
     * 首个item前方的边距
     */
    private int middleSpacing;

    /**
     * 末尾item后方的边距
     */
    private int lastSpacing;

    /**
     * 设置item的间距及分隔线样式，尺寸均以dp为单位
     *
     * @param firstSpacing  item之间的间距，网格布局中四周各取一半
     * @param middleSpacing 首个item前方的边距
     * @param lastSpacing   末尾item后方的边距
     * @param dividerColor  分隔线颜色
     * @param insetStart    分隔线头部的缩进
     * @param insetEnd      分隔线末尾的缩进
     */
    public ItemDividerDecoration(Context context, int firstSpacing, int middleSpacing, int lastSpacing,
                                 @ColorInt int dividerColor, int insetStart, int insetEnd) {
        this.context = context;
        // Every size passes through DensityUtil.dpToPx once and is stored in pixels; onDraw and
        // getItemOffsets use the stored values as they are.
        this.firstSpacing = DensityUtil.dpToPx(context, firstSpacing);
        this.middleSpacing = DensityUtil.dpToPx(context, middleSpacing);
        this.lastSpacing = DensityUtil.dpToPx(context, lastSpacing);

        // FILL style because dividers are drawn as rectangles covering the gap.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);

        this.insetStart = DensityUtil.dpToPx(context, insetStart);
        this.insetEnd = DensityUtil.dpToPx(context, insetEnd);
    }

    public ItemDividerDecoration(Context context) {
        // Defaults: 1 dp between items, nothing at the ends, the default colour and no inset.
        this(context, 1, 0, 0, DEFAULT_DIVIDER_COLOR, 0, 0);
    }

    /**
     * 设置item默认的通用边距
     */
    public ItemDividerDecoration setSpacing(int px) {
        // The argument goes through dpToPx, as in the constructor, and the result is copied into
        // all three spacings.
        firstSpacing = DensityUtil.dpToPx(context, px);
        middleSpacing = firstSpacing;
        lastSpacing = firstSpacing;
        return this;
    }

    /**
     * 设置item之间的间距
     */
    public ItemDividerDecoration setFirstSpacing(int px) {
        this.firstSpacing = DensityUtil.dpToPx(context, px);
        return this;
    }

    /**
     * 设置首个item前方的边距
     */
    public ItemDividerDecoration setMiddleSpacing(int px) {
        this.middleSpacing = DensityUtil.dpToPx(context, px);
        return this;
    }

    /**
     * 设置末尾item后方的边距
     */
    public ItemDividerDecoration setLastSpacing(int px) {
        this.lastSpacing = DensityUtil.dpToPx(context, px);
        return this;
    }

    /**
     * 设置item分隔线的颜色
     *
     * @param color 颜色值
     */
    public ItemDividerDecoration setDividerColor(@ColorInt int color) {
        // Changes the shared paint, so the next onDraw uses the new colour for every band.
        this.dividerPaint.setColor(color);
        return this;
    }

    public ItemDividerDecoration setUniformInsets(int px) {
        // Calls setEdgeInsets virtually, so subclass overrides of it run here.
        return setEdgeInsets(px, px);
    }

    public ItemDividerDecoration setEdgeInsets(int insetStart, int insetEnd) {
        // Insets take effect only in the linear branch of onDraw; grids ignore them.
        this.insetStart = DensityUtil.dpToPx(context, insetStart);
        this.insetEnd = DensityUtil.dpToPx(context, insetEnd);
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        View itemView = null;
        RecyclerView.LayoutParams layoutParams = null;

        // The grid path needs more than one span; a one-span grid is handled by the linear branch
        // below.
        if ((parent.getLayoutManager() instanceof GridLayoutManager) &&
                ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1) {

            for (int index = 0; index < childCount; index++) {
                itemView = parent.getChildAt(index);
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                // 绘制上方中间的边界
                if (!isTopEdge(itemView, parent)) {
                    int lineTop;
                    int lineLeft = itemView.getLeft() - layoutParams.leftMargin - layoutManager.getLeftDecorationWidth(itemView);
                    int lineRight = itemView.getRight() + layoutParams.rightMargin + layoutManager.getRightDecorationWidth(itemView);
                    // The band runs from the cell's top margin up by its top decoration height,
                    // across the full decorated width; with firstSpacing 10 px that is 5 px, the
                    // lower half of the gap above.
                    lineTop = itemView.getTop() - layoutParams.topMargin;
                    int lineBottom = lineTop - layoutManager.getTopDecorationHeight(itemView);
                    c.drawRect(lineLeft, lineBottom, lineRight, lineTop, dividerPaint);
                }
                // 绘制下方中间的边界
                if (!isBottomEdge(itemView, parent) && !isLastItem(itemView, parent)) {
                    int lineTop;
                    int lineBottom;
                    int lineLeft = itemView.getLeft() - layoutParams.leftMargin - layoutManager.getLeftDecorationWidth(itemView);
                    int lineRight = itemView.getRight() + layoutParams.rightMargin + layoutManager.getRightDecorationWidth(itemView);
                    lineTop = itemView.getBottom() + layoutParams.bottomMargin;
                    lineBottom = lineTop + layoutManager.getBottomDecorationHeight(itemView);
                    c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);
                }
                // 绘制左侧中间的边界
                if (!isLeftEdge(itemView, parent)) {
                    // Vertical extents include the top and bottom decoration heights, so side
                    // bands also cover the corners where gaps cross.
                    int lineTop = itemView.getTop() - layoutParams.topMargin - layoutManager.getTopDecorationHeight(itemView);
                    int lineBottom = itemView.getBottom() + layoutParams.bottomMargin + layoutManager.getBottomDecorationHeight(itemView);
                    int lineRight = itemView.getLeft() - layoutParams.leftMargin;
                    int lineLeft = lineRight - layoutManager.getLeftDecorationWidth(itemView);
                    c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);
                }
                // 绘制右边中间的边界
                if (!isRightEdge(itemView, parent) &&
                        !isLastItem(itemView, parent)) {
                    int lineTop = itemView.getTop() - layoutParams.topMargin - layoutManager.getTopDecorationHeight(itemView);
                    int lineBottom = itemView.getBottom() + layoutParams.bottomMargin + layoutManager.getBottomDecorationHeight(itemView);
                    int lineLeft = itemView.getRight() + layoutParams.rightMargin;
                    int lineRight = lineLeft + layoutManager.getRightDecorationWidth(itemView);
                    c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);
                }
            }
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int orientation = layoutManager.getOrientation();

            if (orientation == LinearLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    itemView = parent.getChildAt(i);
                    layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                    // Insets shorten the band at both ends along the item's width.
                    float lineLeft = itemView.getLeft() - layoutParams.leftMargin + insetStart;
                    float lineRight = itemView.getRight() + layoutParams.rightMargin - insetEnd;
                    // The band fills the item's bottom decoration height, the space getItemOffsets
                    // reserved, so for the last item with lastSpacing 0 it has zero height.
                    float lineTop = itemView.getBottom() + layoutParams.bottomMargin;
                    float lineBottom = lineTop + layoutManager.getBottomDecorationHeight(itemView);
                    c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);

                    // Index 0 is the first attached child, not necessarily adapter position 0, so
                    // after scrolling this top band is drawn above whichever row is first on
                    // screen; its height is that row's top decoration, which this class sets only
                    // for the first item.
                    if (i == 0) {
                        lineBottom = itemView.getTop() - layoutParams.topMargin;
                        lineTop = lineBottom - layoutManager.getTopDecorationHeight(itemView);
                        c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);
                    }
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    itemView = parent.getChildAt(i);
                    layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                    // Horizontal lists mirror the vertical case: insets trim the band's top and
                    // bottom, and the band fills each item's right decoration width.
                    float lineTop = itemView.getTop() - layoutParams.topMargin + insetStart;
                    float lineBottom = itemView.getBottom() + layoutParams.bottomMargin - insetEnd;
                    float lineLeft = itemView.getRight() + layoutParams.rightMargin;
                    float lineRight = lineLeft + layoutManager.getRightDecorationWidth(itemView);
                    c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);

                    // Same first-child rule on the left side; the band reuses the inset top and
                    // bottom computed above.
                    if (i == 0) {
                        lineRight = itemView.getLeft() - layoutParams.leftMargin;
                        lineLeft = lineRight - layoutManager.getLeftDecorationWidth(itemView);
                        c.drawRect(lineLeft, lineTop, lineRight, lineBottom, dividerPaint);
                    }
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int offsetLeft = 0;
        int offsetTop = 0;
        int offsetRight = 0;
        int offsetBottom = 0;

        if ((parent.getLayoutManager() instanceof GridLayoutManager) &&
                ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() > 1) {
            // Each side gets half of firstSpacing, so neighbours are firstSpacing apart and outer
            // edges get half that; integer division turns an odd 5 px into 2 per side and a 4 px
            // gap.
            offsetLeft = firstSpacing / 2;
            offsetTop = firstSpacing / 2;
            offsetRight = firstSpacing / 2;
            offsetBottom = firstSpacing / 2;
            outRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // Counted from the RecyclerView state, while isFirstItem and isLastItem use the layout
            // manager's position and item count.
            int itemCount = state.getItemCount();
            int orientation = layoutManager.getOrientation();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // A single item takes middleSpacing before it and lastSpacing after it; this case
                // is checked first because item 0 would also match isFirstItem and get
                // firstSpacing instead.
                if (itemCount == 1) {
                    offsetTop = middleSpacing;
                    offsetBottom = lastSpacing;
                } else if (isFirstItem(view, parent)) {
                    offsetTop = middleSpacing;
                    offsetBottom = firstSpacing;
                } else if (isLastItem(view, parent)) {
                    offsetBottom = lastSpacing;
                } else {
                    offsetBottom = firstSpacing;
                }
            } else {
                // Horizontal lists apply the same rules on the left and right sides.
                if (itemCount == 1) {
                    offsetLeft = middleSpacing;
                    offsetRight = lastSpacing;
                } else if (isFirstItem(view, parent)) {
                    offsetLeft = middleSpacing;
                    offsetRight = firstSpacing;
                } else if (isLastItem(view, parent)) {
                    offsetRight = lastSpacing;
                } else {
                    offsetRight = firstSpacing;
                }
            }
            outRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
    }

    /**
     * 判断是否第一个Item
     *
     * @param view   item对应的view
     * @param parent RecycleView
     * @return true or false
     */
    private boolean isFirstItem(View view, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Uses the layout manager's position for the view, so only position 0 counts as first.
        int position = layoutManager.getPosition(view);
        return position == 0;
    }

    /**
     * 判断是否最后一个item
     *
     * @param view   item对应的view
     * @param parent RecycleView
     * @return true or false
     */
    private boolean isLastItem(View view, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int position = layoutManager.getPosition(view);
        // getItemCount here is the adapter's item count, not the attached children, so only the
        // final adapter item matches.
        int childCount = layoutManager.getItemCount();
        return position == childCount - 1;
    }

    /**
     * 是否位于表格左侧
     */
    private boolean isLeftEdge(View itemView, RecyclerView parent) {
        // In a horizontal grid the spans run vertically, so position / spanCount (getRowIndex)
        // counts along the x axis and 0 marks the left edge.
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        if (orientation == LinearLayoutManager.VERTICAL) {
            int column = getColumnIndex(itemView, parent);
            return column == 0;
        }
        int row = getRowIndex(itemView, parent);
        return row == 0;
    }

    /**
     * 是否位于表格右侧
     */
    private boolean isRightEdge(View itemView, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();

        if (orientation == LinearLayoutManager.VERTICAL) {
            int column = getColumnIndex(itemView, parent);
            // In a vertical grid this is the last span column, for example column 2 of 3.
            return column == layoutManager.getSpanCount() - 1;
        }

        int row = getRowIndex(itemView, parent);
        // Index of the last row: with 10 items and 3 spans this is 3; with 9 items it is 2.
        int totalRow = (layoutManager.getItemCount() - 1) / layoutManager.getSpanCount();
        return row == totalRow;
    }

    /**
     * 是否位于表格上方
     */
    private boolean isTopEdge(View itemView, RecyclerView parent) {
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        if (orientation == LinearLayoutManager.VERTICAL) {
            int row = getRowIndex(itemView, parent);
            return row == 0;
        }
        // In a horizontal grid, position % spanCount is the vertical slot, so 0 marks the top.
        int column = getColumnIndex(itemView, parent);
        return column == 0;
    }

    /**
     * 是否位于表格下方
     */
    private boolean isBottomEdge(View itemView, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();
        if (orientation == LinearLayoutManager.VERTICAL) {
            int row = getRowIndex(itemView, parent);
            // Last row index: 7 items in 3 spans gives (7-1)/3 = 2, so position 6 is on the bottom
            // edge.
            int totalRow = (layoutManager.getItemCount() - 1) / layoutManager.getSpanCount();
            return row == totalRow;
        }
        int column = getColumnIndex(itemView, parent);
        return column == layoutManager.getSpanCount() - 1;
    }

    private int getRowIndex(View itemView, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        // Treats every item as one span wide; position 7 with 3 spans is row 2, and getColumnIndex
        // gives column 1.
        return parent.getChildAdapterPosition(itemView) / layoutManager.getSpanCount();
    }

    private int getColumnIndex(View itemView, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        return parent.getChildAdapterPosition(itemView) % layoutManager.getSpanCount();
    }
}
