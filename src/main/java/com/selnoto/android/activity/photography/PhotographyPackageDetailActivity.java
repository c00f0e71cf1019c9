/*
 * Shows one wedding-photography package: a zooming cover image, price and count details,
 * highlights, a three-page pager with an image list, a web page and a team list, plus a
 * full-screen summary dialog. The activity first binds the package passed in the launching intent,
 * then fetches the full package from the server, replaces the shared photoPackage field and binds
 * everything again. Every binder and adapter reads that one field, so each one shows the newest
 * data after bindData runs. Scrolling the cover drives the toolbar fade, the title alpha and the
 * icon levels through one listener.
 */
package com.selnoto.android.activity.photography;

import android.animation.ArgbEvaluator;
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
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.base.LoadMoreListener;
import com.dalnelix.lib.base.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;


/**
 * 摄影婚纱套餐详情
 */
public class PhotographyPackageDetailActivity extends BaseActivity {

    /**
     * The text views below are looked up once in initViews and refilled by bindData each time the
     * package changes.
     */
    private TextView nameText, priceText, studioPriceText, orderCountText;
    private TextView teamLevelText, clothingText, weddingPackageText;
    private TextView scenicCountText, negativeCountText, fixCountText;

    private NetworkDraweeView coverImage;
    private CircleProgressBar progressBar;

    /**
     * Tinted icons whose level tracks scroll progress; shareIcon is also used as the share menu
     * icon, so initViews must run before the menu is built.
     */
    private Drawable backIcon, shareIcon;

    private ViewPager subPager;
    private PagerTabView subTab;
    private RecyclerView scenicRecycler;
    private LinearLayout highlightLayout;
    private LinearLayout imageLayout;
    /**
     * Pages for the pager, inflated once and reused by SubPagerAdapter rather than inflated per
     * instantiateItem call.
     */
    private View sub1View, sub2View;
    private WebView webView;
    private RecyclerView sub3Recycler;
    private LinearLayout extendLayout;

    /**
     * Starts as the intent extra, which may hold only an id, and is replaced by the server result
     * in onPackageLoaded; every binder and adapter reads it.
     */
    private MiniPhotoPackage photoPackage;

    /**
     * Launches with a package the caller already has, so the first bind can show its fields before
     * the network load finishes.
     */
    public static void start(Context context, MiniPhotoPackage photoPackage) {
        Intent intent = new Intent(context, PhotographyPackageDetailActivity.class);
        intent.putExtra("photoPackage", photoPackage);
        context.startActivity(intent);
    }

