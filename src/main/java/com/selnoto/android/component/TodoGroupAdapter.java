/*
 * Lists to-do groups in a RecyclerView behind a leading add row and marks the selected group.
 * Adapter positions are shifted by one: position 0 is the add row with a null item, and position n
 * maps to groups.get(n - 1). Clicking the add row calls the listener's onAddClick. Clicking a
 * group makes it the selection, rebinds every row and reports the group.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;

import java.util.List;

/**
 * 任务分组适配器
 */
public class TodoGroupAdapter extends BaseRecyclerAdapter<MiniToolTodoGroup> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;

    /**
     * Read by getItemCount and getItem; the same reference is handed to the base adapter.
     */
    private List<MiniToolTodoGroup> groups;
    private MiniToolTodoGroup selectedGroup;

    private OnGroupSelectListener listener;

    public TodoGroupAdapter(Context context, List<MiniToolTodoGroup> groups, OnGroupSelectListener listener) {
        super(context, groups);
        this.groups = groups;
        this.listener = listener;
    }

    /**
     * Returns this so it can be chained after construction; rebinding all rows moves the mark.
     */
    public TodoGroupAdapter setSelectedGroup(MiniToolTodoGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        // One extra row for the add entry, so three groups give four rows.
        return groups.size() + 1;
    }

    @Override
    @Nullable
    public MiniToolTodoGroup getItem(int position) {
        if (position == 0) {
            return null;
        }
        return groups.get(position - 1);
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniToolTodoGroup group, int position) {
        switch (holder.position) {
            case TYPE_ADD:
                break;
            case TYPE_ITEM:
                // Starts at 0, which is fully transparent. A null or unparsable color string
                // leaves it there, since Color.parseColor throws IllegalArgumentException on bad
                // input.
                int color = 0;
                if (group.getColor() != null) {
                    try {
                        color =  Color.parseColor(group.getColor());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                holder.getImageView(R.id.iv_color).setImageDrawable(new ColorTransitionDrawable(context.getResources().getDrawable(R.drawable.circle_black), color));
                holder.setText(R.id.tv_name, group.getTitle());
                // The mark shows only when a selection exists and its id equals this group's id.
                holder.getView(R.id.iv_select).setVisibility(selectedGroup != null && selectedGroup.getId() == group.getId() ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniToolTodoGroup group, int position) {
        switch (holder.position) {
            case TYPE_ADD:
                if (listener != null) {
                    listener.onAddClick();
                }
                break;
            case TYPE_ITEM:
                // Selecting replaces the previous choice, and the full refresh clears the old mark
                // before the listener hears of the new group.
                selectedGroup = group;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onGroupSelected(group);
                }
                break;
        }
    }

    @Override
    protected long getStableId(MiniToolTodoGroup item, int position) {
        // The add row has no item and gets -1; group rows use their id.
        return item == null ? -1 : item.getId();
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                return R.layout.fragment_wedding_task_group_add;
            case TYPE_ITEM:
                return R.layout.fragment_wedding_task_group_item;
        }
        // An unknown view type yields 0 instead of a layout.
        return 0;
    }

    @Override
    protected int getItemType(MiniToolTodoGroup item, int position) {
        // The type depends on position alone: row 0 is always the add row.
        if (position == 0) {
            return TYPE_ADD;
        }
        return TYPE_ITEM;
    }

    public interface OnGroupSelectListener {
        void onAddClick();

        void onGroupSelected(MiniToolTodoGroup group);
    }
}
