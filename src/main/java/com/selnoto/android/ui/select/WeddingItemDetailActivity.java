/*
 * Shows one wedding item, passed in the launching intent, as a product page: a pager of cover
 * images, prices, photo capacity, a spec line, optional detail images and, for a series, a list of
 * its member items. A shopping bar at the bottom opens a pattern and size selector, which needs
 * the product list fetched from the server. That list is requested once at creation and again on
 * demand if it is still empty when the selector opens. Scrolling fades the toolbar in, and the
 * slide-out lower section pins it opaque. Every exit reports RESULT_OK to the caller.
 */
package com.selnoto.android.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.JsonObjectCallback;
import com.selnoto.android.model.QiniuImageInfo;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.widget.NumberIndicator;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.ShoppingBar;
import com.selnoto.android.widget.SlideMoreLayout;
import com.selnoto.android.widget.dialog.WeddingItemSpecDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPattern;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemSize;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeddingItemDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private PullToZoomScrollView scrollView;
    private ViewPager imagePager;
    private NumberIndicator imageIndicator;
    private TextView titleView;

    private TextView nameView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView specView;
    private TextView capacityView;

    private TextView selectSpecView;

    private LinearLayout detailContainer;

    private LinearLayout packageContainer;
    private ShoppingBar shoppingBar;

    /**
     * Read from the intent extra "weddingItem" in initViews; every bind step and the cover adapter
     * read from it.
     */
    private MiniPhotoWeddingItem weddingItem;
    /**
     * Filled in place by loadProducts rather than replaced, so the list given to the spec dialog
     * is the one later refreshed. Empty means the selector must fetch before it can open.
     */
    private List<MiniPhotoWeddingItemProduct> products;
    /**
     * The last pattern and size chosen in the spec dialog; both are handed back to the next dialog
     * through setData and may be null.
     */
    private MiniPhotoWeddingItemPattern selectedPattern;
    private MiniPhotoWeddingItemSize selectedSize;
    private LoadingDialog loadingDialog;
    /**
     * True while the slide-out section is open; it stops scroll progress from changing the toolbar
     * fade.
     */
    private boolean slideExpanded;
    /**
     * Request code for the cover image viewer; onActivityResult acts only on results that carry
     * it.
     */
    private final int requestCode = 1000;

    /**
     * Tallest crop, in source pixels, used when splitting a detail image into stacked views.
     */
    private static final int MAX_SLICE_HEIGHT = 500;
    private int shoppingBarCode;

    /**
     * Puts the item in the "weddingItem" extra that initViews reads, so the item must be
     * serializable as the intent extra requires.
     */
    public static void startForResult(Activity activity, int requestCode, MiniPhotoWeddingItem weddingItem) {
        Intent intent = new Intent(activity, WeddingItemDetailActivity.class);
        intent.putExtra("weddingItem", weddingItem);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_item_detail);
        initViews();
    }

    /**
     * Background fetch that only fills the product list and shows no selector afterwards.
     */
    private void loadProducts() {
        loadProducts(false);
    }

    /**
     * Requests the products for this item's id. When loadSpec is true, a loading dialog is already
     * showing and the selector opens once data arrives.
     */
    private void loadProducts(final boolean loadSpec) {
        HashMap<String, String> params = new HashMap<>();
        params.put("weddingItemId", String.valueOf(weddingItem.getId()));
        HttpClient.getInstance().request(ApiUrls.photoWeddingItemProductPriceUrl, params, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                // The dialog exists only if showSpecSelector created one, so a failed background
                // fetch has nothing to dismiss.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                CustomToast.show(WeddingItemDetailActivity.this, "获取款式尺寸信息失败");
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemProduct> photoWeddingItemProducts) {
                // Clear and refill rather than reassign, so anything holding this list sees the
                // new rows.
                products.clear();
                products.addAll(photoWeddingItemProducts);
                if (loadSpec) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // An empty reply would send showSpecSelector straight back into another fetch,
                    // so it shows the failure toast instead.
                    if (!products.isEmpty()) {
                        showSpecSelector();
                    } else {
                        CustomToast.show(WeddingItemDetailActivity.this, "获取款式尺寸信息失败");
                    }
                }
            }
        });
    }

    private void initViews() {
        // Copies a static value from ShoppingBar into a field.
        shoppingBarCode = ShoppingBar.weddingItemId;
        weddingItem = (MiniPhotoWeddingItem) getIntent().getSerializableExtra("weddingItem");
        products = new ArrayList<>();
        loadProducts();
        if (weddingItem == null) {
            finish();
        }

        toolbar = (Toolbar) findView(R.id.toolbar);
        titleView = (TextView) findView(R.id.tv_title);
        scrollView = (PullToZoomScrollView) findView(R.id.sv_detail);
        imagePager = (ViewPager) findView(R.id.vp_wedding_item_img);
        imageIndicator = (NumberIndicator) findView(R.id.ni_img_viewpager);

        packageContainer = (LinearLayout) findView(R.id.ll_package_items);
        shoppingBar = (ShoppingBar) findView(R.id.shopping_bar);
        detailContainer = (LinearLayout) findView(R.id.ll_detail);

        nameView = (TextView) findView(R.id.tv_name);
        priceView = (TextView) findView(R.id.edt_price);
        originalPriceView = (TextView) findView(R.id.tv_original_price);
        specView = (TextView) findView(R.id.tv_spec);
        capacityView = (TextView) findView(R.id.tv_capacity);

        selectSpecView = (TextView) findView(R.id.tv_select_spec);

        SlideMoreLayout slideMoreLayout = (SlideMoreLayout) findView(R.id.slide_more_layout);
        final ImageView backArrow = (ImageView) findView(R.id.iv_top_arrow);
        final ImageView bottomArrow = (ImageView) findView(R.id.iv_bottom_arrow);
        final TextView dragTipsView = (TextView) findView(R.id.tv_drag_tips);
        final LinearLayout dragTipsLayout = (LinearLayout) findView(R.id.ll_drag_tips);

        // fill data
        titleView.setText(weddingItem.getName());
        nameView.setText(weddingItem.getName());
        // Equal bounds give one price; otherwise a range, e.g. 199 and 599 become "￥199~599".
        if (weddingItem.getMinPrice() == weddingItem.getMaxPrice()) {
            priceView.setText(String.format("￥%1$d", weddingItem.getMinPrice()));
        } else {
            priceView.setText(String.format("￥%1$d~%2$d", weddingItem.getMinPrice(), weddingItem.getMaxPrice()));
        }
        if (weddingItem.getMinMarketPrice() == weddingItem.getMaxMarketPrice()) {
            originalPriceView.setText(String.format("￥%1$d", weddingItem.getMinMarketPrice()));
        } else {
            originalPriceView.setText(String.format("￥%1$d~%2$d", weddingItem.getMinMarketPrice(), weddingItem.getMaxMarketPrice()));
        }
        // ORs the strike-through bit into the existing paint flags, so the other flags stay as
        // they were.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Type name, material and style joined by single spaces.
        specView.setText(weddingItem.getTypeName() + " " + weddingItem.getMaterial() + " " + weddingItem.getStyle());
        bindContainCount(weddingItem, capacityView);

        // viewpager
        imagePager.setAdapter(new CoverImageAdapter());
        imageIndicator.setupWithViewPager(imagePager);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Makes the image pager the header that the scroll view zooms on pull.
        scrollView.setTargetView(imagePager);
        // mutate() gives the toolbar a background with its own state, so the alpha changes below
        // do not reach other users of the same drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float percent) {
                // While the slide-out section is open the toolbar stays fully opaque and ignores
                // scroll progress.
                if (slideExpanded) return;
                // Progress 0..1 maps to alpha 0..255, e.g. 0.5 gives 127 after truncation.
                toolbar.getBackground().setAlpha((int) (255 * percent));
                titleView.setAlpha(percent);
            }
        });

        // The lower arrow is turned half a turn once here, so it points the opposite way to the
        // top arrow.
        bottomArrow.animate().rotation(180.0f).start();

        slideMoreLayout.setOnSlideListener(new SlideMoreLayout.OnSlideListener() {
            @Override
            public void onSlide(boolean opened) {
                // Opened pins the toolbar and title fully visible and swaps which arrow is shown.
                // Closing leaves the alpha for the next scroll progress event to set.
                if (opened) {
                    slideExpanded = true;
                    toolbar.getBackground().setAlpha(255);
                    titleView.setAlpha(1);
                    dragTipsView.setText("下拉回到顶部");
                    backArrow.setVisibility(View.GONE);
                    bottomArrow.setVisibility(View.VISIBLE);
                } else {
                    slideExpanded = false;
                    dragTipsView.setText("上拉查看婚件概览");
                    backArrow.setVisibility(View.VISIBLE);
                    bottomArrow.setVisibility(View.GONE);
                }
            }
        });

        // Without a detail image the slide-out section has nothing to show, so sliding and its
        // hints are turned off.
        if (!TextUtils.isEmpty(weddingItem.getDetailImgFileName())) {
            loadDetailImages(weddingItem.getDetailImgFileName());
        } else {
            slideMoreLayout.setSlideEnable(false);
            dragTipsLayout.setVisibility(View.INVISIBLE);
            backArrow.setVisibility(View.INVISIBLE);
        }

        // Reuses the bar's finish button as the add-to-cart control. It opens the selector rather
        // than adding anything directly.
        final TextView addToCartView = (TextView) shoppingBar.findViewById(R.id.tv_finish);
        addToCartView.setText("加入购物车");
        addToCartView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        addToCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecSelector();
            }
        });
        shoppingBar.setOnCartStateChangeListener(new ShoppingBar.CartStateListener() {
            @Override
            public void onStateChanged(boolean expanded) {
                // The button is hidden, not removed, while the cart is expanded, so the bar keeps
                // its layout.
                addToCartView.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
            }
        });
        shoppingBar.setVisibility(View.VISIBLE);

        // Only series items list their members, each bound with the same capacity rule as the main
        // item.
        if (weddingItem.getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            packageContainer.setVisibility(View.VISIBLE);
            for (MiniPhotoWeddingItem item : weddingItem.getSeriesPhotoWeddingItems()) {
                View itemView = getLayoutInflater().inflate(R.layout.item_wedding_package_item, packageContainer, false);
                // Members without a detail image keep the layout's default image view content.
                if (!TextUtils.isEmpty(item.getDetailImgFileName())) {
                    NetworkDraweeView imageView = (NetworkDraweeView) itemView.findViewById(R.id.iv_item_image);
                    imageView.setImageUrl(item.getDetailImgFileName());
                }
                ((TextView) itemView.findViewById(R.id.tv_name)).setText(item.getName());
                bindContainCount(item, (TextView) itemView.findViewById(R.id.tv_capacity));
                ((TextView) itemView.findViewById(R.id.tv_spec)).setText(item.getSize());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Top and bottom margins of 5dp each.
                params.topMargin = DensityUtil.dp2px(this, 5.0f);
                params.bottomMargin = DensityUtil.dp2px(this, 5.0f);
                packageContainer.addView(itemView, params);
            }
        }
    }

    /**
     * Fetches the image's size first, then adds either the whole image or a stack of crops to
     * detailContainer. The crops are built from the URL without its suffix.
     */
    private void loadDetailImages(final String url) {
        final String baseUrl = ImageUtil.stripSuffix(url);
        ImageUtil.loadImageInfo(url, new JsonObjectCallback(QiniuImageInfo.class, false) {
            @Override
            public void onObjectParsed(Object object) {
                handleImageInfo((QiniuImageInfo) object);
            }

            public void handleImageInfo(QiniuImageInfo info) {
                // An image at most MAX_SLICE_HEIGHT tall is added as a single view from the
                // original URL.
                if (info.height <= MAX_SLICE_HEIGHT) {
                    addDetailImageView(url);
                } else {
                    // tall images are shown as a stack of crops, each at most MAX_SLICE_HEIGHT high
                    int count = (info.height + MAX_SLICE_HEIGHT - 1) / MAX_SLICE_HEIGHT;
                    // Ceiling division gives the crop count: height 1200 gives (1200 + 499) / 500
                    // = 3 crops, 500, 500 and 200 rows tall at offsets 0, 500 and 1000.
                    for (int i = 0; i < count; i++) {
                        // Each crop keeps the full source width and up to MAX_SLICE_HEIGHT rows,
                        // starting MAX_SLICE_HEIGHT * i rows down the image. It is built from
                        // baseUrl, so the crop parameters replace the original suffix instead of
                        // being appended to it.
                        addDetailImageView(String.format("%s?imageMogr2/crop/!%dx%da0a%d", baseUrl, info.width, Math.min(MAX_SLICE_HEIGHT, info.height - MAX_SLICE_HEIGHT * i), MAX_SLICE_HEIGHT * i));
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Each view spans the container width and wraps its height, and views stack in the order they
     * are added.
     */
    private void addDetailImageView(String url) {
        NetworkDraweeView networkDraweeView = new NetworkDraweeView(this);
        networkDraweeView.setImageUrl(url);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailContainer.addView(networkDraweeView, layoutParams);
    }

    /**
     * Writes the photo capacity of an item into the given view. Albums add their min and max extra
     * counts to the fixed count, a series sums its members the same way, and any other type uses
     * its fixed count for both bounds. Example: a series of an album (min 10, max 20, fixed 2) and
     * a frame (fixed 5) gives min 12 + 5 = 17 and max 22 + 5 = 27, shown as a range.
     */
    private void bindContainCount(MiniPhotoWeddingItem weddingItem, TextView container) {
        int min = 0, max = 0;
        switch (weddingItem.getType()) {
            case series:
                for (MiniPhotoWeddingItem item : weddingItem.getSeriesPhotoWeddingItems()) {
                    if (item.getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        min += item.getMinContainCount() + item.getContainCount();
                        max += item.getMaxContainCount() + item.getContainCount();
                    } else {
                        min += item.getContainCount();
                        max += item.getContainCount();
                    }
                }
                break;
            case album:
                min = weddingItem.getMinContainCount() + weddingItem.getContainCount();
                max = weddingItem.getMaxContainCount() + weddingItem.getContainCount();
                break;
            default:
                min = weddingItem.getContainCount();
                max = weddingItem.getContainCount();
        }
        // Equal bounds of zero show a no-photos-needed text, equal nonzero bounds one number, and
        // unequal bounds a range.
        if (min == max) {
            if (min == 0) {
                container.setText("不需要选配照片");
            } else {
                container.setText(String.format("容纳%1$d张照片", min));
            }
        } else {
            container.setText(String.format("容纳%1$d~%2$d张照片", min, max));
        }
    }

    /**
     * Handles only the select-spec row; clicks from any other id are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_spec) {
            showSpecSelector();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image viewer returns the page it ended on; the header pager jumps there, using page
        // 0 if the extra is absent.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            int page = data.getIntExtra("page", 0);
            imagePager.setCurrentItem(page);
        }
    }

    /**
     * With no products yet, this shows a loading dialog and fetches with loadSpec set, and that
     * callback calls back here once the list is non-empty. Otherwise it opens the spec dialog
     * anchored on the bar's cart area.
     */
    private void showSpecSelector() {
        if (products.isEmpty()) {
            loadingDialog = new LoadingDialog(WeddingItemDetailActivity.this);
            loadingDialog.show();
            loadProducts(true);
            return;
        }
        new WeddingItemSpecDialog(this)
                .setAnchorRect(shoppingBar.getCartRect())
                .setCallback(new WeddingItemSpecDialog.SpecCallback() {
                    @Override
                    public void onPackagesLoaded(List<MiniPhotoWeddingItemPackage> packages) {
                        // Packages the dialog reports are added to the bar, and the bar is
                        // refreshed when the dialog finishes.
                        shoppingBar.addPackages(packages);
                    }

                    @Override
                    public void onFinished() {
                        shoppingBar.refreshAll();
                    }
                })
                .setSpecListener(new WeddingItemSpecDialog.SpecSelectListener() {
                    @Override
                    public void onSpecSelected(MiniPhotoWeddingItemPattern pattern, MiniPhotoWeddingItemSize size) {
                        selectedPattern = pattern;
                        selectedSize = size;
                        // The label shows "pattern size" only when both are chosen, and otherwise
                        // a prompt for whichever part is missing.
                        if (selectedPattern != null) {
                            if (selectedSize != null) {
                                selectSpecView.setText(selectedPattern.getPattern() + " " + selectedSize.getSize());
                            } else {
                                selectSpecView.setText("请选择尺寸");
                            }
                        } else {
                            if (selectedSize != null) {
                                selectSpecView.setText("请选择款式");
                            } else {
                                selectSpecView.setText("请选择款式、尺寸");
                            }
                        }
                    }
                })
                .setData(ShoppingBar.weddingPackageId, weddingItem, products, selectedPattern, selectedSize)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the page through finish, which sets the result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded cart first, and only a second press leaves the page.
        if (shoppingBar.isExpanded()) {
            shoppingBar.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Sets RESULT_OK on every exit, including back and the up arrow, so the caller cannot tell
        // whether anything was added.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Builds one image view per cover image and keeps each in viewCache, so returning to a page
     * reuses its view, image and click handler.
     */
    private class CoverImageAdapter extends PagerAdapter {

        private SparseArray<NetworkDraweeView> viewCache = new SparseArray<>();

        @Override
        public int getCount() {
            // A null cover list counts as zero pages.
            return weddingItem.getCoverImages() == null ? 0 : weddingItem.getCoverImages().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            NetworkDraweeView view = viewCache.get(position);
            if (view == null) {
                view = new NetworkDraweeView(WeddingItemDetailActivity.this);
                // Fixed width-to-height ratio of 1.87, cropped to fill.
                view.setAspectRatio(1.87f);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageUrl(weddingItem.getCoverImages().get(position).getUrl());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer at this position; the page it returns is
                        // handled in onActivityResult.
                        ImageDetailActivity.startForResult(WeddingItemDetailActivity.this, weddingItem.getCoverImages(), position, requestCode);
                    }
                });
                viewCache.put(position, view);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but leaves it in viewCache for the next instantiateItem at this
            // position.
            container.removeView(viewCache.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so the page key and the view are the same
            // object.
            return view == object;
        }
    }
}
