/*
 * Builds the shopping home page of the Android app: a looping banner, a category grid, a scrolling
 * community headline and one horizontal card floor per business (photography, trip shoot, hotel
 * and five mall service categories). onCreateView inflates the layout, bindViews attaches each
 * pager to an adapter that reads a fragment-level list, and loadHomeData starts the requests. Each
 * request callback refills its list in place, notifies the adapter and shows or hides the floor.
 * Before a floor is loaded, the current city's business fields decide whether it is shown at all.
 * A city change posted on CityHelper's event bus reaches updateCity, which runs the whole load
 * again.
 */
package com.selnoto.android.activity.main;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.image.UrlImageView;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.hotel.HotelDetailActivity;
import com.selnoto.android.activity.hotel.HotelSearchResultActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.mall.MallMainActivity;
import com.selnoto.android.activity.mall.MallServiceDetailActivity;
import com.selnoto.android.activity.personal.PersonalNotificationActivity;
import com.selnoto.android.activity.photography.PhotographyGuestWorkDetailActivity;
import com.selnoto.android.activity.photography.PhotographyMainActivity;
import com.selnoto.android.activity.photography.PhotographyPackageActivity;
import com.selnoto.android.activity.tool.LuckyDayActivity_n;
import com.selnoto.android.activity.tool.QRScanActivity;
import com.selnoto.android.activity.tool.StewardActivity;
import com.selnoto.android.activity.tripshoot.TripShootCityActivity;
import com.selnoto.android.activity.tripshoot.TripShootMainActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.activity.wiki.WikiMainActivity;
import com.selnoto.android.component.FlipperAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.CommunityHeadline;
import com.selnoto.android.ui.HeadlineLabelTextView;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.ui.PhotographyPackageADCutOffView;
import com.selnoto.android.ui.PhotographyPackageADDeadlineView;
import com.selnoto.android.ui.PhotographyPackageADNormalView;
import com.selnoto.android.ui.PhotographyPackageADView;
import com.selnoto.android.util.AdRouter;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the shopping home page, and the single click handler for its entry buttons and
 * floor headers. It registers on the city event bus in onCreate and unregisters in onDestroy, so
 * updateCity is delivered only between those two calls.
 */
public class HomeShoppingFragment extends BaseFragment implements View.OnClickListener {

    private final int tabIndex = 1;
    /**
     * Request code that onActivityResult maps to reopening the invitation web page; code 1 is the
     * album page.
     */
    private final int webRequestCode = 200;

    private TextView cityText;

    /**
     * Looping image pager for the top banner, fed by BannerAdapter from adSettings.
     */
    private LoopImageViewPager banner;
    private PagerDotView     bannerDots;

    /**
     * One-page pager holding the category entry grid, whose buttons depend on the current city.
     */
    private ViewPager   classifyPager;
    private PagerDotView classifyDots;

    /**
     * Header view of the photography floor; its id is also a click target in onClick, so the
     * header doubles as the "more" link for the floor.
     */
    private View  photographyArea;
    private ViewPager   photoPager;
    private PagerDotView photoDots;

    private View  tripShootArea;
    private ViewPager   tripShootPager;
    private PagerDotView tripShootDots;

    private View  hotelArea;
    private ViewPager   hotelPager;
    private PagerDotView hotelDots;

    private View  planningArea;
    private ViewPager   planningPager;
    private PagerDotView planningDots;

    private View  weddingFollowArea;
    private ViewPager   weddingFollowPager;
    private PagerDotView weddingFollowDots;

    private View  weddingShootArea;
    private ViewPager   weddingShootPager;
    private PagerDotView weddingShootDots;

    private View  presideArea;
    private ViewPager   presidePager;
    private PagerDotView presideDots;

    private View  modelingArea;
    private ViewPager   modelingPager;
    private PagerDotView modelingDots;

    /**
     * Scrolling community headline strip; it gets a fresh HeadlineFlipperAdapter each time the
     * headline request succeeds.
     */
    private NoticeFlipper headlineFlipper;

    /**
     * Container for the package ad area; it is shown as soon as photography is available and
     * hidden again if the package ad request returns nothing.
     */
    private View          packageArea;
    /**
     * Horizontal row that addPackageAd fills with one ad view per package setting.
     */
    private LinearLayout packageAdContainer;

    /**
     * Data lists read by the adapters on every getCount and instantiateItem call. They are created
     * once in bindViews and later cleared and refilled in place, never reassigned, because
     * MallServiceCardAdapter keeps its own reference to the list it was given.
     */
    private List<MiniAdSetting>       adSettings;
    private List<MiniPhotoGuestWork>  photoGuestWorks;
    private List<MiniPhotoTripCity>   tripCities;
    private List<MiniHotel>           hotels;
    private List<MiniMallService>     planningServices;
    private List<MiniMallService>     weddingFollowServices;
    private List<MiniMallService>     weddingShootServices;
    private List<MiniMallService>     presideServices;
    private List<MiniMallService>     modelingServices;
    private List<CommunityHeadline> headlines;

