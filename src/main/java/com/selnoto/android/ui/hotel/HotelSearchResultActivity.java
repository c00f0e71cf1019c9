/*
 * Shows a paged, refreshable list of hotels from the "/hotel/search" endpoint and lets the user
 * narrow or reorder it. All query state lives in one MiniHotelParam. The footer buttons, the
 * drop-down list menu, the sort popup and the results returned by the search and filter screens
 * each change that object and then trigger a new page-1 load. loadHotels sends the request and
 * either replaces or extends the shared hotels list that backs the RecyclerView. The list menu
 * opens and closes through a two-step handshake: pendingMenuType records the target, and a Handler
 * message applies it once any closing animation has finished.
 */
package com.selnoto.android.ui.hotel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.StewardActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.FilterResult;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniHotel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the refresh handler and load-more listener of its RefreshRecyclerView, and as the click
 * listener for the footer buttons and the menu overlay, so one onClick switch serves every
 * tappable view registered in initViews.
 */
public class HotelSearchResultActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshRecyclerView.LoadListener {


    private RefreshRecyclerView recyclerView;
    private TextView noResultText;
    private RelativeLayout menuLayout;
    private ListView menuList;
    private TextView filterText;
    private TextView priceText;
    private TextView sellText;
    private TextView syntheticText;
    private ValueAnimator fadeAnimator;
    private PopupWindow popupWindow;
    private RecyclerView popupRecycler;
    private boolean menuOpen;
    private MenuAdapter menuAdapter;
    private List<String> menuItems;
    private View shadowView;
    private Toolbar toolbar;
    /**
     * The single query object sent with every search request; menus, footer buttons and activity
     * results all write into it, and onActivityResult can replace it wholesale.
     */
    private MiniHotelParam param;
    /**
     * The rows on screen: it is handed to HotelListAdapter's constructor, and loadHotels clears or
     * extends it before notifying the adapter.
     */
    private List<MiniHotel> hotels;
    private LinearLayout footerLayout;

    /**
     * The three options shown in the sort popup, each pairing a label with the
     * sortParam/orderParam values it writes into the query; their order matches the positions 0, 1
     * and 2 used by SortPopupAdapter.
     */
    private final SortOption synthetic = new SortOption("综合", "priority", "asc");
    private final SortOption comment = new SortOption("评价", "commentCount", "desc");
    private final SortOption follow = new SortOption("喜欢", "followCount", "desc");
    /**
     * The popup option currently applied, compared by identity when rows are bound; it is set to
     * null when a footer price or sales sort takes over, so that no popup row stays highlighted.
     */
    private SortOption currentSort = synthetic;