    /**
     * Launches with a package that carries only the id, so the screen stays mostly empty until
     * loadPackage returns.
     */
    public static void startById(Context context, int id) {
        MiniPhotoPackage photoPackage = new MiniPhotoPackage();
        photoPackage.setId(id);

        Intent intent = new Intent(context, PhotographyPackageDetailActivity.class);
        intent.putExtra("photoPackage", photoPackage);
        // NEW_TASK lets callers start this from a context that is not an activity, which Android
        // otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_package_detail);

        // The extra must be present for every later step, since all binding and both URLs read
        // photoPackage.
        photoPackage = (MiniPhotoPackage) getIntent().getSerializableExtra("photoPackage");
        if (photoPackage == null) {
            throw new IllegalArgumentException("需要photoPackage");
        }
        EventTracker.onEvent(this, "查看套餐详情");
        // Views must exist before loadPackage, because its callbacks touch progressBar and
        // extendLayout and call bindData.
        initViews();
        loadPackage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share icon is the tinted drawable from initViews, so its tint follows the same
        // scroll level as the back icon.
        MenuItem menuItem = menu.add(0, R.id.menu_share, 0, "分享");
        menuItem.setIcon(shareIcon);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Finishes, then still lets the base class handle the home item and returns its
                // result.
                return super.onOptionsItemSelected(item);
            case R.id.menu_share:
                // Share text is built from whatever package is current, so a share before the load
                // completes uses the intent data.
                String title = String.format("婚纱摄影套餐 %s-星缘汇", photoPackage.getName());
                String content = String.format("我在星缘汇看中了婚纱摄影套餐%s，你也看看！现预约婚纱摄影服务，可先拍摄后付款！", photoPackage.getName());
                ShareActivity.start(PhotographyPackageDetailActivity.this,
                        title,
                        content,
                        photoPackage.getCoverImageFileName(),
                        photoPackage.getUrl());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Handles clicks for three view ids; any other id falls through and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_now:
                // 立即预约
                PhotographyBookActivity.startFromPackage(this, photoPackage);
                EventTracker.onEvent(this, "预约", "类型", "套餐", "对象名", photoPackage.getName());
                break;
            case R.id.photography_package_detail_detail_layout:
                // 套餐详情
                new PackageDetailDialog().show();
                break;
            case R.id.photography_package_detail_process:
                // 摄影流程
                WebActivity.start(this, ApiClient.buildUrl("/views/photo_detail_flow.html", null), "#auto_title#");
                break;
        }
    }

    private void initViews() {
        // The scroll view reports scroll progress and zooms its target view, which is set to the
        // cover below.
        PullToZoomScrollView scrollView = (PullToZoomScrollView) $(R.id.photography_package_detail_scrollview);

        final Toolbar toolbar = (Toolbar) $(R.id.photography_package_detail_toolbar);
        final TextView title = (TextView) $(R.id.photography_package_detail_toolbar_title);
        coverImage = (NetworkDraweeView) $(R.id.photography_package_detail_cover);
        progressBar = (CircleProgressBar) $(R.id.photography_package_detail_pb);
        nameText = (TextView) $(R.id.photography_package_detail_name);
        priceText = (TextView) $(R.id.photography_package_detail_price);
        studioPriceText = (TextView) $(R.id.photography_package_detail_price_studio);
        orderCountText = (TextView) $(R.id.photography_package_detail_order_count);
        teamLevelText = (TextView) $(R.id.photography_package_detail_team_level);
        clothingText = (TextView) $(R.id.photography_package_detail_clothing_name);
        weddingPackageText = (TextView) $(R.id.photography_package_detail_wedding_package_name);
        scenicCountText = (TextView) $(R.id.photography_package_detail_count_scenic);
        negativeCountText = (TextView) $(R.id.photography_package_detail_team_negative);
        fixCountText = (TextView) $(R.id.photography_package_detail_team_fix);
        scenicRecycler = (RecyclerView) $(R.id.photography_package_detail_scenic);
        highlightLayout = (LinearLayout) $(R.id.photography_package_detail_highlight);
        extendLayout = (LinearLayout) $(R.id.photography_package_detail_extend);

        subPager = (ViewPager) $(R.id.photography_package_detail_sub_pager);
        subTab = (PagerTabView) $(R.id.photography_package_detail_sub_tab);
        LayoutInflater inflater = getLayoutInflater();
        sub1View = inflater.inflate(R.layout.activity_photography_package_detail_sub_1, subPager, false);
        sub2View = inflater.inflate(R.layout.activity_photography_package_detail_sub_2, subPager, false);
        webView = (WebView) sub2View.findViewById(R.id.webview);
        // The third page is the RecyclerView itself, not a wrapper, so the pager adds and removes
        // it directly.
        sub3Recycler = (RecyclerView) inflater.inflate(R.layout.activity_photography_package_detail_sub_3, subPager, false);

        imageLayout = (LinearLayout) sub1View.findViewById(R.id.image_layout);

        backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new TintedDrawable(getResources().getDrawable(R.drawable.share_pink), Color.WHITE, getResources().getColor(R.color.text_black));

        // Mutating gives the toolbar its own background state, so the alpha changes in
        // applyToolbarAlpha do not leak into other views that load the same drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        // The built-in title is blanked because a separate title view fades in with scrolling
        // instead.
        setTitle("");
        title.setText(photoPackage.getName());
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
            @Override
            public void onScrollProgress(float progress) {
                // For progress 0.4 the title alpha becomes 0.4 and both icon levels become 40,
                // since progress is scaled by 100.
                applyToolbarAlpha(toolbar, progress);
                title.setAlpha(progress);
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
            }
        });
        // Pulling down zooms the cover image.
        scrollView.setTargetView(coverImage);

        scenicRecycler.setAdapter(new ScenicImageAdapter());
        scenicRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scenicRecycler.addItemDecoration(new LoadMoreListener(this).setSpacing(10).setEdgeSpacing(0));

        // A limit of 3 with only 3 pages keeps every page attached, so the shared views are not
        // detached and re-added while swiping.
        subPager.setOffscreenPageLimit(3);
        subPager.setAdapter(new SubPagerAdapter());
        subTab.setupWithViewPager(subPager);

        sub3Recycler.setAdapter(new TeamAdapter());
        sub3Recycler.setLayoutManager(new LinearLayoutManager(this));
        sub3Recycler.setItemAnimator(new DefaultItemAnimator());
        sub3Recycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));

        // Links clicked inside the page load in this same WebView and return true, so they never
        // leave the app for a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The web page depends only on the id, so it can load before the full package arrives.
        webView.loadUrl(ApiClient.buildUrl("/photoPackage/" + photoPackage.getId() + "/h5Content", null));
        // First bind uses the intent's package; it runs again after the server load.
        bindData();
    }

    public void loadPackage() {
        // Fetches the full package by id and parses the reply into MiniPhotoPackage.
        ApiClient.request("/photoPackage/" + photoPackage.getId(), (RequestParams) null, new ApiCallback(MiniPhotoPackage.class) {
            @Override
            public void onSuccess(Object result) {
                onPackageLoaded((MiniPhotoPackage) result);
            }

            @Override
            public void l() {
                // Hides the spinner; this body runs whenever the callback invokes it, separate
                // from the success path.
                progressBar.setVisibility(View.GONE);
            }

            public void onPackageLoaded(MiniPhotoPackage success) {
                // Replaces the shared package, so adapters read the new lists on the next notify.
                photoPackage = success;
                if (photoPackage.getPhotoScenic() != null) {
                    for (MiniImage image : photoPackage.getPhotoScenic().getImages()) {
                        // Adds a suffix to each scenic image URL, e.g. "a.jpg" becomes
                        // "a.jpg-mScenic.a.jpg"; it runs once per load, so reloading the same
                        // objects would append it again.
                        image.setUrl(image.getUrl() + "-mScenic.a.jpg");
                    }
                }
                bindData();
                // The extended section is shown only after a successful load, never for
                // intent-only data.
                extendLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void bindData() {

        String priceText = "套餐价  ¥" + photoPackage.getPrice();
        SpannableString spannableString = new SpannableString(priceText);
        spannableString.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_5)),
                0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_black_light)),
                0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Refills all header fields from photoPackage; safe to call more than once because the
        // list-like sections are cleared before rebuilding.
        coverImage.setImageUrl(photoPackage.getDisplayImageFileName());
        nameText.setText(photoPackage.getName());
        this.priceText.setText("￥" + photoPackage.getPrice());
        orderCountText.setText(photoPackage.getOrderCount() + "人购买");

        // The studio price is shown struck through only when positive; zero or less hides the row.
        if (photoPackage.getStudioPrice() > 0) {
            studioPriceText.setVisibility(View.VISIBLE);
            studioPriceText.setText("￥" + photoPackage.getStudioPrice());
            // setFlags replaces the paint flags with exactly strike-through plus anti-aliasing.
            studioPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            studioPriceText.setVisibility(View.GONE);
        }

        // Falls back to a plain label when the package has no photographer level.
        if (photoPackage.getPhotographerLevel() != null) {
            teamLevelText.setText(String.format("%s团队", photoPackage.getPhotographerLevel().getName()));
        } else {
            teamLevelText.setText("摄影团队");
        }

        clothingText.setText("服装" + photoPackage.getClothing() + "套");
        negativeCountText.setText("拍摄" + photoPackage.getNegativeCount() + "张");
        fixCountText.setText("精修" + photoPackage.getFineFixCount() + "张");

        MiniPhotoWeddingPackage photoWeddingPackage = photoPackage.getPhotoWeddingPackage();
        // With no wedding package the text keeps whatever it showed before.
        if (photoWeddingPackage != null) {
            weddingPackageText.setText(photoWeddingPackage.getName());
        }
        // An empty or null scene count gives the bare label; "5" gives the label with 5 and the
        // unit.
        scenicCountText.setText(TextUtils.isEmpty(photoPackage.getSpotSceneCount())
                ? "拍摄场景"
                : String.format("拍摄场景%s个", photoPackage.getSpotSceneCount()));
        scenicRecycler.getAdapter().notifyDataSetChanged();

        bindHighlights();
        // Cleared first so a second bindData does not duplicate the images.
        imageLayout.removeAllViews();
        if (photoPackage.getImages() != null) {
            for (int i = 0; i < photoPackage.getImages().size(); i++) {
                addImageView(i);
            }
        }

        sub3Recycler.getAdapter().notifyDataSetChanged();
        // PagerAdapter keeps its pages by default on notify, so the fixed pages stay and only
        // their contents refresh through their own adapters and views.
        subPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Rebuilds the highlight list, one row per newline-separated line of the highlight text.
     */
    private void bindHighlights() {
        if (highlightLayout.getChildCount() > 0) {
            highlightLayout.removeAllViews();
        }
        // Empty or null highlight text leaves the layout empty after the clear above.
        if (TextUtils.isEmpty(photoPackage.getHighlight())) {
            return;
        }
        // "a\nb" gives two rows; "a\n\nb" gives an empty middle row, while trailing newlines add
        // no rows.
        String[] highlights = photoPackage.getHighlight().split("\\n");
        for (String s : highlights) {
            TextView textView = new TextView(this);
            textView.setText(s);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
            textView.setTextColor(getResources().getColor(R.color.text_black_unnameable));
            ViewUtils.setLeftDrawable(textView, R.drawable.dot_main_color);
            textView.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 5));
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a 10dp top margin, so the list starts flush.
            if (highlightLayout.getChildCount() > 0)
                layoutParams.topMargin = DensityUtil.dpToPx(this, 10);
            highlightLayout.addView(textView, layoutParams);
        }
    }

    /**
     * Crossfades the first two layers of a layered toolbar background; other background types are
     * left alone.
     */
    private void applyToolbarAlpha(View toolbar, float progress) {
        Drawable background = toolbar.getBackground();
        // Progress 0.25 gives layer 0 alpha 191 and layer 1 alpha 63, since each product is
        // truncated to int.
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1 - progress) * 255));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (progress * 255));
        }
    }

    //region 套餐图片
    private void addImageView(final int index) {
        // Adds the image at index as a full-width row; index is captured so a tap opens the viewer
        // at that image.
        final String url = photoPackage.getImages().get(index).getUrl();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every image after the first gets a 5dp gap above it.
        if (imageLayout.getChildCount() > 0) params.topMargin = DensityUtil.dpToPx(this, 5);

        NetworkDraweeView draweeView = new NetworkDraweeView(this);
        draweeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        draweeView.setImageUrl(url);
        imageLayout.addView(draweeView, params);

        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole image list, so the viewer can page through all package images
                // from the tapped one.
                ImageDetailActivity.startWithImages(PhotographyPackageDetailActivity.this, photoPackage.getImages(), index);
            }
        });
    }
    //endregion

    //region 套餐详情弹出
    private class PackageDetailDialog extends Dialog {

        /**
         * Builds the full-screen summary dialog from the package data current at construction
         * time.
         */
        public PackageDetailDialog() {
            super(PhotographyPackageDetailActivity.this, R.style.PhotoTripPackagerDetailDialog);
            setupViews();
        }

        private void setupViews() {
            Window win = getWindow();
            win.setGravity(Gravity.CENTER);
            // Zero padding on the decor view, together with match-parent size, lets the content
            // reach the window edges.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
            setCancelable(true);
            View content = View.inflate(getContext(), R.layout.dialog_photography_package_detail, null);
            TextView price = (TextView) content.findViewById(R.id.price);
            TextView city = (TextView) content.findViewById(R.id.city);
            TextView team = (TextView) content.findViewById(R.id.team);
            TextView cloth = (TextView) content.findViewById(R.id.cloth);
            TextView photo = (TextView) content.findViewById(R.id.photo);
            TextView fix = (TextView) content.findViewById(R.id.fix);
            TextView weddingPackage = (TextView) content.findViewById(R.id.wedding_package);
            ImageView close = (ImageView) content.findViewById(R.id.close);
            price.setText("￥" + photoPackage.getPrice());
            // Missing scenic or photographer-level data gives an empty field instead of failing.
            city.setText(photoPackage.getPhotoScenic() == null ? "" : photoPackage.getPhotoScenic().getName());
            team.setText(photoPackage.getPhotographerLevel() == null ? "" : photoPackage.getPhotographerLevel().getName());
            cloth.setText(photoPackage.getClothing() + "套");
            photo.setText(photoPackage.getNegativeCount() + "张");
            fix.setText(photoPackage.getFineFixCount() + "张");
            // Joins wedding item names one per line, each followed by a newline; entries without
            // an item are skipped, and with no list the view keeps its layout text.
            if (photoPackage.getPhotoWeddingPackage() != null && photoPackage.getPhotoWeddingPackage().getPhotoWeddingItemPackageList() != null) {
                StringBuffer stringBuffer = new StringBuffer();
                for (MiniPhotoWeddingItemPackage itemPackage : photoPackage.getPhotoWeddingPackage().getPhotoWeddingItemPackageList()) {
                    if (itemPackage.getPhotoWeddingItem() != null) {
                        stringBuffer.append(itemPackage.getPhotoWeddingItem().getName()).append("\n");
                    }
                }
                weddingPackage.setText(stringBuffer.toString());
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(content);
        }
    }
    //endregion

    //region ViewPager的Adapter
    private class SubPagerAdapter extends PagerAdapter {

        /**
         * Serves a fixed set of three pre-inflated pages; the count never changes with data.
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own keys, so a view matches only itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position adds its shared view to the container and returns it as the key.
            switch (position) {
                case 0:
                    container.addView(sub1View);
                    return sub1View;
                case 1:
                    container.addView(sub2View);
                    return sub2View;
                case 2:
                    container.addView(sub3Recycler);
                    return sub3Recycler;
                default:
                    return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps the field, so instantiateItem can add the
            // same view back later.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the tab strip, in the same order as the pages above.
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
    //endregion

    //region ScenicImageAdapter

    /**
     * 场景图片
     */
    private class ScenicImageAdapter extends RecyclerView.Adapter {

        /**
         * Horizontal list of scenic images; it reads photoPackage on every bind, so
         * notifyDataSetChanged after a load shows the new list.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindScenicImage((AdapterViewHolder) holder, position);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_scenic, parent, false), viewType);
        }

        public void bindScenicImage(AdapterViewHolder holder, final int position) {
            // Position maps directly to the scenic image list, with no header offset.
            holder.getDraweeView(R.id.image).setImageUrl(photoPackage.getScenicImages().get(position).getUrl());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the full scenic list at the tapped position.
                    ImageDetailActivity.startWithImages(PhotographyPackageDetailActivity.this, photoPackage.getScenicImages(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return photoPackage.getScenicImages() == null ? 0 : photoPackage.getScenicImages().size();
        }
    }
    //endregion

    //region 影像团队列表

    private class TeamAdapter extends RecyclerView.Adapter {
        /**
         * Row 0 is always a header; team rows follow, so team i sits at adapter position i + 1.
         */
        private final int headViewType = 0, itemViewType = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTeamItem((AdapterViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header, whatever the data.
            return position == 0 ? headViewType : itemViewType;
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headViewType:
                    return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_team_head, parent, false), viewType);
                case itemViewType:
                    return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_main_team_item, parent, false), viewType);
            }
            // Only reached for a view type other than the two above.
            return null;
        }

        public void bindTeamItem(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case headViewType:
                    // The header needs no data, so nothing is bound.
                    break;
                case itemViewType:
                    // Subtracts one for the header row; position 1 maps to the first team.
                    final MiniPhotoTeam team = photoPackage.getPhotoTeams().get(position - 1);
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        // Sets 20dp side margins on each team row each time it is bound, when its
                        // parameters support margins.
                        int margin = DensityUtil.dpToPx(PhotographyPackageDetailActivity.this, 20);
                        ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
                        ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
                        holder.itemView.setLayoutParams(lp);
                    }
                    holder.getDraweeView(R.id.photography_main_team_item_avatar).setImageUrl(team.getPhotographer().getHeadImgFileName());
                    holder.setText(R.id.photography_main_team_item_name, team.getPhotographer().getName());
                    holder.setText(R.id.photography_main_team_item_book, "订单 " + team.getOrderCount());
                    holder.setText(R.id.photography_main_team_item_praise, "好评 " + team.getGoodCommentCount());
                    holder.setText(R.id.photography_main_team_item_price, "￥" + team.getServicePrice());
                    TextView gradeView = holder.getTextView(R.id.photography_main_team_item_grade);
                    // Wraps the grade view's current background in a drawable tinted with the
                    // color for the team's level.
                    gradeView.setBackgroundDrawable(new TintedDrawable(gradeView.getBackground(), PhotographyTeamAdapter.getLevelColor(team.getPhotographerLevel())));
                    gradeView.setText(formatGrade(team.getTotalGrade()));
                    holder.setText(R.id.photography_main_team_item_level, team.getPhotographerLevel().getName());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the team detail screen for this team with the extra flag set
                            // to true.
                            PhotographyTeamDetailActivity.start(PhotographyPackageDetailActivity.this, team, true);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One more than the team count for the header, so an empty or null list still shows
            // the header row.
            return (photoPackage.getPhotoTeams() == null ? 0 : photoPackage.getPhotoTeams().size()) + 1;
        }

        /**
         * Draws the first character at 13dp and the rest at 11dp; grade 4.8 gives "4" large and
         * ".8" small.
         */
        private Spannable formatGrade(double grade) {
            SpannableString spannableString = new SpannableString(String.valueOf(grade));
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(11, true), 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
    //endregion
}
