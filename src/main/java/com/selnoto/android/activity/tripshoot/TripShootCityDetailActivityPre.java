/*
 * Shows the detail page for one trip-shoot city. It takes the MiniPhotoTripCity passed in the
 * intent, sets up the toolbar, cover and pagers, then fetches the full city from
 * "/photoTripCity/{id}". It swaps the result into tripCity, binds the text and pagers, and fades
 * the head and content in. The two inner adapters read tripCity on every call, so after the swap a
 * notifyDataSetChanged is enough to show the new lists. Scrolling the PullToZoomScrollView
 * produces a progress value that crossfades the toolbar background, the title and the back icon.
 * onCreate must run initViews before loadCity, because the views and the sceneTransition flag are
 * set there; with a scene transition the fetch waits one second.
 */
package com.selnoto.android.activity.tripshoot;

import com.selnoto.android.config.AppConfig;
import com.selnoto.android.ui.tripshoot.TripShootWorkDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootWorkListActivity;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.PhotoPackagePagerAdapter;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.ui.dialog.TripShootCityCommentDialog;
import com.selnoto.android.ui.dialog.TripShootCityIntroductionDialog;
import com.selnoto.common.mini.domain.MiniCommunityPost;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;

@Deprecated
public class TripShootCityDetailActivityPre extends BaseActivity {

    private View headView, contentLayout;
    private TextView nameText, commentCountText, packageTitleText, workTitleText;
    private NetworkDraweeView coverImage;
    private ViewPager packagePager, workPager, storyPager;

    private TripShootCityIntroductionDialog introDialog;
    private TripShootCityCommentDialog commentDialog;
    /**
     * Starts as the city from the intent and is replaced by the fetched city in loadCity; the
     * adapters and dialogs all read this field.
     */
    private MiniPhotoTripCity tripCity;

    private Drawable navigationIcon;

    /**
     * Read from the "sceneTransition" intent extra in initViews; when true, the toolbar fade-in
     * and the city fetch are both delayed.
     */
    private boolean sceneTransition;
    private ArgbEvaluator argbEvaluator;

