/*
 * Shows one trip-shoot work: a zoomable cover, title, city, tags, a pager of related packages and
 * a column of the work's images. It is opened with a work object or just an id, binds that at
 * once, then fetches the full work by id and binds again. For each image it requests size info,
 * and the replies arrive as EventBus events on the main thread and are collected in imageRatios.
 * Once every image has an entry, refreshImageLayout adds up to maxPreviewImages image views, sized
 * from their ratios, and reveals the extended section. Scrolling the pull-to-zoom view fades the
 * toolbar background, the title and the back icon together.
 */
package com.selnoto.android.ui.tripshoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.PhotoPackagePagerAdapter;
import com.selnoto.android.model.ImageInfoModel;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripShootWorkDetailActivity extends BaseActivity {

    private TextView toolbarTitle;
    private ImageView coverImage;
    private TextView titleView;
    private TextView placeView;
    private TextView categoryView;
    private CircleProgressBar progressBar;

    private LinearLayout extendLayout;
    private LinearLayout imagesLayout;

    private TextView showAllImagesView;

    private ViewPager packagePager;

    /**
     * The work being shown: first the object from the intent, then replaced by the fetched result
     * in onSuccess.
     */
    private MiniPhotoTripWorks work;
    /**
     * Width-to-height ratio per image index, filled by size replies, with -1 for an image whose
     * size is unknown. Its size counts how many indexes have had a reply.
     */
    private Map<Integer, Float> imageRatios;

    /**
     * True when every image has a view. False while only the preview is shown, which also makes
     * the show-all button visible.
     */
    private boolean allImagesShown;
    private final int maxPreviewImages = 4;

    /**
     * Only the id is set, so the screen shows little until the fetch started in onCreate returns
     * and rebinds. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
     */
    public static void startById(Context context, int workId) {
        MiniPhotoTripWorks work = new MiniPhotoTripWorks();
        work.setId(workId);
        Intent intent = new Intent(context, TripShootWorkDetailActivity.class);
        intent.putExtra("work", work);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * options goes straight to startActivity, so the caller can supply launch options such as a
     * transition bundle.
     */
    public static void start(Activity activity, MiniPhotoTripWorks work, Bundle options) {
        Intent intent = new Intent(activity, TripShootWorkDetailActivity.class);
        intent.putExtra("work", work);
        activity.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_work_detail);
        // Registered before the fetch starts, so size replies requested from onSuccess reach
        // onTripWorkImageInfoEvent. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Order matters: initViews binds work, which loadIntentData must set first, and the fetch
        // result writes into the views initViews looked up.
        loadIntentData();
        initViews();
        fetchWorkDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadIntentData() {
        work = (MiniPhotoTripWorks) getIntent().getSerializableExtra("work");
        imageRatios = new HashMap<>();
    }

    private void initViews() {
        setTitle("");

        PullToZoomScrollView scrollView = findView(R.id.trip_shoot_work_detail_scrollview);
        final Toolbar toolbar = findView(R.id.trip_shoot_work_detail_toolbar);
        toolbarTitle = findView(R.id.trip_shoot_work_detail_toolbar_title);
        coverImage = findView(R.id.niv_trip_shoot_work_pic);
        titleView = findView(R.id.tv_trip_shoot_work_title);
        placeView = findView(R.id.tv_trip_shoot_place);
        categoryView = findView(R.id.tv_trip_shoot_work_category);
        progressBar = findView(R.id.pb_trip_shoot_work_detail);

        extendLayout = findView(R.id.ll_trip_shoot_work_extend);
        imagesLayout = findView(R.id.ll_trip_shoot_work_images);

        showAllImagesView = findView(R.id.tv_show_all_images);

        packagePager = findView(R.id.vp_trip_shoot_package);
        packagePager.setPageMargin(DensityUtil.dpToPx((Context) this, 10.0F));

        // Back arrow built from white and text_black. The scroll listener below sets its level to
        // 100 times the scroll progress.
        final Drawable navigationIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), 0xFFFFFFFF, getResources().getColor(R.color.text_black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(navigationIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                updateToolbarAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                // A progress of 0.5 gives level 50.
                navigationIcon.setLevel((int) (100 * progress));
            }
        });
        scrollView.setTargetView(coverImage);

        // Shows the intent's data at once, before the network reply arrives.
        bindWorkInfo();
    }

    private void bindWorkInfo() {
        toolbarTitle.setText(work.getName());
        GlideImageLoader.loadImage(this, work.getCoverImgFileName() + "-app.mall.service.jpg", coverImage);
        titleView.setText(work.getName());
        placeView.setText(work.getCity());
        // Tags are a comma-separated list, so "a,b" shows as "a / b". Null or empty tags show
        // nothing.
        categoryView.setText(TextUtils.isEmpty(work.getTags()) ? "" : TextUtils.join(" / ", work.getTags().split(",")));
    }

    private void fetchWorkDetail() {
        // The work id fills the format pattern of the URL.
        String url = String.format(ApiUrls.photoTripWorksByIdUrl, work.getId());
        HttpClient.getInstance().get(url, new JsonCallback<MiniPhotoTripWorks>(MiniPhotoTripWorks.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                // On failure only the spinner is hidden. The extended section stays hidden and no
                // images are requested.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MiniPhotoTripWorks result) {
                work = result;
                bindWorkInfo();
                // Set true only for the duration of the loop below. refreshImageLayout recomputes
                // it once all size replies are in.
                allImagesShown = true;
                packagePager.setAdapter(new PhotoPackagePagerAdapter(TripShootWorkDetailActivity.this, work.getRelatedPackages()));
                // One size request per image, and each reply carries its index back.
                for (int i = 0; i < work.getImages().size(); i++) {
                    loadImage(i);
                }
                // With no images no size reply comes, so the extended section is shown here.
                if (work.getImages().isEmpty()) {
                    refreshImageLayout();
                }
            }
        });
    }

    private void loadImage(int index) {
        // Removes every occurrence of that suffix before asking for size info. The index and the
        // current createdCount value go with the request, and onTripWorkImageInfoEvent compares
        // that value with event.position.
        String realPathUrl = work.getImages().get(index).getUrl().replace("-mwork.work.jpg", "");
        ApiRequests.loadImageInfoWithSize(realPathUrl, index, createdCount.get());
    }

    private void updateToolbarAlpha(View toolbar, float progress) {
        Drawable background = toolbar.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            // Cross-fades the two background layers: progress 0.4 gives layer 0 alpha 153 and
            // layer 1 alpha 102.
            layerDrawable.getDrawable(0).setAlpha((int) ((1 - progress) * 255));
            layerDrawable.getDrawable(1).setAlpha((int) (progress * 255));
        }
    }

    private void addImageView(final int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every view except the last one being shown gets a 5dp bottom gap. In preview mode index
        // 3 is the last; with all shown, index getImageCount()-1 is.
        if (allImagesShown && index != work.getImageCount() - 1 || !allImagesShown && index != maxPreviewImages - 1) {
            params.bottomMargin = DensityUtil.dpToPx((Context) this, 5.0F);
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.width = DensityUtil.getScreenWidth(this);
        // Height is screen width divided by the ratio, so 1080px wide at ratio 1.5 gives 720px. A
        // ratio of -1 leaves the height at WRAP_CONTENT.
        if (imageRatios.get(index) > 0) {
            params.height = (int) (DensityUtil.getScreenWidth(this) / imageRatios.get(index));
        }
        imagesLayout.addView(imageView, params);
        GlideImageLoader.loadImage(this, work.getImages().get(index).getUrl() + "-app.mall.work.jpg", imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full image list, starting at the tapped index.
                ImageDetailActivity.startWithImages((Context) TripShootWorkDetailActivity.this, (List) work.getImages(), index);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_service:
                break;
            case R.id.tv_show_all_images:
                // Adds the rest only once, and only when there are more images than the preview
                // holds. Later taps do nothing.
                if (work.getImages().size() > maxPreviewImages && !allImagesShown) {
                    allImagesShown = true;
                    for (int i = maxPreviewImages; i < work.getImages().size(); i++) {
                        addImageView(i);
                    }
                    showAllImagesView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_get_photo_scheme:
                PhotographySchemeGetActivity.startWithTripWorks(this, work);
                break;
            case R.id.fl_phone:
                new PhoneCallDialog(this).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen, and the item still goes on to super.
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTripWorkImageInfoEvent(ResultTypes.ImageIndexResult event) {
        // Replies whose position differs from the current createdCount value are dropped.
        if (event.position != createdCount.get()) return;
        ImageInfoModel model = event.image;
        if (event.isSuccess()) {
            if (model == null) {
                // A successful reply with no data is stored as -1. It still counts toward the
                // total, and its view keeps its natural height.
                imageRatios.put(event.index, -1f);
            } else {
                // Width 1200 and height 800 give a ratio of 1.5.
                float ratio = (float) model.width / model.height;
                imageRatios.put(event.index, ratio);
            }
            refreshImageLayout();
        } else {
            // Failed replies must count too, or refreshImageLayout would never reach the image
            // count.
            imageRatios.put(event.index, -1f);
            refreshImageLayout();
        }
    }

    private void refreshImageLayout() {
        // Nothing is laid out until every image has a ratio entry. A second reply for the same
        // index overwrites its entry and does not raise the count.
        if (imageRatios.size() >= work.getImages().size()) {
            // At most maxPreviewImages views are added here. More images than that leave
            // allImagesShown false, which makes the show-all button visible. For example, with 7
            // images, indexes 0 to 3 are added, and clicking the button adds 4 to 6.
            allImagesShown = imageRatios.size() <= maxPreviewImages;
            for (int i = 0; i < imageRatios.size(); i++) {
                if (i >= maxPreviewImages) {
                    break;
                }
                addImageView(i);
            }
            extendLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Runs on every call. Until all replies are in, allImagesShown is still true from
        // onSuccess, so the button stays hidden.
        showAllImagesView.setVisibility(allImagesShown ? View.GONE : View.VISIBLE);
    }
}
