/*
 * Shows one trip-shoot city: it fetches the city by the id passed in the intent, fills the header,
 * ratings, photographer grid, store details and comment list, and then asks for the size of every
 * guest-work and store photo. As each size event arrives, its width-to-height ratio is stored in a
 * shared map keyed by the image URL. The guest-work and store galleries are built only from the
 * event handler, because their views read those ratios. A tab bar and the content scroll view keep
 * each other in sync: tapping a tab scrolls to a section header, and manual scrolling highlights
 * the tab whose section is on screen.
 */
package com.selnoto.android.ui.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.AspectRatioImageView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.ItemViewFactory2;
import com.selnoto.android.component.ScrollStopDetector;
import com.selnoto.android.model.ImageInfoModel;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes.ImageUploadResult;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.UnkownTabView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.TripCityIntroDialog;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides hosting the page, the activity listens for tab taps through onItemSelected, which drives
 * the scroll view to the matching section header.
 */
public class TripShootCityActivity extends BaseActivity implements UnkownTabView.OnItemSelectListener {

    /**
     * Request code for the login screen; onActivityResult matches it to open customer service once
     * the user has logged in.
     */
    private static final int REQUEST_LOGIN = 0;


    //头部模块
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.appbar_layout)
    AppBarLayout mAppbarLayout;
    @BindView(R.id.iv_city)
    ImageView mIvCity;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_english_name)
    TextView mTvEnglishName;
    @BindView(R.id.tv_intro)
    TextView mTvIntro;
    @BindView(R.id.rate_food)
    GradeProgressView mRateFood;
    @BindView(R.id.rate_consume)
    GradeProgressView mRateConsume;
    @BindView(R.id.rate_scenery)
    GradeProgressView mRateScenery;
    @BindView(R.id.rate_relax)
    GradeProgressView mRateRelax;
    @BindView(R.id.ll_intro_area)
    LinearLayout mLlIntroArea;

    @BindView(R.id.tab_view)
    UnkownTabView mTabView;
    @BindView(R.id.sv_content)
    NestedScrollView mSvContent;


    //客照模块
    @BindView(R.id.tv_guestwork_header)
    TextView mTvGuestWorkHeader;
    @BindView(R.id.ll_guest_works)
    LinearLayout mLlGuestWorks;
    @BindView(R.id.fl_guest_work_more)
    FrameLayout mFlGuestWorkMore;

    //摄影师模块
    @BindView(R.id.tv_photographer_header)
    TextView mTvPhotographerHeader;
    @BindView(R.id.rv_photographers)
    RecyclerView mRvPhotographers;

    //体验店模块
    @BindView(R.id.tv_store_header)
    TextView mTvStoreHeader;
    @BindView(R.id.rv_store)
    RecyclerView mRvStore;
    @BindView(R.id.tv_store_address)
    TextView mTvStoreAddress;
    @BindView(R.id.tv_store_phone)
    TextView mTvStorePhone;
    @BindView(R.id.tv_business_hours)
    TextView mTvBusinessHours;

    //评价模块
    @BindView(R.id.tv_comment_header)
    TextView mTvCommentHeader;
    @BindView(R.id.tv_total_grade)
    TextView mTvTotalGrade;
    @BindView(R.id.tv_comment_count)
    TextView mTvCommentCount;
    @BindView(R.id.tv_good_comment_percent)
    TextView mTvPercent;
    @BindView(R.id.ll_city_comments)
    ListLinearLayout mLlCityComments;


    /**
     * Number of guest-work photos added when the galleries are first built; the "more" button
     * appends photos from this index up to the end of the list.
     */
    private final int previewCount = 6;
    private MiniPhotoTripCity tripCity;
    /**
     * Read from the "cityId" extra in initViews, falling back to -1 when the extra is missing, and
     * formatted into the city request URL.
     */
    private int cityId;
    //客照和体验店照片的长宽比记录缓存
    private Map<String, Float> imageRatios;
    // Size requests of the current city still to answer.
    private int pendingImageCount;
    private LoadingDialog loadingDialog;
    /**
     * Set on every tab tap and cleared only when the scroll detector reports that scrolling has
     * stopped.
     */
    private boolean isTabScrolling; //是否点击tab后导致的滚动


    /**
     * Each suffix is appended to a base URL or file name to request a thumbnail variant instead of
     * the full image.
     */
    public final String serviceImageSuffix = "-app.mall.service.jpg"; //客照的缩略图
    public final String workImageSuffix = "-app.mall.work.jpg"; //城市头图的缩略图
    public final String feedImageSuffix = "-app.f.jpg"; //用户评论的缩略图

    /**
     * Entry point for other screens; the only input is the city id, and everything else is loaded
     * over the network after launch.
     */
    public static void start(Context context, int cityId) {
        Intent intent = new Intent(context, TripShootCityActivity.class);
        intent.putExtra("cityId", cityId);
        context.startActivity(intent);
    }

    /**
     * Views must be bound before initViews runs, because initViews configures the bound toolbar,
     * app bar and scroll view, and loadCity expects those listeners to be in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_city);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        loadCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up listeners and the loading dialog only; no city data exists yet, so everything
     * data-driven waits for loadCity's callback.
     */
    private void initViews() {
        cityId = getIntent().getIntExtra("cityId", -1);
        imageRatios = new HashMap<>();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        //titlebar
        mToolbar.setTitle("");
        ColorTransitionDrawable backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black_light));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Posted so the title's left edge is measured after layout. Copying that left offset into
        // the right margin gives equal space on both sides, which centres the title despite the
        // back icon.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                //进行居中
                ((Toolbar.LayoutParams) mTvTitle.getLayoutParams()).rightMargin = mTvTitle.getLeft();
                mTvTitle.requestLayout();
            }
        });

        //监听AppBarLayout滚动，用于显示标题和渐隐简介区域
        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                //改变titlebar
                if (Math.abs(i) == mAppbarLayout.getTotalScrollRange()) {
                    mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    mTvTitle.setVisibility(View.GONE);
                }

                // Example: with a total scroll range of 300 and an offset of -150, percent is 0.5
                // and the intro fades to half opacity; at -300 it is fully transparent and the
                // title above becomes visible.
                float percent = (float) Math.abs(i) / (float) mAppbarLayout.getTotalScrollRange();
                mLlIntroArea.setAlpha(1f - percent);
            }
        });

        // The listener both maps the scroll position to a tab and, through the stop callback, ends
        // the tab-driven scroll state.
        mSvContent.setOnScrollChangeListener(new ScrollStopDetector() {

            @Override
            public void onScrollStopped() {
                super.onScrollStopped();
                isTabScrolling = false;
            }

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);

                //由于点击tab会导致滚动，和手动滚动一样会调用这个回调.点击tab导致的滚动器滚动结束前手动触摸屏幕，也不用更新
                if (isTabScrolling && isScrolling())
                    return;


                // Comparisons are strict, so a scrollY exactly equal to a header's top, or above
                // the guest-work header, leaves the current selection unchanged. Header tops are
                // read on each callback, so they follow changes in layout height such as gallery
                // growth.
                if (scrollY > mTvGuestWorkHeader.getTop() && scrollY < mTvPhotographerHeader.getTop()) {
                    mTabView.setSelect(0);
                } else if (scrollY > mTvPhotographerHeader.getTop() && scrollY < mTvStoreHeader.getTop()) {
                    mTabView.setSelect(1);
                } else if (scrollY > mTvStoreHeader.getTop() && scrollY < mTvCommentHeader.getTop()) {
                    mTabView.setSelect(2);
                } else if (scrollY > mTvCommentHeader.getTop()) {
                    mTabView.setSelect(3);
                }
            }
        });

        // Tab positions 0 to 3 must stay in the same order as the sections, because both
        // onItemSelected and the scroll listener use these indices.
        mTabView.setData(new String[]{"客照", "摄影师", "体验店", "评价"}, null);
        mTabView.setOnItemSelectListener(this);
    }

    /**
     * A null result is dropped, which leaves tripCity null; the click handlers that check tripCity
     * rely on this to ignore taps before the city arrives.
     */
    private void loadCity() {
        HttpClient.getInstance().get(String.format(ApiUrls.tripCityByIdUrl, cityId), new JsonCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {

            @Override
            public void onSuccess(MiniPhotoTripCity result) {
                // On success the city is bound first and the size requests are sent afterwards, so
                // the galleries that need those sizes are built later, from onImageInfoEvent.
                if (result == null) {
                    onFailure(null, null);
                    return;
                }
                tripCity = result;
                bindCity();
                //开始预加载
                preloadImages();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                loadingDialog.dismiss();
                CustomToast.show(TripShootCityActivity.this, "加载失败");
            }
        });
    }

    /**
     * 提前加载客照和体验店照片, 获得其长宽比以进行尺寸冷静的布局
     */
    private void preloadImages() {
        //客照+体验店照片
        List<MiniImage> images = new ArrayList<>();
        // Only the first guest-work entry's images are used, both here and in every gallery and
        // click path below.
        if (tripCity.getGuestWorks() != null && !tripCity.getGuestWorks().isEmpty() && tripCity.getGuestWorks().get(0).getImages() != null) {
            images.addAll(tripCity.getGuestWorks().get(0).getImages());
        }
        if (tripCity.getExperienceStore().getImages() != null) {
            images.addAll(tripCity.getExperienceStore().getImages());
        }

        if (images.isEmpty()) {
            bindGalleries();
            loadingDialog.dismiss();
            return;
        }

        // Guest-work images come first and store images after them, and one request is sent per
        // image. The second argument is true only for the final image in the combined list.
        pendingImageCount = images.size();
        for (int i = 0; i < images.size(); i++) {
            MiniImage image = images.get(i);
            ApiRequests.loadImageInfo(image.getUrl(), i == images.size() - 1, createdCount.get());
        }
    }

    private void bindCity() {
        // An empty URL is passed when the city has no shade image file name, so the loader gets a
        // non-null string.
        String serviceHeadImageUrl = tripCity.getShadeImgFileName() != null ? tripCity.getShadeImgFileName() + workImageSuffix : "";
        GlideImageLoader.loadImage(this, serviceHeadImageUrl, mIvCity);
        mTvName.setText(tripCity.getName());
        mTvEnglishName.setText(tripCity.getCode().toUpperCase());
        mTvIntro.setText(tripCity.getDescription());

        //各项评分
        mRateFood.setGrade(tripCity.getFoodScore());
        mRateConsume.setGrade(tripCity.getShoppingScore());
        mRateScenery.setGrade(tripCity.getScenicScore());
        mRateRelax.setGrade(tripCity.getLeisureScore());
        mTvTitle.setText(tripCity.getName());

        // Hides the "more" button when there are no guest works, or when the first entry fits
        // within previewCount; for example, 6 images hide it and 7 keep it.
        if (tripCity.getGuestWorks() == null || tripCity.getGuestWorks().isEmpty() || tripCity.getGuestWorks().get(0).getImages() == null || tripCity.getGuestWorks().get(0).getImages().size() <= previewCount) {
            mFlGuestWorkMore.setVisibility(View.GONE);
        }

        // Two-column grid; PhotographerAdapter trims its count to an even number so the last row
        // is never half empty.
        mRvPhotographers.setLayoutManager(new GridLayoutManager(this, 2));
        mRvPhotographers.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(15).setMiddleSpacing(0).setLastSpacing(0));
        mRvPhotographers.setAdapter(new PhotographerAdapter());

        mTvStoreAddress.setText(tripCity.getExperienceStore().getAddress());
        mTvStorePhone.setText("4006-808-333");
        mTvBusinessHours.setText(tripCity.getExperienceStore().getWorkTime());

        // Formats the total grade to one decimal, for example 4.75 becomes "4.8" under the default
        // locale's rounding.
        mTvTotalGrade.setText(String.format("%.1f", tripCity.getTotalGrade()));
        mTvCommentCount.setText("" + (tripCity.getTeamComments() == null ? 0 : tripCity.getTeamComments().size()));
        mTvPercent.setText("" + tripCity.getGradePercent());
        mLlCityComments.setAdapter(new CommentAdapter());
    }

    /**
     * Runs once every size request has answered, because addGuestWorkView reads a ratio for
     * every guest-work image and StorePhotoAdapter reads one per store image.
     */
    private void bindGalleries() {
        int count = 0;
        if (tripCity.getGuestWorks() != null && !tripCity.getGuestWorks().isEmpty() && tripCity.getGuestWorks().get(0).getImages() != null) {
            // Takes the smaller of the image count and previewCount, so 4 images add 4 views and 9
            // images add 6.
            count = tripCity.getGuestWorks().get(0).getImages().size() <= previewCount ? tripCity.getGuestWorks().get(0).getImages().size() : previewCount;
        }
        for (int i = 0; i < count; i++) {
            MiniImage image = tripCity.getGuestWorks().get(0).getImages().get(i);
            View view = addGuestWorkView(mLlGuestWorks, image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the full guest-work list, using the tapped image's
                    // position in it, so the viewer can page past the six previews.
                    ImageDetailActivity.startWithImages(TripShootCityActivity.this, tripCity.getGuestWorks().get(0).getImages(), tripCity.getGuestWorks().get(0).getImages().indexOf(image));
                }
            });
        }

        // The store strip is hidden when there are no store images; otherwise it becomes a
        // horizontal list with spacing between photos.
        if (tripCity.getExperienceStore().getImages() == null) {
            mRvStore.setVisibility(View.GONE);
        } else {
            mRvStore.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRvStore.addItemDecoration(new DefaultItemDecoration(this).setSpacing(5));
            mRvStore.setAdapter(new StorePhotoAdapter());
        }
    }

    /**
     * Builds a full-width image whose height follows the cached ratio, so the column is laid out
     * at its final height before the thumbnail loads. Appends it to the parent and returns it so
     * the caller can attach a click listener.
     */
    private View addGuestWorkView(ViewGroup parent, MiniImage image) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AspectRatioImageView imageView = new AspectRatioImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The ratio is looked up by the raw URL, while the thumbnail is loaded from the URL plus
        // the service suffix.
        // An image whose size could not be read has no ratio and keeps the view's own measuring.
        Float ratio = imageRatios.get(image.getUrl());
        if (ratio != null) {
            imageView.setAspectRatio(ratio);
        }
        GlideImageLoader.loadImage(this, image.getUrl() + serviceImageSuffix, imageView);

        parent.addView(imageView, layoutParams);
        return imageView;
    }


    @OnClick({R.id.tv_intro, R.id.fl_guest_work_more, R.id.tv_more_photographer, R.id.fl_service})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_intro:
                new TripCityIntroDialog(this, R.style.NormalFullDialog, tripCity).show();
                break;
            case R.id.fl_guest_work_more:
                // Returns until the city is loaded and every guest-work and store image size has
                // answered. Example: 10 guest works and 3 store images need 13 answers, after which
                // images 6 to 9 are appended.
                if (tripCity == null || pendingImageCount > 0)
                    return;
                //将剩余的客照加入进去
                for (int i = previewCount; i < tripCity.getGuestWorks().get(0).getImages().size(); i++) {
                    // The index is copied into a local so that each listener captures its own
                    // position rather than the loop variable.
                    int position = i;
                    addGuestWorkView(mLlGuestWorks, tripCity.getGuestWorks().get(0).getImages().get(i)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageDetailActivity.startWithImages(TripShootCityActivity.this, tripCity.getGuestWorks().get(0).getImages(), position);
                        }
                    });
                }
                mFlGuestWorkMore.setVisibility(View.GONE);
                break;
            case R.id.tv_more_photographer:
                // Opens the photographer list with a null second argument, without passing this
                // city.
                TripShootPhotographerActivity.start(this, null);
                break;


            case R.id.fl_service:
                if (tripCity == null)
                    return;
                // Logged-in users go straight to customer service; otherwise login is launched for
                // a result, and onActivityResult continues the flow on success.
                if (DalneLixApplicationLike.isLogin()) {
                    openCustomerService();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_LOGIN);
                }
                break;
        }
    }

    /**
     * Raises the flag before starting the smooth scroll, so the scroll callbacks it triggers do
     * not reselect tabs while the animation is running.
     */
    @Override
    public void onItemSelected(int position) {
        isTabScrolling = true;
        switch (position) {
            case 0:
                mSvContent.smoothScrollTo(0, mTvGuestWorkHeader.getTop());
                break;
            case 1:
                mSvContent.smoothScrollTo(0, mTvPhotographerHeader.getTop());
                break;
            case 2:
                mSvContent.smoothScrollTo(0, mTvStoreHeader.getTop());
                break;
            case 3:
                mSvContent.smoothScrollTo(0, mTvCommentHeader.getTop());
                break;
        }

    }

    /**
     * Only a successful return from the login screen opens customer service; a cancelled login and
     * other request codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    openCustomerService();
                }
                break;
        }
    }

    private void openCustomerService() {
        CustomerServiceActivity.start(this, ServiceSource.tripCity, tripCity, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageInfoEvent(ImageUploadResult result) {
        // Events whose tag is not this activity's requestTag object are ignored, so size results
        // for other screens' requests never reach the ratio map.
        if (result.position != createdCount.get())
            return;

        if (result.isSuccess()) {
            ImageInfoModel imageInfo = result.image;
            int width = imageInfo.width;
            int height = imageInfo.height;
            // Example: a 1200 by 800 image stores a ratio of 1.5 under its URL; failed results
            // store nothing.
            imageRatios.put(result.path, (float) width / (float) height);
        }

        // The galleries are built, and the loading dialog dismissed, once every size request has
        // answered, whether it succeeded or failed. Posting the dismissal lets the newly added
        // views go through a layout pass first.
        if (--pendingImageCount == 0) {
            bindGalleries();
            mSvContent.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Takes the list of teams from the loaded city, so it can only be created after tripCity is
     * set, as it is in bindCity.
     */
    private class PhotographerAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {

        public PhotographerAdapter() {
            super(TripShootCityActivity.this, tripCity.getTripTeams());
        }

        @Override
        public int getItemCount() {
            // Rounds the count down to an even number, for example 5 teams show 4, which fills
            // complete rows in the two-column grid.
            return items == null ? 0 : items.size() / 2 * 2;
        }


        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTeam team, int position) {
            ImageView workImage = holder.getImageView(R.id.iv_work);
            GlideImageLoader.loadImage(TripShootCityActivity.this, team.getCoverImgFileName4Works(), workImage);
            holder.getTextView(R.id.tv_name).setText(team.getPhotographer().getName());
            holder.getTextView(R.id.tv_book_count).setText(String.format("预约 %d", team.getOrderCount()));
            holder.getTextView(R.id.tv_positive_comment_count).setText(String.format("好评 %d", team.getGoodCommentCount()));
            ImageView avatar = holder.getImageView(R.id.iv_avatar);
            GlideImageLoader.loadImageNoPlaceholder(TripShootCityActivity.this, team.getPhotographer().getHeadImgFileName(), avatar);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTeam team, int position) {
            PhotographyTeamDetailActivity.start(TripShootCityActivity.this, team, false);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_trip_shoot_city_photographer;
        }

    }

    /**
     * Shows the store photos in a horizontal strip, with each photo's width computed from its
     * cached ratio.
     */
    private class StorePhotoAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindStorePhoto(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View contentView = getLayoutInflater().inflate(R.layout.item_trip_shoot_city_store_photo, parent, false);
            return ItemViewHolder.create(contentView, viewType);
        }

        /**
         * Each photo opens the viewer on the full list of store photos at its own position.
         */
        public void bindStorePhoto(ItemViewHolder holder, final int position) {
            final MiniImage image = tripCity.getExperienceStore().getImages().get(position);
            Float ratio = imageRatios.get(image.getUrl());
            ImageView imageView = (ImageView) holder.getView(R.id.iv_photo);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The height comes from the item layout, and the width is derived from the ratio; for
            // example, a 100 px height and a ratio of 1.5 give a width of 150 px. A photo whose
            // size could not be read keeps the layout's width.
            if (ratio != null)
                layoutParams.width = (int) (layoutParams.height * ratio);
            GlideImageLoader.loadImage(TripShootCityActivity.this, ImageUtil.indexThumbUrl(image.getUrl()), imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetailActivity.startWithImages(TripShootCityActivity.this, tripCity.getExperienceStore().getImages(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tripCity.getExperienceStore().getImages().size();
        }
    }

    /**
     * Inflates a new view for each comment on every call, so any state set on a view (expanded
     * text, raised like count) lives only on that view and on the comment object.
     */
    private class CommentAdapter extends ItemViewFactory2 {

        @Override
        public int getCount() {
            return tripCity.getTeamComments() == null ? 0 : tripCity.getTeamComments().size();
        }

        @Override
        public View newView(ViewGroup parent, int position) {
            // The comment is final so the like and image click handlers below can capture it.
            final MiniPhotoTeamComment comment = tripCity.getTeamComments().get(position);
            View contentView = getLayoutInflater().inflate(R.layout.item_trip_shoot_city_comment, parent, false);

            AvatarImageView avatarImageView = (AvatarImageView) contentView.findViewById(R.id.iv_user);
            TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
            TextView tvGrade = (TextView) contentView.findViewById(R.id.tv_total_grade);
            final TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
            final TextView tvExpandContent = (TextView) contentView.findViewById(R.id.tv_expand);
            final TextView tvUpcount = (TextView) contentView.findViewById(R.id.tv_like_count);
            TextView tvDate = (TextView) contentView.findViewById(R.id.tv_date);
            RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.fl_photos);
            ImageView niceImageView = (ImageView) contentView.findViewById(R.id.iv_nice_comment);

            niceImageView.setVisibility(comment.isSticky() ? View.VISIBLE : View.GONE);
            tvUpcount.setText(comment.getUpCount() + "");
            tvGrade.setText(comment.getTotalGrade() + "");
            // Each tap posts the comment id to the like endpoint; the result decides whether the
            // count changes.
            tvUpcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(comment.getId()));
                    HttpClient.getInstance().post(ApiUrls.photoTeamCommentAddUpCountUrl, params, new JsonCallback<Integer>(Integer.class) {
                        @Override
                        public void onSuccess(Integer result) {
                            // A result of 0 is treated as a refused like and shows the limit
                            // message. Any other value increases the local count by one, rather
                            // than using the returned number, and switches to the pink icon.
                            if (result == 0) {
                                CustomToast.show(TripShootCityActivity.this, "24小时内只能点赞一次哦~");
                            } else {
                                comment.setUpCount(comment.getUpCount() + 1);
                                tvUpcount.setText(comment.getUpCount() + "");
                                tvUpcount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_up_pink, 0, 0, 0);
                            }
                        }
                    });
                }
            });

            if (comment.getMiniCustomer() != null) {
                avatarImageView.setImageUrl(comment.getMiniCustomer().getHeadImageFileName());
                tvName.setText(comment.getMiniCustomer().getName());
            }
            tvDate.setText(DateUtils.formatMillis(comment.getCreateTime().getTime(), "yyyy-MM-dd"));
            tvContent.setText(comment.getContent());
            // Line count is known only after layout, so the check waits for the first pre-draw.
            tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the check run once; the later setMaxLines
                    // calls would otherwise trigger it again on the next draw.
                    tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Longer comments are clamped to three lines, and the expand button toggles
                    // between three lines and unlimited lines. Shorter comments hide the button
                    // entirely.
                    if (tvContent.getLineCount() > 3) {
                        tvContent.setMaxLines(3);
                        tvExpandContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tvContent.getMaxLines() > 3) {
                                    tvContent.setMaxLines(3);
                                    tvExpandContent.setText("展开");
                                } else {
                                    tvContent.setMaxLines(Integer.MAX_VALUE);
                                    tvExpandContent.setText("收起");
                                }
                            }
                        });
                    } else {
                        tvExpandContent.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // Hides the photo area when the comment has no images; otherwise adds square
            // thumbnails of equal weight side by side.
            if (comment.getImages() == null || comment.getImages().isEmpty()) {
                imageLayout.setVisibility(View.GONE);
            } else {
                LinearLayout photosLayout = (LinearLayout) contentView.findViewById(R.id.ll_photos);
                for (final MiniImage image : comment.getImages()) {
                    // Stops adding views once five are present, although the loop still walks the
                    // remaining images.
                    if (photosLayout.getChildCount() < 5) {//最多显示5张
                        AspectRatioImageView imageView = new AspectRatioImageView(TripShootCityActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        // The image at list index 4, which is the fifth and last one shown, gets
                        // no right margin, so the row ends flush; the others get a 5 dp gap.
                        if (comment.getImages().indexOf(image) != 4) {
                            layoutParams.rightMargin = DensityUtil.dpToPxGlobal(5);
                        }

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setAspectRatio(1);
                        GlideImageLoader.loadImage(TripShootCityActivity.this, image.getUrl() + feedImageSuffix, imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageDetailActivity.startWithImages(TripShootCityActivity.this, comment.getImages(), comment.getImages().indexOf(image));
                            }
                        });
                        photosLayout.addView(imageView, layoutParams);
                    }
                }

                TextView tvCount = (TextView) contentView.findViewById(R.id.tv_count);
                // Compares against the layout's weightSum from XML, not the number of views added;
                // the total count is shown only when there are more images than that.
                if (comment.getImages().size() <= photosLayout.getWeightSum()) {
                    tvCount.setVisibility(View.GONE);
                } else {
                    tvCount.setText(comment.getImages().size() + "");
                }
            }

            return contentView;
        }
    }

}