    /**
     * The city travels as a Serializable extra under "tripCity", which onCreate reads back. This
     * method never sets "sceneTransition", so launches through it read that flag as false.
     */
    public static Intent newIntent(Context context, MiniPhotoTripCity tripCity) {
        Intent intent = new Intent(context, TripShootCityDetailActivityPre.class);
        intent.putExtra("tripCity", tripCity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_city_detail);
        EventTracker.track(this, "查看旅拍城市详情");

        tripCity = (MiniPhotoTripCity) getIntent().getSerializableExtra("tripCity");
        // With no city there is no id to fetch, and initViews reads tripCity, so the activity
        // closes before any view setup.
        if (tripCity == null) {
            finish();
            return;
        }
        initViews();
        // The fetch waits 1000 ms here, and the entrance animation it triggers adds its own 500 ms
        // start delay. The head therefore starts moving about 1.5 s after creation, plus network
        // time.
        if (sceneTransition) {
            coverImage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadCity();
                }
            }, 1000);
        } else {
            loadCity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition exists only from API 21; older devices use plain finish.
                // The call still falls through to super, and that result is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void finishAfterTransition() {
        // The exit fades start now, and the real finishAfterTransition runs after the delay
        // returned by playExitAnimation. That is 400 ms, 100 ms longer than the 300 ms fades, so
        // head and content are fully faded first.
        headView.postDelayed(new Runnable() {

            @Override
            public void run() {
                TripShootCityDetailActivityPre.super.finishAfterTransition();
            }
        }, playExitAnimation());
    }

    /**
     * Dispatches taps by view id; ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trip_shoot_city_detail_introduction:
                // Built on first tap with the current tripCity and reused afterwards, so a dialog
                // created before loadCity finishes keeps the city from the intent.
                if (introDialog == null)
                    introDialog = new TripShootCityIntroductionDialog(this, tripCity);
                introDialog.show(this);
                break;

            case R.id.trip_shoot_city_detail_strategy:
                WebActivity.openWithTitle(this, AppConfig.STRATEGY_URL, "#auto_title#");
                break;

            case R.id.trip_shoot_city_detail_comment:
                if (commentDialog == null)
                    commentDialog = new TripShootCityCommentDialog(this, tripCity);
                commentDialog.show(this);
                break;

            case R.id.trip_shoot_city_detail_work_more:
                TripShootWorkListActivity.start(this, tripCity);
                break;
        }
    }

    /**
     * Needs tripCity to be non-null, because the toolbar title and cover are read from it. It also
     * sets sceneTransition, which onCreate checks after this returns.
     */
    private void initViews() {
        argbEvaluator = new ArgbEvaluator();

        sceneTransition = getIntent().getBooleanExtra("sceneTransition", false);

        PullToZoomScrollView scrollView = findView(R.id.trip_shoot_city_detail_scrollview);
        final Toolbar toolbar = findView(R.id.trip_shoot_city_detail_toolbar);
        final TextView toolbarTitle = findView(R.id.trip_shoot_city_detail_toolbar_title);
        coverImage = findView(R.id.trip_shoot_city_detail_cover);
        headView = findView(R.id.trip_shoot_city_detail_head);
        contentLayout = findView(R.id.trip_shoot_city_detail_content_layout);
        nameText = findView(R.id.trip_shoot_city_detail_name);
        commentCountText = findView(R.id.trip_shoot_city_detail_comment_count);
        packageTitleText = findView(R.id.trip_shoot_city_detail_package_title);
        workTitleText = findView(R.id.trip_shoot_city_detail_work_title);
        packagePager = findView(R.id.trip_shoot_city_detail_package_pager);
        workPager = findView(R.id.trip_shoot_city_detail_work_pager);
        storyPager = findView(R.id.trip_shoot_city_detail_story_pager);

        // The back icon's level is later set from 0 to 100 by scroll progress.
        navigationIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
                Color.WHITE, getResources().getColor(R.color.text_black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(navigationIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // When arriving through a scene transition, the toolbar starts invisible and fades in
        // after 500 ms.
        if (sceneTransition) {
            toolbar.setAlpha(0);
            toolbar.animate().alpha(1).setStartDelay(500).start();
        }

        toolbarTitle.setText(tripCity.getName());
        // The activity title is emptied so the city name appears only in toolbarTitle, whose alpha
        // follows scroll progress.
        setTitle("");

        // For a progress of 0.3, layer 0 of the toolbar background gets alpha 178 and layer 1 gets
        // 76. The title alpha becomes 0.3 and the icon level 30.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {

            @Override
            public void onProgress(float progress) {
                fadeLayerDrawable(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                navigationIcon.setLevel((int) (100 * progress));
            }
        });

        scrollView.setTargetView(coverImage);

        // Head and content stay invisible until playEntranceAnimation, which runs only after a
        // non-null city is loaded.
        headView.setAlpha(0);
        contentLayout.setAlpha(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }

        // The cover loads only when a file name exists; the name gets a fixed suffix appended
        // before loading.
        if (tripCity.getCoverImgFileName() != null) {
            coverImage.setIsFadeIn(false);
            coverImage.setImageUrl(tripCity.getCoverImgFileName() + "-app.mall.service.jpg");
        }

        int margin = DensityUtil.dpToPx(this, 10);
        // The package pager gets only its margin here; its adapter is attached in loadCity, once
        // the fetched packages are known.
        packagePager.setPageMargin(margin);

        // The work and story adapters are attached now, against the intent's city; their counts
        // read 0 while the lists are null.
        workPager.setAdapter(new WorkPagerAdapter());
        workPager.setPageMargin(margin);

        storyPager.setAdapter(new StoryPagerAdapter());
        storyPager.setPageMargin(margin);
    }

    private void loadCity() {
        // A success with a non-null city replaces tripCity, binds it, and plays the entrance
        // animation. onFailure tells the user and closes the page, since nothing was loaded.
        ApiClient.get("/photoTripCity/" + tripCity.getId(), null, new ApiCallback(MiniPhotoTripCity.class) {

            @Override
            public void onSuccess(Object item) {
                MiniPhotoTripCity city = (MiniPhotoTripCity) item;
                if (city != null) {
                    tripCity = city;
                    // Must come before bindCityInfo, which calls
                    // packagePager.getAdapter().notifyDataSetChanged(); otherwise getAdapter()
                    // would return null there.
                    packagePager.setAdapter(new PhotoPackagePagerAdapter(TripShootCityDetailActivityPre.this, tripCity.getTripPackages()));
                    bindCityInfo();
                    playEntranceAnimation();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(TripShootCityDetailActivityPre.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void bindCityInfo() {
        // Shows the name, a space and the upper-cased code, with both read from the fetched city.
        nameText.setText(tripCity.getName() + " " + tripCity.getCode().toUpperCase());

        // A null comment list shows "0"; otherwise it shows the list size.
        commentCountText.setText(tripCity.getComments() == null ? "0" : ("" + tripCity.getComments().size()));

        packageTitleText.setText(" / " + tripCity.getName() + "套餐");
        // The work and story adapters read tripCity live, so notifying them is enough to pick up
        // the replaced city's lists.
        packagePager.getAdapter().notifyDataSetChanged();

        workTitleText.setText(" / " + tripCity.getName() + "作品");
        workPager.getAdapter().notifyDataSetChanged();

        storyPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * The head starts 50 dp lower and transparent. After a 500 ms delay it rises and fades in over
     * 400 ms with overshoot, then the content fades in over 300 ms, ending 1200 ms after start.
     */
    private void playEntranceAnimation() {
        headView.setTranslationY(DensityUtil.dpToPx(this, 50));
        headView.setAlpha(0);

        AnimatorSet titleAnimatorSet = new AnimatorSet();
        titleAnimatorSet.playTogether(ObjectAnimator.ofFloat(headView, "translationY", 0),
                ObjectAnimator.ofFloat(headView, "alpha", 1));
        titleAnimatorSet.setDuration(400).setInterpolator(new OvershootInterpolator());

        contentLayout.setAlpha(0);
        AnimatorSet contentAnimatorSet = new AnimatorSet();
        contentAnimatorSet.play(ObjectAnimator.ofFloat(contentLayout, "alpha", 1));
        contentAnimatorSet.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(titleAnimatorSet, contentAnimatorSet);
        animatorSet.setStartDelay(500);
        animatorSet.start();

    }

    /**
     * Fades head and content from 1 to 0 together over 300 ms. It returns 400 ms, which
     * finishAfterTransition uses as the delay before finishing.
     */
    private int playExitAnimation() {
        AnimatorSet titleAnimatorSet = new AnimatorSet();
        titleAnimatorSet.playTogether(ObjectAnimator.ofFloat(headView, "alpha", 1, 0));
        titleAnimatorSet.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet contentAnimatorSet = new AnimatorSet();
        contentAnimatorSet.playTogether(ObjectAnimator.ofFloat(contentLayout, "alpha", 1, 0));
        contentAnimatorSet.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(titleAnimatorSet, contentAnimatorSet);
        animatorSet.start();

        return 400;
    }

    /**
     * Crossfades the first two layers of a LayerDrawable background: alpha 0 shows only layer 0,
     * and alpha 1 shows only layer 1. The background needs at least two layers, and a background
     * that is not a LayerDrawable is left unchanged.
     */
    private void fadeLayerDrawable(View view, float alpha) {
        Drawable background = view.getBackground();
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1 - alpha) * 255));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (alpha * 255));
        }
    }

    /**
     * Shows tripCity's works as cards; each card opens the work detail with a shared-element
     * transition on its cover.
     */
    private class WorkPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tripCity.getTripWorks() == null ? 0 : tripCity.getTripWorks().size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 47% of the pager width, so two cards plus the page margin fit side
            // by side.
            return (float) 0.47;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_city_detail_work_item, container, false);
            final NetworkDraweeView coverView = (NetworkDraweeView) view.findViewById(R.id.trip_shoot_city_detail_work_item_cover);
            TextView nameText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_work_item_name);
            TextView styleText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_work_item_style);

            // position is below getCount, so the work list is non-null here.
            final MiniPhotoTripWorks work = tripCity.getTripWorks().get(position);
            coverView.setImageUrl(work.getCoverImgFileName() + "-app.mall.service.jpg");
            nameText.setText(work.getName());
            // Comma-separated tags are rejoined with " / ", so "a,b" shows as "a / b". With null
            // tags the style text stays as inflated.
            if (work.getTags() != null)
                styleText.setText(TextUtils.join(" / ", work.getTags().split(",")));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped card's cover is the shared element, under the transition name
                    // "cover".
                    TripShootWorkDetailActivity.start(TripShootCityDetailActivityPre.this, work,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(TripShootCityDetailActivityPre.this, coverView, "cover").toBundle());
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This pairs with isViewFromObject's identity check, because instantiateItem returns
            // the page view itself as its key.
            container.removeView((View) object);
        }
    }

    /**
     * Shows tripCity's community posts with cover, creator avatar, title, content, comment count
     * and like count.
     */
    private class StoryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tripCity.getTripPosts() == null ? 0 : tripCity.getTripPosts().size();
        }

        @Override
        public float getPageWidth(int position) {
            // A width of 0.98 leaves the edge of the next story visible beside the current one.
            return (float) 0.98;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_story_item, container, false);

            NetworkDraweeView coverImage = (NetworkDraweeView) view.findViewById(R.id.trip_shoot_city_detail_story_item_cover);
            AvatarImageView avatarImage = (AvatarImageView) view.findViewById(R.id.trip_shoot_city_detail_story_item_avatar);
            TextView titleText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_story_item_name);
            TextView storyText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_story_item_content);
            TextView commentText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_story_item_comment);
            TextView upText = (TextView) view.findViewById(R.id.trip_shoot_city_detail_story_item_up);

            MiniCommunityPost tripPost = tripCity.getTripPosts().get(position);
            // The cover and the avatar each get their own fixed suffix on the file name.
            coverImage.setImageUrl(tripPost.getCoverImageFileName() + "-origin");
            avatarImage.setImageUrl(tripPost.getCreatorIcon() + "-app.d.jpg");
            titleText.setText(tripPost.getTitle());
            storyText.setText(tripPost.getContent());
            commentText.setText(tripPost.getCommentCount() + "");
            upText.setText(tripPost.getLikeCount() + "");

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
