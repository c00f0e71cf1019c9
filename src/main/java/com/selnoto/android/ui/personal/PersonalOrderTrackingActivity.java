/*
 * Shows an order's tracking history as a timeline list. The entries come from the required
 * "trackList" serializable extra. initViews wires the RecyclerView with a white background, the
 * TrackingAdapter and a TimelineItemDecoration. The adapter colours the row at position 0
 * differently from the rest and sets each row's content and creation time.
 */
package com.selnoto.android.ui.personal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.component.TimelineItemDecoration;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderTrack;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderTrackingActivity extends ToolbarActivity {

    private List<MiniPhotoFollowOrderTrack> trackList;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_tracking);
        // The cast is unchecked because of generic erasure, so the element type is only tested
        // when bindItem reads an element.
        trackList = (List<MiniPhotoFollowOrderTrack>) getIntent().getSerializableExtra("trackList");
        // A null list throws during creation. An empty list is accepted and simply shows an empty
        // white recycler, since this screen has no empty view.
        if (trackList == null) {
            throw new IllegalArgumentException("需要TrackList");
        }
        setTitle("订单跟踪");
        initViews();

    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.personal_order_tracking_recycler);
        // The white background is set in code, over the grey window background set in onCreate.
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setAdapter(new TrackingAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new TimelineItemDecoration(this));
    }

    /**
     * The adapter reads the activity's trackList field, so it must be created after onCreate has
     * assigned it.
     */
    private class TrackingAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderTrack> {

        public TrackingAdapter() {
            super(PersonalOrderTrackingActivity.this, trackList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_tracking_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoFollowOrderTrack data, int position) {
            // The latest entry is highlighted
            if (position == 0) {
                holder.getTextView(R.id.personal_order_tracking_item_content).setTextColor(getResources().getColor(R.color.text_main_color));
                holder.getTextView(R.id.personal_order_tracking_item_time).setTextColor(getResources().getColor(R.color.text_main_color_light));
            } else {
                // Both branches set colours because holders are recycled: a holder that once
                // showed position 0 would otherwise keep the highlight colours on a later row.
                holder.getTextView(R.id.personal_order_tracking_item_content).setTextColor(getResources().getColor(R.color.text_black));
                holder.getTextView(R.id.personal_order_tracking_item_time).setTextColor(getResources().getColor(R.color.text_black_light));
            }

            // Content and time are set after the colours, on the same two text views.
            holder.getTextView(R.id.personal_order_tracking_item_content).setText(data.getContent());
            // "HH" is a 24-hour clock, so morning and afternoon times can be told apart.
            holder.getTextView(R.id.personal_order_tracking_item_time).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format
                    (data.getCreateTime()));
        }
    }
}
