/*
 * Shows a city's trip-shoot works in an auto-refreshing, paged list. start() puts the city into
 * the intent, and onCreate reads it back before it builds the views and triggers the first load.
 * The list widget requests "/photoTripWorks" itself, paging with a "page" parameter and an
 * optional cityId filter. Its callback rewrites the works list, which is the same instance the
 * adapter holds. Tapping a row opens the detail screen, with the cover image as a shared-element
 * transition.
 */
package com.selnoto.android.ui.tripshoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripShootWorkListActivity extends BaseActivity {

    private List<MiniPhotoTripWorks> works;
    private AutoRefreshRecyclerView<MiniPhotoTripWorks> workList;
    private MiniPhotoTripCity city;

    /**
     * The "city" key must match the key initData reads back with getSerializableExtra.
     */
    public static void start(Activity activity, MiniPhotoTripCity city) {
        Intent intent = new Intent(activity, TripShootWorkListActivity.class);
        intent.putExtra("city", city);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_work);
        // initViews reads city and works, so initData must run first. loadData runs last because
        // workList is assigned only in initViews.
        initData();
        initViews();
        loadData();
    }

    private void initData() {
        works = new ArrayList<>();
        city = (MiniPhotoTripCity) getIntent().getSerializableExtra("city");
    }

    private void initViews() {
        // With no city, the title is empty and the request below is sent without a cityId filter.
        setTitle(city != null ? city.getName() + "作品" : "");
        workList = (AutoRefreshRecyclerView) findView(R.id.rv_trip_shoot_work);
        workList.setAdapter(new WorkAdapter(this, works));
        // Padding is 6dp on the left and right, 5dp on top and 0 at the bottom. Turning clipping
        // off lets rows scroll into the padding area instead of being cut at its edge.
        workList.setPadding(DensityUtil.dpToPx((Context) this, 6.0F), DensityUtil.dpToPx((Context) this, 5.0F),
                DensityUtil.dpToPx((Context) this, 6.0F), 0);
        workList.setClipToPadding(false);
        // The map stays null when no city was passed. A city with id 12 yields cityId "12".
        Map<String, String> queryParams = null;
        if (city != null) {
            queryParams = new HashMap<>();
            queryParams.put("cityId", city.getId() + "");
        }
        workList.setupRequest("/photoTripWorks", "page", queryParams, MiniPhotoTripWorks.class);
        workList.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTripWorks>() {
            @Override
            public void onDataLoaded(List<MiniPhotoTripWorks> result) {
                // A refresh replaces the whole list, while a later page is only appended. The
                // first page after a pull-to-refresh therefore drops the old pages.
                works.clear();
                works.addAll(result);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoTripWorks> nextPageResult) {
                works.addAll(nextPageResult);
            }
        });
    }

    private void loadData() {
        workList.startRefresh();
    }

    private class WorkAdapter extends BaseRecyclerAdapter<MiniPhotoTripWorks> {

        /**
         * Kept so onItemClick can cast it to Activity. The activity passes itself here.
         */
        private Context context;

        public WorkAdapter(Context context, List<MiniPhotoTripWorks> list) {
            super(context, list);
            this.context = context;
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_trip_shoot_work;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTripWorks item, int position) {
            holder.getStyledTextView(R.id.niv_trip_shoot_work_pic).setImageUrl(item.getCoverImgFileName());
            holder.getTextView(R.id.tv_trip_shoot_work_title).setText(item.getName());
            // Tags "beach,sunset" are shown as "beach / sunset". Null or empty tags give an empty
            // line.
            holder.getTextView(R.id.tv_trip_shoot_work_content).setText(TextUtils.isEmpty(item.getTags()) ? "" : TextUtils.join(" / ", item.getTags().split(",")));
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTripWorks item, int position) {
            // The tapped row's cover view is passed as the shared element under the name "cover".
            TripShootWorkDetailActivity.start((Activity) context, item, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.getView(R.id.niv_trip_shoot_work_pic), "cover").toBundle());
        }
    }
}
