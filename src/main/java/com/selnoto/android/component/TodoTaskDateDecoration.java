/*
 * Groups a RecyclerView of MiniToolTodoTask items under date labels. getItemOffsets reserves a gap
 * of labelHeight above the first item, and below any item whose DateUtils.getDateType differs from
 * the type of the next item. onDraw then writes the matching label, centred horizontally, into
 * each gap. Date types 1 to 5 map to the names in labelNames; type 0 gets no label, although its
 * gap is still reserved. Both methods index the same tasks list, so it must match the adapter's
 * data during layout and drawing.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prireno.R;
import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.util.DateUtils;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodoTaskDateDecoration extends RecyclerView.ItemDecoration {
    /**
     * labelHeight and labelTextSize are converted to pixels once, and both are used to place the
     * text baseline.
     */
    private int labelHeight = DensityUtil.dp2px(27);
    private List<MiniToolTodoTask> tasks;
    private Paint paint;
    private int labelTextSize = DensityUtil.sp2px(12);
    /**
     * Maps date types 1 to 5 to label text; any other type has no entry.
     */
    private Map<Integer, String> labelNames;

    public TodoTaskDateDecoration(Context context, List<MiniToolTodoTask> tasks) {
        this.tasks = tasks;
        paint = new Paint();
        paint.setTextSize(labelTextSize);
        paint.setColor(context.getResources().getColor(R.color.text_black_unnameable));
        paint.setAntiAlias(true);
        labelNames = new HashMap<>();
        labelNames.put(1, "过去");
        labelNames.put(2, "今天");
        labelNames.put(3, "本周");
        labelNames.put(4, "本月");
        labelNames.put(5, "下月");
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewLayoutPosition();
            // Skips only this child; the remaining children are still drawn.
            if (position == RecyclerView.NO_POSITION || position >= tasks.size()) {
                continue;
            }
            // The type of the current item decides whether a label is drawn above it, and it is
            // compared with the next item's type.
            int type = DateUtils.getDateType(tasks.get(position).getExecuteTime());
            if (position == 0) {
                // Type 0 has no label, so nothing is drawn above the first item even though its
                // top gap was reserved.
                if (type != 0) {
                    // x centres the text: with a parent 1080 px wide and a label 120 px wide, x =
                    // 540 - 60 = 480.
                    float x = parent.getWidth() / 2 - paint.measureText(labelNames.get(type)) / 2;
                    // The baseline sits half a labelHeight above the item's top, inside the top
                    // gap.
                    c.drawText(labelNames.get(type), x, view.getTop() - labelHeight / 2, paint);
                }
                if (tasks.size() > 1) {
                    int nextType = DateUtils.getDateType(tasks.get(position + 1).getExecuteTime());// 与下一条记录的日期类型
                    if (nextType != type) {// 如果第一条与第二条既不是同一类型，绘制下一个日期
                        if (nextType == 0) {
                            // A following item of type 0 gets no label under this item.
                            continue;
                        }
                        float nextX = parent.getWidth() / 2 - paint.measureText(labelNames.get(nextType)) / 2;
                        // The baseline is the item's bottom plus its margin plus half the gap plus
                        // half the text size. With labelHeight 81 and labelTextSize 36 pixels and
                        // no margin, it lands 40 + 18 = 58 px below the item.
                        c.drawText(labelNames.get(nextType), nextX, view.getBottom() + layoutParams.bottomMargin + labelHeight / 2 + labelTextSize / 2, paint);
                    }
                }
            } else if (position < tasks.size() - 1) {
                // The last item has no successor, so nothing is drawn below it.
                int nextType = DateUtils.getDateType(tasks.get(position + 1).getExecuteTime());// 与下一条记录的日期类型
                if (nextType != type) {
                    if (nextType == 0) {
                        continue;
                    }
                    // The label is centred the same way as the first item's label.
                    float x = parent.getWidth() / 2 - paint.measureText(labelNames.get(nextType)) / 2;
                    c.drawText(labelNames.get(nextType), x, view.getBottom() + layoutParams.bottomMargin + labelHeight / 2 + labelTextSize / 2, paint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A child whose position is unknown or past the end of the list gets no offset.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= tasks.size()) {
            return;
        }
        int typeId = DateUtils.getDateType(tasks.get(adapterPosition).getExecuteTime());
        if (adapterPosition == 0) {
            // The first item always gets a top gap for its own label. It also gets a bottom gap
            // when the second item's type differs.
            if (tasks.size() > 1 && DateUtils.getDateType(tasks.get(adapterPosition + 1).getExecuteTime()) != typeId) {
                outRect.set(0, labelHeight, 0, labelHeight);
            } else {
                outRect.set(0, labelHeight, 0, 0);
            }
            return;
        }
        //上下分割的条件，就是相邻的两个条目不属于同一个分类
        if (adapterPosition < tasks.size() - 1 && typeId != DateUtils.getDateType(tasks.get(adapterPosition + 1).getExecuteTime())) {
            // Other items get only a bottom gap, and only when the next item's type differs,
            // including when that type is 0; the last item never gets one.
            outRect.set(0, 0, 0, labelHeight);
        }
    }


}
