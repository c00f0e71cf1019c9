/*
 * RecyclerView adapter that switches between a normal mode and an edit mode in which taps toggle
 * items in a selection list. Binding first applies a style for the mode and selection state, then
 * calls bindDataToView. Edit-mode taps update the selection, call the select or unselect hook,
 * then notify the listener; removeSelected deletes the chosen items from the data.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.view.View;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑的RecyclerAdapter
 */
public abstract class EditableRecyclerAdapter<T> extends AutoRecyclerAdapter<T> {

    public static final int NORMAL_MODE = 1;
    public static final int EDIT_MODE = 2;

    protected int mode;
    protected List<T> selectedList;

    private OnItemSelectListener<T> onItemSelectListener;

    public EditableRecyclerAdapter(Context context, List<T> dataList, int mode) {
        super(context, dataList);
        this.mode = mode;
        // In normal mode the selection list stays null until switchMode or setSelectedList
        // provides one.
        if (mode == EDIT_MODE) {
            selectedList = new ArrayList<T>();
        }
    }

    @Override
    public void onBindView(AutoViewHolder holder, T data, int position) {
        if (mode == NORMAL_MODE) {
            styleInNormalMode(holder, data, position);
        } else {
            // Membership uses equals, so equal items share their selected state.
            if (selectedList.contains(data)) {
                styleOnSelect(holder, data, position);
            } else {
                styleOnUnselect(holder, data, position);
            }
        }
        // Data is always bound after the style, so bindDataToView can override styling.
        bindDataToView(holder, data, position);
    }

    @Override
    protected void onItemClick(View itemV, T data, int position) {
        if (mode == EDIT_MODE) {
            if (selectedList.contains(data)) {
                selectedList.remove(data);
                onItemUnselect(itemV, data, position);
            } else {
                selectedList.add(data);
                onItemSelect(itemV, data, position);
            }
            // An edit-mode tap requires a listener set through setOnItemSelectListener first; it
            // receives the live selection list.
            onItemSelectListener.onItemSelect(selectedList);
        } else {
            onItemNormallyClick(itemV, data, position);
        }
    }

    /**
     * The selection list is kept across switches, so returning to edit mode restores earlier
     * picks.
     */
    public void switchMode() {
        if (mode == NORMAL_MODE) {
            mode = EDIT_MODE;
            if (selectedList == null) {
                selectedList = new ArrayList<T>();
            }
        } else {
            mode = NORMAL_MODE;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes matching items by equals, refreshes, then empties the selection. It does nothing in
     * normal mode.
     */
    public void removeSelected() {
        if (mode == EDIT_MODE) {
            for (T data : selectedList) {
                dataList.remove(data);
            }
            notifyDataSetChanged();
            selectedList.clear();
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> l) {
        onItemSelectListener = l;
    }

    public List<T> getSelectedList() {
        return selectedList;
    }

    protected abstract void styleInNormalMode(AutoViewHolder holder, T data, int position);

    protected abstract void styleOnSelect(AutoViewHolder holder, T data, int position);

    protected abstract void styleOnUnselect(AutoViewHolder holder, T data, int position);

    protected abstract void bindDataToView(AutoViewHolder holder, T data, int position);

    protected abstract void onItemSelect(View itemV, T data, int position);

    protected abstract void onItemUnselect(View itemV, T data, int position);

    protected abstract void onItemNormallyClick(View itemV, T data, int position);

    /**
     * Replaces the selection list as is; in edit mode it must not be null, because binding and
     * clicks read it.
     */
    public void setSelectedList(List<T> selectedList) {
        this.selectedList = selectedList;
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(List<T> selectedList);
    }

}
