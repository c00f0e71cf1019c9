/*
 * Shows one travel-photography city. It reads a city id from the launching intent, requests the
 * city record and fills the header, ratings, photographer grid, store details and comment list. It
 * then requests the size of every guest-work and store image, so those image views can be sized
 * before they are built. The loading dialog is shown before the city request and dismissed only
 * after the last image size answers and the guest works are bound. The four-tab strip and the
 * nested scroll view drive each other: picking a tab scrolls to a section header, and scrolling by
 * hand selects the tab for the visible section. The online-consult button needs a login and
 * resumes through onActivityResult.
 */
package com.selnoto.android.activity.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.widget.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.LinearListAdapter;
import com.selnoto.android.component.ScrollStopDetector;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.GradeProgressView;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.ui.UnkownTabView;
import com.selnoto.android.ui.dialog.LoadingDialog;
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

/**
 * Implements the tab listener so that selections on mTabView, registered in initViews, arrive in
 * onItemSelect.
 */
public class TripShootCityActivity extends BaseActivity implements UnkownTabView.OnItemSelectListener {
    /**
     * Request code handed to the login screen; onActivityResult matches it to continue into online
     * consult after a successful login.
     */
    private static final int REQUEST_LOGIN = 0;

    /**
     * Number of guest-work images built up front; the rest are appended by the more button, whose
     * loop starts from this count.
     */
    private final int maxPreviewCount = 6;

    /**
     * URL suffixes for different display sizes: guest-work views use serviceImageSuffix, the city
     * header uses workImageSuffix and comment thumbnails use feedImageSuffix.
     */
    public final String serviceImageSuffix = "-app.mall.service.jpg";
    public final String workImageSuffix = "-app.mall.work.jpg";
    public final String feedImageSuffix = "-app.f.jpg";

