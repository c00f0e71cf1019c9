/*
 * Lists the monthly trip guest works in a paged recycler. AutoRefreshRecyclerView is pointed at
 * "/tripGuestWork/monthly" with "page" paging, and its GetDataHandler copies each result into
 * works, the list GuestWorkAdapter was built on. A refresh replaces the list and a load-more
 * appends to it. initRecycler runs before refresh, so the adapter, handler and endpoint exist
 * before the first fetch. Tapping an item opens its detail by id.
 */
package com.selnoto.android.ui.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.util.ArrayList;
import java.util.List;

public class TripShootGuestWorkActivity extends ToolbarActivity {

    @BindView(R.id.recycler)
    AutoRefreshRecyclerView<MiniPhotoTripGuestWork> recycler;

    /**
     * Shared with GuestWorkAdapter through its constructor; only the GetDataHandler callbacks
     * change it.
     */
    private List<MiniPhotoTripGuestWork> works;

    public static void start(Context context) {
        Intent intent = new Intent(context, TripShootGuestWorkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_guest_work);
        setTitle("每月客照");
        initRecycler();
        recycler.startRefresh();
    }

    private void initRecycler() {
        // Created before the adapter below, whose constructor receives this list.
        works = new ArrayList<>();
        EventTracker.track(this, "旅拍每月客照列表-进入");
        // Pull-to-refresh is off, so the only refresh is the explicit call in onCreate; later
        // pages come from the load-more callback.
        recycler.setRefreshEnable(false);
        recycler.setAdapter(new GuestWorkAdapter());
        recycler.addItemDecoration(
                new RowDividerDecoration(this).setFirstSpacingChain(10).setDividerColorChain(getResources().getColor(R.color.background)));
        recycler.setupRequest("/tripGuestWork/monthly", "page", null, MiniPhotoTripGuestWork.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTripGuestWork>() {
            @Override
            public void onDataLoaded(List<MiniPhotoTripGuestWork> list) {
                works.clear();
                works.addAll(list);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoTripGuestWork> list) {
                works.addAll(list);
            }
        });
    }

    private class GuestWorkAdapter extends BaseRecyclerAdapter<MiniPhotoTripGuestWork> {

        GuestWorkAdapter() {
            super(TripShootGuestWorkActivity.this, works);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_trip_shoot_guest_work_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTripGuestWork data, int position) {
            // For month 3 this shows "3月 第…期", with the issue number formatted by StringUtils. A
            // count of 24 shows as "24+".
            holder.setText(R.id.tv_name, String.format("%d月 第%s期", data.getMonth(), StringUtils.formatIssueNumber(data.getIssueNumber())));
            holder.setText(R.id.tv_count, data.getImageCount() + "+");
            List<MiniImage> images = data.getImages();
            // Fills up to three preview slots in order; slots past the list's size are not set.
            if (images != null) {
                if (images.size() > 0)
                    holder.setStyledText(R.id.dv_image_1, images.get(0).getUrl());
                if (images.size() > 1)
                    holder.setStyledText(R.id.dv_image_2, images.get(1).getUrl());
                if (images.size() > 2)
                    holder.setStyledText(R.id.dv_image_3, images.get(2).getUrl());
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTripGuestWork data, int position) {
            // Only the id is passed; the detail screen loads the rest itself.
            TripShootGuestWorkDetailActivity.start(TripShootGuestWorkActivity.this, data.getId());
        }
    }

}
