/*
 * Builds the shopping home page: a looping banner, a category entry grid, card pagers for
 * photography guest works, trip-shoot cities, hotels and five kinds of mall service, a strip of
 * package ads, and a flipper of community headlines. bindViews must run before loadData, because
 * it creates the shared backing lists and wires each list to its pager's adapter. loadData and its
 * helpers then fire network requests whose callbacks refill those same lists in place, notify the
 * adapters and show or hide each section. Which sections load depends on the business flags of
 * CityManager's current city, and a MiniCity event on CityManager's bus reruns the whole load.
 */
package com.selnoto.android.ui.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalnelix.lib.image.ImageUrlSetter;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.ItemViewFactory;
import com.selnoto.android.component.OnStringResultListener;
import com.selnoto.android.model.CommunityHeadline;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.photography.PhotographyGuestWorkDetailActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.photography.PhotographyPackageActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tool.StewardActivity;
import com.selnoto.android.ui.tripshoot.TripShootCityActivity;
import com.selnoto.android.ui.tripshoot.TripShootMainActivity;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.HeadlineLabelTextView;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.widget.PhotographyPackageADCutOffView;
import com.selnoto.android.widget.PhotographyPackageADDeadlineView;
import com.selnoto.android.widget.PhotographyPackageADNormalView;
import com.selnoto.android.widget.PhotographyPackageADView;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Every tap on the entry and section views goes through the one onClick switch, keyed by view id.
 * The OnStringResultListener side only stores the received string.
 */
public class HomeShoppingFragment extends BaseFragment implements View.OnClickListener, OnStringResultListener {

    /**
     * onActivityResult compares against this code and reopens the album page when the result is
     * RESULT_OK.
     */
    private final int albumRequestCode = 1;
    /**
     * Passed to LoginActivity.startForLoginResult by shareWeddingInvite. A RESULT_OK coming back
     * with this code makes onActivityResult resume the invitation flow.
     */
    private final int loginRequestCode = 200;

    private String cityName;

    /**
     * Section headers and containers. They are hidden or shown together with their matching pager,
     * first by the city checks in loadData and then by each request's callback.
     */
    private View packageArea;
    private LinearLayout packageAdContainer;
    private View photographyArea;
    private View tripShootArea;
    private View hotelArea;
    private View planningArea;
    private View followShootArea;
    private View videoArea;
    private View presideArea;
    private View makeupArea;

    /**
     * Backing lists for the pager and flipper adapters. Each is created in bindViews and its
     * reference is held by an adapter, so callbacks must clear and addAll rather than assign a new
     * list, or the adapter would go on reading the old one.
     */
    private List<MiniAdSetting> bannerList;
    private List<MiniPhotoGuestWork> guestWorkList;
    private List<MiniPhotoTripCity> tripCityList;
    private List<MiniHotel> hotelList;
    private List<MiniMallService> planningServices;
    private List<MiniMallService> followShootServices;
    private List<MiniMallService> videoServices;
    private List<MiniMallService> hostServices;
    private List<MiniMallService> makeupServices;
    private List<CommunityHeadline> headlineList;

    private TextView cityText;
    /**
     * Pagers whose adapters read the lists above by index. Each is paired with a dot indicator
     * through setupWithViewpager in bindViews.
     */
    private LoopImageViewPager bannerPager;
    private ViewPager classifyPager;
    private ViewPager workPager;
    private ViewPager tripShootPager;
    private ViewPager hotelPager;
    private ViewPager planningPager;
    private ViewPager followShootPager;
    private ViewPager videoPager;
    private ViewPager hostPager;
    private ViewPager makeupPager;

    private PagerDotView bannerDots;
    private PagerDotView classifyDots;
    private PagerDotView workDots;
    private PagerDotView tripShootDots;
    private PagerDotView hotelDots;
    private PagerDotView planningDots;
    private PagerDotView followShootDots;
    private PagerDotView videoDots;
    private PagerDotView hostDots;
    private PagerDotView makeupDots;

