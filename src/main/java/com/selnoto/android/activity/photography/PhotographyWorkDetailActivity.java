/*
 * Shows one photography work in detail. The header is filled at once from the work passed in the
 * intent, which may hold only an id; after a 500 ms delay the full record is fetched and
 * refreshViews redraws the page from it. Each image's size is then looked up separately and the
 * ratios are collected by index. Only when every image has answered are the image views built: the
 * first six are shown, with a button that adds the rest. Scroll progress drives the toolbar
 * colours, and a pull past the bottom loads the team's other works into a grid. The like state is
 * toggled through follow calls, going through login first when needed.
 */
package com.selnoto.android.activity.photography;

import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.util.DensityUtils;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ChatService;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.OverScrollView;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWorks;
import com.selnoto.common.mini.domain.MiniPhotoWorksTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyWorkDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the login screen. onActivityResult retries toggleFollow when login comes
     * back with RESULT_OK, so the like the user tapped still happens.
     */
    private static final int REQUEST_CODE_LOGIN = 0;

    /**
     * Number of images added on first display. Images from this index onward are added only when
     * the "other images" button is pressed.
     */
    private final int IMAGE_PREVIEW_LIMIT = 6;

    /**
     * Backing list that TeamWorksAdapter receives in its constructor. It must be changed in place
     * with clear/addAll and then notifyDataSetChanged, never reassigned, or the grid would keep
     * showing the old list.
     */
    private List<MiniPhotoWorks> teamWorks;
    private RecyclerView teamWorksList;
    private CircleProgressBar teamWorksProgress;

    private CircleProgressBar loadingProgress;
    private LinearLayout extendLayout;
    private LikeButton likeButton;
    private LinearLayout imagesContainer;
    private NetworkDraweeView coverImage;
    private AvatarImageView teamAvatar;
    private AvatarImageView teamAvatar2;
    private TextView teamDescription;
    private TextView teamName2;
    private TextView teamName;
    private TextView teamLevel;
    private TextView priceText;
    private TextView nameText;
    private TextView scenicText;
    private TextView tagText;
    private TextView otherImagesButton;
    private TextView reserveText;
    private TextView pullText;
    private MiniPhotoWorks works;
    /**
     * False only when there are images past IMAGE_PREVIEW_LIMIT that have not been added yet.
     * checkAllLoaded uses it to decide whether the "other images" button is visible.
     */
    private boolean allImagesShown;
    /**
     * Aspect ratio (width / height) by image index, with -1 when the size lookup failed or
     * returned nothing. Its size is compared with the image count to tell when every lookup has
     * answered.
     */
    private HashMap<Integer, Float> imageAspectRatios;
    private ArgbEvaluator colorEvaluator;
    /**
     * Set by refreshViews when the team has more than 4 works, and cleared once a pull has
     * triggered loadTeamWorks, so the team works load at most once per pull-enabled page.
     */
    private boolean teamWorksLoadable;

    /**
     * Both icons get their level, 0 to 100, from scroll progress in the listener set up in
     * initViews.
     */
    private Drawable backIcon;
    private Drawable shareIcon;

    private LinearLayout serviceLayout;

    private LinearLayout recommendPackageArea;
    private TextView groupText;
    private TextView gownText;
    private TextView photoText;
    private TextView cameraText;
    private TextView balloonText;
    private TextView cupText;
    private TextView showPriceText;
    /**
     * Result of TutorialHelper.showGuide. The code treats null as no overlay being shown.
     */
    private ToolTipsManager tutorialOverlay;
    /**
     * True from the moment the guide overlay appears until the next touch, which
     * dispatchTouchEvent uses up to dismiss it.
     */
    private boolean tutorialShown;

    /**
     * Passes the whole work under "photoWork", the key onCreate reads, so the header can be filled
     * before the detail fetch returns.
     */
    public static void start(Context context, MiniPhotoWorks photoWorks) {
        Intent intent = new Intent(context, PhotographyWorkDetailActivity.class);
        intent.putExtra("photoWork", photoWorks);
        context.startActivity(intent);
    }

    /**
     * Only the id is set, so the header starts mostly empty until loadWorkDetail fills it.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void startWithId(Context context, int id) {
        MiniPhotoWorks works = new MiniPhotoWorks();
        works.setId(id);
        Intent intent = new Intent(context, PhotographyWorkDetailActivity.class);
        intent.putExtra("photoWork", works);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_work_detail);

        works = (MiniPhotoWorks) getIntent().getSerializableExtra("photoWork");
        // Every later step reads works, so without the extra the screen closes straight away.
        if (works == null) {
            finish();
            return;
        }

        AnalyticsUtil.onEvent(this, "查看作品详情");

        initViews();
        // Posted on extendLayout so the fetch runs on the main thread 500 ms later. This is the
        // same delay initViews uses for the header fade-in.
        extendLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWorkDetail();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on initViews having already built shareIcon, so the menu icon follows the same
        // scroll tinting as the back arrow.
        MenuItem item = menu.add(0, R.id.menu_share, 0, "分享");
        item.setIcon(shareIcon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On API 21+ finishAfterTransition plays the Fade exit set in initViews; older
                // devices just finish. The home case then still falls through to super's return
                // value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.menu_share:
                // The share link puts the work id into the web path; for example, id 42 gives
                // WEB_URL + "/photo/works/42".
                ShareActivity.start(this, String.format("%s-甜橙", works.getName()), "我在甜橙看中了这套婚纱照，你也看看！现预约婚纱摄影服务，更有限时优惠！", works.getCoverImgFileName(), String.format(AppConfig.WEB_URL + "/photo/works/%d", works.getId()));
                AnalyticsUtil.onEvent(this, "点击分享", "类型", "作品", "对象名", works.getName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        Map<String, Object> params;
        switch (view.getId()) {
            case R.id.photography_work_detail_team_avatar_2:
            case R.id.photography_work_detail_team_avatar:
                // Both avatars open the same team page. Only the analytics entry-point label
                // differs, top or bottom of the page.
                openTeamDetail(view.getId() == R.id.photography_work_detail_team_avatar ? "详情页顶部" : "详情页底部");
                break;
            case R.id.photography_work_detail_content_reserve:
                PhotographyCustomizeActivity.startFromWorks(this, works);
                AnalyticsUtil.onEvent(this, "预定", "作品名", works.getName());
                break;
            case R.id.photography_work_detail_other://加载其它图片
                // This runs at most once, since it sets allImagesShown and hides the button. With
                // 10 images, indices 6 to 9 are added after the six already shown.
                if (works.getImages().size() > IMAGE_PREVIEW_LIMIT && !allImagesShown) {//大于预览限制
                    for (int i = IMAGE_PREVIEW_LIMIT; i < works.getImages().size(); i++) {
                        addImageView(i);
                    }
                    allImagesShown = true;
                    otherImagesButton.setVisibility(View.GONE);
                }
                break;
            case R.id.photography_work_detail_service://查看服务详情
                // The service page URL is built with the work id and display price as query
                // parameters.
                params = new HashMap<>();
                params.put("worksId", works.getId());
                params.put("displayPrice", works.getDisplayPrice());
                WebActivity.openWithTitle(this, ApiClient.buildUrl("/service/detail", params), "#auto_title#");
                break;
            case R.id.tv_get_photo_scheme:
                PhotographySchemeGetActivity.startWithWorks(this, works);
                AnalyticsUtil.onEvent(this, "预约", "类型", "作品", "对象名", works.getName());
                break;
            case R.id.fl_like:
                toggleFollow();
                break;
            case R.id.fl_phone:
                new PhoneCallDialog(this).show();
                AnalyticsUtil.onEvent(this, "电话咨询", "类型", "作品", "对象名", works.getName());
                break;
            case R.id.fl_service:
                // The loading dialog covers the service URL request and is dismissed on both
                // failure and success.
                final Dialog dialog = new LoadingDialog(this);
                dialog.show();
                ChatService.getServiceUrl(new JsonCallback<String>(String.class) {
                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String url) {
                        WebActivity.openWithTitle(PhotographyWorkDetailActivity.this, url, "在线客服");
                        AnalyticsUtil.onEvent(PhotographyWorkDetailActivity.this, "在线咨询", "类型", "作品", "对象名", works.getName());
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled. A successful login resumes the like toggle that sent
        // the user there.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    toggleFollow();
                }
                break;
        }
    }

    /**
     * Fills the views from the intent's work, which may carry only an id, so the team,
     * photographer and level reads are null-guarded here. refreshViews repeats this with the
     * fetched record.
     */
    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }

        // These collections must exist before loadWorkDetail's callbacks and the adapter touch
        // them.
        imageAspectRatios = new HashMap<>();
        teamWorks = new ArrayList<>();
        colorEvaluator = new ArgbEvaluator();

        final PullToZoomScrollView scrollView = findView(R.id.photography_work_detail_scrollview);
        final Toolbar toolbar = findView(R.id.photography_work_detail_toolbar);
        final TextView toolbarTitle = findView(R.id.photography_work_detail_toolbar_title);
        coverImage = findView(R.id.photography_work_detail_cover);
        View headView = findView(R.id.photography_work_detail_head_layout);
        teamAvatar = findView(R.id.photography_work_detail_team_avatar);
        teamName = findView(R.id.photography_work_detail_team_name);
        teamLevel = findView(R.id.photography_work_detail_team_level);
        priceText = findView(R.id.photography_work_detail_price);
        nameText = findView(R.id.photography_work_detail_name);
        scenicText = findView(R.id.photography_work_detail_scenic);
        tagText = findView(R.id.photography_work_detail_tag);
        teamAvatar2 = findView(R.id.photography_work_detail_team_avatar_2);
        teamName2 = findView(R.id.photography_work_detail_team_name_2);
        teamDescription = findView(R.id.photography_work_detail_team_description);
        otherImagesButton = findView(R.id.photography_work_detail_other);
        teamWorksList = findView(R.id.photography_work_detail_team_works);
        teamWorksProgress = findView(R.id.photography_work_detail_team_works_pb);
        imagesContainer = findView(R.id.photography_work_detail_images);
        extendLayout = findView(R.id.photography_work_detail_extend);
        loadingProgress = findView(R.id.photography_work_detail_pb);
        serviceLayout = findView(R.id.photography_work_detail_service);

        recommendPackageArea = findView(R.id.ll_recommend_package_area);
        groupText = findView(R.id.photography_work_detail_group);
        gownText = findView(R.id.photography_work_detail_gown);
        photoText = findView(R.id.photography_work_detail_photo);
        cameraText = findView(R.id.photography_work_detail_camera);
        balloonText = findView(R.id.photography_work_detail_balloon);
        cupText = findView(R.id.photography_work_detail_cup);

        showPriceText = findView(R.id.photography_work_detail_content_show_price);//浮动的价格
        reserveText = findView(R.id.photography_work_detail_content_reserve);
        pullText = findView(R.id.photography_work_detail_team_pull);
        likeButton = findView(R.id.btn_like);

        setupTutorial();

        // Both icons are drawn between white and text_black; their level is set from scroll
        // progress below.
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.arrow_left_pink), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.share_pink), Color.WHITE, getResources().getColor(R.color.text_black));


        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // For shared-element launches the toolbar and header start invisible and fade in after 500
        // ms.
        if (getIntent().getBooleanExtra("sceneTransition", false)) {
            toolbar.setAlpha(0);
            toolbar.animate().alpha(1).setStartDelay(500).start();
            headView.setAlpha(0);
            headView.animate().alpha(1).setStartDelay(500).start();
        }
        toolbarTitle.setText(works.getName());
        setTitle("");
        // Progress feeds three things: the toolbar background layers, the title alpha and the icon
        // levels. For example, progress 0.5 gives icon level 50 and both background layers alpha
        // 127.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                updateBackground(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                int color = (int) colorEvaluator.evaluate(progress, getResources().getColor(R.color.white), getResources().getColor(R.color.text_black));
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
            }
        });
        // The pull hint starts visible only when the intent's team has more than 4 works; the
        // pull-to-load handler is always installed and acts only while teamWorksLoadable is set.
        if (works.getTeam() == null || works.getTeam().getWorksCount() <= 4) {
            pullText.setVisibility(View.GONE);
        } else {
            pullText.setVisibility(View.VISIBLE);
        }
        scrollView.setOverScrollHandler(new PullOverHandler());

        scrollView.setTargetView(coverImage);

        if (works.getCoverImgFileName() != null) {
            coverImage.setIsFadeIn(false);
            coverImage.setImageUrl(works.getCoverImgFileName());
        }

        MiniPhotoTeam team = works.getTeam();
        if (team != null) {
            if (team.getPhotographer() != null) {
                teamAvatar.setImageUrl(team.getPhotographer().getHeadImgFileName());
                teamAvatar2.setImageUrl(team.getPhotographer().getHeadImgFileName());
                teamName.setText(team.getPhotographer().getName());
                teamName2.setText(team.getPhotographer().getName());
            }
            if (team.getPhotographerLevel() != null) {
                teamLevel.setText(team.getPhotographerLevel().getName());
            }
            // The team line shows the order count and the good-review count.
            teamDescription.setText(String.format("订单 %d  好评 %d", team.getOrderCount(), team.getGoodCommentCount()));
        }

        serviceLayout.setOnClickListener(this);
        nameText.setText(works.getName());
        // The local String shadows the field, which is why the TextView is reached through
        // this.scenicText.
        String scenicText = buildScenicText(works);
        if (TextUtils.isEmpty(scenicText)) {
            this.scenicText.setVisibility(View.GONE);
        } else {
            this.scenicText.setVisibility(View.VISIBLE);
            this.scenicText.setText(scenicText);
        }
        String tagText = buildTagText(works);
        if (TextUtils.isEmpty(tagText)) {
            this.tagText.setVisibility(View.GONE);
        } else {
            this.tagText.setVisibility(View.VISIBLE);
            this.tagText.setText(tagText);
        }
        // The 18 dp size span covers only index 0 to 1, the "¥" sign. A price of 3999 shows "¥
        // 3999" with just the sign enlarged.
        SpannableString spannableString = new SpannableString("¥ " + works.getDisplayPrice());
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
        showPriceText.setText("¥ " + works.getDisplayPrice());
        // Two-column grid with 5 spacing, reading from the shared teamWorks list.
        teamWorksList.setLayoutManager(new FullyGridLayoutManager(this, 2));
        teamWorksList.addItemDecoration(new ItemDividerDecoration(this).setSpacing(5));
        teamWorksList.setItemAnimator(new DefaultItemAnimator());
        teamWorksList.setAdapter(new TeamWorksAdapter(this));
    }

    private void loadWorkDetail() {
        // On success the works field is replaced and image URLs are given suffixes before
        // refreshViews. On failure only the spinner is hidden; extendLayout stays hidden, because
        // only checkAllLoaded reveals it.
        ApiClient.get("/photoWorks/" + works.getId(), (com.loopj.android.http.RequestParams) null, new JsonCallback<MiniPhotoWorks>(MiniPhotoWorks.class) {
            @Override
            public void onFailure() {
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MiniPhotoWorks works) {
                PhotographyWorkDetailActivity.this.works = works;

                // Each recommended scenic image URL and each wedding item image name gets a fixed
                // suffix. This runs once on each freshly fetched object, so suffixes are not
                // stacked.
                if (PhotographyWorkDetailActivity.this.works.getRecommendPhotoScenic() != null) {
                    for(MiniImage image: PhotographyWorkDetailActivity.this.works.getRecommendPhotoScenic().getImages()){
                        image.setUrl(image.getUrl()+"-mScenic.a.jpg");
                    }
                }
                for(MiniPhotoWeddingItemPackage mpwip: PhotographyWorkDetailActivity.this.works.getPhotoWeddingPackage().getPhotoWeddingItemPackageList()){
                    mpwip.getPhotoWeddingItem().setWeddingItemImgFileName(mpwip.getPhotoWeddingItem().getWeddingItemImgFileName()+"-mWeddingItem.a.jpg");
                }
                refreshViews();
            }

        });
        // Follow state is asked for only when logged in. Otherwise followed stays false and a like
        // tap goes to login first. A true answer switches the button to the liked icon.
        if (DalneLixApplicationLike.isLogin()) {
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("worksId", works.getId());
            ApiClient.get("/photoWorksFollow/isFollow", params, new JsonCallback<Boolean>(Boolean.class, false) {

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Boolean result) {
                    followed = result;
                    if (followed) {
                        likeButton.setImageResource(R.drawable.icon_liked);
                    }
                }
            });
        }
    }

    /**
     * Expects the fetched work to carry a team with photographer, photographer level and images,
     * since none of these is null-checked here.
     */
    private void refreshViews() {
        coverImage.setImageUrl(works.getCoverImgFileName());
        MiniPhotoTeam team = works.getTeam();
        teamAvatar.setImageUrl(team.getPhotographer().getHeadImgFileName());
        teamAvatar2.setImageUrl(team.getPhotographer().getHeadImgFileName());
        teamName.setText(team.getPhotographer().getName());
        teamName2.setText(team.getPhotographer().getName());
        teamLevel.setText(team.getPhotographerLevel().getName());
        teamDescription.setText(String.format("订单 %d  好评 %d", team.getOrderCount(), team.getGoodCommentCount()));
        nameText.setText(works.getName());
        TextView toolbarTitle = findView(R.id.photography_work_detail_toolbar_title);
        toolbarTitle.setText(works.getName());
        String scenicText = buildScenicText(works);
        if (TextUtils.isEmpty(scenicText)) {
            this.scenicText.setVisibility(View.GONE);
        } else {
            this.scenicText.setVisibility(View.VISIBLE);
            this.scenicText.setText(scenicText);
        }
        if (TextUtils.isEmpty(buildTagText(works))) {
            tagText.setVisibility(View.GONE);
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(buildTagText(works));
        }
        SpannableString spannableString = new SpannableString("¥ " + works.getDisplayPrice());
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
        showPriceText.setText("¥ " + works.getDisplayPrice());

        teamWorksList.getAdapter().notifyDataSetChanged();

        // The recommended-package area is hidden when there is no recommended scenic. Otherwise
        // its six summary lines come from the team, the work and its wedding package.
        if (TextUtils.isEmpty(works.getRecommendScenic())) {
            recommendPackageArea.setVisibility(View.GONE);
        } else {
            groupText.setText(team.getPhotographerLevel().getName() + "团队");
            gownText.setText(works.getClothingChosen() + "服装");
            photoText.setText(team.getNegativeCount() + "底片" + team.getFineFixCount() + "精修");
            cameraText.setText(works.getRecommendScenic());
            balloonText.setText(works.getPhotoWeddingPackage().getName());
            cupText.setText("更多12项服务");
        }

        // Starts as true. checkAllLoaded sets it to false when there are more images than the
        // preview limit. One size lookup is then started for each image.
        allImagesShown = true;
        for (int i = 0; i < works.getImages().size(); i++) {
            loadImageSize(i);
        }

        // Replaced in place so the adapter, which holds this same list, sees the new works.
        teamWorks.clear();
        if (works.getTeam().getPhotoWorkses() != null) {
            teamWorks.addAll(works.getTeam().getPhotoWorkses());
        }
        teamWorksList.getAdapter().notifyDataSetChanged();

        // More than 4 team works enables pull-to-load in PullOverHandler.
        teamWorksLoadable = works.getTeam().getWorksCount() > 4;
        pullText.setVisibility(teamWorksLoadable ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects the toolbar background to be a two-layer LayerDrawable: layer 0 fades out as layer 1
     * fades in. At progress 0.25 the alphas are 191 and 63. Any other background is left
     * unchanged.
     */
    private void updateBackground(View view, float progress) {
        Drawable drawable = view.getBackground();
        if (drawable instanceof LayerDrawable) {
            drawable = ((LayerDrawable) drawable).getDrawable(0);
            drawable.setAlpha((int) ((1 - progress) * 255));
            drawable = ((LayerDrawable) view.getBackground()).getDrawable(1);
            drawable.setAlpha((int) (progress * 255));
        }
    }

    /**
     * A 2 dp white divider comes before every image except the first, so the container alternates
     * image, divider, image. Tapping an image opens the image detail screen at this index.
     */
    private void addImageView(final int index) {
        if (imagesContainer.getChildCount() > 0) {
            View view = new View(this);
            view.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 2.0F));
            imagesContainer.addView(view, params);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NetworkDraweeView imageView = new NetworkDraweeView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The ratio is unboxed to a float, so the index must already be in the map. Images are
        // added only after checkAllLoaded sees an entry for every image.
        imageView.setAspectRatio(imageAspectRatios.get(index));
        imagesContainer.addView(imageView, params);

        imageView.setImageUrl(works.getImages().get(index).getUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotographyWorkDetailActivity.this, PhotographyWorkImageDetailActivity.class);
                intent.putExtra("photoWork", works);
                intent.putExtra("page", index);
                startActivity(intent);
            }
        });
    }

    /**
     * The size lookup URL drops "-mwork.work.jpg" from the image URL and adds "?imageInfo". The
     * reply is read as a map with integer width and height.
     */
    private void loadImageSize(final int index) {
        String url = works.getImages().get(index).getUrl().replace("-mwork.work.jpg", "") + "?imageInfo";
        ApiClient.get(url, null, new JsonCallback<HashMap>(HashMap.class, false) {
            @Override
            public void onFailure() {
                imageAspectRatios.put(index, -1f);
                checkAllLoaded();
            }

            @Override
            public void onSuccess(HashMap image) {
                if (image == null) {
                    imageAspectRatios.put(index, -1f);
                } else {
                    // Both values are cast to int and then divided as floats. For example, 1080 ×
                    // 1620 gives 0.667.
                    float aspectRatio = (float) ((int) image.get("width")) / ((int) image.get("height"));
                    imageAspectRatios.put(index, aspectRatio);
                }
                checkAllLoaded();
            }

            // Called after every reply, but acts only once the map holds an entry for each image.
            // It then adds the first min(count, limit) images; for 8 images it adds 0 to 5, then
            // at index 6 sets allImagesShown to false, which shows the button.
            private void checkAllLoaded() {
                if (imageAspectRatios.size() >= works.getImages().size()) {
                    for (int i = 0; i < imageAspectRatios.size(); i++) {
                        if (i < IMAGE_PREVIEW_LIMIT) {//首次加载只显示预览数量的图片
                            addImageView(i);
                        } else {
                            allImagesShown = false;
                            break;
                        }
                    }
                    extendLayout.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                }
                otherImagesButton.setVisibility(allImagesShown ? View.GONE : View.VISIBLE);
            }
        }, false);
    }

    /**
     * Hands the work's team to the team page and logs pos as the entry channel.
     */
    private void openTeamDetail(String pos) {
        Intent intent = new Intent(PhotographyWorkDetailActivity.this, PhotographyTeamDetailActivity.class);
        intent.putExtra("photoTeam", works.getTeam());
        startActivity(intent);
        AnalyticsUtil.onEvent(this, "查看摄影师详情", "进入渠道", pos);
    }

    /**
     * Set from the isFollow reply, and flipped only when an add or delete call returns true.
     */
    private boolean followed;

    /**
     * When logged out, this opens login; onActivityResult calls back here. When logged in, it
     * calls add or delete depending on followed, adjusts the follow count by ±1, animates the
     * button and posts WORKS_LIST_FOLLOW. Failed requests leave everything unchanged.
     */
    private void toggleFollow() {
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(this, null, REQUEST_CODE_LOGIN);
        } else {
            final HashMap<String, Object> params = new HashMap<>();
            params.put("worksId", works.getId());
            if (!followed) {
                ApiClient.post("/photoWorksFollow/add", null, params, new JsonCallback<Boolean>(Boolean.class) {

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            followed = true;
                            works.setFollowCount(works.getFollowCount() + 1);
                            likeButton.playLikeAnimation();
                            AnalyticsUtil.onEvent(PhotographyWorkDetailActivity.this, "点击收藏", "类型", "作品", "对象名", works.getName());
                            EventBusUtil.notifyRefresh(LocationPost.WORKS_LIST_FOLLOW);

                            ToastUtils.show(PhotographyWorkDetailActivity.this, "已喜欢");
                        } else {
                            ToastUtils.show(PhotographyWorkDetailActivity.this, "已喜欢失败");
                        }
                    }
                });
            } else {
                ApiClient.post("/photoWorksFollow/delete", null, params, new JsonCallback<Boolean>(Boolean.class) {

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            followed = false;
                            works.setFollowCount(works.getFollowCount() - 1);
                            likeButton.showUnlikedIcon();
                            EventBusUtil.notifyRefresh(LocationPost.WORKS_LIST_FOLLOW);

                            ToastUtils.show(PhotographyWorkDetailActivity.this, "取消喜欢");
                        } else {
                            ToastUtils.show(PhotographyWorkDetailActivity.this, "取消喜欢失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Scenic "A" with other scenic "B" gives "摄于 A，B"; only B gives "摄于 B". With neither it
     * returns an empty string, which hides the view.
     */
    private String buildScenicText(MiniPhotoWorks works) {
        StringBuffer s = new StringBuffer();
        if (!TextUtils.isEmpty(works.getScenic()) || !TextUtils.isEmpty(works.getOtherScenic())) {
            s.append("摄于 ");
            if (!TextUtils.isEmpty(works.getScenic())) {
                s.append(works.getScenic());
            }
            if (!TextUtils.isEmpty(works.getOtherScenic())) {
                if (!TextUtils.isEmpty(works.getScenic())) {
                    s.append("，");
                }
                s.append(works.getOtherScenic());
            }
        }
        return s.toString();
    }

    /**
     * Tags are joined with tab-slash-tab and the trailing separator is cut off. A null or empty
     * tag list gives an empty string.
     */
    private String buildTagText(MiniPhotoWorks works) {
        String result = "";
        if (works.getTags() != null) {
            StringBuffer s = new StringBuffer();
            for (MiniPhotoWorksTag tag : works.getTags()) {
                s.append(tag.getName()).append("\t" + "/" + "\t");
            }
            if (s.length() > 0) {
                s.delete(s.length() - ("\t" + "/" + "\t").length(), s.length());
            }
            result = s.toString();
        }
        return result;
    }

    /**
     * Shows the progress bar, fetches the team by id and replaces teamWorks with its works list.
     * On failure only the progress bar is hidden.
     */
    private void loadTeamWorks() {
        teamWorksProgress.setVisibility(View.VISIBLE);
        ApiClient.get("/photoTeam/" + works.getTeam().getId(), (com.loopj.android.http.RequestParams) null, new JsonCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {

            @Override
            public void onFailure() {
                teamWorksProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MiniPhotoTeam photoTeam) {
                teamWorks.clear();
                teamWorks.addAll(photoTeam.getPhotoWorkses());
                teamWorksList.getAdapter().notifyDataSetChanged();
                teamWorksProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tracking begins when the user drags upward past the bottom while team works are loadable.
     * Pull distance builds up until 400, the point at which releasing loads the team works.
     */
    private class PullOverHandler implements OverScrollView.OverScrollHandler {
        private final int maxPullDistance = 400;
        private final float scaleRange = 0.2f;
        private final float baseAlpha = 0.3f;
        private final float maxAlpha = 0.7f;

        boolean tracking;
        float pullDistance;
        boolean readyToRelease;

        Interpolator interpolator = new DecelerateInterpolator();

        @Override
        public boolean onOverScroll(int deltaY, int scrollY, int scrollRange, int maxOverScroll, boolean isTouchEvent) {
            // 滑到底部后继续上拉时开始跟踪
            if (teamWorksLoadable && isTouchEvent && scrollY >= scrollRange && deltaY > 0) {
                this.tracking = true;
            }

            if (tracking) {
                // Distance grows by each deltaY, including negative ones, so pushing back can drop
                // it below the threshold. At 200 the raw progress is 0.5, which decelerates to
                // 0.75, giving scale 1.15 and alpha 0.6.
                pullDistance += deltaY;
                float progress = Math.max(0, Math.min((float) pullDistance / maxPullDistance, 1));
                progress = interpolator.getInterpolation(progress);
                pullText.setScaleX(1 + progress * scaleRange);
                pullText.setScaleY(1 + progress * scaleRange);
                pullText.setAlpha(baseAlpha + progress * (maxAlpha - baseAlpha));
                readyToRelease = pullDistance >= maxPullDistance;
                pullText.setText(readyToRelease ? "松开看作品~" : "多拽几下 看看作品");

                // The pivot is the bottom centre, so the hint grows upward from its bottom edge.
                pullText.setPivotX(pullText.getWidth() / 2);
                pullText.setPivotY(pullText.getHeight());
            }
            return tracking;
        }

        @Override
        public void onOverScrollEnd() {
            // A release past the threshold disables further loading, fetches the team works and
            // hides the hint with its transform reset. Otherwise the hint animates back over 300
            // ms.
            if (readyToRelease) {
                readyToRelease = false;
                teamWorksLoadable = false;
                loadTeamWorks();
                pullText.setVisibility(View.GONE);

                pullText.setTranslationY(0);
                pullText.setScaleX(1);
                pullText.setScaleY(1);
                pullText.setAlpha(baseAlpha);
            } else {
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.playTogether(//还原状态
                        ObjectAnimator.ofFloat(pullText, "translationY", 0),
                        ObjectAnimator.ofFloat(pullText, "scaleX", 1),
                        ObjectAnimator.ofFloat(pullText, "scaleY", 1),
                        ObjectAnimator.ofFloat(pullText, "alpha", baseAlpha)
                );
                set.start();
            }
            // Reset after every release so the next gesture starts from zero.
            tracking = false;
            pullDistance = 0;
        }
    }

    /**
     * Shows the shared teamWorks list, with item ids taken from work ids.
     */
    private class TeamWorksAdapter extends BaseRecyclerAdapter<MiniPhotoWorks> {

        public TeamWorksAdapter(Context context) {
            super(context, teamWorks);
        }

        @Override
        protected long getStableId(MiniPhotoWorks data, int position) {
            return data.getId();
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_photography_work_detail_team_work_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoWorks data, int position) {
            holder.setStyledText(R.id.photography_work_detail_team_work_item_cover, data.getCoverImgFileName());
            holder.setText(R.id.photography_work_detail_team_work_item_name, data.getName());
            holder.setText(R.id.photography_work_detail_team_work_item_tag, buildTagsText(data));
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoWorks data, int position) {
            Intent intent = new Intent(PhotographyWorkDetailActivity.this, PhotographyWorkDetailActivity.class);
            // The current team is attached so the new page can fill its header before its own
            // fetch. This page then finishes, so only one detail page stays on the stack.
            data.setTeam(works.getTeam());
            intent.putExtra("photoWork", data);
            startActivity(intent);
            finish();
        }

        /**
         * Joins tags with "、" and removes the trailing one; tags A and B give "A、B".
         */
        private String buildTagsText(MiniPhotoWorks photoWorks) {
            StringBuffer tagText = new StringBuffer();
            if (photoWorks.getTags() != null) {
                for (MiniPhotoWorksTag tag : photoWorks.getTags()) {
                    tagText.append(tag.getName()).append("、");
                }
            }
            String separator = "、";
            if (tagText.length() > 0) {
                tagText.delete(tagText.length() - separator.length(), tagText.length());
            }
            return tagText.toString();
        }
    }

    /**
     * While the guide is showing, the first touch event is consumed: the overlay's method is
     * called with the like view and the flag is cleared. Later events in the same gesture reach
     * the views normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 引导层显示时，第一次触摸只用来关闭引导层
        if (tutorialShown) {
            if (tutorialOverlay != null) {
                tutorialOverlay.findAndDismiss(findViewById(R.id.fl_like));
            }
            tutorialShown = false;
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Posted so it runs after the like button is laid out. tutorialShown is set only when
     * showGuide returns an overlay.
     */
    private void setupTutorial() {
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                tutorialOverlay = LikeTooltipHelper.createLikeTooltip(PhotographyWorkDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), -2, 0);
                if (tutorialOverlay != null) {
                    tutorialShown = true;
                }
            }
        });
    }
}
