/*
 * Shows one trip-shoot package. onCreate reads the package from the intent, binds it at once
 * through bindData, then loadPackage fetches the full record by id, and bindPackage rebinds it,
 * rewrites its image URLs and starts one size lookup per image. The fields tripShootPackage,
 * packages and imageInfoMap are shared state that the inner adapters read on every bind, so any
 * change to them must be followed by an adapter refresh. Scroll progress from a
 * PullToZoomScrollView fades the toolbar layers, the title and the back icon together. A ViewPager
 * holds an image page, whose last row lists related packages, and a web page of HTML content, and
 * a dialog shows a summary.
 */
package com.selnoto.android.activity.tripshoot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.dalnelix.lib.adapter.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.photography.PhotographyBookActivity;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.model.QiniuImageInfo;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.ui.TripShootPackageTypeTextView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyTripShootPackageDetailActivity extends com.selnoto.android.activity.BaseActivity {

    /**
     * Page returned by SubPagerAdapter for position 1; it holds the WebView.
     */
    private View detailPage;
    /**
     * Page returned for position 0; it holds imageRecycler and pageProgress.
     */
    private View imagesPage;

    /**
     * Whole-screen spinner, hidden once loadPackage either succeeds or fails.
     */
    private CircleProgressBar loadingProgress;
    /**
     * Shown in place of imageRecycler for as long as imageInfoMap is empty.
     */
    private CircleProgressBar pageProgress;
    private ViewPager subPager;

    /**
     * Tinted back arrow whose level, 0 to 100, follows the scroll progress.
     */
    private Drawable backIcon;
    private RecyclerView imageRecycler;
    /**
     * Inflated once; ImageAdapter wraps this single view as the holder of its trailing row, so
     * only one such row can exist.
     */
    private View moreView;
    private RecyclerView moreRecycler;
    private WebView webView;
    /**
     * Image sizes keyed by the rewritten image URL, the same string ImageAdapter later reads from
     * each MiniImage; a failed lookup stores a 1500x1000 fallback.
     */
    private Map<String, QiniuImageInfo> imageInfoMap;
    private RecyclerView teamRecycler;
    /**
     * Backing list handed to RelatedPackageAdapter's constructor, so it is cleared and refilled in
     * place, never replaced.
     */
    private List<MiniPhotoTripShootPackage> packages;

    private NetworkDraweeView coverView;
    private TextView nameView;
    private TripShootPackageTypeTextView typeView;
    private TextView priceView;
    private TextView studioPriceView;
    private TextView orderCountView;

    private TextView teamView;
    private TextView clothView;
    private TextView photoCountView;
    private TextView fixCountView;
    private LinearLayout extendLayout;
    private LinearLayout highlightLayout;

    private TextView scenicCountView;
    private RecyclerView scenicRecycler;

    private TextView weddingPackageView;


    private PagerTabView pagerTab;

    /**
     * Starts as the object from the intent and is replaced by the server result in bindPackage.
     */
    private MiniPhotoTripShootPackage tripShootPackage;

    /**
     * Puts the package under the extra key "tripShootPackage", which onCreate requires.
     */
    public static void start(Context context, MiniPhotoTripShootPackage tripShootPackage) {
        Intent intent = new Intent(context, PhotographyTripShootPackageDetailActivity.class);
        intent.putExtra("tripShootPackage", tripShootPackage);
        context.startActivity(intent);
    }

    /**
     * Builds a package that carries only an id; the screen shows this stub until loadPackage
     * returns. NEW_TASK is needed when the context is not an Activity.
     */
    public static void startById(Context context, int tripShootPackageId) {
        MiniPhotoTripShootPackage tripShootPackage = new MiniPhotoTripShootPackage();
        tripShootPackage.setId(tripShootPackageId);
        Intent intent = new Intent(context, PhotographyTripShootPackageDetailActivity.class);
        intent.putExtra("tripShootPackage", tripShootPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_trip_shoot_package_detail);

        // A missing extra throws; both static starters and the related-package click always set
        // it.
        tripShootPackage = (MiniPhotoTripShootPackage) getIntent().getSerializableExtra("tripShootPackage");
        if (tripShootPackage == null) {
            throw new IllegalArgumentException("tripShootPackage");
        }
        EventTracker.onEvent(this, "查看旅拍套餐详情");

        // initViews must run before loadPackage, because the load callbacks touch the views and
        // adapters that it creates.
        initViews();

        loadPackage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the item is still passed to super.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches clicks by view id: the summary dialog, the booking-process web page, or booking
     * with the current package, which is the server copy once it has loaded.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photography_trip_shoot_package_detail_detail_layout:
            // The dialog reads tripShootPackage while it is built, so it shows whatever data is
            // current at the moment of the click.
            new PackageDetailDialog().show();
            EventTracker.onEvent(this, "查看旅拍套餐简介");
            break;
        case R.id.photography_trip_shoot_package_detail_process:
            WebActivity.start(this, ApiClient.buildUrl("/views/trip_detail_flow.html", null), "#auto_title#");
            break;
        case R.id.tv_book_now:
            PhotographyBookActivity.startFromTripShootPackage(this, tripShootPackage);
            EventTracker.onEvent(this, "预约", "类型", "旅拍套餐", "对象名", tripShootPackage.getName());
            break;
        }
    }

    private void initViews() {
        // Both collections are created before any adapter, since the first bindData below makes
        // every adapter read them.
        imageInfoMap = new HashMap<>();
        packages = new ArrayList<>();

        PullToZoomScrollView scrollView = $(R.id.photography_trip_shoot_package_detail_scrollview);
        final Toolbar toolbar = $(R.id.photography_trip_shoot_package_detail_toolbar);
        final TextView titleView = $(R.id.photography_trip_shoot_package_detail_toolbar_title);
        coverView = $(R.id.photography_trip_shoot_package_detail_cover);
        loadingProgress = $(R.id.photography_trip_shoot_package_detail_pb);
        nameView = $(R.id.photography_trip_shoot_package_detail_name);
        typeView = $(R.id.photography_trip_shoot_package_detail_type);
        priceView = $(R.id.photography_trip_shoot_package_detail_price);
        studioPriceView = $(R.id.photography_trip_shoot_package_detail_price_studio);
        orderCountView = $(R.id.photography_trip_shoot_package_detail_order_count);
        teamView = $(R.id.photography_trip_shoot_package_detail_team);
        clothView = $(R.id.photography_trip_shoot_package_detail_cloth);
        photoCountView = $(R.id.photography_trip_shoot_package_detail_count_photo);
        fixCountView = $(R.id.photography_trip_shoot_package_detail_count_fix);
        weddingPackageView = $(R.id.photography_trip_shoot_package_detail_wedding_package);
        scenicCountView = $(R.id.photography_trip_shoot_package_detail_count_scenic);
        scenicRecycler = $(R.id.photography_trip_shoot_package_detail_scenic);
        highlightLayout = $(R.id.photography_trip_shoot_package_detail_highlight);
        extendLayout = $(R.id.photography_trip_shoot_package_detail_extend);

        subPager = $(R.id.photography_trip_shoot_package_detail_sub_pager);
        pagerTab = $(R.id.photography_trip_shoot_package_detail_sub_tab);

        LayoutInflater inflater = getLayoutInflater();
        // subPager is passed only for layout params, with attachToRoot false; SubPagerAdapter adds
        // and removes these pages itself.
        imagesPage = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_1, subPager, false);
        imageRecycler = (RecyclerView) imagesPage.findViewById(R.id.recycler);
        pageProgress = (CircleProgressBar) imagesPage.findViewById(R.id.pb);

        moreView = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_image_item_more, subPager, false);
        moreRecycler = (RecyclerView) moreView.findViewById(R.id.more);

        detailPage = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_2, subPager, false);
        webView = (WebView) detailPage.findViewById(R.id.webview);

        // The root of this layout is itself the RecyclerView, so it is cast directly.
        teamRecycler = (RecyclerView) inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_3, subPager, false);

        backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        // Mutating gives the toolbar its own copy of the drawable state, so the alpha changes in
        // updateToolbarAlpha do not leak into other views that share the same background resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(backIcon);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // The ActionBar title is emptied because the name is shown in titleView, whose alpha
        // follows the scroll instead.
        setTitle("");
        titleView.setText(tripShootPackage.getName());

        //Scrollview Listener
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
            @Override
            public void onScrollProgress(float progress) {
                // Progress is used as a 0 to 1 value; at 0.5 both toolbar layers get alpha 127,
                // the title gets alpha 0.5 and backIcon gets level 50.
                updateToolbarAlpha(toolbar, progress);
                titleView.setAlpha(progress);
                backIcon.setLevel((int) (progress * 100));
            }

        });
        // The cover image is the view the scroll view zooms when pulled.
        scrollView.setTargetView(coverView);


        scenicRecycler.setAdapter(new ScenicAdapter());
        scenicRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scenicRecycler.addItemDecoration(new LoadMoreListener(this).size(10).color(0));

        // A limit of 3 is at least the page count, so no page is destroyed and re-created while
        // the user swipes.
        subPager.setOffscreenPageLimit(3);
        subPager.setAdapter(new SubPagerAdapter());

        // Tab labels come from SubPagerAdapter.getPageTitle.
        pagerTab.setupWithViewPager(subPager);

        imageRecycler.setAdapter(new ImageAdapter());
        imageRecycler.setLayoutManager(new LinearLayoutManager(this));
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.addItemDecoration(new LoadMoreListener(this).size(2).color(-1));

        moreRecycler.setAdapter(new RelatedPackageAdapter());
        moreRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreRecycler.setItemAnimator(new DefaultItemAnimator());
        moreRecycler.addItemDecoration(new LoadMoreListener(this).size(10).color(0));

        teamRecycler.setAdapter(new TeamAdapter());
        teamRecycler.setLayoutManager(new LinearLayoutManager(this));
        teamRecycler.setItemAnimator(new DefaultItemAnimator());
        teamRecycler.addItemDecoration(new ItemDecoration(this).size(10));

        // Links inside the HTML content open in this same WebView; returning true marks the URL as
        // handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Loaded once, with the id known at creation; bindPackage does not reload it.
        webView.loadUrl(ApiClient.buildUrl("/photoTripShootPackage/" + tripShootPackage.getId() + "/h5Content", null));


        // The first bind uses the intent object, which may hold only an id when the screen came
        // from startById.
        bindData();
    }

    /**
     * Fetches the package by id; success goes to bindPackage, while failure only hides the spinner
     * and leaves the intent data on screen.
     */
    public void loadPackage() {
        ApiClient.get("/photoTripShootPackage/" + tripShootPackage.getId(), (RequestParams) null, new ApiCallback(MiniPhotoTripShootPackage.class) {
            @Override
            public void onSuccess(Object result) {
                bindPackage((MiniPhotoTripShootPackage) result);
            }

            @Override
            public void onFailure() {
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the package, refills the related list in place, rewrites the image URLs, rebinds
     * every view, starts the size lookups and finally reveals the extended section.
     */
    public void bindPackage(MiniPhotoTripShootPackage tripShootPackage) {
        this.tripShootPackage = tripShootPackage;

        // clear plus addAll keeps the same list instance that RelatedPackageAdapter holds. A
        // response without the related list leaves it empty.
        packages.clear();
        if (tripShootPackage.getMiniPhotoTripShootPackages() != null) {
            packages.addAll(tripShootPackage.getMiniPhotoTripShootPackages());
        }

        if (this.tripShootPackage.getImages() != null) {
            for (MiniImage miniImage : this.tripShootPackage.getImages()) {
                // URLs are rewritten before loadImageInfo runs, so the map keys equal the URLs
                // that ImageAdapter reads back in bindHolder.
                miniImage.setUrl(miniImage.getUrl() + "-app.mall.work.jpg");
            }
        }
        if (this.tripShootPackage.getScenicImages() != null) {
            for (MiniImage miniImage : this.tripShootPackage.getScenicImages()) {
                miniImage.setUrl(miniImage.getUrl() + "-app.mall.work.jpg");
            }
        }
        // bindData runs before loadImageInfo; on the first load the map is still empty, so
        // refreshImageSection shows pageProgress until a size arrives.
        bindData();
        ((TextView) $(R.id.photography_trip_shoot_package_detail_toolbar_title)).setText(tripShootPackage.getName());
        loadImageInfo();

        extendLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Sends one request per image; each callback captures its own URL as the key for the map.
     */
    private void loadImageInfo() {
        if (tripShootPackage.getImages() == null) {
            return;
        }
        if (tripShootPackage.getImages().isEmpty()) {
            // No lookups will run, so the list is revealed here to show the related-package row.
            pageProgress.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.VISIBLE);
            imageRecycler.getAdapter().notifyDataSetChanged();
            return;
        }
        for (MiniImage image : tripShootPackage.getImages()) {
            final String imageUrl = image.getUrl();
            ImageUploader.getImageInfo(imageUrl, new ApiCallback(QiniuImageInfo.class) {
                @Override
                public void onSuccess(Object result) {
                    bindImageInfo((QiniuImageInfo) result);
                }

                public void bindImageInfo(QiniuImageInfo imageInfo) {
                    imageInfoMap.put(imageUrl, imageInfo);

                    checkImagesLoaded();
                }

                @Override
                public void onFailure() {
                    // The fallback size still counts toward completion and gives the image an
                    // aspect ratio of 1500/1000 = 1.5.
                    QiniuImageInfo failedInfo = new QiniuImageInfo();
                    failedInfo.width = 1500;
                    failedInfo.height = 1000;
                    imageInfoMap.put(imageUrl, failedInfo);
                    checkImagesLoaded();
                }

                private void checkImagesLoaded() {
                    // With 3 images, the refresh fires only when the third callback lands, whether
                    // it succeeded or failed.
                    if (imageInfoMap.size() >= tripShootPackage.getImages().size()) {
                        refreshImageSection();
                    }
                }
            });
        }
    }

    /**
     * Pushes every package field into the views and notifies every adapter; it runs once with the
     * intent data and again after the load.
     */
    private void bindData() {
        coverView.loadImage(tripShootPackage.getCoverImageFileName());

        nameView.setText(tripShootPackage.getName());
        typeView.setup(tripShootPackage);
        priceView.setText("￥" + tripShootPackage.getPrice());
        orderCountView.setText(tripShootPackage.getOrderCount() + "人预定");

        // A studio price is shown, struck through, only when it is above zero; zero or less hides
        // it.
        if (tripShootPackage.getStudioPrice() > 0) {
            studioPriceView.setVisibility(View.VISIBLE);
            studioPriceView.setText("￥" + tripShootPackage.getStudioPrice());
            studioPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            studioPriceView.setVisibility(View.GONE);
        }

        // Without a photographer level the team text is empty.
        teamView.setText(tripShootPackage.getPhotographerLevel() != null ? tripShootPackage.getPhotographerLevel().getName() + "团队" : "");
        clothView.setText(String.format("服装%s套", tripShootPackage.getClothing()));
        photoCountView.setText(String.format("拍摄%d张", tripShootPackage.getNegativeCount()));
        fixCountView.setText(String.format("精修%d张", tripShootPackage.getFineFixCount()));
        weddingPackageView.setText(String.format("婚件%s件套", tripShootPackage.getWeddingItemCount()));

        // An empty or null scene count shows the bare label; otherwise the count is inserted into
        // the text.
        scenicCountView.setText(TextUtils.isEmpty(tripShootPackage.getSpotSceneCount()) ? "拍摄场景" : String.format("拍摄场景%s个", tripShootPackage.getSpotSceneCount()));
        scenicRecycler.getAdapter().notifyDataSetChanged();

        fillHighlights();

        // Re-evaluates the image page against the map's current contents.
        refreshImageSection();
        teamRecycler.getAdapter().notifyDataSetChanged();

        // Lets the pager and its tabs pick up any change.
        subPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * An empty map shows the spinner; any entry shows the list and refreshes both the image rows
     * and the related-package row.
     */
    private void refreshImageSection() {
        if (imageInfoMap.isEmpty()) {
            pageProgress.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.GONE);
        } else {
            pageProgress.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.VISIBLE);
            imageRecycler.getAdapter().notifyDataSetChanged();
            moreRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the highlight lines from scratch; removeAllViews keeps repeated binds from
     * duplicating them.
     */
    private void fillHighlights() {
        highlightLayout.removeAllViews();
        if (!TextUtils.isEmpty(tripShootPackage.getHighlight())) {
            // Splits on newline characters: "a\nb" gives two lines, and only the second gets the
            // 10dp top margin.
            for (String highlight : tripShootPackage.getHighlight().split("\\n")) {
                TextView highlightView = new TextView(this);
                highlightView.setText(highlight);
                // The size is applied in pixel units because getDimensionPixelSize has already
                // converted the dimension.
                highlightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
                highlightView.setTextColor(getResources().getColor(R.color.text_black_unnameable));
                ViewUtils.setCompoundDrawable(highlightView, R.drawable.dot_main_color);
                highlightView.setCompoundDrawablePadding(DensityUtil.dp2px(this, 5.0F));
                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                if (highlightLayout.getChildCount() > 0) {
                    lp.topMargin = DensityUtil.dp2px(this, 10.0F);
                }
                highlightLayout.addView(highlightView, lp);
            }
        }
    }

    // Cross-fades the two layers of the toolbar background by scroll progress
    private void updateToolbarAlpha(View view, float progress) {
        Drawable background = view.getBackground();
        // Only a LayerDrawable background is faded: at progress 0.4, layer 0 gets (int)(0.6*255) =
        // 153 and layer 1 gets (int)(0.4*255) = 102.
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1.0F - progress) * 255.0F));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (255.0F * progress));
        }
    }

    /**
     * Returns the fixed, pre-inflated page views instead of creating new ones; getCount of 2 means
     * positions 0 and 1, the image page and the web page.
     */
    private class SubPagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
            case 0:
                // The same view instance is reused, so destroyItem must remove it before it can be
                // added again.
                container.addView(imagesPage);
                return imagesPage;
            case 1:
                container.addView(detailPage);
                return detailPage;
            case 2:
                container.addView(teamRecycler);
                return teamRecycler;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels for the pager positions.
            switch (position) {
            case 0:
                return "图文介绍";
            case 1:
                return "套餐内容";
            case 2:
                return "摄影团队";
            default:
                return super.getPageTitle(position);
            }
        }
    }

    /**
     * One row per package image, plus one trailing row holding moreView whenever related packages
     * exist.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private static final int headType = 0;
        private static final int moreType = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // For example, 4 images and 2 related packages give 5 rows: positions 0 to 3 are
            // images and position 4 is the related row.
            int base = tripShootPackage.getImages() == null ? 0 : tripShootPackage.getImages().size();
            return packages.isEmpty() ? base : base + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position below the image count is an image row; the position after them is the
            // related row.
            return position < tripShootPackage.getImages().size() ? headType : moreType;
        }

        private AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
            case headType:
                holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_image_item_normal, parent, false), viewType);
                break;
            case moreType:
                // Every holder of this type wraps the single moreView instance.
                holder = AdapterViewHolder.create(moreView, viewType);
                break;
            }
            return holder;
        }

        private void bindHolder(final AdapterViewHolder holder, final int position) {
            switch (holder.viewType) {
            case headType:
                final MiniImage image = tripShootPackage.getImages().get(position);
                // The image loads at once, but its aspect ratio is set only when its size is in
                // the map; a 1500x1000 entry gives 1.5.
                holder.getDraweeView(R.id.image).loadImage(image.getUrl());
                if (imageInfoMap.containsKey(image.getUrl())) {
                    QiniuImageInfo info = imageInfoMap.get(image.getUrl());
                    ((NetworkDraweeView) holder.getView(R.id.image)).setAspectRatio((float) info.width / info.height);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads getAdapterPosition when clicked, so the index reflects the row's
                        // position at that moment rather than at bind time.
                        ImageDetailActivity.startWithImages(PhotographyTripShootPackageDetailActivity.this, tripShootPackage.getImages(), holder.getAdapterPosition());
                    }
                });

                break;
            case moreType:
                // Binding the trailing row refreshes the horizontal related-package list inside
                // it.
                moreRecycler.getAdapter().notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Row 0 is a fixed header; each later row is one photo team, so team indices are shifted by
     * one.
     */
    private class TeamAdapter extends RecyclerView.Adapter {

        private final int teamHeadType = 0;
        private final int teamItemType = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? teamHeadType : teamItemType;
        }

        private AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
            case teamHeadType:
                holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_team_head, parent, false), viewType);
                break;
            case teamItemType:
                holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_main_team_item, parent, false), viewType);
                break;
            }
            return holder;
        }

        private void bindHolder(AdapterViewHolder holder, final int position) {
            switch (holder.viewType) {
            case teamHeadType:
                break;
            case teamItemType:
                // Sets a 20dp margin on each side at bind time, and only when the row's layout
                // params support margins.
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    int margin = DensityUtil.dp2px(PhotographyTripShootPackageDetailActivity.this, 20.0F);
                    ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
                    ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
                    holder.itemView.setLayoutParams(lp);
                }

                // Position 3 maps to team index 2 because of the header row.
                final MiniPhotoTeam team = tripShootPackage.getPhotoTeams().get(position - 1);
                holder.getDraweeView(R.id.photography_main_team_item_avatar).loadImage(team.getPhotographer().getHeadImgFileName());
                holder.setText(R.id.photography_main_team_item_name, team.getPhotographer().getName());
                holder.setText(R.id.photography_main_team_item_book, "订单 " + team.getOrderCount());
                holder.setText(R.id.photography_main_team_item_praise, "好评 " + team.getGoodCommentCount());
                holder.setText(R.id.photography_main_team_item_price, "￥" + team.getServicePrice());
                TextView gradeView = holder.getTextView(R.id.photography_main_team_item_grade);

                // Wraps the grade badge's background so it is tinted with the colour for the
                // team's level.
                gradeView.setBackgroundDrawable(new TintedDrawable(gradeView.getBackground(), PhotographyTeamAdapter.getLevelColor(team.getPhotographerLevel())));

                gradeView.setText(buildGradeText(team.getTotalGrade()));
                holder.setText(R.id.photography_main_team_item_level, team.getPhotographerLevel().getName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotographyTeamDetailActivity.start(PhotographyTripShootPackageDetailActivity.this, team, true);
                    }
                });

                break;
            }
        }

        @Override
        public int getItemCount() {
            int count = tripShootPackage.getPhotoTeams() == null ? 0 : tripShootPackage.getPhotoTeams().size();
            // The header is always counted, so a null team list still yields 1 row.
            return 1 + count;
        }

    }

    /**
     * 生成分数文本
     */
    private Spannable buildGradeText(double grade) {
        // Sizes the first character at 13dp and the rest at 11dp; for a grade of 4.8 the text is
        // "4.8", so "4" is larger than ".8".
        Spannable spannable = new SpannableString(String.valueOf(grade));
        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(11, true), 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Horizontal list of related packages backed by the shared packages list.
     */
    private class RelatedPackageAdapter extends BaseRecyclerAdapter<MiniPhotoTripShootPackage> {

        public RelatedPackageAdapter() {
            // Shares the activity's list instance, so bindPackage's in-place refill is what this
            // adapter shows.
            super(PhotographyTripShootPackageDetailActivity.this, packages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniPhotoTripShootPackage item, int position) {
            holder.getDraweeView(R.id.image).loadImage(item.getCoverImageFileName());
            holder.getTextView(R.id.title).setText(item.getName());
            holder.getTextView(R.id.price).setText("￥" + item.getPrice());
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniPhotoTripShootPackage item, int position) {
            // Opens another detail screen for the tapped item, and that screen fetches the item
            // again by its id.
            Intent intent = new Intent(PhotographyTripShootPackageDetailActivity.this, PhotographyTripShootPackageDetailActivity.class);
            intent.putExtra("tripShootPackage", item);
            PhotographyTripShootPackageDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * One horizontal cell per scenic image; a null list gives no cells.
     */
    private class ScenicAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return tripShootPackage.getScenicImages() == null ? 0 : tripShootPackage.getScenicImages().size();
        }

        private AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_scenic, parent, false), viewType);
        }

        private void bindHolder(AdapterViewHolder holder, final int position) {
            holder.getDraweeView(R.id.image).loadImage(tripShootPackage.getScenicImages().get(position).getUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image viewer at the position captured when the cell was bound.
                    ImageDetailActivity.startWithImages(PhotographyTripShootPackageDetailActivity.this, tripShootPackage.getScenicImages(), position);
                }
            });
        }

    }

    /**
     * Full-screen summary dialog whose text is filled once, when it is constructed.
     */
    private class PackageDetailDialog extends Dialog {

        public PackageDetailDialog() {
            super(PhotographyTripShootPackageDetailActivity.this, R.style.PhotoTripPackagerDetailDialog);
            initContent();
        }

        private void initContent() {
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            // Zero decor padding together with MATCH_PARENT width and height lets the content fill
            // the whole window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // Back or an outside touch can dismiss the dialog, in addition to the close button.
            setCancelable(true);

            View root = View.inflate(getContext(), R.layout.dialog_photography_trip_shoot_package_detail, null);

            TextView priceView = (TextView) root.findViewById(R.id.price);
            TextView cityView = (TextView) root.findViewById(R.id.city);
            TextView teamView = (TextView) root.findViewById(R.id.team);
            TextView clothView = (TextView) root.findViewById(R.id.cloth);
            TextView photoView = (TextView) root.findViewById(R.id.photo);
            TextView fixView = (TextView) root.findViewById(R.id.fix);
            TextView weddingView = (TextView) root.findViewById(R.id.wedding_package);
            ImageView closeView = (ImageView) root.findViewById(R.id.close);

            priceView.setText("￥" + tripShootPackage.getPrice());
            cityView.setText(tripShootPackage.getCity());
            // Without a photographer level the team text is empty.
            teamView.setText(tripShootPackage.getPhotographerLevel() == null ? "" : tripShootPackage.getPhotographerLevel().getName());
            clothView.setText(tripShootPackage.getClothing() + "套");
            photoView.setText(tripShootPackage.getNegativeCount() + "张");
            fixView.setText(tripShootPackage.getFineFixCount() + "张");
            // Shows the wedding item content text, while the main screen shows only the item
            // count.
            weddingView.setText(tripShootPackage.getWeddingItemContent());

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(root);
        }
    }

}