    public HomeShoppingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_shopping, container, false);
        bindViews(view);
        loadHomeData();

        EventTracker.onEvent(getSafeActivity(), "进入爱逛页", "城市", CityHelper.getCityName());
        return view;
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
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Category grid entries: each one opens a screen and logs a category event carrying
            // the entry name.
            case R.id.home_shopping_entry_photo:
                PhotographyMainActivity.start(getSafeActivity(), 1);
                EventTracker.onEvent(getSafeActivity(), "浏览作品列表");
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "婚纱摄影");
                break;
            case R.id.home_shopping_entry_hotel:
                intent.setClass(getSafeActivity(), HotelSearchResultActivity.class);
                startActivity(intent);
                EventTracker.onEvent(getSafeActivity(), "浏览酒店列表");
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "婚宴酒店");
                break;
            case R.id.home_shopping_entry_trip_shoot:
                TripShootMainActivity.start(getSafeActivity());
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "全球旅拍");
                break;
            // The mall entry opens the mall without a category, while the four mall_* entries
            // below open it preset to one service category.
            case R.id.home_shopping_entry_mall:
                MallMainActivity.start(getSafeActivity());
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "商城套餐");
                break;
            // Album and invitation pages are web pages whose URLs come from LoginHelper; the same
            // two helpers are called again from onActivityResult.
            case R.id.home_shopping_entry_album:
                openAlbumPage();
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "微相册");
                break;
            case R.id.home_shopping_entry_calendar:
                startActivity(new Intent(getSafeActivity(), LuckyDayActivity_n.class));
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "黄道吉日");
                break;
            case R.id.home_shopping_entry_wx:
                openWxPage();
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "微信喜帖");
                break;
            // The steward screen logs two events: one for the category grid and one with the entry
            // channel, which the footer recommendation case also logs with a different channel
            // value.
            case R.id.home_shopping_entry_steward:
                intent.setClass(getSafeActivity(), StewardActivity.class);
                startActivity(intent);
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "结婚管家");
                EventTracker.onEvent(getSafeActivity(), "进入结婚管家", "进入渠道", "爱逛页结婚管家");
                break;
            // Community switches the host to tab 1 instead of starting a screen. This works only
            // when the host is HomeActivity; under any other host nothing opens, but the three
            // events are still logged.
            case R.id.home_shopping_entry_community:
                Activity activity = getSafeActivity();
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).selectTab(1, null);
                }
                EventTracker.onEvent(getSafeActivity(), "点击结婚社区");
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "结婚社区");
                EventTracker.onEvent(getSafeActivity(), "爱逛页-结婚社区");
                break;
            case R.id.home_shopping_entry_wiki:
                WikiMainActivity.start(getSafeActivity());
                EventTracker.onEvent(getSafeActivity(), "进入结婚百科");
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "结婚百科");

                break;
            case R.id.home_shopping_entry_mall_follow_shoot:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.FollowShoot);
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "婚礼摄影");
                break;
            case R.id.home_shopping_entry_mall_photography:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Video);
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "婚礼摄像");
                break;
            case R.id.home_shopping_entry_mall_markup:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.MakeupModelling);
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "化妆造型");
                break;
            case R.id.home_shopping_entry_mall_host:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Host);
                EventTracker.onEvent(getSafeActivity(), "爱逛页类目", "类目", "婚礼主持");
                break;
            // Tapping the headline strip's surrounding area also switches to tab 1, with no extra
            // arguments, and logs nothing. Tapping a single headline is handled in
            // HeadlineFlipperAdapter, which passes a bundle.
            case R.id.headline_text_area:
                Activity currentActivity = getSafeActivity();
                if (currentActivity instanceof HomeActivity) {
                    ((HomeActivity) currentActivity).selectTab(1, null);
                }
                break;
            // Package header opens the package list at index 0.
            case R.id.home_shopping_package:
                PhotographyPackageActivity.start(getSafeActivity(), 0);
                break;
            // Floor headers: each one opens the same screen as the matching category entry but
            // logs a "floor more" event with the floor name.
            case R.id.home_shopping_photography:
                PhotographyMainActivity.start(getSafeActivity(), 1);
                EventTracker.onEvent(getSafeActivity(), "浏览作品列表");
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "婚纱摄影");
                break;
            case R.id.home_shopping_hotel:
                intent.setClass(getSafeActivity(), HotelSearchResultActivity.class);
                startActivity(intent);
                EventTracker.onEvent(getSafeActivity(), "浏览酒店列表");
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "酒店");
                break;
            case R.id.home_shopping_trip_shoot:
                TripShootMainActivity.start(getSafeActivity());
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "旅拍");
                break;
            case R.id.home_shopping_planning:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Planning);
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "策划");
                break;
            // Wedding follow and wedding shoot floors map to the FollowShoot and Video categories,
            // the same ones the follow-shoot and photography category entries use.
            case R.id.home_shopping_wedding_follow:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.FollowShoot);
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "婚礼摄影");
                break;
            case R.id.home_shopping_wedding_shoot:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Video);
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "摄像");
                break;
            case R.id.home_shopping_preside:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.Host);
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "主持");
                break;
            case R.id.home_shopping_modeling:
                MallMainActivity.startWithCategory(getSafeActivity(), MiniMallService.ServiceCategory.MakeupModelling);
                EventTracker.onEvent(getSafeActivity(), "爱逛页楼层更多", "楼层类型", "化妆");
                break;
            case R.id.home_shopping_foot_recommend:
                intent.setClass(getSafeActivity(), StewardActivity.class);
                startActivity(intent);
                EventTracker.onEvent(getSafeActivity(), "进入结婚管家", "进入渠道", "爱逛页底部推荐");
                break;
            // Notifications need a logged-in user. Otherwise the notification intent is handed to
            // LoginActivity along with the login request instead of being started directly.
            case R.id.home_shopping_notify:
                if (DalneLixApplicationLike.isLogin()) {
                    startActivity(new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                }

                break;
            // Scan entry opens the QR scanner screen and logs the entry source.
            case R.id.home_shopping_scan:
                startActivity(new Intent(getSafeActivity(), QRScanActivity.class));
                EventTracker.onEvent(getSafeActivity(), "喜帖说-进入", "入口", "爱逛页扫一扫");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    openAlbumPage();
                }
                break;
            case webRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    openWxPage();
                }
                break;
        }
    }

    private void bindViews(View view) {
        // Lists are created before any adapter is built, because each adapter reads these fields
        // as soon as its pager asks for a count.
        adSettings = new ArrayList<>();
        photoGuestWorks = new ArrayList<>();
        tripCities = new ArrayList<>();
        hotels = new ArrayList<>();
        planningServices = new ArrayList<>();
        weddingFollowServices = new ArrayList<>();
        weddingShootServices = new ArrayList<>();
        presideServices = new ArrayList<>();
        modelingServices = new ArrayList<>();
        headlines = new ArrayList<>();

        // City label shows CityHelper's current name here; later changes come through updateCity.
        cityText = (TextView) view.findViewById(R.id.home_shopping_city);

        banner = (LoopImageViewPager) view.findViewById(R.id.home_shopping_banner);
        bannerDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_banner);

        classifyPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_classify);
        classifyDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_classify);

        packageArea = view.findViewById(R.id.home_shopping_package_area);
        photographyArea = view.findViewById(R.id.home_shopping_photography);
        photoPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_work);
        photoDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_photo);

        tripShootArea = view.findViewById(R.id.home_shopping_trip_shoot);
        tripShootPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_trip_shoot);
        tripShootDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_trip_shoot);

        hotelArea = view.findViewById(R.id.home_shopping_hotel);
        hotelPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_hotel);
        hotelDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_hotel);

        planningArea = view.findViewById(R.id.home_shopping_planning);
        planningPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_planning);
        planningDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_planning);

        weddingFollowArea = view.findViewById(R.id.home_shopping_wedding_follow);
        weddingFollowPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_wedding_follow);
        weddingFollowDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_wedding_follow);

        weddingShootArea = view.findViewById(R.id.home_shopping_wedding_shoot);
        weddingShootPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_wedding_shoot);
        weddingShootDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_wedding_shoot);

        presideArea = view.findViewById(R.id.home_shopping_preside);
        presidePager = (ViewPager) view.findViewById(R.id.home_shopping_pager_preside);
        presideDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_preside);

        modelingArea = view.findViewById(R.id.home_shopping_modeling);
        modelingPager = (ViewPager) view.findViewById(R.id.home_shopping_pager_modeling);
        modelingDots = (PagerDotView) view.findViewById(R.id.home_shopping_dot_modeling);

        packageAdContainer = (LinearLayout) view.findViewById(R.id.home_shopping_package_ad);
        headlineFlipper = (NoticeFlipper) view.findViewById(R.id.comm_headlines_flipper);

        cityText.setText(CityHelper.getCityName());
        // The banner and its dots are wired here with an empty list; the banner request fills
        // adSettings later and calls refresh.
        banner.setAdapter(new BannerAdapter());
        bannerDots.setupWithViewpager(banner);

        classifyPager.setAdapter(new ClassifyPagerAdapter());

        // The classify adapter's count is 1, so the off-screen limit becomes 1 and that page stays
        // alive instead of being destroyed while swiping.
        classifyPager.setOffscreenPageLimit(classifyPager.getAdapter().getCount());
        classifyDots.setupWithViewpager(classifyPager);

        // Each card pager starts GONE and stays hidden until its request returns data, so an empty
        // floor never flashes on screen. Every card floor uses the same 20 dp page margin between
        // cards.
        photoPager.setVisibility(View.GONE);
        photoPager.setAdapter(new PhotoWorkCardAdapter());
        photoPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        photoDots.setupWithViewpager(photoPager);

        tripShootPager.setVisibility(View.GONE);
        tripShootPager.setAdapter(new TripShootCardAdapter());
        tripShootPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        tripShootDots.setupWithViewpager(tripShootPager);

        hotelPager.setVisibility(View.GONE);
        hotelPager.setAdapter(new HotelCardAdapter());
        hotelPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        hotelDots.setupWithViewpager(hotelPager);

        planningPager.setVisibility(View.GONE);
        // Each mall floor gets its own adapter instance holding one of the five service lists. The
        // loader for that category refills exactly that list.
        planningPager.setAdapter(new MallServiceCardAdapter(planningServices));
        planningPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        planningDots.setupWithViewpager(planningPager);

        weddingFollowPager.setVisibility(View.GONE);
        weddingFollowPager.setAdapter(new MallServiceCardAdapter(weddingFollowServices));
        weddingFollowPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        weddingFollowDots.setupWithViewpager(weddingFollowPager);

        weddingShootPager.setVisibility(View.GONE);
        weddingShootPager.setAdapter(new MallServiceCardAdapter(weddingShootServices));
        weddingShootPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        weddingShootDots.setupWithViewpager(weddingShootPager);

        presidePager.setVisibility(View.GONE);
        presidePager.setAdapter(new MallServiceCardAdapter(presideServices));
        presidePager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        presideDots.setupWithViewpager(presidePager);

        modelingPager.setVisibility(View.GONE);
        modelingPager.setAdapter(new MallServiceCardAdapter(modelingServices));
        modelingPager.setPageMargin(DensityUtil.dpToPx(getSafeActivity(), 20.0F));
        modelingDots.setupWithViewpager(modelingPager);
    }

    private void loadHomeData() {
        // Reads the city once. A null city hides the photography, hotel and mall floors; the
        // banner, headline and trip shoot requests do not depend on it.
        MiniCity city = CityHelper.getCity();

        RequestParams params = new RequestParams();
        // The banner, package ad and headline requests all hit the same ad-setting endpoint and
        // differ only in the "position" parameter.
        params.put("position", "app_index_banner");
        ApiClient.request("/adSetting/list", params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> data) {
                // A null or empty banner response leaves the previous banners in place rather than
                // clearing them. refresh(0) restarts the loop from the first image after the list
                // is replaced.
                if (data != null && data.size() > 0) {
                    adSettings.clear();
                    adSettings.addAll(data);
                    banner.refresh(0);
                }
            }

            // Failure is ignored; the banner keeps whatever it already showed.
            @Override
            public void onFailure() {
            }
        });

        // Notifying the classify adapter makes it rebuild its page, because getItemPosition
        // returns POSITION_NONE. That re-runs the city checks in instantiateItem, so a city change
        // updates which entries are visible.
        classifyPager.getAdapter().notifyDataSetChanged();
        classifyPager.requestLayout();

        // Photography needs a photo business that is not marked as to-be-opened. Example: a city
        // with a photo business but isPhotoToBeOpened true hides the floor here, even though the
        // classify grid still shows the photo entry, since that check ignores the flag.
        if (city != null && city.getPhotoBusiness() != null && !city.isPhotoToBeOpened()) {
            packageArea.setVisibility(View.VISIBLE);
            // Areas are shown optimistically before loadPhotography answers; its callbacks hide
            // them again if their lists come back empty.
            photographyArea.setVisibility(View.VISIBLE);
            photoPager.setVisibility(View.VISIBLE);
            loadPhotography();
        } else {
            packageArea.setVisibility(View.GONE);
            photographyArea.setVisibility(View.GONE);
            photoPager.setVisibility(View.GONE);
        }

        // Hotel floor follows the same rule as photography: the business must exist and not be
        // flagged to be opened.
        if (city != null && city.getHotelBusiness() != null && !city.isHotelToBeOpened()) {
            hotelArea.setVisibility(View.VISIBLE);
            hotelPager.setVisibility(View.VISIBLE);
            loadHotels();
        } else {
            hotelArea.setVisibility(View.GONE);
            hotelPager.setVisibility(View.GONE);
        }

        // Mall floors are not shown here when the merchant business qualifies. loadMallServices
        // hides each floor first and shows it only when its category returns data.
        if (city != null && city.getMerchantBusiness() != null && !city.isMerchantToBeOpened()) {
            loadMallServices();
        } else {
            planningArea.setVisibility(View.GONE);
            planningPager.setVisibility(View.GONE);
            weddingFollowArea.setVisibility(View.GONE);
            weddingFollowPager.setVisibility(View.GONE);
            weddingShootArea.setVisibility(View.GONE);
            weddingShootPager.setVisibility(View.GONE);
            presideArea.setVisibility(View.GONE);
            presidePager.setVisibility(View.GONE);
            modelingArea.setVisibility(View.GONE);
            modelingPager.setVisibility(View.GONE);
        }

        // Second notify after the visibility changes above, so the grid is rebuilt again from the
        // same city data.
        classifyPager.getAdapter().notifyDataSetChanged();

        RequestParams commHeadlineParams = new RequestParams();
        commHeadlineParams.put("position", "app_index_bbsPost");
        // Headlines are parsed as CommunityHeadline rather than MiniAdSetting, although they come
        // from the ad-setting endpoint.
        ApiClient.request("/adSetting/list", commHeadlineParams, new ListCallback<CommunityHeadline>(CommunityHeadline.class) {
            @Override
            public void onSuccess(List<CommunityHeadline> data) {
                // Headlines are replaced wholesale: a null response clears the list, and the
                // flipper then shows zero items.
                headlines.clear();
                if (data != null) {
                    headlines.addAll(data);
                }
                // A new adapter is set only while an activity is available, because getView
                // inflates through getSafeActivity.
                if (getSafeActivity() != null) {
                    headlineFlipper.setAdapter(new HeadlineFlipperAdapter());
                }
            }

            @Override
            public void onFailure() {
            }
        });

        // Trip cities load for every city, with no params and no business check; only the returned
        // data decides the floor's visibility.
        ApiClient.request("/tripCity/listForAd", (RequestParams) null, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
            @Override
            public void onSuccess(List<MiniPhotoTripCity> data) {
                tripCities.clear();
                if (data != null) {
                    tripCities.addAll(data);
                }
                // Visibility follows the list after the refill. Example: 0 cities returned gives
                // GONE for both the header and the pager, while 3 cities gives VISIBLE and the
                // adapter reports 3 cards.
                int visibility = tripCities.isEmpty() ? View.GONE : View.VISIBLE;
                tripShootArea.setVisibility(visibility);
                tripShootPager.setVisibility(visibility);
                tripShootPager.getAdapter().notifyDataSetChanged();
                tripShootPager.requestLayout();
            }

            @Override
            public void onFailure() {
                // On failure the old list is kept, so a floor that loaded before stays visible,
                // and one that never loaded stays hidden.
                int visibility = tripCities.isEmpty() ? View.GONE : View.VISIBLE;
                tripShootArea.setVisibility(visibility);
                tripShootPager.setVisibility(visibility);
            }
        });
    }

    private void loadPhotography() {
        // Package ads use the "app_index_photoPackage" position and turn each setting into a view
        // through addPackageAd.
        RequestParams adRequestParams = new RequestParams();
        adRequestParams.put("position", "app_index_photoPackage");
        ApiClient.request("/adSetting/list", adRequestParams, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> data) {
                // With no activity the views are not touched; the callback hands off to onFailure,
                // which does nothing.
                if (getSafeActivity() == null) {
                    onFailure();
                } else {
                    // The container is emptied before refilling, so a reload never doubles the
                    // ads. Settings whose product matches no ad type add nothing, and the area can
                    // stay visible with fewer views than settings.
                    packageAdContainer.removeAllViews();
                    if (data != null && data.size() > 0) {
                        for (MiniAdSetting source : data) {
                            addPackageAd(source);
                        }
                        packageArea.setVisibility(View.VISIBLE);
                    } else {
                        packageArea.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });

        // Guest works for the photography floor. On a non-empty result the list is replaced and
        // the pager rebuilt; on an empty result the floor is hidden but the old list is kept.
        ApiClient.request("/photoGuestWorks/listForIndex", (Map) null, new ListCallback<MiniPhotoGuestWork>(MiniPhotoGuestWork.class) {
            @Override
            public void onSuccess(List<MiniPhotoGuestWork> data) {
                if (data != null && data.size() > 0) {
                    photoGuestWorks.clear();
                    photoGuestWorks.addAll(data);
                    photoPager.getAdapter().notifyDataSetChanged();
                    photoPager.requestLayout();
                    photographyArea.setVisibility(View.VISIBLE);
                    photoPager.setVisibility(View.VISIBLE);
                } else {
                    photographyArea.setVisibility(View.GONE);
                    photoPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void loadHotels() {
        // Hotels follow the same replace-or-hide pattern as the guest works, with no request
        // params.
        ApiClient.request("/hotel/listForAd", (RequestParams) null, new ListCallback<MiniHotel>(MiniHotel.class) {
            @Override
            public void onSuccess(List<MiniHotel> data) {
                if (data != null && data.size() > 0) {
                    hotels.clear();
                    hotels.addAll(data);
                    hotelPager.getAdapter().notifyDataSetChanged();
                    hotelPager.requestLayout();
                    hotelArea.setVisibility(View.VISIBLE);
                    hotelPager.setVisibility(View.VISIBLE);
                } else {
                    hotelArea.setVisibility(View.GONE);
                    hotelPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Runs the same sequence once for each of the five mall categories. It hides the floor,
     * requests recommendations for that category, refills the floor's list, sets visibility from
     * whether the list is empty, notifies the adapter and posts a delayed layout request. The five
     * requests run independently, so floors can appear in any order.
     */
    private void loadMallServices() {
        planningArea.setVisibility(View.GONE);
        planningPager.setVisibility(View.GONE);
        RequestParams planningRequestParams = new RequestParams();
        planningRequestParams.put("category", MiniMallService.ServiceCategory.Planning);
        ApiClient.request("/mallService/recommend", planningRequestParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> data) {
                // The list is cleared even when the response is empty, so an empty answer removes
                // the old cards and hides the floor.
                planningServices.clear();
                if (data != null && !data.isEmpty()) {
                    planningServices.addAll(data);
                }

                planningArea.setVisibility(planningServices.isEmpty() ? View.GONE : View.VISIBLE);
                planningPager.setVisibility(planningServices.isEmpty() ? View.GONE : View.VISIBLE);

                // Because getItemPosition returns POSITION_NONE, this notify rebuilds every card
                // from the new list.
                planningPager.getAdapter().notifyDataSetChanged();
                // Posting through the pager runs the Runnable on the UI thread 1000 ms later and
                // asks for one more layout pass on the pager.
                planningPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        planningPager.requestLayout();
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
            }
        });

        // Wedding follow floor uses the FollowShoot category, the same one the follow-shoot
        // category entry opens.
        weddingFollowArea.setVisibility(View.GONE);
        weddingFollowPager.setVisibility(View.GONE);
        RequestParams weddingFollowRequestParams = new RequestParams();
        weddingFollowRequestParams.put("category", MiniMallService.ServiceCategory.FollowShoot);
        ApiClient.request("/mallService/recommend", weddingFollowRequestParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> data) {
                weddingFollowServices.clear();
                if (data != null && !data.isEmpty()) {
                    weddingFollowServices.addAll(data);
                }

                weddingFollowArea.setVisibility(weddingFollowServices.isEmpty() ? View.GONE : View.VISIBLE);
                weddingFollowPager.setVisibility(weddingFollowServices.isEmpty() ? View.GONE : View.VISIBLE);

                weddingFollowPager.getAdapter().notifyDataSetChanged();
                weddingFollowPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weddingFollowPager.requestLayout();
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
            }
        });

        // Wedding shoot floor uses the Video category.
        weddingShootArea.setVisibility(View.GONE);
        weddingShootPager.setVisibility(View.GONE);
        RequestParams weddingShootRequestParams = new RequestParams();
        weddingShootRequestParams.put("category", MiniMallService.ServiceCategory.Video);
        ApiClient.request("/mallService/recommend", weddingShootRequestParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> data) {
                weddingShootServices.clear();
                if (data != null && !data.isEmpty()) {
                    weddingShootServices.addAll(data);
                }

                weddingShootArea.setVisibility(weddingShootServices.isEmpty() ? View.GONE : View.VISIBLE);
                weddingShootPager.setVisibility(weddingShootServices.isEmpty() ? View.GONE : View.VISIBLE);

                weddingShootPager.getAdapter().notifyDataSetChanged();
                weddingShootPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weddingShootPager.requestLayout();
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
            }
        });

        // Preside floor uses the Host category.
        presideArea.setVisibility(View.GONE);
        presidePager.setVisibility(View.GONE);
        RequestParams presideRequestParams = new RequestParams();
        presideRequestParams.put("category", MiniMallService.ServiceCategory.Host);
        ApiClient.request("/mallService/recommend", presideRequestParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> data) {
                presideServices.clear();
                if (data != null && !data.isEmpty()) {
                    presideServices.addAll(data);
                }

                presideArea.setVisibility(presideServices.isEmpty() ? View.GONE : View.VISIBLE);
                presidePager.setVisibility(presideServices.isEmpty() ? View.GONE : View.VISIBLE);

                presidePager.getAdapter().notifyDataSetChanged();
                presidePager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presidePager.requestLayout();
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
            }
        });

        // Modeling floor uses the MakeupModelling category.
        modelingArea.setVisibility(View.GONE);
        modelingPager.setVisibility(View.GONE);
        RequestParams modelingRequestParams = new RequestParams();
        modelingRequestParams.put("category", MiniMallService.ServiceCategory.MakeupModelling);
        ApiClient.request("/mallService/recommend", modelingRequestParams, new ListCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(List<MiniMallService> data) {
                modelingServices.clear();
                if (data != null && !data.isEmpty()) {
                    // Only this category edits its data before storing it: it appends a suffix to
                    // each service's cover image file name. Example: a name "abc" becomes
                    // "abc-app.index.a.jpg".
                    for (MiniMallService source : data) {
                        source.setCoverImageFileName(source.getCoverImageFileName() + "-app.index.a.jpg");
                    }
                    modelingServices.addAll(data);
                }

                modelingArea.setVisibility(modelingServices.isEmpty() ? View.GONE : View.VISIBLE);
                modelingPager.setVisibility(modelingServices.isEmpty() ? View.GONE : View.VISIBLE);

                modelingPager.getAdapter().notifyDataSetChanged();
                modelingPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modelingPager.requestLayout();
                    }
                }, 1000);

            }

            @Override
            public void onFailure() {
            }
        });


    }

    @Subscribe
    public void updateCity(MiniCity city) {
        cityText.setText(city.getCity());
        loadHomeData();
    }


    @Nullable
    private PhotographyPackageADView createPackageAdView(final MiniAdSetting source) {
        PhotographyPackageADView target = null;
        if ("package".equals(source.getProduct()) || source.getProduct() == null) {
            MiniPhotoPackage miniPhotoPackage = source.getMiniPhotoPackage();
            if (miniPhotoPackage != null) {
                if (miniPhotoPackage.getDeadline() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(miniPhotoPackage.getDeadline());
                    // The deadline is compared with the current time; a deadline at or before now
                    // falls through to the count check instead of returning.
                    if (calendar.after(Calendar.getInstance())) {
                        return new PhotographyPackageADDeadlineView(getSafeActivity(), source);
                    }
                }
                if (miniPhotoPackage.getCount() > 0) {
                    target = new PhotographyPackageADCutOffView(getSafeActivity(), source);
                } else {
                    target = new PhotographyPackageADNormalView(getSafeActivity(), source);
                }
            }
        } else if ("tripShootPackage".equals(source.getProduct())) {
            target = new PhotographyPackageADNormalView(getSafeActivity(), source);
        }
        return target;
    }

    //添加套餐广告
    private void addPackageAd(MiniAdSetting source) {
        // Null views from createPackageAdView are skipped, so unsupported settings leave no gap in
        // the row.
        PhotographyPackageADView target = createPackageAdView(source);
        if (target != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only views after the first get a 10 dp left margin. Example: three ads give margins
            // of 0, 10 and 10 dp, so spacing sits between items and not before the first.
            if (packageAdContainer.getChildCount() > 0) {
                lp.leftMargin = DensityUtil.dpToPx(getSafeActivity(), 10.0F);
            }
            packageAdContainer.addView(target, lp);
        }
    }

    /**
     * Supplies the banner's count, image URIs and click handling from adSettings.
     */
    private class BannerAdapter implements LoopImageViewPager.BannerDataSource {

        @Override
        public int getCount() {
            return adSettings.size();
        }

        @Override
        public Uri getImageUri(int index, NetworkDraweeView bannerImageView) {
            String imgUrl = adSettings.get(index).getImageUrl();
            // A null image URL is turned into an empty string, because Uri.parse throws on null.
            return Uri.parse(imgUrl == null ? "" : imgUrl);
        }

        @Override
        public void onItemClick(int position) {
            // The ad is opened through AdRouter only when it has content, but the click is logged
            // with the ad title either way.
            MiniAdSetting adSetting = adSettings.get(position);
            if (adSetting.getContent() != null) {
                AdRouter.open(getSafeActivity(), adSetting.getContent());
            }

            EventTracker.onEvent(getSafeActivity(), "爱逛页焦点图", "焦点图标题", adSetting.getTitle());
        }
    }

    /**
     * Single page that holds the category grid; the layout and visibility of its buttons are
     * decided each time the page is instantiated.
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_home_shopping_classify1, container, false);

                    // Counts the business entries hidden for this city (photo, hotel, mall; 0 to
                    // 3). Filler entries are then shown to keep the grid full.
                    int emptyCount = 0;

                    MiniCity city = CityHelper.getCity();
                    // Unlike loadHomeData, these checks look only at whether the business exists,
                    // not at the to-be-opened flags.
                    if (city != null && city.getPhotoBusiness() != null) {
                        view.findViewById(R.id.home_shopping_entry_photo).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.home_shopping_entry_photo).setVisibility(View.GONE);
                        emptyCount++;
                    }

                    if (city != null && city.getHotelBusiness() != null) {
                        view.findViewById(R.id.home_shopping_entry_hotel).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.home_shopping_entry_hotel).setVisibility(View.GONE);
                        emptyCount++;
                    }

                    if (city != null && city.getMerchantBusiness() != null) {
                        view.findViewById(R.id.home_shopping_entry_mall).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.home_shopping_entry_mall).setVisibility(View.GONE);
                        emptyCount++;
                    }

                    // Each hidden business entry reveals one filler entry, in order. Example: a
                    // city with photo and hotel but no merchant gives emptyCount 1, which shows
                    // album only; 3 hidden shows album, calendar and the empty placeholder.
                    view.findViewById(R.id.home_shopping_entry_album).setVisibility(emptyCount >= 1 ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.home_shopping_entry_calendar).setVisibility(emptyCount >= 2 ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.home_shopping_entry_empty).setVisibility(emptyCount >= 3 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    view = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_home_shopping_classify2, container, false);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate the page on every
            // notifyDataSetChanged, which is how city changes reach the grid. The card adapters
            // below return it for the same reason: so refilled lists show up.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Cards for the photography floor, one per guest work.
     */
    private class PhotoWorkCardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoGuestWorks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each card takes 93% of the pager width, so part of the next card stays visible
            // beside the current one.
            return 0.93f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniPhotoGuestWork guestWork = photoGuestWorks.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_photo_work, container, false);
            UrlImageView cover = (UrlImageView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView count = (TextView) view.findViewById(R.id.count);

            // The cover is set only when the work has at least one image, using the first image's
            // file name plus a size suffix; otherwise the card keeps whatever the layout shows.
            if (guestWork.getPhotoImageCloudGuestWorks() != null && !guestWork.getPhotoImageCloudGuestWorks().isEmpty()) {
                cover.setImageUrl(guestWork.getPhotoImageCloudGuestWorks().get(0).getImageCloudFileName() + "-app.index.down.jpg");
            }
            // Title combines the month with the issue number formatted by StringUtils. The count
            // label appends a unit to the image count.
            name.setText(String.format("%d月客照 第%s期", guestWork.getMonth(), StringUtils.formatNumber(guestWork.getIssueNumber())));
            count.setText(guestWork.getImageCount() + "张");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotographyGuestWorkDetailActivity.start(getSafeActivity(), guestWork);
                    // The event label keeps only the last two digits of the year through
                    // substring(2, 4), which expects at least four characters in the year string.
                    EventTracker.onEvent(getSafeActivity(), "爱逛-摄影楼层", "期数", String.format("%s年%d月第%d期", String.valueOf(guestWork.getYear()).substring(2, 4), guestWork.getMonth(), guestWork.getIssueNumber()));
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Cards for the trip shoot floor, one per trip city.
     */
    private class TripShootCardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tripCities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MiniPhotoTripCity city = tripCities.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_trip_shoot, container, false);
            NetworkDraweeView cover = (NetworkDraweeView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView tag = (TextView) view.findViewById(R.id.tag);

            // Cover comes from the city's first guest work when one exists.
            if (city.getGuestWorks() != null && !city.getGuestWorks().isEmpty()) {
                cover.setImageUrl(city.getGuestWorks().get(0).getCoverImgFileName() + "-app.index.down.jpg");
            }
            name.setText(city.getName());
            // Comma-separated tags are shown with slashes. Example: "a,b,c" becomes "a/b/c".
            tag.setText(city.getTags().replaceAll(",", "/"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TripShootCityActivity.start(getSafeActivity(), city.getId());
                    // Order in the event is 1-based: the card at position 0 logs "1".
                    EventTracker.onEvent(getSafeActivity(), "爱逛页楼层", "楼层类型", "旅拍", "对象名", city.getName(), "次序", (position + 1) + "");
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Cards for the hotel floor, one per hotel.
     */
    private class HotelCardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return hotels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MiniHotel hotel = hotels.get(position);

            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_hotel, container, false);
            NetworkDraweeView cover = (NetworkDraweeView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView description = (TextView) view.findViewById(R.id.description);
            TextView price = (TextView) view.findViewById(R.id.price);

            // The cover always reads the hotel's first image and appends the size suffix; this
            // code has no check for a missing image.
            cover.setImageUrl(hotel.getFirstImage().getUrl() + "-app.index.down.jpg");
            name.setText(hotel.getName());
            // Table and price labels show ranges. Example: min 10 and max 30 tables gives
            // "10-30桌", and a per-table price of 3000 to 5000 fills the ￥ range the same way. The
            // %d patterns need integer values from the getters.
            count.setText(String.format("%d-%d桌", hotel.getMinTableCount(), hotel.getMaxTableCount()));
            description.setText(hotel.getDistrict());
            price.setText(String.format("￥%d-%d/桌", hotel.getMinPricePerTable(), hotel.getMaxPricePerTable()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getSafeActivity(), HotelDetailActivity.class);
                    // The whole hotel object is passed to the detail screen as the "hotel" extra,
                    // which requires MiniHotel to be storable in an Intent.
                    intent.putExtra("hotel", hotel);
                    startActivity(intent);
                    EventTracker.onEvent(getSafeActivity(), "爱逛页楼层", "楼层类型", "酒店", "对象名", hotel.getName(), "次序", (position + 1) + "");
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Cards for one mall service floor. The adapter keeps a reference to the fragment's list, so
     * refilling that list in place is what updates the cards.
     */
    private class MallServiceCardAdapter extends PagerAdapter {

        private List<MiniMallService> services;

        public MallServiceCardAdapter(List<MiniMallService> services) {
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            return 0.93f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MiniMallService service = services.get(position);
            View view = getSafeActivity().getLayoutInflater().inflate(R.layout.card_mall_service, container, false);
            NetworkDraweeView cover = (NetworkDraweeView) view.findViewById(R.id.cover);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView originPrice = (TextView) view.findViewById(R.id.original_price);

            // Cover URL gets the same display suffix as the other floors. The original price is
            // drawn with a strike-through next to the current price.
            cover.setImageUrl(service.getCoverImageUrl() + "-app.index.down.jpg");
            name.setText(service.getName());
            price.setText("￥" + service.getPrice());
            originPrice.setText("￥" + service.getOriginPrice());
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MallServiceDetailActivity.start(getSafeActivity(), service);
                    // The analytics subject is chosen from the service's category. A category
                    // missing from the switch, such as Planning, logs an empty subject.
                    String subject = "";
                    switch (service.getServiceCategory()) {
                        case FollowShoot:
                            subject = "婚礼摄影";
                            break;
                        case Video:
                            subject = "摄像";
                            break;
                        case MakeupModelling:
                            subject = "化妆";
                            break;
                        case Host:
                            subject = "主持";
                            break;
                    }

                    EventTracker.onEvent(getSafeActivity(), "爱逛页楼层", "楼层类型", subject, "对象名", service.getName(), "次序", (position + 1) + "");
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void openWxPage() {
        // Both web pages open WebActivity with a URL built by LoginHelper for the current
        // activity.
        WebActivity.start(getSafeActivity(), LoginHelper.getInvitationUrl(getSafeActivity()));
    }

    private void openAlbumPage() {
        WebActivity.start(getSafeActivity(), LoginHelper.getAlbumUrl(getSafeActivity()));
    }


    /**
     * Feeds the headline flipper from the headlines list; a new instance is set after each
     * successful load.
     */
    private class HeadlineFlipperAdapter extends FlipperAdapter {

        @Override
        public int getCount() {
            return headlines.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            final CommunityHeadline headline = headlines.get(position);
            // Inflated with a null parent, so the flipper decides the item's layout parameters
            // when it adds the view.
            View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_comm_headline_flipper, null);
            HeadlineLabelTextView label = (HeadlineLabelTextView) view.findViewById(R.id.headline_label);
            TextView title = (TextView) view.findViewById(R.id.headline_title);

            label.setup(headline);
            title.setText(headline.getTitle());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.onEvent(getSafeActivity(), "爱逛页-发现头条");
                    // A headline tap switches the host to tab 1 with a bundle asking it to open
                    // the topic detail for the headline's content id. This only happens when the
                    // host is HomeActivity; the event is logged regardless.
                    Activity activity = getSafeActivity();
                    if (activity instanceof HomeActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("openPage", "topic_detail");
                        bundle.putString("topicId", headline.getContent());
                        String type = "";
                        // Maps the headline's custom label to a type key; a null or unknown label
                        // gives an empty type, which is still put in the bundle.
                        switch (headline.getCustom() == null ? "" : headline.getCustom()) {
                            case "分享":
                                type = "share";
                                break;
                            case "攻略":
                                type = "guide";
                                break;
                            case "交流":
                                type = "discuss";
                                break;
                        }
                        bundle.putString("type", type);
                        ((HomeActivity) activity).selectTab(1, bundle);
                    }
                }
            });
            return view;
        }
    }
}
