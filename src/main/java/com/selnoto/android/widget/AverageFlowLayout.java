/*
 * FlowLayout that puts a fixed number of items on each row and spreads them across it. The count
 * comes from index 2 of the GridLayout styleable and defaults to one per row. Before each measure
 * pass, markLineBreaks sets the new-line flag on the visible children, so the base layout starts a
 * new row at that count.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.prireno.R;

import org.apmem.tools.layouts.FlowLayout;

/**
 * <p/>
 * 对齐方式和一行的项目总数都已经固定的 FlowLayout
 */
public class AverageFlowLayout extends FlowLayout {

    /**
     * 每行项目数量
     */
    private int itemsPerRow = 1;

    public AverageFlowLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AverageFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AverageFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
            itemsPerRow = a.getInteger(2, itemsPerRow);
            a.recycle();
        }

        // An equal default weight for every child, plus horizontal fill gravity, is what spreads
        // the items of a row across its width.
        setWeightDefault(1);
        setGravity(Gravity.FILL_HORIZONTAL);
    }


    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Flags are recomputed before every measure, so adding, removing or hiding children takes
        // effect on the next layout.
        markLineBreaks();  // 进行换行标记
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 给项目设置换行标记，已达到限定 每行项目数量 的目的
     */
    private void markLineBreaks() {
        FlowLayout.LayoutParams p;

        int count = getChildCount();
        int itemsInCurrentRow = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                p = (FlowLayout.LayoutParams) child.getLayoutParams();
                // Example with 3 per row and 7 visible children: indices 3 and 6 start new lines.
                // GONE children are skipped and not counted. With itemsPerRow 0, every visible
                // child starts its own line.
                if (itemsInCurrentRow >= itemsPerRow) {
                    // Each visible child's flag is rewritten on every pass, so earlier marks do
                    // not linger after children are removed or hidden.
                    p.setNewLine(true);
                    itemsInCurrentRow = 0;
                } else {
                    p.setNewLine(false);
                }
                itemsInCurrentRow++;
            }
        }
    }
}
