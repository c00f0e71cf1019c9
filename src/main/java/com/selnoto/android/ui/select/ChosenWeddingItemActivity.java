/*
 * Shows the wedding items of one package for an order, fetched from the server, and lets the user
 * open each item to match photos to it before moving the order to its next selection step.
 * onCreate reads the package and order ids from the intent, sets up the RecyclerView and requests
 * the list; the callback reorders it with sortPackages and refreshes the adapter. Tapping a normal
 * row stores its index in clickedIndex and opens the matching screen, and onActivityResult puts
 * the returned package back into that slot. The next-step button checks every item with
 * needsMatching, and only if none needs matching does it advance the stored step to Match and
 * finish.
 */
package com.selnoto.android.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChosenWeddingItemActivity extends ToolbarActivity {

    /**
     * Both ids come from intent extras and are -1 when absent; weddingPackageId is the list query
     * parameter, and orderId goes to the matching screen and to the step store.
     */
    private int weddingPackageId, orderId;
    /**
     * The adapter's backing list: a load replaces all of it, and a matching result replaces one
     * element.
     */
    private List<MiniPhotoWeddingItemPackage> items;
    private RecyclerView recyclerView;
    private TextView nextStepView;
    private CircleProgressBar progressBar;
    /**
     * Passed unchanged as the last argument of MatchPhotoOverviewActivity.start.
     */
    private final int defaultIndex = 1;
    /**
     * Written by a normal row's click listener just before the matching screen opens, and read in
     * onActivityResult to know which row to replace.
     */
    private int clickedIndex;

    /**
     * The extra keys used here must match the ones initViews reads back.
     */
    public static void start(Activity activity, int weddingPackageId, int orderId) {
        Intent intent = new Intent(activity, ChosenWeddingItemActivity.class);
        intent.putExtra("weddingPackageId", weddingPackageId);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_wedding_item);

        // initViews must run first, because loadWeddingItems reads weddingPackageId and its
        // callback writes into the list and adapter that initViews creates.
        initViews();
        loadWeddingItems();
    }

    private void initViews() {
        weddingPackageId = getIntent().getIntExtra("weddingPackageId", -1);
        orderId = getIntent().getIntExtra("orderId", -1);
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.rv_wedding_items);
        nextStepView = (TextView) findView(R.id.tv_next_step);
        progressBar = (CircleProgressBar) findView(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new WeddingItemAdapter());
    }

    private void loadWeddingItems() {
        HashMap<String, String> params = new HashMap<>();
        params.put("weddingPackageId", String.valueOf(weddingPackageId));
        HttpClient.getInstance().get(ApiUrls.photoWeddingItemPackageListUrl, params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onSuccess(List<MiniPhotoWeddingItemPackage> list) {
                // Clearing before addAll keeps a reload from appending a second copy of the list.
                items.clear();
                items.addAll(sortPackages(list));
                // Hiding the progress bar here also unlocks the next-step button, since onClick
                // returns early while the bar is visible.
                progressBar.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    // Items that need photos come first; series capacities are summed from their sub-items
    private List<MiniPhotoWeddingItemPackage> sortPackages(List<MiniPhotoWeddingItemPackage> list) {
        List<MiniPhotoWeddingItemPackage> matchItem = new ArrayList<>();
        List<MiniPhotoWeddingItemPackage> noMatchItem = new ArrayList<>();
        // Each package goes into one of two groups in server order, so the relative order inside
        // each group is kept.
        for (MiniPhotoWeddingItemPackage mpwip : list) {
            if (mpwip.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
                // Example: an album sub with min 10, max 20 and contain 2, plus a non-album sub
                // with contain 5, gives min 12+5=17 and max 22+5=27.
                int minContainCount = 0, maxContainCount = 0;
                for (MiniPhotoWeddingItemPackage sub : mpwip.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages()) {
                    if (sub.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        minContainCount += sub.getPhotoWeddingItem().getMinContainCount() + sub.getPhotoWeddingItem().getContainCount();
                        maxContainCount += sub.getPhotoWeddingItem().getMaxContainCount() + sub.getPhotoWeddingItem().getContainCount();
                    } else {
                        minContainCount += sub.getPhotoWeddingItem().getContainCount();
                        maxContainCount += sub.getPhotoWeddingItem().getContainCount();
                    }
                }
                // The sums are written into the series item itself, so the row text later shows
                // them as they are, and getItemViewType sees nonzero counts for the series.
                mpwip.getPhotoWeddingItem().setMinContainCount(minContainCount);
                mpwip.getPhotoWeddingItem().setMaxContainCount(maxContainCount);
            }

            MiniPhotoWeddingItem item = mpwip.getPhotoWeddingItem();
            // A series whose subs sum to zero, or any item with all three counts at zero, goes to
            // the trailing group, as does every after-fine-fix item.
            if (item.isAfterFineFixSelect() || (item.getContainCount() == 0 && item.getMinContainCount() == 0 && item.getMaxContainCount() == 0)) {
                noMatchItem.add(mpwip);
            } else {
                matchItem.add(mpwip);
            }
        }
        matchItem.addAll(noMatchItem);
        return matchItem;
    }

    /**
     * True when the item still lacks photos: albums use isAlbumFilled, series ask each sub-package
     * recursively, other items with a capacity compare the image count, and after-fine-fix or
     * zero-capacity items never need matching.
     */
    private boolean needsMatching(MiniPhotoWeddingItemPackage item) {
        if (item.getPhotoWeddingItem().isAfterFineFixSelect()) {
            return false;
        }
        if (item.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
            return !isAlbumFilled(item);
        } else if (item.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            for (MiniPhotoWeddingItemPackage sub : item.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages()) {
                // The first sub that needs matching decides the result, so the remaining subs are
                // not checked.
                boolean subNeedsMatching = needsMatching(sub);
                if (subNeedsMatching) {
                    return subNeedsMatching;
                }
            }
            return false;
        } else if (item.getPhotoWeddingItem().getContainCount() != 0 || item.getPhotoWeddingItem().getMinContainCount() != 0 || item.getPhotoWeddingItem().getMaxContainCount() != 0) {
            // Example: containCount 3 with 2 images returns true, and with exactly 3 images
            // returns false; the min and max counts play no part here.
            return item.getPhotoWeddingItem().getContainCount() != item.getPhotoImages().size();
        } else {
            return false;
        }
    }

    // Filled when the non-album images match the contain count and the album images reach the minimum
    private boolean isAlbumFilled(MiniPhotoWeddingItemPackage item) {
        // albumPage counts the images that are not album images; it is compared with containCount,
        // and the remaining images are compared with the minimum.
        int albumPage = 0;
        for (MiniPhotoImage mpi : item.getPhotoImages()) {
            if (!mpi.isAlbumImage()) {
                albumPage++;
            }
        }
        if (item.getPhotoWeddingItem().getContainCount() == albumPage) {
            // Example: containCount 2, min 10, with 2 non-album and 9 album images gives 11-2=9,
            // which is below 10, so the album is not filled; the maximum is never checked.
            if (item.getPhotoImages().size() - albumPage >= item.getPhotoWeddingItem().getMinContainCount()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 1 is handled; anything else leaves the list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // With an empty list there is no row to replace, so the whole list is fetched again,
            // and the visible progress bar blocks next step until it arrives.
            if (items.isEmpty()) {
                recyclerView.getAdapter().notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                loadWeddingItems();
            } else {
                // The result must carry a MiniPhotoWeddingItemPackage under "weddingItemPackage",
                // which replaces the row recorded in clickedIndex.
                items.set(clickedIndex, (MiniPhotoWeddingItemPackage) data.getSerializableExtra("weddingItemPackage"));
                recyclerView.getAdapter().notifyItemChanged(clickedIndex);
            }
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.tv_next_step) {
            // Only items in the loaded list are checked; while the list is still loading or failed
            // to load, the step is not advanced.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            // One item that still needs matching is enough to show the toast and stop without
            // advancing the step.
            for (MiniPhotoWeddingItemPackage item : items) {
                if (needsMatching(item)) {
                    CustomToast.showLong(this, "您还有未选配完照片的婚件");
                    return;
                }
            }
            // The step is stored before finish, so the next screen can read the advanced step.
            SelectStepStore.advanceStep(this, orderId, SelectStep.Match);
            finish();
        }
    }

    private class WeddingItemAdapter extends RecyclerView.Adapter {

        private final int normalType = 1;
        private final int afterFineFixType = 2;
        private final int needNotMatchType = 3;

        /**
         * Uses the same tests as the partition in sortPackages, so after sorting the normal rows
         * come first; after-fine-fix takes priority even when the counts are nonzero.
         */
        @Override
        public int getItemViewType(int position) {
            MiniPhotoWeddingItemPackage item = items.get(position);
            int containCount = item.getPhotoWeddingItem().getContainCount();
            int minContainCount = item.getPhotoWeddingItem().getMinContainCount();
            int maxContainCount = item.getPhotoWeddingItem().getMaxContainCount();
            if (item.getPhotoWeddingItem().isAfterFineFixSelect()) {
                return afterFineFixType;
            } else if (containCount != 0 || minContainCount != 0 || maxContainCount != 0) {
                return normalType;
            } else {
                return needNotMatchType;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * The null default is reached only for a type other than the three that getItemViewType
         * returns.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case normalType:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_normal, parent, false), viewType);
                case afterFineFixType:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_after_fine_fix, parent, false), viewType);
                case needNotMatchType:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_chosen_wedding_item_need_not_match, parent, false), viewType);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public void bindItem(final ItemViewHolder holder, final int position) {
            final MiniPhotoWeddingItemPackage item = items.get(position);
            // The name, spec and image are set for all three layouts, so each layout must contain
            // these view ids.
            holder.getTextView(R.id.tv_item_name).setText(item.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(item.getPhotoWeddingItemProduct().getPattern() + " " + item.getPhotoWeddingItemProduct().getSize());
            holder.setStyledText(R.id.iv_item, item.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());
            switch (holder.position) {
                case normalType:
                    int containCount = item.getPhotoWeddingItem().getContainCount();
                    int minContainCount = item.getPhotoWeddingItem().getMinContainCount();
                    int maxContainCount = item.getPhotoWeddingItem().getMaxContainCount();
                    TextView textView = holder.getTextView(R.id.tv_item_capacity);
                    holder.itemView.setBackgroundResource(R.drawable.bg_chosen_wedding_item);
                    // The finish mark is shown only when needsMatching reports nothing left to
                    // match.
                    if (needsMatching(item)) {
                        holder.getImageView(R.id.iv_finish).setVisibility(View.GONE);
                    } else {
                        holder.getImageView(R.id.iv_finish).setVisibility(View.VISIBLE);
                    }
                    if (item.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        // For an album, the contain count is added to both limits: min 10, max 20
                        // and contain 2 shows 12~22, and equal limits show a single number.
                        if (minContainCount == maxContainCount) {
                            textView.setText("可容纳照片数 " + (minContainCount + containCount));
                        } else {
                            textView.setText(String.format("可容纳照片数 %1$d~%2$d", minContainCount + containCount, maxContainCount + containCount));
                        }
                    } else if (item.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
                        // The series sums from sortPackages already include every sub's contain
                        // count, so nothing is added here.
                        if (minContainCount == maxContainCount) {
                            textView.setText("可容纳照片数 " + minContainCount);
                        } else {
                            textView.setText(String.format("可容纳照片数 %1$d~%2$d", minContainCount, maxContainCount));
                        }
                    } else {
                        textView.setText("可容纳照片数 " + containCount);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured when the row is bound and is used later to
                            // replace that row in onActivityResult.
                            clickedIndex = position;
                            MatchPhotoOverviewActivity.start(ChosenWeddingItemActivity.this, item, orderId, defaultIndex);
                        }
                    });
                    break;
                case afterFineFixType:
                    // After-fine-fix and need-not-match rows only show a toast; they never open
                    // the matching screen or change clickedIndex.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomToast.showLong(ChosenWeddingItemActivity.this, "精修设计完成后，会通知你为这个婚件选配照片");
                        }
                    });
                    break;
                case needNotMatchType:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomToast.showLong(ChosenWeddingItemActivity.this, "这个婚件不需要选配照片");
                        }
                    });
                    break;
            }
        }
    }
}
