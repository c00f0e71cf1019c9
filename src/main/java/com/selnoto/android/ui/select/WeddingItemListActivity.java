/*
 * Shows the wedding items of one package as a two-column grid split into sections, with a tab
 * strip that stays in step with the scroll position and a shopping bar below. The item list from
 * the server and the shopping bar's own data load at the same time. Whichever finishes second
 * calls showContent, which builds the tabs, the grid and the scroll syncing. The flat items list
 * and sectionPositions are built together in buildItemList, and the tabs, the span lookup, the
 * scroll listener and the adapter all read them.
 */
package com.selnoto.android.ui.select;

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

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.model.PhotoWeddingItemType;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.ShoppingBar;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Order and package ids arrive as intent extras, and the finish button marks the order's Choose
 * step as done.
 */
public class WeddingItemListActivity extends BaseActivity {

    private Toolbar toolbar;
    private MagicIndicator indicator;
    private RecyclerView recyclerView;
    private ShoppingBar shoppingBar;
    private LinearLayout errorLayout;
    private CircleProgressBar progressBar;

    private List<ListItem> items;
    private List<MiniPhotoWeddingItemPackage> packages;
    private GridLayoutManager layoutManager;
    /**
     * Entry i is the adapter position of the header for tab i, so tabs and headers match one to
     * one; it stays null until the first successful item fetch, which is how the shopping bar's
     * ready callback tells whether items have arrived.
     */
    private int[] sectionPositions;
    /**
     * True while a tab-triggered jump is in progress, so scroll events don't move the tab
     * selection back. Cleared when scrolling goes idle or the user starts dragging.
     */
    private boolean scrollingToSection;
    private int weddingPackageId;
    private int orderId;

    /**
     * Connects tab clicks and scroll events to the indicator's selected tab, since no ViewPager
     * drives it here.
     */
    private FragmentContainerHelper indicatorHelper;

