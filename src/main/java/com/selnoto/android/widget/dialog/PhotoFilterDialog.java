/*
 * Lets the user pick photo tags from a grid where each category with subtags spans a full row,
 * followed by its subtags four to a row. buildItems flattens the tag tree once into allItems.
 * FilterAdapter renders that list and adds or removes FilterItems in selectedItems on tap. Clear
 * empties the selection, OK hands selectedItems to the listener and closes, and showWithSelection
 * preloads a selection before showing.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.common.mini.domain.MiniPhotoTag;

import java.util.ArrayList;
import java.util.List;

public class PhotoFilterDialog extends ActivityDialog implements View.OnClickListener {
    private RecyclerView filterList;
    private List<MiniPhotoTag> tags;
    /**
     * Flat display list in which each category item is directly followed by its subtags. It is
     * built once in the constructor.
     */
    private List<FilterItem> allItems;
    /**
     * Current selection, matched by FilterItem.equals on type and tag id, so equal items from a
     * caller's list count as selected.
     */
    private List<FilterItem> selectedItems;
    private OnFilterConfirmListener confirmListener;

    public PhotoFilterDialog(Context context, List<MiniPhotoTag> miniPhotoTags, OnFilterConfirmListener listener) {
        super(context, R.style.PhotoMainFilter);
        tags = miniPhotoTags;
        confirmListener = listener;
        // Items are built in the constructor rather than in onCreate, so showWithSelection can
        // fill selectedItems before the first show.
        buildItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_main_select_filter);
        filterList = (RecyclerView) findViewById(R.id.rv_tag);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A span of 4 in a 4-column grid gives each category its own row; each tag takes
                // one column.
                return allItems.get(position).getType() == FilterItem.TYPE_CATEGORY ? 4 : 1;
            }
        });
        filterList.setLayoutManager(gridLayoutManager);
        filterList.setAdapter(new FilterAdapter());
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * Only one level is flattened. A top tag whose subtag list is null or empty is dropped
     * entirely, and deeper subtags are not shown. For example, tags A{a1,a2} and B{} yield [A, a1,
     * a2].
     */
    private void buildItems() {
        allItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        for (MiniPhotoTag tag : tags) {
            if (tag.getTags() != null && !tag.getTags().isEmpty()) {
                // category
                allItems.add(new FilterItem(tag, FilterItem.TYPE_CATEGORY));
                // tags
                for (MiniPhotoTag subTag : tag.getTags()) {
                    allItems.add(new FilterItem(subTag, FilterItem.TYPE_TAG));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_clear:
                selectedItems.clear();
                // Rebinding makes every tag view drop its selected state, since binding reads it
                // from selectedItems.
                filterList.getAdapter().notifyDataSetChanged();
                break;
            case R.id.tv_ok:
                // The listener receives the live selectedItems list itself, which later Clear or
                // showWithSelection calls modify in place.
                confirmListener.onFilterConfirm(selectedItems);
                dismiss();
                break;
        }
    }

    public void showWithSelection(List<FilterItem> identity) {
        // filterList is null until onCreate has run, that is, before the first show; the
        // selection is copied in either way, and only a built list is told to rebind.
        selectedItems.clear();
        selectedItems.addAll(identity);
        if (filterList != null) {
            filterList.getAdapter().notifyDataSetChanged();
        }
        super.show();
    }

    private class FilterAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Any other view type gives null; getItemViewType only produces these two types.
         */
        @Nullable
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case FilterItem.TYPE_TAG:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_photo_main_filter_tag, parent, false), viewType);
                case FilterItem.TYPE_CATEGORY:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_photo_main_filter_tag_category, parent, false), viewType);
                default:
                    return null;
            }
        }

        public void bindItemHolder(ItemViewHolder holder, int position) {
            final FilterItem item = allItems.get(position);
            switch (holder.getItemViewType()) {
                case FilterItem.TYPE_TAG:
                    final TextView tagView = holder.getTextView(R.id.tv_tag);
                    tagView.setText(item.getTag().getName());
                    // Selected state is recomputed from selectedItems on every bind, because
                    // recycled holders keep the previous item's state.
                    tagView.setSelected(selectedItems.contains(item));
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's own selected flag decides the toggle, and selectedItems
                            // is updated to match. Since the flag was set from contains at bind
                            // time, an item is not added twice.
                            if (tagView.isSelected()) {
                                // to normal
                                tagView.setSelected(false);
                                // remove uses equals, so it drops the first item with the same
                                // type and tag id.
                                selectedItems.remove(item);
                            } else {
                                // to selected
                                tagView.setSelected(true);
                                selectedItems.add(item);
                            }
                        }
                    });
                    break;
                case FilterItem.TYPE_CATEGORY:
                    holder.getTextView(R.id.tv_category).setText(item.getTag().getName());
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return allItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return allItems.get(position).getType();
        }
    }

    public class FilterItem {
        /**
         * These values also serve as the RecyclerView view types.
         */
        public static final int TYPE_CATEGORY = 2;
        public static final int TYPE_TAG = 1;
        private MiniPhotoTag tag;
        private int type;

        public FilterItem(MiniPhotoTag miniPhotoTag, int type) {
            this.tag = miniPhotoTag;
            this.type = type;
        }

        public MiniPhotoTag getTag() {
            return tag;
        }

        public void setTag(MiniPhotoTag tag) {
            this.tag = tag;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two items are equal when their type and tag id match, even if the tag objects differ.
         * Both tags must be non-null.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof FilterItem) {
                FilterItem other = (FilterItem) o;
                return other.getType() == getType()
                        && other.getTag().getId() == getTag().getId();
            }
            return false;
        }
    }

    /**
     * Receives the selection when OK is tapped.
     */
    public interface OnFilterConfirmListener {
        void onFilterConfirm(List<FilterItem> selectedItems);
    }
}
