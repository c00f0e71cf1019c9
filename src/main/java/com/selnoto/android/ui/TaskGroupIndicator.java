/*
 * Shows task groups as a horizontally scrollable row of titled items, one of them highlighted.
 * setData copies the list and rebuilds one inflated view per group. A click or a setSelect call
 * moves the highlight, gives the item a rounded background in the group's colour string, and
 * scrolls the item toward the centre. Child views share indices with groups, so the view at
 * position i shows groups[i].
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务分组指示器。内容过长时可左右滑动
 */

public class TaskGroupIndicator extends HorizontalScrollView {

    private LinearLayout container;

    private OnItemClickListener onItemClickListener;

    private List<MiniToolTodoGroup> groups;

    /**
     * Index of the highlighted child. It is reset to 0 when the data is cleared or rebuilt.
     */
    private int selectedIndex;

    public TaskGroupIndicator(Context context) {
        super(context);
        init();
    }

    public TaskGroupIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskGroupIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        groups = new ArrayList<>();

        setHorizontalScrollBarEnabled(false);

        //外层的layout, 左右留出padding，内容过长时可以滑动
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The wider right padding lets the last item scroll in from the edge. With clipping off,
        // items are still drawn inside the padding.
        container.setPadding(DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(56f), 0);
        container.setClipToPadding(false);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setData(@NonNull List<MiniToolTodoGroup> list) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not affect it.
        groups.clear();
        groups.addAll(list);
        // An empty list clears the old child views and resets the selection to its initial value.
        if (!groups.isEmpty()) {
            populateItems();
        } else {
            container.removeAllViews();
            selectedIndex = 0;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 让每一个view进入到container里
     */
    private void populateItems() {

        container.removeAllViews();

        for (final MiniToolTodoGroup group : groups) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_indicator_task_group, container, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(group.getTitle());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time. If groups holds equal entries, indexOf returns the
                    // first match.
                    int index = groups.indexOf(group);
                    setSelect(index);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(view);
        }
        // A rebuild always moves the highlight back to the first item.
        setSelect(0);
    }

    /**
     * 设置选中项
     */
    public void setSelect(int index) {
        //传入索引如果是负数就当做没传
        if (index < 0) {
            return;
        }

        // The old highlight is cleared first; after a rebuild, this is the new view at the old
        // index.
        View previous = container.getChildAt(selectedIndex);
        if (previous != null) {
            View previousTitle = previous.findViewById(R.id.tv_title);
            previousTitle.setBackground(null);
        }

        this.selectedIndex = index;

        float radius = DensityUtil.dp2px(13f);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        Paint paint = shapeDrawable.getPaint();
        // index must be below groups.size(), or get throws. Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse.
        MiniToolTodoGroup todoGroup = groups.get(selectedIndex);
        paint.setColor(Color.parseColor(todoGroup.getColor()));


        View view = container.getChildAt(selectedIndex);
        View selectedTitle = view.findViewById(R.id.tv_title);
        selectedTitle.setBackground(shapeDrawable);
        // 平滑滚动，使选中项居中
        smoothScrollBy(view.getRight() - view.getWidth() / 2 - getWidth() / 2 - getScrollX(), 0);
    }

    /**
     * 获取选中项
     */
    public int getSelect() {
        return this.selectedIndex;
    }

    /**
     * 条目点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
