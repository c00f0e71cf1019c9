/*
 * Builds the trip-shoot landing screen from four independent requests: banner ads, all cities, the
 * first four monthly guest works and a list of photo teams. Each response fills its own list
 * field. A shared counter in refreshViews holds back building the banner, city grid, guest-work
 * list and photographer row until every request has succeeded or failed, and then hides the
 * progress indicator. The inner adapters read those same list fields. Taps on items or header
 * links open the city, guest-work, photographer, team-detail or web screens.
 */
package com.selnoto.android.ui.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.ItemViewFactory2;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripShootMainActivity extends ToolbarActivity {

    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.banner)
    LoopImageViewPager mBanner;
    @BindView(R.id.banner_dot)
    PagerDotView mBannerDot;
    @BindView(R.id.rv_city)
    RecyclerView mRvCity;
    @BindView(R.id.ll_guest_works)
    ListLinearLayout mLlGuestWorks;
    @BindView(R.id.rv_photographer)
    RecyclerView mRvPhotographer;
    @BindView(R.id.fl_banner)
    FrameLayout mFlBanner;

    private List<MiniAdSetting> adSettings;
    private List<MiniPhotoTripCity> cities;
    private List<MiniPhotoTripGuestWork> guestWorks;
    private List<MiniPhotoTeam> photographers;
    /**
     * Negative while requests are still outstanding. refreshViews raises it by one per answer and
     * builds the views only once it reaches 0.
     */
    private int loadCount;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TripShootMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_main);
        ButterKnife.bind(this);
        setTitle("全球旅拍");
        // The lists must exist before loadData runs, because the callbacks clear and fill them and
        // the adapters are built over them.
        initLists();
        loadData();
    }

    private void initLists() {
        adSettings = new ArrayList<>();
        cities = new ArrayList<>();
        guestWorks = new ArrayList<>();
        photographers = new ArrayList<>();
        ViewUtils.highlightTextByColorRes(mTvTips, "喜鹊全球旅拍 记录旅途点滴幸福", "全球旅拍", R.color.main_color, 14);
    }

    private void loadData() {
        // Four requests; the views are filled once all of them have answered.
        loadCount = -4;

        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("position", "app_trip_banner");
        HttpClient.getInstance().request(ApiUrls.adSettingListUrl, params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> adSettings) {
                // Clearing before adding means a repeated response replaces the list instead of
                // appending to it; each of the four callbacks follows this pattern.
                TripShootMainActivity.this.adSettings.clear();
                if (adSettings != null && !adSettings.isEmpty()) {
                    TripShootMainActivity.this.adSettings.addAll(adSettings);
                } else {
                    // An empty or null ad list hides the whole banner frame. A failed request
                    // leaves the frame visible but with no images.
                    mFlBanner.setVisibility(View.GONE);
                }
                refreshViews();
            }

            // Failures still count toward the four answers, so one failed request never blocks the
            // others from showing. Its list simply stays empty.
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshViews();
            }
        });

        HttpClient.getInstance().request(ApiUrls.tripCityListAllUrl, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
            @Override
            public void onSuccess(List<MiniPhotoTripCity> cities) {
                TripShootMainActivity.this.cities.clear();
                if (cities != null) {
                    TripShootMainActivity.this.cities.addAll(cities);
                }
                refreshViews();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshViews();
            }
        });

        Map<String, String> guestWorkParams = new HashMap<>();
        guestWorkParams.put("page", "1");
        // Asks only for the first page of four works, which keeps the per-item month scan in
        // GuestWorkAdapter small.
        guestWorkParams.put("count", "4");
        HttpClient.getInstance().request(ApiUrls.tripGuestWorkMonthlyUrl, guestWorkParams, new ListCallback<MiniPhotoTripGuestWork>(MiniPhotoTripGuestWork.class) {
            @Override
            public void onSuccess(List<MiniPhotoTripGuestWork> guestWorks) {
                TripShootMainActivity.this.guestWorks.clear();
                if (guestWorks != null) {
                    TripShootMainActivity.this.guestWorks.addAll(guestWorks);
                }
                refreshViews();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshViews();
            }
        });

        HttpClient.getInstance().request(ApiUrls.tripTeamListForAdUrl, new ListCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {
            @Override
            public void onSuccess(List<MiniPhotoTeam> photographers) {
                TripShootMainActivity.this.photographers.clear();
                if (photographers != null) {
                    TripShootMainActivity.this.photographers.addAll(photographers);
                }
                refreshViews();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshViews();
            }
        });
    }

    private void refreshViews() {
        // Every response, successful or failed, calls this once, so the lists are built once all
        // four requests have answered.
        loadCount++;
        // Example: the first three answers move the counter to -3, -2 and -1 and return here. The
        // fourth makes it 0 and falls through.
        if (loadCount < 0) {
            return;
        }
        mBanner.setAdapter(new BannerAdapter());
        mBannerDot.setupWithViewpager(mBanner);

        // The adapters below are built over the list fields filled by the callbacks, so this must
        // run only after all four have answered.
        mRvCity.setLayoutManager(new FullyGridLayoutManager(this, 3));
        mRvCity.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        mRvCity.setAdapter(new CityAdapter());

        mLlGuestWorks.setAdapter(new GuestWorkAdapter());

        mRvPhotographer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvPhotographer.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        mRvPhotographer.setAdapter(new PhotographerAdapter());
        hideProgress();
    }

    @OnClick({R.id.ll_show_advantage, R.id.tv_select_guest_work, R.id.tv_more_guest_work, R.id.tv_photographer, R.id.tv_more_photographer})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_guest_work:
            case R.id.tv_more_guest_work:
                TripShootGuestWorkActivity.start(this);
                break;
            case R.id.tv_photographer:
            case R.id.tv_more_photographer:
                // Passes the city list as it stands, which is empty if the city request failed or
                // has not yet answered.
                TripShootPhotographerActivity.start(this, cities);
                break;
            case R.id.ll_show_advantage:
                WebActivity.openWithTitle(this, ApiUrls.tripAdvH5Url, "#auto_title#");
                break;
        }
    }

    private class CityAdapter extends BaseRecyclerAdapter<MiniPhotoTripCity> {

        public CityAdapter() {
            super(TripShootMainActivity.this, cities);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_trip_shoot_main_item_city_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTripCity city, int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.dv_image);
            // A missing shade image gives the loader an empty URL instead of a string holding only
            // the suffix.
            String url = city.getShadeImgFileName() == null
                    ? ""
                    : city.getShadeImgFileName() + "-app.mall.service.jpg";
            GlideImageLoader.loadImage(TripShootMainActivity.this, url, imageView);
            holder.setText(R.id.tv_name, city.getName());
            holder.getView(R.id.tv_hot).setVisibility(city.isPopular() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTripCity city, int position) {
            TripShootCityActivity.start(TripShootMainActivity.this, city.getId());
        }
    }

    private class BannerAdapter implements LoopImageViewPager.ImageSource {

        @Override
        public int getCount() {
            return adSettings.size();
        }

        @Override
        public Uri getImageUri(int position, NetworkDraweeView imageView) {
            // Any exception thrown while reading or parsing this ad's URL returns null for that
            // page instead of propagating.
            try {
                return Uri.parse(adSettings.get(position).getImageUrl());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onImageClick(int position) {
            // The ad's content is opened as the page address in WebActivity.
            WebActivity.openWithTitle(TripShootMainActivity.this, adSettings.get(position).getContent(), "#auto_title#");
        }
    }

    private class GuestWorkAdapter extends ItemViewFactory2 {

        @Override
        public int getCount() {
            return guestWorks.size();
        }

        @Override
        public View newView(ViewGroup parent, int position) {
            final MiniPhotoTripGuestWork guestWork = guestWorks.get(position);
            View view = TripShootMainActivity.this.getLayoutInflater().inflate(R.layout.item_trip_shoot_main_guest_work, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_guest_work);
            TextView tvIssue = (TextView) view.findViewById(R.id.tv_issue);
            GlideImageLoader.loadImage(TripShootMainActivity.this, guestWork.getCoverImgFileName(), imageView);
            // The issue number is only shown when the month has more than one guest work
            int sameMonthCount = 0;
            // Example: months 5, 5 and 4 give counts of 2, 2 and 1. Both month-5 items show their
            // issue number, and the month-4 item shows only its month.
            for (MiniPhotoTripGuestWork otherGuestWork : guestWorks) {
                if (otherGuestWork.getMonth() == guestWork.getMonth()) {
                    sameMonthCount++;
                }
            }
            tvIssue.setText(sameMonthCount > 1 ? String.format("%d月精选 第%s期", guestWork.getMonth(), StringUtils.formatNumber(guestWork.getIssueNumber())) : String.format("%d月精选", guestWork.getMonth()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripShootGuestWorkDetailActivity.start(TripShootMainActivity.this, guestWork.getId());
                }
            });
            return view;
        }
    }

    private class PhotographerAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {

        private final int avatarWidth;

        public PhotographerAdapter() {
            super(TripShootMainActivity.this, photographers);
            // Half the screen width after subtracting 60dp, using integer division. For example, a
            // 1080px screen at density 3 gives (1080 - 180) / 2 = 450px. It is computed once per
            // adapter.
            avatarWidth = (DensityUtil.getScreenWidth(TripShootMainActivity.this) - DensityUtil.dp2px(60f)) / 2;
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_trip_shoot_main_photographer;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTeam photographer, int position) {
            ImageView imageView = holder.getImageView(R.id.avatar);
            String url = photographer.getPhotographer().getHeadImgFileName() + "-index.c.jpg";
            GlideImageLoader.loadImageWithOptionalPlaceholder(context, R.drawable.bg_oval_round, url, imageView);
            holder.getTextView(R.id.tv_location).setText(photographer.getCity());
            holder.getTextView(R.id.tv_name).setText(photographer.getPhotographer().getName());
            // Puts a dash line above the statement and wraps the statement in quotation marks.
            holder.getTextView(R.id.tv_intro).setText("—\n“" + photographer.getPhotographer().getStatement() + "”");
            // Recycled holders that already have this width skip the extra layout request.
            if (holder.itemView.getLayoutParams().width != avatarWidth) {
                holder.itemView.getLayoutParams().width = avatarWidth;
                holder.itemView.requestLayout();
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTeam item, int position) {
            PhotographyTeamDetailActivity.start(TripShootMainActivity.this, item, false);
        }
    }

}
