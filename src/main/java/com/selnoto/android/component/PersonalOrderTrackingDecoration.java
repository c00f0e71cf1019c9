/*
 * Draws a vertical timeline to the left of a LinearLayoutManager list. getItemOffsets reserves a
 * left gutter twice offsetSize wide plus offsetSize above and below each row. onDraw places a
 * ringed dot in that gutter for every visible row, joins neighbouring dots with lines, and runs
 * the line off screen at either end when more items lie beyond.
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

public class PersonalOrderTrackingDecoration extends RecyclerView.ItemDecoration {
    private final int offset = 24;

    private Paint mDarkPaint;
    private Paint mLightPaint;

    public PersonalOrderTrackingDecoration(Context context) {
        mDarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDarkPaint.setColor(context.getResources().getColor(R.color.main_color));

        mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLightPaint.setColor(context.getResources().getColor(R.color.main_color_light));

        // setColor also sets alpha from the colour, so the alpha of 90 out of 255 must come after
        // it.
        mLightPaint.setAlpha(90);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int offsetSize = DensityUtil.dip2px(parent.getContext(), offset);
        // With offsetSize 72 px a row gets 144 px on the left and 72 px above and below.
        outRect.set(offsetSize * 2, offsetSize, 0, offsetSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int offsetSize = DensityUtil.dip2px(parent.getContext(), offset);

        List<Point> itemPointList = new LinkedList<Point>();
        int childCount = parent.getChildCount();

        // The cast requires a LinearLayoutManager; its visible positions decide the open line ends
        // below.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The dot sits half offsetSize left of the row's margin box and half offsetSize below
            // its top, so 36 px for offsetSize 72.
            int x = child.getLeft() - params.leftMargin - (offsetSize / 2);
            int y = child.getTop() - params.topMargin + (offsetSize / 2);

            itemPointList.add(new Point(x, y));
        }

        for (int i = 0; i < itemPointList.size(); i++) {
            Point point = itemPointList.get(i);
            if (i == 0) {
                // The line runs up to the canvas top only when adapter item 0 is scrolled away.
                if (layoutManager.findFirstVisibleItemPosition() != 0) {
                    c.drawLine(point.x, point.y, point.x, 0, mDarkPaint);
                }
            }
            if (i == (itemPointList.size() - 1)) {
                if (layoutManager.findLastVisibleItemPosition() != layoutManager.getItemCount() - 1) {
                    c.drawLine(point.x, point.y, point.x, c.getHeight(), mDarkPaint);
                }
            }
            // Each line is drawn before the next point's circles, so they cover its end.
            if (i < (itemPointList.size() - 1)) {
                Point nextPoint = itemPointList.get(i + 1);
                c.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, mDarkPaint);
            }

            // Radii offsetSize/2 and offsetSize/3.5, e.g. 36 and about 20.6 px for offsetSize 72.
            c.drawCircle(point.x, point.y, offsetSize / 2, mLightPaint);
            c.drawCircle(point.x, point.y, (float) (offsetSize / 3.5), mDarkPaint);
        }
    }
}
