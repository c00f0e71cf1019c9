/*
 * Shows a two-pane map of wiki categories: the category list on one side and, on the other, the
 * child entries of whichever category is selected. Both adapters read the same `entries` list
 * received from the launching intent. CategoryAdapter owns the selected index. ChildEntryAdapter
 * derives its row count and rows from that index, so every selection change must be followed by
 * `clearSelection()` to rebuild the child list. Child rows slide in with a staggered animation the
 * first time a category's list is shown.
 */
package com.selnoto.android.activity.wiki;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.adapter.SpaceItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.ui.FirstLevelEntryView;
import com.selnoto.common.mini.domain.MiniWikiEntry;

import java.util.ArrayList;
import java.util.List;

public class EntryMapActivity extends BaseActivity3 {

    private RecyclerView categoryRecyclerView;
    private RecyclerView entryRecyclerView;
    private ChildEntryAdapter childEntryAdapter;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager categoryLayoutManager;

    /**
     * Categories passed in by the caller; each element's child entries fill the second list, and
     * both adapters index into this same list.
     */
    private List<MiniWikiEntry> entries;

    /**
     * Passes the whole category list as a Serializable extra together with the index to select
     * first; `initViews` reads both back under the same keys.
     */
    public static void start(Activity context, ArrayList<MiniWikiEntry> list, int position) {
        Intent intent = new Intent(context, EntryMapActivity.class);
        intent.putExtra("entries", list);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_map);

        initViews();
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        // Unchecked cast back to a List, since the extra was written from an ArrayList in `start`.
        entries = (List<MiniWikiEntry>) getIntent().getSerializableExtra("entries");
        // Falls back to the first category when no index was supplied.
        final int position = getIntent().getIntExtra("position", 0);
        if (entries == null) {
            finish();
        }

        categoryRecyclerView = $(R.id.rv_categories);
        entryRecyclerView = $(R.id.rv_first_level_entries);

