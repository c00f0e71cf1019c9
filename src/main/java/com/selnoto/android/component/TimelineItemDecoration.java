/*
 * Draws a vertical timeline down the left side of a RecyclerView that uses a LinearLayoutManager.
 * Each item gets a dot in its left inset, and consecutive dots are joined by lines. The line runs
 * on to the top or bottom edge when more items lie beyond the visible ones. getItemOffsets
 * reserves the inset and onDraw, which paints beneath the items, places dots inside it. Both
 * convert the 24 dp size to pixels on every call.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import java.util.LinkedList;
import java.util.List;

public class TimelineItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerSize = 24;

    private Paint linePaint;
    private Paint dotPaint;

    public TimelineItemDecoration(Context context) {
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getResources().getColor(R.color.main_color));
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(context.getResources().getColor(R.color.main_color_light));
        // setAlpha comes after setColor because setColor replaces the alpha; 90 of 255 makes the
        // outer ring translucent.
        dotPaint.setAlpha(90);
    }


    @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int dividerSize = DensityUtil.dipToPx(parent.getContext(), this.dividerSize); // 视觉上items之间的间距高
            // The left inset is twice the size, and top and bottom equal it; with 48 px this gives
            // 96, 48, 0, 48.
            outRect.set(2 * dividerSize, dividerSize, 0, dividerSize);
        }


    /**
     * 在onDraw中添加了时间线的绘制
     */
    @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerSize = DensityUtil.dipToPx(parent.getContext(), this.dividerSize);

            List<Point> desPoints = new LinkedList<>();

            Point point; // 连接线的端点
        int count = parent.getChildCount();
            // The cast fails unless the layout manager is a LinearLayoutManager or a subclass.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // add左边圆点
                int dotCenterX = view.getLeft() - params.leftMargin;
                int dotCenterY = view.getTop() - params.topMargin + dividerSize / 2; // 中心y坐标
                // The dot centre sits half a size left of the item's outer left edge and half a
                // size below its outer top.
                point = new Point(dotCenterX - dividerSize / 2, dotCenterY); // 左端点
                desPoints.add(point);
            }
            // 绘制连接线
        int totalSize = desPoints.size();
            for (int i = 0; i < totalSize; i++) {
                point = desPoints.get(i);
                // The line runs up to y=0 only when an item exists above the first visible one.
                if (i == 0 && layoutManager.findFirstVisibleItemPosition() != 0) { // 上方还有item时
                c.drawLine(point.x, point.y, point.x, 0, linePaint); // 从第一个点画直线到顶部
                }
                // Likewise, the line runs to the canvas bottom only when items remain below the
                // last visible one.
                if (i == desPoints.size() - 1 && layoutManager.findLastVisibleItemPosition() != state.getItemCount() - 1) { // 最后一个
                c.drawLine(point.x, point.y, point.x, c.getHeight(), linePaint); // 从最后一个点画直线到底部
                }
                if (i < desPoints.size() - 1) { // 非最后一个点的话可以画连接线
                Point nextPoint = desPoints.get(i + 1);
                    c.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, linePaint);
                }
                // 半透明的外圆
            c.drawCircle(point.x, point.y, dividerSize / 2, dotPaint);
                // 内部实心点，与连接线同色
            c.drawCircle(point.x, point.y, (float) (dividerSize / 3.5), linePaint);
            }
        }
    }
