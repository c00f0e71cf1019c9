/*
 * Recycler adapter base that switches between a normal mode and a multi-select mode. bindItem and
 * onItemClick pick the subclass hook from mode and from membership in selectedItems.
 * toggleEditMode flips the mode and rebinds every row, and deleteSelectedItems removes the chosen
 * items from the list.
 */
package com.selnoto.android.component;

import android.content.Context;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableListAdapter<T> extends BaseRecyclerAdapter<T> {
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SELECT = 2;

    protected int mode;

    private SelectionListener<T> selectionListener;
    /**
     * Stays null in normal mode until the first switch to select mode. contains and remove use
     * equals, so equal items count as one selection.
     */
    protected List<T> selectedItems;

    public SelectableListAdapter(Context context, List<T> items, int mode) {
        super(context, items);
        this.mode = mode;
        if (mode == MODE_SELECT) {
            this.selectedItems = new ArrayList<>();
        }
    }

    @Override
    public void bindItem(ItemViewHolder holder, T item, int position) {
        if (mode == MODE_NORMAL) {
            this.bindNormalItem(holder, item, position);
        } else {
            if (this.selectedItems.contains(item)) {
                this.bindSelectedItem(holder, item, position);
            } else {
                this.bindUnselectedItem(holder, item, position);
            }
        }

        this.bindItemExtras(holder, item, position);
    }

    /**
     * In select mode a click toggles membership and then passes the live list, not a copy, to the
     * listener; in normal mode it goes to onItemClicked.
     */
    @Override
    protected void onItemClick(ItemViewHolder holder, T item, int position) {
        if (this.mode == MODE_SELECT) {
            if (selectedItems.contains(item)) {
                this.selectedItems.remove(item);
                this.onItemDeselected(holder, item, position);
            } else {
                this.selectedItems.add(item);
                this.onItemSelected(holder, item, position);
            }

            if (this.selectionListener != null) {
                this.selectionListener.onSelectionChanged(this.selectedItems);
            }
        } else {
            this.onItemClicked(holder, item, position);
        }
    }

    /**
     * The selection is cleared in both directions, and every row is rebound so it shows the new
     * mode.
     */
    public void toggleEditMode() {
        if (this.mode == MODE_NORMAL) {
            this.mode = MODE_SELECT;
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
        } else {
            this.mode = MODE_NORMAL;
        }
        selectedItems.clear();
        this.notifyDataSetChanged();
    }

    public void deleteSelectedItems() {
        if (mode == MODE_SELECT) {
            // Each index is looked up just before its removal, so it accounts for the items
            // already removed. For example, selecting positions 1 and 3 notifies 1 and then 2.
            for (T item : this.selectedItems) {
                int position = this.items.indexOf(item);
                this.items.remove(item);
                this.notifyItemRemoved(position);
            }
            selectedItems.clear();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setSelectionListener(SelectionListener<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    protected abstract void bindNormalItem(ItemViewHolder holder, T item, int position);

    protected abstract void bindSelectedItem(ItemViewHolder holder, T item, int position);

    protected abstract void bindUnselectedItem(ItemViewHolder holder, T item, int position);

    protected abstract void onItemSelected(ItemViewHolder holder, T item, int position);

    protected abstract void onItemDeselected(ItemViewHolder holder, T item, int position);

    protected abstract void onItemClicked(ItemViewHolder holder, T item, int position);

    protected abstract void bindItemExtras(ItemViewHolder holder, T item, int position);

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the list without rebinding; passing null while in select mode makes bindItem and
     * onItemClick throw.
     */
    public void setSelectedItems(List<T> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public interface SelectionListener<T> {
        void onSelectionChanged(List<T> selectedItems);
    }
}
