/*
 * Shows one trip-shoot photography package. It binds the package passed in the intent straight
 * away, then fetches the full package by id and binds again. After each successful fetch it
 * requests the pixel size of every gallery image and stores it in imageInfos. That map decides
 * whether the gallery shows a spinner or its list, and sets each image's aspect ratio. A
 * pull-to-zoom scroll fades the toolbar, title and back icon, and a tabbed pager holds
 * pre-inflated pages for the image list (with a trailing related-packages row), web content and
 * photo teams. Every adapter and the dialog read the shared tripShootPackage, relatedPackages and
 * imageInfos fields when they bind.
 */
package com.selnoto.android.ui.tripshoot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.JsonObjectCallback;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.model.QiniuImageInfo;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.photography.PhotographyBookActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.TripShootPackageTypeTextView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacing tripShootPackage and notifying the adapters is how fresh data reaches every list and
 * header view; nothing caches the package's fields separately.
 */
public class PhotographyTripShootPackageDetailActivity extends BaseActivity {

    private NetworkDraweeView coverView;
    private CircleProgressBar progressBar;
    private TextView nameView;
    private TripShootPackageTypeTextView typeView;
    private TextView priceView;
    private TextView studioPriceView;
    private TextView orderCountView;
    private TextView teamView;
    private TextView clothView;
    private TextView photoCountView;
    private TextView fixCountView;
    private TextView weddingPackageView;
    private TextView scenicCountView;
    private RecyclerView scenicRecycler;
    private LinearLayout highlightLayout;
    private LinearLayout extendLayout;
    private View detailSubView;
    private RecyclerView subRecycler;
    private RecyclerView moreRecycler;
    private RecyclerView teamRecycler;
    private WebView webView;
    private View webSubView;
    private ViewPager subPager;
    private PagerTabView subTab;
    private CircleProgressBar subProgress;
    private View moreImageView;
    /**
     * Starts as the intent's package, which may carry only an id, and is replaced whole by the
     * fetched package on success. onCreate guarantees it is non-null before any view reads it.
     */
    private MiniPhotoTripShootPackage tripShootPackage;
    /**
     * This same list instance is handed to RelatedPackageAdapter, so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<MiniPhotoTripShootPackage> relatedPackages;
    /**
     * Image sizes keyed by the image url after the suffix is appended in loadPackage; an entry for
     * a url means a size is known for it, real or fallback.
     */
    private Map<String, QiniuImageInfo> imageInfos;
    /**
     * Its level, from 0 to 100, picks the blend between white and the dark text color and follows
     * scroll progress.
     */
    private Drawable backIcon;

    /**
     * Passes the whole package so the name, cover and prices can be bound before the network fetch
     * returns.
     */
    public static void start(Context context, MiniPhotoTripShootPackage tripShootPackage) {
        Intent intent = new Intent(context, PhotographyTripShootPackageDetailActivity.class);
        intent.putExtra("tripShootPackage", tripShootPackage);
        context.startActivity(intent);
    }

