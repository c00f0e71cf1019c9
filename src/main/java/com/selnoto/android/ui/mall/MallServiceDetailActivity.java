/*
 * Shows the detail page of one mall service package. It starts from a serialized MiniMallService
 * from the intent, which may hold only an id and a name, and binds the header from it at once. It
 * then requests the full record and waits for a result event tagged with createdCount. On success
 * it rebinds the header, fills in tags, colour swatches and the footer, and requests size info for
 * every display image. Images are laid out only once every index has a recorded ratio: the first
 * six at once, the rest on tap. Scroll progress fades the toolbar and tints its icons, and liking
 * requires a login round trip through onActivityResult.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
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
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ListSource;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.model.ImageInfoModel;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;
import com.selnoto.common.mini.domain.MiniServiceTheme;
import com.selnoto.common.mini.domain.MiniServiceThemeColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one switch in onClick handles the cover, the intro
 * toggle, the notice link and the more-images button, plus the footer buttons whose ids come from
 * the layout inflated into footerStub.
 */
public class MallServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of display images laid out when all ratios have arrived. With 9 images, indices 0 to
     * 5 are added at once and 6 to 8 only when moreImagesButton is tapped.
     */
    private static final int MAX_PREVIEW_IMAGES = 6;

    /**
     * Maps a display-image index to width divided by height. It is filled by
     * onCommonImageInfoEvent, and -1 is stored for failed or empty results so the entry count can
     * still reach the image count. addDisplayImage divides the screen width by this value.
     */
    private HashMap<Integer, Float> imageRatios;
    /**
     * False only while images past MAX_PREVIEW_IMAGES are still unadded; the visibility of
     * moreImagesButton follows it.
     */
    private boolean imagesExpanded;
    /**
     * Tracks whether introText is showing all lines or the three-line preview.
     */
    private boolean introExpanded;

    private ArgbEvaluator colorEvaluator;

    /**
     * Holds only the intent's fields until a successful result event replaces it with the full
     * record. Every handler reads its current value.
     */
    private MiniMallService service;
    /**
     * The same list instance is handed to RelatedServiceAdapter, so results are appended in place
     * and the adapter is notified rather than replaced.
     */
    private List<MiniMallService> relatedServices;

    /**
     * Both icons are ColorTransitionDrawables whose level, 0 to 100, is set from the scroll
     * progress.
     */
    private Drawable backIcon;
    private Drawable shareIcon;

    private TextView toolbarTitle;

    private ImageView coverImage;
    private TextView nameText;
    private FlowLayout tagFlow;
    private ViewGroup colorLayout;
    private FlowLayout colorFlow;
    private TextView priceText;
    private TextView originPriceText;
    private TextView orderCountText;
    private TextView giftText;
    private TextView introText;
    private TextView introOtherText;
    private LinearLayout imagesLayout;
    private RecyclerView relatedRecycler;
    private LinearLayout extendLayout;
    private TextView moreImagesButton;
    private CircleProgressBar progressBar;
    private View playVideoView;

    /**
     * Inflated in bindDetails with a layout picked by isTakenDown. A ViewStub can be inflated only
     * once.
     */
    private ViewStub footerStub;

    /**
     * Request code for LoginActivity; a successful login retries toggleLike.
     */
    private static final int REQUEST_LOGIN = 0;

    /**
     * Set once the like tooltip is created. While tooltipPending is true, dispatchTouchEvent
     * consumes the next touch event.
     */
    private ToolTipsManager tooltip;
    private boolean tooltipPending;
    /**
     * Stays null until the live-service footer is inflated, and for taken-down services. Every use
     * checks for null.
     */
    private LikeButton likeButton;

    /**
     * Callers pass a service with at least an id, because the detail load uses service.getId().
     */
    public static void start(Context context, MiniMallService mallService) {
        Intent intent = createIntent(context, mallService);
        context.startActivity(intent);
    }

    /**
     * Builds a partial service with only an id and a name, so the toolbar and name text have
     * something to show before the full record arrives.
     */
    public static void startWithIdAndName(Context context, int mallServiceId, String mallServiceName) {
        MiniMallService mallService = new MiniMallService();
        mallService.setId(mallServiceId);
        mallService.setName(mallServiceName);
        start(context, mallService);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity, where
     * Android requires the flag.
     */
    public static void startNewTask(Context context, int mallServiceId) {
        Intent intent = createIntentById(context, mallServiceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The "mallService" key is the one onCreate reads back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, MiniMallService mallService) {
        Intent intent = new Intent(context, MallServiceDetailActivity.class);
        intent.putExtra("mallService", mallService);
        return intent;
    }

    /**
     * Only the id is set, so name-based views stay empty until the load completes.
     */
    public static Intent createIntentById(Context context, int mallServiceId) {
        MiniMallService mallService = new MiniMallService();
        mallService.setId(mallServiceId);
        return createIntent(context, mallService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_service_detail);

        // Made before the load request below is sent; onDestroy makes the matching EventBus call
        // on this same instance.
        EventBus.getDefault().register(this);

        service = (MiniMallService) getIntent().getSerializableExtra("mallService");

        // An intent without the extra crashes the activity here instead of failing later on
        // service.getId().
        if (service == null) {
            throw new IllegalArgumentException("MallService can not be null.");
        }

        // initViews ends in bindData, so the header shows the intent's partial data while the full
        // record loads.
        initViews();

        // The current createdCount value is sent as the request id. Both @Subscribe handlers drop
        // events whose requestId differs from it.
        ApiRequests.loadMallService(service.getId(), createdCount.get());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon is the shared shareIcon, so it tints with scrolling like the back arrow.
        MenuItem item = menu.add(0, R.id.menu_share, 0, "分享");
        item.setIcon(shareIcon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.menu_share: {
                // The title and text are built from the service name and category display name.
                // The link adds the category enum name, the id and the current city as query
                // parameters: for id 42 in Planning it is
                // "...?category=Planning&product=mallService&id=42&city=<city>".
                if (service.getServiceCategory() == null) {
                    return true;
                }
                ShareActivity.start(this, String.format("%s - 喜事帮", service.getName()), String.format("我在喜事帮看中了这个%s套餐，你也看看！立即咨询，获取最新优惠", service.getServiceCategory().getName()), service.getCoverImageUrl(), String.format(ServerConfig.merchantShareUrl + "?category=%s&product=mallService&id=%d&city=%s", service.getServiceCategory().name(), service.getId(), CityManager.getCityName()));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_service_detail_cover: {
                // The cover opens the video only when a URL exists; bindData shows playVideoView
                // under the same condition.
                String displayVideoUrl = service.getDisplayVideoUrl();
                if (!TextUtils.isEmpty(displayVideoUrl)) {
                    WebActivity.openWithTitle(this, displayVideoUrl, "#auto_title#");
                }
                break;
            }
            case R.id.mall_service_detail_introduction_other: {
                // Collapsing returns to 3 lines, the same threshold bindDetails uses to decide
                // whether the toggle appears at all.
                if (introExpanded) {
                    introText.setMaxLines(3);
                    introOtherText.setText("展开全部");
                } else {
                    introText.setMaxLines(Integer.MAX_VALUE);
                    introOtherText.setText("收起");
                }
                introExpanded = !introExpanded;
                break;
            }
            case R.id.mall_service_detail_notice: {
                // The notice page URL is built by AppClient.buildUrl with the service id as its
                // only parameter.
                Map<String, Object> params = new HashMap<>();
                params.put("serviceId", service.getId());
                WebActivity.openWithTitle(this, AppClient.buildUrl("/mallService/info", params), "#auto_title#");
                break;
            }
            case R.id.mall_service_detail_other: {
                // Appends indices 6 to n-1 in ascending order after the preview images. The
                // imagesExpanded guard keeps a second tap from adding duplicates.
                if (service.getDisplayImages().size() > MAX_PREVIEW_IMAGES && !imagesExpanded) {
                    for (int i = MAX_PREVIEW_IMAGES; i < service.getDisplayImages().size(); i++) {
                        addDisplayImage(i);
                    }
                    imagesExpanded = true;
                    moreImagesButton.setVisibility(View.GONE);
                }
                break;
            }
            // fl_like and fl_merchant live in the inflated footer layout, so these cases only fire
            // after bindDetails has run.
            case R.id.fl_like: {
                toggleLike();
                break;
            }
            case R.id.fl_merchant: {
                openMerchant();
                break;
            }
            case R.id.tv_get_service_scheme: {
                // The analytics event fires for any merchant. Then "direct" merchants open
                // GetServiceSchemeActivity, "peripheral" ones get a call dialog with the phone
                // number passed twice, and other business types do nothing.
                if (service.getMerchant() != null) {
                    AnalyticsUtils.trackEvent(this, "ServiceDetailTapOrder");
                    if ("direct".equals(service.getMerchant().getBusinessType())) {
                        GetServiceSchemeActivity.start(this, service);
                    } else if ("peripheral".equals(service.getMerchant().getBusinessType())) {
                        new PhoneCallDialog(this, service.getMerchant().getPhone(), service.getMerchant().getPhone()).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login repeats the like; a cancelled login leaves the state unchanged.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            toggleLike();
        }
    }

    private void initViews() {
        // These collections are created before the adapter and the scroll listener that read them.
        imageRatios = new HashMap<>();
        colorEvaluator = new ArgbEvaluator();
        relatedServices = new ArrayList<>();
        PullToZoomScrollView scrollView = findView(R.id.mall_service_detail_scrollview);
        Toolbar toolbar = findView(R.id.mall_service_detail_toolbar);
        toolbarTitle = findView(R.id.mall_service_detail_toolbar_title);
        coverImage = findView(R.id.mall_service_detail_cover);
        coverImage.setOnClickListener(this);
        nameText = findView(R.id.mall_service_detail_name);
        tagFlow = findView(R.id.mall_service_detail_tag_flow);
        colorLayout = findView(R.id.mall_service_detail_color_layout);
        colorFlow = findView(R.id.mall_service_detail_color_flow);
        priceText = findView(R.id.mall_service_detail_price);
        originPriceText = findView(R.id.mall_service_detail_price_origin);
        orderCountText = findView(R.id.mall_service_detail_count_order);
        introText = findView(R.id.mall_service_detail_introduction);
        giftText = findView(R.id.mall_service_detail_gift);
        introText = findView(R.id.mall_service_detail_introduction);
        introOtherText = findView(R.id.mall_service_detail_introduction_other);
        imagesLayout = findView(R.id.mall_service_detail_images);
        moreImagesButton = findView(R.id.mall_service_detail_other);
        relatedRecycler = findView(R.id.mall_service_detail_recycler);
        extendLayout = findView(R.id.mall_service_detail_extend);
        progressBar = findView(R.id.mall_service_detail_pb);
        playVideoView = findView(R.id.mall_service_detail_play_video);
        footerStub = findView(R.id.vs_footer);

        // Each icon moves from white toward R.color.text_black as its level rises from 0 to 100.
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), Color.WHITE, getResources().getColor(R.color.text_black));

        // mutate() keeps the alpha changes made in applyScrollAlpha from spreading to other users
        // of the same background drawable.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());

        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Cleared because toolbarTitle shows the name and fades in with scrolling.
        setTitle("");

        // Progress is used as a 0 to 1 fraction. At 0.5 both background layers get alpha 127, the
        // title alpha is 0.5 and the icon levels are 50.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                applyScrollAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                int newColor = ((Integer) colorEvaluator.evaluate(progress, getResources().getColor(R.color.white), getResources().getColor(R.color.text_black)));
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
            }
        });
        scrollView.setTargetView(coverImage);

        // A horizontal list of related services with 10-unit spacing between items.
        relatedRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setItemAnimator(new DefaultItemAnimator());
        relatedRecycler.setAdapter(new RelatedServiceAdapter());
        relatedRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));

        bindData();
    }

    /**
     * Runs twice: from initViews with the intent's data, and again after a successful load with
     * the full record.
     */
    private void bindData() {
        toolbarTitle.setText(service.getName());
        nameText.setText(service.getName());

        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(this);
        // The cover fills the screen width at a 1.76:1 ratio; a 1080 px screen gives a height of
        // 613 px.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(this) / 1.76);
        GlideImageLoader.loadImage(this, service.getCoverImageUrl(), coverImage);

        // The colour row is shown only for the Planning category, the same condition bindDetails
        // uses to fill colorFlow.
        colorLayout.setVisibility(service.getServiceCategory() == MiniMallService.ServiceCategory.Planning ? View.VISIBLE : View.GONE);

        // Only the first character, the currency sign, is drawn at 14 dp. A price of 3999 shows as
        // "￥3999" with a smaller "￥".
        Spannable moneyStr = new SpannableString("￥" + service.getPrice());
        moneyStr.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        priceText.setText(moneyStr);
        // setFlags replaces all paint flags, so anti-aliasing is set again along with the
        // strike-through.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        originPriceText.setText("￥" + service.getOriginPrice());
        // A count of 0 shows the no-consultations text; otherwise the count is followed by a
        // suffix, as in "12人已咨询".
        orderCountText.setText(service.getOrderNumber() == 0 ? "暂无咨询" : service.getOrderNumber() + "人已咨询");

        MiniMerchant merchant = service.getMerchant();
        // Only the first store gift is shown, and the row is hidden if the merchant or its gift
        // list is missing or empty.
        if (merchant != null && merchant.getStoreGiftList() != null && !merchant.getStoreGiftList().isEmpty()) {
            giftText.setVisibility(View.VISIBLE);
            giftText.setText(merchant.getStoreGiftList().get(0).getStoreGift());
        } else {
            giftText.setVisibility(View.GONE);
        }

        playVideoView.setVisibility(TextUtils.isEmpty(service.getDisplayVideoUrl()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs only after a successful load, after bindData. It fills the parts that need the full
     * record and then starts the image size requests.
     */
    private void bindDetails() {
        introText.setText(service.getDescription());
        // Posted so that the line count is read after the TextView has been laid out; before
        // layout, getLineCount returns 0.
        introText.post(new Runnable() {
            @Override
            public void run() {
                if (introText.getLineCount() > 3) {
                    introText.setMaxLines(3);
                    introOtherText.setVisibility(View.VISIBLE);
                } else {
                    introOtherText.setVisibility(View.GONE);
                }
            }
        });

        // Cleared first so that repeated binding does not duplicate tags. Planning services list
        // their themes, and other categories list their predefined options.
        tagFlow.removeAllViews();
        if (service.getServiceCategory() == MiniMallService.ServiceCategory.Planning) {
            if (service.getServiceThemes() != null) {
                for (MiniServiceTheme theme : service.getServiceThemes()) {
                    addTag(theme.getName());
                }
            }
        } else {
            if (service.getMiniServicePredefineOption() != null) {
                for (MiniServicePredefineOption predefineOption : service.getMiniServicePredefineOption()) {
                    addTag(predefineOption.getName());
                }
            }
        }

        if (service.getServiceCategory() == MiniMallService.ServiceCategory.Planning) {
            colorFlow.removeAllViews();
            if (service.getServiceThemeColors() != null) {
                for (MiniServiceThemeColor color : service.getServiceThemeColors()) {
                    addColorSwatch(color.getUrl());
                }
            }
        }

        // Preset to true; onCommonImageInfoEvent sets it to false only when more than
        // MAX_PREVIEW_IMAGES images exist.
        imagesExpanded = true;

        // Sends one size request per index. No image is added until every index has a ratio.
        if (service.getDisplayImages() != null) {
            for (int i = 0; i < service.getDisplayImages().size(); i++) {
                requestImageInfo(i);
            }
        }

        // Taken-down services get a footer without the like button, so likeButton stays null and
        // no tooltip is shown.
        if (!service.isTakenDown()) {
            footerStub.setLayoutResource(R.layout.footer_merchant_work);
            footerStub.inflate();
            likeButton = findView(R.id.btn_like);
            showLikeTooltip();
        } else {
            footerStub.setLayoutResource(R.layout.footer_merchant_service_take_down);
            footerStub.inflate();
        }
    }

    /**
     * Acts only on a LayerDrawable background, crossfading layer 0 out and layer 1 in. An alpha of
     * 0.25 gives 191 and 63. Any other background is left unchanged.
     */
    private void applyScrollAlpha(View v, float alpha) {
        Drawable drawable = v.getBackground();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            Drawable theView = layerDrawable.getDrawable(0);
            theView.setAlpha((int) ((1 - alpha) * 255));

            Drawable otherView = layerDrawable.getDrawable(1);
            otherView.setAlpha((int) (alpha * 255));
        }
    }

    /**
     * Adds a 5 dp white divider before every image except the first. The height is the screen
     * width divided by the stored ratio: 1080 px and a ratio of 1.5 give 720 px. Images are
     * appended in call order, so callers add indices in ascending order.
     */
    private void addDisplayImage(final int position) {
        if (imagesLayout.getChildCount() > 0) {
            View divider = new View(this);
            divider.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 5));
            imagesLayout.addView(divider, dividerParams);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layoutParams.width = DensityUtil.getScreenWidth(this);
        layoutParams.height = (int) (DensityUtil.getScreenWidth(this) / imageRatios.get(position));
        imagesLayout.addView(image, layoutParams);
        // Loads the image URL with a fixed suffix appended.
        GlideImageLoader.loadImage(this, service.getDisplayImages().get(position).getUrl() + "-app.mall.service.jpg", image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full image list at this index.
                ImageDetailActivity.startWithImages(MallServiceDetailActivity.this, (List) service.getDisplayImages(), position);
            }
        });
    }

    private void requestImageInfo(int index) {
        // Sends the index and the current createdCount, so onCommonImageInfoEvent can match the
        // reply to its image and its request.
        ApiRequests.loadImageInfoWithSize(service.getDisplayImages().get(index).getUrl(), index, createdCount.get());
    }

    /**
     * Builds a gray-outlined chip with 7 dp side and 2 dp vertical padding. The 6 dp right and
     * bottom margins space the chips within the flow.
     */
    private void addTag(String tag) {
        TextView tagView = new TextView(this);
        tagView.setBackgroundResource(R.drawable.bg_stroke_gray);

        int verMargin = DensityUtil.dpToPx(this, 2);
        int horMargin = DensityUtil.dpToPx(this, 7);
        tagView.setPadding(horMargin, verMargin, horMargin, verMargin);

        tagView.setText(tag);
        tagView.setTextColor(getResources().getColor(R.color.text_black_light));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_5));
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtil.dpToPx(this, 6);
        params.rightMargin = DensityUtil.dpToPx(this, 6);
        tagFlow.addView(tagView, params);
    }

    /**
     * Each swatch is a 15 dp square image with the same 6 dp spacing as the tags.
     */
    private void addColorSwatch(String url) {
        ImageView colorSwatch = new ImageView(this);
        GlideImageLoader.loadImage(this, url, colorSwatch);
        int width = DensityUtil.dpToPx(this, 15);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, width);
        params.bottomMargin = DensityUtil.dpToPx(this, 6);
        params.rightMargin = DensityUtil.dpToPx(this, 6);
        colorFlow.addView(colorSwatch, params);
    }

    /**
     * Does nothing without a merchant; otherwise it opens the merchant page and finishes this one,
     * so Back skips this screen.
     */
    private void openMerchant() {
        if (service.getMerchant() == null) {
            return;
        }
        Intent intent = new Intent(this, MallMerchantDetailActivity.class);
        intent.putExtra("merchant", service.getMerchant());
        startActivity(intent);
        finish();
    }

    /**
     * Sends logged-out users to LoginActivity for a result. Otherwise it adds or removes the like
     * on the server, and changes the local flag and count only when the server returns true. On
     * success it builds a TypedEvent for SERVICE_LIST_FOLLOW and hands it to EventBus.
     */
    private void toggleLike() {
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(this, null, REQUEST_LOGIN);
            return;
        }

        // A hasCollect of 0 means not liked; any other value is treated as liked.
        if (service.getHasCollect() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("targetId", String.valueOf(service.getId()));
            params.put("type", "Service");
            HttpClient.getInstance().request(ApiUrls.followMallAddUrl,
                    params, new JsonCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
                                service.setHasCollect(1);
                                service.setCollectionNumber(service.getCollectionNumber() + 1);
                                if (likeButton != null) {
                                    likeButton.playLikeAnimation();
                                }
                                EventBus.getDefault().post(new TypedEvent(ListSource.SERVICE_LIST_FOLLOW));
                                CustomToast.show(MallServiceDetailActivity.this, "已喜欢");
                            } else {
                                CustomToast.show(MallServiceDetailActivity.this, "已喜欢失败");
                            }
                        }
                    });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "Service");
            params.put("targetId", String.valueOf(service.getId()));
            HttpClient.getInstance().request(ApiUrls.followMallDelUrl, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        service.setHasCollect(0);
                        service.setCollectionNumber(service.getCollectionNumber() - 1);
                        if (likeButton != null) {
                            likeButton.showUnlikedIcon();
                        }
                        EventBus.getDefault().post(new TypedEvent(ListSource.SERVICE_LIST_FOLLOW));
                        CustomToast.show(MallServiceDetailActivity.this, "取消喜欢");
                    } else {
                        CustomToast.show(MallServiceDetailActivity.this, "取消喜欢失败");
                    }
                }
            });
        }
    }

    /**
     * Posted to likeButton so the footer views have been laid out before the tooltip is anchored
     * to fl_like. tooltipPending is set only when the helper returns a tooltip.
     */
    private void showLikeTooltip() {
        if (likeButton == null) {
            return;
        }
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                tooltip = LikeTooltipHelper.createLikeTooltip(MallServiceDetailActivity.this, findViewById(R.id.fl_like),
                        (ViewGroup) findViewById(R.id.cl_container), -2, 0);

                if (tooltip != null) {
                    tooltipPending = true;
                }
            }
        });
    }

    /**
     * Only one event is swallowed: the flag is cleared before returning, so later events reach
     * super.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // the first touch after the tooltip appears only dismisses it
        if (tooltipPending) {
            if (tooltip != null) {
                tooltip.findAndDismiss(findViewById(R.id.fl_like));
            }
            tooltipPending = false;
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs on the main thread because it touches views. On success it replaces the service,
     * rebinds everything, and then loads related services for the merchant's category. On failure
     * it only hides the progress bar, and the page keeps its intent data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMallServiceDetailEvent(ResultTypes.MallServiceResult event) {
        if (event.requestId != createdCount.get()) {
            return;
        }
        if (event.isSuccess()) {
            service = event.service;
            bindData();
            bindDetails();
            // bindDetails has just inflated the footer, so likeButton is set here for a live
            // service.
            if (service.getHasCollect() > 0 && likeButton != null) {
                likeButton.setImageResource(R.drawable.icon_liked);
            }
            // Without a merchant, neither the button label nor the related services can be resolved.
            if (service.getMerchant() == null) {
                return;
            }
            // Matches the "peripheral" branch in onClick, which opens a call dialog instead of the
            // scheme page.
            if ("peripheral".equals(service.getMerchant().getBusinessType())) {
                ((TextView) findViewById(R.id.tv_get_service_scheme)).setText("电话咨询");
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("category", String.valueOf(service.getMerchant().getCategory()));
            HttpClient.getInstance().request(ApiUrls.mallServiceSelectedUrl, params,
                    new ListCallback<MiniMallService>(MiniMallService.class) {

                        // Results are appended to the shared list, and the adapter is notified of
                        // the change.
                        @Override
                        public void onSuccess(List<MiniMallService> result) {
                            relatedServices.addAll(result);
                            relatedRecycler.getAdapter().notifyDataSetChanged();
                            relatedRecycler.requestLayout();
                        }
                    });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Records width over height for the index; an 800 by 600 image gives 1.333. Only after this
     * success branch runs does it check whether every index now has an entry before laying out
     * images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonImageInfoEvent(ResultTypes.ImageIndexResult event) {
        if (event.position != createdCount.get()) {
            return;
        }
        // A failed request counts as an image without size, so the set can still complete.
        ImageInfoModel info = event.isSuccess() ? event.image : null;
        if (info == null) {
            imageRatios.put(event.index, -1f);
        } else {
            float ratio = info.width / (float) info.height;
            imageRatios.put(event.index, ratio);
        }
        // A repeat event for the same index overwrites its entry without raising the count, so
        // layout waits for distinct indices.
        if (imageRatios.size() >= service.getDisplayImages().size()) {
            // With 9 images, indices 0 to 5 are added and the loop stops at 6 with
            // imagesExpanded false, so the button appears. With 4 images all are added, and
            // the flag stays true from bindDetails.
            for (int i = 0; i < imageRatios.size(); i++) {
                if (i < MAX_PREVIEW_IMAGES) {
                    addDisplayImage(i);
                } else {
                    imagesExpanded = false;
                    break;
                }
            }
            extendLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Runs on every event, not only the one that completes the set.
        moreImagesButton.setVisibility(imagesExpanded ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the related-services list held in relatedServices. Tapping an item opens that
     * service's detail page and finishes this one, so Back does not return here.
     */
    private class RelatedServiceAdapter extends BaseRecyclerAdapter<MiniMallService> {

        public RelatedServiceAdapter() {
            super(MallServiceDetailActivity.this, relatedServices);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniMallService item, int position) {
            // The cover image is loaded from the URL returned by ImageUtil.indexAltUrl, not from
            // the raw cover URL.
            GlideImageLoader.loadImage(MallServiceDetailActivity.this, ImageUtil.indexAltUrl(item.getCoverImageUrl()), holder.getImageView(R.id.image));
            holder.getTextView(R.id.title).setText(item.getName());
            holder.getTextView(R.id.price).setText("￥" + item.getPrice());
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniMallService item, int position) {
            start(MallServiceDetailActivity.this, item);
            finish();
        }
    }

}
