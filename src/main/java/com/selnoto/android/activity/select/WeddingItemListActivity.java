/*
 * Shows a wedding package's items grouped by type in a two-column grid, with a tab row of type
 * names kept in step with the scroll position and a shopping bar below. onCreate runs initViews
 * and then loadData, which starts the item request and configures the shopping bar. The grid is
 * shown only once the items have arrived and the bar reports ready; whichever finishes second
 * calls showContent. headerPositions maps each tab to its header row in listItems.
 * scrollingByClick stops scroll events from moving the tab while a tab click is jumping the list.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.LoadMoreListener;
import com.dalnelix.lib.widget.TintedDrawable;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.PhotoWeddingItemType;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.ShoppingBar;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class WeddingItemListActivity extends BaseActivity {

    private MagicIndicator indicator;

    private RecyclerView recyclerView;

    private ShoppingBar shoppingBar;

    private Toolbar toolbar;

    private LinearLayout errorLayout;

    private CircleProgressBar progressBar;

    // position in listItems of each type's header
    private int[] headerPositions;

    private List<MiniPhotoWeddingItemPackage> packages;

    /**
     * Flattened rows: each type's header followed by its items. The adapter, span lookup and tab
     * titles all read it. An empty list means items have not loaded yet or none came, and
     * fetchItems uses that as its guard.
     */
    private List<ListItem> listItems;

    /**
     * Read from the intent inside fetchItems, not initViews. It is set only because loadData calls
     * fetchItems before setWeddingIds; reversing them would hand the bar 0 on first load.
     */
    private int weddingPackageId;

    /**
     * -1 when the extra is missing; sent with every tracked event and to goToStep.
     */
    private int orderId;

    /**
     * Drives tab selection directly through handlePageSelected, since no pager backs the tabs.
     */
    private FragmentContainerHelper indicatorHelper;

    /**
     * Created only in showContent; the tab click and scroll listeners that use it exist only after
     * that point.
     */
    private GridLayoutManager layoutManager;

    // set while a tab click scrolls the list, so onScrolled leaves the indicator alone
    private boolean scrollingByClick;

    /**
     * onActivityResult refreshes the cart for this code; it equals the 1 passed to
     * WeddingItemDetailActivity.start below.
     */
    public static final int REQUEST_CODE_SHOPPING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews looks views up, and loadData relies on the
        // bar listeners that initViews installs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_wedding_item_main);
        initViews();
        loadData();
    }

    /**
     * The extra keys here must match the ones read in initViews and fetchItems.
     */
    public static void start(Activity context, int weddingPackageId, int orderId) {
        Intent intent = new Intent(context, WeddingItemListActivity.class);
        intent.putExtra("weddingPackageId", weddingPackageId);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    private void initViews() {
        // The lists and helper are created before any request is issued, so the callbacks never
        // see them null.
        orderId = getIntent().getIntExtra("orderId", -1);
        listItems = new ArrayList<>();
        packages = new ArrayList<>();
        indicatorHelper = new FragmentContainerHelper();
        toolbar = (Toolbar) $(R.id.toolbar);
        indicator = (MagicIndicator) $(R.id.indicator);
        recyclerView = (RecyclerView) $(R.id.rv_wedding_items);
        shoppingBar = (ShoppingBar) $(R.id.shopping_bar);
        progressBar = (CircleProgressBar) $(R.id.progress_bar);
        errorLayout = (LinearLayout) $(R.id.ll_error);
        setTitle("");
        setSupportActionBar(toolbar);
        TintedDrawable drawable = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.text_black_joke));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only expanding the cart is tracked; collapsing does nothing.
        shoppingBar.setOnCartStateChangeListener(new ShoppingBar.CartStateListener() {
            @Override
            public void onStateChanged(boolean expanded) {
                if (expanded) {
                    EventTracker.track(WeddingItemListActivity.this, "婚件列表页-展开购物车", "订单ID", orderId + "");
                }
            }
        });
        // Finishing selection tracks the event, moves the order to the Choose step and closes this
        // screen.
        shoppingBar.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track(WeddingItemListActivity.this, "婚件列表页-选购完成", "订单ID", orderId + "");
                SelectStepStore.advanceStep(WeddingItemListActivity.this, orderId, SelectStep.Choose);
                finish();
            }
        });
        // onReady shows content only if items already arrived, even an empty list, which
        // headerPositions marks; otherwise the item request's
        // onSuccess does it when it sees ShoppingBar.ready. An error from the bar or the request
        // shows the same error layout.
        shoppingBar.setOnReadyListener(new ShoppingBar.ReadyListener() {
            @Override
            public void onReady() {
                if (headerPositions != null) {
                    showContent();
                }
            }

            @Override
            public void onError() {
                showError();
            }
        });
    }

    /**
     * Also rerun by the reload button, so both sources are requested again after an error.
     */
    private void loadData() {
        fetchItems();
        shoppingBar.setWeddingIds(weddingPackageId, orderId);
    }

    private void fetchItems() {
        // When items are already loaded, for example after only the bar failed, the request is
        // skipped and only the bar reloads.
        if (listItems.isEmpty()) {
            RequestParams params = new RequestParams();
            weddingPackageId = getIntent().getIntExtra("weddingPackageId", -1);
            params.put("weddingPackageId", weddingPackageId);
            ApiClient.get("/photoWeddingItem/list", params, new ListCallback<PhotoWeddingItemType>(PhotoWeddingItemType.class) {

                @Override
                public void onError() {
                    showError();
                }

                @Override
                public void onSuccess(List<PhotoWeddingItemType> list) {
                    // Clearing first keeps a repeated success from duplicating rows.
                    listItems.clear();
                    listItems.addAll(buildListItems(list));
                    // If the bar is not ready yet, its onReady callback will call showContent
                    // later.
                    if (ShoppingBar.ready) {
                        showContent();
                    }
                }
            });
        }
    }

    /**
     * Flattens types into rows and rebuilds headerPositions as a side effect. Example: type A with
     * 2 items and B with 3 give [hA, a1, a2, hB, b1, b2, b3] and headerPositions {0, 3}. A type
     * with no items yields two headers in a row.
     */
    private List<ListItem> buildListItems(List<PhotoWeddingItemType> weddingItemTypes) {
        List<ListItem> listItems = new ArrayList<>();
        headerPositions = new int[weddingItemTypes.size()];
        for (int i = 0; i < weddingItemTypes.size(); i++) {
            // Recorded before the header is added, so it is the header's own index.
            headerPositions[i] = listItems.size();

            ListItem listItem = new ListItem();
            listItem.itemType = ListItem.TYPE_HEADER;
            listItem.slogan = weddingItemTypes.get(i).getSlogan();
            listItem.typeName = weddingItemTypes.get(i).getTypeName();
            listItems.add(listItem);

            for (MiniPhotoWeddingItem weddingItem : weddingItemTypes.get(i).getWeddingItems()) {
                listItem = new ListItem();
                listItem.itemType = ListItem.TYPE_ITEM;
                listItem.weddingItem = weddingItem;
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    /**
     * Reload hides the error view, shows the spinner and repeats loadData; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                errorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData();
                break;

        }
    }

    /**
     * Builds the tab navigator, grid layout, scroll syncing and adapter in one pass; it assumes
     * listItems and headerPositions are already filled.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One tab per item type.
                return headerPositions.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.text_black_joke));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.text_main_color));
                // The title comes from the header row at that type's position.
                simplePagerTitleView.setText(listItems.get(headerPositions[position]).typeName);
                int padding = DensityUtil.dp2px(WeddingItemListActivity.this, 21.0F);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the jump so onScrolled ignores the events it causes;
                        // onScrollStateChanged clears it once scrolling goes idle or a drag starts.
                        scrollingByClick = true;
                        // Offset 0 puts the type's header at the top edge.
                        layoutManager.scrollToPositionWithOffset(headerPositions[position], 0);
                        // The tab is selected directly, because onScrolled is muted during the
                        // jump.
                        indicatorHelper.handlePageSelected(position, true);
                        EventTracker.track(WeddingItemListActivity.this, "婚件列表页-定位婚件类型", "订单ID", orderId + "");
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed 65dp line under the selected tab, whatever the title
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtil.dp2px(65.0F));
                indicator.setColors(getResources().getColor(R.color.main_color));
                indicator.setLineHeight(DensityUtil.dp2px(2.0F));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        indicatorHelper.attachMagicIndicator(indicator);
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span both columns and items one each, so every type starts on a fresh
                // row.
                return listItems.get(position).itemType == ListItem.TYPE_HEADER ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Used as an item decoration with horizontal spacing 15 and vertical spacing 0.
        recyclerView.addItemDecoration(new LoadMoreListener(this).setHorizontalSpace(15).setVerticalSpace(0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!scrollingByClick) {
                    // The tab changes only when a header is exactly the first visible row; between
                    // headers it keeps its last value. Example: with headerPositions {0, 3}, first
                    // visible 3 selects tab 1, and first visible 4 leaves it unchanged.
                    int first = layoutManager.findFirstVisibleItemPosition();
                    for (int i = 0; i < headerPositions.length; i++) {
                        if (first == (headerPositions[i])) {
                            indicatorHelper.handlePageSelected(i, true);
                            break;
                        }
                    }

                    // Reaching the bottom forces the last tab, since a short final section may
                    // never bring its header to the top.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == listItems.size() - 1) {
                        indicatorHelper.handlePageSelected(headerPositions.length - 1, true);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollingByClick) {
                    // The flag is cleared on the next idle state or when the user starts dragging.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        scrollingByClick = false;
                    }
                }
            }
        });
        // The adapter is set after the layout manager and span lookup are in place.
        recyclerView.setAdapter(new WeddingItemAdapter());
        shoppingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the error view and spinner change; the tab row, grid and bar keep their visibility.
     */
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the screen and still passes the item to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded cart; only a collapsed cart lets it close the screen.
        if (shoppingBar.isExpanded()) {
            shoppingBar.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with REQUEST_CODE_SHOPPING refreshes the cart.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SHOPPING:
                    shoppingBar.refresh();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShoppingBar keeps static state, including the ready flag read in fetchItems; reset is
        // called whenever this screen is destroyed.
        ShoppingBar.reset();
    }

    /**
     * One grid row: header rows use slogan and typeName, item rows use weddingItem.
     */
    private class ListItem {

        public static final int TYPE_HEADER = 1;
        public static final int TYPE_ITEM = 2;
        public int itemType;

        public String slogan;

        public String typeName;
        public MiniPhotoWeddingItem weddingItem;
    }

    public class WeddingItemAdapter extends RecyclerView.Adapter {

        /**
         * Values 1 and 2 match ListItem's constants, but getItemViewType maps between them
         * explicitly.
         */
        private final int headerViewType;

        private final int itemViewType;

        public WeddingItemAdapter() {
            headerViewType = 1;
            itemViewType = 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * An unknown view type returns null; getItemViewType produces only the two known values.
         */
        public AdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder viewHolder = null;
            if(viewType == headerViewType) {
                viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wedding_item_header, parent, false), viewType);
            } else if(viewType == itemViewType) {
                viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wedding_item, parent, false), viewType);
            }
            return viewHolder;
        }

        public void bindViewHolder(AdapterViewHolder holder, final int position) {
            // Headers get name and slogan; items get image, name, spec summary, price and a click
            // listener.
            ListItem listItem = listItems.get(position);
            if (holder.viewType == headerViewType) {
                holder.getTextView(R.id.tv_type_name).setText(listItem.typeName);
                holder.getTextView(R.id.tv_type_description).setText(listItem.slogan);
            } else if (holder.viewType == itemViewType) {
                holder.getImageView(R.id.vp_wedding_item_img).loadImage(listItem.weddingItem.getWeddingItemImgFileName());
                holder.getTextView(R.id.tv_item_name).setText(listItem.weddingItem.getName());
                int minPrice = listItem.weddingItem.getMinPrice();
                int maxPrice = listItem.weddingItem.getMaxPrice();
                // -1 marks a null list, kept apart from an empty one, which counts 0.
                int sizeCount = listItem.weddingItem.getPhotoWeddingItemSizes() == null ? -1 : listItem.weddingItem.getPhotoWeddingItemSizes().size();
                int patternCount = listItem.weddingItem.getPhotoWeddingItemPatterns() == null ? -1 : listItem.weddingItem.getPhotoWeddingItemPatterns().size();
                // Example: 3 sizes and 2 patterns list both counts; 3 sizes and 1 pattern list
                // sizes only; neither above 1 with either list null shows a warning text;
                // otherwise the spec is blank.
                if (sizeCount > 1) {
                    if (patternCount > 1) {
                        holder.getTextView(R.id.tv_item_spec).setText(String.format("%1$d个尺寸、%2$d个款式", sizeCount, patternCount));
                    } else {
                        holder.getTextView(R.id.tv_item_spec).setText(String.format("%1$d个尺寸", sizeCount));
                    }
                } else {
                    if (patternCount > 1) {
                        holder.getTextView(R.id.tv_item_spec).setText(String.format("%1$d个款式", patternCount));
                    } else {
                        if (sizeCount == -1 || patternCount == -1) {
                            holder.getTextView(R.id.tv_item_spec).setText("异常数据，勿点");
                        } else {
                            holder.getTextView(R.id.tv_item_spec).setText("");
                        }
                    }
                }
                // Equal bounds show one price, e.g. ￥199; different bounds show a range, e.g.
                // ￥199~299.
                if (minPrice == maxPrice) {
                    holder.getTextView(R.id.edt_price).setText("￥" + minPrice);
                } else {
                    holder.getTextView(R.id.edt_price).setText("￥" + minPrice + "~" + maxPrice);
                }
                // Rebound on every bind; the item is looked up by the captured position only when
                // tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MiniPhotoWeddingItem item = listItems.get(position).weddingItem;
                        EventTracker.track(WeddingItemListActivity.this, "婚件列表页-列表中的婚件", "订单ID", orderId + "", "婚件类型", item.getTypeName());
                        // Opens the detail screen with 1, the value of REQUEST_CODE_SHOPPING.
                        WeddingItemDetailActivity.start(WeddingItemListActivity.this, 1, item);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Derived from the same itemType field as the span lookup, so a header row always gets
            // the full-width header layout.
            return listItems.get(position).itemType == ListItem.TYPE_HEADER ? headerViewType : itemViewType;
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }
    }
}
