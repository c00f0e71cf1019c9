/*
 * Runs a mall screen that shows three paged lists (service packages, merchants and works) for one
 * selected service category. A row of category tabs inside a horizontal scroll view carries a
 * sliding arrow and background indicator. Choosing a category resets the filter and re-queries all
 * three lists. Each list is an AutoRefreshRecyclerView bound to an endpoint and its own parameter
 * map. A sort or filter change flows through the same steps: store the new SortOption or filter,
 * rebuild the map in an apply method, update tab states in a refresh method, then call
 * callRefresh. Results land in the services, merchants and works lists that the adapters read.
 */
package com.selnoto.android.activity.mall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.decoration.SpaceItemDecoration;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.MallMerchantAdapter;
import com.selnoto.android.component.MallServiceAdapter;
import com.selnoto.android.component.MallWorkAdapter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.android.ui.dialog.MallServiceFilterDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen activity; initViews must run before any apply, refresh or click handling, because it
 * creates the maps, lists, filter and view references those methods dereference.
 */
public class MallMainActivity extends BaseActivity {

    /**
     * Category shared by all three queries; defaults to Planning when no "category" extra is
     * passed.
     */
    private MiniMallService.ServiceCategory selectedCategory;
    /**
     * Backing lists handed to the adapters; the data handlers mutate these same instances, so they
     * must never be reassigned after initViews.
     */
    private List<MiniMallService> services;
    private List<MiniMerchant> merchants;
    private List<MiniMallWork> works;
    /**
     * Query maps reused across requests; keys are added and removed in place, so a value left from
     * an earlier filter stays unless an apply method removes it.
     */
    private Map<String, String> serviceParams;
    private Map<String, String> merchantParams;
    private Map<String, String> workParams;
    /**
     * Current sort per list, always one of the final options below; selection checks use == on
     * these instances.
     */
    private SortOption serviceSort;
    private SortOption merchantSort;
    private SortOption workSort;
    /**
     * Active service filter; replaced with an empty FilterParam on every category change.
     */
    private MallServiceFilterDialog.FilterParam filter;

    /**
     * One filter dialog per category, created lazily on the first filter tap and reused
     * afterwards.
     */
    private Map<MiniMallService.ServiceCategory, MallServiceFilterDialog> filterDialogs;

    private HorizontalScrollView categoryScroll;
    private View planningTab;
    private View arrow;
    private View selectBackground;
    private PagerTabView pagerTab;
    private ViewPager viewPager;
    private View servicePage;
    private View merchantPage;
    private View workPage;
    private AutoRefreshRecyclerView serviceList;
    private AutoRefreshRecyclerView merchantList;
    private AutoRefreshRecyclerView workList;
    private View serviceShadow;

    private TextView serviceRecommendTab;
    private TextView serviceHotTab;
    private TextView servicePriceTab;
    private TextView serviceFilterTab;
    private TextView merchantRecommendTab;
    private TextView merchantHotTab;
    private TextView merchantWorkTab;
    private TextView merchantServiceTab;
    private TextView workRecommendTab;
    private TextView workNewTab;
    private TextView workHotTab;

    /**
     * Fixed sort choices; each pairs a server sortType with an order. Price, work count and
     * service count come as asc/desc pairs sharing one title, toggled by repeated taps.
     */
    private final SortOption serviceRecommendOption = new SortOption("推荐", "recommend", "desc");
    private final SortOption serviceHotOption = new SortOption("喜欢", "collectionNumber", "desc");
    private final SortOption servicePriceDescOption = new SortOption("价格", "price", "desc");
    private final SortOption servicePriceAscOption = new SortOption("价格", "price", "asc");
    private final SortOption merchantRecommendOption = new SortOption("推荐", "recommend", "desc");
    private final SortOption merchantHotOption = new SortOption("喜欢", "collectionNumber", "desc");
    private final SortOption workCountDescOption = new SortOption("作品数", "workNumber", "desc");
    private final SortOption workCountAscOption = new SortOption("作品数", "workNumber", "asc");
    private final SortOption serviceCountDescOption = new SortOption("套餐数", "serviceNumber", "desc");
    private final SortOption serviceCountAscOption = new SortOption("套餐数", "serviceNumber", "asc");
    private final SortOption workRecommendOption = new SortOption("推荐", "recommend", "desc");
    private final SortOption workNewestOption = new SortOption("最新", "createTime", "desc");
    private final SortOption workHotOption = new SortOption("喜欢", "collectionNumber", "desc");