    /**
     * Both ids go under the extra keys that initViews and fetchItems read back; a missing key
     * reads as -1.
     */
    public static void start(Activity activity, int packageId, int orderId){
        Intent intent = new Intent(activity, WeddingItemListActivity.class);
        intent.putExtra("weddingPackageId", packageId);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_wedding_item_main);
        // initViews must run first, because loadData calls into shoppingBar and fetchItems fills
        // the lists created there.
        initViews();
        loadData();
    }

    private void initViews() {
        orderId = getIntent().getIntExtra("orderId", -1);
        items = new ArrayList<>();
        packages = new ArrayList<>();
        indicatorHelper = new FragmentContainerHelper();

        toolbar = (Toolbar) findView(R.id.toolbar);
        indicator = (MagicIndicator) findView(R.id.indicator);
        recyclerView = (RecyclerView) findView(R.id.rv_wedding_items);
        shoppingBar = (ShoppingBar) findView(R.id.shopping_bar);
        progressBar = (CircleProgressBar) findView(R.id.progress_bar);
        errorLayout = (LinearLayout) findView(R.id.ll_error);

        setTitle("");
        setSupportActionBar(toolbar);
        // Wraps the back icon in a drawable built with the dark text color and sets it as the
        // toolbar's up indicator.
        final ColorTransitionDrawable backIndicator = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),getResources().getColor(R.color.text_black_joke));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIndicator);
        getSupportActionBar().setHomeButtonEnabled(true);

        shoppingBar.setOnCartStateChangeListener(new ShoppingBar.CartStateListener() {
            @Override
            public void onStateChanged(boolean isCartEmpty) {
            }
        });
        shoppingBar.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the Choose step is done for this order before closing, so the step
                // store sees it when the previous screen resumes.
                SelectStepStore.advanceStep(WeddingItemListActivity.this, orderId, SelectStep.Choose);
                finish();
            }
        });
        // The bar reports readiness on its own, so content is shown here only if the item list has
        // already been parsed into sections; otherwise onSuccess will show it.
        shoppingBar.setOnReadyListener(new ShoppingBar.ReadyListener() {
            @Override
            public void onReady() {
                if (sectionPositions != null){
                    showContent();
                }
            }

            @Override
            public void onLoadFailed() {
                showError();
            }
        });
    }

    /**
     * weddingPackageId is assigned inside fetchItems before the request goes out, so setWeddingIds
     * already gets the intent value even though the response comes later.
     */
    private void loadData() {
        fetchItems();
        shoppingBar.setWeddingIds(weddingPackageId,orderId);
    }

    private void fetchItems() {
        // Skips the request once items hold data, so a reload after only the shopping bar failed
        // reloads just the bar and keeps the fetched list.
        if (items.isEmpty()){
        HashMap<String, String> params = new HashMap<>();
        weddingPackageId = getIntent().getIntExtra("weddingPackageId", -1);
        params.put("weddingPackageId", String.valueOf(weddingPackageId));
        HttpClient.getInstance().get(ApiUrls.photoWeddingItemListUrl, params, new ListCallback<PhotoWeddingItemType>(PhotoWeddingItemType.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                showError();
            }

            @Override
            public void onSuccess(List<PhotoWeddingItemType> result) {
                // Runs on success even if the list is empty. The shopping bar path checks that
                // sectionPositions has been built, so an empty result still shows content.
                items.clear();
                items.addAll(buildItemList(result));
                // Mirror of the ready listener: content appears only once the shopping bar has
                // also loaded.
                if (ShoppingBar.dataLoaded){
                    showContent();
                }
            }
        });
        }
    }

    /**
     * Flattens the types into one list of a header followed by its items and records each header's
     * position. Example: type A with 2 items and type B with 3 gives header A at 0, its items at 1
     * and 2, header B at 3, its items at 4 to 6, and sectionPositions = [0, 3].
     */
    private List<ListItem> buildItemList(List<PhotoWeddingItemType> result) {
        List<ListItem> items = new ArrayList<>();
        sectionPositions = new int[result.size()];
        for (int i = 0 ; i< result.size();i++){
            ListItem listItem;
            // Read before the header is added, so this is the header's own index in the flat list.
            sectionPositions[i] = items.size();
            listItem = new ListItem();
            listItem.type = ListItem.TYPE_HEADER;
            listItem.slogan = result.get(i).getSlogan();
            listItem.typeName = result.get(i).getTypeName();
            items.add(listItem);
            for (MiniPhotoWeddingItem weddingItem : result.get(i).getWeddingItems()){
                listItem = new ListItem();
                listItem.type = ListItem.TYPE_ITEM;
                listItem.weddingItem = weddingItem;
                items.add(listItem);
            }
        }
        return items;
    }

    /**
     * Handles the reload button on the error view: it hides the error, shows the spinner again and
     * repeats loadData.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload){
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * Called once both data sources are ready; it builds the tab navigator, the layout manager and
     * the adapter in that order, because the tab click handlers and the scroll listener need
     * layoutManager.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return sectionPositions.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.text_black_joke));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.text_main_color));
                // Each tab title is the type name stored on the header that sectionPositions
                // points to.
                simplePagerTitleView.setText(items.get(sectionPositions[position])
                        .typeName);
                int padding = DensityUtil.dpToPx(WeddingItemListActivity.this, 21f);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before scrolling so the onScrolled events from this jump
                        // cannot select a different tab on the way.
                        scrollingToSection = true;
                        // Offset 0 puts the section header at the top edge of the list.
                        layoutManager.scrollToPositionWithOffset(sectionPositions[position], 0);
                        indicatorHelper.handlePageSelected(position,true);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(DensityUtil.dpToPxSystem( 65));
                linePagerIndicator.setColors(getResources().getColor(R.color.main_color));
                linePagerIndicator.setLineHeight(DensityUtil.dpToPxSystem(2f));
                return linePagerIndicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        indicatorHelper.attachMagicIndicator(indicator);
        // Two columns: headers fill a whole row, and each item takes one column.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).type == ListItem.TYPE_HEADER) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RowDividerDecoration(this)
                .setFirstSpacingChain(15)
                .setDividerColorChain(0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the tab in step only during user scrolling, not during a tab-started jump.
                if (!scrollingToSection) {
                    int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                    for (int i = 0; i < sectionPositions.length; i++) {
                        // Changes the tab only when a header is exactly the first visible row;
                        // between headers the last selected tab stays.
                        if (firstVisibleItemPos == sectionPositions[i]) {
                            indicatorHelper.handlePageSelected(i, true);
                            break;
                        }
                    }
                    // Once the final item is fully visible the list cannot scroll any further, so
                    // the last header may never reach the top; this selects the last tab anyway.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1) {
                        indicatorHelper.handlePageSelected(sectionPositions.length - 1, true);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle ends the tab jump; dragging means the user took over, so scroll syncing
                // resumes at once.
                if (scrollingToSection && (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    scrollingToSection = false;
                }
            }
        });
        recyclerView.setAdapter(new ItemAdapter());
        shoppingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used both when the item request fails and when the shopping bar reports a load failure.
     */
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the activity's items list directly; its view type numbers 1 and 2 happen to equal
     * ListItem's TYPE_HEADER and TYPE_ITEM.
     */
    public class ItemAdapter extends RecyclerView.Adapter {

        private final int headerViewType = 1;
        private final int itemViewType = 2;

        public ItemAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Returns null for any view type other than the two, which getItemViewType never produces.
         */
        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
            if (viewType == headerViewType) {
                return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_wedding_item_header, parent, false), viewType);
            } else if (viewType == itemViewType) {
                return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_wedding_item, parent, false), viewType);
            }
            return null;
        }

        /**
         * Headers get the type name and slogan; items get the image, name, a summary of specs and
         * a price.
         */
        public void bindItem(ItemViewHolder holder, final int position) {
            ListItem item = items.get(position);
            if (holder.viewType == headerViewType) {
                holder.getTextView(R.id.tv_type_name).setText(item.typeName);
                holder.getTextView(R.id.tv_type_description).setText(item.slogan);
            } else if (holder.viewType == itemViewType) {

                holder.setStyledText(R.id.vp_wedding_item_img, item.weddingItem.getWeddingItemImgFileName());
                holder.getTextView(R.id.tv_item_name).setText(item.weddingItem.getName());
                final int min = item.weddingItem.getMinPrice();
                final int max = item.weddingItem.getMaxPrice();
                // -1 marks a missing size or pattern list
                int sizeCount = item.weddingItem.getPhotoWeddingItemSizes() == null ? -1 : item.weddingItem.getPhotoWeddingItemSizes().size();
                int patternCount = item.weddingItem.getPhotoWeddingItemPatterns() == null ? -1 : item.weddingItem.getPhotoWeddingItemPatterns().size();
                // Sizes and patterns are named only when more than one exists; for example 3 sizes
                // and 2 patterns give "3个尺寸、2个款式", 3 sizes and 1 pattern give "3个尺寸", and 1 size
                // with 4 patterns gives "4个款式".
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
                        // Reached when neither count is above one; a missing list gets a fixed
                        // warning text, and single or empty lists give blank text.
                        if (sizeCount == -1 || patternCount == -1){
                            holder.getTextView(R.id.tv_item_spec).setText("异常数据，勿点");
                        }else {
                            holder.getTextView(R.id.tv_item_spec).setText("");
                        }
                    }
                }
                // For example min 99 and max 199 show "￥99~199", while equal values show a single
                // price.
                if (min == max){
                    holder.getTextView(R.id.edt_price).setText("￥" + min);
                }else {
                    holder.getTextView(R.id.edt_price).setText("￥" + min +"~" + max);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads items again by the bound position when clicked. onActivityResult
                        // checks detailRequestCode.
                        MiniPhotoWeddingItem photoWeddingItem = items.get(position).weddingItem;
                        WeddingItemDetailActivity.startForResult(WeddingItemListActivity.this, detailRequestCode, photoWeddingItem);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).type == ListItem.TYPE_HEADER) {
                return headerViewType;
            }
            return itemViewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One row of the flat list: a header uses typeName and slogan, an item uses weddingItem, and
     * type tells which fields apply.
     */
    private class ListItem{
        public final static int TYPE_HEADER = 1;
        public final static int TYPE_ITEM = 2;

        public int type;
        public String typeName;
        public String slogan;
        public MiniPhotoWeddingItem weddingItem;
    }

    /**
     * Back first collapses an expanded shopping bar, and only leaves the screen when it is already
     * collapsed.
     */
    public void onBackPressed() {
        if (shoppingBar.isExpanded()) {
            shoppingBar.collapse();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Request code for the detail screen; onActivityResult checks for it, and the item click
     * handler passes it.
     */
    public static final int detailRequestCode = 1;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bar is refreshed only when the detail screen returns RESULT_OK for this request
        // code; a cancelled detail screen leaves the cart as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == detailRequestCode) {
                shoppingBar.refreshAll();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reset is called on the ShoppingBar class, not on this screen's bar; dataLoaded, read in
        // fetchItems, is a class-level flag in the same way.
        ShoppingBar.reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen in the same way as the finish button, but
        // without advancing the order's step.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
