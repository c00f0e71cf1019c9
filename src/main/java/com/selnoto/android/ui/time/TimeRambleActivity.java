/*
 * Shows a paged, pull-to-refresh list of MiniTimeLover items fetched from the server. Each row
 * shows two avatars, the two names, a record count, the last update time, and the text and photos
 * of the latest post. onCreate binds the views and calls setupList, which wires the refresh
 * handler and the adapter and then starts the first refresh. The handler calls loadLovers with a
 * page number, and its callback fills the shared lovers list that the adapter reads. Tapping a row
 * opens TimeOtherLoverActivity for that item.
 */
package com.selnoto.android.ui.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimePost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TimeRambleActivity extends ToolbarActivity {

    /**
     * Bound by ButterKnife in onCreate and null until then.
     */
    @BindView(R.id.rv_time)
    RefreshRecyclerView timeLoverRV;

    /**
     * Backing list shared with the adapter. loadLovers changes it in place, so it must exist
     * before the adapter is built.
     */
    private List<MiniTimeLover> lovers;

    /**
     * Plain start with no extras; the screen reads no input from its intent.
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
        // The list is created here, before TimeLoverAdapter's constructor passes it to the base
        // adapter.
        lovers = new ArrayList<>();
        timeLoverRV.setLayoutManager(new LinearLayoutManager(this));
        timeLoverRV.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1).setEdgeInsets(20, 20));
        // onRefresh always asks for page 1, while loadPage passes through the page the view asks
        // for. In loadLovers, page 1 means replace and any higher page means append.
        timeLoverRV.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadLovers(1);
            }

            @Override
            public void loadPage(int page) {
                loadLovers(page);
            }
        });
        // The first refresh is started only after the handler and the adapter are in place.
        timeLoverRV.setAdapter(new TimeLoverAdapter());
        timeLoverRV.startRefresh();
    }

    /**
     * Requests one page of items, numbered from 1. Example: loadLovers(3) sends page=3, and a
     * non-empty reply adds those items after the ones already shown.
     */
    private void loadLovers(final int page) {
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        HttpClient.getInstance().get(ApiUrls.timeLoverListUrl, param, new ListCallback<MiniTimeLover>(MiniTimeLover.class) {
            @Override
            public void onSuccess(List<MiniTimeLover> objectList) {
                // A null or empty reply after page 1 marks the end of paging. On page 1 it clears
                // the list and ends the refresh.
                if (objectList != null && !objectList.isEmpty()) {
                    if (page > 1) {
                        // From page 2 onward items are appended, so the list keeps every page
                        // loaded so far.
                        lovers.addAll(objectList);
                        timeLoverRV.finishLoadMore(true);
                    } else {
                        // Clearing before adding keeps a refresh from showing the old first page
                        // alongside the new one.
                        lovers.clear();
                        lovers.addAll(objectList);
                        timeLoverRV.refresh(true);
                    }
                } else {
                    if (page > 1) {
                        timeLoverRV.setLoadEnd();
                    } else {
                        lovers.clear();
                        timeLoverRV.refresh(true);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request leaves the list as it is and ends the refresh or load-more.
                if (page > 1) {
                    // The false flag tells the view the load-more did not succeed; the list keeps
                    // its earlier pages.
                    timeLoverRV.finishLoadMore(false);
                } else {
                    timeLoverRV.refresh(false);
                }
            }
        });
    }

    /**
     * Adapter built on the lovers list; every row uses the item_time_ramble layout.
     */
    private class TimeLoverAdapter extends BaseRecyclerAdapter<MiniTimeLover> {

        public TimeLoverAdapter() {
            super(TimeRambleActivity.this, lovers);
        }

        @Override
        public void bindItem(ItemViewHolder holder, final MiniTimeLover data, int position) {
            holder.getStyledTextView(R.id.iv_left).setImageUrl(data.getCustomerHeadImageFileName());
            holder.getStyledTextView(R.id.iv_right).setImageUrl(data.getCustomerLoverHeadImageFileName());
            holder.getTextView(R.id.tv_name).setText(data.getCustomerName() + " 与 " + data.getCustomerLoverName());
            // Example: a record count of 12 gives "12条时光".
            holder.getTextView(R.id.tv_time_count).setText(String.format("%d条时光", data.getRecordCount()));
            holder.getTextView(R.id.tv_update_time).setText(TimeLineUtils.formatLastUpdated(data.getUpdateTime()));

            // The content text and photos are cleared first; items with no record or no post
            // stop here, after the header fields are set.
            holder.getTextView(R.id.tv_content).setText("");
            holder.getView(R.id.iv_photo).setVisibility(View.GONE);
            holder.getView(R.id.gv_photo).setVisibility(View.GONE);
            if (data.getTimeRecord() == null) return;
            final MiniTimePost timePost = data.getTimeRecord().getTimePost();
            if (timePost == null) return;

            holder.getTextView(R.id.tv_content).setText(timePost.getContent());

            // Both photo views are cast from the holder's generic views, so the layout must give
            // these ids these types.
            NetworkDraweeView photoIV = (NetworkDraweeView) holder.getView(R.id.iv_photo);
            GridViewForScrollView photoGV = (GridViewForScrollView) holder.getView(R.id.gv_photo);

            final List<MiniImage> images = timePost.getImages();
            // Two or more images go to the grid, exactly one goes to the single photo view, and
            // none hides both. Example: a post with 3 images shows the grid with a
            // PhotoGridAdapter over all 3.
            if (images != null && !images.isEmpty()) {
                if (images.size() > 1) {
                    photoIV.setVisibility(View.GONE);
                    photoGV.setVisibility(View.VISIBLE);
                    photoGV.setAdapter(new PhotoGridAdapter(TimeRambleActivity.this, images));
                } else {
                    photoIV.setVisibility(View.VISIBLE);
                    photoGV.setVisibility(View.GONE);
                    photoIV.setImageUrl(images.get(0).getUrl());
                    // The listener is set again on each bind, so a reused row opens the current
                    // item's image and not an earlier item's.
                    photoIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageDetailActivity.startWithUrl(TimeRambleActivity.this, images.get(0).getUrl());
                        }
                    });
                }
            } else {
                photoIV.setVisibility(View.GONE);
                photoGV.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniTimeLover data, int position) {
            TimeOtherLoverActivity.start(TimeRambleActivity.this, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_ramble;
        }
    }
}
