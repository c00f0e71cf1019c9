/*
 * Shows the tracking entries of an order, passed in under "trackList", as a list on a white
 * background with a custom item decoration. Each row shows the entry's content and creation time.
 * Row 0 uses the main text colors and every other row uses the black text colors.
 */
package com.selnoto.android.activity.personal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.PersonalOrderTrackingDecoration;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderTrack;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderTrackingActivity extends BaseActivity3 {

    private List<MiniPhotoFollowOrderTrack> tracks;


    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_tracking);
        // Unchecked cast of the serialized extra; without it the screen stops with
        // IllegalArgumentException instead of showing an empty list.
        tracks = (List<MiniPhotoFollowOrderTrack>) getIntent().getSerializableExtra("trackList");
        if (tracks == null) {
            throw new IllegalArgumentException("需要TrackList");
        }

        setTitle("订单跟踪");

        initViews();
    }

    private void initViews() {
        recyclerView = $(R.id.personal_order_tracking_recycler);
        // The list draws on white, unlike the window background set in onCreate.
        recyclerView.setBackgroundColor(Color.WHITE);
        // The adapter wraps the tracks list directly, and the list is not reloaded afterwards.
        recyclerView.setAdapter(new TrackingAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The tracking decoration is added once here and applies to every row.
        recyclerView.addItemDecoration(new PersonalOrderTrackingDecoration(this));
    }



    private class TrackingAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderTrack>{


        public TrackingAdapter() {
            super(PersonalOrderTrackingActivity.this,tracks);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_tracking_item;
        }

        @Override
        public void bindView(AdapterViewHolder holder, MiniPhotoFollowOrderTrack model, int position) {
            // the newest track is highlighted
            if(position==0){
                holder.getTextView(R.id.personal_order_tracking_item_content).setTextColor(getResources().getColor(R.color.text_main_color));
                holder.getTextView(R.id.personal_order_tracking_item_time).setTextColor(getResources().getColor(R.color.text_main_color_light));
            }else{
                // Every bind sets both colors, so a holder recycled from row 0 loses the highlight
                // when it is reused for a later row.
                holder.getTextView(R.id.personal_order_tracking_item_content).setTextColor(getResources().getColor(R.color.text_black));
                holder.getTextView(R.id.personal_order_tracking_item_time).setTextColor(getResources().getColor(R.color.text_black_light));
            }
            holder.getTextView(R.id.personal_order_tracking_item_content).setText(model.getContent());
            // The time uses pattern yyyy.MM.dd HH:mm:ss; a new formatter is made on each bind.
            holder.getTextView(R.id.personal_order_tracking_item_time).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",Locale.CHINA).format(model.getCreateTime()));
        }
    }

}