    /**
     * Opens the mall with default state: Planning category, empty filter.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MallMainActivity.class));
    }

    /**
     * The category extra is read back in initViews and decides the initial query and indicator
     * position.
     */
    public static void startWithCategory(Context context, MiniMallService.ServiceCategory category) {
        Intent intent = new Intent(context, MallMainActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    /**
     * Also preloads the service filter; it is applied only to the service list query.
     */
    public static void startWithFilter(Context context, MiniMallService.ServiceCategory category, MallServiceFilterDialog.FilterParam filter) {
        Intent intent = new Intent(context, MallMainActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("filterParam", filter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_service_main);
        initViews();
        // Safe to fire all three requests here because initViews has already filled every
        // parameter map with category and sort.
        serviceList.callRefresh();
        merchantList.callRefresh();
        workList.callRefresh();
    }

    /**
     * Dispatches by view id. Category tabs pass the clicked view so the indicator can move to it;
     * sort tabs update one list only.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_main_back:
                finish();
                break;
            case R.id.mall_main_planning:
                selectCategory(MiniMallService.ServiceCategory.Planning, v);
                break;
            case R.id.mall_main_follow_shoot:
                selectCategory(MiniMallService.ServiceCategory.FollowShoot, v);
                break;
            case R.id.mall_main_photography:
                selectCategory(MiniMallService.ServiceCategory.Video, v);
                break;
            case R.id.mall_main_host:
                selectCategory(MiniMallService.ServiceCategory.Host, v);
                break;
            case R.id.mall_main_markup:
                selectCategory(MiniMallService.ServiceCategory.MakeupModelling, v);
                break;
            case R.id.mall_service_recommend:
                // Tapping the sort that is already active does nothing, which avoids a redundant
                // request.
                if (serviceSort != serviceRecommendOption) {
                    serviceSort = serviceRecommendOption;
                    refreshServiceTabs();
                    applyServiceParams();
                    serviceList.callRefresh();
                }
                break;
            case R.id.mall_service_hot:
                if (serviceSort != serviceHotOption) {
                    serviceSort = serviceHotOption;
                    refreshServiceTabs();
                    applyServiceParams();
                    serviceList.callRefresh();
                }
                break;
            case R.id.mall_service_price:
                // Price toggles: from any other sort the first tap gives ascending, the next
                // descending, then ascending again. It always refreshes, even on repeat taps.
                if (serviceSort == servicePriceAscOption) {
                    serviceSort = servicePriceDescOption;
                } else {
                    serviceSort = servicePriceAscOption;
                }
                refreshServiceTabs();
                applyServiceParams();
                serviceList.callRefresh();
                break;
            case R.id.mall_service_filter:
                // The dialog is keyed by category because its options depend on the category it
                // was built with. The listener stores the chosen filter and re-queries only the
                // service list.
                MallServiceFilterDialog filterDialog = filterDialogs.get(selectedCategory);
                if (filterDialog == null) {
                    filterDialog = new MallServiceFilterDialog(this, selectedCategory, filter, new MallServiceFilterDialog.OnFilterListener() {
                        @Override
                        public void onFilter(MallServiceFilterDialog.FilterParam filterParam) {
                            MallMainActivity.this.filter = filterParam;
                            refreshServiceTabs();
                            applyServiceParams();
                            serviceList.callRefresh();
                        }
                    });
                    filterDialogs.put(selectedCategory, filterDialog);
                }
                // Pushes the current filter into a reused dialog, so it reflects a reset made by
                // selectCategory or a change made since it was last shown.
                filterDialog.setFilterParam(filter);
                filterDialog.show();
                break;
            case R.id.mall_merchant_recommend:
                if (merchantSort != merchantRecommendOption) {
                    merchantSort = merchantRecommendOption;
                    refreshMerchantTabs();
                    applyMerchantParams();
                    merchantList.callRefresh();
                }
                break;
            case R.id.mall_merchant_hot:
                if (merchantSort != merchantHotOption) {
                    merchantSort = merchantHotOption;
                    refreshMerchantTabs();
                    applyMerchantParams();
                    merchantList.callRefresh();
                }
                break;
            case R.id.mall_merchant_work:
                // Work count toggles the other way from price: the first tap gives descending,
                // then ascending.
                if (merchantSort == workCountDescOption) {
                    merchantSort = workCountAscOption;
                } else {
                    merchantSort = workCountDescOption;
                }
                refreshMerchantTabs();
                applyMerchantParams();
                merchantList.callRefresh();
                break;
            case R.id.mall_merchant_service:
                if (merchantSort == serviceCountDescOption) {
                    merchantSort = serviceCountAscOption;
                } else {
                    merchantSort = serviceCountDescOption;
                }
                refreshMerchantTabs();
                applyMerchantParams();
                merchantList.callRefresh();
                break;
            case R.id.mall_work_recommend:
                if (workSort != workRecommendOption) {
                    workSort = workRecommendOption;
                    refreshWorkTabs();
                    applyWorkParams();
                    workList.callRefresh();
                }
                break;
            case R.id.mall_work_new:
                if (workSort != workNewestOption) {
                    workSort = workNewestOption;
                    refreshWorkTabs();
                    applyWorkParams();
                    workList.callRefresh();
                }
                break;
            case R.id.mall_work_hot:
                if (workSort != workHotOption) {
                    workSort = workHotOption;
                    refreshWorkTabs();
                    applyWorkParams();
                    workList.callRefresh();
                }
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        // The category extra is cast straight to the enum, so it must be the Serializable enum
        // value put by the start methods.
        if (getIntent().hasExtra("category")) {
            selectedCategory = (MiniMallService.ServiceCategory) getIntent().getSerializableExtra("category");
        } else {
            selectedCategory = MiniMallService.ServiceCategory.Planning;
        }
        services = new ArrayList<>();
        merchants = new ArrayList<>();
        works = new ArrayList<>();
        serviceParams = new HashMap<>();
        merchantParams = new HashMap<>();
        workParams = new HashMap<>();
        // When no filter extra is passed, an empty FilterParam keeps later null checks on filter
        // itself unnecessary.
        if (getIntent().hasExtra("filterParam")) {
            filter = (MallServiceFilterDialog.FilterParam) getIntent().getSerializableExtra("filterParam");
        } else {
            filter = new MallServiceFilterDialog.FilterParam();
        }
        filterDialogs = new HashMap<>();

        categoryScroll = (HorizontalScrollView) $(R.id.mall_main_category_layout);
        planningTab = $(R.id.mall_main_planning);
        arrow = $(R.id.mall_main_arrow);
        selectBackground = $(R.id.mall_main_select_bg);
        pagerTab = (PagerTabView) $(R.id.mall_main_pager_tab);
        viewPager = (ViewPager) $(R.id.mall_main_pager);
        // Pages are inflated with the ViewPager as parent so they get its layout params, but they
        // are not attached; the pager adapter adds them later.
        servicePage = getLayoutInflater().inflate(R.layout.activity_mall_service, viewPager, false);
        serviceList = (AutoRefreshRecyclerView) servicePage.findViewById(R.id.mall_service_list);
        serviceShadow = servicePage.findViewById(R.id.mall_service_shadow);
        serviceRecommendTab = (TextView) servicePage.findViewById(R.id.mall_service_recommend);
        serviceHotTab = (TextView) servicePage.findViewById(R.id.mall_service_hot);
        servicePriceTab = (TextView) servicePage.findViewById(R.id.mall_service_price);
        serviceFilterTab = (TextView) servicePage.findViewById(R.id.mall_service_filter);
        merchantPage = getLayoutInflater().inflate(R.layout.activity_mall_merchant, viewPager, false);
        merchantList = (AutoRefreshRecyclerView) merchantPage.findViewById(R.id.mall_merchant_list);
        merchantRecommendTab = (TextView) merchantPage.findViewById(R.id.mall_merchant_recommend);
        merchantHotTab = (TextView) merchantPage.findViewById(R.id.mall_merchant_hot);
        merchantWorkTab = (TextView) merchantPage.findViewById(R.id.mall_merchant_work);
        merchantServiceTab = (TextView) merchantPage.findViewById(R.id.mall_merchant_service);
        workPage = getLayoutInflater().inflate(R.layout.activity_wedding_service_work, viewPager, false);
        workList = (AutoRefreshRecyclerView) workPage.findViewById(R.id.mall_work_list);
        workRecommendTab = (TextView) workPage.findViewById(R.id.mall_work_recommend);
        workNewTab = (TextView) workPage.findViewById(R.id.mall_work_new);
        workHotTab = (TextView) workPage.findViewById(R.id.mall_work_hot);

        // Size the selection background to the first category tab once it is laid out
        selectBackground.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = selectBackground.getLayoutParams();
                params.width = planningTab.getWidth();
                params.height = planningTab.getHeight();
                selectBackground.setLayoutParams(params);
                selectBackground.invalidate();
                moveIndicator(categoryTab(selectedCategory), false);
            }
        });

        viewPager.setAdapter(new MallPagerAdapter());
        // With only three pages, a limit of 3 keeps every page attached, so lists and scroll
        // positions survive page switches.
        viewPager.setOffscreenPageLimit(3);
        pagerTab.setupWithViewPager(viewPager);

        serviceList.setRefreshEnable(false);
        serviceList.setup("/mallService/list", "page", serviceParams, MiniMallService.class);
        serviceList.setAdapter(new MallServiceAdapter(this, services));
        serviceList.addItemDecoration(new ItemDecoration(this).setSpacing(10));
        serviceList.setEmptyView(R.layout.activity_mall_main_service_empty);
        // A refresh replaces the list contents and a load-more appends. Both mutate the same list
        // the adapter was given, so the adapter sees the new rows.
        serviceList.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler() {
            @Override
            public void onRefreshed(List data) {
                services.clear();
                services.addAll(data);
            }

            @Override
            public void onLoadedMore(List data) {
                services.addAll(data);
            }
        });

        merchantList.setRefreshEnable(false);
        merchantList.setup("/merchant/list", "page", merchantParams, MiniMerchant.class);
        merchantList.setAdapter(new MallMerchantAdapter(this, merchants));
        merchantList.addItemDecoration(new SpaceItemDecoration(this).setSpacing(20));
        merchantList.setEmptyView(R.layout.activity_mall_main_merchant_empty);
        // Same replace/append handling as the service list, applied to merchants.
        merchantList.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler() {
            @Override
            public void onRefreshed(List data) {
                merchants.clear();
                merchants.addAll(data);
            }

            @Override
            public void onLoadedMore(List data) {
                merchants.addAll(data);
            }
        });

        workList.setRefreshEnable(false);
        workList.setup("/mallWork/list", "page", workParams, MiniMallWork.class);
        workList.setAdapter(new MallWorkAdapter(this, works));
        workList.addItemDecoration(new ItemDecoration(this).setSpacing(5));
        workList.setEmptyView(R.layout.activity_mall_main_work_empty);
        // Same replace/append handling, applied to works.
        workList.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler() {
            @Override
            public void onRefreshed(List data) {
                works.clear();
                works.addAll(data);
            }

            @Override
            public void onLoadedMore(List data) {
                works.addAll(data);
            }
        });

        // Sorts must be set before the apply methods, which read sortType and order from them.
        // Tabs are refreshed last, so their selected states match the starting sorts.
        serviceSort = serviceRecommendOption;
        applyServiceParams();
        merchantSort = merchantRecommendOption;
        applyMerchantParams();
        workSort = workRecommendOption;
        applyWorkParams();
        refreshServiceTabs();
        refreshMerchantTabs();
        refreshWorkTabs();
    }

    /**
     * Rebuilds the service query from selectedCategory, filter and serviceSort, then hands the map
     * to the list; it does not request by itself.
     */
    private void applyServiceParams() {
        serviceParams.put("category", selectedCategory.name());

        // The filter type goes under a category-dependent key. For example, Planning with a type
        // whose id is 4 sends serviceThemeId=4, while Host sends serviceType=4. Only the key for
        // the current category is removed when type is null.
        String typeParam = null;
        if (selectedCategory == MiniMallService.ServiceCategory.Planning) {
            typeParam = "serviceThemeId";
        } else {
            typeParam = "serviceType";
        }
        if (filter.type == null) {
            serviceParams.remove(typeParam);
        } else {
            serviceParams.put(typeParam, "" + filter.type.getId());
        }

        // Colour ids are sent as one comma-joined string; ids 3 and 7 give "3,7" once the trailing
        // comma is deleted. A null or empty list removes the key.
        if (filter.themeColors == null || filter.themeColors.isEmpty()) {
            serviceParams.remove("serviceThemeColorIdString");
        } else {
            StringBuilder builder = new StringBuilder();
            for (MiniServicePredefineOption option : filter.themeColors) {
                builder.append(option.getId()).append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            serviceParams.put("serviceThemeColorIdString", builder.toString());
        }

        // A bound of -1 means unbounded, and that side is dropped from the query. A range of min
        // 100 and max -1 sends only minPrice=100.
        if (filter.priceRange == null || filter.priceRange.min == -1) {
            serviceParams.remove("minPrice");
        } else {
            serviceParams.put("minPrice", "" + filter.priceRange.min);
        }
        if (filter.priceRange == null || filter.priceRange.max == -1) {
            serviceParams.remove("maxPrice");
        } else {
            serviceParams.put("maxPrice", "" + filter.priceRange.max);
        }

        // Sort keys are always overwritten, so they are present in every service request.
        serviceParams.put("sortType", serviceSort.sortType);
        serviceParams.put("order", serviceSort.order);
        serviceList.setParams(serviceParams);
    }

    /**
     * Merchant queries carry only category and sort; the service filter does not affect them.
     */
    private void applyMerchantParams() {
        merchantParams.put("category", selectedCategory.name());
        merchantParams.put("sortType", merchantSort.sortType);
        merchantParams.put("order", merchantSort.order);
        merchantList.setParams(merchantParams);
    }

    /**
     * Work queries likewise carry only category and sort.
     */
    private void applyWorkParams() {
        workParams.put("category", selectedCategory.name());
        workParams.put("sortType", workSort.sortType);
        workParams.put("order", workSort.order);
        workList.setParams(workParams);
    }

    /**
     * Resets the filter but keeps each list's current sort. All three lists are re-queried because
     * category appears in every parameter map.
     */
    private void selectCategory(MiniMallService.ServiceCategory category, View tab) {
        selectedCategory = category;
        moveIndicator(tab, true);
        filter = new MallServiceFilterDialog.FilterParam();
        applyServiceParams();
        serviceList.callRefresh();
        refreshServiceTabs();
        applyMerchantParams();
        merchantList.callRefresh();
        refreshMerchantTabs();
        applyWorkParams();
        workList.callRefresh();
        refreshWorkTabs();
    }

    /**
     * The background's left edge goes to the tab's left, and the arrow goes to the tab's
     * horizontal centre. A tab at left 200 and width 120 puts the arrow at 260; integer division
     * drops a half pixel for odd widths.
     */
    private void moveIndicator(View tab, boolean animate) {
        int tabLeft = tab.getLeft();
        int tabWidth = tab.getWidth();
        int scrollX = categoryScroll.getScrollX();
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Arrow and background animate together over 200 ms so they arrive at the same moment.
            animatorSet.playTogether(ObjectAnimator.ofFloat(arrow, "translationX", tabLeft + tabWidth / 2),
                    ObjectAnimator.ofFloat(selectBackground, "translationX", tabLeft));
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
            // The strip scrolls only when the tab is partly outside the visible window. With
            // scrollX 0, strip width 720, and a tab at left 650 width 120, the tab's right edge of
            // 770 exceeds 720, so the strip scrolls to 650 and brings that tab to its left edge.
            if (tabLeft < scrollX || tabLeft + tabWidth > scrollX + categoryScroll.getWidth()) {
                categoryScroll.smoothScrollTo(tabLeft, 0);
            }
        } else {
            arrow.setTranslationX(tabLeft + tabWidth / 2);
            selectBackground.setTranslationX(tabLeft);
            // Same visibility check as the animated branch, but the scroll jumps; used for the
            // initial placement after layout.
            if (tabLeft < scrollX || tabLeft + tabWidth > scrollX + categoryScroll.getWidth()) {
                categoryScroll.scrollTo(tabLeft, 0);
            }
        }
    }

    /**
     * Syncs tab states with serviceSort and filter. Index 2 of the compound drawables is the end
     * (right) drawable, whose level 0 shows descending and level 1 ascending. The level is changed
     * only while price is the active sort, so it keeps its last value otherwise.
     */
    private void refreshServiceTabs() {
        serviceRecommendTab.setSelected(serviceSort == serviceRecommendOption);
        serviceHotTab.setSelected(serviceSort == serviceHotOption);
        servicePriceTab.setSelected(serviceSort == servicePriceDescOption || serviceSort == servicePriceAscOption);
        if (serviceSort == servicePriceDescOption) {
            servicePriceTab.getCompoundDrawables()[2].setLevel(0);
        } else if (serviceSort == servicePriceAscOption) {
            servicePriceTab.getCompoundDrawables()[2].setLevel(1);
        }
        // The filter tab shows as active when any colour, type or price range is set.
        serviceFilterTab.setSelected((!filter.themeColors.isEmpty()) || filter.type != null || filter.priceRange != null);
    }

    /**
     * Same scheme as the service tabs. Work count and service count each light up for either
     * direction and set their end drawable's level to 0 for descending or 1 for ascending.
     */
    private void refreshMerchantTabs() {
        merchantRecommendTab.setSelected(merchantSort == merchantRecommendOption);
        merchantHotTab.setSelected(merchantSort == merchantHotOption);
        merchantWorkTab.setSelected(merchantSort == workCountDescOption
                || merchantSort == workCountAscOption);
        if (merchantSort == workCountDescOption) {
            merchantWorkTab.getCompoundDrawables()[2].setLevel(0);
        } else if (merchantSort == workCountAscOption) {
            merchantWorkTab.getCompoundDrawables()[2].setLevel(1);
        }
        merchantServiceTab.setSelected(merchantSort == serviceCountDescOption
                || merchantSort == serviceCountAscOption);
        if (merchantSort == serviceCountDescOption) {
            merchantServiceTab.getCompoundDrawables()[2].setLevel(0);
        } else if (merchantSort == serviceCountAscOption) {
            merchantServiceTab.getCompoundDrawables()[2].setLevel(1);
        }
    }

    /**
     * Maps a category to its tab view for indicator placement. Planning and any category without
     * its own case fall back to planningTab.
     */
    private View categoryTab(MiniMallService.ServiceCategory category) {
        switch (category) {
            case FollowShoot:
                return $(R.id.mall_main_follow_shoot);
            case Video:
                return $(R.id.mall_main_photography);
            case Host:
                return $(R.id.mall_main_host);
            case MakeupModelling:
                return $(R.id.mall_main_markup);
            default:
                return planningTab;
        }
    }

    /**
     * The work sorts have no direction toggle, so only selected states change.
     */
    private void refreshWorkTabs() {
        workRecommendTab.setSelected(workSort == workRecommendOption);
        workNewTab.setSelected(workSort == workNewestOption);
        workHotTab.setSelected(workSort == workHotOption);
    }

    /**
     * Pairs a display title with the sortType and order values written into the query maps.
     */
    private class SortOption {
        public String title;
        public String sortType;
        public String order;

        SortOption(String title, String sortType, String order) {
            this.title = title;
            this.sortType = sortType;
            this.order = order;
        }

        /**
         * Equality here is by title alone, so the asc and desc options of one pair compare equal
         * through this method. The activity itself compares options with ==, which tells them
         * apart.
         */
        @Override
        public boolean equals(Object object) {
            return object instanceof SortOption ? title.equals(((SortOption) object).title) : super.equals(object);
        }
    }

    /**
     * Serves the three prebuilt pages in fixed order: services, merchants, works. The page views
     * are held as activity fields, so the adapter never inflates anything.
     */
    private class MallPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes views from the container by position; positions outside 0 to 2 remove
            // nothing.
            switch (position) {
                case 0:
                    container.removeView(servicePage);
                case 1:
                    container.removeView(merchantPage);
                case 2:
                    container.removeView(workPage);
                    break;
                default:
                    break;
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    container.addView(servicePage);
                    return servicePage;
                case 1:
                    container.addView(merchantPage);
                    return merchantPage;
                case 2:
                    container.addView(workPage);
                    return workPage;
                default:
                    return super.instantiateItem(container, position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order used by instantiateItem: position 0 is services, 1
            // merchants, 2 works.
            switch (position) {
                case 0:
                    return "套餐";
                case 1:
                    return "商家";
                case 2:
                    return "作品";
                default:
                    return super.getPageTitle(position);
            }
        }

    }

}
