/*
 * Shows one trip-shoot work. The header is filled at once from the work passed in the intent. The
 * full record is then fetched by id and bound again. After that load, each gallery image's size is
 * requested on its own, and the ratios collect in imageRatios by image index. Only when every
 * index has an entry are the first previewCount images added and the extended section shown. The
 * shared expanded flag tells whether every image is on screen, and the show-all click adds the
 * rest, while scrolling fades the toolbar background, title and back icon together.
 */
package com.selnoto.android.activity.tripshoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.ui.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.photography.PhotographySchemeGetActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.PhotoPackagePagerAdapter;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;

import java.util.HashMap;
import java.util.Map;

public class TripShootWorkDetailActivity extends BaseActivity {

    private final int previewCount = 4;//显示的图片数量

    private MiniPhotoTripWorks works;
    private NetworkDraweeView picture;
    private LinearLayout imagesLayout;
    private TextView titleText, placeText, categoryText, showAllImagesText, toolbarTitle;
    private LinearLayout extendLayout;
    private CircleProgressBar progressBar;
    /**
     * Width-to-height ratio per image index, or -1 when the size could not be read; its size also
     * counts how many size requests have finished, whatever their order.
     */
    private Map<Integer, Float> imageRatios;
    /**
     * True while every image is (or will be) on screen; it is set true on load and cleared once
     * more than previewCount images exist.
     */
    private boolean expanded;
    private ViewPager packagePager;