    /**
     * A new HeadlineFlipperAdapter is set on this flipper each time the headline request succeeds.
     */
    private NoticeFlipper headlineFlipper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home_shopping, container, false);
        // Must come before loadData, since it creates the lists and adapters that loadData's
        // callbacks fill and notify.
        bindViews(rootView);
        // Runs on every view creation, so when a view is rebuilt after being destroyed, every
        // section is requested again.
        loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. While registered, each MiniCity posted on this
        // bus is delivered to updateCity.
        CityManager.getEventBus().register(this);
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
        // Matches the registration in onCreate, so the bus stops delivering city events to this
        // fragment once it is destroyed.
        CityManager.getEventBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Created up front and used only by the branches that call setClass and then
        // startActivity. Branches that use a static start helper ignore it.
        Intent intent = new Intent();
        switch (view.getId()) {
            // Grid entries both navigate and log an IndexTapCategory event whose name parameter is
            // the category label. The photography entry passes 1 to PhotographyMainActivity.start.
            case R.id.home_shopping_entry_photo:
                PhotographyMainActivity.start(getSafeActivity(), 1);
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "婚纱摄影");
                break;
            case R.id.home_shopping_entry_hotel:
                intent.setClass(getSafeActivity(), HotelSearchResultActivity.class);
                startActivity(intent);
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "婚宴酒店");
                break;
            case R.id.home_shopping_entry_trip_shoot:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "全球旅拍");
                TripShootMainActivity.start(getSafeActivity());
                break;
            case R.id.home_shopping_entry_mall:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "婚礼服务");
                MallMainActivity.open(getSafeActivity());
                break;
            // The album and calendar entries navigate without logging an analytics event.
            case R.id.home_shopping_entry_album:
                openAlbum();
                break;
            case R.id.home_shopping_entry_calendar:
                startActivity(new Intent(getSafeActivity(), LuckyDayActivity_n.class));
                break;
            // shareWeddingInvite checks login first. A logged-out user is sent to login and comes
            // back through onActivityResult with loginRequestCode.
            case R.id.home_shopping_entry_wx:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "微信喜帖");
                shareWeddingInvite();
                break;
            case R.id.home_shopping_entry_steward:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "结婚管家");
                intent.setClass(getSafeActivity(), StewardActivity.class);
                startActivity(intent);
                break;
            // This entry starts no activity. It asks the hosting HomeActivity to select tab 1 with
            // null extras. If the host is not a HomeActivity, or getSafeActivity returns null
            // (instanceof is then false), nothing happens.
            case R.id.home_shopping_entry_community:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "结婚社区");
                Activity activity = getSafeActivity();
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).selectTab(1, null);
                }
                break;
            case R.id.home_shopping_entry_wiki:
                AnalyticsUtils.trackEvent(getContext(), "IndexTapCategory", "name", "结婚百科");
                WikiMainActivity.start(getSafeActivity());
                break;
            // Section header taps open the same places as the matching grid entries, without
            // analytics. The mall sections open MallMainActivity with their category already set.
            case R.id.home_shopping_photography:
                PhotographyMainActivity.start(getSafeActivity(), 1);
                break;
            case R.id.home_shopping_package:
                // The package header passes 0 to PhotographyPackageActivity.start, while the
                // photography entries pass 1 to PhotographyMainActivity.
                PhotographyPackageActivity.start(getSafeActivity(), 0);
                break;
            case R.id.home_shopping_trip_shoot:
                TripShootMainActivity.start(getSafeActivity());
                break;
            case R.id.home_shopping_hotel:
                intent.setClass(getSafeActivity(), HotelSearchResultActivity.class);
                startActivity(intent);
                break;
            case R.id.home_shopping_planning:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Planning);
                break;
            case R.id.home_shopping_wedding_follow:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.FollowShoot);
                break;
            // The wedding_shoot id maps to the Video category, preside maps to Host and modeling
            // maps to MakeupModelling.
            case R.id.home_shopping_wedding_shoot:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Video);
                break;
            case R.id.home_shopping_preside:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Host);
                break;
            case R.id.home_shopping_modeling:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.MakeupModelling);
                break;
            // The entry_mall_* ids repeat the section header mappings: follow_shoot to
            // FollowShoot, photography to Video, host to Host and markup to MakeupModelling.
            case R.id.home_shopping_entry_mall_follow_shoot:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.FollowShoot);
                break;
            case R.id.home_shopping_entry_mall_photography:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Video);
                break;
            case R.id.home_shopping_entry_mall_host:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Host);
                break;
            case R.id.home_shopping_entry_mall_markup:
                MallMainActivity.openWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.MakeupModelling);
                break;
            // The footer recommendation opens the same steward screen as the steward entry,
            // without analytics.
            case R.id.home_shopping_foot_recommend:
                intent.setClass(getSafeActivity(), StewardActivity.class);
                startActivity(intent);
                break;
            // Notifications require login. A logged-out user is sent to LoginActivity along with
            // an Intent for the notification screen.
            case R.id.home_shopping_notify:
                if (DalneLixApplicationLike.isLogin()) {
                    startActivity(new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                }
                break;
            // A tap on the headline area as a whole switches to community tab 1 with no extras. A
            // tap on a single flipper item instead passes topic extras, built in
            // HeadlineFlipperAdapter.
            case R.id.headline_text_area:
                activity = getSafeActivity();
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).selectTab(1, null);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album branch reopens the album page only on RESULT_OK. Any other result code does
        // nothing.
        if (requestCode == albumRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                openAlbum();
            }
        } else if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            // shareWeddingInvite checks isLogin again, so if the login is not recorded by this
            // point, the login screen is started once more instead of the invitation page.
            shareWeddingInvite();
        }
    }

    private void bindViews(View view) {
        // New lists are made on every bind. The adapters built below wrap these instances, so any
        // list from an earlier view is dropped together with its adapter.
        bannerList = new ArrayList<>();
        guestWorkList = new ArrayList<>();
        tripCityList = new ArrayList<>();
        hotelList = new ArrayList<>();
        planningServices = new ArrayList<>();
        followShootServices = new ArrayList<>();
        videoServices = new ArrayList<>();
        hostServices = new ArrayList<>();
        makeupServices = new ArrayList<>();
        headlineList = new ArrayList<>();

        // The casts rely on the layout's view types. A type mismatch would throw
        // ClassCastException here, at bind time.
        cityText = (TextView) view.findViewById(R.id.home_shopping_city);
        bannerPager = (LoopImageViewPager) view.findViewById(R.id.home_shopping_banner);
        bannerDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_banner);
        classifyPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_classify);
        classifyDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_classify);
        packageArea = view.findViewById(R.id.home_shopping_package_area);
        photographyArea = view.findViewById(R.id.home_shopping_photography);
        workPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_work);
        workDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_photo);
        tripShootArea = view.findViewById(R.id.home_shopping_trip_shoot);
        tripShootPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_trip_shoot);
        tripShootDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_trip_shoot);
        hotelArea = view.findViewById(R.id.home_shopping_hotel);
        hotelPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_hotel);
        hotelDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_hotel);
        planningArea = view.findViewById(R.id.home_shopping_planning);
        planningPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_planning);
        planningDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_planning);
        followShootArea = view.findViewById(R.id.home_shopping_wedding_follow);
        followShootPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_wedding_follow);
        followShootDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_wedding_follow);
        videoArea = view.findViewById(R.id.home_shopping_wedding_shoot);
        videoPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_wedding_shoot);
        videoDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_wedding_shoot);
        presideArea = view.findViewById(R.id.home_shopping_preside);
        hostPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_preside);
        hostDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_preside);
        makeupArea = view.findViewById(R.id.home_shopping_modeling);
        makeupPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_modeling);
        makeupDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_modeling);
        packageAdContainer = (LinearLayout) view.findViewById(R.id.home_shopping_package_ad);
        headlineFlipper = (NoticeFlipper) view.findViewById(R.id.comm_headlines_flipper);

        // The label shows CityManager's city name at bind time. Later changes arrive through
        // updateCity.
        cityText.setText(CityManager.getCityName());

        // BannerAdapter reads bannerList live, so the banner starts with zero items and fills in
        // when the banner request succeeds.
        bannerPager.setAdapter(new BannerAdapter());
        bannerDots.setupWithViewpager(bannerPager);
        classifyPager.setAdapter(new ClassifyPagerAdapter());
        // The offscreen limit equals the adapter's count (1), so the category page is kept alive
        // and not destroyed when paging.
        classifyPager.setOffscreenPageLimit(classifyPager.getAdapter().getCount());
        classifyDots.setupWithViewpager(classifyPager);
        // Content pagers start hidden. Each becomes visible only when loadData finds the city's
        // business open or when a request returns data.
        workPager.setVisibility(View.GONE);
        workPager.setAdapter(new PhotoWorkPagerAdapter());
        // A 20 dp gap between pages. Together with getPageWidth of 0.93 in the adapters, each card
        // is narrower than the pager, so part of the next card can show.
        workPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        workDots.setupWithViewpager(workPager);
        tripShootPager.setVisibility(View.GONE);
        tripShootPager.setAdapter(new TripShootPagerAdapter());
        tripShootPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        tripShootDots.setupWithViewpager(tripShootPager);
        hotelPager.setVisibility(View.GONE);
        hotelPager.setAdapter(new HotelPagerAdapter());
        hotelPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        hotelDots.setupWithViewpager(hotelPager);
        planningPager.setVisibility(View.GONE);
        // Each mall section gets its own adapter instance over its own list. The one adapter class
        // serves all five categories.
        planningPager.setAdapter(new MallServicePagerAdapter(planningServices));
        planningPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        planningDots.setupWithViewpager(planningPager);
        followShootPager.setVisibility(View.GONE);
        followShootPager.setAdapter(new MallServicePagerAdapter(followShootServices));
        followShootPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        followShootDots.setupWithViewpager(followShootPager);
        videoPager.setVisibility(View.GONE);
        videoPager.setAdapter(new MallServicePagerAdapter(videoServices));
        videoPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        videoDots.setupWithViewpager(videoPager);
        hostPager.setVisibility(View.GONE);
        hostPager.setAdapter(new MallServicePagerAdapter(hostServices));
        hostPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        hostDots.setupWithViewpager(hostPager);
        makeupPager.setVisibility(View.GONE);
        makeupPager.setAdapter(new MallServicePagerAdapter(makeupServices));
        makeupPager.setPageMargin(DensityUtil.dp2px(getSafeActivity(), 20.0F));
        makeupDots.setupWithViewpager(makeupPager);
    }

    private void loadData() {
        // A null city counts as no business open, so every check below then hides its section.
        final MiniCity miniCity = CityManager.getCurrentCity();

        // banner广告
        HashMap<String, String> params = new HashMap<>();
        // The same ad-setting endpoint is queried with different position values for the banner,
        // the headlines and the package ads.
        params.put("position", "app_index_banner");
        HttpClient.getInstance().request(ApiUrls.adSettingListUrl, params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> list) {
                // A null or empty response leaves the banners already shown in place instead of
                // clearing them.
                if (list != null && list.size() > 0) {
                    bannerList.clear();
                    bannerList.addAll(list);
                    // Redraws the loop pager starting from the first banner, now that the list has
                    // changed.
                    bannerPager.refreshToPosition(0);
                }
            }
        });

        // ClassifyPagerAdapter returns POSITION_NONE, so this notify rebuilds the category page
        // and re-evaluates which entries the current city hides.
        classifyPager.getAdapter().notifyDataSetChanged();
        classifyPager.requestLayout();

        // 婚纱摄影
        if (null == miniCity || miniCity.getPhotoBusiness() == null || miniCity.isPhotoToBeOpened()) {
            // A section is shown only if the city exists, has a photo business and is not flagged
            // as to-be-opened. The hotel and merchant checks below use the same three-part test.
            packageArea.setVisibility(View.GONE);
            photographyArea.setVisibility(View.GONE);
            workPager.setVisibility(View.GONE);
        } else {
            // Shown here before any data arrives. Each callback in loadPhotoPackageAds hides its
            // own part again if its request returns nothing.
            packageArea.setVisibility(View.VISIBLE);
            photographyArea.setVisibility(View.VISIBLE);
            workPager.setVisibility(View.VISIBLE);
            loadPhotoPackageAds();
        }

        // 婚宴酒店
        if (null == miniCity || miniCity.getHotelBusiness() == null || miniCity.isHotelToBeOpened()) {
            // The hotel section is hidden without any request. When the business is open,
            // loadHotels decides visibility from its response.
            hotelArea.setVisibility(View.GONE);
            hotelPager.setVisibility(View.GONE);
        } else {
            hotelArea.setVisibility(View.VISIBLE);
            hotelPager.setVisibility(View.VISIBLE);
            loadHotels();
        }

        // One merchant check covers all five mall sections. When the business is open,
        // loadMallServices hides each section first and lets each category's response reveal its
        // own.
        if (null == miniCity || miniCity.getMerchantBusiness() == null || miniCity.isMerchantToBeOpened()) {
            planningArea.setVisibility(View.GONE);
            planningPager.setVisibility(View.GONE);
            followShootArea.setVisibility(View.GONE);
            followShootPager.setVisibility(View.GONE);
            videoArea.setVisibility(View.GONE);
            videoPager.setVisibility(View.GONE);
            presideArea.setVisibility(View.GONE);
            hostPager.setVisibility(View.GONE);
            makeupArea.setVisibility(View.GONE);
            makeupPager.setVisibility(View.GONE);
        } else {
            loadMallServices();
        }
        // Notified again after the visibility decisions above. Both notifies rebuild the page,
        // because the adapter returns POSITION_NONE.
        classifyPager.getAdapter().notifyDataSetChanged();

        // 社区头条
        HashMap<String, String> headlineParams = new HashMap<>();
        // Headlines come from the ad-setting endpoint too, parsed as CommunityHeadline under their
        // own position value.
        headlineParams.put("position", "app_index_bbsPost");
        HttpClient.getInstance().request(ApiUrls.adSettingListUrl, headlineParams, new ListCallback<CommunityHeadline>(CommunityHeadline.class) {
            @Override
            public void onSuccess(List<CommunityHeadline> list) {
                // Unlike the banner, a null or empty response clears the headline list.
                headlineList.clear();
                if (null != list) headlineList.addAll(list);
                // A new adapter is set only when getSafeActivity is non-null, because
                // createItemView inflates through that activity.
                if (null != getSafeActivity()) {
                    headlineFlipper.setAdapter(new HeadlineFlipperAdapter());
                }
            }
        });

        // 旅拍城市
        HttpClient.getInstance().request(ApiUrls.tripCityListForAdUrl, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
            @Override
            public void onSuccess(List<MiniPhotoTripCity> list) {
                // Trip cities are requested whatever the city's business flags are. A null
                // response clears the list.
                tripCityList.clear();
                if (null != list) {
                    tripCityList.addAll(list);
                }
                // 显示区域
                int visible = tripCityList.isEmpty() ? View.GONE : View.VISIBLE;
                tripShootArea.setVisibility(visible);
                tripShootPager.setVisibility(visible);
                // The adapter returns POSITION_NONE, so this notify rebuilds every card from the
                // new list.
                tripShootPager.getAdapter().notifyDataSetChanged();
                tripShootPager.requestLayout();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                // On failure the list is left as it was. Cities loaded earlier stay visible, and a
                // failure on the first load keeps the section hidden.
                int visible = tripCityList.isEmpty() ? View.GONE : View.VISIBLE;
                tripShootArea.setVisibility(visible);
                tripShootPager.setVisibility(visible);
            }
        });
    }

    /**
     * Loads two independent things for the photography section: package ads for packageAdContainer
     * and guest works for workPager. Each callback shows or hides only its own part.
     */
    private void loadPhotoPackageAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "app_index_photoPackage");
        HttpClient.getInstance().request(ApiUrls.adSettingListUrl, params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> list) {
                // Nothing is done without an activity, because the ad views are built with
                // getSafeActivity as their context.
                if (null == getSafeActivity()) return;
                // Clearing first keeps repeated loads, for example after a city change, from
                // stacking duplicate ads.
                packageAdContainer.removeAllViews();
                if (list != null && list.size() > 0) {
                    for (MiniAdSetting adSetting : list) {
                        // addPackageAd skips settings that createPackageAdView cannot build. The
                        // area is still shown when the list is non-empty, even if fewer ads, or
                        // none, were added.
                        addPackageAd(adSetting);
                    }
                    packageArea.setVisibility(View.VISIBLE);
                } else {
                    packageArea.setVisibility(View.GONE);
                }
            }
        });
        HttpClient.getInstance().request(ApiUrls.photoGuestWorksListForIndexUrl, new ListCallback<MiniPhotoGuestWork>(MiniPhotoGuestWork.class) {
            @Override
            public void onSuccess(List<MiniPhotoGuestWork> list) {
                // The list is replaced only by a non-empty response. An empty or null response
                // hides the section but leaves the old items in guestWorkList.
                if (list != null && list.size() > 0) {
                    guestWorkList.clear();
                    guestWorkList.addAll(list);
                    workPager.getAdapter().notifyDataSetChanged();
                    workPager.requestLayout();
                    photographyArea.setVisibility(View.VISIBLE);
                    workPager.setVisibility(View.VISIBLE);
                } else {
                    photographyArea.setVisibility(View.GONE);
                    workPager.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadHotels() {
        // Hotels follow the same rule: a non-empty response replaces the list and shows the
        // section, while anything else hides it and leaves the old items.
        HttpClient.getInstance().request(ApiUrls.hotelListForAdUrl, new ListCallback<MiniHotel>(MiniHotel.class) {
            @Override
            public void onSuccess(List<MiniHotel> list) {
                if (list != null && list.size() > 0) {
                    hotelList.clear();
                    hotelList.addAll(list);
                    hotelPager.getAdapter().notifyDataSetChanged();
                    hotelPager.requestLayout();
                    hotelArea.setVisibility(View.VISIBLE);
                    hotelPager.setVisibility(View.VISIBLE);
                } else {
                    hotelArea.setVisibility(View.GONE);
                    hotelPager.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends five independent requests, one per service category. Each section is hidden before its
     * request and shown only if its category returns items, so sections can appear in any order as
     * responses arrive.
     */
    private void loadMallServices() {
        planningArea.setVisibility(View.GONE);
        planningPager.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        // The category is sent as String.valueOf of the ServiceCategory value, the same value
        // onClick passes to MallMainActivity.
        params.put("category", String.valueOf(MiniMallService.ServiceCategory.Planning));
        HttpClient.getInstance().request(ApiUrls.mallServiceRecommendUrl, params, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> list) {
                // Cleared before the response is checked, so a null or empty response empties the
                // section and hides it.
                planningServices.clear();
                if (null != list && !list.isEmpty()) {
                    planningServices.addAll(list);
                }
                planningArea.setVisibility(planningServices.isEmpty() ? View.GONE : View.VISIBLE);
                planningPager.setVisibility(planningServices.isEmpty() ? View.GONE : View.VISIBLE);
                // A second layout pass is posted on the pager for one second later. The first pass
                // comes from the visibility change and the notify.
                planningPager.getAdapter().notifyDataSetChanged();
                // 延迟一秒重新布局
                planningPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        planningPager.requestLayout();
                    }
                }, 1000);
            }
        });

        followShootArea.setVisibility(View.GONE);
        followShootPager.setVisibility(View.GONE);
        HashMap<String, String> followShootParams = new HashMap<>();
        followShootParams.put("category", String.valueOf(MiniMallService.ServiceCategory.FollowShoot));
        HttpClient.getInstance().request(ApiUrls.mallServiceRecommendUrl, followShootParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> list) {
                // Same flow as planning: clear, refill if non-empty, set visibility from the list,
                // notify, then a delayed requestLayout.
                followShootServices.clear();
                if (null != list && !list.isEmpty()) {
                    followShootServices.addAll(list);
                }
                followShootArea.setVisibility(followShootServices.isEmpty() ? View.GONE : View.VISIBLE);
                followShootPager.setVisibility(followShootServices.isEmpty() ? View.GONE : View.VISIBLE);
                followShootPager.getAdapter().notifyDataSetChanged();
                // 延迟一秒重新布局
                followShootPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        followShootPager.requestLayout();
                    }
                }, 1000);
            }
        });

        videoArea.setVisibility(View.GONE);
        videoPager.setVisibility(View.GONE);
        HashMap<String, String> videoParams = new HashMap<>();
        videoParams.put("category", String.valueOf(MiniMallService.ServiceCategory.Video));
        HttpClient.getInstance().request(ApiUrls.mallServiceRecommendUrl, videoParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> list) {
                // Same flow as planning, for the Video category that the wedding_shoot views open.
                videoServices.clear();
                if (null != list && !list.isEmpty()) {
                    videoServices.addAll(list);
                }
                videoArea.setVisibility(videoServices.isEmpty() ? View.GONE : View.VISIBLE);
                videoPager.setVisibility(videoServices.isEmpty() ? View.GONE : View.VISIBLE);
                videoPager.getAdapter().notifyDataSetChanged();
                // 延迟一秒重新布局
                videoPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPager.requestLayout();
                    }
                }, 1000);
            }
        });

        presideArea.setVisibility(View.GONE);
        hostPager.setVisibility(View.GONE);
        HashMap<String, String> hostParams = new HashMap<>();
        hostParams.put("category", String.valueOf(MiniMallService.ServiceCategory.Host));
        HttpClient.getInstance().request(ApiUrls.mallServiceRecommendUrl, hostParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> list) {
                // Same flow as planning, for the Host category. Its header view is named preside.
                hostServices.clear();
                if (null != list && !list.isEmpty()) {
                    hostServices.addAll(list);
                }
                presideArea.setVisibility(hostServices.isEmpty() ? View.GONE : View.VISIBLE);
                hostPager.setVisibility(hostServices.isEmpty() ? View.GONE : View.VISIBLE);
                hostPager.getAdapter().notifyDataSetChanged();

                // 延迟一秒重新布局
                hostPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hostPager.requestLayout();
                    }
                }, 1000);
            }
        });

        makeupArea.setVisibility(View.GONE);
        makeupPager.setVisibility(View.GONE);
        HashMap<String, String> makeupParams = new HashMap<>();
        makeupParams.put("category", String.valueOf(MiniMallService.ServiceCategory.MakeupModelling));
        HttpClient.getInstance().request(ApiUrls.mallServiceRecommendUrl, makeupParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> list) {
                makeupServices.clear();
                if (null != list && !list.isEmpty()) {
                    for (MiniMallService miniMallService : list) {
                        // Only makeup services have a suffix appended, in place, to their cover
                        // file name, and only on the objects from this response.
                        // MallServicePagerAdapter builds its URL from getCoverImageUrl.
                        miniMallService.setCoverImageFileName(miniMallService.getCoverImageFileName() + "-app.index.a.jpg");
                    }
                    makeupServices.addAll(list);
                }
                // Visibility follows the filled list, so a null or empty response hides the makeup
                // section.
                makeupArea.setVisibility(makeupServices.isEmpty() ? View.GONE : View.VISIBLE);
                makeupPager.setVisibility(makeupServices.isEmpty() ? View.GONE : View.VISIBLE);
                makeupPager.getAdapter().notifyDataSetChanged();

                // 延迟一秒重新布局
                makeupPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeupPager.requestLayout();
                    }
                }, 1000);

            }
        });
    }

    /**
     * Called with each MiniCity posted on CityManager's bus. It sets the label from the event, but
     * loadData reads CityManager.getCurrentCity, not this argument, so the two agree only if the
     * current city has been updated by then.
     */
    @Subscribe
    public void updateCity(MiniCity city) {
        cityText.setText(city.getCity());
        loadData();
    }

    /**
     * Serves the loop pager straight from bannerList by index, so its count changes as soon as the
     * banner callback refills the list.
     */
    private class BannerAdapter implements LoopImageViewPager.ImageSource {
        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Uri getImageUri(int index, NetworkDraweeView view) {
            String adImageUrl = bannerList.get(index).getImageUrl();
            // A null image URL becomes an empty string so that Uri.parse receives a non-null
            // argument.
            if (null == adImageUrl) adImageUrl = "";
            return Uri.parse(adImageUrl);
        }

        @Override
        public void onImageClick(int index) {
            MiniAdSetting miniAdSetting = bannerList.get(index);
            // An ad's content is passed to IntentNavigator.handleUrl. An ad without content
            // ignores the click.
            if (null != miniAdSetting.getContent()) {
                IntentNavigator.handleUrl(getSafeActivity(), miniAdSetting.getContent());
            }
        }
    }

    /**
     * The category grid pager. It reports one page, and its entries depend on the current city
     * each time the page is built.
     */
    private class ClassifyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_home_shopping_classify1, container, false);
                    // hideCount counts the business entries hidden (0 to 3), and fallback entries
                    // fill their places: the album shows when at least one is hidden, the calendar
                    // at two, and the empty placeholder only at three. Example: a city with a
                    // photo business but no hotel or merchant business gives hideCount 2, so the
                    // album and calendar show and the placeholder stays hidden.
                    int hideCount = 0;
                    // Read fresh from CityManager on every rebuild, so a notify after a city
                    // change picks up the new city's flags.
                    MiniCity miniCity = CityManager.getCurrentCity();
                    if (null == miniCity || miniCity.getPhotoBusiness() == null || miniCity.isPhotoToBeOpened()) {
                        view.findViewById(R.id.home_shopping_entry_photo).setVisibility(View.GONE);
                        hideCount++;
                    } else {
                        view.findViewById(R.id.home_shopping_entry_photo).setVisibility(View.VISIBLE);
                    }
                    if (null == miniCity || miniCity.getHotelBusiness() == null || miniCity.isHotelToBeOpened()) {
                        view.findViewById(R.id.home_shopping_entry_hotel).setVisibility(View.GONE);
                        hideCount++;
                    } else {
                        view.findViewById(R.id.home_shopping_entry_hotel).setVisibility(View.VISIBLE);
                    }
                    if (null == miniCity || miniCity.getMerchantBusiness() == null || miniCity.isMerchantToBeOpened()) {
                        view.findViewById(R.id.home_shopping_entry_mall).setVisibility(View.GONE);
                        hideCount++;
                    } else {
                        view.findViewById(R.id.home_shopping_entry_mall).setVisibility(View.VISIBLE);
                    }
                    // 图册
                    view.findViewById(R.id.home_shopping_entry_album).setVisibility(hideCount >= 1 ? View.VISIBLE : View.GONE);
                    // 吉日
                    view.findViewById(R.id.home_shopping_entry_calendar).setVisibility(hideCount >= 2 ? View.VISIBLE : View.GONE);
                    // 空模块
                    view.findViewById(R.id.home_shopping_entry_empty).setVisibility(hideCount < 3 ? View.GONE : View.VISIBLE);
                    break;
                case 1:
                    view = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_home_shopping_classify2, container, false);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create the page, which
            // is how loadData refreshes the entries.
            return POSITION_NONE;
        }
    }

    /**
     * Guest-work cards read from guestWorkList. Like the other card adapters, it returns
     * POSITION_NONE, so a notify rebuilds every card.
     */
    private class PhotoWorkPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guestWorkList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniPhotoGuestWork guestWork = guestWorkList.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_photo_work, container, false);
            ImageUrlSetter cover = (ImageUrlSetter) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView count = (TextView) view.findViewById(R.id.count);

            // The cover is the first cloud image with a size suffix appended. With no images, the
            // cover view is left without a URL.
            if (guestWork.getPhotoImageCloudGuestWorks() != null && !guestWork.getPhotoImageCloudGuestWorks().isEmpty()) {
                String url = guestWork.getPhotoImageCloudGuestWorks().get(0).getImageCloudFileName() + "-app.index.down.jpg";
                cover.setImageUrl(url);
            }
            // The title is built from the month number and the formatted issue number, and the
            // count line from the image count.
            name.setText(String.format("%d月客照 第%s期", guestWork.getMonth(), StringUtils.formatNumber(guestWork.getIssueNumber())));
            count.setText(guestWork.getImageCount() + "张");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole MiniPhotoGuestWork object is handed to the detail screen, not only
                    // an id.
                    PhotographyGuestWorkDetailActivity.start(getSafeActivity(), guestWork);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            // Each card takes 0.93 of the pager width. With the 20 dp margin set in bindViews, the
            // next card can peek in at the edge.
            return 0.93f;
        }
    }

    private class TripShootPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tripCityList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Trip-city cards read from tripCityList. The final locals let the click listener
            // capture the city.
            final MiniPhotoTripCity miniPhotoTripCity = tripCityList.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_trip_shoot, container, false);
            NetworkDraweeView cover = (NetworkDraweeView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView tag = (TextView) view.findViewById(R.id.tag);

            // The cover comes from the first guest work's cover image plus the size suffix. A city
            // with no guest works gets no cover URL.
            if (miniPhotoTripCity.getGuestWorks() != null && !miniPhotoTripCity.getGuestWorks().isEmpty()) {
                cover.setImageUrl(miniPhotoTripCity.getGuestWorks().get(0).getCoverImgFileName() + "-app.index.down.jpg");
            }
            name.setText(miniPhotoTripCity.getName());
            // Commas in the tags are shown as slashes, for example a,b,c becomes a/b/c. getTags
            // must be non-null here.
            tag.setText(miniPhotoTripCity.getTags().replaceAll(",", "/"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the city id is passed to the trip-shoot city screen.
                    TripShootCityActivity.start(getSafeActivity(), miniPhotoTripCity.getId());
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }
    }

    private class HotelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return hotelList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniHotel miniHotel = hotelList.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_hotel, container, false);
            NetworkDraweeView cover = (NetworkDraweeView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView description = (TextView) view.findViewById(R.id.description);
            TextView price = (TextView) view.findViewById(R.id.price);
            // getFirstImage must return non-null here. Its URL gets the same size suffix as the
            // other cards.
            cover.setImageUrl(miniHotel.getFirstImage().getUrl() + "-app.index.down.jpg");
            name.setText(miniHotel.getName());
            // The table range shows as min-max, for example 10 and 30 give 10-30 followed by the
            // unit. %d needs integral values from both getters.
            count.setText(String.format("%d-%d桌", miniHotel.getMinTableCount(), miniHotel.getMaxTableCount()));
            description.setText(miniHotel.getDistrict());
            // The price range per table is formatted the same way as the table count, with the
            // currency sign in front.
            price.setText(String.format("￥%d-%d/桌", miniHotel.getMinPricePerTable(), miniHotel.getMaxPricePerTable()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getSafeActivity(), HotelDetailActivity.class);
                    // The whole MiniHotel is sent under the extra key hotel, which requires it to
                    // be Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("hotel", miniHotel);
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }
    }

    /**
     * Shared by all five mall sections. It keeps the list reference it was given, so it sees the
     * in-place clear and addAll made by loadMallServices.
     */
    private class MallServicePagerAdapter extends PagerAdapter {
        private List<MiniMallService> services;

        public MallServicePagerAdapter(List<MiniMallService> services) {
            this.services = services;
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniMallService service = services.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_mall_service, container, false);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            // The URL is built from getCoverImageUrl plus the size suffix.
            String loadUrl = service.getCoverImageUrl() + "-app.index.down.jpg";
            // Loaded through Glide with a center crop and the top corners rounded by 4 dp.
            GlideImageLoader.loadImageTransformed(getActivity(), loadUrl, cover, new CenterCrop(), new CornerTransformation(DensityUtil.dp2px(getActivity(), 4.0F), 0, CornerTransformation.CornerPosition.TOP));
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView originalPrice = (TextView) view.findViewById(R.id.original_price);
            name.setText(service.getName());
            price.setText("￥" + service.getPrice());
            originalPrice.setText("￥" + service.getOriginPrice());
            // setFlags replaces every paint flag with strike-through plus anti-alias, so any other
            // flag on this TextView's paint is cleared.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the service detail with the whole service object.
                    MallServiceDetailActivity.start(getSafeActivity(), service);
                    switch (service.getServiceCategory()) {
                        default:
                            break;
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }
    }

    /**
     * Builds one flipper item per headline from headlineList. A fresh instance is set on the
     * flipper after each successful headline load.
     */
    private class HeadlineFlipperAdapter extends ItemViewFactory {
        @Override
        public int getItemCount() {
            return headlineList.size();
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            final CommunityHeadline headline = headlineList.get(position);
            LayoutInflater inflater = LayoutInflater.from(getSafeActivity());
            // Inflated with a null parent, so layout_ attributes on the item layout's root are not
            // applied.
            View view = inflater.inflate(R.layout.item_comm_headline_flipper, null);
            HeadlineLabelTextView label = (HeadlineLabelTextView) view.findViewById(R.id.headline_label);
            TextView title = (TextView) view.findViewById(R.id.headline_title);

            // The label view configures itself from the whole headline. The title text comes from
            // getTitle.
            label.setup(headline);
            title.setText(headline.getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on a headline switches to community tab 1 with extras naming the
                    // topic_detail page, using the headline's content as the topic id, plus a type
                    // key. Outside a HomeActivity the tap does nothing.
                    Activity activity = getSafeActivity();
                    if (activity instanceof HomeActivity) {
                        Bundle extras = new Bundle();
                        extras.putString("openPage", "topic_detail");
                        extras.putString("topicId", headline.getContent());
                        String type = "";
                        // Headline categories map to type keys for the community tab. A null or
                        // unknown category leaves the type as an empty string.
                        switch (headline.getCustom() == null ? "" : headline.getCustom()) {
                            case "分享":
                                type = "share";
                                break;
                            case "交流":
                                type = "discuss";
                                break;
                            case "攻略":
                                type = "guide";
                                break;
                        }
                        extras.putString("type", type);
                        ((HomeActivity) activity).selectTab(1, extras);
                    }
                }
            });
            return view;
        }
    }

    /**
     * The invitation feature requires login. After a successful login started with
     * loginRequestCode, onActivityResult calls this method again.
     */
    private void shareWeddingInvite() {
        if (DalneLixApplicationLike.isLogin()) {
            IntentNavigator.openInvitationMain(getSafeActivity());
        } else {
            LoginActivity.startForLoginResult(getSafeActivity(), true, loginRequestCode);
        }
    }

    private void openAlbum() {
        // The album is a web page whose URL AppSession builds for the current activity.
        WebActivity.open(getSafeActivity(), AppSession.buildAlbumUrl(getSafeActivity()));
    }

    /**
     * Every ad after the first gets a 10 dp left margin. For example, three ads get margins of 0,
     * 10 and 10 dp.
     */
    private void addPackageAd(MiniAdSetting adSetting) {
        PhotographyPackageADView adView = createPackageAdView(adSetting);
        // Settings with no buildable view are skipped, so they take no space and do not shift the
        // margin rule.
        if (null == adView) return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (packageAdContainer.getChildCount() > 0) {
            params.leftMargin = DensityUtil.dp2px(getSafeActivity(), 10.0F);
        }
        packageAdContainer.addView(adView, params);
    }

    @Nullable
    private PhotographyPackageADView createPackageAdView(MiniAdSetting adSetting) {
        // A null product is treated the same as package.
        if ("package".equals(adSetting.getProduct()) || null == adSetting.getProduct()) {
            MiniPhotoPackage miniPhotoPackage = adSetting.getMiniPhotoPackage();
            // A package setting without its package object yields no view.
            if (null == miniPhotoPackage) return null;

            // 判断有没有截止日期
            Date deadline = miniPhotoPackage.getDeadline();
            // A future deadline takes priority over a booking count: such a package gets the
            // deadline view even if its count is positive. A null deadline, or one already passed,
            // falls through.
            if (null != deadline) {
                Calendar dCal = Calendar.getInstance();
                dCal.setTime(deadline);
                Calendar nowCal = Calendar.getInstance();
                // after compares against the current moment, so a deadline exactly equal to now
                // counts as passed.
                if (dCal.after(nowCal)) {
                    // 有截止日期
                    return new PhotographyPackageADDeadlineView(getSafeActivity(), adSetting);
                }
            }

            // 判断有没有预定人数限制
            if (miniPhotoPackage.getCount() > 0) {
                // 有人数限制
                return new PhotographyPackageADCutOffView(getSafeActivity(), adSetting);
            }

            // Reached when there is no future deadline and the count is zero or less.
            return new PhotographyPackageADNormalView(getSafeActivity(), adSetting);

        } else if ("tripShootPackage".equals(adSetting.getProduct())) {
            // Trip-shoot packages always use the normal view, with no deadline or count checks.
            return new PhotographyPackageADNormalView(getSafeActivity(), adSetting);
        }
        // Any other product gives null, which addPackageAd skips.
        return null;
    }

    @Override
    public void onResult(String s) {
        cityName = s;
    }
}
