/*
 * Shows the detail screen for one photography package. It starts from the package passed in the
 * launching Intent and binds whatever fields that object already carries. It then fetches the full
 * package over HTTP and rebinds once it arrives. Every view, adapter and the dialog reads the
 * single photoPackage field, so replacing it and calling bindData refreshes the header,
 * highlights, image list, scenic strip, pager and team list together. A scroll listener turns a
 * 0..1 progress into toolbar fades and icon levels, and a three-page pager holds an image column,
 * a web page and a team list.
 */
package com.selnoto.android.ui.photography;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;

import okhttp3.Call;

public class PhotographyPackageDetailActivity extends BaseActivity {

    /**
     * Passes a complete package object, so the first bindData can show real fields before the
     * network reload finishes.
     */
    public static void start(Context context, MiniPhotoPackage mpp) {
        Intent intent = new Intent(context, PhotographyPackageDetailActivity.class);
        intent.putExtra("photoPackage", mpp);
        context.startActivity(intent);
    }

    /**
     * Builds a package carrying only an id, so the first bind shows whatever defaults the empty
     * object returns until loadPackage succeeds; NEW_TASK lets a non-activity context start the
     * screen.
     */
    public static void startById(Context context, int photographyPackageId) {
        MiniPhotoPackage mpp = new MiniPhotoPackage();
        mpp.setId(photographyPackageId);
        Intent intent = new Intent(context, PhotographyPackageDetailActivity.class);
        intent.putExtra("photoPackage", mpp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shared by every binder and adapter and replaced wholesale in loadPackage's success callback,
     * so code must read it at bind or click time rather than keep old lists.
     */
    private MiniPhotoPackage photoPackage;

    private CircleProgressBar progressBar;
    private TextView nameView;
    private TextView priceView;
    private TextView studioPriceView;
    private TextView orderCountView;
    private TextView teamLevelView;
    private TextView clothingView;
    private TextView weddingPackageView;
    private TextView scenicCountView;
    private TextView negativeCountView;
    private TextView fixCountView;
    private PagerTabView subTabView;
    private ViewPager subViewPager;
    private LinearLayout imageLayout;
    private LinearLayout extendLayout;
    private WebView webView;
    private RecyclerView teamRecycler;
    private RecyclerView scenicRecycler;
    private LinearLayout highlightLayout;
    private NetworkDraweeView coverView;
    
    /**
     * Inflated once in initViews and handed to PhotoPagerAdapter as fixed pages; the pager adds
     * and removes these same instances.
     */
    private View imagePage;
    private View webPage;

    /**
     * Built from white and the dark text colour; their level is set from scroll progress in the
     * range 0 to 100.
     */
    private Drawable navBackIcon;
    private Drawable shareIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_package_detail);
        // Every later step dereferences photoPackage, so a missing extra stops here instead of
        // failing deep inside binding.
        photoPackage = (MiniPhotoPackage) getIntent().getSerializableExtra("photoPackage");
        if(photoPackage == null) {
            throw new IllegalArgumentException("需要photoPackage");
        }
        // initViews must come first: it attaches the adapters bindData notifies and finds the
        // views the success callback touches.
        initViews();
        loadPackage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared shareIcon instance, so the scroll listener's setLevel calls also change
        // the menu icon.
        MenuItem shareItem = menu.add(0, R.id.menu_share, 0, "分享");
        shareItem.setIcon(shareIcon);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: 
                // The up arrow closes the screen, then falls through the break to the superclass
                // call.
                finish();
                break;
            case R.id.menu_share: 
                // Title, text, cover file name and URL come from the current photoPackage, so
                // after a successful reload the share uses server data.
                ShareActivity.start(this,
                String.format("婚纱摄影套餐 %s-喜乐坊", photoPackage.getName()),
                String.format("我在喜乐坊看中了婚纱摄影套餐%s，你也看看！现预约婚纱摄影服务，可先拍摄后付款！", photoPackage.getName()),
                photoPackage.getCoverImageFileName(), photoPackage.getUrl());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view id; each branch reads photoPackage when clicked, so it always sees the
     * latest loaded copy.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_package_detail_detail_layout:
                // A new dialog is built on every click, and its constructor reads photoPackage
                // then, so it never shows stale values.
                new PackageDetailDialog().show();
                break;
            case R.id.fl_service:
                break;
            case R.id.photography_package_detail_process:
                WebActivity.openWithTitle(this, AppClient.buildUrl("/views/photo_detail_flow.html", null), "#auto_title#");
                break;
            case R.id.tv_book_now:
                PhotographyBookActivity.startBook(this, photoPackage);
                break;
        }
    }
    
    private void initViews() {
        final PullToZoomScrollView scrollView = (PullToZoomScrollView) findView(R.id.photography_package_detail_scrollview);
        final Toolbar toolbar = (Toolbar) findView(R.id.photography_package_detail_toolbar);
        final TextView toolbarTitle = (TextView) findView(R.id.photography_package_detail_toolbar_title);
        coverView = (NetworkDraweeView) findView(R.id.photography_package_detail_cover);
        progressBar = (CircleProgressBar) findView(R.id.photography_package_detail_pb);
        nameView = (TextView) findView(R.id.photography_package_detail_name);
        priceView = (TextView) findView(R.id.photography_package_detail_price);
        studioPriceView = (TextView) findView(R.id.photography_package_detail_price_studio);
        orderCountView = (TextView) findView(R.id.photography_package_detail_order_count);
        teamLevelView = (TextView) findView(R.id.photography_package_detail_team_level);
        clothingView = (TextView) findView(R.id.photography_package_detail_clothing_name);
        weddingPackageView = (TextView) findView(R.id.photography_package_detail_wedding_package_name);
        scenicCountView = (TextView) findView(R.id.photography_package_detail_count_scenic);
        negativeCountView = (TextView) findView(R.id.photography_package_detail_team_negative);
        fixCountView = (TextView) findView(R.id.photography_package_detail_team_fix);

        scenicRecycler = (RecyclerView) findView(R.id.photography_package_detail_scenic);
        highlightLayout = (LinearLayout) findView(R.id.photography_package_detail_highlight);
        extendLayout = (LinearLayout) findView(R.id.photography_package_detail_extend);

        subViewPager = (ViewPager) findView(R.id.photography_package_detail_sub_pager);
        subTabView = (PagerTabView) findView(R.id.photography_package_detail_sub_tab);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the pager as parent only for layout params and not attached, because
        // PhotoPagerAdapter adds each page itself in instantiateItem.
        imagePage = inflater.inflate(R.layout.activity_photography_package_detail_sub_1, subViewPager, false);
        webPage = inflater.inflate(R.layout.activity_photography_package_detail_sub_2, subViewPager, false);
        webView = (WebView) webPage.findViewById(R.id.webview);
        // The team sub-layout's root is the RecyclerView itself, so the inflated root is cast
        // directly and used as the third page.
        teamRecycler = (RecyclerView) inflater.inflate(R.layout.activity_photography_package_detail_sub_3, subViewPager, false);
        imageLayout = (LinearLayout) imagePage.findViewById(R.id.image_layout);
        
        navBackIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.share_pink), Color.WHITE, getResources().getColor(R.color.text_black));

        // Mutating gives the toolbar its own drawable state, so the alpha changes in
        // applyBackgroundAlpha do not leak into other views that share the same background
        // resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(navBackIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        
        // Clears the action bar's own title; the separate toolbarTitle view shows the name so its
        // alpha can follow scrolling.
        setTitle("");
        toolbarTitle.setText(photoPackage.getName());
        // Progress runs from 0 to 1; for example 0.5 gives both background layers alpha 127, a
        // half-transparent title and icon level 50.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                applyBackgroundAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                int level = (int) (progress*100);
                navBackIcon.setLevel(level);
                shareIcon.setLevel(level);
            }
        });
        
        scrollView.setTargetView(coverView);
        
        // Adapter counts read photoPackage when asked, so attaching them before any data arrives
        // is valid and shows zero or partial rows.
        scenicRecycler.setAdapter(new ScenicAdapter());
        scenicRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        scenicRecycler.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(10).setDividerColorChain(0));
        
        // With three pages, a limit of 3 keeps every page instantiated, so the web page keeps its
        // loaded content while switching tabs.
        subViewPager.setOffscreenPageLimit(3);
        subViewPager.setAdapter(new PhotoPagerAdapter());
        // Tabs are bound after the adapter is attached; their labels come from getPageTitle.
        subTabView.setupWithViewPager(subViewPager);
        
        teamRecycler.setAdapter(new TeamAdapter());
        teamRecycler.setLayoutManager(new LinearLayoutManager(this));
        teamRecycler.setItemAnimator(new DefaultItemAnimator());
        teamRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 根据传入的参数再去加载新的网页
                return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
        });
        // The content URL needs only the package id, so it can load at once, even when the screen
        // was started by id alone.
        webView.loadUrl(AppClient.buildUrl(String
                .format("/photoPackage/%s/h5Content",photoPackage.getId()), null));
        
        // The first bind uses the Intent's package; loadPackage later calls bindData again with
        // the server copy.
        bindData();
    }
    
    /**
     * On failure only the spinner hides, leaving the Intent data on screen and extendLayout's
     * visibility untouched; extendLayout is shown only after a successful load.
     */
    public void loadPackage() {
        HttpClient.getInstance().get( String.format(ApiUrls.photoPackageByIdUrl, photoPackage.getId()), new JsonCallback<MiniPhotoPackage>(MiniPhotoPackage.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                progressBar.setVisibility(View.GONE);
            }
            
            @Override
            public void onSuccess(MiniPhotoPackage mpp) {
                photoPackage = mpp;
                // The suffix is appended in place on the freshly fetched image objects, once per
                // response, before anything binds them.
                if (photoPackage.getPhotoScenic() != null) {
                    for (MiniImage mi : photoPackage.getPhotoScenic().getImages()) {
                        mi.setUrl(mi.getUrl() + "-mScenic.a.jpg");
                    }
                }
                bindData();
                extendLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Safe to repeat: both dynamic layouts are cleared before children are added and all three
     * adapters are notified, so the second call (server data after Intent data) replaces views
     * instead of duplicating them.
     */
    private void bindData() {
        SpannableString price = new SpannableString("套餐价  ¥"+photoPackage.getPrice());
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_5));
        price.setSpan(ass, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_black_light));
        price.setSpan(fcs, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        coverView.setImageUrl(photoPackage.getDisplayImageFileName());
        nameView.setText(photoPackage.getName());
        priceView.setText("￥"+photoPackage.getPrice());
        orderCountView.setText(photoPackage.getOrderCount() + "人购买");
        // The studio price row shows only for values above zero; zero or negative hides it. The
        // flag call replaces the paint's flags with strike-through plus anti-alias.
        if(photoPackage.getStudioPrice() > 0) {
            studioPriceView.setVisibility(View.VISIBLE);
            studioPriceView.setText("￥"+photoPackage.getStudioPrice());
            studioPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            studioPriceView.setVisibility(View.GONE);
        }
        // With no photographer level a generic team label is shown instead of the level name.
        if(photoPackage.getPhotographerLevel() != null) {
            teamLevelView.setText(String.format("%s团队", photoPackage.getPhotographerLevel().getName()));
        } else {
            teamLevelView.setText("摄影团队");
        }
        clothingView.setText("服装" + photoPackage.getClothing() + "套");
        negativeCountView.setText("拍摄" + photoPackage.getNegativeCount() + "张");
        fixCountView.setText("精修" + photoPackage.getFineFixCount() + "张");
        MiniPhotoWeddingPackage photoWeddingPackage = photoPackage.getPhotoWeddingPackage();
        // With no wedding package this view keeps its previous text: the layout default on the
        // first bind, or the earlier value on later ones.
        if(photoWeddingPackage != null) {
            weddingPackageView.setText(photoWeddingPackage.getName());
        }
        // The scene count is a string; null or empty shows the bare label, while "3" is inserted
        // as the count.
        scenicCountView.setText(TextUtils.isEmpty(photoPackage.getSpotSceneCount()) ? "拍摄场景"  : String.format("拍摄场景%s个", photoPackage.getSpotSceneCount()));
        
        scenicRecycler.getAdapter().notifyDataSetChanged();
        
        bindHighlights();
        // Cleared before the loop so a rebind replaces the old image column rather than appending
        // to it.
        imageLayout.removeAllViews();
        
        if(photoPackage.getImages() != null) {
            for (int i = 0; i < photoPackage.getImages().size(); i++) {
                addImageView(i);
            }
        }
        teamRecycler.getAdapter().notifyDataSetChanged();
        // The pages are fixed views, so this only refreshes pager state; page contents were
        // updated above.
        subViewPager.getAdapter().notifyDataSetChanged();
    }
    
    /**
     * Splits the highlight text on newlines and adds one dot-bulleted TextView per part; "a\nb"
     * gives two rows, the second with a 10dp top margin. Null or empty text leaves the layout
     * empty.
     */
    private void bindHighlights() {
        highlightLayout.removeAllViews();
        if(TextUtils.isEmpty(photoPackage.getHighlight())) { 
            return;
        }
        String[] bullets = photoPackage.getHighlight().split("\\n");
        for (int i = 0; i < bullets.length; i++) {
            String bullet = bullets[i];
            TextView textView = new TextView(this);
            textView.setText(bullet);
            // getDimensionPixelSize already returns pixels, so the size is applied in pixel units
            // and not scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
            textView.setTextColor(getResources().getColor(R.color.text_black_unnameable));
            ViewUtils.setLeftDrawable(textView, R.drawable.dot_main_color);
            textView.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 5));
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a top margin, so the first bullet sits flush with the
            // top of the layout.
            if(highlightLayout.getChildCount() > 0) {
                layoutParams.topMargin = DensityUtil.dpToPx(this, 10);
            }
            highlightLayout.addView(textView, layoutParams);
        }
    }

    // Cross-fades the two layers of the toolbar background.
    private void applyBackgroundAlpha(View toolbar, float alpha) {
        // Does nothing unless the background is a LayerDrawable. Layer 0 fades out as layer 1
        // fades in, so the two alphas add up to about 255; alpha 0.2 gives 204 and 51.
        Drawable background = toolbar.getBackground();
        if(background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.getDrawable(0).setAlpha((int) ((1-alpha)*0xff));
            layerDrawable.getDrawable(1).setAlpha((int) (alpha*0xff));
        }
    }

    /**
     * Adds image index at full width, with a 5dp gap above every image but the first. The captured
     * index opens the full-screen viewer at that position, and the list is read at click time, so
     * after a reload it is the server's list.
     */
    private void addImageView(final int index) {
        String url = photoPackage.getImages().get(index).getUrl();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(imageLayout.getChildCount() > 0) {
            layoutParams.topMargin = DensityUtil.dpToPx(this, 5);
        }
        NetworkDraweeView imageView = new NetworkDraweeView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageUrl(url);
        imageLayout.addView(imageView, layoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ImageDetailActivity.startWithImages(PhotographyPackageDetailActivity.this, photoPackage.getImages() , index);
            }
        });
    }
    
    /**
     * A full-window, cancelable dialog whose content is built once, in the constructor, from the
     * current photoPackage.
     */
    private class PackageDetailDialog extends Dialog {
        
        public PackageDetailDialog() {
            super(PhotographyPackageDetailActivity.this, R.style.PhotoTripPackagerDetailDialog);
            setupContent();
        }

        private void setupContent() {
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            // Zero decor padding together with MATCH_PARENT width and height lets the dialog
            // layout cover the whole window edge to edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            setCancelable(true);
            @SuppressLint("InflateParams")
            View view = View.inflate(getContext(), R.layout.dialog_photography_package_detail, null);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView city = (TextView) view.findViewById(R.id.city);
            TextView team = (TextView) view.findViewById(R.id.team);
            TextView cloth = (TextView) view.findViewById(R.id.cloth);
            TextView photo = (TextView) view.findViewById(R.id.photo);
            TextView fixPhoto = (TextView) view.findViewById(R.id.fix);
            TextView weddingPackage = (TextView) view.findViewById(R.id.wedding_package);
            ImageView close = (ImageView) view.findViewById(R.id.close);
            price.setText("￥" + photoPackage.getPrice());
            // A missing scenic or photographer level shows as empty text instead of failing.
            city.setText(photoPackage.getPhotoScenic() == null ? "" : photoPackage.getPhotoScenic().getName());
            team.setText(photoPackage.getPhotographerLevel() == null ? "" : photoPackage.getPhotographerLevel().getName());
            cloth.setText(photoPackage.getClothing() + "套");
            photo.setText(photoPackage.getNegativeCount() + "张");
            fixPhoto.setText(photoPackage.getFineFixCount() + "张");
            // Lists one wedding item name per line, each followed by a newline, so the text ends
            // with a trailing newline. Entries without an item are skipped, and a null package or
            // list leaves the view's layout text.
            if(photoPackage.getPhotoWeddingPackage() != null && photoPackage.getPhotoWeddingPackage().getPhotoWeddingItemPackageList() != null ) {
                StringBuffer sb = new StringBuffer();
                for (MiniPhotoWeddingItemPackage itemPackage : photoPackage.getPhotoWeddingPackage().getPhotoWeddingItemPackageList()) {
                    if(itemPackage.getPhotoWeddingItem() != null) {
                        sb.append(itemPackage.getPhotoWeddingItem().getName());
                        sb.append("\n");
                    }
                }
                weddingPackage.setText(sb.toString());
            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(view);
            
        }
    }
    
    /**
     * Horizontal strip of scenic images. The count is read from photoPackage each time, and a null
     * list counts as zero, so a rebind followed by notifyDataSetChanged picks up the new list.
     */
    private class ScenicAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createScenicHolder(parent, viewType);
        }
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindScenicHolder(holder, position);
        }

        
        @Override
        public int getItemCount() {
            return photoPackage.getScenicImages() == null ? 0 : photoPackage.getScenicImages().size();
        }
        
        public ItemViewHolder createScenicHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_scenic, parent, false), viewType);
        }

        /**
         * The click opens the image viewer on the whole scenic list, starting at the tapped index.
         */
        public void bindScenicHolder(ItemViewHolder holder, final int index) {
            holder.getStyledTextView(R.id.image).setImageUrl(photoPackage.getScenicImages().get(index).getUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetailActivity.startWithImages(PhotographyPackageDetailActivity.this, photoPackage.getScenicImages(), index);
                }
            });
        }
    }

    /**
     * Serves three fixed pages: 0 is the image column, 1 the web page, 2 the team list. Each
     * page's view is its own key, so isViewFromObject is an identity check. destroyItem detaches
     * the view so the same instance can be added again later, because a view can have only one
     * parent.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 2:
                    container.addView(teamRecycler);
                    return teamRecycler;
                case 1:
                    container.addView(webPage);
                    return webPage;
                case 0:
                    container.addView(imagePage);
                    return imagePage;
            }
            // Positions outside 0..2 fall back to the superclass, but getCount of 3 never asks for
            // them.
            return super.instantiateItem(container, position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 2:
                    return "摄影团队";
                case 1:
                    return "套餐内容";
                case 0:
                    return "图文介绍";
            }
            return super.getPageTitle(position);
        }
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    /**
     * Row 0 is a header; rows 1..n map to photoTeams[position-1]. The count adds one for the
     * header, so it shows even with no teams: 2 teams give 3 rows, and position 2 binds team index
     * 1.
     */
    private class TeamAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final int VIEW_TYPE_HEAD = 0;
        private final int VIEW_TYPE_ITEM = 1;
        
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTeamHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
           bindTeamHolder(holder, position);
        }

        public ItemViewHolder createTeamHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return ItemViewHolder.create(getLayoutInflater().inflate(
                            R.layout.activity_photography_trip_shoot_package_detail_sub_team_head, parent, false), viewType);
                 case VIEW_TYPE_ITEM:
                     return ItemViewHolder.create(getLayoutInflater().inflate(
                            R.layout.activity_photography_main_team_item, parent, false), viewType);
            }
            // Returns null for unknown view types; getItemViewType only ever returns 0 or 1.
            return null;
        }

        @SuppressWarnings("deprecation")
        public void bindTeamHolder(ItemViewHolder holder, int position) {
            if(holder.position != VIEW_TYPE_ITEM) {
                return;
            }
            // Item rows get 20dp side margins, applied only when the parent supplied
            // margin-capable layout params.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
                int margin = DensityUtil.dpToPx(PhotographyPackageDetailActivity.this, 20);
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                holder.itemView.setLayoutParams(layoutParams);
            }
            // position 0 is the header row
            final MiniPhotoTeam team = photoPackage.getPhotoTeams().get(position-1);
            holder.getStyledTextView(R.id.photography_main_team_item_avatar).setImageUrl(team.getPhotographer().getHeadImgFileName());
            holder.setText(R.id.photography_main_team_item_name, team.getPhotographer().getName());
            holder.setText(R.id.photography_main_team_item_book, "订单 " + team.getOrderCount());
            holder.setText(R.id.photography_main_team_item_praise, "好评 " + team.getGoodCommentCount());
            holder.setText(R.id.photography_main_team_item_price, "￥" + team.getServicePrice());
            
            TextView grade = holder.getTextView(R.id.photography_main_team_item_grade);
            // Wraps the grade badge's existing background with the colour PhotographyTeamAdapter
            // picks for the team's level.
            grade.setBackgroundDrawable(new ColorTransitionDrawable(grade.getBackground(), PhotographyTeamAdapter.getLevelColor(team.getPhotographerLevel())));
            grade.setText(formatGrade(team.getTotalGrade()));
            
            holder.setText(R.id.photography_main_team_item_level, team.getPhotographerLevel().getName());
            // The click hands the bound team object to the team detail screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotographyTeamDetailActivity.start(PhotographyPackageDetailActivity.this, team, true);
                }
            });
        }
        
        @Override
        public int getItemCount() {
            return (photoPackage.getPhotoTeams() == null ? 0 : photoPackage.getPhotoTeams().size()) + 1;
        }
        
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEAD : VIEW_TYPE_ITEM;
        }
        /**
         * Formats the grade with its first character at 13dp and the rest at 11dp; 4.8 renders "4"
         * large and ".8" small, and 5 becomes "5.0" through String.valueOf.
         */
        private Spannable formatGrade(double grade) {
            SpannableString ss = new SpannableString(String.valueOf(grade));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            ss.setSpan(ass, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(11, true);
            ss.setSpan(ass2, 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }
}
