/*
 * Shows the detail page of one mall work, which is a wedding case offered by a merchant. The
 * screen first binds whatever MiniMallWork arrived in the Intent, which may carry only an id and
 * name. It then fetches the full work from the server and binds the description, gallery, merchant
 * services and footer. Gallery images are added only after every image's aspect ratio lookup has
 * answered. As the cover scrolls away, the toolbar fades from transparent with white icons to
 * opaque with dark icons. Liking needs a login, and a successful login returns through
 * onActivityResult to retry the like.
 */
package com.selnoto.android.ui.mall;

import android.animation.ArgbEvaluator;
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.api.result.ListSource;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.ImageInfoModel;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallWorkDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to LoginActivity. onActivityResult retries toggleLike only for this code
     * together with RESULT_OK.
     */
    private static final int loginRequestCode = 0;

    /**
     * Number of gallery images added once all ratios are known; the rest wait for a tap on
     * otherImagesText. For example, with 9 images, indices 0–5 are added at first and 6–8 are
     * added on the tap.
     */
    private final int maxInitialImages = 6;

    /**
     * Interpolates between white and text_black using the scroll progress from 0 to 1.
     */
    private ArgbEvaluator colorEvaluator;

    /**
     * Starts as the object read from the Intent extra and is replaced by the server result in
     * loadWork. All later binding, sharing and like state read this field, so it must be
     * reassigned before any rebinding.
     */
    private MiniMallWork work;

    /**
     * ColorTransitionDrawable whose level, from 0 to 100, follows the scroll progress. It is
     * installed as the home-as-up indicator.
     */
    private Drawable backIcon;

    /**
     * Same transition as backIcon, and it is also the icon of the share menu item, so the menu
     * tracks the scroll too.
     */
    private Drawable shareIcon;

    private TextView toolbarTitle;

    private NetworkDraweeView coverView;

    private TextView workNameView;

    private MallMerchantTypeTextView typeView;

    private AvatarImageView merchantAvatar;

    private TextView merchantNameView;

    private TextView introView;

    private TextView introOtherView;


    /**
     * Backing list for ServicePagerAdapter. It is created empty in initViews and refilled from the
     * merchant's service list in bindDetails.
     */
    private PagerDotView serviceDotView;
    private ViewPager servicePager;
    private List<MiniMallService> services;

    private LinearLayout imagesLayout;
    private TextView otherImagesText;

    private LinearLayout extendLayout;
    private CircleProgressBar loadingBar;

    private View playVideoView;

    private LikeButton likeButton;

    private ViewStub footerStub;

    /**
     * True while introView shows every line. Each tap on the intro toggle view flips it.
     */
    private boolean introExpanded;

    /**
     * Maps an image index to its width/height ratio, or to -1 when the lookup failed or returned
     * nothing. The map reaching the image count is the signal that every lookup has answered.
     */
    private HashMap<Integer, Float> imageRatios;

    /**
     * True means there are no hidden images to reveal. It is set true while ratios load and after
     * expansion, and set false only by updateProgress when there are more than maxInitialImages
     * images.
     */
    private boolean imagesExpanded;

    /**
     * Tooltip created after the like footer is laid out. It stays null when LikeTooltipHelper
     * returns none.
     */
    private ToolTipsManager tooltip;

    /**
     * While true, the next touch anywhere is consumed by dispatchTouchEvent instead of reaching
     * the views.
     */
    private boolean tooltipPending;

    public static void start(Context context, MiniMallWork work) {
        Intent intent = createIntent(context, work);
        context.startActivity(intent);
    }

    /**
     * Builds a work holding only an id and name, so the toolbar and title can show the name before
     * the full work loads.
     */
    public static void startWithIdAndName(Context context, int id, String name) {
        MiniMallWork work = new MiniMallWork();
        work.setId(id);
        work.setName(name);
        start(context, work);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as an
     * application context or a service.
     */
    public static void startWithId(Context context, int id) {
        Intent intent = createIntentWithId(context, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The work travels as a Serializable extra under "mallWork", the same key onCreate reads.
     */
    public static Intent createIntent(Context context, MiniMallWork work) {
        Intent intent = new Intent(context, MallWorkDetailActivity.class);
        intent.putExtra("mallWork", work);
        return intent;
    }

    public static Intent createIntentWithId(Context context, int id) {
        MiniMallWork work = new MiniMallWork();
        work.setId(id);
        return createIntent(context, work);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_work_detail);
        work = (MiniMallWork) getIntent().getSerializableExtra("mallWork");
        // Every start path puts a work in the Intent, so a missing extra means the Intent was
        // built some other way.
        if (work == null) {
            throw new IllegalArgumentException("MallWork can not be null.");
        }
        // initViews binds the Intent data first, so the name and cover show while loadWork waits
        // for the network.
        initViews();
        loadWork();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses shareIcon so the menu icon changes colour along with the back arrow while
        // scrolling.
        MenuItem item = menu.add(0, R.id.menu_share, 0, "分享");
        item.setIcon(shareIcon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // The share link appends the category's enum name, the work id and the current
                // city from CityManager to merchantShareUrl. The texts embed the work and category
                // names, so both must be available when sharing.
                if (work.getCategory() == null) {
                    break;
                }
                ShareActivity.start(MallWorkDetailActivity.this, String.format("%s - 示例应用", work.getName()), String.format("我在示例应用看中了这个%s作品，你也看看！立即咨询，获取最新优惠", work.getCategory().getName()), work.getCoverFileUrl(),
                        String.format(ServerConfig.merchantShareUrl + "?category=%s&product=mallWork&id=%d&city=%s", work.getCategory().name(), work.getId(), CityManager.getCityName()));
                break;
            // The up arrow in the toolbar closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch after the tooltip appears is swallowed: it calls tooltip.a with the like
        // frame, clears the flag and returns true without dispatching. Later touches flow to the
        // views normally.
        if (tooltipPending) {
            if (tooltip != null) {
                tooltip.findAndDismiss(findViewById(R.id.fl_like));
            }
            tooltipPending = false;
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_work_detail_merchant_avatar:
            case R.id.fl_merchant:
                openMerchant();
                break;
            // The cover opens the display video in a WebActivity only when the work has a video
            // URL; otherwise the tap does nothing. "#auto_title#" is passed as the page title.
            case R.id.mall_work_detail_cover:
                String displayVideoUrl = work.getDisplayVideoUrl();
                if (!TextUtils.isEmpty(displayVideoUrl)) {
                    WebActivity.openWithTitle(MallWorkDetailActivity.this, displayVideoUrl, "#auto_title#");
                }
                break;
            case R.id.mall_work_detail_introduction_other:
                // Switches between a three-line preview and unlimited lines, and swaps the toggle
                // label to match.
                if (introExpanded) {
                    introView.setMaxLines(3);
                    introOtherView.setText("显示全部");
                } else {
                    introView.setMaxLines(Integer.MAX_VALUE);
                    introOtherView.setText("收起");
                }
                introExpanded = !introExpanded;
                break;
            case R.id.mall_work_detail_other:
                // Reveals the remaining images once. While ratios are still loading imagesExpanded
                // is true, so taps are ignored, and addImageView is never run before imageRatios
                // holds every index. The flag also stops repeated taps from adding duplicates.
                if (work.getDisplayImages().size() > maxInitialImages && !imagesExpanded) {
                    int size = work.getDisplayImages().size();
                    for (int i = maxInitialImages; i < size; i++) {
                        addImageView(i);
                    }
                    imagesExpanded = true;
                    otherImagesText.setVisibility(View.GONE);
                }
                break;
            case R.id.fl_like:
                toggleLike();
                break;
            case R.id.tv_get_service_scheme:
                if (work.getMerchant() != null) {
                    // Direct merchants open the service-scheme form and peripheral merchants get a
                    // call dialog for their phone. Other business types, or a missing merchant, do
                    // nothing.
                    if ("direct".equals(work.getMerchant().getBusinessType())) {
                        GetServiceSchemeActivity.start(this, work.getMerchant());
                    } else if ("peripheral".equals(work.getMerchant().getBusinessType())) {
                        PhoneCallDialog phoneCallDialog = new PhoneCallDialog(this, work.getMerchant().getPhone(), work.getMerchant().getPhone());
                        phoneCallDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from login matters here; the like the user asked for is then
        // retried.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            toggleLike();
        }
    }

    private void initViews() {
        // These collections must exist before bindWork, the pager adapter and the ratio callbacks
        // use them.
        imageRatios = new HashMap<>();
        colorEvaluator = new ArgbEvaluator();
        services = new ArrayList<>();
        PullToZoomScrollView scrollView = (PullToZoomScrollView) findView(R.id.mall_work_detail_scrollview);
        final Toolbar toolbar = (Toolbar) findView(R.id.mall_work_detail_toolbar);
        toolbarTitle = (TextView) findView(R.id.mall_work_detail_toolbar_title);
        coverView = (NetworkDraweeView) findView(R.id.mall_work_detail_cover);
        coverView.setOnClickListener(this);
        workNameView = (TextView) findView(R.id.mall_work_detail_name);
        typeView = (MallMerchantTypeTextView) findView(R.id.mall_work_detail_type);
        merchantAvatar = (AvatarImageView) findView(R.id.mall_work_detail_merchant_avatar);
        merchantNameView = (TextView) findView(R.id.mall_work_detail_merchant_name);
        introView = (TextView) findView(R.id.mall_work_detail_introduction);
        introOtherView = (TextView) findView(R.id.mall_work_detail_introduction_other);
        imagesLayout = (LinearLayout) findView(R.id.mall_work_detail_images);
        otherImagesText = (TextView) findView(R.id.mall_work_detail_other);
        serviceDotView = (PagerDotView) findView(R.id.mall_work_detail_service_dot);
        servicePager = (ViewPager) findView(R.id.mall_work_detail_service_pager);
        extendLayout = (LinearLayout) findView(R.id.mall_work_detail_extend);
        loadingBar = (CircleProgressBar) findView(R.id.mall_work_detail_pb);
        playVideoView = findView(R.id.mall_work_detail_play_video);
        footerStub = (ViewStub) findView(R.id.vs_footer);
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), Color.WHITE, getResources().getColor(R.color.text_black));
        // mutate gives the toolbar its own background state, so the alpha changes in
        // updateHeaderAlpha do not spread to other users of the same drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The title is blanked because toolbarTitle shows the name and fades in with the scroll.
        setTitle("");

        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress runs from 0, with the cover fully shown, to 1, with the cover scrolled
                // away. For example, progress 0.5 gives the icons level 50 and the title alpha
                // 0.5.
                updateHeaderAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                int color = (int) colorEvaluator.evaluate(progress, getResources().getColor(R.color.white), getResources().getColor(R.color.text_black));
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
            }
        });
        // The cover is the view that PullToZoomScrollView zooms when pulled.
        scrollView.setTargetView(coverView);

        servicePager.setAdapter(new ServicePagerAdapter());
        // The page gap is twice the pager's left padding.
        servicePager.setPageMargin(servicePager.getPaddingLeft() * 2);
        serviceDotView.setupWithViewpager(servicePager);

        // First binding, using only the data that came with the Intent.
        bindWork();
    }

    private void loadWork() {
        HashMap<String, String> params = new HashMap<>();
        params.put("workId", String.valueOf(work.getId()));
        // On success the server result replaces work and the screen is rebound. The liked icon is
        // set only when the footer holds a like button, which happens only for a work that is not
        // taken down. On failure only the spinner is hidden, and the details stay unbound.
        HttpClient.getInstance().get(ApiUrls.mallWorkDetailUrl, params, new JsonCallback<MiniMallWork>(MiniMallWork.class) {
            @Override
            public void onSuccess(MiniMallWork result) {
                work = result;
                bindWork();
                bindDetails();
                if (MallWorkDetailActivity.this.work.getHasCollect() > 0 && likeButton != null) {
                    likeButton.setImageResource(R.drawable.icon_liked);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs twice, first with the Intent data and then with the server result. Merchant fields are
     * bound only when a merchant is present, and the play badge shows exactly when a video URL
     * exists.
     */
    private void bindWork() {
        toolbarTitle.setText(work.getName());
        workNameView.setText(work.getName());
        coverView.setImageUrl(work.getCoverFileUrl());
        MiniMerchant merchant = work.getMerchant();
        if (merchant != null) {
            typeView.setup(work.getCategory());
            merchantAvatar.setImageUrl(merchant.getLogoFileUrl());
            merchantNameView.setText(merchant.getComName());
        }
        playVideoView.setVisibility(TextUtils.isEmpty(work.getDisplayVideoUrl()) ? View.GONE : View.VISIBLE);
    }

    private void bindDetails() {
        introView.setText(buildIntroText());
        // Posted because getLineCount is only valid after the text has been laid out. Intros
        // longer than three lines are clipped and get the toggle; shorter ones hide it.
        introView.post(new Runnable() {
            @Override
            public void run() {
                if (introView.getLineCount() > 3) {
                    introView.setMaxLines(3);
                    introOtherView.setVisibility(View.VISIBLE);
                } else {
                    introOtherView.setVisibility(View.GONE);
                }
            }
        });
        // Kept true while ratio lookups run, so the more-images text stays hidden; updateProgress
        // decides the final value.
        imagesExpanded = true;// 所有图片宽高比加载完成前不显示“更多图片”

        if (work.getDisplayImages() != null) {
            for (int i = 0; i < work.getDisplayImages().size(); i++) {
                // One lookup starts per image, and each answer lands in imageRatios under its own
                // index.
                loadImageRatio(i);
            }
        }
        if (work.getDisplayImages() == null || work.getDisplayImages().isEmpty()) {
            extendLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        MiniMerchant merchant = work.getMerchant();
        if (merchant != null) {
            typeView.setup(work.getCategory());
            merchantAvatar.setImageUrl(merchant.getLogoFileUrl());
            merchantNameView.setText(merchant.getComName());

            if (merchant.getMallServiceList() != null) {
                services.clear();
                services.addAll(work.getMerchant().getMallServiceList());
                // The pager is told its data changed, and a layout is requested again one second
                // later.
                servicePager.getAdapter().notifyDataSetChanged();
                servicePager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        servicePager.requestLayout();
                    }
                }, 1000);
            }
        }

        // Peripheral merchants get a phone-consult label on the action button that onClick turns
        // into a call dialog.
        if (merchant != null && ("peripheral").equals(merchant.getBusinessType())) {
            ((TextView) findViewById(R.id.tv_get_service_scheme)).setText("电话咨询");
        }

        // A ViewStub can be inflated only once, so bindDetails must run only once per screen. A
        // live work gets the like footer and tooltip; a taken-down work gets the other footer and
        // no likeButton.
        if (!work.isTakenDown()) {
            footerStub.setLayoutResource(R.layout.footer_merchant_work);
            footerStub.inflate();
            likeButton = (LikeButton) findView(R.id.btn_like);
            showLikeTooltip();
        } else {
            footerStub.setLayoutResource(R.layout.footer_merchant_work_take_down);
            footerStub.inflate();
        }
    }

    /**
     * Builds the description, a blank line, then one labelled line for each non-empty field in a
     * fixed order. For example, a description "D" with only a venue "V" and a theme "T" gives
     * "D\n\n婚礼场地：V\n主题类型：T\n".
     */
    private String buildIntroText() {
        StringBuilder builder = new StringBuilder();
        builder.append(work.getDescription()).append("\n\n");
        if (!StringUtils.isEmpty(work.getWeddingVenue())) {
            builder.append("婚礼场地：")
                    .append(work.getWeddingVenue()).append("\n");
        }
        if (work.getWeddingDate() != null) {
            // The date is printed as year-month-day.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            builder.append("婚礼日期：")
                    .append(format.format(work.getWeddingDate())).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingTheme())) {
            builder.append("主题类型：")
                    .append(work.getWeddingTheme()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getThemeColor())) {
            builder.append("主题颜色：")
                    .append(work.getThemeColor()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingPhotography())) {
            builder.append("婚礼摄影：")
                    .append(work.getWeddingPhotography()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingCamera())) {
            builder.append("婚礼摄像：")
                    .append(work.getWeddingCamera()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingHost())) {
            builder.append("婚礼司仪：")
                    .append(work.getWeddingHost()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingMakeupModelling())) {
            builder.append("化妆造型：")
                    .append(work.getWeddingMakeupModelling()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingFloristry())) {
            builder.append("婚礼花艺：")
                    .append(work.getWeddingFloristry()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getFilmingEquipment())) {
            builder.append("拍摄设备：")
                    .append(work.getFilmingEquipment()).append("\n");
        }
        if (!StringUtils.isEmpty(work.getWeddingProgress())) {
            builder.append("婚礼流程：")
                    .append(work.getWeddingProgress()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Only acts on a LayerDrawable background with at least two layers: layer 0 fades out while
     * layer 1 fades in. For example, alpha 0.4 gives layer 0 an alpha of 153 and layer 1 an alpha
     * of 102.
     */
    private void updateHeaderAlpha(View view, float alpha) {
        Drawable background = view.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.getDrawable(0).setAlpha((int) ((1 - alpha) * 255));
            layerDrawable.getDrawable(1).setAlpha((int) (alpha * 255));
        }
    }

    private void addImageView(final int index) {
        // A 5dp white spacer goes before every image except the first child, so images are
        // separated but the list does not start with a gap.
        if (imagesLayout.getChildCount() > 0) {
            View space = new View(MallWorkDetailActivity.this);
            space.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(MallWorkDetailActivity.this, 5));
            imagesLayout.addView(space, spaceParam);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NetworkDraweeView imageView = new NetworkDraweeView(MallWorkDetailActivity.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reads the stored ratio for this index, so the ratio must already be present when this
        // runs.
        imageView.setAspectRatio(imageRatios.get(index));
        imagesLayout.addView(imageView, params);
        // A fixed suffix is appended to the stored URL before loading.
        imageView.setImageUrl(work.getDisplayImages().get(index).getUrl() + "-app.mall.work.jpg");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full image list at the tapped index, whether or not the later images
                // have been added yet.
                ImageDetailActivity.startWithImages(MallWorkDetailActivity.this, (List) work.getDisplayImages(), index);
            }
        });
    }

    /**
     * Formats the image URL into imageInfoFormat and stores width/height for this index, or -1
     * when the result is null or the request fails. For example, a 1200×800 image gives 1.5. Both
     * outcomes then call updateProgress.
     */
    private void loadImageRatio(final int index) {
        String url = work.getDisplayImages().get(index).getUrl();
        HttpClient.getInstance().get(String.format(ApiUrls.imageInfoFormat, url), new JsonCallback<ImageInfoModel>(ImageInfoModel.class) {
            @Override
            public void onSuccess(ImageInfoModel result) {
                if (result == null) {
                    imageRatios.put(index, -1f);
                } else {
                    float ratio = result.width / (float) result.height;
                    imageRatios.put(index, ratio);
                }
                updateProgress();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                imageRatios.put(index, -1f);
                updateProgress();
            }

            // Runs after every answer. Keys are the indices 0 to n-1, so the map size reaches the
            // image count only when all lookups have answered. At that point the first
            // maxInitialImages images are added, and reaching index 6 clears imagesExpanded. With
            // 4 images, indices 0–3 are added and the flag stays true.
            private void updateProgress() {
                if (imageRatios.size() >= work.getDisplayImages().size()) {
                    for (int i = 0; i < imageRatios.size(); i++) {
                        if (i < maxInitialImages) {
                            addImageView(i);
                        } else {
                            imagesExpanded = false;
                            break;
                        }
                    }
                    // The extended section appears, and the spinner is hidden, only once the
                    // gallery has been built.
                    extendLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
                // Runs on every answer, but while lookups are pending imagesExpanded is still
                // true, so the text stays hidden until the gallery is complete.
                otherImagesText.setVisibility(imagesExpanded ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Opens the merchant page and closes this screen, so going back does not return to this work.
     */
    private void openMerchant() {
        if (work.getMerchant() == null) {
            return;
        }
        Intent intent = new Intent(this, MallMerchantDetailActivity.class);
        intent.putExtra("merchant", work.getMerchant());
        startActivity(intent);
        finish();
    }

    private void toggleLike() {
        // Logged-out users are sent to login; onActivityResult calls this method again on success.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(MallWorkDetailActivity.this, null, loginRequestCode);
            return;
        }
        // hasCollect 0 means not liked, so the add endpoint is used; any other value uses the
        // delete endpoint. The local flag and the collection count change only when the server
        // answers true.
        if (work.getHasCollect() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("targetId", work.getId());
            params.put("type", "Work");
            HttpClient.getInstance().post(ApiUrls.followMallAddAliasUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        work.setHasCollect(1);
                        work.setCollectionNumber(work.getCollectionNumber() + 1);
                        if (likeButton != null) {
                            likeButton.playLikeAnimation();
                        }
                        // Sends a TypedEvent tagged WORKS_LIST_FOLLOW through EventBus after the
                        // like succeeds.
                        EventBus.getDefault().post(new TypedEvent(ListSource.WORKS_LIST_FOLLOW));
                        CustomToast.show(MallWorkDetailActivity.this, "已喜欢");
                    } else {
                        CustomToast.show(MallWorkDetailActivity.this, "已喜欢失败");
                    }
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("type", "Work");
            params.put("targetId", work.getId());
            HttpClient.getInstance().post(ApiUrls.followMallDelUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        work.setHasCollect(0);
                        work.setCollectionNumber(work.getCollectionNumber() - 1);
                        if (likeButton != null) {
                            likeButton.showUnlikedIcon();
                        }
                        CustomToast.show(MallWorkDetailActivity.this, "取消喜欢");
                        // The same event is sent after an unlike, so both directions report the
                        // change.
                        EventBus.getDefault().post(new TypedEvent(ListSource.WORKS_LIST_FOLLOW));
                    } else {
                        CustomToast.show(MallWorkDetailActivity.this, "取消喜欢失败");
                    }
                }
            });
        }
    }

    private void showLikeTooltip() {
        if (likeButton == null) {
            return;
        }
        // Posted so the footer inflated in bindDetails has been laid out before the tooltip is
        // anchored to fl_like inside cl_container. Only a created tooltip arms the
        // touch-swallowing flag.
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                tooltip = LikeTooltipHelper.createLikeTooltip(MallWorkDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), -2, 0);
                if (tooltip != null) {
                    tooltipPending = true;
                }
            }
        });
    }

    /**
     * One card per service. getItemPosition returns POSITION_NONE so that notifyDataSetChanged
     * rebuilds every page instead of keeping stale cards.
     */
    private class ServicePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each card shows the cover with 4dp rounded top corners, the name, the price and the
            // original price, both prices prefixed with ￥.
            final MiniMallService service = services.get(position);
            View itemView = getLayoutInflater().inflate(R.layout.card_mall_service, container, false);
            ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
            GlideImageLoader.loadImageTransformed(MallWorkDetailActivity.this, service.getCoverImageUrl(), cover,
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new CornerTransformation(DensityUtil.dpToPx(MallWorkDetailActivity.this, 4), 0, CornerTransformation.CornerPosition.TOP));
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView price = (TextView) itemView.findViewById(R.id.price);
            TextView originalPrice = (TextView) itemView.findViewById(R.id.original_price);
            name.setText(service.getName());
            price.setText("￥" + service.getPrice());
            originalPrice.setText("￥" + service.getOriginPrice());
            // setFlags replaces all paint flags with exactly strike-through plus anti-alias.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Tapping a card opens that service's detail page and closes this screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MallServiceDetailActivity.start(MallWorkDetailActivity.this, service);
                    finish();
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
