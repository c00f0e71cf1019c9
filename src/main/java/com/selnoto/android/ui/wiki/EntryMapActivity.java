/*
 * Shows a two-column map of wiki entries: the left list holds the top-level entries passed in, and
 * the right list holds the child entries of the selected one. The starting selection comes from
 * the intent's position, and the left list scrolls to bring it into view. Tapping another entry on
 * the left updates CategoryAdapter's selection and then resets SecondLevelEntryAdapter. That
 * adapter reads the selected entry's children on every bind and count. The right list slides its
 * rows in with a staggered animation and remembers which children the user expanded until the
 * selection changes.
 */
package com.selnoto.android.ui.wiki;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.FirstLevelEntryView;
import com.selnoto.common.mini.domain.MiniWikiEntry;

import java.util.ArrayList;
import java.util.List;

public class EntryMapActivity extends ToolbarActivity {

    private RecyclerView categoryList;
    private RecyclerView entryList;
    /**
     * Top-level entries; both adapters index into this list by the selected position.
     */
    private List<MiniWikiEntry> entries;
    private CategoryAdapter categoryAdapter;
    private SecondLevelEntryAdapter secondLevelAdapter;
    private LinearLayoutManager entryLayoutManager;

    public static void start(Activity activity, ArrayList<MiniWikiEntry> entries, int position) {
        Intent intent = new Intent(activity, EntryMapActivity.class);
        // Taking an ArrayList lets the list go into the intent as a Serializable extra.
        intent.putExtra("entries", entries);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_map);
        initViews();
    }

    private void initViews() {
        entries = (List<MiniWikiEntry>) getIntent().getSerializableExtra("entries");
        final int position = getIntent().getIntExtra("position", 0);
        if (entries == null) {
            finish();
        }
        categoryList = findView(R.id.rv_categories);
        entryList = findView(R.id.rv_first_level_entries);

        categoryList.addItemDecoration(new RowDividerDecoration(this));
        entryLayoutManager = new LinearLayoutManager(this);
        // Despite its name, entryLayoutManager drives the category list. The child list gets its
        // own manager below.
        categoryList.setLayoutManager(entryLayoutManager);
        categoryAdapter = new CategoryAdapter(position);
        categoryList.setAdapter(categoryAdapter);
        // Posted so the check runs after the list has laid out its first rows. If the selected row
        // lies past the last visible one, the list scrolls so that row position-2 is at the top,
        // leaving two rows above the selection. For example, position 10 puts row 8 first.
        categoryList.post(new Runnable() {
            @Override
            public void run() {
                if (position > entryLayoutManager.findLastVisibleItemPosition()) {
                    entryLayoutManager.scrollToPositionWithOffset(position - 2, 0);
                }
            }
        });

        entryList.addItemDecoration(new ItemDividerDecoration(this, 6, 6, 6, 0, 0, 0));
        entryList.setLayoutManager(new LinearLayoutManager(this));
        secondLevelAdapter = new SecondLevelEntryAdapter();
        entryList.setAdapter(secondLevelAdapter);
    }

    /**
     * Left-list adapter. SecondLevelEntryAdapter reads its selectedPosition to decide which
     * entry's children to show.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        private int selectedPosition;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public CategoryAdapter(int defaultSelectedPosition) {
            selectedPosition = defaultSelectedPosition;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_wiki_entry_category, parent, false);
            return ItemViewHolder.from(itemView, viewType);
        }

        public void bindHolder(ItemViewHolder holder, final int position) {
            final TextView nameView = holder.getTextView(R.id.tv_name);
            final View indicatorView = holder.getView(R.id.indicator);
            nameView.setText(entries.get(position).getName());
            // Both states are set on every bind, because a recycled view may still show another
            // row's selection.
            if (selectedPosition == position) {
                ViewUtils.selectRecursively(nameView);
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.deselectRecursively(nameView);
                indicatorView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected does nothing, so the right list
                    // keeps its expanded rows.
                    if (selectedPosition == position) {
                        return;
                    }
                    final int lastSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    // The old row is updated in place when its view is on screen. Otherwise
                    // notifyItemChanged makes it rebind from selectedPosition later.
                    View lastSelectedView = categoryList.getLayoutManager().findViewByPosition(lastSelectedPosition);
                    if (lastSelectedView != null) {
                        ViewUtils.deselectRecursively(lastSelectedView.findViewById(R.id.tv_name));
                        lastSelectedView.findViewById(R.id.indicator).setVisibility(View.GONE);
                    } else {
                        notifyItemChanged(lastSelectedPosition);
                    }
                    // The tapped row's views are changed directly, since selectedPosition already
                    // points at it.
                    ViewUtils.selectRecursively((View) nameView);
                    indicatorView.setVisibility(View.VISIBLE);
                    // The reset makes the right list read the new selection's children and replay
                    // its entry animation.
                    secondLevelAdapter.resetAnimation();
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

    private class SecondLevelEntryAdapter extends RecyclerView.Adapter {

        /**
         * Position 0 is always the header, and every other position is a child entry.
         */
        private final int TYPE_HEADER = 1;
        private final int TYPE_NORMAL = 2;

        /**
         * Children that are currently expanded, kept here so a recycled row rebinds in the right
         * state. Cleared by resetAnimation.
         */
        private List<MiniWikiEntry> selectedEntries;

        private boolean animationFinished = false;
        /**
         * Highest position animated so far. Rows at or below it are shown without animation, so
         * scrolling back does not replay it.
         */
        private int maxAnimatedPosition = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        private SecondLevelEntryAdapter() {
            selectedEntries = new ArrayList<>();
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case TYPE_HEADER:
                    view = getLayoutInflater().inflate(R.layout.item_wiki_second_level_entry_header, parent, false);
                    return ItemViewHolder.from(view, viewType);
                case TYPE_NORMAL:
                    view = getLayoutInflater().inflate(R.layout.item_wiki_second_level_entry_normal, parent, false);
                    return ItemViewHolder.from(view, viewType);
            }
            // Never reached, since getItemViewType returns only the two types above.
            return null;
        }

        public void bindHolder(ItemViewHolder holder, final int position) {
            animateItem(holder.itemView, position);
            // Only holders whose position field equals TYPE_NORMAL bind an entry. The child index
            // is position-1 because of the header, so position 3 shows child 2.
            if (holder.position == TYPE_NORMAL) {
                MiniWikiEntry child = entries.get(categoryAdapter.getSelectedPosition()).getChildEntries().get(position - 1);
                FirstLevelEntryView entryView = holder.getView(R.id.second_level_entry_view);
                // The listener is set again on every bind, because the view may be reused for a
                // different child.
                entryView.setOnStateChangeListener(new FirstLevelEntryView.OnStateChangeListener() {
                    @Override
                    public void onExpand(MiniWikiEntry entry) {
                        selectedEntries.add(entry);
                    }

                    @Override
                    public void onCollapse(MiniWikiEntry entry) {
                        selectedEntries.remove(entry);
                    }
                });
                // Passes 1 when the child is not in selectedEntries and 2 when it is.
                entryView.bind(child, !selectedEntries.contains(child) ? 1 : 2);
            }
        }

        private void animateItem(View itemView, int position) {
            // Once any row's animation has ended, later binds skip animation until resetAnimation
            // clears the flag.
            if (animationFinished) {
                return;
            }
            // The header at position 0 never animates, because the check is strictly greater than
            // the starting value of 0.
            if (position > maxAnimatedPosition) {
                maxAnimatedPosition = position;
                itemView.setTranslationY(100);
                itemView.setAlpha(0);
                // Each row starts 100px lower and transparent, then eases back over 300ms after a
                // delay of 20ms per position, so row 5 starts after 100ms.
                itemView.animate().translationY(0).alpha(1).setStartDelay(position * 20).setInterpolator(new DecelerateInterpolator(2.0f)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationFinished = true;
                    }
                }).start();
            }
        }

        /**
         * Returns to the first-show state, forgets expanded children and rebinds every row.
         */
        public void resetAnimation() {
            animationFinished = false;
            maxAnimatedPosition = 0;
            selectedEntries.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // The selected entry's children plus one for the header, so 3 children give 4 rows.
            return entries.get(categoryAdapter.getSelectedPosition()).getChildEntries().size() + 1;
        }
    }
}
