/*
 * Shows the user's saved favourites on four swipeable pages: photos, service packages, merchants
 * and works. onCreate builds the title array and the four backing lists, inflates the pages and
 * wires their adapters, then loadAll starts a network load for every page. Each load's callback
 * fills the page's list, and then a show or show-error method switches that page between its list,
 * empty view and error view and dismisses the shared loading dialog. The merchant page merges
 * three requests and is shown only after all three succeed; merchantLoadedCount tracks this. The
 * edit button sends the current page's list to PersonalFollowEditActivity, deletions it returns
 * are removed by id in onActivityResult, and EventBus events reload a single page.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.MallServiceFollowAdapter;
import com.selnoto.android.component.MerchantFollowAdapter;
import com.selnoto.android.component.MerchantFollowComparator;
import com.selnoto.android.component.MiniMallFollowComparator;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.component.StreamLayoutManager;
import com.selnoto.android.component.WorksFollowAdapter;
import com.selnoto.android.component.WorksFollowComparator;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.photography.PhotoSelectDetailActivity;
import com.selnoto.android.widget.RefreshStreamRecyclerView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFollow;
import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoTeamFollow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalFollowActivity extends BaseActivity {

    /**
     * These three values are sent as the "followType" extra and also serve as request codes for
     * startActivityForResult, so onActivityResult can tell which list was edited.
     */
    public static final int FOLLOW_TYPE_SERVICE = 1;
    public static final int FOLLOW_TYPE_MERCHANT = 2;
    public static final int FOLLOW_TYPE_WORKS = 3;

    /**
     * The page-change listener hides this on page 0 (photos), which has no edit action, and shows
     * it on the other pages.
     */
    private ImageView editButton;

    private PagerTabView tabView;

    private ViewPager viewPager;

    /**
     * All three pages inflate the same layout, so each child view is found by the same id, looked
     * up through that page's own root.
     */
    private View servicePage;
    private View merchantPage;
    private View worksPage;

    private PagerAdapter pagerAdapter;

    /**
     * Filled from a string-array resource in initData and passed to PageViewAdapter; the tab order
     * must match the page order built in initViews.
     */
    private String[] tabTitles;

    private View photoPage;

    private RecyclerView serviceList;

    private LoadingDialog loadingDialog;
    private LinearLayout photoEmptyView;
    private LinearLayout serviceEmptyView;
    private LinearLayout merchantEmptyView;
    private LinearLayout worksEmptyView;

    private LinearLayout photoErrorView;
    private LinearLayout serviceErrorView;
    private LinearLayout merchantErrorView;
    private LinearLayout worksErrorView;

    private Button photoRefreshButton;
    private Button serviceRefreshButton;
    private Button merchantRefreshButton;
    private Button worksRefreshButton;

    private RecyclerView merchantList;
    private RecyclerView worksList;

    /**
     * These list objects are created once in initData and handed to their adapters. Later loads
     * clear and refill them in place and never reassign them, which is why every change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MerchantFollow> merchants;
    private ArrayList<WorksFollow> works;

    private MerchantFollowAdapter merchantAdapter;

    /**
     * Incremented by each successful merchant request. It is reset to 0 when a load starts, after
     * showMerchants, and in showMerchantError. For example, three successes bring it to 1, 2 and
     * then 3, which equals merchantRequestCount and triggers showMerchants.
     */
    private int merchantLoadedCount = 0;// 加载merchant完成的数量
    /**
     * Must equal the number of requests issued in loadMerchants, which is three; otherwise the
     * merchant page never leaves the loading state or is shown before all the data arrives.
     */
    private int merchantRequestCount = 3;// 加载merchant需要请求的次数

    private WorksFollowAdapter worksAdapter;

    /**
     * Follows the same counting scheme as the merchants, with a single request; showWorks and
     * showWorksError reset it to 0.
     */
    private int worksLoadedCount = 0;// 加载works完成的数量
    private int worksRequestCount = 1;

    /**
     * The three has* flags gate the edit button in onClick. The show methods set a flag to true
     * when the list is non-empty. It becomes false on an empty result, on an error, or when
     * deletions in onActivityResult empty the list.
     */
    private boolean hasServices = false;// 是否有服务
    private boolean hasMerchants = false;// 是否有商家
    private boolean hasWorks = false;// 是否有作品

    private RefreshStreamRecyclerView photoList;
    private StreamLayoutManager photoLayoutManager;

    /**
     * Accumulates photos across pages. A successful page 1 clears it before new items are added,
     * and showPhotoError clears it too. The refresh handler's aspect-ratio callback and
     * PhotoAdapter both index into it by position.
     */
    private ArrayList<MiniPhotoImageCloud> photos;
    private ArrayList<MiniMallFollow> services;

    /**
     * Set to the size of the page 1 result. A later non-empty page smaller than this calls
     * setFillRows(false) on the layout manager.
     */
    private int firstPageSize; //首页拍摄照片的数量

    private MallServiceFollowAdapter serviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_follow);
        EventBus.getDefault().register(this);
        initData();
        initViews();
        loadAll();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so the destroyed activity no longer receives
        // TypedEvent posts.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // The titles are copied into a plain array so the TypedArray can be recycled straight
        // away.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.personal_follow_pager_titles);
        tabTitles = new String[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            tabTitles[i] = typedArray.getString(i);
        }
        typedArray.recycle();
        // These lists must exist before initViews passes them to the adapters.
        photos = new ArrayList<>();
        services = new ArrayList<>();
        merchants = new ArrayList<>();
        works = new ArrayList<>();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        editButton = (ImageView) findView(R.id.personal_follow_edit);
        tabView = (PagerTabView) findView(R.id.personal_follow_pager_tab);
        viewPager = (ViewPager) findView(R.id.personal_follow_pager);
        // Only onPageSelected does anything; it toggles the edit button according to the page
        // index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Index 0 is the photo page, as given by the pageViews order below.
                if (index == 0){
                    editButton.setVisibility(View.INVISIBLE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // A limit of 3 keeps all four pages alive whichever page is current, so the lists and
        // their state stay put while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent; they reach the ViewPager through the pageViews list and
        // PageViewAdapter below.
        photoPage = inflater.inflate(R.layout.page_personal_follow_select_photo, null);
        servicePage = inflater.inflate(R.layout.page_personal_follow, null);
        merchantPage = inflater.inflate(R.layout.page_personal_follow, null);
        worksPage = inflater.inflate(R.layout.page_personal_follow, null);

        photoList = (RefreshStreamRecyclerView) photoPage.findViewById(R.id.personal_follow_content_list);
        serviceList = (RecyclerView) servicePage.findViewById(R.id.personal_follow_content_list);
        merchantList = (RecyclerView) merchantPage.findViewById(R.id.personal_follow_content_list);
        // Only the merchant list has its padding cleared; the service and works lists keep the
        // padding from the layout.
        merchantList.setPadding(0,0,0,0);
        worksList = (RecyclerView) worksPage.findViewById(R.id.personal_follow_content_list);

        // Converts two dp values to pixels for the stream layout; fill rows starts off and is
        // switched off again on each fresh first page.
        photoLayoutManager = new StreamLayoutManager(DensityUtil.dp2px(200), DensityUtil.dp2px(4));
        photoLayoutManager.setFillRows(false);
        photoList.setLayoutManager(photoLayoutManager);

        // Both a pull refresh and a load-more go through loadPhotos; page 1 is what marks a fresh
        // load inside its callback.
        photoList.setRefreshHandler(new RefreshStreamRecyclerView.RefreshHandler() {
            @Override
            public void startRefresh() {
                loadPhotos(1);
            }

            @Override
            public void loadPage(int pageIndex) {
                loadPhotos(pageIndex);
            }

            @Override
            public float getAspectRatio(int position) {
                // Casting to float before dividing keeps the fraction; for example, 300 by 200
                // gives 1.5 rather than 1.
                MiniPhotoImageCloud imageCloud = photos.get(position);
                return (float) imageCloud.getWidth() / imageCloud.getHeight();
            }

        });
        PhotoAdapter photoAdapter = new PhotoAdapter();
        photoList.setAdapter(photoAdapter);

        serviceList.setLayoutManager(new LinearLayoutManager(this));
        // The service adapter receives FOLLOW_TYPE_SERVICE, while the merchant and works adapters
        // below receive the literal 1.
        serviceAdapter = new MallServiceFollowAdapter(this, services, FOLLOW_TYPE_SERVICE);
        serviceList.setAdapter(serviceAdapter);

        merchantList.setLayoutManager(new LinearLayoutManager(this));
        merchantAdapter = new MerchantFollowAdapter(this, merchants, 1);
        merchantList.setAdapter(merchantAdapter);

        // Works are shown two per row, with item spacing set on a DefaultItemDecoration.
        worksList.setLayoutManager(new GridLayoutManager(this, 2));
        worksAdapter = new WorksFollowAdapter(this, works, 1);
        worksList.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10).setMiddleSpacing(0).setLastSpacing(0));
        worksList.setAdapter(worksAdapter);

        photoEmptyView = (LinearLayout) photoPage.findViewById(R.id.personal_follow_empty_view);
        serviceEmptyView = (LinearLayout) servicePage.findViewById(R.id.personal_follow_empty_view);
        merchantEmptyView = (LinearLayout) merchantPage.findViewById(R.id.personal_follow_empty_view);
        worksEmptyView = (LinearLayout) worksPage.findViewById(R.id.personal_follow_empty_view);

        ((TextView) photoPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏婚照美图");
        ((TextView) servicePage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏套餐");
        ((TextView) merchantPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏商家");
        ((TextView) worksPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏作品");

        photoErrorView = (LinearLayout) photoPage.findViewById(R.id.personal_follow_error_view);
        serviceErrorView = (LinearLayout) servicePage.findViewById(R.id.personal_follow_error_view);
        merchantErrorView = (LinearLayout) merchantPage.findViewById(R.id.personal_follow_error_view);
        worksErrorView = (LinearLayout) worksPage.findViewById(R.id.personal_follow_error_view);

        photoRefreshButton = (Button) photoPage.findViewById(R.id.personal_follow_refresh_btn);
        serviceRefreshButton = (Button) servicePage.findViewById(R.id.personal_follow_refresh_btn);
        merchantRefreshButton = (Button) merchantPage.findViewById(R.id.personal_follow_refresh_btn);
        worksRefreshButton = (Button) worksPage.findViewById(R.id.personal_follow_refresh_btn);

        // This order fixes the pager indices (0 photos, 1 services, 2 merchants, 3 works). The
        // page listener and both switches in onClick depend on it.
        final List<View> pageViews = new ArrayList<View>() {{
            add(photoPage);
            add(servicePage);
            add(merchantPage);
            add(worksPage);
        }};
        pagerAdapter = new PageViewAdapter(this, pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // Linked after the adapter is set, so the tab view can take its tabs from the pager.
        tabView.setupWithViewPager(viewPager);
    }


    private void loadAll() {
        // Photos start through the list's own refresh; the other three call their loaders
        // directly. Each loader shows the shared loadingDialog, and whichever show or error method
        // runs first dismisses it, even while other requests are still pending.
        photoList.startRefresh();
        loadServices();
        loadMerchants();
        loadWorks();
    }

    /**
     * The page number goes in the "page" parameter. Both callbacks branch on whether this is page
     * 1, a fresh load, or a later page.
     */
    private void loadPhotos(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        HttpClient.getInstance()
                .request(ApiUrls.photoImageCloudListUpUrl, params, new ListCallback<MiniPhotoImageCloud>(MiniPhotoImageCloud.class) {

                    @Override
                    public void onFailure(Call httpCall, Exception e) {
                        // A failed first page replaces the page with the error view. A failed
                        // later page only ends the load-more with false and keeps the photos
                        // already shown.
                        if (page == 1) {
                            showPhotoError();
                            photoList.refresh(false);
                        } else {
                            photoList.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onSuccess(List<MiniPhotoImageCloud> imageClouds) {
                        // A fresh page resets fill rows, drops the old photos and brings back the
                        // list before the new items are appended.
                        if (page == 1) {
                            photoLayoutManager.setFillRows(false);
                            photos.clear();
                            photoErrorView.setVisibility(View.GONE);
                            photoList.setVisibility(View.VISIBLE);
                        }

                        // Every page, including page 1, is appended after the clear above.
                        photos.addAll(imageClouds);

                        // For example, if page 1 returns 20 photos, firstPageSize is 20. If page 3
                        // then returns 7, fill rows is switched off and load-more finishes with
                        // true; an empty later page calls setLoadEnd instead.
                        if (page == 1) {
                            firstPageSize = imageClouds.size();
                            photoList.refresh(true);
                        } else {
                            if (imageClouds.isEmpty()) {
                                photoList.setLoadEnd();
                            } else {
                                if (imageClouds.size() < firstPageSize) {
                                    photoLayoutManager.setFillRows(false);
                                }
                                photoList.finishLoadMore(true);
                            }
                        }
                        // Based on the total across all pages, so the empty view shows only when
                        // nothing has loaded at all, such as an empty first page.
                        photoEmptyView.setVisibility(photos.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * The list is cleared and the adapter notified before the request, so a reload never shows
     * stale rows beside new ones.
     */
    private void loadServices() {
        loadingDialog.show();
        services.clear();
        serviceAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        // Every loader in this activity sends type=customer.
        params.put("type", "customer");
        HttpClient.getInstance().request(ApiUrls.followServiceUrl, params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showServiceError();
            }

            @Override
            public void onSuccess(List<MiniMallFollow> miniMallFollowList) {
                // A null or empty result still reaches showServices, which then shows the empty
                // view. Entries whose type is null are skipped.
                if (miniMallFollowList != null && miniMallFollowList.size() > 0) {
                    for (MiniMallFollow serviceFollow : miniMallFollowList) {
                        if (serviceFollow.getType() != null) {
                            services.add(serviceFollow);
                        }
                    }
                }
                showServices();
            }
        });
    }

    /**
     * Three requests share one params map and append to merchants in whatever order their
     * callbacks arrive; showMerchants sorts the merged list. Any single failure calls
     * showMerchantError, which clears the list and the counter.
     */
    private void loadMerchants() {
        loadingDialog.show();
        merchants.clear();
        merchantAdapter.notifyDataSetChanged();
        // Starts the count for this batch from zero so that only these three callbacks can reach
        // merchantRequestCount.
        merchantLoadedCount = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "customer");
        HttpClient.getInstance().request(ApiUrls.photoTeamFollowUrl, params, new ListCallback<MiniPhotoTeamFollow>(MiniPhotoTeamFollow.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showMerchantError();
            }

            @Override
            public void onSuccess(List<MiniPhotoTeamFollow> miniPhotoTeamFollowList) {
                // Counted before the null check, so an empty or null result still counts toward
                // completing the batch.
                merchantLoadedCount++;
                if (miniPhotoTeamFollowList != null && miniPhotoTeamFollowList.size() > 0) {
                    for (MiniPhotoTeamFollow photoTeamFollow : miniPhotoTeamFollowList) {
                        merchants.add(new MerchantFollow(photoTeamFollow));
                    }
                }
                if (merchantLoadedCount == merchantRequestCount) {
                    showMerchants();
                }
            }
        });
        // 加载我的婚照商家收藏列表
        HttpClient.getInstance().request(ApiUrls.followUrl, params, new ListCallback<MiniFollow>(MiniFollow.class) {

            @Override
            public void onFailure(Call httpCall, Exception e) {
                showMerchantError();
            }

            @Override
            public void onSuccess(List<MiniFollow> list) {
                // Every MiniFollow entry is wrapped with no type filter, like the team follows
                // above.
                merchantLoadedCount++;
                if (list != null && list.size() > 0) {
                    for (MiniFollow miniFollow : list) {
                        merchants.add(new MerchantFollow(miniFollow));
                    }
                }
                if (merchantLoadedCount == merchantRequestCount) {
                    showMerchants();
                }
            }
        });

        // 加载我的商家列表
        HttpClient.getInstance().request(ApiUrls.followMerchantUrl, params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {
            @Override
            public void onFailure(Call httpCall, Exception ex) {
                showMerchantError();
            }

            @Override
            public void onSuccess(List<MiniMallFollow> miniMallFollowList) {
                // This is the only merchant source that skips entries whose type is null.
                merchantLoadedCount++;
                if (miniMallFollowList != null && miniMallFollowList.size() > 0) {
                    for (MiniMallFollow miniMallFollow : miniMallFollowList) {
                        if (miniMallFollow.getType() != null) {
                            merchants.add(new MerchantFollow(miniMallFollow));
                        }
                    }
                }
                if (merchantLoadedCount == merchantRequestCount) {
                    showMerchants();
                }
            }
        });
    }

    /**
     * Uses the same counter pattern as the merchants, although there is only one request, so
     * showWorks runs on the first success.
     */
    private void loadWorks() {
        loadingDialog.show();
        works.clear();
        worksAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "customer");
        HttpClient.getInstance().request(ApiUrls.followWorkUrl, params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showWorksError();
            }

            @Override
            public void onSuccess(List<MiniMallFollow> miniMallFollowList) {
                // Counted before filtering, so a result that is entirely null-typed still
                // completes the load and shows the empty view.
                worksLoadedCount++;
                if (miniMallFollowList != null && miniMallFollowList.size() > 0) {
                    for (MiniMallFollow miniPhotoTeamFollow : miniMallFollowList) {
                        if (miniPhotoTeamFollow.getType() != null){
                            works.add(new WorksFollow(miniPhotoTeamFollow));
                        }
                        
                    }
                }
                if (worksLoadedCount == worksRequestCount) {
                    showWorks();
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. The refresh button has the same id on all four pages,
     * so the current pager index decides which page reloads.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_follow_back:
                finish();
                break;
            case R.id.personal_follow_edit:
                // Edit opens only when the current page's has* flag is true; page 0 has no edit
                // action.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        break;
                    case 1:
                        if (hasServices) {
                            Intent serviceEditIntent = new Intent(this, PersonalFollowEditActivity.class);
                            serviceEditIntent.putExtra("followType", FOLLOW_TYPE_SERVICE);
                            // The whole list is passed as the "data" extra, with the follow type
                            // both as an extra and as the request code.
                            serviceEditIntent.putExtra("data", services);
                            startActivityForResult(serviceEditIntent, FOLLOW_TYPE_SERVICE);
                        }
                        break;
                    case 2:
                        if (hasMerchants) {
                            Intent merchantEditIntent = new Intent(this, PersonalFollowEditActivity.class);
                            merchantEditIntent.putExtra("followType", FOLLOW_TYPE_MERCHANT);
                            merchantEditIntent.putExtra("data", merchants);
                            startActivityForResult(merchantEditIntent, FOLLOW_TYPE_MERCHANT);
                        }
                        break;
                    case 3:
                        if (hasWorks) {
                            Intent worksEditIntent = new Intent(this, PersonalFollowEditActivity.class);
                            worksEditIntent.putExtra("followType", FOLLOW_TYPE_WORKS);
                            worksEditIntent.putExtra("data", works);
                            startActivityForResult(worksEditIntent, FOLLOW_TYPE_WORKS);
                        }
                        break;
                }
                break;
            case R.id.personal_follow_refresh_btn:
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // The photo page reloads from page 1 directly here rather than through
                        // photoList.startRefresh.
                        loadPhotos(1);
                        break;
                    case 1:
                        loadServices();
                        break;
                    case 2:
                        loadMerchants();
                        break;
                    case 3:
                        loadWorks();
                        break;
                }
                break;
        }
    }

    /**
     * Hides the error view first, then either sorts the list and shows it, or hides the list and
     * shows the empty view. In both branches the dialog is dismissed and hasServices updated.
     */
    private void showServices() {
        loadingDialog.dismiss();
        serviceErrorView.setVisibility(View.GONE);
        if (services.size() > 0) {
            hasServices = true;
            // Sorting happens before notifyDataSetChanged, so the adapter binds the sorted order.
            Collections.sort(services, new MiniMallFollowComparator());
            serviceEmptyView.setVisibility(View.GONE);
            serviceErrorView.setVisibility(View.GONE);
            serviceList.setVisibility(View.VISIBLE);
            serviceAdapter.notifyDataSetChanged();
        } else {
            hasServices = false;
            serviceErrorView.setVisibility(View.GONE);
            serviceList.setVisibility(View.GONE);
            serviceEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showMerchants() {
        loadingDialog.dismiss();
        merchantErrorView.setVisibility(View.GONE);
        if (merchants.size() > 0) {
            hasMerchants = true;
            Collections.sort(merchants, new MerchantFollowComparator());
            merchantEmptyView.setVisibility(View.GONE);
            merchantErrorView.setVisibility(View.GONE);
            merchantList.setVisibility(View.VISIBLE);
            merchantAdapter.notifyDataSetChanged();
        } else {
            hasMerchants = false;
            merchantList.setVisibility(View.GONE);
            merchantErrorView.setVisibility(View.GONE);
            merchantEmptyView.setVisibility(View.VISIBLE);
        }
        // Resets the counter so the next batch, from a refresh button or an event, again needs
        // exactly three successes.
        merchantLoadedCount = 0;
    }

    private void showWorks() {
        loadingDialog.dismiss();
        worksErrorView.setVisibility(View.GONE);
        if (works.size() > 0) {
            hasWorks = true;
            Collections.sort(works, new WorksFollowComparator());
            worksEmptyView.setVisibility(View.GONE);
            worksErrorView.setVisibility(View.GONE);
            worksList.setVisibility(View.VISIBLE);
            worksAdapter.notifyDataSetChanged();
        } else {
            hasWorks = false;
            worksErrorView.setVisibility(View.GONE);
            worksList.setVisibility(View.GONE);
            worksEmptyView.setVisibility(View.VISIBLE);
        }
        // Like the merchant counter, this lets the next loadWorks count from zero.
        worksLoadedCount = 0;
    }

    /**
     * Clears the photos and hides both the list and the empty view, so only the error view and its
     * refresh button remain.
     */
    private void showPhotoError() {
        photos.clear();
        loadingDialog.dismiss();
        photoEmptyView.setVisibility(View.GONE);
        photoList.setVisibility(View.GONE);
        photoErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the list and the flag means the edit button cannot open the service edit screen
     * while the error view shows.
     */
    private void showServiceError() {
        services.clear();
        hasServices = false;
        loadingDialog.dismiss();
        serviceEmptyView.setVisibility(View.GONE);
        serviceList.setVisibility(View.GONE);
        serviceErrorView.setVisibility(View.VISIBLE);
    }

    private void showMerchantError() {
        merchants.clear();
        hasMerchants = false;
        // Resetting here means callbacks from the failed batch that arrive later start counting
        // from zero again.
        merchantLoadedCount = 0;
        loadingDialog.dismiss();
        merchantEmptyView.setVisibility(View.GONE);
        merchantList.setVisibility(View.GONE);
        merchantErrorView.setVisibility(View.VISIBLE);
    }

    private void showWorksError() {
        works.clear();
        hasWorks = false;
        worksLoadedCount = 0;
        loadingDialog.dismiss();
        worksEmptyView.setVisibility(View.GONE);
        worksList.setVisibility(View.GONE);
        worksErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case FOLLOW_TYPE_SERVICE:
                    List<MiniMallFollow> deletedServices = (ArrayList<MiniMallFollow>) data.getSerializableExtra("deletedItems");
                    // An empty deletion list leaves the page and its adapter untouched.
                    if (deletedServices.size() > 0) {
                        for (MiniMallFollow deletedItem : deletedServices) {
                            Iterator<MiniMallFollow> iterator = services.iterator();
                            while (iterator.hasNext()) {
                                MiniMallFollow item = iterator.next();
                                if (item.getId() == deletedItem.getId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        serviceAdapter.notifyDataSetChanged();
                        if (services.size() == 0) {
                            hasServices = false;
                            serviceEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case FOLLOW_TYPE_MERCHANT:
                    List<MerchantFollow> deletedMerchants = (ArrayList<MerchantFollow>) data.getSerializableExtra("deletedItems");
                    if (deletedMerchants.size() > 0) {
                        for (MerchantFollow deletedItem : deletedMerchants) {
                            Iterator<MerchantFollow> iterator = merchants.iterator();
                            while (iterator.hasNext()) {
                                MerchantFollow item = iterator.next();
                                if (item.getId() == deletedItem.getId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        merchantAdapter.notifyDataSetChanged();
                        if (merchants.size() == 0) {
                            hasMerchants = false;
                            merchantEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case FOLLOW_TYPE_WORKS:
                    List<WorksFollow> deletedWorks = (ArrayList<WorksFollow>) data.getSerializableExtra("deletedItems");
                    if (deletedWorks.size() > 0) {
                        for (WorksFollow deletedItem : deletedWorks) {
                            Iterator<WorksFollow> iterator = works.iterator();
                            while (iterator.hasNext()) {
                                WorksFollow item = iterator.next();
                                if (item.getId() == deletedItem.getId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        worksAdapter.notifyDataSetChanged();
                        if (works.size() == 0) {
                            hasWorks = false;
                            worksEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }

        }
    }

    @Subscribe
    public void onEvent(TypedEvent event) {
        switch (event.getType()) {
            case SERVICE_LIST_FOLLOW:
                loadServices();
                break;
            case MERCHANT_LIST_FOLLOW:
                loadMerchants();
                break;
            case WORKS_LIST_FOLLOW:
                loadWorks();
                break;
        }
    }


    /**
     * Reads the activity's photos list directly, so its item count and bindings always follow the
     * latest pages appended by loadPhotos.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, leaving attachment to the
            // RecyclerView.
            final View itemView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            return ItemViewHolder.from(itemView, viewType);
        }

        public void bindItemHolder(ItemViewHolder holder, final int position) {
            final ImageView imageView = holder.getImageView(R.id.iv_select);
            // The photo's file name is passed to GlideImageLoader as its url.
            String url = photos.get(position).getFileName();
            GlideImageLoader.loadImage(PersonalFollowActivity.this, url, imageView);
            // The listener captures this bind's position and opens the detail screen with the full
            // photo list. The image is shared through a transition named "detail".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoSelectDetailActivity.start(PersonalFollowActivity.this, photos, position, ActivityOptionsCompat.makeSceneTransitionAnimation(PersonalFollowActivity.this, imageView, "detail").toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }


}
