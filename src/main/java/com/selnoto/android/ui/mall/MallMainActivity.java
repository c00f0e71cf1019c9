/*
 * Shows a mall screen with a scrollable strip of service categories above a three-page pager of
 * services, merchants and works, each page a paging list loaded from its own endpoint. One
 * category value is shared by all three pages: choosing a category moves an indicator, clears the
 * service filter, and rebuilds and reloads every page's query. Each page also keeps its own sort
 * choice, held as SortOption instances compared by reference, and a sort tap updates that page's
 * tab highlights, rebuilds its parameter map and restarts its load. The service page also has a
 * filter dialog per category, and its confirmed state feeds the service query.
 */
package com.selnoto.android.ui.mall;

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

import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.component.MallMerchantAdapter;
import com.selnoto.android.component.MallServiceAdapter;
import com.selnoto.android.component.MallWorkAdapter;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.android.widget.dialog.PhotographyFilterDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallMainActivity extends BaseActivity {

    /**
     * Scroll container of the category tabs; moveIndicator reads its scroll offset and width to
     * decide whether the chosen tab must be scrolled into view.
     */
    private HorizontalScrollView categoryScroll;
    /**
     * Kept apart from the other category tabs because it is both the size reference for
     * selectBackground and the tab that categoryTab falls back to.
     */
    private View planningTab;
    /**
     * Moved horizontally by moveIndicator so its position is the centre of the selected category
     * tab.
     */
    private View arrowView;
    /**
     * Moved horizontally to the left edge of the selected category tab.
     */
    private View selectBackground;
    private PagerTabView pagerTab;
    private ViewPager viewPager;

    /**
     * Page roots are inflated once in initViews and not attached there; MallPagerAdapter adds and
     * removes these same instances.
     */
    private View serviceView;
    private AutoRefreshRecyclerView serviceList;
    private View serviceShadow;
    private TextView serviceRecommendTab;
    private TextView serviceHotTab;
    private TextView servicePriceTab;
    private TextView serviceFilterTab;

    private View merchantView;
    private AutoRefreshRecyclerView merchantList;
    private TextView merchantRecommendTab;
    private TextView merchantHotTab;
    private TextView merchantWorkTab;
    private TextView merchantServiceTab;

    private View workView;
    private AutoRefreshRecyclerView workList;
    private TextView workRecommendTab;
    private TextView workNewTab;
    private TextView workHotTab;

    /**
     * Shared by all three queries; comes from the "category" extra or defaults to Planning, and is
     * changed only by selectCategory.
     */
    private MiniMallService.ServiceCategory serviceCategory;

    /**
     * Backing lists shared with the adapters; the DataCallbacks in initViews replace them on a
     * first page and append to them on later pages.
     */
    private List<MiniMallService> services;
    private List<MiniMerchant> merchants;
    private List<MiniMallWork> works;

    /**
     * Each map is created once, handed to setupRequest, then mutated in place and passed again
     * through setParams after every change, so stale keys must be removed explicitly.
     */
    private Map<String, String> serviceQueryParams;
    private Map<String, String> merchantQueryParams;
    private Map<String, String> workQueryParams;

    /**
     * Current sort of each page, always one of the final SortOption fields below; every check
     * against them uses ==, so assigning an equal but new instance would match no tab.
     */
    private SortOption serviceSort;
    private SortOption merchantSort;
    private SortOption workSort;
    /**
     * Current service filter; never null after initViews, and replaced by an empty state on each
     * category change.
     */
    private PhotographyFilterDialog.FilterState filterParam;
    /**
     * Caches one dialog per category, built lazily on the first filter tap for that category.
     */
    private Map<MiniMallService.ServiceCategory, PhotographyFilterDialog> filterDialogs;

    /**
     * Starts with no extras, so initViews falls back to the Planning category and an empty filter.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, MallMainActivity.class));
    }

    /**
     * The category goes in as a Serializable extra under "category", which initViews reads back.
     */
    public static void openWithCategory(Context context, MiniMallService.ServiceCategory category) {
        Intent intent = new Intent(context, MallMainActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    /**
     * Both extras are set; the filter state is applied to the very first service query and
     * filter-tab highlight.
     */
    public static void openWithFilter(Context context, MiniMallService.ServiceCategory category, PhotographyFilterDialog.FilterState filterState) {
        Intent intent = new Intent(context, MallMainActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("filterParam", filterState);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_service_main);

        initViews();

        serviceList.startRefresh();
        merchantList.startRefresh();
        workList.startRefresh();
    }

    /**
     * Dispatches by view id: the five category ids go to selectCategory, and each sort id changes
     * only its own page's sort, tabs, query and load.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_main_back:
                finish();
                break;
            case R.id.mall_main_planning:
                selectCategory(MiniMallService.ServiceCategory.Planning, v);
                break;
            case R.id.mall_main_photography:
                selectCategory(MiniMallService.ServiceCategory.Video, v);
                break;
            case R.id.mall_main_follow_shoot:
                selectCategory(MiniMallService.ServiceCategory.FollowShoot, v);
                break;
            case R.id.mall_main_host:
                selectCategory(MiniMallService.ServiceCategory.Host, v);
                break;
            case R.id.mall_main_markup:
                selectCategory(MiniMallService.ServiceCategory.MakeupModelling, v);
                break;
            case R.id.mall_service_recommend:
                // Recommend and hot tabs ignore a repeat tap so the list is not reloaded for an
                // unchanged sort.
                if (serviceSort == serviceRecommendSort) {
                    return;
                }

                serviceSort = serviceRecommendSort;

                updateServiceTabs();

                refreshServiceQuery();
                serviceList.startRefresh();
                break;
            case R.id.mall_service_hot:
                if (serviceSort == serviceHotSort) {
                    return;
                }

                serviceSort = serviceHotSort;

                updateServiceTabs();

                refreshServiceQuery();
                serviceList.startRefresh();
                break;
            case R.id.mall_service_price:
                // The price tab toggles: ascending becomes descending, and any other sort,
                // including recommend or hot, becomes ascending. From recommend, taps give asc,
                // desc, asc.
                if (serviceSort == servicePriceAscSort) {
                    serviceSort = servicePriceDescSort;
                } else {
                    serviceSort = servicePriceAscSort;
                }

                updateServiceTabs();

                refreshServiceQuery();
                serviceList.startRefresh();
                break;
            case R.id.mall_service_filter:
                // Looked up by the current category, so each category keeps its own dialog; the
                // listener stores the confirmed state, updates the tab highlights and reloads the
                // service list.
                PhotographyFilterDialog serviceFilterDialog = filterDialogs.get(serviceCategory);
                if (serviceFilterDialog == null) {
                    serviceFilterDialog = new PhotographyFilterDialog(this, serviceCategory, new PhotographyFilterDialog.OnFilterConfirmListener() {
                        @Override
                        public void onConfirm(PhotographyFilterDialog.FilterState filterState) {
                            filterParam = filterState;

                            updateServiceTabs();

                            refreshServiceQuery();
                            serviceList.startRefresh();
                        }
                    });

                    filterDialogs.put(serviceCategory, serviceFilterDialog);
                }
                // Pushes filterParam into the dialog before showing it, because a cached dialog
                // may still hold an older state after selectCategory reset the filter or after the
                // intent supplied one.
                serviceFilterDialog.applyFilterState(filterParam);
                serviceFilterDialog.show();
                break;
            case R.id.mall_merchant_recommend:
                if (merchantSort == merchantRecommendSort) {
                    return;
                }

                merchantSort = merchantRecommendSort;

                updateMerchantTabs();

                refreshMerchantQuery();
                merchantList.startRefresh();
                break;
            case R.id.mall_merchant_hot:
                if (merchantSort == merchantHotSort) {
                    return;
                }

                merchantSort = merchantHotSort;

                updateMerchantTabs();

                refreshMerchantQuery();
                merchantList.startRefresh();
                break;
            case R.id.mall_merchant_work:
                // Work count starts at descending and then toggles: from recommend, taps give
                // desc, asc, desc.
                if (merchantSort == merchantWorkCountDescSort) {
                    merchantSort = merchantWorkCountAscSort;
                } else {
                    merchantSort = merchantWorkCountDescSort;
                }

                updateMerchantTabs();

                refreshMerchantQuery();
                merchantList.startRefresh();
                break;
            case R.id.mall_merchant_service:
                // Same toggle as the work-count tab, on the service-count field.
                if (merchantSort == merchantServiceCountDescSort) {
                    merchantSort = merchantServiceCountAscSort;
                } else {
                    merchantSort = merchantServiceCountDescSort;
                }

                updateMerchantTabs();

                refreshMerchantQuery();
                merchantList.startRefresh();
                break;
            case R.id.mall_work_recommend:
                // Work sorts have no direction toggle; a repeat tap on the current sort is
                // ignored.
                if (workSort == workRecommendSort) {
                    return;
                }

                workSort = workRecommendSort;

                updateWorkTabs();

                refreshWorkQuery();
                workList.startRefresh();
                break;
            case R.id.mall_work_new:
                if (workSort == workNewestSort) {
                    return;
                }

                workSort = workNewestSort;

                updateWorkTabs();

                refreshWorkQuery();
                workList.startRefresh();
                break;
            case R.id.mall_work_hot:
                if (workSort == workHotSort) {
                    return;
                }

                workSort = workHotSort;

                updateWorkTabs();

                refreshWorkQuery();
                workList.startRefresh();
                break;
        }
    }

    /**
     * Order matters here: category and filterParam are set before any refresh*Query call reads
     * them, and the query maps exist before setupRequest receives them.
     */
    private void initViews() {
        if (getIntent().hasExtra("category")) {
            serviceCategory = (MiniMallService.ServiceCategory) getIntent().getSerializableExtra("category");
        } else {
            serviceCategory = MiniMallService.ServiceCategory.Planning;
        }

        // Created before the adapters so adapter and data callback work on the same list instance.
        services = new ArrayList<>();
        merchants = new ArrayList<>();
        works = new ArrayList<>();

        serviceQueryParams = new HashMap<>();
        merchantQueryParams = new HashMap<>();
        workQueryParams = new HashMap<>();

        // filterParam is never left null, since refreshServiceQuery and updateServiceTabs read its
        // fields directly.
        if (getIntent().hasExtra("filterParam")) {
            filterParam = (PhotographyFilterDialog.FilterState) getIntent().getSerializableExtra("filterParam");
        } else {
            filterParam = new PhotographyFilterDialog.FilterState();
        }

        filterDialogs = new HashMap<>();

        categoryScroll = (HorizontalScrollView) findView(R.id.mall_main_category_layout);
        planningTab = findView(R.id.mall_main_planning);
        arrowView = findView(R.id.mall_main_arrow);
        selectBackground = findView(R.id.mall_main_select_bg);
        pagerTab = (PagerTabView) findView(R.id.mall_main_pager_tab);
        viewPager = (ViewPager) findView(R.id.mall_main_pager);

        // Inflated with viewPager as parent only for layout params and not attached; attaching is
        // left to the pager adapter.
        serviceView = getLayoutInflater().inflate(R.layout.activity_mall_service, viewPager, false);
        serviceList = (AutoRefreshRecyclerView) serviceView.findViewById(R.id.mall_service_list);
        serviceShadow = serviceView.findViewById(R.id.mall_service_shadow);
        serviceRecommendTab = (TextView) serviceView.findViewById(R.id.mall_service_recommend);
        serviceHotTab = (TextView) serviceView.findViewById(R.id.mall_service_hot);
        servicePriceTab = (TextView) serviceView.findViewById(R.id.mall_service_price);
        serviceFilterTab = (TextView) serviceView.findViewById(R.id.mall_service_filter);

        merchantView = getLayoutInflater().inflate(R.layout.activity_mall_merchant, viewPager, false);
        merchantList = (AutoRefreshRecyclerView) merchantView.findViewById(R.id.mall_merchant_list);
        merchantRecommendTab = (TextView) merchantView.findViewById(R.id.mall_merchant_recommend);
        merchantHotTab = (TextView) merchantView.findViewById(R.id.mall_merchant_hot);
        merchantWorkTab = (TextView) merchantView.findViewById(R.id.mall_merchant_work);
        merchantServiceTab = (TextView) merchantView.findViewById(R.id.mall_merchant_service);

        workView = getLayoutInflater().inflate(R.layout.activity_wedding_service_work, viewPager, false);
        workList = (AutoRefreshRecyclerView) workView.findViewById(R.id.mall_work_list);
        workRecommendTab = (TextView) workView.findViewById(R.id.mall_work_recommend);
        workNewTab = (TextView) workView.findViewById(R.id.mall_work_new);
        workHotTab = (TextView) workView.findViewById(R.id.mall_work_hot);

        // Posted so it runs after layout, when planningTab has a real width and height. Read here
        // in onCreate, both would still be 0. The background is sized once from the planning tab,
        // so every category tab is assumed to share that size. The indicator starts without
        // animation on the tab of the category that came in through the intent.
        selectBackground.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = selectBackground.getLayoutParams();
                params.width = planningTab.getWidth();
                params.height = planningTab.getHeight();
                selectBackground.setLayoutParams(params);
                selectBackground.invalidate();
                moveIndicator(categoryTab(serviceCategory), false);
            }
        });

        viewPager.setAdapter(new MallPagerAdapter());
        // With three pages and a limit of 3, every page stays within the limit of the current one,
        // so all three lists stay attached while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        pagerTab.setupWithViewPager(viewPager);

        // Pull-to-refresh is disabled. Loads only happen through the startRefresh() calls in this
        // activity, and later pages through the list's paging.
        serviceList.setRefreshEnable(false);
        // Gives the list its endpoint, the name of the paging parameter, the shared query map and
        // the item class.
        serviceList.setupRequest("/mallService/list", "page", serviceQueryParams, MiniMallService.class);
        serviceList.setAdapter(new MallServiceAdapter(this, services));
        serviceList.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        serviceList.setEmptyView(R.layout.activity_mall_main_service_empty);
        // A first page replaces the contents of services and later pages are appended, so the
        // adapter, which holds the same list, sees the merged result.
        serviceList.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback() {
            @Override
            public void onDataLoaded(List list) {
                services.clear();
                services.addAll(list);
            }

            @Override
            public void onMoreDataLoaded(List list) {
                services.addAll(list);
            }
        });

        merchantList.setRefreshEnable(false);
        merchantList.setupRequest("/merchant/list", "page", merchantQueryParams, MiniMerchant.class);
        merchantList.setAdapter(new MallMerchantAdapter(this, merchants));
        // Merchants use a divider decoration with uniform insets, unlike the spaced decorations of
        // the other two lists.
        merchantList.addItemDecoration(new ItemDividerDecoration(this).setUniformInsets(20));
        merchantList.setEmptyView(R.layout.activity_mall_main_merchant_empty);
        merchantList.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback() {
            @Override
            public void onDataLoaded(List list) {
                merchants.clear();
                merchants.addAll(list);
            }

            @Override
            public void onMoreDataLoaded(List list) {
                merchants.addAll(list);
            }
        });

        workList.setRefreshEnable(false);
        workList.setupRequest("/mallWork/list", "page", workQueryParams, MiniMallWork.class);
        workList.setAdapter(new MallWorkAdapter(this, works));
        workList.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(5));
        workList.setEmptyView(R.layout.activity_mall_main_work_empty);
        workList.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback() {
            @Override
            public void onDataLoaded(List list) {
                works.clear();
                works.addAll(list);
            }

            @Override
            public void onMoreDataLoaded(List list) {
                works.addAll(list);
            }
        });

        // Every page starts on its recommend sort; queries are built before the tabs are updated
        // so both reflect the same state.
        serviceSort = serviceRecommendSort;
        refreshServiceQuery();

        merchantSort = merchantRecommendSort;
        refreshMerchantQuery();

        workSort = workRecommendSort;
        refreshWorkQuery();

        updateServiceTabs();
        updateMerchantTabs();
        updateWorkTabs();
    }

    /**
     * Rebuilds the service parameters from category, filter and sort, removing each optional key
     * when its value is absent so nothing from an earlier state stays in the reused map. The theme
     * id goes under a key chosen by category: id 7 gives serviceThemeId=7 for Planning and
     * serviceType=7 for FollowShoot.
     */
    private void refreshServiceQuery() {
        serviceQueryParams.put("category", serviceCategory.name());

        // Planning filters by theme id, the other categories by service type
        String serviceCategoryParamName = "serviceType";
        if (serviceCategory == MiniMallService.ServiceCategory.Planning) {
            serviceCategoryParamName = "serviceThemeId";
        }
        // Both type keys are removed first, so a key of the category shown before stays out of the
        // request.
        serviceQueryParams.remove("serviceType");
        serviceQueryParams.remove("serviceThemeId");
        if (filterParam.themeType != null) {
            serviceQueryParams.put(serviceCategoryParamName, filterParam.themeType.getId() + "");
        }

        // Colour ids are joined with commas and the trailing comma is dropped: ids 3 and 5 build
        // "3,5," and become "3,5". The length check only guards the delete.
        if (filterParam.colors != null && !filterParam.colors.isEmpty()) {
            StringBuilder colorIdString = new StringBuilder();
            for (MiniServicePredefineOption color : filterParam.colors) {
                colorIdString.append(color.getId()).append(",");
            }
            if (colorIdString.length() > 0) {
                colorIdString.deleteCharAt(colorIdString.length() - 1);
            }
            serviceQueryParams.put("serviceThemeColorIdString", colorIdString.toString());
        } else {
            serviceQueryParams.remove("serviceThemeColorIdString");
        }

        // A missing range or a bound of -1 means no bound, so that key is removed; with minPrice
        // 500 and maxPrice -1 only minPrice=500 is sent.
        if (filterParam.priceRange == null || filterParam.priceRange.minPrice == -1) {
            serviceQueryParams.remove("minPrice");
        } else {
            serviceQueryParams.put("minPrice", filterParam.priceRange.minPrice + "");
        }

        if (filterParam.priceRange == null || filterParam.priceRange.maxPrice == -1) {
            serviceQueryParams.remove("maxPrice");
        } else {
            serviceQueryParams.put("maxPrice", filterParam.priceRange.maxPrice + "");
        }

        // The sort's field and direction go under sortType and order; the title is not sent.
        serviceQueryParams.put("sortType", serviceSort.sortField);
        serviceQueryParams.put("order", serviceSort.order);

        // Passes the updated map back to the list before the caller's startRefresh.
        serviceList.setParams(serviceQueryParams);
    }

    /**
     * Merchant queries carry only category and sort; the service filter has no effect on them.
     */
    private void refreshMerchantQuery() {
        merchantQueryParams.put("category", serviceCategory.name());

        merchantQueryParams.put("sortType", merchantSort.sortField);
        merchantQueryParams.put("order", merchantSort.order);

        merchantList.setParams(merchantQueryParams);
    }

    /**
     * Maps a category to its tab in the same way onClick maps ids to categories; Planning, and any
     * category not listed, falls back to planningTab.
     */
    private View categoryTab(MiniMallService.ServiceCategory category) {
        switch (category) {
            case FollowShoot:
                return findView(R.id.mall_main_follow_shoot);
            case Video:
                return findView(R.id.mall_main_photography);
            case Host:
                return findView(R.id.mall_main_host);
            case MakeupModelling:
                return findView(R.id.mall_main_markup);
            default:
                return planningTab;
        }
    }

    /**
     * Like the merchant query, only category and sort are sent for works.
     */
    private void refreshWorkQuery() {
        workQueryParams.put("category", serviceCategory.name());

        workQueryParams.put("sortType", workSort.sortField);
        workQueryParams.put("order", workSort.order);

        workList.setParams(workQueryParams);
    }

    /**
     * Runs even when the current category is tapped again, so that tap also resets the filter and
     * reloads all pages. The filter is reset before refreshServiceQuery so the new query drops the
     * old filter keys, and the tabs are updated afterwards so the filter tab loses its highlight.
     */
    private void selectCategory(MiniMallService.ServiceCategory category, View categoryTab) {
        serviceCategory = category;

        moveIndicator(categoryTab, true);

        filterParam = new PhotographyFilterDialog.FilterState();

        refreshServiceQuery();
        serviceList.startRefresh();
        updateServiceTabs();

        refreshMerchantQuery();
        merchantList.startRefresh();
        updateMerchantTabs();

        refreshWorkQuery();
        workList.startRefresh();
        updateWorkTabs();
    }

    /**
     * Positions come from tab.getLeft(), relative to the tab's parent inside the scroll view. The
     * arrow goes to the tab centre with integer division: left 240 and width 125 give arrow 302
     * and background 240.
     */
    private void moveIndicator(View tab, boolean animated) {
        int left = tab.getLeft();
        int width = tab.getWidth();
        int scrollX = categoryScroll.getScrollX();

        if (animated) {
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(arrowView, "translationX", left + width / 2),
                    ObjectAnimator.ofFloat(selectBackground, "translationX", left));
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            // Scrolls only when the tab sticks out of the visible range from scrollX to scrollX
            // plus the view width: with scrollX 0, width 360, left 300 and tab width 120, 420
            // exceeds 360, so it scrolls to 300.
            if (left < scrollX || (left + width > scrollX + categoryScroll.getWidth())) {
                categoryScroll.smoothScrollTo(left, 0);
            }
        } else {
            // The unanimated path is used for the first placement after layout; it jumps at once
            // and scrolls without smoothing.
            arrowView.setTranslationX(left + width / 2);
            selectBackground.setTranslationX(left);

            if (left < scrollX || (left + width > scrollX + categoryScroll.getWidth())) {
                categoryScroll.scrollTo(left, 0);
            }
        }
    }

    /**
     * Highlights the tab for the current sort. The direction arrow is the right-hand compound
     * drawable (index 2), level 0 for descending and 1 for ascending, and is left as it was when
     * another sort is active. The filter tab is highlighted when colours, theme or price range is
     * set.
     */
    private void updateServiceTabs() {
        serviceRecommendTab.setSelected(serviceSort == serviceRecommendSort);
        serviceHotTab.setSelected(serviceSort == serviceHotSort);
        servicePriceTab.setSelected(serviceSort == servicePriceDescSort || serviceSort == servicePriceAscSort);

        if (serviceSort == servicePriceDescSort) {
            servicePriceTab.getCompoundDrawables()[2].setLevel(0);
        } else if (serviceSort == servicePriceAscSort) {
            servicePriceTab.getCompoundDrawables()[2].setLevel(1);
        }

        serviceFilterTab.setSelected(!filterParam.colors.isEmpty() || filterParam.themeType != null || filterParam.priceRange != null);
    }

    /**
     * Same scheme as the service tabs, with a direction arrow on both the work-count and
     * service-count tabs.
     */
    private void updateMerchantTabs() {
        merchantRecommendTab.setSelected(merchantSort == merchantRecommendSort);
        merchantHotTab.setSelected(merchantSort == merchantHotSort);
        merchantWorkTab.setSelected(merchantSort == merchantWorkCountDescSort || merchantSort == merchantWorkCountAscSort);

        if (merchantSort == merchantWorkCountDescSort) {
            merchantWorkTab.getCompoundDrawables()[2].setLevel(0);
        } else if (merchantSort == merchantWorkCountAscSort) {
            merchantWorkTab.getCompoundDrawables()[2].setLevel(1);
        }

        merchantServiceTab.setSelected(merchantSort == merchantServiceCountDescSort || merchantSort == merchantServiceCountAscSort);

        if (merchantSort == merchantServiceCountDescSort) {
            merchantServiceTab.getCompoundDrawables()[2].setLevel(0);
        } else if (merchantSort == merchantServiceCountAscSort) {
            merchantServiceTab.getCompoundDrawables()[2].setLevel(1);
        }
    }

    /**
     * Work sorts have no direction, so only the selected states change.
     */
    private void updateWorkTabs() {
        workRecommendTab.setSelected(workSort == workRecommendSort);
        workNewTab.setSelected(workSort == workNewestSort);
        workHotTab.setSelected(workSort == workHotSort);
    }

    /**
     * Each option is its own instance and is compared with ==, so serviceRecommendSort and
     * merchantRecommendSort, though equal in every field, stay distinct and identify their own
     * pages.
     */
    private final SortOption serviceRecommendSort = new SortOption("推荐", "recommend", "desc");
    private final SortOption serviceHotSort = new SortOption("喜欢", "collectionNumber", "desc");
    private final SortOption servicePriceDescSort = new SortOption("价格", "price", "desc");
    private final SortOption servicePriceAscSort = new SortOption("价格", "price", "asc");

    private final SortOption merchantRecommendSort = new SortOption("推荐", "recommend", "desc");
    private final SortOption merchantHotSort = new SortOption("喜欢", "collectionNumber", "desc");
    private final SortOption merchantWorkCountDescSort = new SortOption("作品数", "workNumber", "desc");
    private final SortOption merchantWorkCountAscSort = new SortOption("作品数", "workNumber", "asc");
    private final SortOption merchantServiceCountDescSort = new SortOption("套餐数", "serviceNumber", "desc");
    private final SortOption merchantServiceCountAscSort = new SortOption("套餐数", "serviceNumber", "asc");

    private final SortOption workRecommendSort = new SortOption("推荐", "recommend", "desc");
    private final SortOption workNewestSort = new SortOption("最新", "createTime", "desc");
    private final SortOption workHotSort = new SortOption("喜欢", "collectionNumber", "desc");

    /**
     * Holds a display title plus the field and direction sent as sortType and order. equals
     * compares titles only, so the asc and desc variants of one field are equal under equals; this
     * activity compares options with == instead.
     */
    private class SortOption {
        public String title;
        public String sortField;
        public String order;

        SortOption(String title, String sortField, String order) {
            this.title = title;
            this.sortField = sortField;
            this.order = order;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof SortOption) {
                return title.equals(((SortOption) o).title);
            }
            return super.equals(o);
        }
    }

    /**
     * Serves the three prebuilt page views in a fixed order: services, merchants, works.
     * instantiateItem attaches the view and returns that same view as the page key, which
     * isViewFromObject checks by identity.
     */
    private class MallPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case 0:
                    container.removeView(serviceView);
                case 1:
                    container.removeView(merchantView);
                case 2:
                    container.removeView(workView);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    container.addView(serviceView);
                    return serviceView;
                case 1:
                    container.addView(merchantView);
                    return merchantView;
                case 2:
                    container.addView(workView);
                    return workView;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as instantiateItem.
            switch (position) {
                case 0:
                    return "套餐";
                case 1:
                    return "商家";
                case 2:
                    return "作品";
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // Must stay in step with instantiateItem, which handles only positions 0 to 2.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
