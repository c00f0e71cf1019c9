/*
 * Shows a paged list of time-lover records from /timeLover/list. Each row shows both avatars, both
 * names, the record count, the update time and the latest post's text and photos. onCreate binds
 * views and calls setupList. setupList creates the shared lovers list, hands that same list to the
 * adapter and starts a refresh. The refresh handler calls loadPage, whose callback changes lovers
 * in place and tells the list view to finish refreshing or loading. Tapping a row opens
 * TimeOtherLoverActivity for that record.
 */
package com.selnoto.android.activity.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.SpaceItemDecoration;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.util.AddressFormatter;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.ui.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimePost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeRambleActivity extends BaseActivity3 {

    @BindView(R.id.rv_time)
    RefreshRecyclerView timeLoverRV;

    /**
     * Backing list shared with LoverAdapter. It must exist before the adapter is built, and
     * loadPage changes it in place and never replaces it, so the adapter's reference stays
     * current.
     */
    private List<MiniTimeLover> lovers;

    /**
     * Starts the screen with no extras; everything shown is loaded from the server.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TimeRambleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_ramble);
        ButterKnife.bind(this);

        setupList();
    }

    private void setupList() {
        lovers = new ArrayList<>();

        timeLoverRV.setLayoutManager(new LinearLayoutManager(this));
        timeLoverRV.addDecoration(new SpaceItemDecoration(this).setSpace(1).setMargins(20, 20));

        // A refresh always reloads page 1. Load-more passes on the page number chosen by the list
        // view.
        timeLoverRV.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onLoadMore(int page) {
                loadPage(page);
            }
        });

        timeLoverRV.setAdapter(new LoverAdapter());
        // Runs the first load through onRefresh, which calls loadPage(1).
        timeLoverRV.callRefresh();
    }

    private void loadPage(final int page) {
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        // Only the page number is sent. The callback decides between refresh and load-more purely
        // by whether page is above 1.
        ApiClient.getList("/timeLover/list", param, new ListCallback<MiniTimeLover>(MiniTimeLover.class) {

            // A failed request leaves the list as it is and finishes the view's refresh or
            // load-more state as failed.
            @Override
            public void onFailure() {
                if (page > 1) {
                    timeLoverRV.finishLoadMore(false);
                } else {
                    timeLoverRV.finishRefresh(false);
                }
            }

            @Override
            public void onListLoaded(List<MiniTimeLover> items) {
                // An empty or null page 2 or later marks the end of paging. An empty page 1
                // clears lovers and finishes the refresh.
                if (items == null || items.isEmpty()) {
                    if (page > 1) {
                        timeLoverRV.setLoadEnd();
                    } else {
                        lovers.clear();
                        timeLoverRV.finishRefresh(true);
                    }
                } else {
                    // Later pages are appended. For example, page 2 with 10 items makes 20 rows
                    // after a first page of 10, and page 1 replaces the contents through clear and
                    // addAll.
                    if (page > 1) {
                        lovers.addAll(items);
                        timeLoverRV.finishLoadMore(true);
                    } else {
                        lovers.clear();
                        lovers.addAll(items);
                        timeLoverRV.finishRefresh(true);
                    }
                }
            }
        });
    }

    private class LoverAdapter extends BaseRecyclerAdapter<MiniTimeLover> {

        public LoverAdapter() {
            // Receives the activity's lovers reference, so items added in loadPage become the
            // adapter's rows.
            super(TimeRambleActivity.this, lovers);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_ramble;
        }

        @Override
        public void onBindItem(AdapterViewHolder holder, MiniTimeLover data, int position) {
            holder.getDraweeView(R.id.iv_left).setImageUrl(data.getCustomerHeadImageFileName());
            holder.getDraweeView(R.id.iv_right).setImageUrl(data.getCustomerLoverHeadImageFileName());
            // Joins both names with " 与 ", so for example A and B become "A 与 B".
            holder.getTextView(R.id.tv_name).setText(data.getCustomerName() + " 与 " + data.getCustomerLoverName());
            // A record count of 5 shows as "5条时光".
            holder.getTextView(R.id.tv_time_count).setText(String.format("%d条时光", data.getRecordCount()));
            holder.getTextView(R.id.tv_update_time).setText(AddressFormatter.formatTime(data.getUpdateTime()));

            // The content text and photos are cleared first and set only when the record has a
            // time record with a post.
            holder.getTextView(R.id.tv_content).setText("");
            holder.getView(R.id.iv_photo).setVisibility(View.GONE);
            holder.getView(R.id.gv_photo).setVisibility(View.GONE);
            if (data.getTimeRecord() != null) {
                MiniTimePost timePost = data.getTimeRecord().getTimePost();
                if (timePost != null) {
                    holder.getTextView(R.id.tv_content).setText(timePost.getContent());

                    NetworkDraweeView photoView = (NetworkDraweeView) holder.getView(R.id.iv_photo);
                    final GridViewForScrollView gridView = (GridViewForScrollView) holder.getView(R.id.gv_photo);
                    final List<MiniImage> images = timePost.getImages();
                    // Photo layout follows the image count. Three images show in the grid, and one
                    // image shows in the single photo view with the grid hidden. No images hide
                    // both views.
                    if (images != null && !images.isEmpty()) {
                        if (images.size() > 1) {
                            photoView.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setAdapter(new PhotoGridAdapter(TimeRambleActivity.this, images));
                        } else {
                            photoView.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            photoView.setImageUrl(images.get(0).getUrl());
                            // The list is final, so the listener captures it and opens the detail
                            // screen with the first image's URL.
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageDetailActivity.startWithUrl(TimeRambleActivity.this, images.get(0).getUrl());
                                }
                            });
                        }
                    } else {
                        photoView.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniTimeLover data, int position) {
            // Passes the whole record to the next screen.
            TimeOtherLoverActivity.start(TimeRambleActivity.this, data);
        }
    }
}
