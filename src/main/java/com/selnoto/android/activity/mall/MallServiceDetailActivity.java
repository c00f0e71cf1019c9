/*
 * Shows one mall service package. It starts from the MiniMallService carried in the launching
 * Intent, which may hold only an id and a name, and fills the header from it at once. It then
 * fetches the full record and redraws the screen with tags, theme colors, the description, the
 * display images and a footer chosen by whether the service is taken down. Display images are
 * added only after an image-info request has answered for every one of them, so each view gets its
 * aspect ratio up front; only the first six appear until the user asks for more. The like action
 * needs login, and a login started for result retries it; related services from the merchant's
 * category fill a horizontal list.
 */
package com.selnoto.android.activity.mall;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.widget.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;
import com.selnoto.common.mini.domain.MiniServiceTheme;
import com.selnoto.common.mini.domain.MiniServiceThemeColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class MallServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the login screen. onActivityResult matches it and re-runs toggleCollect
     * only when login came back with RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 0;

    /**
     * The service being shown. It begins as the Intent's object, possibly only an id (and a name),
     * and onDetailLoaded replaces it with the server's full record. Every handler reads this
     * field, so each one sees whichever version is current when it runs.
     */
    private MiniMallService service;

    private View playVideoView;
    private TextView moreImagesView;
    private CircleProgressBar progressBar;
    private LinearLayout imagesLayout;
    private ViewStub footerStub;

    private NetworkDraweeView coverImage;
    private TextView nameText;
    private FlowLayout tagFlow;
    private ViewGroup colorLayout;
    private FlowLayout colorFlow;
    private TextView priceText;
    private TextView originPriceText;
    private TextView orderCountText;
    private TextView introductionText;
    private TextView introductionToggleText;

    private LinearLayout extendLayout;
    private RecyclerView relatedRecycler;
    /**
     * Set by showLikeTooltip once the footer exists; read by dispatchTouchEvent while
     * tooltipPending is true.
     */
    private ToolTipsManager likeTooltip;
    /**
     * True only after TooltipHelper returned a tooltip and before the next touch event arrives.
     */
    private boolean tooltipPending;

    private TextView toolbarTitle;
    /**
     * The back icon and the share icon are TintedDrawables whose level the scroll listener drives
     * from 0 to 100. onCreateOptionsMenu hands the same shareIcon instance to the menu item, so
     * the scroll tint reaches the share button as well.
     */
    private Drawable backIcon;
    private Drawable shareIcon;
    private ArgbEvaluator argbEvaluator;

    /**
     * False means the description is clamped to three lines. Each tap on the toggle text flips it.
     */
    private boolean introductionExpanded;
    /**
     * True when every display image is in imagesLayout. updateDetails sets it to true before the
     * ratios load, loadImageRatio sets it to false when more than maxVisibleImages exist, and the
     * "more" tap sets it back to true after adding the rest.
     */
    private boolean imagesExpanded;

    /**
     * The RecommendAdapter is built with this list. The related-services request appends to it and
     * then notifies the adapter, so the list must be created before the adapter (see initViews).
     */
    private List<MiniMallService> relatedServices;
    private TextView giftText;
    private LikeButton likeButton;
    /**
     * Width-to-height ratio per display-image index, or -1 when the image info came back null.
     * Keys are indices, so a repeated answer for the same index does not raise the count that
     * loadImageRatio compares against the number of images.
     */
    private HashMap<Integer, Float> aspectRatios;

    /**
     * Number of display images added before the user taps for more. For example, with 9 images,
     * indices 0–5 are added on load and 6–8 are added on the tap.
     */
    private final int maxVisibleImages = 6;

    /**
     * Passes the whole object as the "mallService" extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, MiniMallService mallService) {
        Intent intent = createIntent(context, mallService);
        context.startActivity(intent);
    }

    /**
     * Builds a stub with only an id and a name, so the title and name show at once while the
     * detail request runs.
     */
    public static void startWithName(Context context, int serviceId, String serviceName) {
        MiniMallService service = new MiniMallService();
        service.setId(serviceId);
        service.setName(serviceName);
        start(context, service);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. The stub carries only
     * the id, so the name appears after the detail loads.
     */
    public static void startById(Context context, int serviceId) {
        Intent intent = createIntentById(context, serviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The extra key "mallService" must match the key onCreate reads.
     */
    public static Intent createIntent(Context context, MiniMallService mallService) {
        Intent intent = new Intent(context, MallServiceDetailActivity.class);
        intent.putExtra("mallService", mallService);
        return intent;
    }

    /**
     * Same as createIntent, but with a stub whose only field set here is the id.
     */
    public static Intent createIntentById(Context context, int serviceId) {
        MiniMallService service = new MiniMallService();
        service.setId(serviceId);
        return createIntent(context, service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_service_detail);
        service = (MiniMallService) getIntent().getSerializableExtra("mallService");
        // A launch without the extra fails here with IllegalArgumentException instead of failing
        // later on a null service.
        if (service == null) {
            throw new IllegalArgumentException("MallService can not be null.");
        }
        // Views and collections must exist before loadDetail, because its callbacks write to them.
        initViews();
        loadDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shareIcon built in initViews, so the item follows the same scroll tint as the
        // back arrow.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, "分享");
        menuItem.setIcon(shareIcon);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow only closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                // The link combines the category enum's name(), the id and the current city. For
                // example, a Planning service with id 12 yields SHARE_URL +
                // "?category=Planning&product=mallService&id=12&city=" followed by the city. It
                // reads getServiceCategory(), so the service must have a category at this point.
                if (service.getServiceCategory() == null) {
                    break;
                }
                ShareActivity.start(
                        this,
                        String.format("%s - 良缘坊", service.getName()),
                        String.format("我在良缘坊看中了这个%s套餐，你也看看！立即咨询，获取最新优惠", service.getServiceCategory().getName()),
                        service.getCoverImageUrl(),
                        String.format(AppConfig.SHARE_URL + "?category=%s&product=mallService&id=%d&city=%s", service.getServiceCategory().name(), service.getId(), CityHelper.getCity())
                );
                EventTracker.track(this, "点击分享", "类型", "商城套餐", "对象名", service.getName());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Some of these ids live in the footer layout that updateDetails
        // inflates, so they only exist after the detail has loaded.
        switch (v.getId()) {
            case R.id.fl_like:
                toggleCollect();
                break;
            case R.id.fl_merchant:
                openMerchant();
                break;
            case R.id.mall_service_detail_cover:
                // Opens the video only when a URL exists. updateBasicInfo shows the play icon
                // under the same test.
                String videoUrl = service.getDisplayVideoUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    WebActivity.start(this, videoUrl, "#auto_title#");
                }
                break;
            case R.id.mall_service_detail_introduction_other:
                // The branch reads the previous state, and the flag flips only afterwards:
                // collapsed goes to unlimited lines, expanded goes back to three.
                if (introductionExpanded) {
                    introductionText.setMaxLines(3);
                    introductionToggleText.setText("展开全部");
                } else {
                    introductionText.setMaxLines(Integer.MAX_VALUE);
                    introductionToggleText.setText("收起");
                }
                introductionExpanded = !introductionExpanded;
                break;
            case R.id.mall_service_detail_notice:
                // The notice page is a web view of "/mallService/info" built with the service id
                // as its only parameter.
                HashMap<String, Object> params = new HashMap<>();
                params.put("serviceId", service.getId());
                WebActivity.start(this, ApiClient.createUrl("/mallService/info", params), "#auto_title#");
                break;
            case R.id.mall_service_detail_other:
                // Acts only when more than six images exist and the rest are not yet added, so a
                // second tap cannot add the same images twice. It then adds indices from
                // maxVisibleImages to the end and hides the trigger.
                if (service.getDisplayImages().size() > maxVisibleImages && !imagesExpanded) {
                    for (int i = maxVisibleImages; i < service.getDisplayImages().size(); ++i) {
                        addDisplayImage(i);
                    }
                    imagesExpanded = true;
                    moreImagesView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_get_service_scheme:
                // Without a merchant, the business type cannot be read, so the tap does nothing.
                if (service.getMerchant() == null) {
                    break;
                }
                // A "direct" merchant opens the scheme request screen and logs the event. A
                // "peripheral" merchant gets a call dialog with the merchant phone passed as both
                // arguments. Any other type does nothing.
                if ("direct".equals(service.getMerchant().getBusinessType())) {
                    GetServiceSchemeActivity.startForService(this, service);
                    EventTracker.track(this, "预约", "类型", "商城套餐", "对象名", service.getName());
                } else if ("peripheral".equals(service.getMerchant().getBusinessType())) {
                    new PhoneCallDialog(this, service.getMerchant().getPhone(), service.getMerchant().getPhone()).show();
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    toggleCollect();
                }
                break;
        }
    }

    private void initViews() {
        // The collections are created first because the adapter and the network callbacks use
        // them.
        aspectRatios = new HashMap<>();
        argbEvaluator = new ArgbEvaluator();
        relatedServices = new ArrayList<>();
        PullToZoomScrollView scrollView = $(R.id.mall_service_detail_scrollview);
        final Toolbar toolbar = $(R.id.mall_service_detail_toolbar);
        toolbarTitle = $(R.id.mall_service_detail_toolbar_title);
        coverImage = $(R.id.mall_service_detail_cover);
        coverImage.setOnClickListener(this);
        nameText = $(R.id.mall_service_detail_name);
        tagFlow = $(R.id.mall_service_detail_tag_flow);
        colorLayout = $(R.id.mall_service_detail_color_layout);
        colorFlow = $(R.id.mall_service_detail_color_flow);
        priceText = $(R.id.mall_service_detail_price);
        originPriceText = $(R.id.mall_service_detail_price_origin);
        orderCountText = $(R.id.mall_service_detail_count_order);
        introductionText = $(R.id.mall_service_detail_introduction);
        giftText = $(R.id.mall_service_detail_gift);
        introductionText = $(R.id.mall_service_detail_introduction);
        introductionToggleText = $(R.id.mall_service_detail_introduction_other);
        imagesLayout = $(R.id.mall_service_detail_images);
        moreImagesView = $(R.id.mall_service_detail_other);
        relatedRecycler = $(R.id.mall_service_detail_recycler);
        extendLayout = $(R.id.mall_service_detail_extend);
        progressBar = $(R.id.mall_service_detail_pb);
        playVideoView = $(R.id.mall_service_detail_play_video);
        footerStub = $(R.id.vs_footer);
        // Each icon is tinted between white and the dark text color. The scroll listener below
        // sets their level.
        backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        shareIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), Color.WHITE, getResources().getColor(R.color.text_black));
        // mutate() gives this toolbar its own background drawable, so the per-layer alpha changes
        // in applyScrollAlpha do not leak to other users of the same resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The empty title leaves the custom toolbarTitle view as the only visible title.
        setTitle("");
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
            @Override
            public void onScrollProgress(float progress) {
                // With a progress of 0.25, for example, the background layers get alphas 191 and
                // 63, the title gets an alpha of 0.25, and both icons get level 25.
                applyScrollAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
                int color = (int) argbEvaluator.evaluate(progress, getResources().getColor(R.color.white), getResources().getColor(R.color.text_black));
                backIcon.setLevel((int) (100 * progress));
                shareIcon.setLevel((int) (100 * progress));
            }
        });
        scrollView.setTargetView(coverImage);
        // The related list scrolls horizontally with 10 spacing between items from the
        // ItemDecoration.
        relatedRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setItemAnimator(new DefaultItemAnimator());
        relatedRecycler.setAdapter(new RecommendAdapter());
        relatedRecycler.addItemDecoration(new ItemDecoration(this).setSpace(10));
        // The first pass runs on the Intent's data. onDetailLoaded runs it again with the full
        // record.
        updateBasicInfo();
    }

    /**
     * Requests "/mallService/detail" for the current id. Success goes to onDetailLoaded, and the
     * progress bar is hidden on finish whatever the outcome.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("serviceId", service.getId());
        ApiClient.get("/mallService/detail", params, new ApiCallback<MiniMallService>(MiniMallService.class) {
            @Override
            public void onSuccess(MiniMallService result) {
                onDetailLoaded(result);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void onDetailLoaded(MiniMallService result) {
        // Replaces the stub, so every later handler reads the full record.
        service = result;
        updateBasicInfo();
        // updateDetails inflates the footer and sets likeButton, so it must run before the
        // liked-state check below. Because a ViewStub inflates only once, this method must run
        // only once per screen.
        updateDetails();
        if (service.getHasCollect() > 0 && likeButton != null) {
            likeButton.setImageResource(R.drawable.icon_liked);
        }
        // Without a merchant, neither the button label nor the related services can be resolved.
        if (service.getMerchant() == null) {
            return;
        }
        // For a "peripheral" merchant, the booking button text becomes a phone-consult label,
        // which matches the call dialog that onClick opens for that type.
        if ("peripheral".equals(service.getMerchant().getBusinessType())) {
            TextView tv = (TextView) findViewById(R.id.tv_get_service_scheme);
            tv.setText("电话咨询");
        }

        // Related services are fetched by the merchant's category, so this step reads
        // getMerchant() from the loaded record.
        RequestParams requestParams = new RequestParams();
        requestParams.put("category", service.getMerchant().getCategory());
        ApiClient.get("/mallService/selected", requestParams, new ListCallback<MiniMallService>(MiniMallService.class) {

            @Override
            public void onSuccess(List<MiniMallService> data) {
                // The results are appended rather than replacing the list, then the adapter and
                // the layout are refreshed.
                relatedServices.addAll(data);
                relatedRecycler.getAdapter().notifyDataSetChanged();
                relatedRecycler.requestLayout();
            }

            @Override
            public void onFinish() {
            }

        });
    }

    /**
     * Runs with the stub and again with the full record, so every field it writes is overwritten
     * on the second pass.
     */
    private void updateBasicInfo() {
        toolbarTitle.setText(service.getName());
        nameText.setText(service.getName());
        coverImage.setImageUrl(service.getCoverImageUrl());
        // The color-swatch row shows only for the Planning category, which matches the check in
        // updateDetails that fills it.
        colorLayout.setVisibility(service.getServiceCategory() == MiniMallService.ServiceCategory.Planning ? View.VISIBLE : View.GONE);
        SpannableString spannableString = new SpannableString("￥" + service.getPrice());
        // Only the first character, the currency sign, gets the 14dp size. For a price of 2999 the
        // text is "￥2999" and the span covers index 0 to 1.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        priceText.setText(spannableString);
        // setFlags replaces all paint flags, so anti-aliasing is set together with the
        // strike-through.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        originPriceText.setText("￥" + service.getOriginPrice());
        // A count of 0 shows the no-consult text; a count of 12 shows "12" followed by the
        // consulted suffix.
        orderCountText.setText(service.getOrderNumber() == 0 ? "暂无咨询" : service.getOrderNumber() + "人已咨询");
        MiniMerchant merchant = service.getMerchant();
        // Only the first store gift is shown. A null or empty gift list, or no merchant at all,
        // hides the line.
        if (merchant != null && merchant.getStoreGiftList() != null && !merchant.getStoreGiftList().isEmpty()) {
            giftText.setVisibility(View.VISIBLE);
            giftText.setText(merchant.getStoreGiftList().get(0).getStoreGift());
        } else {
            giftText.setVisibility(View.GONE);
        }
        playVideoView.setVisibility(TextUtils.isEmpty(service.getDisplayVideoUrl()) ? View.GONE : View.VISIBLE);
    }

    private void updateDetails() {
        // The line count is known only after layout, so the post waits for it. More than three
        // lines clamps the text to three and shows the toggle; otherwise the toggle stays hidden.
        introductionText.setText(service.getDescription());
        introductionText.post(new Runnable() {
            @Override
            public void run() {
                if (introductionText.getLineCount() > 3) {
                    introductionText.setMaxLines(3);
                    introductionToggleText.setVisibility(View.VISIBLE);
                } else {
                    introductionToggleText.setVisibility(View.GONE);
                }
            }
        });
        // Clearing first keeps tags from being added twice. Planning services list their theme
        // names; every other category lists its predefined option names.
        tagFlow.removeAllViews();
        if (service.getServiceCategory() == MiniMallService.ServiceCategory.Planning) {
            if (service.getServiceThemes() != null) {
                for (MiniServiceTheme serviceTheme : service.getServiceThemes()) {
                    addTag(serviceTheme.getName());
                }
            }
        } else {
            if (service.getMiniServicePredefineOption() != null) {
                for (MiniServicePredefineOption serviceOption : service.getMiniServicePredefineOption()) {
                    addTag(serviceOption.getName());
                }
            }
        }
        if (service.getServiceCategory() == MiniMallService.ServiceCategory.Planning) {
            colorFlow.removeAllViews();
            if (service.getServiceThemeColors() != null) {
                for (MiniServiceThemeColor serviceThemeColor : service.getServiceThemeColors()) {
                    addColorSwatch(serviceThemeColor.getUrl());
                }
            }
        }
        // Starts as true so the "more" trigger stays hidden while the ratios are still arriving.
        // loadImageRatio sets it to false once it finds more than six images.
        imagesExpanded = true;
        // One image-info request goes out per image. With no images, none is sent, and nothing
        // here shows extendLayout.
        if (service.getDisplayImages() != null) {
            for (int i = 0; i < service.getDisplayImages().size(); ++i) {
                loadImageRatio(i);
            }
        }
        // A service that is still on sale gets the footer with the like button, then the tooltip.
        // A taken-down service gets the other footer, so likeButton stays null and the like code
        // skips it.
        if (!service.isTakenDown()) {
            footerStub.setLayoutResource(R.layout.footer_merchant_work);
            footerStub.inflate();
            likeButton = $(R.id.btn_like);
            showLikeTooltip();
        } else {
            footerStub.setLayoutResource(R.layout.footer_merchant_service_take_down);
            footerStub.inflate();
        }
    }

    /**
     * Cross-fades the two layers of a LayerDrawable background: layer 0 fades out as alpha rises
     * and layer 1 fades in. Any other background is left unchanged.
     */
    private void applyScrollAlpha(View view, float alpha) {
        Drawable background = view.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.getDrawable(0).setAlpha((int) (255 * (1 - alpha)));
            layerDrawable.getDrawable(1).setAlpha((int) (255 * alpha));
        }
    }

    private void addDisplayImage(final int index) {
        // A 5dp white spacer goes before every image except the first.
        if (imagesLayout.getChildCount() > 0) {
            View line = new View(this);
            line.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 5));
            imagesLayout.addView(line, lp);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NetworkDraweeView imageView = new NetworkDraweeView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The ratio comes from aspectRatios, so an image is added only after its index has an
        // entry.
        imageView.setAspectRatio(aspectRatios.get(index));
        imagesLayout.addView(imageView, params);
        // A suffix is appended to the stored URL to request the display variant of the image.
        imageView.setImageUrl(service.getDisplayImages().get(index).getUrl() + "-app.mall.service.jpg");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the whole image list and opens at this image's index.
                ImageDetailActivity.startWithImages(MallServiceDetailActivity.this, service.getDisplayImages(), index);
            }
        });
    }

    // Queries the image size; once every image has a ratio, the first ones are added to the layout.
    private void loadImageRatio(final int index) {
        // The info URL is the image URL with "?imageInfo".
        ApiClient.get(service.getDisplayImages().get(index).getUrl() + "?imageInfo", null, new ApiCallback<HashMap>(HashMap.class) {
            @Override
            public void onSuccess(HashMap result) {
                if (result == null) {
                    aspectRatios.put(index, -1f);
                } else {
                    int width = (int) result.get("width");
                    int height = (int) result.get("height");
                    // Width and height give the ratio; an 800×600 image yields about 1.333.
                    float ratio = (float) width / height;
                    aspectRatios.put(index, ratio);
                }
                // Runs once every index has an entry. It adds images from index 0, and on reaching
                // maxVisibleImages it marks the list as not expanded and stops. With 8 images,
                // indices 0–5 are added and the trigger is shown; with 4, all are added and the
                // trigger stays hidden.
                if (aspectRatios.size() >= service.getDisplayImages().size()) {
                    for (int i = 0; i < aspectRatios.size(); ++i) {
                        if (i >= maxVisibleImages) {
                            imagesExpanded = false;
                            break;
                        }
                        addDisplayImage(i);
                    }
                    extendLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // Runs on every response, but imagesExpanded stays true until the completion block
                // decides otherwise, so the trigger stays hidden until then.
                moreImagesView.setVisibility(imagesExpanded ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                if (!aspectRatios.containsKey(index)) {
                    onSuccess(null);
                }
            }
        }, false);
    }

    /**
     * Tag chips use a gray stroke with 7dp horizontal and 2dp vertical padding.
     * getDimensionPixelSize already returns pixels, so the size is set in the px unit to avoid
     * scaling it twice.
     */
    private void addTag(String tag) {
        TextView textView = new TextView(MallServiceDetailActivity.this);
        textView.setBackgroundResource(R.drawable.bg_stroke_gray);
        int paddingV = DensityUtil.dp2px(this, 2);
        int paddingH = DensityUtil.dp2px(this, 7);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setText(tag);
        textView.setTextColor(getResources().getColor(R.color.text_black_light));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_5));
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins of 6dp space the chips apart both across and between wrapped
        // rows of the FlowLayout.
        params.bottomMargin = DensityUtil.dp2px(MallServiceDetailActivity.this, 6);
        params.rightMargin = DensityUtil.dp2px(MallServiceDetailActivity.this, 6);
        tagFlow.addView(textView, params);
    }

    /**
     * Each theme color is shown as a 15dp square image loaded from its URL, spaced like the tags.
     */
    private void addColorSwatch(String url) {
        NetworkDraweeView draweeView = new NetworkDraweeView(this);
        draweeView.setImageUrl(url);
        int size = DensityUtil.dp2px(this, 15);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(size, size);
        params.bottomMargin = DensityUtil.dp2px(MallServiceDetailActivity.this, 6);
        params.rightMargin = DensityUtil.dp2px(MallServiceDetailActivity.this, 6);
        colorFlow.addView(draweeView, params);
    }

    private void openMerchant() {
        // Without a merchant, the tap does nothing.
        if (service.getMerchant() == null) {
            return;
        }

        Intent intent = new Intent(this, MallMerchantDetailActivity.class);
        intent.putExtra("merchant", service.getMerchant());
        startActivity(intent);
        // This screen finishes after opening the merchant, so Back does not return to it.
        finish();
    }

    private void toggleCollect() {
        // When not logged in, the user is sent to login for result, and onActivityResult calls
        // this method again on success.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(MallServiceDetailActivity.this, null, REQUEST_CODE_LOGIN);
            return;
        }
        // hasCollect of 0 means not yet liked, so the request adds a follow; any other value
        // removes it. Both requests send targetId and type "Service".
        if (service.getHasCollect() == 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("targetId", service.getId());
            params.put("type", "Service");
            ApiClient.post("/follow/mallAdd", null, params, new ApiCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    onResult(result);
                }

                @Override
                public void onFinish() {

                }

                public void onResult(Boolean result) {
                    // The local flag, count and button change only when the server answers true,
                    // and then the follow-change event is posted.
                    if (result) {
                        service.setHasCollect(1);
                        service.setCollectionNumber(service.getCollectionNumber() + 1);
                        if (likeButton != null) {
                            likeButton.like();
                        }
                        EventBusUtil.notifyRefresh(LocationPost.SERVICE_LIST_FOLLOW);
                        ToastUtil.show(MallServiceDetailActivity.this, "已喜欢");
                    } else {
                        ToastUtil.show(MallServiceDetailActivity.this, "已喜欢失败");
                    }
                }
            });
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "Service");
            params.put("targetId", service.getId());
            ApiClient.post("/follow/mallDel", null, params, new ApiCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    onResult(result);
                }

                @Override
                public void onFinish() {

                }

                public void onResult(Boolean result) {
                    // Mirrors the add branch: it resets the flag, lowers the count by one and
                    // switches the button back.
                    if (result) {
                        service.setHasCollect(0);
                        service.setCollectionNumber(service.getCollectionNumber() - 1);
                        if (likeButton != null) {
                            likeButton.unlike();
                        }
                        EventBusUtil.notifyRefresh(LocationPost.SERVICE_LIST_FOLLOW);
                        ToastUtil.show(MallServiceDetailActivity.this, "取消喜欢");
                    } else {
                        ToastUtil.show(MallServiceDetailActivity.this, "取消喜欢失败");
                    }
                }
            });
        }
    }

    private void showLikeTooltip() {
        // There is no button when the taken-down footer was inflated, so no tooltip is shown.
        if (likeButton == null) {
            return;
        }
        // Posting waits until the freshly inflated footer is laid out, so the anchor view has a
        // position. A null result leaves tooltipPending false, and touches pass through as normal.
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                likeTooltip = LikeTooltipHelper.createLikeTooltip(MallServiceDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), -2, 0);
                if (likeTooltip != null) {
                    tooltipPending = true;
                }
            }
        });
    }

    // While the tooltip is shown, the first touch only dismisses it and is consumed.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is cleared before returning, so only this one event is consumed; later events
        // go through super as normal.
        if (tooltipPending) {
            if (likeTooltip != null) {
                likeTooltip.findAndDismiss(findViewById(R.id.fl_like));
            }
            tooltipPending = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Backed by relatedServices. Each item shows the cover, the name and the price with a "￥"
     * prefix.
     */
    private class RecommendAdapter extends BaseRecyclerAdapter<MiniMallService> {

        public RecommendAdapter() {
            super(MallServiceDetailActivity.this, relatedServices);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniMallService item, int position) {
            holder.getImageView(R.id.image).setImageUrl(item.getCoverImageUrl());
            holder.getTextView(R.id.title).setText(item.getName());
            holder.getTextView(R.id.price).setText("￥" + item.getPrice());
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniMallService item, int position) {
            // Opens the tapped service in a new detail screen and finishes this one, so following
            // related items does not stack screens.
            MallServiceDetailActivity.start(MallServiceDetailActivity.this, item);
            MallServiceDetailActivity.this.finish();
        }
    }

}
