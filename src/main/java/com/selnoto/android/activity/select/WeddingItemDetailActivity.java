/*
 * Shows one wedding item's detail page from the item passed in the launching intent: a swipeable
 * cover gallery, prices, photo capacity, sub-items for a series, and tall detail images that
 * appear after sliding up. The item's product list is fetched from the API when the page starts,
 * and again on demand if it is still empty when the spec selector opens. That selector is a
 * PackageSelectDialog. It writes the chosen pattern and size back into this activity and adds the
 * chosen packages to the ShoppingBar. Scroll and slide listeners share overviewShown, which
 * decides whether the toolbar fades with scrolling or stays opaque.
 */
package com.selnoto.android.activity.select;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.QiniuImageInfo;
import com.selnoto.android.widget.NumberIndicator;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.ui.ShoppingBar;
import com.selnoto.android.widget.SlideMoreLayout;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.PackageSelectDialog;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPattern;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemSize;

import java.util.ArrayList;
import java.util.List;

public class WeddingItemDetailActivity extends BaseActivity {

    /**
     * A final int with a constant initializer is a constant variable, which is why
     * onActivityResult can use it as a case label. The cover adapter passes it to
     * ImageDetailActivity so that result can be matched.
     */
    private final int requestCode = 1000;

    private PullToZoomScrollView scrollView;
    private ViewPager imagePager;
    private NumberIndicator imageIndicator;
    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayout detailLayout;
    private TextView nameView, priceView, originalPriceView, specView, capacityView, selectSpecView;
    private LinearLayout packageLayout;
    private ShoppingBar shoppingBar;

    private MiniPhotoWeddingItem weddingItem;
    /**
     * Shared by fetchProducts and openSpecSelector. An empty list means the products are not
     * loaded yet, so opening the selector triggers a fetch first.
     */
    private List<MiniPhotoWeddingItemProduct> products;
    /**
     * Copied from the static ShoppingBar.orderId in initViews. It is only sent as a string
     * property on tracked events.
     */
    private int orderId;
    /**
     * Selection last reported by the spec dialog. It is handed back to the dialog through setData
     * each time the dialog opens.
     */
    private MiniPhotoWeddingItemPattern selectedPattern;
    private MiniPhotoWeddingItemSize selectedSize;
    private LoadingDialog loadingDialog;
    /**
     * True while the slid-up overview is visible. It stops the scroll listener from fading the
     * toolbar while the overview needs it fully opaque.
     */
    private boolean overviewShown;

    /**
     * Measured against the source image height reported by the image-info request, so it is in
     * pixels of the stored image, not screen pixels.
     */
    private static final int SLICE_HEIGHT = 500;

