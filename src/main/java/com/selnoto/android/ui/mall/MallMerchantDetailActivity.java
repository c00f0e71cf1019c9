/*
 * Shows one merchant's detail page. It is started with a MiniMerchant that may carry only an id,
 * fetches the full record from the merchant detail endpoint, then fills the header, category tags,
 * counters, gift line, introduction, and two shortened lists of services and works. When the fetch
 * succeeds, the merchant field is replaced with the server copy, and every later action (share,
 * like, call, map, notice page) reads that field. Like taps post to the follow add or delete
 * endpoints; a user who is not logged in is sent to login first, and a successful result re-runs
 * the toggle. Scroll progress cross-fades the toolbar background and title.
 */
package com.selnoto.android.ui.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.api.result.ListSource;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.MallServiceAdapter;
import com.selnoto.android.component.MallWorkAdapter;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.LikeTooltipHelper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;

/**
 * 商家详情页面
 *
 */
public class MallMerchantDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the object from the intent until loadMerchant succeeds, then the server copy; handlers
     * always read the current value, so they see the fetched fields only after that callback.
     */
    private MiniMerchant merchant;
    /**
     * Full service list from the server; displayedServices is the list the adapter was built with,
     * so both are changed in place and never reassigned after initViews.
     */
    private List<MiniMallService> services;
    private List<MiniMallService> displayedServices;
    /**
     * Same split as services: works is the full list, and displayedWorks backs the grid adapter
     * and starts as a truncated prefix.
     */
    private List<MiniMallWork> works;
    private List<MiniMallWork> displayedWorks;

    private FrameLayout footerLayout;
    private CircleProgressBar progressBar;
    private LinearLayout extendLayout;
    private Drawable backIcon, shareIcon;
    private TextView toolbarTitle;
    private AvatarImageView avatar;
    private TextView nameText;
    private ViewGroup typeLayout;
    private TextView workCountText;
    private TextView orderCountText;
    private TextView serviceCountText;
    private TextView addressText;
    private TextView giftText;
    private TextView introductionText;
    private TextView introductionOtherText;
    private RecyclerView serviceRecycler;
    private TextView serviceOtherText;
    private RecyclerView workRecycler;
    private TextView workOtherText;
    private View serviceEmptyLine;
    private View serviceEmptyText;
    private View workEmptyLine;
    private View workEmptyText;
    private LikeButton likeButton;
    /**
     * Set asynchronously by setupLikeTooltip; stays null if the helper returns null, and
     * dispatchTouchEvent checks for that.
     */
    private ToolTipsManager likeTooltip;

    /**
     * The service list shows at most 2 rows and the two-column work grid at most 4 cells before
     * the expand text is offered.
     */
    private final int baseValue = 0;
    private final int serviceDisplayLimit = baseValue + 2;
    private final int workDisplayLimit = baseValue + 4;
    /**
     * True from the moment the tooltip is created until the next touch event, which
     * dispatchTouchEvent then swallows.
     */
    private boolean likeTooltipShown;

    /**
     * Adds no task flag, so the context passed here is expected to be an Activity, unlike
     * startById.
     */
    public static void start(Context context, MiniMerchant merchant) {
        context.startActivity(buildIntent(context, merchant));
    }

    public static void startById(Context context, int merchantId) {
        Intent intent = buildIntentById(context, merchantId);
        // FLAG_ACTIVITY_NEW_TASK lets startById launch from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, MiniMerchant merchant) {
        Intent intent = new Intent(context, MallMerchantDetailActivity.class);
        intent.putExtra("merchant", merchant);
        return intent;
    }

    public static Intent buildIntentById(Context context, int merchantId) {
        // Wraps the bare id in an otherwise empty MiniMerchant so onCreate has a single extra to
        // read; the other fields arrive from loadMerchant.
        MiniMerchant merchant = new MiniMerchant();
        merchant.setId(merchantId);
        return buildIntent(context, merchant);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_merchant_detail);

        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");
        // A missing "merchant" extra is a caller error and fails fast here instead of failing
        // later on the id lookup.
        if (merchant == null) {
            throw new IllegalArgumentException("Merchant can not be null.");
        }

        // Views, lists and adapters must exist before loadMerchant, because its callback binds
        // into them.
        initViews();
        loadMerchant();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, "分享");
        // shareIcon is created in initViews during onCreate, which runs before the menu is built.
        shareItem.setIcon(shareIcon);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_share:
                // With more than one category the message uses a generic service phrase; otherwise
                // it uses the first category's display name. Nothing is shared until at least one
                // category is known.
                if (merchant.getCategories() == null || merchant.getCategories().isEmpty()) {
                    return true;
                }
                String text = merchant.getCategories().size() > 1 ? "婚礼服务" : merchant.getCategories().get(0).getName();

                // The share URL takes the first category's enum name(), the merchant id and the
                // current city name. The image is the raw logo URL with the fixed suffix appended.
                ShareActivity.start(this,
                        String.format("%s - 良缘坊", merchant.getComName()),
                        String.format("我在良缘坊看中了这个%s商家，你也看看！立即咨询，获取最新优惠", text),
                        merchant.getLogoFileUrl() + "-app.index.a.jpg",
                        String.format(ServerConfig.merchantShareUrl + "?category=%s&product=merchant&id=%d&city=%s",
                                merchant.getCategories().get(0).name(), merchant.getId(), CityManager.getCityName()));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_like:
                toggleLike();
                break;
            case R.id.tv_get_service_scheme:
                AnalyticsUtils.trackEvent(this, "ServiceStoreTapOrder");
                // Business type picks the action: "direct" opens the service-scheme request page,
                // "peripheral" opens a call dialog with the merchant phone, and any other value
                // does nothing beyond the analytics event.
                if ("direct".equals(merchant.getBusinessType())) {
                    GetServiceSchemeActivity.start(this, merchant);
                } else if ("peripheral".equals(merchant.getBusinessType())) {
                    //联系商家
                    new PhoneCallDialog(this, merchant.getPhone(), merchant.getPhone()).show();
                }
                break;
            case R.id.mall_merchant_detail_address:

                // Longitude is passed before latitude, followed by the display name and the
                // address.
                MapActivity.startScan(this,
                        merchant.getLongitude(), merchant.getLatitude(), merchant.getComName(), merchant.getAddress());
                break;
            case R.id.mall_merchant_detail_introduction_other:
                // Lifting the line cap set by the posted check in bindMerchant shows the whole
                // introduction. The expand text is hidden because the change is one-way.
                introductionText.setMaxLines(Integer.MAX_VALUE);
                introductionOtherText.setVisibility(View.GONE);
                break;
            case R.id.mall_merchant_detail_service_other:
                // The adapter holds this same list object, so it is refilled in place with every
                // item before notifying. Hiding the expand text keeps the refill from being
                // repeated.
                displayedServices.clear();
                displayedServices.addAll(services);
                serviceRecycler.getAdapter().notifyDataSetChanged();
                serviceOtherText.setVisibility(View.GONE);
                break;
            case R.id.mall_merchant_detail_work_other:
                displayedWorks.clear();
                displayedWorks.addAll(works);
                workRecycler.getAdapter().notifyDataSetChanged();
                workOtherText.setVisibility(View.GONE);
                break;

            case R.id.mall_merchant_detail_notice:
                Map<String, Object> params = new HashMap<>();
                // The notice page URL is built by AppClient from the path plus the merchant id.
                params.put("merchantId", merchant.getId());
                WebActivity.openWithTitle(this, AppClient.buildUrl("/merchant/info", params), "#auto_title#");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 is the one toggleLike passes to the login screen. RESULT_OK retries
            // the like so the user's tap is not lost; any other result, or any other code, is
            // ignored.
            case 0:// 未登录之前点击的点赞按钮
                if (resultCode == RESULT_OK) {
                    toggleLike();
                }
                break;
        }
    }

    private void initViews() {
        // The lists are created before the adapters below so that each adapter is bound to the
        // list objects the rest of the class mutates.
        services = new ArrayList<>();
        displayedServices = new ArrayList<>();
        works = new ArrayList<>();
        displayedWorks = new ArrayList<>();

        likeButton = (LikeButton) findView(R.id.btn_like);
        setupLikeTooltip();
        PullToZoomScrollView scrollView = (PullToZoomScrollView) findView(R.id.mall_merchant_detail_scrollview);
        final Toolbar toolbar = (Toolbar) findView(R.id.mall_merchant_detail_toolbar);
        toolbarTitle = (TextView) findView(R.id.mall_merchant_detail_toolbar_title);
        avatar = (AvatarImageView) findView(R.id.mall_merchant_detail_avatar);
        nameText = (TextView) findView(R.id.mall_merchant_detail_name);
        typeLayout = (ViewGroup) findView(R.id.mall_merchant_detail_type_layout);
        serviceCountText = (TextView) findView(R.id.mall_merchant_detail_service_count);
        workCountText = (TextView) findView(R.id.mall_merchant_detail_work_count);
        orderCountText = (TextView) findView(R.id.mall_merchant_detail_order_count);
        workCountText = (TextView) findView(R.id.mall_merchant_detail_work_count);
        orderCountText = (TextView) findView(R.id.mall_merchant_detail_order_count);
        addressText = (TextView) findView(R.id.mall_merchant_detail_address);
        giftText = (TextView) findView(R.id.mall_merchant_detail_gift);
        introductionText = (TextView) findView(R.id.mall_merchant_detail_introduction);
        introductionOtherText = (TextView) findView(R.id.mall_merchant_detail_introduction_other);
        serviceRecycler = (RecyclerView) findView(R.id.mall_merchant_detail_service_recycler);
        serviceOtherText = (TextView) findView(R.id.mall_merchant_detail_service_other);
        workRecycler = (RecyclerView) findView(R.id.mall_merchant_detail_work_recycler);
        workOtherText = (TextView) findView(R.id.mall_merchant_detail_work_other);
        progressBar = (CircleProgressBar) findView(R.id.mall_merchant_detail_pb);
        extendLayout = (LinearLayout) findView(R.id.mall_merchant_detail_extend);
        serviceEmptyLine = findView(R.id.mall_merchant_detail_service_empty_line);
        serviceEmptyText = findView(R.id.mall_merchant_detail_service_empty_text);
        workEmptyLine = findView(R.id.mall_merchant_detail_work_empty_line);
        workEmptyText = findView(R.id.mall_merchant_detail_work_empty_text);
        footerLayout = (FrameLayout) findView(R.id.fl_footer);

        // Both toolbar icons are wrapped in ColorTransitionDrawable with the black text color;
        // backIcon serves as the up indicator and shareIcon as the menu icon.
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
                getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_share),
                getResources().getColor(R.color.text_black));
        // mutate() gives the toolbar its own drawable state, so the alpha changes in
        // applyToolbarAlpha do not leak into other views sharing that background resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The default title is cleared because the separate toolbarTitle view shows the merchant
        // name and fades with scrolling.
        setTitle("");

        // 滑动改变标题
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Both toolbar layers and the title follow the same progress value. At progress
                // 0.25, layer 0 gets alpha 191, layer 1 gets 63 and the title gets 0.25.
                applyToolbarAlpha(toolbar, progress);
                toolbarTitle.setAlpha(progress);
            }
        });
        scrollView.setTargetView(avatar);
        scrollView.setZoom(false);
        // 推荐服务列表
        serviceRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        serviceRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives displayedServices, not services, so only the truncated prefix is
        // shown until the expand text is tapped.
        serviceRecycler.setAdapter(new MallServiceAdapter(this, displayedServices, true));
        serviceRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        // 案例列表
        workRecycler.setLayoutManager(new FullyGridLayoutManager(this, 2));
        workRecycler.setItemAnimator(new DefaultItemAnimator());
        workRecycler.setAdapter(new MallWorkAdapter(this, displayedWorks, true));
        workRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
    }

    private void loadMerchant() {
        Map<String, String> params = new HashMap<>();
        params.put("merchantId", String.valueOf(merchant.getId()));

        // On success, this binds the data, marks the like state, shows the footer and extended
        // content and hides the spinner. On failure it only hides the spinner, and the footer and
        // extended layout are never made visible.
        HttpClient.getInstance().get(ApiUrls.merchantDetailUrl, params, new JsonCallback<MiniMerchant>(MiniMerchant.class) {
            @Override
            public void onSuccess(MiniMerchant merchantInfo) {
                // From here on, the fetched object replaces the intent's copy for every handler in
                // the class.
                merchant = merchantInfo;

                bindMerchant();

                // Only switches to the liked icon; a count of 0 leaves whatever icon the layout
                // defines.
                if (merchant.getHasCollect() > 0) {
                    likeButton.setImageResource(R.drawable.icon_liked);
                }

                footerLayout.setVisibility(View.VISIBLE);

                // Relabels the action button for phone consultation, matching the "peripheral"
                // branch in onClick.
                if ("peripheral".equals(merchant.getBusinessType())) {
                    TextView getServiceSchemeText = (TextView) findViewById(R.id.tv_get_service_scheme);
                    getServiceSchemeText.setText("电话咨询");
                }

                extendLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads everything from the merchant field, so it must run after that field holds the fetched
     * record.
     */
    private void bindMerchant() {
        toolbarTitle.setText(merchant.getComName());
        avatar.setImageUrl(ImageUtil.stripSuffix(merchant.getLogoFileUrl()) + "-app.index.a.jpg");
        nameText.setText(merchant.getComName());
        // Clears old tags first so that binding again does not stack duplicate category chips.
        typeLayout.removeAllViews();
        if (merchant.getCategories() != null) {
            for (MiniMallService.ServiceCategory category : merchant.getCategories()) {
                MallMerchantTypeTextView item = new MallMerchantTypeTextView(this);
                item.setup(category);
                // Each tag gets 5dp horizontal and 3dp vertical padding, plus 10dp bottom and 12dp
                // right margins inside the flow layout.
                int textPadH = DensityUtil.dpToPx(this, 5.0F);
                int textPadV = DensityUtil.dpToPx(this, 3.0F);
                item.setPadding(textPadH, textPadV, textPadH, textPadV);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dpToPx(this, 10.0F);
                params.rightMargin = DensityUtil.dpToPx(this, 12.0F);
                typeLayout.addView(item, params);
            }
        }
        // Appending "" turns the number into text; TextView.setText(int) would instead treat the
        // value as a string resource id.
        serviceCountText.setText(merchant.getServiceNumber() + "");
        workCountText.setText(merchant.getWorkNumber() + "");
        orderCountText.setText(merchant.getOrderNumber() + "");
        // The district is set first and the address appended directly after it, with no separator.
        addressText.setText(merchant.getDistrict());
        addressText.append(merchant.getAddress());
        // A null or empty gift list hides the line; otherwise only the first gift entry is shown.
        if (merchant.getStoreGiftList() == null || merchant.getStoreGiftList().isEmpty()) {
            giftText.setVisibility(View.GONE);
        } else {
            giftText.setVisibility(View.VISIBLE);
            giftText.setText(merchant.getStoreGiftList().get(0).getStoreGift());
        }

        // 推荐服务
        services.clear();
        if (merchant.getMallServiceList() != null && !merchant.getMallServiceList().isEmpty()) {
            services.addAll(merchant.getMallServiceList());
            // Example: 5 services give limit min(5, 2) = 2, so the first two are shown and the
            // expand text appears because 5 > 2; exactly 2 services show both and no expand text.
            int limit = Math.min(services.size(), serviceDisplayLimit);
            for (int i = 0; i < limit; i++) {
                displayedServices.add(services.get(i));
            }
            serviceRecycler.getAdapter().notifyDataSetChanged();
            serviceOtherText.setVisibility(services.size() > serviceDisplayLimit ? View.VISIBLE : View.GONE);

            serviceRecycler.setVisibility(View.VISIBLE);
            serviceEmptyLine.setVisibility(View.GONE);
            serviceEmptyText.setVisibility(View.GONE);
        } else {
            serviceOtherText.setVisibility(View.GONE);

            serviceRecycler.setVisibility(View.GONE);
            serviceEmptyLine.setVisibility(View.VISIBLE);
            serviceEmptyText.setVisibility(View.VISIBLE);
        }
        // 案例
        if (merchant.getMallWorkList() != null) {
            for (MiniMallWork work : merchant.getMallWorkList()) {
                // Each work is given a reference to the fetched merchant before the lists are
                // filled, so the items passed to the adapter carry it.
                work.setMerchant(merchant);
            }
            works.clear();
            if ((!merchant.getMallWorkList().isEmpty())) {
                works.addAll(merchant.getMallWorkList());
                // Example: 3 works give limit min(3, 4) = 3, so all are shown and the expand text
                // stays hidden because 3 is not greater than 4.
                int limit = Math.min(works.size(), workDisplayLimit);
                for (int i = 0; i < limit; i++) {
                    displayedWorks.add(works.get(i));
                }
                workRecycler.getAdapter().notifyDataSetChanged();
                workOtherText.setVisibility(works.size() > workDisplayLimit ? View.VISIBLE : View.GONE);

                workRecycler.setVisibility(View.VISIBLE);
                workEmptyLine.setVisibility(View.GONE);
                workEmptyText.setVisibility(View.GONE);
            } else {
                workOtherText.setVisibility(View.GONE);

                workRecycler.setVisibility(View.GONE);
                workEmptyLine.setVisibility(View.VISIBLE);
                workEmptyText.setVisibility(View.VISIBLE);
            }
        }
        // 详细介绍
        if (introductionText.getText().length() == 0) {
            introductionText.setText(merchant.getIntroduction());
            // The line count is only known after layout, so the check is posted. More than 3 lines
            // are capped at 3 and the expand text is shown; otherwise it is hidden.
            introductionText.post(new Runnable() {
                @Override
                public void run() {
                    if (introductionText.getLineCount() > 3) {
                        introductionText.setMaxLines(3);
                        introductionOtherText.setVisibility(View.VISIBLE);
                    } else {
                        introductionOtherText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * This acts only on a LayerDrawable background and assumes layers 0 and 1 exist. Layer 0 fades
     * out as layer 1 fades in: alpha 0 gives 255 and 0, and alpha 1 gives 0 and 255.
     */
    private void applyToolbarAlpha(View toolbar, float alpha) {
        Drawable bg = toolbar.getBackground();
        if (bg instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) bg;
            drawable.getDrawable(0).setAlpha((int) ((1 - alpha) * 255));
            drawable.getDrawable(1).setAlpha((int) (255 * alpha));
        }
    }

    /**
     * 收藏操作
     */
    private void toggleLike() {
        // A user who is not logged in goes to login with request code 0 and nothing is sent now;
        // onActivityResult re-enters this method on success.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(this, null, 0);
            return;
        }

        // A hasCollect of 0 means not yet liked, so it sends an add; any other value sends a
        // delete.
        if (merchant.getHasCollect() == 0) {
            //还未收藏
            Map<String, Object> params = new HashMap<>();
            params.put("targetId", merchant.getId());
            params.put("type", "Merchant");
            HttpClient.getInstance().post(ApiUrls.followMallAddUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean resp) {
                    // Local state changes only when the server answers true: the flag is set to 1,
                    // the count rises by one, the button animates, and an event tells
                    // merchant-list subscribers to refresh.
                    if (resp) {
                        merchant.setHasCollect(1);
                        merchant.setCollectionNumber(merchant.getCollectionNumber() + 1);
                        likeButton.playLikeAnimation();
                        EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
                        CustomToast.show(MallMerchantDetailActivity.this, "已喜欢");
                    } else {
                        CustomToast.show(MallMerchantDetailActivity.this, "已喜欢失败");
                    }
                }
            });
        } else {
            //取消收藏
            Map<String, Object> params = new HashMap<>();
            params.put("type", "Merchant");
            params.put("targetId", merchant.getId());
            HttpClient.getInstance().post(ApiUrls.followMallDelUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean resp) {
                    // This mirrors the add path. On a true answer the flag is reset to 0 and the
                    // count drops by one before the button, the event and the toast.
                    if (resp) {
                        merchant.setHasCollect(0);
                        merchant.setCollectionNumber(merchant.getCollectionNumber() - 1);
                        likeButton.showUnlikedIcon();
                        EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
                        CustomToast.show(MallMerchantDetailActivity.this, "取消喜欢");
                    } else {
                        CustomToast.show(MallMerchantDetailActivity.this, "取消喜欢失败");
                    }
                }
            });
        }
    }

    private void setupLikeTooltip() {
        // Posted so that creation runs after likeButton is attached and laid out and the like
        // container and root views can be found. The shown flag is set only when the helper
        // returns a tooltip.
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                likeTooltip = LikeTooltipHelper.createLikeTooltip(MallMerchantDetailActivity.this,
                        findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), 8,
                        1);

                if (likeTooltip != null) {
                    likeTooltipShown = true;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the flag is set, the first touch event of any kind goes to the tooltip with the
        // like view and is consumed, so it never reaches buttons underneath. The flag is then
        // cleared and later events dispatch normally.
        if (likeTooltipShown) {
            if (likeTooltip != null) {
                likeTooltip.findAndDismiss(findViewById(R.id.fl_like));
            }

            likeTooltipShown = false;
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