    public static void start(Activity activity, MiniPhotoTripWorks works, Bundle animBundle) {
        Intent intent = new Intent(activity, TripShootWorkDetailActivity.class);
        intent.putExtra("work", works);
        // startActivity(Intent, Bundle) exists only from API 16, so older devices start without
        // the transition options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivity(intent, animBundle);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Only the id is known here, so the first bindData shows the empty fields until loadWorkDetail
     * fills them in.
     */
    public static void startById(Context context, int id) {
        MiniPhotoTripWorks works = new MiniPhotoTripWorks();
        works.setId(id);
        Intent intent = new Intent(context, TripShootWorkDetailActivity.class);
        intent.putExtra("work", works);
        // A context that is not an Activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_work_detail);
        // initData must run first, because initViews calls bindData, which reads works.
        initData();
        initViews();
        loadWorkDetail();
    }

    private void initData() {
        EventTracker.onEvent(this, "查看旅拍作品详情");
        works = (MiniPhotoTripWorks) getIntent().getSerializableExtra("work");
        imageRatios = new HashMap<>();
    }

    private void initViews() {
        setTitle("");
        PullToZoomScrollView scrollView = $(R.id.trip_shoot_work_detail_scrollview);
        final Toolbar toolbar = $(R.id.trip_shoot_work_detail_toolbar);
        toolbarTitle = $(R.id.trip_shoot_work_detail_toolbar_title);
        picture = $(R.id.niv_trip_shoot_work_pic);
        titleText = $(R.id.tv_trip_shoot_work_title);
        placeText = $(R.id.tv_trip_shoot_place);
        categoryText = $(R.id.tv_trip_shoot_work_category);
        progressBar = $(R.id.pb_trip_shoot_work_detail);
        extendLayout = $(R.id.ll_trip_shoot_work_extend);
        imagesLayout = $(R.id.ll_trip_shoot_work_images);
        showAllImagesText = $(R.id.tv_show_all_images);
        packagePager = $(R.id.vp_trip_shoot_package);
        packagePager.setPageMargin(DensityUtil.dip2px(this, 10));
        final TintedDrawable backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
            @Override
            public void onScrollProgress(float progress) {
                updateBackgroundAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                // The level, from 0 to 100, goes to the TintedDrawable built from white and the
                // black text colour.
                backIcon.setLevel((int) (progress * 100));
            }
        });
        // The cover picture is the view the scroll view zooms on a pull.
        scrollView.setTargetView(picture);
        bindData();
    }

    private void bindData() {
        toolbarTitle.setText(works.getName());
        picture.loadImage(works.getCoverImgFileName() + "-app.mall.service.jpg");
        titleText.setText(works.getName());
        placeText.setText(works.getCity());
        // Tags are comma-separated, so "a,b" is shown as "a / b"; empty or null tags show nothing.
        categoryText.setText(TextUtils.isEmpty(works.getTags()) ? "" : TextUtils.join(" / ", works.getTags().split(",")));
    }

    private void loadWorkDetail() {
        ApiClient.get("/photoTripWorks/" + works.getId(), null, new ApiCallback<MiniPhotoTripWorks>(MiniPhotoTripWorks.class) {
            @Override
            public void onSuccess(MiniPhotoTripWorks loadedWorks) {
                onWorkLoaded(loadedWorks);
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void onWorkLoaded(MiniPhotoTripWorks works) {
        this.works = works;
        bindData();
        expanded = true;
        packagePager.setAdapter(new PhotoPackagePagerAdapter(this, this.works.getRelatedPackages()));
        // One request per image; each callback stores its ratio and checks whether all are done.
        for (int i = 0; i < this.works.getImages().size(); i++) {
            loadImageRatio(i);
        }
        if (this.works.getImages().isEmpty()) {
            extendLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            showAllImagesText.setVisibility(View.GONE);
        }
    }

    private void loadImageRatio(final int index) {
        // The display suffix is stripped and "?imageInfo" is appended to ask for the image's width
        // and height, which the response map carries.
        ApiClient.get(works.getImages().get(index).getUrl().replace("-mwork.work.jpg", "") + "?imageInfo", null, new ApiCallback<HashMap>(HashMap.class, false) {
            @Override
            public void onSuccess(HashMap map) {
                onSizeLoaded(map);
            }

            @Override
            public void onFailure() {
                imageRatios.put(index, -1.0f);
                m();
            }

            // Once every image's ratio is known, show the first images and the extended section
            private void m() {
                // Runs on every callback; nothing is added until the last outstanding request
                // returns.
                if (imageRatios.size() >= works.getImages().size()) {
                    // Only a list that fits the preview counts as expanded while its images are
                    // added, so the last preview image gets no bottom gap.
                    expanded = imageRatios.size() <= previewCount;
                    for (int i = 0; i < imageRatios.size(); i++) {
                        // With 6 images, indexes 0 to 3 are added and the loop stops at 4;
                        // expanded is false, so the show-all text appears.
                        if (i >= previewCount) {
                            break;
                        }
                        addImageView(i);
                    }
                    extendLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // This is outside the completion check, so it also runs after earlier callbacks,
                // while expanded is still true and the text stays hidden.
                showAllImagesText.setVisibility(expanded ? View.GONE : View.VISIBLE);
            }

            public void onSizeLoaded(HashMap<String, Object> map) {
                if (map == null) {
                    imageRatios.put(index, -1.0f);
                } else {
                    float width = (float) (int) map.get("width");
                    float height = (float) (int) map.get("height");
                    // e.g. 1200 by 800 gives 1.5, the ratio later passed to setAspectRatio.
                    float ratio = width / height;
                    imageRatios.put(index, ratio);
                }
                m();
            }
        });
    }

    private void updateBackgroundAlpha(View view, float progress) {
        Drawable background = view.getBackground();
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1 - progress) * 255));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (progress * 255));
        }
    }

    private void addImageView(final int index) {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every image gets a 5dp bottom margin, except the last of all images when expanded or the
        // last preview slot when collapsed.
        if (expanded && index != works.getImageCount() - 1 || !expanded && index != previewCount - 1) {
            linearParams.bottomMargin = DensityUtil.dip2px(this, 5);
        }
        NetworkDraweeView view = new NetworkDraweeView(this);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Needs an entry for this index, so it must only be called after the ratio has been
        // stored.
        view.setAspectRatio(imageRatios.get(index));
        imagesLayout.addView(view, linearParams);
        view.loadImage(works.getImages().get(index).getUrl() + "-app.mall.work.jpg");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full gallery at the tapped index, not only the images shown.
                ImageDetailActivity.startWithImages(TripShootWorkDetailActivity.this, works.getImages(), index);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_all_images:
                // Runs only once: expanded becomes true, so a second tap adds nothing.
                if (works.getImages().size() > previewCount && !expanded) {
                    expanded = true;
                    // Continues after the preview images that m already added.
                    for (int j = previewCount; j < works.getImages().size(); j++) {
                        addImageView(j);
                    }
                    showAllImagesText.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_get_photo_scheme:
                PhotographySchemeGetActivity.start(this, works);
                EventTracker.onEvent(this, "预约", "类型", "旅拍作品", "对象名", works.getName());
                break;
            case R.id.fl_phone:
                PhoneCallDialog callDialog = new PhoneCallDialog(this);
                callDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home is handled by finishing, but the super result is still returned.
        return super.onOptionsItemSelected(item);
    }
}