    /**
     * The requestCode parameter shadows the field. Because finish always sets RESULT_OK, the
     * caller's onActivityResult sees RESULT_OK however the page is closed.
     */
    public static void start(Activity activity, int requestCode, MiniPhotoWeddingItem item) {
        Intent intent = new Intent(activity, WeddingItemDetailActivity.class);
        intent.putExtra("weddingItem", item);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_item_detail);
        initViews();
    }

    private void loadProducts() {
        fetchProducts(false);
    }

    /**
     * When openSpec is true, this call came from openSpecSelector while a loading dialog was
     * shown. On success it dismisses that dialog and reopens the selector, which now finds the
     * list filled.
     */
    private void fetchProducts(final boolean openSpec) {
        RequestParams params = new RequestParams();
        params.put("weddingItemId", weddingItem.getId());
        ApiClient.request("/photoWeddingItemProduct/price", params, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
            @Override
            public void onFailure() {
                // Guarded because the background load started from initViews runs without creating
                // a loading dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(WeddingItemDetailActivity.this, "获取款式尺寸信息失败");
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemProduct> data) {
                // Clears before adding, so a refetch replaces the list instead of appending
                // duplicates.
                products.clear();
                products.addAll(data);
                if (openSpec) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (!products.isEmpty()) {
                        openSpecSelector();
                    } else {
                        ToastUtil.show(WeddingItemDetailActivity.this, "获取款式尺寸信息失败");
                    }
                }
            }
        });
    }

    private void initViews() {
        // Reads the order id before the product request and listeners are set up, because the
        // event trackers use it.
        orderId = ShoppingBar.orderId;
        weddingItem = (MiniPhotoWeddingItem) getIntent().getSerializableExtra("weddingItem");
        products = new ArrayList<>();
        loadProducts();

        if (weddingItem == null) {
            finish();
        }
        toolbar = (Toolbar) $(R.id.toolbar);
        titleView = (TextView) $(R.id.tv_title);
        scrollView = (PullToZoomScrollView) $(R.id.sv_detail);
        imagePager = (ViewPager) $(R.id.vp_wedding_item_img);
        imageIndicator = (NumberIndicator) $(R.id.ni_img_viewpager);
        packageLayout = (LinearLayout) $(R.id.ll_package_items);
        shoppingBar = (ShoppingBar) $(R.id.shopping_bar);
        detailLayout = (LinearLayout) $(R.id.ll_detail);
        nameView = (TextView) $(R.id.tv_name);
        priceView = (TextView) $(R.id.edt_price);
        originalPriceView = (TextView) $(R.id.tv_original_price);
        specView = (TextView) $(R.id.tv_spec);
        capacityView = (TextView) $(R.id.tv_capacity);
        selectSpecView = (TextView) $(R.id.tv_select_spec);
        SlideMoreLayout slideMoreLayout = (SlideMoreLayout) $(R.id.slide_more_layout);
        final ImageView topArrow = (ImageView) $(R.id.iv_top_arrow);
        final ImageView bottomArrow = (ImageView) $(R.id.iv_bottom_arrow);
        final TextView dragTipsView = (TextView) $(R.id.tv_drag_tips);
        final LinearLayout dragTipsLayout = (LinearLayout) $(R.id.ll_drag_tips);

        titleView.setText(weddingItem.getName());
        nameView.setText(weddingItem.getName());
        // Shows a single price when min and max are equal, otherwise a range. For example, min 199
        // and max 299 give "￥199~299". The market price below follows the same rule.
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
        // Sets the strike-through flag on this view's own paint, so only the original price is
        // drawn crossed out.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        specView.setText(weddingItem.getTypeName() + " " + weddingItem.getMaterial() + " " + weddingItem.getStyle());
        showContainCount(weddingItem, capacityView);

        // The indicator is attached after the adapter is set so that it can read the page count.
        imagePager.setAdapter(new CoverPagerAdapter());
        imageIndicator.setupWithViewPager(imagePager);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.track(WeddingItemDetailActivity.this, "婚件详情页-切换图片", "订单ID", "" + orderId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Gives the pull-to-zoom scroll view the pager as the view it zooms.
        scrollView.setTargetView(imagePager);
        // mutate gives the toolbar its own copy of the background drawable. The setAlpha calls
        // below then change only this toolbar and not other users of the same drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
            @Override
            public void onScrollProgress(float progress) {
                if (!overviewShown) {
                    // Maps scroll progress in 0..1 to a background alpha in 0..255. For example,
                    // 0.5 gives (int) 127.5, which is 127. The title fades in step.
                    toolbar.getBackground().setAlpha((int) (255 * progress));
                    titleView.setAlpha(progress);
                }
            }
        });

        // Rotates the bottom arrow 180 degrees relative to the top arrow. Only one of the two
        // arrows is visible at a time, as the slide listener switches them.
        bottomArrow.animate().rotation(180).start();
        // state true means the detail overview has been slid into view. The toolbar is then forced
        // fully opaque, because the scroll listener is muted while overviewShown is set.
        slideMoreLayout.setOnSlideListener(new SlideMoreLayout.OnSlideListener() {
            @Override
            public void onSlide(boolean state) {
                if (state) {
                    EventTracker.track(WeddingItemDetailActivity.this, "婚件详情页-上拉查看婚件概览", "订单ID", "" + orderId);
                    overviewShown = true;
                    toolbar.getBackground().setAlpha(255);
                    titleView.setAlpha(1.0f);
                    dragTipsView.setText("下拉回到顶部");
                    topArrow.setVisibility(View.GONE);
                    bottomArrow.setVisibility(View.VISIBLE);
                } else {
                    overviewShown = false;
                    dragTipsView.setText("上拉查看婚件概览");
                    topArrow.setVisibility(View.VISIBLE);
                    bottomArrow.setVisibility(View.GONE);
                }
            }
        });


        // With no detail image name there is nothing to slide up to, so sliding is disabled and
        // the drag hint and arrow are hidden. They are hidden with INVISIBLE so they keep their
        // space.
        if (!TextUtils.isEmpty(weddingItem.getDetailImgFileName())) {
            loadDetailImages(weddingItem.getDetailImgFileName());
        } else {
            slideMoreLayout.setSlideEnable(false);
            dragTipsLayout.setVisibility(View.INVISIBLE);
            topArrow.setVisibility(View.INVISIBLE);
        }

        // Reuses the ShoppingBar's finish button as the add-to-cart entry. Tapping it goes through
        // the same spec selector as the select-spec row.
        final TextView finishView = (TextView) shoppingBar.findViewById(R.id.tv_finish);
        finishView.setText("加入购物车");
        finishView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(WeddingItemDetailActivity.this, "婚件详情页-加入购物车", "订单ID", "" + orderId);
                openSpecSelector();
            }
        });
        shoppingBar.setOnCartStateChangeListener(new ShoppingBar.CartStateListener() {
            @Override
            public void onStateChanged(boolean open) {
                if (open) {
                    EventTracker.track(WeddingItemDetailActivity.this, "婚件详情页-展开购物车", "订单ID", "" + orderId);
                }
                // The button is hidden while the cart is expanded and shown again when it
                // collapses.
                finishView.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
            }
        });
        shoppingBar.setVisibility(View.VISIBLE);

        // Only series items list their sub-items. Each row is inflated into packageLayout at full
        // width and wrap-content height, with 5dp top and bottom margins.
        if (weddingItem.getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            packageLayout.setVisibility(View.VISIBLE);
            for (MiniPhotoWeddingItem item : weddingItem.getSeriesPhotoWeddingItems()) {
                View itemView = getLayoutInflater().inflate(R.layout.item_wedding_package_item, packageLayout, false);
                if (!TextUtils.isEmpty(item.getDetailImgFileName())) {
                    ((NetworkDraweeView) itemView.findViewById(R.id.iv_item_image)).loadImage(item.getDetailImgFileName());
                }
                ((TextView) itemView.findViewById(R.id.tv_name)).setText(item.getName());
                showContainCount(item, (TextView) itemView.findViewById(R.id.tv_capacity));
                ((TextView) itemView.findViewById(R.id.tv_spec)).setText(item.getSize());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtil.dpToPx(this, 5.0f);
                params.bottomMargin = DensityUtil.dpToPx(this, 5.0f);
                packageLayout.addView(itemView, params);
            }
        }
    }

    /**
     * Fetches the image's dimensions first, so it can decide between one image view and a stack of
     * crops. On failure nothing is added, and the detail area stays empty.
     */
    private void loadDetailImages(final String url) {
        final String baseUrl = ImageUploader.getImageUrl(url);
        ImageUploader.getImageInfo(url, new ApiCallback(QiniuImageInfo.class, false) {
            @Override
            public void onResult(Object data) {
                handleImageInfo((QiniuImageInfo) data);
            }

            public void handleImageInfo(QiniuImageInfo data) {
                // Images up to SLICE_HEIGHT are added unchanged from the original name.
                if (data.height <= SLICE_HEIGHT) {
                    addDetailImage(url);
                } else {
                    // Tall images are shown as a stack of crops, each at most SLICE_HEIGHT pixels high
                    int count = (data.height + SLICE_HEIGHT - 1) / SLICE_HEIGHT;
                    // For example, a 1500-pixel-tall image gives count 3. Its crops are full width
                    // and 500 high, at offsets 0, 500 and 1000. Each crop is built by appending a
                    // crop query to the resolved base URL.
                    for (int i = 0; i < count; i++) {
                        addDetailImage(String.format("%s?imageMogr2/crop/!%dx%da0a%d", baseUrl, data.width, Math.min(SLICE_HEIGHT, data.height - i * SLICE_HEIGHT), i * SLICE_HEIGHT));
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Appends one full-width, wrap-content image view to detailLayout. Calls happen in slice
     * order, so the crops stack top to bottom.
     */
    private void addDetailImage(String url) {
        NetworkDraweeView imageView = new NetworkDraweeView(this);
        imageView.loadImage(url);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailLayout.addView(imageView, params);
    }

    /**
     * Works out the photo capacity range and writes it into textView. Album items add their own
     * min/max count to their base contain count. A series sums that over its sub-items. Other
     * types use the contain count for both ends.
     */
    private void showContainCount(MiniPhotoWeddingItem item, TextView textView) {
        int min = 0;
        int max = 0;
        switch (item.getType()) {
            case album:
                // For example, an album with min 10, max 20 and contain 2 gives 12..22. A series
                // holding that album plus a non-album with contain 1 gives 13..23.
                min += item.getMinContainCount() + item.getContainCount();
                max += item.getMaxContainCount() + item.getContainCount();
                break;
            case series:
                for (MiniPhotoWeddingItem i : item.getSeriesPhotoWeddingItems()) {
                    if (i.getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        min += i.getMinContainCount() + i.getContainCount();
                        max += i.getMaxContainCount() + i.getContainCount();
                    } else {
                        min += i.getContainCount();
                        max += i.getContainCount();
                    }
                }
                break;
            default:
                min = item.getContainCount();
                max = item.getContainCount();
                break;
        }

        // Equal ends show one number, and zero for both shows the no-photos message. Otherwise a
        // min~max range is shown.
        if (min == max) {
            if (min == 0) {
                textView.setText("不需要选配照片");
            } else {
                textView.setText(String.format("容纳%1$d张照片", min));
            }
        } else {
            textView.setText(String.format("容纳%1$d~%2$d张照片", min, max));
        }
    }

    /**
     * Dispatches on the view id. Only the select-spec row is handled here, and it opens the same
     * selector as the add-to-cart button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_spec:
                EventTracker.track(this, "婚件详情页-请选择款式、尺寸", "订单ID", "" + orderId);
                openSpecSelector();
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case requestCode:
                    // ImageDetailActivity returns the page the user ended on in the "page" extra,
                    // and the cover pager jumps there. If the extra is missing it falls back to
                    // page 0.
                    imagePager.setCurrentItem(data.getIntExtra("page", 0));
                    break;
            }
        }
    }

    /**
     * Needs products loaded before showing the dialog. If they are missing, it shows a loading
     * dialog and returns; fetchProducts(true) calls back in here after success.
     */
    private void openSpecSelector() {
        if (products.isEmpty()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            fetchProducts(true);
        } else {
            // The dialog is anchored to the cart's rectangle. Confirmed packages go into the
            // ShoppingBar, and a cancel only animates the cart button. setData passes the current
            // package id, the item, the product list and the previous pattern and size.
            new PackageSelectDialog(this).setTargetRect(shoppingBar.getCartRect()).setOnPackageSelectListener(new PackageSelectDialog.PackageSelectListener() {
                @Override
                public void onPackagesSelected(List<MiniPhotoWeddingItemPackage> packages) {
                    shoppingBar.addItems(packages);
                }

                @Override
                public void onCancel() {
                    shoppingBar.animateCartButton();
                }
            }).setOnSpecSelectListener(new PackageSelectDialog.SpecSelectListener() {
                @Override
                public void onSpecSelected(MiniPhotoWeddingItemPattern pattern, MiniPhotoWeddingItemSize size) {
                    // The select-spec row text covers all four combinations: both chosen shows
                    // "pattern size", and otherwise it prompts for whatever is still missing.
                    selectedPattern = pattern;
                    selectedSize = size;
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
            }).setData(ShoppingBar.weddingPackageId, weddingItem, products, selectedPattern, selectedSize).show();
        }

    }

    /**
     * The toolbar's up arrow goes through finish, so it also sets RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An expanded shopping bar takes the first back press and collapses. Only a second press
     * leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (shoppingBar.isExpanded()) {
            shoppingBar.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always reports RESULT_OK before closing, whether the page is closed by back, up or the code.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Builds one image view per cover image and keeps it in viewCache. Paging back to a position
     * reuses the same view instead of creating and loading a new one.
     */
    private class CoverPagerAdapter extends PagerAdapter {

        private SparseArray<NetworkDraweeView> viewCache = new SparseArray<>();

        @Override
        public int getCount() {
            // A null cover list counts as zero pages.
            return weddingItem.getCoverImages() == null ? 0 : weddingItem.getCoverImages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A cached view already has its image and click listener, so the only step needed for
            // it is adding it back to the container.
            NetworkDraweeView view = viewCache.get(position);
            if (view == null) {
                view = new NetworkDraweeView(WeddingItemDetailActivity.this);
                view.setAspectRatio(1.87f);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.loadImage(weddingItem.getCoverImages().get(position).getUrl());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer at the tapped position. The page returned
                        // from it is applied in onActivityResult.
                        ImageDetailActivity.startForResult(WeddingItemDetailActivity.this, weddingItem.getCoverImages(), position, requestCode);
                    }
                });
                viewCache.put(position, view);
            }
            // The view itself is returned, which is why isViewFromObject compares by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * Removes the view from the container but keeps it in viewCache for when that position is
         * shown again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewCache.get(position));
        }

    }


}