    /**
     * Only the id is set; every other field keeps its default until loadPackage replaces the
     * package. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void startWithId(Context context, int tripShootPackageId) {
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
        tripShootPackage = (MiniPhotoTripShootPackage) getIntent().getSerializableExtra("tripShootPackage");
        // A missing extra is a hard failure, because the web content url and the fetch both need
        // the package id.
        if (tripShootPackage == null) {
            throw new IllegalArgumentException("tripShootPackage");
        }
        // initViews must run first: it creates the collections and adapters that the fetch
        // callback clears and notifies.
        initViews();
        loadPackage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes clicks by view id: the detail entry opens the summary dialog, the book button passes
     * the current package, and the process entry opens a web page.
     */
    @SuppressWarnings("unused")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_trip_shoot_package_detail_detail_layout:
                // The dialog reads tripShootPackage when it is built, so it shows whatever has
                // been loaded at the time of the click.
                new PackageDetailDialog().show();
                break;
            case R.id.tv_book_now:
                // Passes the current field, which is the fetched package once loadPackage has
                // succeeded.
                PhotographyBookActivity.startBook(this, tripShootPackage);
                break;
            case R.id.fl_service:
                break;
            case R.id.photography_trip_shoot_package_detail_process:
                WebActivity.openWithTitle(this, AppClient.buildUrl("/views/trip_detail_flow.html", null), "#auto_title#");
                break;
        }
    }

    private void initViews() {
        // Both collections exist before any adapter is attached, so no getItemCount call sees them
        // null.
        imageInfos = new HashMap<>();
        relatedPackages = new ArrayList<>();
        PullToZoomScrollView scrollView = (PullToZoomScrollView) findView(R.id.photography_trip_shoot_package_detail_scrollview);
        final Toolbar toolbar = (Toolbar) findView(R.id.photography_trip_shoot_package_detail_toolbar);
        final TextView titleView = (TextView) findView(R.id.photography_trip_shoot_package_detail_toolbar_title);
        coverView = (NetworkDraweeView) findView(R.id.photography_trip_shoot_package_detail_cover);
        progressBar = (CircleProgressBar) findView(R.id.photography_trip_shoot_package_detail_pb);
        nameView = (TextView) findView(R.id.photography_trip_shoot_package_detail_name);
        typeView = (TripShootPackageTypeTextView) findView(R.id.photography_trip_shoot_package_detail_type);
        priceView = (TextView) findView(R.id.photography_trip_shoot_package_detail_price);
        studioPriceView = (TextView) findView(R.id.photography_trip_shoot_package_detail_price_studio);
        orderCountView = (TextView) findView(R.id.photography_trip_shoot_package_detail_order_count);
        teamView = (TextView) findView(R.id.photography_trip_shoot_package_detail_team);
        clothView = (TextView) findView(R.id.photography_trip_shoot_package_detail_cloth);
        photoCountView = (TextView) findView(R.id.photography_trip_shoot_package_detail_count_photo);
        fixCountView = (TextView) findView(R.id.photography_trip_shoot_package_detail_count_fix);
        weddingPackageView = (TextView) findView(R.id.photography_trip_shoot_package_detail_wedding_package);
        scenicCountView = (TextView) findView(R.id.photography_trip_shoot_package_detail_count_scenic);
        scenicRecycler = (RecyclerView) findView(R.id.photography_trip_shoot_package_detail_scenic);
        highlightLayout = (LinearLayout) findView(R.id.photography_trip_shoot_package_detail_highlight);
        extendLayout = (LinearLayout) findView(R.id.photography_trip_shoot_package_detail_extend);
        subPager = (ViewPager) findView(R.id.photography_trip_shoot_package_detail_sub_pager);
        subTab = (PagerTabView) findView(R.id.photography_trip_shoot_package_detail_sub_tab);

        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated once with subPager as parent only for layout params, and then kept in
        // fields; SubPagerAdapter adds and removes these same views.
        detailSubView = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_1, subPager, false);
        subRecycler = (RecyclerView) detailSubView.findViewById(R.id.recycler);
        subProgress = (CircleProgressBar) detailSubView.findViewById(R.id.pb);

        // One view, held for the activity's lifetime, serves as the trailing row of the image list
        // and hosts the related-packages strip.
        moreImageView = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_image_item_more, subPager, false);
        moreRecycler = (RecyclerView) moreImageView.findViewById(R.id.more);

        webSubView = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_2, subPager, false);
        webView = (WebView) webSubView.findViewById(R.id.webview);

        // The root of this layout is itself the RecyclerView, so the cast applies to the inflated
        // view directly.
        teamRecycler = (RecyclerView) inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_3, subPager, false);

        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
                Color.WHITE, getResources().getColor(R.color.text_black));

        // Mutating gives this toolbar its own background state, so the alpha changes in
        // updateToolbarAlpha do not reach other views using the same drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Clears the action bar's own title; the custom title view is faded in instead.
        setTitle("");
        titleView.setText(tripShootPackage.getName());
        // For progress 0.4 the title alpha becomes 0.4 and the icon level 40; at 1 the title is
        // opaque and the toolbar shows only its second layer.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                updateToolbarAlpha(toolbar, progress);
                titleView.setAlpha(progress);
                backIcon.setLevel((int) (progress * 100));
            }
        });
        scrollView.setTargetView(coverView);

        scenicRecycler.setAdapter(new ScenicImageAdapter());
        scenicRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scenicRecycler.addItemDecoration(new RowDividerDecoration(this)
                .setFirstSpacingChain(10)
                .setDividerColorChain(Color.TRANSPARENT));

        // A limit of 3 keeps the pre-inflated pages attached rather than having ViewPager destroy
        // and re-add them as the user switches tabs.
        subPager.setOffscreenPageLimit(3);
        subPager.setAdapter(new SubPagerAdapter());
        // Tab labels come from SubPagerAdapter.getPageTitle.
        subTab.setupWithViewPager(subPager);
        subRecycler.setAdapter(new ImageAdapter());
        subRecycler.setLayoutManager(new LinearLayoutManager(this));
        subRecycler.setItemAnimator(new DefaultItemAnimator());
        subRecycler.addItemDecoration(new RowDividerDecoration(this)
                .setFirstSpacingChain(2)
                .setDividerColorChain(Color.WHITE));
        moreRecycler.setAdapter(new RelatedPackageAdapter());
        moreRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreRecycler.setItemAnimator(new DefaultItemAnimator());
        moreRecycler.addItemDecoration(new RowDividerDecoration(this)
                .setFirstSpacingChain(10)
                .setDividerColorChain(Color.TRANSPARENT));
        teamRecycler.setAdapter(new TeamAdapter());
        teamRecycler.setLayoutManager(new LinearLayoutManager(this));
        teamRecycler.setItemAnimator(new DefaultItemAnimator());
        teamRecycler.addItemDecoration(new DefaultItemDecoration(this)
                .setSpacingChain(10));
        // Links tapped in the content page load in the same WebView and are not handed off to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Needs only the id from the intent package, so the content page loads while loadPackage
        // is still in flight.
        webView.loadUrl(AppClient.buildUrl("/photoTripShootPackage/" + tripShootPackage.getId() + "/h5Content", null));
        // The first bind uses the intent package. With startWithId most fields are defaults and
        // imageInfos is empty, so the gallery starts on its spinner.
        bindData();
    }

    /**
     * Fetches the package by id. On success it replaces the field, refills the related list,
     * appends a suffix to every gallery and scenic image url, binds again, and starts the size
     * lookups. On failure it only hides the top spinner, and whatever was bound before stays on
     * screen.
     */
    public void loadPackage() {
        HttpClient.getInstance().get(String.format(ApiUrls.photoTripShootPackageByIdUrl, tripShootPackage.getId()), new JsonCallback<MiniPhotoTripShootPackage>(MiniPhotoTripShootPackage.class) {
            @Override
            public void onSuccess(MiniPhotoTripShootPackage result) {
                tripShootPackage = result;
                relatedPackages.clear();
                // A response without the related list leaves it empty.
                if (result.getMiniPhotoTripShootPackages() != null) {
                    relatedPackages.addAll(result.getMiniPhotoTripShootPackages());
                }
                if (tripShootPackage.getImages() != null) {
                    for (MiniImage miniImage : tripShootPackage.getImages()) {
                        // The suffix is written back into each MiniImage, so the image views, the
                        // image viewer and the imageInfos keys all use the same suffixed url.
                        miniImage.setUrl(miniImage.getUrl() + "-app.mall.work.jpg");
                    }
                }
                if (tripShootPackage.getScenicImages() != null) {
                    for (MiniImage sceneImage : tripShootPackage.getScenicImages()) {
                        sceneImage.setUrl(sceneImage.getUrl() + "-app.mall.work.jpg");
                    }
                }
                // Binding before loadImageInfos means that, on the first load, the gallery stays
                // on its spinner because imageInfos is still empty when the sizes start loading.
                bindData();
                ((TextView) findView(R.id.photography_trip_shoot_package_detail_toolbar_title)).setText(tripShootPackage.getName());
                loadImageInfos();
                // The extended section is made visible only after a successful fetch.
                extendLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts one size lookup per gallery image. Each finished lookup stores an entry, and once the
     * map holds as many entries as there are images the gallery is revealed.
     */
    private void loadImageInfos() {
        // Called only after loadPackage stores a package. A package with no image list has no
        // sizes to load.
        if (tripShootPackage.getImages() == null) {
            return;
        }
        if (tripShootPackage.getImages().isEmpty()) {
            // No lookups will run, so the list is revealed here to show the related-package row.
            subProgress.setVisibility(View.GONE);
            subRecycler.setVisibility(View.VISIBLE);
            // The adapter is notified so its count picks up the related-packages row added by the
            // fetch.
            subRecycler.getAdapter().notifyDataSetChanged();
            return;
        }
        for (MiniImage miniImage : tripShootPackage.getImages()) {
            // Captured per image so each callback stores its result under its own url.
            final String url = miniImage.getUrl();
            ImageUtil.loadImageInfo(url, new JsonObjectCallback(QiniuImageInfo.class) {
                @Override
                public void onObjectParsed(Object imageInfo) {
                    // The parsed object is cast to the class passed to JsonObjectCallback.
                    onImageInfoLoaded((QiniuImageInfo) imageInfo);
                }

                public void onImageInfoLoaded(QiniuImageInfo imageInfo) {
                    imageInfos.put(url, imageInfo);
                    checkAllLoaded();
                }

                // This runs after every request, including one that succeeded, so the 1500x1000
                // fallback is stored only when no parsed info exists for the url.
                @Override
                public void onFinish() {
                    if (imageInfos.get(url) != null) {
                        return;
                    }
                    // A lookup that produced no info still stores an entry, so it counts toward
                    // the total, and its image is shown at a 1500/1000 = 1.5 aspect ratio.
                    QiniuImageInfo imageInfo = new QiniuImageInfo();
                    imageInfo.width = 1500;
                    imageInfo.height = 1000;
                    imageInfos.put(url, imageInfo);
                    checkAllLoaded();
                }

                private void checkAllLoaded() {
                    // Compares counts rather than tracking which urls have finished. With 4
                    // images, the fourth stored entry reveals the gallery.
                    if (imageInfos.size() >= tripShootPackage.getImages().size()) {
                        updateGalleryVisibility();
                    }
                }
            });
        }
    }

    /**
     * Copies the fields of tripShootPackage into the header views and refreshes the scenic,
     * gallery, team and pager adapters. It runs once from initViews with the intent package and
     * again after each successful fetch.
     */
    private void bindData() {
        coverView.setImageUrl(tripShootPackage.getCoverImageFileName());
        nameView.setText(tripShootPackage.getName());
        typeView.setup(tripShootPackage);
        priceView.setText("￥" + tripShootPackage.getPrice());
        orderCountView.setText(tripShootPackage.getOrderCount() + "人预定");
        // The studio price is shown, struck through, only when it is positive; 0 or less hides the
        // view.
        if (tripShootPackage.getStudioPrice() > 0) {
            studioPriceView.setVisibility(View.VISIBLE);
            studioPriceView.setText("￥" + tripShootPackage.getStudioPrice());
            // setFlags replaces all of the paint's flags, so anti-aliasing is set explicitly
            // alongside the strike-through.
            studioPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            studioPriceView.setVisibility(View.GONE);
        }
        // With no photographer level the team text is empty, instead of a suffix attached to a
        // missing name.
        teamView.setText(tripShootPackage.getPhotographerLevel() != null ? tripShootPackage.getPhotographerLevel().getName() + "团队" :
                "");
        clothView.setText(String.format("服装%s套", tripShootPackage.getClothing()));
        photoCountView.setText(String.format("拍摄%d张", tripShootPackage.getNegativeCount()));
        fixCountView.setText(String.format("精修%d张", tripShootPackage.getFineFixCount()));
        weddingPackageView.setText(String.format("婚件%s件套", tripShootPackage.getWeddingItemCount()));
        // An empty or null scene count shows the bare label without a number.
        scenicCountView.setText(TextUtils.isEmpty(tripShootPackage.getSpotSceneCount()) ? "拍摄场景" : String.format("拍摄场景%s个", tripShootPackage.getSpotSceneCount()));
        scenicRecycler.getAdapter().notifyDataSetChanged();
        fillHighlights();
        updateGalleryVisibility();
        teamRecycler.getAdapter().notifyDataSetChanged();
        subPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * An empty map means no image size is known yet, so the spinner takes the gallery's place. Any
     * entry shows the list and refreshes both the gallery and the related-package strip. bindData
     * calls this, and so does checkAllLoaded once every lookup has reported.
     */
    private void updateGalleryVisibility() {
        if (imageInfos.isEmpty()) {
            subProgress.setVisibility(View.VISIBLE);
            subRecycler.setVisibility(View.GONE);
        } else {
            subProgress.setVisibility(View.GONE);
            subRecycler.setVisibility(View.VISIBLE);
            subRecycler.getAdapter().notifyDataSetChanged();
            moreRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Splits the highlight text on newlines into one dotted row each. "A\nB" gives two rows, the
     * second with a 10dp top margin; a null or empty highlight leaves the layout empty.
     */
    private void fillHighlights() {
        // Cleared first because bindData runs more than once, and otherwise rows would pile up.
        highlightLayout.removeAllViews();
        if (TextUtils.isEmpty(tripShootPackage.getHighlight())) {
            return;
        }
        // String.split drops trailing empty strings, so "A\n" gives a single row.
        String[] datas = tripShootPackage.getHighlight().split("\\n");
        for (String data : datas) {
            TextView highlightItem = new TextView(this);
            highlightItem.setText(data);
            highlightItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
            highlightItem.setTextColor(getResources().getColor(R.color.text_black_unnameable));
            ViewUtils.setLeftDrawable(highlightItem, R.drawable.dot_main_color);
            highlightItem.setCompoundDrawablePadding(DensityUtil.dp2px(this, 5.0f));
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only rows after the first get the gap, so the block has no extra space above its
            // first line.
            if (highlightLayout.getChildCount() > 0) {
                layoutParams.topMargin = DensityUtil.dp2px(this, 10.0f);
            }
            highlightLayout.addView(highlightItem, layoutParams);
        }
    }

    /**
     * Cross-fades the first two layers of a LayerDrawable background. Progress 0.4 gives layer 0
     * alpha (int)(0.6*255) = 153 and layer 1 alpha (int)(0.4*255) = 102. A background of any other
     * type is left unchanged.
     */
    private void updateToolbarAlpha(View toolbar, float progress) {
        Drawable background = toolbar.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.getDrawable(0).setAlpha((int) ((1.0f - progress) * 255));
            layerDrawable.getDrawable(1).setAlpha((int) (progress * 255));
        }
    }

    /**
     * Lists a fixed header at position 0 followed by one row per photo team, so each row's
     * position is offset by one when it indexes the team list.
     */
    private class TeamAdapter extends RecyclerView.Adapter {

        private final int headViewType = 0;
        private final int itemViewType = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTeamHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTeamHolder(parent, viewType);
        }

        public ItemViewHolder createTeamHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            switch (viewType) {
                case headViewType:
                    View headerView = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_team_head, parent, false);
                    holder = ItemViewHolder.create(headerView, viewType);
                    break;
                case itemViewType:
                    View teamItem = getLayoutInflater().inflate(R.layout.activity_photography_main_team_item, parent, false);
                    holder = ItemViewHolder.create(teamItem, viewType);
                    break;
            }
            return holder;
        }

        public void bindTeamHolder(ItemViewHolder holder, int position) {
            // Only holders for team rows are filled with data; the header holder keeps its
            // inflated content.
            if (holder.position == itemViewType) {
                final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // Team rows get 20dp left and right margins, applied again on every bind.
                    int sideSpacing = DensityUtil.dp2px(PhotographyTripShootPackageDetailActivity.this, 20.0f);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    params.leftMargin = sideSpacing;
                    params.rightMargin = sideSpacing;
                    holder.itemView.setLayoutParams(layoutParams);
                }
                // Position 1 maps to team 0 because the header occupies position 0.
                final MiniPhotoTeam team = tripShootPackage.getPhotoTeams().get(position - 1);
                holder.getStyledTextView(R.id.photography_main_team_item_avatar)
                        .setImageUrl(team.getPhotographer().getHeadImgFileName());
                holder.setText(R.id.photography_main_team_item_name, (CharSequence) team.getPhotographer().getName());
                holder.setText(R.id.photography_main_team_item_book, (CharSequence) ("订单 " + team.getOrderCount()));
                holder.setText(R.id.photography_main_team_item_praise, (CharSequence) ("好评 " + team.getGoodCommentCount()));
                holder.setText(R.id.photography_main_team_item_price, (CharSequence) ("￥" + team.getServicePrice()));
                TextView gradeTextView = holder.getTextView(R.id.photography_main_team_item_grade);
                Drawable background = gradeTextView.getBackground();
                // Wraps the grade view's existing background in a drawable tinted with the color
                // chosen for the team's photographer level.
                gradeTextView.setBackgroundDrawable(new ColorTransitionDrawable(background,
                        PhotographyTeamAdapter.getLevelColor(team.getPhotographerLevel())));
                gradeTextView.setText(formatGrade(team.getTotalGrade()));
                holder.setText(R.id.photography_main_team_item_level, (CharSequence) team.getPhotographerLevel().getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tapped team's detail screen with the team captured when the
                        // row was bound.
                        PhotographyTeamDetailActivity.start(PhotographyTripShootPackageDetailActivity.this, team, true);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // header
            int count = 1;
            // A null team list still gives a count of 1 for the header alone; 3 teams give 4.
            count += tripShootPackage.getPhotoTeams() == null ? 0 : tripShootPackage.getPhotoTeams().size();
            return count;
        }

        /**
         * Renders the grade with its first character at 13dip and the rest at 11dip, so 4.8 shows
         * "4" large and ".8" smaller. String.valueOf of a double is never empty, so the first span
         * always has a character to cover.
         */
        private Spannable formatGrade(double grade) {
            SpannableString spannableString = new SpannableString(String.valueOf(grade));
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(11, true), 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headViewType : itemViewType;
        }

    }

    /**
     * A full-screen summary of the package, built entirely in the constructor from the current
     * tripShootPackage. The close button dismisses it, and setCancelable(true) lets the back key
     * cancel it.
     */
    private class PackageDetailDialog extends Dialog {

        public PackageDetailDialog() {
            super(PhotographyTripShootPackageDetailActivity.this, R.style.PhotoTripPackagerDetailDialog);
            setupViews();
        }

        private void setupViews() {
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            // Clearing the decor padding and sizing the window MATCH_PARENT in both directions
            // lets the content fill the window edge to edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            setCancelable(true);

            View view = View.inflate(getContext(), R.layout.dialog_photography_trip_shoot_package_detail, null);
            TextView priceView = (TextView) view.findViewById(R.id.price);
            TextView cityView = (TextView) view.findViewById(R.id.city);
            TextView teamView = (TextView) view.findViewById(R.id.team);
            TextView clothView = (TextView) view.findViewById(R.id.cloth);
            TextView photoView = (TextView) view.findViewById(R.id.photo);
            TextView fixView = (TextView) view.findViewById(R.id.fix);
            TextView weddingPackageView = (TextView) view.findViewById(R.id.wedding_package);
            ImageView closeView = (ImageView) view.findViewById(R.id.close);

            priceView.setText("￥" + tripShootPackage.getPrice());
            cityView.setText(tripShootPackage.getCity());
            // A null photographer level shows an empty team field instead of dereferencing it.
            teamView.setText(tripShootPackage.getPhotographerLevel() == null ? "" : tripShootPackage.getPhotographerLevel()
                    .getName());
            clothView.setText(tripShootPackage.getClothing() + "套");
            photoView.setText(tripShootPackage.getNegativeCount() + "张");
            fixView.setText(tripShootPackage.getFineFixCount() + "张");
            weddingPackageView.setText(tripShootPackage.getWeddingItemContent());

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageDetailDialog.this.dismiss();
                }
            });

            setContentView(view);
        }

    }

    /**
     * A horizontal strip of scenic images. The count is zero while the list is null, and a tap
     * opens the image viewer on the whole list at the tapped index.
     */
    private class ScenicImageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindScenicHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createScenicHolder(parent, viewType);
        }

        public ItemViewHolder createScenicHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_scenic, parent, false);
            return ItemViewHolder.create(view, viewType);
        }

        public void bindScenicHolder(ItemViewHolder holder, final int position) {
            holder.getStyledTextView(R.id.image)
                    .setImageUrl(tripShootPackage.getScenicImages().get(position).getUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailActivity.startWithImages(PhotographyTripShootPackageDetailActivity.this,
                            (List) tripShootPackage.getScenicImages(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tripShootPackage.getScenicImages() == null ? 0 : tripShootPackage.getScenicImages().size();
        }

    }

    /**
     * Serves the pre-inflated page views held in fields instead of creating new ones.
     * instantiateItem adds the field's view and returns it as the page key, destroyItem removes
     * it, and isViewFromObject matches them by identity.
     */
    private class SubPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = detailSubView;
                    container.addView(view);
                    return view;
                case 1:
                    view = webSubView;
                    container.addView(view);
                    return view;
                case 2:
                    view = teamRecycler;
                    container.addView(view);
                    return view;
            }
            // Positions outside 0 to 2 fall through to the base PagerAdapter implementation.
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "图文介绍";
                case 1:
                    return "套餐内容";
                case 2:
                    return "摄影团队";
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // The ViewPager and the tab strip show as many pages as this returns, here positions 0
            // and 1.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * A vertical list of gallery images followed, when related packages exist, by one extra row
     * that hosts the related-packages strip. With 5 images and a non-empty related list there are
     * 6 items: positions 0 to 4 are images and position 5 is the extra row.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private static final int normalViewType = 0;
        private static final int moreViewType = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            int count = tripShootPackage.getImages() == null ? 0 : tripShootPackage.getImages().size();
            if (!relatedPackages.isEmpty()) {
                count++;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the last image is the extra row.
            return position < tripShootPackage.getImages().size() ? normalViewType : moreViewType;
        }

        public ItemViewHolder createImageHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            switch (viewType) {
                case normalViewType:
                    View view = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_image_item_normal, parent, false);
                    holder = ItemViewHolder.create(view, viewType);
                    break;
                case moreViewType:
                    // The extra row reuses the single moreImageView held by the activity rather
                    // than inflating a new view.
                    holder = ItemViewHolder.create(moreImageView, viewType);
                    break;
            }
            return holder;
        }

        public void bindImageHolder(final ItemViewHolder holder, final int position) {
            switch (holder.position) {
                case normalViewType:
                    MiniImage miniImage = tripShootPackage.getImages().get(position);
                    holder.getStyledTextView(R.id.image).setImageUrl(miniImage.getUrl());
                    // Without a known size the image keeps its layout's default ratio; a stored
                    // 1500x1000 size gives 1.5.
                    if (imageInfos.containsKey(miniImage.getUrl())) {
                        QiniuImageInfo imageInfo = imageInfos.get(miniImage.getUrl());
                        ((NetworkDraweeView) holder.getView(R.id.image))
                                .setAspectRatio((float) imageInfo.width / imageInfo.height);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the holder's adapter position at click time rather than the
                            // position it was bound with.
                            ImageDetailActivity.startWithImages(PhotographyTripShootPackageDetailActivity.this,
                                    (List) tripShootPackage.getImages(), holder.getAdapterPosition());
                        }
                    });
                    break;
                case moreViewType:
                    // Binding the extra row refreshes the related-package strip so it shows the
                    // current contents of relatedPackages.
                    moreRecycler.getAdapter().notifyDataSetChanged();
                    break;
            }
        }

    }

    /**
     * Shows each related package's cover, name and price through the base adapter. It is built on
     * the activity's own list, so refills done in place appear after a notify.
     */
    private class RelatedPackageAdapter extends BaseRecyclerAdapter<MiniPhotoTripShootPackage> {

        public RelatedPackageAdapter() {
            super(PhotographyTripShootPackageDetailActivity.this, relatedPackages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTripShootPackage miniPhotoTripShootPackage, int position) {
            GlideImageLoader.loadImage(PhotographyTripShootPackageDetailActivity.this, miniPhotoTripShootPackage.getCoverImageFileName(), holder.getImageView(R.id.image));
            holder.getTextView(R.id.title).setText(miniPhotoTripShootPackage.getName());
            holder.getTextView(R.id.price).setText("￥" + miniPhotoTripShootPackage.getPrice());
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTripShootPackage miniPhotoTripShootPackage, int position) {
            // Opens a new instance of this screen for the tapped package, which then fetches that
            // package by its id.
            Intent intent = new Intent(PhotographyTripShootPackageDetailActivity.this, PhotographyTripShootPackageDetailActivity.class);
            intent.putExtra("tripShootPackage", miniPhotoTripShootPackage);
            startActivity(intent);
        }
    }

}
