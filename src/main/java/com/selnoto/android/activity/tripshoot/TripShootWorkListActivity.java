/*
 * Lists trip-shoot works in a paged list, filtered by city when one is passed in.
 * AutoRefreshRecyclerView fetches pages from the photoTripWorks endpoint, with a page parameter
 * and an optional cityId. Its handler changes the works list that the adapter holds, replacing it
 * on refresh and appending on load-more. Tapping an item opens the detail screen with a
 * shared-element transition on the cover image.
 */
package com.selnoto.android.activity.tripshoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripShootWorkListActivity extends BaseActivity3 {

    private AutoRefreshRecyclerView<MiniPhotoTripWorks> recyclerView;
    /**
     * The same list object is given to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<MiniPhotoTripWorks> works;
    /**
     * May be null; the title is then empty and no city filter is sent.
     */
    private MiniPhotoTripCity city;

    public static void launch(Activity activity, MiniPhotoTripCity city) {
        Intent intent = new Intent(activity, TripShootWorkListActivity.class);
        intent.putExtra("city", city);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_work);
        initData();
        initViews();
        refresh();
    }

    private void initData() {
        works = new ArrayList<>();
        city = (MiniPhotoTripCity) getIntent().getSerializableExtra("city");
    }

    private void initViews() {
        setTitle(city != null ? (city.getName() + "作品") : "");
        recyclerView = $(R.id.rv_trip_shoot_work);
        recyclerView.setAdapter(new TripShootWorkAdapter(this, works));
        // With clipToPadding off, items scroll through the 6dp/5dp padding, while the first item
        // still starts inside it.
        recyclerView.setPadding(DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6), 0);
        recyclerView.setClipToPadding(false);
        // null means no extra query parameters, so every city's works are listed.
        Map<String, String> params = null;
        if (city != null) {
            params = new HashMap<>();
            params.put("cityId", city.getId() + "");
        }
        // "page" names the query parameter the view uses for the page number.
        recyclerView.setRequestInfo("/photoTripWorks", "page", params, MiniPhotoTripWorks.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoTripWorks>() {
            @Override
            public void onRefreshed(List<MiniPhotoTripWorks> data) {
                // A refresh replaces the whole list, so old pages don't stay ahead of the new
                // first page.
                works.clear();
                works.addAll(data);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoTripWorks> data) {
                works.addAll(data);
            }
        });
    }

    private void refresh() {
        // Triggers the first page load as soon as the views are set up.
        recyclerView.autoRefresh();
    }

    private class TripShootWorkAdapter extends BaseRecyclerAdapter<MiniPhotoTripWorks> {

        private Context context;

        public TripShootWorkAdapter(Context context, List<MiniPhotoTripWorks> list) {
            super(context, list);
            this.context = context;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_trip_shoot_work;
        }

        @Override
        public void onBindItem(AdapterViewHolder holder, MiniPhotoTripWorks work, int position) {
            // The raw cover name is loaded here, while the detail screen adds its own suffix to
            // it.
            holder.getDraweeView(R.id.niv_trip_shoot_work_pic).loadImage(work.getCoverImgFileName());
            holder.getTextView(R.id.tv_trip_shoot_work_title).setText(work.getName());
            // Same tag formatting as the detail screen: "a,b" becomes "a / b".
            holder.getTextView(R.id.tv_trip_shoot_work_content).setText(TextUtils.isEmpty(work.getTags()) ? "" : TextUtils.join(" / ", work.getTags().split(",")));
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniPhotoTripWorks work, int position) {
            // The adapter is built with the activity itself, so the casts hold; the shared element
            // is named "cover" for the transition.
            TripShootWorkDetailActivity.start((Activity) context, work, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.getView(R.id.niv_trip_shoot_work_pic), "cover").toBundle());
        }
    }
}