    @BindView(R.id.appbar_layout)
    AppBarLayout mAppbarLayout;
    @BindView(R.id.iv_city)
    NetworkKeepDraweeView mIvCity;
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
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ll_guest_works)
    LinearLayout mLlGuestWorks;
    @BindView(R.id.rv_photographers)
    RecyclerView mRvPhotographers;
    @BindView(R.id.fl_guest_work_more)
    FrameLayout mFlGuestWorkMore;
    @BindView(R.id.rv_store)
    RecyclerView mRvStore;
    @BindView(R.id.tv_total_grade)
    TextView mTvTotalGrade;
    @BindView(R.id.tv_comment_count)
    TextView mTvCommentCount;
    @BindView(R.id.tv_good_comment_percent)
    TextView mTvPercent;
    @BindView(R.id.ll_city_comments)
    ListLinearLayout mLlCityComments;
    @BindView(R.id.sv_content)
    NestedScrollView mSvContent;
    @BindView(R.id.tab_view)
    UnkownTabView mTabView;
    @BindView(R.id.tv_guestwork_header)
    TextView mTvGuestWorkHeader;
    @BindView(R.id.tv_photographer_header)
    TextView mTvPhotographerHeader;
    @BindView(R.id.tv_store_header)
    TextView mTvStoreHeader;
    @BindView(R.id.tv_comment_header)
    TextView mTvCommentHeader;
    @BindView(R.id.tv_store_address)
    TextView mTvStoreAddress;
    @BindView(R.id.tv_store_phone)
    TextView mTvStorePhone;
    @BindView(R.id.tv_business_hours)
    TextView mTvBusinessHours;
    /**
     * Fades out as the app bar collapses, driven by the offset listener in initViews.
     */
    @BindView(R.id.ll_intro_area)
    LinearLayout mLlIntroArea;

    /**
     * Null until the city request succeeds; the click handlers for the more button and the service
     * button check it before use.
     */
    private MiniPhotoTripCity city;
    /**
     * Taken from the "cityId" extra written by start, or -1 when the extra is missing.
     */
    private int cityId;
    /**
     * Width divided by height for each image, keyed by image URL. It is filled by parallel
     * responses, and its size is compared with the number of requested images to detect when all
     * have arrived.
     */
    private Map<String, Float> imageRatios;

    private LoadingDialog loadingDialog;

    /**
     * True from a tab pick until the scroll view reports that scrolling stopped; while set, the
     * scroll listener does not change the selected tab.
     */
    private boolean tabSelecting;

    /**
     * Only entry point shown; the id travels as the "cityId" extra that initViews reads back.
     */
    public static void start(Context context, int cityId) {
        Intent intent = new Intent(context, TripShootCityActivity.class);
        intent.putExtra("cityId", cityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_city);
        // Binding must come before initViews, which configures the bound views straight away.
        ButterKnife.bind(this);

        initViews();

        // Called after initViews because it shows the loading dialog created there and relies on
        // the listeners already being attached.
        loadCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    private void initViews() {
        EventTracker.track(this, "旅拍城市-进入");

        cityId = getIntent().getIntExtra("cityId", -1);
        imageRatios = new HashMap<>();

        loadingDialog = new LoadingDialog(this);

        mToolbar.setTitle("");
        // Wraps the back arrow in a tinted drawable so it uses the light black text colour.
        TintedDrawable navIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), -1, getResources().getColor(R.color.text_black_light));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(navIcon);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Mirror the left offset on the right so the title stays centred
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                ((Toolbar.LayoutParams) mTvTitle.getLayoutParams()).rightMargin = mTvTitle.getLeft();
                // The post delays this until after the first layout, when getLeft includes the
                // navigation icon's width; requestLayout then applies the changed margin.
                mTvTitle.requestLayout();
            }
        });

        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title shows only when the bar is fully collapsed, that is, when the offset's
                // magnitude equals the whole scroll range.
                if (Math.abs(verticalOffset) == mAppbarLayout.getTotalScrollRange()) {
                    mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    mTvTitle.setVisibility(View.GONE);
                }
                // Collapse fraction from 0 to 1; with a range of 300 and an offset of -150 the
                // intro area sits at 0.5 opacity, and at -300 it is invisible.
                float alpha = (float) Math.abs(verticalOffset) / mAppbarLayout.getTotalScrollRange();
                mLlIntroArea.setAlpha(1 - alpha);
            }
        });

        mSvContent.setOnScrollChangeListener(new ScrollStopDetector() {
            @Override
            public void onScrollStopped() {
                super.onScrollStopped();
                Log.d("scroll", "stoped");
                // Clearing the flag here lets later manual scrolls drive the tabs again.
                tabSelecting = false;
            }

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                // Skip tab syncing while a tab-triggered smooth scroll is running
                if (!tabSelecting || !isScrolling()) {
                    Log.d("scroll", "time:" + System.currentTimeMillis() + "scrollY:" + scrollY + " oldScrollY:" + oldScrollY);
                    // Comparisons are strict, so a scrollY exactly at a header top, or above the
                    // first header, leaves the tab unchanged. With headers at 400, 900, 1500 and
                    // 2100, a scrollY of 1000 selects tab 1.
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
            }
        });

        // Tab order must match the indices in onItemSelect and the order of the section headers in
        // the layout.
        mTabView.setTabs(new String[]{"客照", "摄影师", "体验店", "评价"}, null);
        mTabView.setOnItemSelectListener(this);
    }

    /**
     * Shows the loading dialog, then requests the city by id; a null body is routed to the same
     * onFailure as a failed request.
     */
    private void loadCity() {
        loadingDialog.show();
        ApiClient.request("/tripCity/" + cityId, null, new ApiCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                ToastUtil.show(TripShootCityActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(MiniPhotoTripCity miniPhotoTripCity) {
                onCityLoaded(miniPhotoTripCity);
            }

            public void onCityLoaded(MiniPhotoTripCity miniPhotoTripCity) {
                if (miniPhotoTripCity == null) {
                    onFailure();
                } else {
                    // The field is set before bindCity because bindCity and every adapter read
                    // city directly.
                    city = miniPhotoTripCity;
                    bindCity();
                    // Image sizes are requested only once the city is known, since the list of
                    // images comes from it.
                    loadImageRatios();
                }
            }
        });
    }

    // Fetches every image's size; the image views are built once all ratios are known
    private void loadImageRatios() {
        List<MiniImage> images = new ArrayList<>();
        // Only the first guest work's images are used, the same get(0) list that bindGuestWorks
        // and the more button read.
        if (city.getGuestWorks() != null && !city.getGuestWorks().isEmpty() && city.getGuestWorks().get(0).getImages() != null) {
            images.addAll(city.getGuestWorks().get(0).getImages());
        }
        if (city.getExperienceStore().getImages() != null) {
            images.addAll(city.getExperienceStore().getImages());
        }
        if (!images.isEmpty()) {
            // One request per image, all in flight together, so responses can arrive in any order;
            // completion is detected by counting entries in imageRatios.
            for (final MiniImage image : images) {
                // Appending "?imageInfo" to the image URL returns a map that holds the image's
                // width and height.
                ApiClient.request(image.getUrl() + "?imageInfo", null, new ApiCallback<Map>(Map.class) {
                    @Override
                    public void onFailure() {
                        // A size that could not be read is kept as null, so the images are still
                        // bound once every request has answered.
                        imageRatios.put(image.getUrl(), null);
                        onAnswered();
                    }

                    @Override
                    public void onSuccess(Map map) {
                        onImageInfo(map);
                    }

                    public void onImageInfo(Map map) {
                        int width = (int) map.get("width");
                        int height = (int) map.get("height");
                        // For example, 1200 by 800 stores 1.5 under the image's URL.
                        imageRatios.put(image.getUrl(), (float) width / height);
                        onAnswered();
                    }

                    private void onAnswered() {
                        // Only the response that completes the map triggers binding, so
                        // bindGuestWorks runs once, with every answer in.
                        if (imageRatios.size() == images.size()) {
                            bindGuestWorks();

                            // Posting the dismissal queues it behind the layout work caused by the
                            // views just added.
                            mSvContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            bindGuestWorks();
            loadingDialog.dismiss();
        }
    }

    private void bindCity() {
        // The header uses the shade image name plus the work suffix; when the name is missing, the
        // suffix is not appended.
        mIvCity.loadImage(city.getShadeImgFileName() == null ? "" : city.getShadeImgFileName() + workImageSuffix);
        mTvName.setText(city.getName());
        // The city code, upper-cased, serves as the English name line.
        mTvEnglishName.setText(city.getCode().toUpperCase());
        mTvIntro.setText(city.getDescription());
        mRateFood.setGrade(city.getFoodScore());
        mRateConsume.setGrade(city.getShoppingScore());
        mRateScenery.setGrade(city.getScenicScore());
        mRateRelax.setGrade(city.getLeisureScore());
        mTvTitle.setText(city.getName());

        // The more button is hidden when there are no guest works or the first one has at most six
        // images, because bindGuestWorks then shows them all; with 9 images it stays visible for
        // the remaining 3.
        if (city.getGuestWorks() == null || city.getGuestWorks().isEmpty() || city.getGuestWorks().get(0).getImages() == null || city.getGuestWorks().get(0).getImages().size() <= maxPreviewCount) {
            mFlGuestWorkMore.setVisibility(View.GONE);
        }

        // Two-column grid; PhotographerAdapter trims the item count to full rows.
        mRvPhotographers.setLayoutManager(new GridLayoutManager(this, 2));
        mRvPhotographers.addItemDecoration(new ItemDecoration(this).setGridSpacing(15).setEdgeVertical(0).setEdgeHorizontal(0));
        mRvPhotographers.setAdapter(new PhotographerAdapter());

        mTvStoreAddress.setText(city.getExperienceStore().getAddress());
        mTvStorePhone.setText("4000-000-000");
        mTvBusinessHours.setText(city.getExperienceStore().getWorkTime());

        // One decimal place, so a grade of 4.66 is shown as 4.7.
        mTvTotalGrade.setText(String.format("%.1f", city.getTotalGrade()));
        // The comment count is the size of the loaded list, not a separate total.
        mTvCommentCount.setText((city.getTeamComments() == null ? 0 : city.getTeamComments().size()) + "");
        mTvPercent.setText(city.getGradePercent() + "");
        // CommentAdapter reads city.getTeamComments on demand rather than holding a copy.
        mLlCityComments.setAdapter(new CommentAdapter());
    }

    /**
     * Called once every size request has answered; a null ratio (size not read) keeps the
     * default size.
     */
    private void bindGuestWorks() {
        // The smaller of the image count and maxPreviewCount: 4 images give 4 views, 10 images
        // give 6.
        int maxCount = city.getGuestWorks() == null || city.getGuestWorks().isEmpty() || city.getGuestWorks().get(0).getImages() == null ? 0
                : city.getGuestWorks().get(0).getImages().size() <= maxPreviewCount ? city.getGuestWorks().get(0).getImages().size() : maxPreviewCount;
        for (int i = 0; i < maxCount; i++) {
            final MiniImage image = city.getGuestWorks().get(0).getImages().get(i);
            View view = createImageView(mLlGuestWorks, image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the first guest work's full list, starting at this
                    // image's position in it.
                    ImageDetailActivity.startWithImages(TripShootCityActivity.this, city.getGuestWorks().get(0).getImages(), city.getGuestWorks().get(0).getImages().indexOf(image));
                }
            });
        }

        // With no store images the list is hidden; otherwise a horizontal list with a spacing of 5
        // between photos is set up.
        if (city.getExperienceStore().getImages() == null) {
            mRvStore.setVisibility(View.GONE);
        } else {
            mRvStore.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRvStore.addItemDecoration(new ItemDecoration(this).setSpacing(5));
            mRvStore.setAdapter(new StorePhotoAdapter());
        }
    }

    /**
     * Appends a full-width image to the parent and returns it so the caller can attach a click
     * handler. Its height comes from the cached aspect ratio, so the space is reserved before the
     * picture loads.
     */
    private View createImageView(ViewGroup parentView, MiniImage image) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NetworkDraweeView view = new NetworkDraweeView(this);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Float ratio = imageRatios.get(image.getUrl());
        // An image whose size could not be read has a null ratio and keeps the default one.
        if (ratio != null) {
            view.setAspectRatio(ratio);
        }
        view.loadUrl(image.getUrl() + serviceImageSuffix);
        parentView.addView(view, params);
        return view;
    }

    @OnClick({R.id.tv_intro, R.id.fl_guest_work_more, R.id.tv_more_photographer, R.id.fl_service})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_intro:
                // The intro dialog receives the whole city record.
                new TripCityIntroDialog(this, R.style.NormalFullDialog, city).show();
                break;
            case R.id.fl_guest_work_more:
                // The more button does nothing until the city is loaded and every requested image
                // ratio is present.
                if (city == null) {
                    break;
                }
                // This sum matches the total that loadImageRatios requested: the first guest
                // work's images plus the store images.
                if (imageRatios.size() < city.getGuestWorks().get(0).getImages().size() + (city.getExperienceStore().getImages() == null ? 0 : city.getExperienceStore().getImages().size())) {
                    break;
                }

                // Appends images from index 6 onward after the previews, each click using its own
                // captured index; with 10 images, indices 6 to 9 are added. Hiding the button
                // afterwards prevents adding them twice.
                for (int i = maxPreviewCount; i < city.getGuestWorks().get(0).getImages().size(); i++) {
                    final int finalI = i;
                    View resultView = createImageView(mLlGuestWorks, city.getGuestWorks().get(0).getImages().get(i));
                    resultView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageDetailActivity.startWithImages(TripShootCityActivity.this, city.getGuestWorks().get(0).getImages(), finalI);
                        }
                    });
                }
                mFlGuestWorkMore.setVisibility(View.GONE);
                break;
            case R.id.tv_more_photographer:
                TripShootPhotographerActivity.start(this, null);
                break;
            // The service button needs the city because openOnlineConsult reads it. A user who is
            // not logged in is sent to login, and onActivityResult continues from there.
            case R.id.fl_service:
                if (city == null) {
                    break;
                }

                if (DalneLixApplicationLike.isLogin()) {
                    openOnlineConsult();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_LOGIN);
                }
                break;
        }
    }

    /**
     * The flag is set before scrolling so onScrollChange ignores the positions passed on the way;
     * the scroll-stop callback clears it.
     */
    @Override
    public void onItemSelect(int position) {
        tabSelecting = true;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Only a successful login continues into consult; a cancelled login leaves the
                // page as it was.
                if (resultCode == RESULT_OK) {
                    openOnlineConsult();
                }
                break;
        }
    }

    /**
     * Records two analytics events carrying the city's name and id, then opens customer service
     * with this city as the subject.
     */
    private void openOnlineConsult() {
        EventTracker.trackWithParams(this,"在线咨询","类型","旅拍城市","对象名",city.getName());
        EventTracker.trackWithParams(this,"旅拍-在线咨询","类型","城市","类型ID",city.getId()+"");
        CustomerServiceActivity.start(this, ServiceSource.tripCity, city, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; the item is still passed on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes its items from city.getTripTeams() when constructed, so it can only be created after
     * city is set, as bindCity does.
     */
    private class PhotographerAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {

        public PhotographerAdapter() {
            super(TripShootCityActivity.this, city.getTripTeams());
        }

        // Only full rows of the two-column grid are shown
        @Override
        public int getItemCount() {
            // An odd count drops the last team: 5 teams show 4, 1 team shows none, and a null list
            // gives 0.
            return items == null ? 0 : ((items.size() / 2) * 2);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_trip_shoot_city_photographer;
        }

        @Override
        public void bindItem(AdapterViewHolder viewHolder, MiniPhotoTeam data, int position) {
            viewHolder.getDraweeView(R.id.iv_work).loadUrl(data.getCoverImgFileName4Works());
            viewHolder.getTextView(R.id.tv_name).setText(data.getPhotographer().getName());
            // Booking and positive-comment counts are formatted into their labels with %d.
            viewHolder.getTextView(R.id.tv_book_count).setText(String.format("预约 %d", data.getOrderCount()));
            viewHolder.getTextView(R.id.tv_positive_comment_count).setText(String.format("好评 %d", data.getGoodCommentCount()));
            viewHolder.getAvatarView(R.id.iv_avatar).loadAvatar(data.getPhotographer().getHeadImgFileName());
        }

        @Override
        protected void onItemClick(AdapterViewHolder viewHolder, MiniPhotoTeam data, int position) {
            // Opens the team detail screen first, then records the entry event.
            PhotographyTeamDetailActivity.start(TripShootCityActivity.this, data, false);
            EventTracker.track(TripShootCityActivity.this, "旅拍摄影师-进入");
        }
    }

    /**
     * Plain adapter over the store's images; each photo's width is derived from its ratio and the
     * layout's height, giving a strip of mixed widths.
     */
    private class StorePhotoAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public AdapterViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_trip_shoot_city_store_photo, parent, false), viewType);
        }

        public void bindPhoto(AdapterViewHolder holder, final int position) {
            final MiniImage image = city.getExperienceStore().getImages().get(position);
            // This adapter is attached only in bindGuestWorks, after every size answered; a size
            // that could not be read is null and keeps the layout's width.
            Float ratio = imageRatios.get(image.getUrl());
            NetworkDraweeView imageView = (NetworkDraweeView) holder.getView(R.id.iv_photo);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Width is the ratio times the layout's fixed height: a height of 200 px and a ratio
            // of 1.5 give 300 px.
            if (ratio != null) {
                params.width = (int) (ratio * params.height);
            }
            imageView.requestLayout();
            // Store photos load from the bare URL, without a size suffix.
            imageView.loadUrl(image.getUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer opens on the full store list at this item's adapter position,
                    // captured when the item was bound.
                    ImageDetailActivity.startWithImages(TripShootCityActivity.this, city.getExperienceStore().getImages(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never reached with a null list, since the adapter is only set when the store images
            // are present.
            return city.getExperienceStore().getImages().size();
        }
    }

    /**
     * Inflates and fills a fresh row for each call to getView, reading comments from city each
     * time.
     */
    class CommentAdapter extends LinearListAdapter {

        @Override
        public int getCount() {
            // A null comment list yields no rows.
            return city.getTeamComments() == null ? 0 : city.getTeamComments().size();
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            final MiniPhotoTeamComment comment = city.getTeamComments().get(position);
            View view = getLayoutInflater().inflate(R.layout.item_trip_shoot_city_comment, parent, false);

            AvatarImageView iv_avatar = (AvatarImageView) view.findViewById(R.id.iv_user);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_grade = (TextView) view.findViewById(R.id.tv_total_grade);
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            final TextView tv_expand = (TextView) view.findViewById(R.id.tv_expand);
            final TextView tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            RelativeLayout ll_photos_container = (RelativeLayout) view.findViewById(R.id.fl_photos);
            ImageView iv_nice_comment = (ImageView) view.findViewById(R.id.iv_nice_comment);

            // The badge is shown only for sticky comments.
            iv_nice_comment.setVisibility(comment.isSticky() ? View.VISIBLE : View.GONE);
            tv_like_count.setText(comment.getUpCount() + "");
            tv_grade.setText(comment.getTotalGrade() + "");

            // Sends the comment id to the like endpoint; the reply is a number that
            // onUpCountChanged checks.
            tv_like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", comment.getId());
                    ApiClient.request("/photoTeamComment/addUpCount", params, new ApiCallback<Integer>(Integer.class) {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            onUpCountChanged(integer);
                        }

                        // 0 means the comment was already liked recently
                        public void onUpCountChanged(Integer integer) {
                            if (integer == 0) {
                                ToastUtil.show(TripShootCityActivity.this, "24小时内只能点赞一次哦~");
                            } else {
                                // The count shown is increased locally instead of reloaded, and
                                // the icon switches to the pink liked version.
                                comment.setUpCount(comment.getUpCount() + 1);
                                tv_like_count.setText(comment.getUpCount() + "");
                                tv_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_up_pink, 0, 0, 0);
                            }
                        }
                    });
                }
            });

            // Customer details are optional; without them, avatar and name keep their layout
            // defaults.
            if (comment.getMiniCustomer() != null) {
                iv_avatar.loadAvatar(comment.getMiniCustomer().getHeadImageFileName());
                tv_title.setText(comment.getMiniCustomer().getName());
            }
            tv_date.setText(DateFormatter.format(comment.getCreateTime().getTime(), "yyyy-MM-dd"));

            tv_content.setText(comment.getContent());

            // Line count is known only after layout, so it is checked just before the first draw;
            // the listener removes itself first so this runs once.
            tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                    // More than three lines clamps the text and wires the expand toggle; otherwise
                    // the toggle is hidden. In the toggle, a max above three means the text is
                    // currently expanded.
                    if (tv_content.getLineCount() > 3) {
                        tv_content.setMaxLines(3);
                        tv_expand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tv_content.getMaxLines() > 3) {
                                    tv_content.setMaxLines(3);
                                    tv_expand.setText("展开");
                                } else {
                                    tv_content.setMaxLines(Integer.MAX_VALUE);
                                    tv_expand.setText("收起");
                                }
                            }
                        });
                    } else {
                        tv_expand.setVisibility(View.GONE);
                    }
                    // Returning true lets the current frame draw; the changed line limit lays the
                    // text out again afterwards.
                    return true;
                }
            });

            // Comments without images hide the whole photo area.
            if (comment.getImages() == null || comment.getImages().isEmpty()) {
                ll_photos_container.setVisibility(View.GONE);
            } else {
                LinearLayout ll_photos = (LinearLayout) view.findViewById(R.id.ll_photos);
                for (final MiniImage image : comment.getImages()) {
                    // At most five thumbnails are added; the loop keeps going but adds nothing
                    // further.
                    if (ll_photos.getChildCount() < 5) {
                        NetworkDraweeView photoView = new NetworkDraweeView(TripShootCityActivity.this);
                        // Zero width with weight 1 makes the thumbnails share the row's width
                        // equally.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        // Every thumbnail except the fifth, index 4, gets a 5 dp gap on its right.
                        if (comment.getImages().indexOf(image) != 4) {
                            params.rightMargin = DensityUtil.dpToPx(5);
                        }

                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // An aspect ratio of 1 makes each thumbnail square at its share of the
                        // width.
                        photoView.setAspectRatio(1);
                        photoView.loadUrl(image.getUrl() + feedImageSuffix);
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageDetailActivity.startWithImages(TripShootCityActivity.this, comment.getImages(), comment.getImages().indexOf(image));
                            }
                        });
                        ll_photos.addView(photoView, params);
                    }
                }
                TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
                // The total image count is shown only when it exceeds the row's declared weight
                // sum; for example, with a sum of 5, eight images show the label "8".
                if (comment.getImages().size() <= ll_photos.getWeightSum()) {
                    tv_count.setVisibility(View.GONE);
                } else {
                    tv_count.setText(comment.getImages().size() + "");
                }
            }
            return view;
        }
    }
}
