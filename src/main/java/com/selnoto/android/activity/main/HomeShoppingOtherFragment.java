/*
 * Builds the shopping home page: a header holding a looping banner pager with dots, followed by
 * one card per trip-shoot city in a RecyclerView. Two requests fill the shared banners and
 * tripCities lists, and their callbacks notify the list and banner adapters. Position 0 is always
 * the header, so list position p shows trip city p-1. Entry clicks open tool, trip-shoot, web or
 * notification screens and record tracking events. The city label starts from CityHelper and
 * changes when updateCity receives a MiniCity.
 */
package com.selnoto.android.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.personal.PersonalNotificationActivity;
import com.selnoto.android.activity.tool.LuckyDayActivity_n;
import com.selnoto.android.activity.tool.QRScanActivity;
import com.selnoto.android.activity.tool.StewardActivity;
import com.selnoto.android.activity.tripshoot.TripShootCityActivity;
import com.selnoto.android.activity.tripshoot.TripShootMainActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.api.AdRouter;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HomeShoppingOtherFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView homeList;
    /**
     * Read by HomeBannerSource for the count, images and clicks. It is replaced only by a
     * non-empty response.
     */
    private List<MiniAdSetting> banners;
    /**
     * Card data: list position p reads index p-1.
     */
    private List<MiniPhotoTripCity> tripCities;
    private LoopImageViewPager bannerPager;
    private PagerDotView bannerDots;
    private TextView cityText;
    /**
     * Inflated once and reused as the only header holder. It also contains the banner pager and
     * the package section.
     */
    private View headerView;
    /**
     * Matched by case 1 in onActivityResult.
     */
    private final int requestCode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_shopping_other, container, false);
        // Inflated with no parent so it can later serve as the header row's item view. It must
        // exist before bindViews looks up the banner views in it.
        headerView = inflater.inflate(R.layout.fragment_home_shopping_national_header, null, false);
        bindViews(v);
        // Called after bindViews, because the request callbacks notify adapters that bindViews
        // attaches.
        loadData();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CityHelper.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CityHelper.getEventBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the steward branch uses this Intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_shopping_entry_trip_shoot: { // 全球旅拍
                TripShootMainActivity.start(getSafeActivity());
                EventTracker.trackAttribute(getSafeActivity(), "爱逛页类目", "类目", "全球旅拍");
                break;
            }
            case R.id.home_shopping_entry_wx: { // 微信喜帖
                openWxPage();
                EventTracker.trackAttribute(getSafeActivity(), "爱逛页类目", "类目", "微信喜帖");
                break;
            }
            case R.id.home_shopping_entry_steward: { // 管家入口
                intent.setClass(getSafeActivity(), StewardActivity.class);
                startActivity(intent);
                EventTracker.trackAttribute(getSafeActivity(), "爱逛页类目", "类目", "结婚管家");
                EventTracker.trackAttribute(getSafeActivity(), "进入结婚管家", "进入渠道", "爱逛页结婚管家");
                break;
            }
            case R.id.home_shopping_national_luckyday: { // 吉时入口
                startActivity(new Intent(getSafeActivity(), LuckyDayActivity_n.class));
                break;
            }
            case R.id.home_shopping_notify: { // 通知按钮
                // Without login, LoginActivity is handed an Intent for the notification screen
                // instead of opening it directly.
                if (DalneLixApplicationLike.isLogin()) {
                    startActivity(new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                }
                break;
            }
            case R.id.home_shopping_scan: { // 扫一扫
                startActivity(new Intent(getSafeActivity(), QRScanActivity.class));
                EventTracker.trackAttribute(getSafeActivity(), "喜帖说-进入", "入口", "爱逛页扫一扫");
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success for code 1, the login variant of the WeChat card page opens. Other codes and
        // results do nothing.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    openWebPage();
                }
                break;
            }
        }
    }

    private void bindViews(View v) {
        banners = new ArrayList<>();
        tripCities = new ArrayList<>();

        cityText = (TextView) v.findViewById(R.id.home_shopping_city);
        // Initial label. Later changes come through updateCity.
        cityText.setText(CityHelper.getCurrentCityName());

        bannerPager = (LoopImageViewPager) headerView.findViewById(R.id.home_shopping_national_banner);
        // The banner source reads banners, which is empty until the ad request succeeds.
        bannerPager.setAdapter(new HomeBannerSource());
        bannerDots = (PagerDotView) headerView.findViewById(R.id.home_shopping_national_dot_banner);
        bannerDots.setupWithViewpager(bannerPager);

        homeList = (RecyclerView) v.findViewById(R.id.home_national_rv);
        homeList.setAdapter(new HomeListAdapter());
        homeList.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // Requests only ads for the app_index_banner position.
        params.put("position", "app_index_banner");
        ApiClient.request("/adSetting/list", params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<MiniAdSetting> list) {
                // A null or empty response leaves the current banners untouched.
                if (list != null && list.size() > 0) {
                    banners.clear();
                    banners.addAll(list);
                    bannerPager.getAdapter().notifyDataSetChanged();
                    // The header is always row 0, so only that row is redrawn.
                    homeList.getAdapter().notifyItemChanged(0, banners);
                }
            }
        });

        ApiClient.request("/tripCity/listForAd", (RequestParams) null, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<MiniPhotoTripCity> list) {
                // An empty list is accepted. It clears all cards, and the header then hides its
                // package section.
                if (list != null) {
                    tripCities.clear();
                    tripCities.addAll(list);
                    homeList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    private class HomeListAdapter extends RecyclerView.Adapter {
        /**
         * View type of the single header row at position 0.
         */
        private final int headerType = 0;
        /**
         * View type of every trip-city card row.
         */
        private final int cardType = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return headerType;
            return cardType;
        }

        public AdapterViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case headerType:
                    // Reuses the same headerView every time. This works because only position 0
                    // has the header type.
                    holder = AdapterViewHolder.create(headerView, viewType);
                    break;
                case cardType: { // 游玩城市卡片
                    // Margins are set in code: 20dp left, right and bottom, converted to pixels
                    // with DensityUtil.
                    View cardView = getSafeActivity().getLayoutInflater().inflate(R.layout.card_trip_shoot, viewGroup, false);
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).leftMargin = DensityUtil.dp2px(getSafeActivity(), 20.0F);
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).rightMargin = DensityUtil.dp2px(getSafeActivity(), 20.0F);
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).bottomMargin = DensityUtil.dp2px(getSafeActivity(), 20.0F);
                    holder = AdapterViewHolder.create(cardView, viewType);
                    break;
                }
            }
            return holder;
        }

        public void bindHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case headerType:
                    // With no trip cities, the package divider and section are hidden; otherwise
                    // both are shown again.
                    if (tripCities.isEmpty()) { // 没有城市
                        headerView.findViewById(R.id.home_shopping_package_line).setVisibility(View.GONE);
                        headerView.findViewById(R.id.home_shopping_package).setVisibility(View.GONE);
                    } else {
                        headerView.findViewById(R.id.home_shopping_package_line).setVisibility(View.VISIBLE);
                        headerView.findViewById(R.id.home_shopping_package).setVisibility(View.VISIBLE);
                    }
                    break;
                case cardType:
                    // Skips the header row: position 1 maps to tripCities index 0.
                    final MiniPhotoTripCity tripCity = tripCities.get(position - 1);
                    if (tripCity.getGuestWorks() != null && !tripCity.getGuestWorks().isEmpty()) {
                        // The cover is the first guest work's file name plus a fixed suffix. It is
                        // cleared when there are no guest works.
                        holder.setImageUrl(R.id.cover, tripCity.getGuestWorks().get(0).getCoverImgFileName() + "-app.index.down.jpg");
                    } else {
                        holder.setImageUrl(R.id.cover, null);
                    }
                    holder.setText(R.id.name, tripCity.getName());
                    // Comma-separated tags are shown with slashes, for example "a,b" becomes
                    // "a/b".
                    holder.setText(R.id.tag, tripCity.getTags().replaceAll(",", "/"));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click listener captures this row's city id.
                            TripShootCityActivity.start(getSafeActivity(), tripCity.getId());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so the list has at least one row even with no data.
            return tripCities.size() + 1;
        }
    }

    private void openWxPage() {
        // Opens the plain WeChat card URL from LoginHelper; openWebPage uses the login URL
        // instead.
        WebActivity.start(getSafeActivity(), LoginHelper.getWxCardUrl(getSafeActivity()));
    }

    private void openWebPage() {
        WebActivity.start(getSafeActivity(), LoginHelper.getWxCardLoginUrl(getSafeActivity()));
    }

    @Subscribe
    public void updateCity(MiniCity city) {
        cityText.setText(city.getCity());
    }

    private class HomeBannerSource implements LoopImageViewPager.BannerDataSource {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Uri getImageUri(int position, NetworkDraweeView imageView) {
            // A banner with no image URL yields a null Uri.
            return banners.get(position).getImageUrl() == null ? null : Uri.parse(banners.get(position).getImageUrl());
        }

        @Override
        public void onItemClick(int position) {
            final MiniAdSetting banner = banners.get(position);
            // Routing happens only when the banner has content. The click is tracked either way,
            // using the banner title.
            if (banner.getContent() != null)
                AdRouter.open(getSafeActivity(), banner.getContent());
            EventTracker.trackAttribute(getSafeActivity(), "爱逛页焦点图", "焦点图标题", banner.getTitle());
        }
    }
}