    /**
     * Callers may pass null to open the screen with an empty MiniHotelParam; a non-null param is
     * read back in initViews with getSerializableExtra under the same "hotelParam" key.
     */
    public static void start(Context context, @Nullable MiniHotelParam param) {
        Intent intent = new Intent(context, HotelSearchResultActivity.class);
        if (param != null) {
            intent.putExtra("hotelParam", param);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_search_result);
        setTitle("婚宴酒店");
        // initViews must run before onRefresh, because onRefresh reads param, which initViews
        // creates or restores from the intent.
        initViews();
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hotel_search_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                Intent intent = new Intent(HotelSearchResultActivity.this, HotelSearchActivity.class);
                // Request code 2 marks results from the search screen; onActivityResult uses it to
                // start a fresh query from the returned keyword or preset tag.
                startActivityForResult(intent, 2);
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        // A non-zero menuType means the drop-down list menu is open, so Back closes it through the
        // overlay's click handler, which follows the same path as tapping outside the menu,
        // instead of leaving the screen.
        if (menuType != 0) {
            menuLayout.performClick();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        toolbar = getToolbar();
        // Reuses the query passed to start() when there is one, so filters set on the calling
        // screen apply to the first load; otherwise an empty MiniHotelParam is used.
        if (getIntent().hasExtra("hotelParam")) {
            param = (MiniHotelParam) getIntent().getSerializableExtra("hotelParam");
        } else {
            param = new MiniHotelParam();
        }
        noResultText = (TextView) findViewById(R.id.search_noresult);
        hotels = new ArrayList<>();
        // The RefreshRecyclerView calls back into onRefresh and loadPage on this activity and
        // shows noResultText in place of the list when nothing is loaded.
        recyclerView = (RefreshRecyclerView) findView(R.id.search_recycler);
        recyclerView.setRefreshHandler(this);
        recyclerView.setEmptyView(noResultText);
        recyclerView.setAdapter(new HotelListAdapter());
        footerLayout = (LinearLayout) findViewById(R.id.search_footer);

        filterText = (TextView) findViewById(R.id.search_footer_filter);
        priceText = (TextView) findViewById(R.id.search_footer_price);
        sellText = (TextView) findViewById(R.id.search_footer_sell);
        syntheticText = (TextView) findViewById(R.id.search_footer_synthetic);
        filterText.setOnClickListener(this);
        priceText.setOnClickListener(this);
        sellText.setOnClickListener(this);
        syntheticText.setOnClickListener(this);
        // The combined ("synthetic") sort button starts highlighted because currentSort starts as
        // the priority-ascending option.
        syntheticText.setTextColor(getResources().getColor(R.color.text_main_color));

        menuLayout = (RelativeLayout) findViewById(R.id.search_menu);
        menuList = (ListView) findViewById(R.id.search_menu_list);
        menuLayout.setOnClickListener(this);
        // A tap in the list menu stores the chosen position in the index that matches the open
        // menu, writes the matching range or sort into param, then reloads and closes the menu.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (menuType) {
                    case menuPrice:

                        // priceIndex also drives which row MenuAdapter highlights the next time
                        // this menu is drawn.
                        priceIndex = position;

                        switch (priceIndex) {
                            case 0://不限
                                // A min and max of 0 both clear the price range, matching how
                                // onActivityResult clears it when the filter screen reports index
                                // 0.
                                param.miniHotelParam.setMinPricePerTable(0);
                                param.miniHotelParam.setMaxPricePerTable(0);
                                break;
                            case 1://2000桌以内
                                param.miniHotelParam.setMinPricePerTable(0);
                                param.miniHotelParam.setMaxPricePerTable(2000);
                                break;
                            case 2://2000-3000/桌
                                param.miniHotelParam.setMinPricePerTable(2000);
                                param.miniHotelParam.setMaxPricePerTable(3000);
                                break;
                            case 3://3000-4000/桌
                                param.miniHotelParam.setMinPricePerTable(3000);
                                param.miniHotelParam.setMaxPricePerTable(4000);
                                break;
                            case 4://4000-5000/桌
                                param.miniHotelParam.setMinPricePerTable(4000);
                                param.miniHotelParam.setMaxPricePerTable(5000);
                                break;
                            case 5://5000桌以上
                                param.miniHotelParam.setMinPricePerTable(5000);
                                // The last band has no natural upper end, so a large fixed maximum
                                // is sent with a minimum of 5000.
                                param.miniHotelParam.setMaxPricePerTable(99999);
                                break;
                        }
                        break;
                    case menuTable:

                        // tableIndex maps to table-count ranges the same way priceIndex maps to
                        // prices; position 0 sends 0/0 to clear the range.
                        tableIndex = position;

                        switch (tableIndex) {
                            case 0://不限
                                param.miniHotelParam.setMinTableCount(0);
                                param.miniHotelParam.setMaxTableCount(0);
                                break;
                            case 1://10桌以内
                                param.miniHotelParam.setMinTableCount(0);
                                param.miniHotelParam.setMaxTableCount(10);
                                break;
                            case 2://10-20桌
                                param.miniHotelParam.setMinTableCount(10);
                                param.miniHotelParam.setMaxTableCount(20);
                                break;
                            case 3://20-30桌
                                param.miniHotelParam.setMinTableCount(20);
                                param.miniHotelParam.setMaxTableCount(30);
                                break;
                            case 4://30-40桌
                                param.miniHotelParam.setMinTableCount(30);
                                param.miniHotelParam.setMaxTableCount(40);
                                break;
                            case 5://40-50桌
                                param.miniHotelParam.setMinTableCount(40);
                                param.miniHotelParam.setMaxTableCount(50);
                                break;
                            case 6://50桌以上
                                param.miniHotelParam.setMinTableCount(50);
                                // The open-ended top band pairs a minimum of 50 with a fixed
                                // maximum of 500.
                                param.miniHotelParam.setMaxTableCount(500);
                                break;
                        }
                        break;
                    case menuSort:
                        // Only position 0 also resets the footer: the price arrow goes back to
                        // level 0 and the combined button is highlighted again, so the footer
                        // matches the priority order.
                        sortIndex = position;

                        switch (sortIndex) {
                            case 0://系统排序
                                param.sortParam = "priority";
                                param.orderParam = "asc";
                                priceText.getCompoundDrawables()[2].setLevel(0);
                                syntheticText.setTextColor(getResources().getColor(R.color.text_main_color));
                                priceText.setTextColor(getResources().getColor(R.color.text_black_light));
                                sellText.setTextColor(getResources().getColor(R.color.text_black_light));
                                break;
                            case 1://价格从高到低
                                param.sortParam = "maxPricePerTable";
                                param.orderParam = "desc";
                                break;
                            case 2://价格从低到高
                                param.sortParam = "minPricePerTable";
                                param.orderParam = "asc";
                                break;
                            case 3://桌数从多到少
                                param.sortParam = "maxTableCount";
                                param.orderParam = "desc";
                                break;
                            case 4://桌数从少到多
                                param.sortParam = "minTableCount";
                                param.orderParam = "asc";
                                break;
                            case 5://距离从近到远
                                param.sortParam = "distance";
                                param.orderParam = "asc";
                                break;
                        }
                        break;
                }
                // Redraws the menu rows so that the newly stored index shows as selected.
                menuAdapter.notifyDataSetChanged();
                // Asks the list to show its refresh state and reload; the query change has already
                // been written into param above.
                recyclerView.startRefresh();
                // Closing goes through the overlay's own click handler, which sets pendingMenuType
                // to 0 and calls toggleMenu, so the closing animation runs.
                menuLayout.performClick();
            }
        });

        // The sort popup's content is a RecyclerView built in code and listing the three
        // SortOption entries; FullyLinearLayoutManager is used so the WRAP_CONTENT popup below can
        // size itself to its rows.
        popupRecycler = new RecyclerView(this);
        popupRecycler.setVerticalScrollBarEnabled(true);
        popupRecycler.setAdapter(new SortPopupAdapter());
        popupRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        popupRecycler.addItemDecoration(new RowDividerDecoration(this));
        shadowView = findViewById(R.id.hotel_search_list_shadow);

        // Created focusable, so touches outside it and the Back key dismiss it; the white
        // background is set together with this.
        popupWindow = new PopupWindow(popupRecycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // Each dismissal, whether from a tap outside or from choosing an option, fades the shadow
        // overlay out over 300 ms, undoing the fade-in started when the popup opens.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(shadowView, "alpha", new float[]{0.0F}).setDuration(300).start();
            }
        });
    }

    /**
     * Fetches one page of results for the current param; page 1 replaces the list and any later
     * page appends to it.
     */
    private void loadHotels(final int page) {
        // Storing the page in param before the request is what lets loadPage compute the next page
        // as pageParam + 1.
        param.pageParam = page;
        ApiClient.request("/hotel/search", param, null, new ListCallback<MiniHotel>(MiniHotel.class) {
            @Override
            public void onFailure() {
                // A failed first page ends the pull-to-refresh state, while a failed later page
                // ends only the load-more state; which one depends on the page value captured when
                // the request was made.
                if (page == 1) {
                    recyclerView.refresh(false);
                } else {
                    recyclerView.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(List<MiniHotel> data) {
                // Page 1 always clears the list, even when data is null, so an empty response
                // leaves an empty list and the empty view appears.
                if (page == 1) {
                    hotels.clear();
                    if (data != null) {
                        hotels.addAll(data);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.refresh(true);

                } else if (data != null && !data.isEmpty()) {
                    hotels.addAll(data);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.finishLoadMore(true);
                } else {
                    // A null or empty later page means there is nothing more, so load-more is
                    // switched off rather than left spinning.
                    recyclerView.setLoadEnd();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Exact zero for both coordinates is taken to mean the location is unknown; a location
        // listener is registered and results load right away without coordinates.
        if (param.miniHotelParam.getLongitude() == 0 && param.miniHotelParam.getLatitude() == 0) {
            // One-shot listener: it stores the fix as floats, reloads page 1 so distance-based
            // values can apply, then unregisters itself so later location updates do not reload
            // again.
            LocationUtil.registerListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    param.miniHotelParam.setLongitude((float) bdLocation.getLongitude());
                    param.miniHotelParam.setLatitude((float) bdLocation.getLatitude());
                    loadHotels(1);
                    LocationUtil.unregisterListener(this);
                }
            });
        }
        // Runs whether or not a location was requested, so the list fills straight away; when a
        // fix arrives later, page 1 is loaded a second time.
        loadHotels(1);

    }

    /**
     * The page argument is not used; the next page comes from param.pageParam, which loadHotels
     * set when it sent the previous request. For example, after page 1 was requested, this asks
     * for page 2.
     */
    @Override
    public void loadPage(int page) {
        loadHotels(param.pageParam + 1);
    }

    /**
     * Request codes tie each result to the screen that produced it: 2 for the search screen, 1 for
     * the filter screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 2:
                        // A search result replaces the entire query, so earlier filters, sort and
                        // coordinates are dropped; because the coordinates go back to zero, the
                        // onRefresh call below asks for the location again.
                        param = new MiniHotelParam();
                        priceIndex = 0;
                        tableIndex = 0;
                        sortIndex = 0;
                        // The search screen returns either a free-text name or the index of a
                        // preset tag; if the flag is missing it is treated as a name search.
                        boolean isHotelName = data.getBooleanExtra("hotelName", true);
                        if (isHotelName) {
                            //搜索关键字
                            param.miniHotelParam.setName(data.getStringExtra("name"));
                        }
                        else {
                            //预设标签
                            switch (data.getIntExtra("index", 0)) {
                                // Preset 0 only changes the sort, to distance ascending; every
                                // other preset sets exactly one boolean filter on the fresh query.
                                case 0:
                                    //离我最近
                                    param.sortParam = "distance";
                                    param.orderParam = "asc";
                                    break;
                                case 1:
                                    //五星级酒店
                                    param.miniHotelParam.setStarHotel(true);
                                    break;
                                case 2:
                                    param.miniHotelParam.setUniqueHotel(true);
                                    break;
                                case 3:
                                    param.miniHotelParam.setWesternFood(true);
                                    //欧美风格
                                    break;
                                case 4:
                                    param.miniHotelParam.setOutdoor(true);
                                    //户外婚礼
                                    break;
                                case 5:
                                    param.miniHotelParam.setCruises(true);
                                    //游轮婚礼
                                    break;
                                case 6:
                                    param.miniHotelParam.setHotHotel(true);
                                    //情侣热荐
                                    break;
                                case 7:
                                    param.miniHotelParam.setNearSubway(true);
                                    //地铁旁
                                    break;
                                case 8:
                                    param.miniHotelParam.setHighFlooHeight(true);
                                    break;
                                case 9:
                                    param.miniHotelParam.setLedScreen(true);
                                    break;
                                case 10:
                                    param.miniHotelParam.setGivenLayout(true);
                                    break;
                                case 11:
                                    param.miniHotelParam.setFreeCarFare(true);
                                    //免车费
                                    break;

                            }
                        }
                        // Reloads page 1 with the rebuilt query; the menu indexes were reset to 0
                        // above so that the list menus show "no limit" as selected again.
                        onRefresh();
                        break;
                    case 1:
                        // The filter screen returns its choices as one serializable FilterResult
                        // under the key "result".
                        FilterResult filterResult = (FilterResult) data.getExtras().getSerializable("result");

                        // Every boolean filter is written in both directions, so clearing an
                        // option on the filter screen also clears it in the query.
                        if (filterResult.isOvreall()) {
                            param.miniHotelParam.setFullView(true);
                        } else {
                            param.miniHotelParam.setFullView(false);
                        }
                        if (filterResult.isGift()) {
                            param.miniHotelParam.setGiftPack(true);
                        } else {
                            param.miniHotelParam.setGiftPack(false);
                        }

                        if (filterResult.isActivity()) {
                            param.miniHotelParam.setPromotion(true);
                        } else {
                            param.miniHotelParam.setPromotion(false);
                        }
                        if (filterResult.isGroupbuying()) {
                            param.miniHotelParam.setGroupBuying(true);
                        } else {
                            param.miniHotelParam.setGroupBuying(false);
                        }
                        // An index greater than 0 means the user picked a specific area; index 0
                        // means any area and clears the field with null.
                        if (filterResult.getAreaIndex() > 0) {
                            param.miniHotelParam.setDistrict(filterResult.getArea());
                        } else {
                            param.miniHotelParam.setDistrict(null);
                        }
                        if (filterResult.getBusinessIndex() > 0) {
                            param.miniHotelParam.setBusinessArea(filterResult.getBusiness());
                        } else {
                            param.miniHotelParam.setBusinessArea(null);
                        }
                        // Price and table ranges follow the same rule: index 0 sends 0/0, which
                        // clears the range, and otherwise the min and max are copied from the
                        // filter result.
                        if (filterResult.getPriceIndex() > 0) {
                            param.miniHotelParam.setMinPricePerTable(filterResult.getMinPrice());
                            param.miniHotelParam.setMaxPricePerTable(filterResult.getMaxPrice());
                        } else {
                            param.miniHotelParam.setMinPricePerTable(0);
                            param.miniHotelParam.setMaxPricePerTable(0);
                        }
                        if (filterResult.getTableIndex() > 0) {
                            param.miniHotelParam.setMinTableCount(filterResult.getMinTable());
                            param.miniHotelParam.setMaxTableCount(filterResult.getMaxTable());
                        } else {
                            param.miniHotelParam.setMinTableCount(0);
                            param.miniHotelParam.setMaxTableCount(0);
                        }

                        //酒店风格
                        param.miniHotelParam.setStarHotel(false);
                        param.miniHotelParam.setUniqueHotel(false);
                        param.miniHotelParam.setWesternFood(false);
                        param.miniHotelParam.setOutdoor(false);
                        // The four style flags were all cleared just before this, so at most one
                        // is set here; index 0, or any index outside 1 to 4, leaves every style
                        // off.
                        switch (filterResult.getHotelTypeIndex()) {

                            case 1://5星级
                                param.miniHotelParam.setStarHotel(true);
                                break;
                            case 2:
                                //地方特色
                                param.miniHotelParam.setUniqueHotel(true);
                                break;
                            case 3://欧美风格
                                param.miniHotelParam.setWesternFood(true);
                                break;
                            case 4:
                                //室外婚礼
                                param.miniHotelParam.setOutdoor(true);
                                break;
                        }

                        // All recommendation flags are cleared first, so the single tagIndex
                        // chosen below is the only one left on and no flag from an earlier filter
                        // or preset survives.
                        param.miniHotelParam.setHotHotel(false);
                        param.miniHotelParam.setColsedToSubway(false);
                        param.miniHotelParam.setNearSubway(false);
                        param.miniHotelParam.setLargeWelcomeArea(false);
                        param.miniHotelParam.setHighFlooHeight(false);
                        param.miniHotelParam.setNoPillar(false);
                        param.miniHotelParam.setLedScreen(false);
                        param.miniHotelParam.setIndependentFront(false);
                        param.miniHotelParam.setGivenLayout(false);
                        param.miniHotelParam.setOneStopService(false);
                        param.miniHotelParam.setLawn(false);
                        param.miniHotelParam.setCruises(false);
                        param.miniHotelParam.setWeddingHotel(false);
                        param.miniHotelParam.setHalalCuisine(false);
                        param.miniHotelParam.setRoomService(false);
                        param.miniHotelParam.setRiverView(false);
                        param.miniHotelParam.setLakeView(false);
                        param.miniHotelParam.setNightSkyView(false);
                        param.miniHotelParam.setGardenView(false);
                        param.miniHotelParam.setCityView(false);
                        param.miniHotelParam.setEmceeService(false);
                        param.miniHotelParam.setFreeCarFare(false);

                        //酒店推荐
                        switch (filterResult.getTagIndex()) {

                            // Tag indexes 1 to 22 each turn on one flag; 0 or an unlisted index
                            // leaves them all off.
                            case 1:
                                param.miniHotelParam.setHotHotel(true);
                                break;
                            case 2:
                                param.miniHotelParam.setColsedToSubway(true);
                                break;
                            case 3:
                                param.miniHotelParam.setNearSubway(true);
                                break;
                            case 4:
                                param.miniHotelParam.setLargeWelcomeArea(true);
                                break;
                            case 5:
                                param.miniHotelParam.setHighFlooHeight(true);
                                break;
                            case 6:
                                param.miniHotelParam.setNoPillar(true);
                                break;
                            case 7:
                                param.miniHotelParam.setLedScreen(true);
                                break;
                            case 8:
                                param.miniHotelParam.setIndependentFront(true);
                                break;
                            case 9:
                                param.miniHotelParam.setGivenLayout(true);
                                break;
                            case 10:
                                param.miniHotelParam.setOneStopService(true);
                                break;
                            case 11:
                                param.miniHotelParam.setLawn(true);
                                break;
                            case 12:
                                param.miniHotelParam.setCruises(true);
                                break;
                            case 13:
                                param.miniHotelParam.setWeddingHotel(true);
                                break;
                            case 14:
                                param.miniHotelParam.setHalalCuisine(true);
                                break;
                            case 15:
                                param.miniHotelParam.setRoomService(true);
                                break;
                            case 16:
                                param.miniHotelParam.setRiverView(true);
                                break;
                            case 17:
                                param.miniHotelParam.setLakeView(true);
                                break;
                            case 18:
                                param.miniHotelParam.setNightSkyView(true);
                                break;
                            case 19:
                                param.miniHotelParam.setGardenView(true);
                                break;
                            case 20:
                                param.miniHotelParam.setCityView(true);
                                break;
                            case 21:
                                param.miniHotelParam.setEmceeService(true);
                                break;
                            case 22:
                                param.miniHotelParam.setFreeCarFare(true);
                                break;
                        }

                        // Starts paging again from the first page for the new filter;
                        // loadHotels(1) in onRefresh sets the same value again.
                        param.pageParam = 1;
                        onRefresh();
                        break;
                    default:
                        onRefresh();
                        break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Selected rows in the price, table-count and sort list menus; MenuAdapter highlights the
     * matching position, and a new search result sets all three back to 0.
     */
    private int priceIndex = 0;
    private int tableIndex = 0;
    private int sortIndex = 0;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.search_noresult:
                startActivity(new Intent(this, StewardActivity.class));
                EventTracker.onEvent(this, "进入结婚管家", "进入渠道", "酒店列表页");
                break;
            case R.id.search_menu:
                // A tap on the overlay outside the list always targets "no menu", so toggleMenu
                // closes whatever menu is open.
                pendingMenuType = 0;
                toggleMenu();
                break;
            case R.id.search_footer_filter:
                Intent intent = new Intent(HotelSearchResultActivity.this, HotelFilterActivity.class);
                // Request code 1 routes the filter screen's FilterResult into onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.search_footer_price:

                view.setSelected(true);
                syntheticText.setTextColor(getResources().getColor(R.color.text_black_light));
                sellText.setTextColor(getResources().getColor(R.color.text_black_light));
                priceText.setTextColor(getResources().getColor(R.color.text_main_color));
                // The right-hand compound drawable's level shows the price sort direction and is
                // used as the toggle state. Level 0 sorts by minimum price ascending and switches
                // to 1; level 1 sorts by maximum price descending and switches back to 0.
                Drawable drawable = priceText.getCompoundDrawables()[2];

                switch (drawable.getLevel()) {
                    case 0:
                        param.sortParam = "minPricePerTable";
                        param.orderParam = "asc";
                        drawable.setLevel(1);
                        break;
                    case 1:
                        //desc
                        param.sortParam = "maxPricePerTable";
                        param.orderParam = "desc";
                        drawable.setLevel(0);
                        break;
                }
                // A footer price sort is not one of the popup options, so no popup row should show
                // as selected; the popup is redrawn to match.
                currentSort = null;
                popupRecycler.getAdapter().notifyDataSetChanged();
                onRefresh();
                break;
            case R.id.search_footer_sell:

                syntheticText.setTextColor(getResources().getColor(R.color.text_black_light));
                priceText.setTextColor(getResources().getColor(R.color.text_black_light));
                priceText.getCompoundDrawables()[2].setLevel(0);

                // The sales button's own text colour holds its on/off state. The muted colour
                // means off, so a tap sorts by orderCount descending; the main colour means on, so
                // a tap goes back to priority ascending.
                if (sellText.getCurrentTextColor() == getResources().getColor(R.color.text_black_light)) {
                    sellText.setTextColor(getResources().getColor(R.color.text_main_color));

                    param.sortParam = "orderCount";
                    param.orderParam = "desc";

                } else if (sellText.getCurrentTextColor() == getResources().getColor(R.color.text_main_color)) {
                    sellText.setTextColor(getResources().getColor(R.color.text_black_light));

                    param.sortParam = "priority";
                    param.orderParam = "asc";
                }
                currentSort = null;
                popupRecycler.getAdapter().notifyDataSetChanged();
                onRefresh();

                break;
            case R.id.search_footer_synthetic:
                // Fades the shadow in over 200 ms while the sort popup drops down below the tapped
                // button; the popup's dismiss listener fades it out again.
                ObjectAnimator.ofFloat(shadowView, "alpha", (new float[]{1.0F})).setDuration(200).start();
                popupWindow.showAsDropDown(view);
                break;

        }
    }

    /**
     * Does nothing when the target menu is already showing. When a list menu (type above 1) is
     * open, it plays the closing animation first and lets the animation listener post the switch.
     * Otherwise it posts the switch at once.
     */
    private void toggleMenu() {

        if (menuType != pendingMenuType) {

            if (menuType > 1) {
                Animation menuOut = AnimationUtils.loadAnimation(HotelSearchResultActivity.this, R.anim.top_out);
                menuOut.setAnimationListener(new MenuAnimationListener());
                menuList.startAnimation(menuOut);
            } else {
                // Message 2 is the only message the handler acts on; it applies pendingMenuType.
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Menu type codes above 1 mean a list menu is shown; 0 means none. MenuAdapter's switch uses
     * the same literal values 2, 3 and 4.
     */
    private static final int menuPrice = 2;
    private static final int menuTable = 3;
    private static final int menuSort = 4;

    /**
     * menuType is the menu currently shown and pendingMenuType the one requested; the handler
     * copies pending into current only after any closing animation has ended.
     */
    private int menuType = 0;
    private int pendingMenuType = 0;

    /**
     * Created without a looper argument, so it handles messages on the thread that built the
     * activity; it applies the pending menu and, for a list menu, fills and opens it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    //加载动画
                    menuType = pendingMenuType;
                    // For types 0 and 1, only menuType is updated here; hiding the overlay for
                    // them is done by MenuAnimationListener before this message is posted.
                    if (menuType > 1) {

                        // Each list menu's labels come from an XML resource chosen by menu type.
                        XmlResourceParser xrp = null;
                        switch (menuType) {
                            case menuTable:
                                xrp = getResources().getXml(R.xml.search_menu_table);
                                break;
                            case menuSort:
                                xrp = getResources().getXml(R.xml.search_menu_order);
                                break;
                        }
                        // The list and its adapter are created once, on the first menu opened, and
                        // reused afterwards by clearing the labels.
                        if (menuItems == null) {
                            menuItems = new ArrayList<>();
                            menuAdapter = new MenuAdapter();
                            menuList.setAdapter(menuAdapter);
                        } else {
                            menuItems.clear();
                        }

                        String label;
                        try {
                            // Walks the pull parser to the end of the document, taking the first
                            // attribute of every "item" start tag as a row label in document
                            // order; any parse or I/O error stops the walk and keeps the rows read
                            // so far.
                            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                                if (xrp.getEventType() == XmlPullParser.START_TAG && xrp.getName().equals("item")) {
                                    label = xrp.getAttributeValue(0);


                                    menuItems.add(label);
                                }
                                xrp.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Refreshes the rows before the opening animation starts, so the new
                        // labels slide in instead of the old ones.
                        menuAdapter.notifyDataSetChanged();

                        Animation menuIn = AnimationUtils.loadAnimation(HotelSearchResultActivity.this, R.anim.top_in);
                        menuList.startAnimation(menuIn);

                        menuLayout.setVisibility(View.VISIBLE);

                    }

                    break;

            }
        }
    };


    /**
     * Draws the list-menu labels and highlights the row whose position equals the stored index for
     * the open menu type: main-colour background with white text when selected, white background
     * with main-colour text otherwise.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled row views through the holder stored in the view's tag, so the text
            // view is looked up only when a row is first inflated.
            MenuViewHolder holder = null;

            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = LayoutInflater.from(HotelSearchResultActivity.this).inflate(R.layout.hotel_search_menu_temp, null);
                holder.label = (TextView) convertView.findViewById(R.id.search_menu_temp_text);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            holder.label.setText(menuItems.get(position));

            // The literal cases 2, 3 and 4 are the same codes as menuPrice, menuTable and
            // menuSort.
            switch (menuType) {
                case 2:
                    if (priceIndex == position) {
                        holder.label.setBackgroundResource(R.color.main_color);
                        holder.label.setTextColor(0xffffffff);
                    } else {
                        holder.label.setBackgroundResource(R.color.white);
                        holder.label.setTextColor(getResources().getColor(R.color.main_color));
                    }
                    break;
                case 3:
                    if (tableIndex == position) {
                        holder.label.setBackgroundResource(R.color.main_color);
                        holder.label.setTextColor(0xffffffff);
                    } else {
                        holder.label.setBackgroundResource(R.color.white);
                        holder.label.setTextColor(getResources().getColor(R.color.main_color));
                    }
                    break;
                case 4:
                    if (sortIndex == position) {
                        holder.label.setBackgroundResource(R.color.main_color);
                        holder.label.setTextColor(0xffffffff);
                    } else {
                        holder.label.setBackgroundResource(R.color.white);
                        holder.label.setTextColor(getResources().getColor(R.color.main_color));
                    }
                    break;
            }

            return convertView;
        }
    }

    private class MenuViewHolder {
        TextView label;
    }

    /**
     * Runs when the top_out closing animation finishes, so the next menu is applied only after the
     * old one has slid away.
     */
    private class MenuAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // When the target is not a list menu, the overlay is hidden here, at the end of the
            // animation, so the list stays visible while it animates out.
            if (pendingMenuType < 2) {
                menuLayout.setVisibility(View.GONE);
            }
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * One sort choice shown in the popup: the label shown to the user and the field and order
     * written into param when it is chosen.
     */
    private class SortOption {

        public String label;
        public String sortField;
        public String sortOrder;

        SortOption(String label, String sortField, String sortOrder) {
            this.label = label;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        /**
         * Two options count as equal when their labels match; SortPopupAdapter itself compares
         * options by reference.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof SortOption) {
                return label.equals(((SortOption) o).label);
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * Lists the three fixed sort options in a fixed order; choosing one closes the popup,
     * highlights the combined footer button with the option's label, and reloads with that
     * option's sort.
     */
    private class SortPopupAdapter extends BaseRecyclerAdapter<SortOption> {

        public SortPopupAdapter() {
            super(HotelSearchResultActivity.this, Arrays.asList(synthetic, comment, follow));
        }

        /**
         * The position, not the item, selects currentSort, so positions 0, 1 and 2 must stay in
         * the same order as the list given to the constructor.
         */
        @Override
        protected void onItemClick(ItemViewHolder holder, SortOption item, int position) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            switch (position) {
                case 0:
                    currentSort = synthetic;
                    break;
                case 1:
                    currentSort = comment;
                    break;
                case 2:
                    currentSort = follow;
                    break;
            }
            // Resets the price arrow to level 0 so that the next price tap starts again with
            // ascending order.
            holder.itemView.setSelected(true);
            priceText.getCompoundDrawables()[2].setLevel(0);
            syntheticText.setTextColor(getResources().getColor(R.color.text_main_color));
            priceText.setTextColor(getResources().getColor(R.color.text_black_light));
            sellText.setTextColor(getResources().getColor(R.color.text_black_light));
            // The combined button takes the chosen option's label, so the footer shows which popup
            // sort is active.
            syntheticText.setText(item.label);
            notifyDataSetChanged();
            // Reads from currentSort after the switch above, so the values sent are those of the
            // option at the tapped position.
            param.sortParam = currentSort.sortField;
            param.orderParam = currentSort.sortOrder;
            onRefresh();
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.fragment_photography_main_work_popup_item;
        }

        /**
         * Each row is selected only when currentSort is the option at its position; while
         * currentSort is null, after a footer price or sales sort, no row is selected.
         */
        @Override
        public void bindItem(ItemViewHolder holder, SortOption item, int position) {
            ((TextView) holder.itemView).setText(item.label);
            switch (position) {
                case 0:
                    if (currentSort == synthetic) {
                        holder.itemView.setSelected(true);
                    } else {
                        holder.itemView.setSelected(false);
                    }
                    break;
                case 1:
                    if (currentSort == comment) {
                        holder.itemView.setSelected(true);
                    } else {
                        holder.itemView.setSelected(false);
                    }
                    break;
                case 2:
                    if (currentSort == follow) {
                        holder.itemView.setSelected(true);
                    } else {
                        holder.itemView.setSelected(false);
                    }
                    break;
            }
        }
    }

    /**
     * Binds each MiniHotel from the shared hotels list to a result row and opens the hotel's
     * detail screen on tap.
     */
    private class HotelListAdapter extends BaseRecyclerAdapter<MiniHotel> {

        public HotelListAdapter() {
            super(HotelSearchResultActivity.this, hotels);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.hotel_search_result_temp;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniHotel item, int position) {

            // The image URL gets a fixed suffix appended; a hotel without a first image passes
            // null.
            if (item.getFirstImage() != null) {
                holder.setStyledText(R.id.search_temp_pic, item.getFirstImage().getUrl() + "-app.c.jpg");
            } else {
                holder.setStyledText(R.id.search_temp_pic, null);
            }
            holder.getTextView(R.id.search_temp_name).setText(item.getName());

            try {
                // The distance arrives as a string and is divided by 1000 before display; for
                // example, "1500" becomes 1.5 and is shown as "1.50km".
                double d = Double.parseDouble(item.getDistance()) / 1000;
                // Values over 100 or below 0 after dividing, and strings that do not parse, leave
                // the distance text blank.
                if (d > 100 || d < 0) {
                    holder.setText(R.id.search_temp_distance, "");
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    holder.setText(R.id.search_temp_distance, df.format(d) + "km");
                }
            } catch (NumberFormatException e) {
                holder.setText(R.id.search_temp_distance, "");
            }

            // Only when both bounds are 0 or less is the fixed text shown; otherwise the range is
            // printed. For example, 2000 and 3000 give "￥2000-3000/桌", with "￥2000-3000" coloured
            // in the main text colour.
            if (item.getMinPricePerTable() <= 0 && item.getMaxPricePerTable() <= 0) {
                holder.getTextView(R.id.search_temp_price).setText("价格面议");
            } else {
                String content = item.getMinPricePerTable() + "-" + item.getMaxPricePerTable();
                ViewUtils.highlightTextByColorRes(holder.getTextView(R.id.search_temp_price), "￥" + content + "/桌", "￥" + content, R.color.text_main_color, 14);
            }
            holder.setText(R.id.search_temp_table, item.getMinTableCount() + "-" + item.getMaxTableCount() + "桌");
            holder.setText(R.id.search_temp_location, item.getDistrict());
            holder.setText(R.id.search_temp_comment, item.getCommentCount() + " 条评价");
            holder.getView(R.id.search_temp_gift).setVisibility(item.isGiftPack() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.search_temp_full).setVisibility(item.isFullView() ? View.VISIBLE : View.GONE);


        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniHotel item, int position) {
            Intent intent = new Intent(HotelSearchResultActivity.this, HotelDetailActivity.class);
            intent.putExtra("hotel", item);
            startActivity(intent);
            EventTracker.onEvent(HotelSearchResultActivity.this, "浏览酒店");
        }

        /**
         * Uses the hotel id as the row's stable id, so each row stays tied to the same hotel when
         * the list is cleared and refilled.
         */
        @Override
        protected long getStableId(MiniHotel item, int position) {
            return item.getId();
        }
    }


    private class HotelViewHolder {
        NetworkDraweeView picture;
        TextView nameText;
        TextView distanceText;
        TextView priceText;
        TextView tableText;
        TextView locationText;
        TextView commentText;
        TextView giftIcon;
        TextView fullIcon;
    }
}