        categoryRecyclerView.addItemDecoration(new ItemDecoration(this));
        categoryLayoutManager = new LinearLayoutManager(this);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        // The adapter keeps the initial index as its selection, which ChildEntryAdapter then reads
        // to pick which children to show.
        categoryAdapter = new CategoryAdapter(position);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // Scroll the initially selected category into view if it lies below the visible area
        categoryRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the layout manager has laid out items before asking for the last
                // visible one; e.g. position 10 with item 7 last visible scrolls item 8 to the
                // top, leaving the selection two rows below it.
                if (position > categoryLayoutManager.findLastVisibleItemPosition()) {
                    categoryLayoutManager.scrollToPositionWithOffset(position - 2, 0);
                }
            }
        });

        // Spaces the child rows using the library decoration; the six numbers are passed as they
        // stand.
        entryRecyclerView.addItemDecoration(new SpaceItemDecoration(this, 6, 6, 6, 0, 0, 0));
        entryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created after the category adapter, because its item count reads
        // `categoryAdapter.getSelectedPosition()`.
        childEntryAdapter = new ChildEntryAdapter();
        entryRecyclerView.setAdapter(childEntryAdapter);
    }

    private class CategoryAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        /**
         * Index into `entries` of the highlighted category; ChildEntryAdapter reads it to choose
         * which children to list.
         */
        private int selectedPosition;

        public CategoryAdapter(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wiki_entry_category, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, final int position) {
            final TextView nameView = holder.findTextView(R.id.tv_name);
            final View indicator = holder.findView(R.id.indicator);

            nameView.setText(entries.get(position).getName());
            // Every bind sets both states explicitly, because recycled holders may still show the
            // highlight of another row.
            if (selectedPosition == position) {
                ViewUtils.highlight(nameView);
                indicator.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.unhighlight(nameView);
                indicator.setVisibility(View.GONE);
            }

            // `position` and the two views are captured per bind, so the listener always refers to
            // the row that was just bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing, so the child list
                    // and its expanded entries are kept.
                    if (selectedPosition != position) {
                        int oldPosition = selectedPosition;
                        selectedPosition = position;

                        // The old row is repainted in place if it is on screen; otherwise
                        // `notifyItemChanged` makes it rebind unhighlighted when it is next shown.
                        View oldView = categoryRecyclerView.getLayoutManager().findViewByPosition(oldPosition);
                        if (oldView != null) {
                            ViewUtils.unhighlight(oldView.findViewById(R.id.tv_name));
                            oldView.findViewById(R.id.indicator).setVisibility(View.GONE);
                        } else {
                            notifyItemChanged(oldPosition);
                        }
                        // The clicked row is updated directly instead of through a notify call, so
                        // it does not rebind.
                        ViewUtils.highlight(nameView);
                        indicator.setVisibility(View.VISIBLE);

                        // Reloads the child list for the new selection and resets its expanded
                        // entries and entrance animation.
                        childEntryAdapter.clearSelection();

                        EventTracker.onEvent(EntryMapActivity.this, "百科词条地图页-查看类目", "类目名称", entries.get(position).getName());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per category.
            return entries.size();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

    /**
     * Lists the selected category's child entries below a single header row at position 0, so
     * child index = adapter position − 1.
     */
    private class ChildEntryAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private final int TYPE_HEADER = 1;
        private final int TYPE_NORMAL = 2;
        /**
         * Entrance-animation state; `clearSelection` resets both fields so a new category animates
         * in again.
         */
        private boolean animationsFinished = false;
        private int maxAnimatedPosition = 0;

        /**
         * Entries the user has expanded; kept here so recycled views can restore the expanded
         * state when they are bound again.
         */
        private List<MiniWikiEntry> selectedEntries;

        private ChildEntryAdapter() {
            selectedEntries = new ArrayList<>();
        }

        /**
         * Must be called after the category selection changes: it resets the animation state,
         * forgets expanded entries and refreshes the whole list, which re-reads the selected
         * category's children.
         */
        public void clearSelection() {
            animationsFinished = false;
            maxAnimatedPosition = 0;
            selectedEntries.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row is the header; all others are child entries.
            return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wiki_second_level_entry_header, parent, false), viewType);
                    break;
                case TYPE_NORMAL:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wiki_second_level_entry_normal, parent, false), viewType);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, int position) {
            animateItem(holder.itemView, position);
            if (holder.viewType == TYPE_NORMAL) {
                // Offset by one for the header; e.g. adapter position 3 shows child index 2 of the
                // selected category.
                final MiniWikiEntry entry = entries.get(categoryAdapter.getSelectedPosition()).getChildEntries().get(position - 1);
                FirstLevelEntryView myView = (FirstLevelEntryView) holder.findView(R.id.second_level_entry_view);
                // A new listener is set on every bind, so expand and collapse events from a
                // recycled view update `selectedEntries` for the entry it currently shows.
                myView.setOnStateChangeListener(new FirstLevelEntryView.OnStateChangeListener() {
                    @Override
                    public void onExpand(MiniWikiEntry entry) {
                        selectedEntries.add(entry);
                    }

                    @Override
                    public void onCollapse(MiniWikiEntry entry) {
                        selectedEntries.remove(entry);
                    }
                });
                // Entries recorded through `onExpand` are bound with state 2 and all others with
                // state 1.
                myView.bind(entry, selectedEntries.contains(entry) ? 2 : 1);
            }
        }

        @Override
        public int getItemCount() {
            // Child count plus one for the header; a category with 5 children gives 6 rows.
            return entries.get(categoryAdapter.getSelectedPosition()).getChildEntries().size() + 1;
        }

        // Slides items in once, until the first entrance animation has finished
        private void animateItem(View view, int position) {
            // Position 0 never passes `position > maxAnimatedPosition` (start value 0), so the
            // header is never animated. Each higher position animates only the first time it is
            // bound. Once any animation ends, no later binds animate until `clearSelection`.
            if (!animationsFinished && position > maxAnimatedPosition) {
                maxAnimatedPosition = position;
                // Starts the row 100 px lower and fully transparent, then animates it back to its
                // place.
                view.setTranslationY(100);
                view.setAlpha(0.f);
                // Start delay grows 20 ms per position, so e.g. position 5 waits 100 ms, which
                // staggers the rows.
                view.animate()
                        .translationY(0)
                        .alpha(1.f)
                        .setStartDelay(position * 20)
                        .setInterpolator(new DecelerateInterpolator(2.f))
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animationsFinished = true;
                            }
                        })
                        .start();
            }
        }
    }
}
