/*
 * Shows the photography scenic list as a two-column grid: a head row, full-width recommended rows,
 * a middle divider, normal scenics paired left and right, and a bottom divider. onViewCreated
 * builds the grid and its adapter, then requests the scenic list. The success callback refills
 * scenics, recomputes firstNormalIndex and notifies the adapter. The span lookup and the adapter's
 * view-type mapping both work out every row from scenics.size() and firstNormalIndex, so those two
 * values must change together before any notify.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.ArrayList;
import java.util.List;

/**
 * Created only through newInstance, which takes no arguments; all its data comes from the request
 * made in onViewCreated.
 */
public class PhotographyListScenicFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Backing list for the adapter; allocated in initViews and refilled in place by the fetch
     * callback, so it is empty until the response arrives.
     */
    private List<MiniPhotoScenic> scenics;

    /**
     * Index in scenics of the first non-recommended scenic, or scenics.size() when there is none;
     * rows 1..firstNormalIndex are recommended and row firstNormalIndex + 1 is the middle divider.
     * Before the first response it is 0 with an empty list, giving three rows: head at 0, middle
     * divider at 1, bottom divider at 2.
     */
    private int firstNormalIndex = 0;

    public static PhotographyListScenicFragment newInstance() {
        return new PhotographyListScenicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_scenic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because it binds recycler and allocates scenics, and the fetch
        // callback uses both.
        initViews(view, getContext());
        fetchScenics();
    }

    private void initViews(View view, Context context) {
        // Allocated before the adapter is set, since getItemCount and the span lookup read scenics
        // as soon as layout starts.
        scenics = new ArrayList<>();

        ButterKnife.bind(this, view);
        // Two columns: full-width rows return span 2, and normal scenics return span 1 so that two
        // share a row.
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // head, recommended items, middle divider and bottom divider span the full width
                if (position <= firstNormalIndex + 1 || position == scenics.size() + 2) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recycler.setLayoutManager(manager);

        recycler.setAdapter(new ScenicAdapter());
    }

    private void fetchScenics() {
        HttpClient.getInstance().request(ApiUrls.photoScenicListUrl, new ListCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {

            @Override
            public void onSuccess(List<MiniPhotoScenic> scenic) {
                // Each success replaces the whole list; an empty response leaves only the head and
                // the two dividers.
                PhotographyListScenicFragment.this.scenics.clear();
                PhotographyListScenicFragment.this.scenics.addAll(scenic);

                // Must run before the notify, so that getItemViewType and the span lookup use a
                // boundary that matches the new list.
                computeFirstNormalIndex();

                recycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    // Finds the index of the first scenic that is not recommended
    private void computeFirstNormalIndex() {
        // Stays scenics.size() if no scenic qualifies. A scenic with a null photo range is never
        // taken as the boundary.
        firstNormalIndex = scenics.size();
        // Stops at the first match, so recommended scenics that come later fall on the normal side
        // and are shown as normal cells. Example: recommended, null range, normal, recommended
        // gives firstNormalIndex 2, so the first two become recommended rows and the last two
        // normal cells.
        for (int i=0; i<scenics.size(); i++) {
            if (scenics.get(i).getPhotoRange() != null && !scenics.get(i).getPhotoRange().isRecommended()) {
                firstNormalIndex = i;
                break;
            }
        }
    }

    /**
     * Maps adapter positions to six row kinds and binds scenic data only into recommended and
     * normal rows; head and divider rows are inflated but left unbound.
     */
    private class ScenicAdapter extends RecyclerView.Adapter {

        /**
         * View-type ids used as switch labels in createItemViewHolder and bindViewHolder, so they
         * must stay distinct constant values.
         */
        private final int headType = 0;
        private final int recommendType = 1;
        private final int middleDividerType = 2;
        private final int normalLeftType = 3;
        private final int normalRightType = 4;
        private final int bottomDividerType = 5;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast relies on createItemViewHolder building every holder through
            // ItemViewHolder.create.
            bindViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // head, middle divider and bottom divider
            return scenics.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order: head, middle divider, recommended (1..firstNormalIndex), bottom
            // divider, then the normal cells in between. Testing the divider before the
            // recommended range keeps position firstNormalIndex + 1 from being taken as a
            // recommended row.
            if (position == 0) {
                return headType;
            } else if (position == firstNormalIndex + 1) {
                return middleDividerType;
            } else if (position <= firstNormalIndex) {
                return recommendType;
            } else if (position == scenics.size() + 2) {
                return bottomDividerType;
            } else {
                // Adding 2 keeps the same parity as position - firstNormalIndex. The first normal
                // cell, at firstNormalIndex + 2, gives 4, so it is a left cell and cells alternate
                // from there; with firstNormalIndex 2, positions 4, 5 and 6 are left, right, left.
                if ((position - firstNormalIndex + 2) % 2 == 0) {
                    return normalLeftType;
                } else {
                    return normalRightType;
                }
            }
        }

        /**
         * The view type is passed to ItemViewHolder.create. bindViewHolder reads it back from
         * holder.viewType.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_head, parent, false), viewType);
                case recommendType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_recommend, parent, false), viewType);
                case middleDividerType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_divider_middle, parent, false), viewType);
                case normalLeftType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_normal_left, parent, false), viewType);
                case normalRightType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_normal_right, parent, false), viewType);
                case bottomDividerType:
                    return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_divider_bottom, parent, false), viewType);
                default:
                    return null;
            }
        }

        public void bindViewHolder(ItemViewHolder holder, int position) {
            // Switches on the type stored in the holder rather than computing it again from
            // position; head and divider types have no case and get no binding.
            switch (holder.viewType) {
                case recommendType: {
                    // Recommended rows start at position 1 after the head, so position 1 reads
                    // scenics[0].
                    final MiniPhotoScenic scenic = scenics.get(position - 1);
                    // Recommended covers use ImageUtil.appThumbUrl, while normal cells below use
                    // ImageUtil.indexAltUrl.
                    holder.setStyledText(R.id.dv_cover, ImageUtil.appThumbUrl(scenic.getCoverImageFileName()));
                    holder.setText(R.id.tv_name, scenic.getName());
                    ((GradeProgressView) holder.getView(R.id.pv_recommend)).setGrade(scenic.getRecommendLevel());
                    // The listener captures this scenic, so it is set again on every bind because
                    // holders are recycled across positions.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyScenicDetailActivity.start(getContext(), scenic);
                        }
                    });
                    break;
                }
                // The empty block falls through, so left and right cells bind the same way and
                // differ only in their layouts.
                case normalLeftType: {
                }
                case normalRightType: {
                    // Normal cells come after the head and the middle divider, hence position - 2;
                    // with firstNormalIndex 2, position 4 reads scenics[2].
                    final MiniPhotoScenic scenic = scenics.get(position - 2);
                    holder.setStyledText(R.id.dv_cover, ImageUtil.indexAltUrl(scenic.getCoverImageFileName()));
                    holder.setText(R.id.tv_name, scenic.getName());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyScenicDetailActivity.start(getContext(), scenic);
                        }
                    });
                    break;
                }
            }
        }
    }
}
