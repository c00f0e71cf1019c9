/*
 * Shows the detail page for one mall merchant. The activity starts with a merchant that may carry
 * only an id, fetches the full record from "/merchant/detail", then binds name, logo, category
 * tags, counts, address, gift, introduction and short previews of services and works. "More" views
 * expand each preview to its full list. As the scroll view reports progress, the toolbar
 * cross-fades between two background layers. The like control follows or unfollows through
 * "/follow/mallAdd" or "/follow/mallDel", going to login first when needed and repeating the
 * toggle on success; a like tooltip, once created, takes the next touch to dismiss itself.
 */
package com.selnoto.android.activity.mall;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.widget.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.tool.MapActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.MallServiceAdapter;
import com.selnoto.android.component.MallWorkAdapter;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniStoreGift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * One onClick switch on view ids handles the like area, notice, address, footer action and the
 * three "more" views.
 */
public class MallMerchantDetailActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Passed to LoginActivity by toggleFollow and matched in onActivityResult, so that the follow
     * toggle is repeated after a successful login.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_FOLLOW = 0;

    /**
     * @param context  页面启动时的上下文
     * @param merchant 商家数据
     */
    public static void start(Context context, MiniMerchant merchant)
    {
        // No FLAG_ACTIVITY_NEW_TASK is added here, so on Android the context has to be an
        // Activity; startById is the variant for other contexts.
        context.startActivity(createIntent(context, merchant));
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context, such as the application context,
     * can start the page.
     */
    public static void startById(Context context, int id)
    {
        Intent intent = createIntentById(context, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, MiniMerchant merchant)
    {
        Intent intent = new Intent(context, MallMerchantDetailActivity.class);
        // The key "merchant" must match the one onCreate reads with getSerializableExtra, or
        // onCreate throws.
        intent.putExtra("merchant", merchant);
        return intent;
    }

    public static Intent createIntentById(Context context, int id)
    {
        // Builds a stub merchant with only its id set, which is all loadMerchantDetail needs to
        // fetch the full record.
        MiniMerchant merchant = new MiniMerchant();
        merchant.setId(id);
        return createIntent(context, merchant);
    }

    /**
     * Holds the intent's merchant, which may be an id-only stub, until onMerchantLoaded replaces
     * it with the server copy; sharing and following read whichever object is current.
     */
    private MiniMerchant merchant;

    /**
     * serviceList and workList hold everything the server returned. The displayed lists are the
     * exact objects handed to the adapters in initViews, so they are only ever cleared and
     * refilled in place before notifyDataSetChanged.
     */
    private List<MiniMallService> serviceList;
    private List<MiniMallService> displayedServices;
    private List<MiniMallWork> workList;
    private List<MiniMallWork> displayedWorks;
    /**
     * Start index for both previews and the index of the one gift shown.
     */
    private final int initialIndex = 0;
    /**
     * Preview caps: with 5 works, the first 4 are shown and the work "more" view appears; with
     * exactly 4, all are shown and it stays hidden.
     */
    private final int displayedServiceLimit = 2;
    private final int displayedWorkLimit = 4;

    /**
     * Both icons are tinted in initViews; shareIcon must exist before onCreateOptionsMenu attaches
     * it to the menu item.
     */
    private Drawable backIcon;
    private Drawable shareIcon;

    private LikeButton likeButton;
    private TextView toolbarTitleView;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView serviceCountView;
    private TextView workCountView;
    private TextView orderCountView;
    private TextView addressView;
    private TextView giftView;
    private TextView introductionView;
    private TextView introductionMoreView;
    private TextView serviceMoreView;
    private TextView workMoreView;
    private ViewGroup typeLayout;
    private RecyclerView serviceRecycler;
    private RecyclerView workRecycler;
    private LinearLayout extendLayout;
    private CircleProgressBar progressBar;
    private View serviceEmptyLine;
    private View serviceEmptyText;
    private View workEmptyLine;
    private View workEmptyText;
    private FrameLayout footerLayout;

    /**
     * likeTooltipShown is set only when the helper actually returned a tooltip, and
     * dispatchTouchEvent clears it on the next touch.
     */
    private ToolTipsManager likeTooltip;
    private boolean likeTooltipShown;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before setContentView adds content, so this line
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_merchant_detail);

        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");
        // Both start paths always put a merchant, so a missing extra means the page was launched
        // some other way; creation is aborted rather than showing an empty page.
        if (merchant == null) throw new IllegalArgumentException("Merchant can not be null.");

        // initViews must run before loading: it creates the lists and adapters that
        // bindMerchantData fills in the load callback.
        initViews();
        loadMerchantDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item id R.id.menu_share is what onOptionsItemSelected matches; SHOW_AS_ACTION_ALWAYS
        // keeps the tinted icon on the toolbar instead of in the overflow.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, "分享");
        shareItem.setIcon(shareIcon);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The home button is the tinted back arrow enabled in initViews.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_share:
                // A merchant with more than one category is shared under a generic label, and one
                // with a single category uses that category's name. The first category also fills
                // the URL, so nothing is shared until at least one category is known.
                if (merchant.getCategories() == null || merchant.getCategories().isEmpty()) {
                    return true;
                }
                String servicesName = merchant.getCategories().size() > 1 ? "婚礼服务" : merchant.getCategories().get(0).getName();
                String title = String.format("%s - 喜事汇", merchant.getComName());
                String content = String.format("我在喜事汇看中了这个%s商家，你也看看！立即咨询，获取最新优惠", servicesName);
                // The icon uses the raw logo URL plus a fixed suffix, while bindMerchantData
                // passes the logo through ImageUploader first.
                String icon = merchant.getLogoFileUrl() + "-app.index.a.jpg";
                // The category query value comes from name() of the first category, while the
                // message text above uses getName(); the city comes from CityHelper at share time.
                String url = String.format(AppConfig.shareBaseUrl + "?category=%s&product=merchant&id=%d&city=%s", merchant.getCategories().get(0).name(), merchant.getId(), CityHelper.getCity());
                ShareActivity.start(this, title, content, icon, url);
                // Tracked only after ShareActivity has been launched, so the early return above
                // records no event.
                EventTracker.trackEvent(MallMerchantDetailActivity.this, "点击分享", "类型", "商城商家", "对象名", merchant.getComName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.fl_like:
                // Goes through login first when needed; see toggleFollow.
                toggleFollow();
                break;
            case R.id.mall_merchant_detail_notice:
                Map<String, Object> data = new HashMap<>();
                data.put("merchantId", merchant.getId());
                // Opens the merchant info page in a web view, with a URL that ApiClient builds
                // from the path and merchantId.
                WebActivity.start(MallMerchantDetailActivity.this, ApiClient.buildUrl("/merchant/info", data), "#auto_title#");
                break;
            case R.id.mall_merchant_detail_address:
                // Uses the loaded coordinates, name and address; on an id-only stub these fields
                // hold whatever defaults MiniMerchant has.
                MapActivity.start(MallMerchantDetailActivity.this, merchant.getLongitude(), merchant.getLatitude(), merchant.getComName(), merchant.getAddress());
                break;
            case R.id.tv_get_service_scheme:
                // The footer action depends on the business type: "direct" opens the scheme
                // request page and tracks it, "peripheral" offers a phone call with the number as
                // both arguments, and any other value, null included, does nothing. The
                // constant-first equals keeps a null type from throwing.
                if ("direct".equals(merchant.getBusinessType())) {
                    GetServiceSchemeActivity.start(MallMerchantDetailActivity.this, merchant);
                    EventTracker.trackEvent(MallMerchantDetailActivity.this, "预约", "类型", "商城商家", "对象名", merchant.getName());
                } else if ("peripheral".equals(merchant.getBusinessType())) {
                    new PhoneCallDialog(this, merchant.getPhone(), merchant.getPhone()).show();
                }
                break;
            case R.id.mall_merchant_detail_introduction_other:
                // Removes the 3-line cap set in bindMerchantData's posted runnable and hides the
                // trigger, since there is nothing left to expand.
                introductionView.setMaxLines(Integer.MAX_VALUE);
                introductionMoreView.setVisibility(View.GONE);
                break;
            case R.id.mall_merchant_detail_service_other:
                // Swaps the 2-item preview for the full list inside the same list object the
                // adapter was built with, then hides the trigger.
                displayedServices.clear();
                displayedServices.addAll(serviceList);
                serviceRecycler.getAdapter().notifyDataSetChanged();
                serviceMoreView.setVisibility(View.GONE);
                break;
            case R.id.mall_merchant_detail_work_other:
                // Same expansion for works: the 4-item preview becomes the full workList.
                displayedWorks.clear();
                displayedWorks.addAll(workList);
                workRecycler.getAdapter().notifyDataSetChanged();
                workMoreView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            // A login finished with RESULT_OK repeats the toggle, which now passes the login
            // check; a cancelled login leaves the follow state unchanged. Other request codes are
            // ignored.
            case REQUEST_CODE_LOGIN_FOR_FOLLOW:
                if (resultCode == RESULT_OK) {
                    toggleFollow();
                }
                break;
        }
    }

    private void initViews()
    {
        // The lists must exist before the adapters below are built with them.
        serviceList = new ArrayList<>();
        displayedServices = new ArrayList<>();
        workList = new ArrayList<>();
        displayedWorks = new ArrayList<>();

        likeButton = $(R.id.btn_like);
        // Only posts the tooltip creation, so it runs after the first layout pass.
        initLikeTooltip();

        final PullToZoomScrollView scrollView = $(R.id.mall_merchant_detail_scrollview);
        final Toolbar toolbar = $(R.id.mall_merchant_detail_toolbar);
        toolbarTitleView = $(R.id.mall_merchant_detail_toolbar_title);
        avatarView = $(R.id.mall_merchant_detail_avatar);
        nameView = $(R.id.mall_merchant_detail_name);
        typeLayout = $(R.id.mall_merchant_detail_type_layout);
        serviceCountView = $(R.id.mall_merchant_detail_service_count);
        workCountView = $(R.id.mall_merchant_detail_work_count);
        orderCountView = $(R.id.mall_merchant_detail_order_count);
        workCountView = $(R.id.mall_merchant_detail_work_count);
        orderCountView = $(R.id.mall_merchant_detail_order_count);
        addressView = $(R.id.mall_merchant_detail_address);
        giftView = $(R.id.mall_merchant_detail_gift);
        introductionView = $(R.id.mall_merchant_detail_introduction);
        introductionMoreView = $(R.id.mall_merchant_detail_introduction_other);
        serviceRecycler = $(R.id.mall_merchant_detail_service_recycler);
        serviceMoreView = $(R.id.mall_merchant_detail_service_other);
        workRecycler = $(R.id.mall_merchant_detail_work_recycler);
        workMoreView = $(R.id.mall_merchant_detail_work_other);
        progressBar = $(R.id.mall_merchant_detail_pb);
        extendLayout = $(R.id.mall_merchant_detail_extend);
        serviceEmptyLine = $(R.id.mall_merchant_detail_service_empty_line);
        serviceEmptyText = $(R.id.mall_merchant_detail_service_empty_text);
        workEmptyLine = $(R.id.mall_merchant_detail_work_empty_line);
        workEmptyText = $(R.id.mall_merchant_detail_work_empty_text);
        footerLayout = $(R.id.fl_footer);

        // Both icons are resource drawables wrapped by TintedDrawable with the text_black color.
        backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.text_black));
        shareIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), getResources().getColor(R.color.text_black));

        // mutate() gives this toolbar its own drawable state, so the alpha changes in
        // updateToolbarAlpha do not leak into other users of the same background resource.
        Drawable background = toolbar.getBackground().mutate();
        toolbar.setBackgroundDrawable(background);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Clears the default title so that only toolbarTitleView, which fades in with scrolling,
        // shows the name.
        setTitle("");

        // 初始化滚动视图
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener()
        {
            @Override
            public void onScrollProgress(float progress)
            {
                // progress drives both fades: at 0 the title is invisible and toolbar layer 0 is
                // opaque, and at 1 the title and layer 1 are fully shown.
                updateToolbarAlpha(toolbar, progress);
                toolbarTitleView.setAlpha(progress);
            }
        });
        scrollView.setTargetView(avatarView);
        scrollView.setZoom(false);

        serviceRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        serviceRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets displayedServices, not serviceList, so it only shows the preview until
        // expanded.
        serviceRecycler.setAdapter(new MallServiceAdapter(this, displayedServices, true));
        serviceRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));

        // Works use a two-column grid, so the 4-item preview fills two rows.
        workRecycler.setLayoutManager(new FullyGridLayoutManager(this, 2));
        workRecycler.setItemAnimator(new DefaultItemAnimator());
        workRecycler.setAdapter(new MallWorkAdapter(this, displayedWorks, true));
        workRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));
    }

    private void loadMerchantDetail()
    {
        RequestParams params = new RequestParams();
        params.put("merchantId", merchant.getId());
        // ApiCallback parses the response into a MiniMerchant passed to onSuccess.
        ApiClient.get("/merchant/detail", params, new ApiCallback<MiniMerchant>(MiniMerchant.class)
        {
            @Override
            public void onSuccess(MiniMerchant result)
            {
                onMerchantLoaded(result);
            }

            @Override
            public void onFinish()
            {
                // The spinner is hidden here as well as in onMerchantLoaded.
                progressBar.setVisibility(View.GONE);
            }

            private void onMerchantLoaded(MiniMerchant merchant)
            {
                // The parameter shadows the field, so the qualified name is needed to replace the
                // activity's merchant with the loaded one.
                MallMerchantDetailActivity.this.merchant = merchant;
                bindMerchantData();
                // A positive hasCollect means already followed; toggleFollow treats exactly 0 as
                // not followed.
                if (MallMerchantDetailActivity.this.merchant.getHasCollect() > 0) {
                    likeButton.setImageResource(R.drawable.icon_liked);
                }

                // 显示底部栏
                footerLayout.setVisibility(View.VISIBLE);
                // Relabels the footer action for peripheral merchants, matching onClick, which
                // offers a phone call for that type.
                if ("peripheral".equals(MallMerchantDetailActivity.this.merchant.getBusinessType())) {
                    ((TextView) findViewById(R.id.tv_get_service_scheme)).setText("电话咨询");
                }

                // The extended section stays hidden until a load succeeds.
                extendLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void bindMerchantData()
    {
        toolbarTitleView.setText(merchant.getComName());
        // The avatar URL is built by ImageUploader from the logo path, with a fixed suffix
        // appended.
        avatarView.setCustomerAvatar(ImageUploader.getImageUrl(merchant.getLogoFileUrl()) + "-app.index.a.jpg");
        nameView.setText(merchant.getComName());
        // Clears existing tags so that binding again does not duplicate them.
        typeLayout.removeAllViews();
        if (merchant.getCategories() != null) {
            for (MiniMallService.ServiceCategory category : merchant.getCategories()) {
                MallMerchantTypeTextView typeView = new MallMerchantTypeTextView(this);
                typeView.setup(category);
                // Each tag gets 5dp by 3dp padding and 10dp bottom and 12dp right margins; the
                // FlowLayout.LayoutParams assume typeLayout is the FlowLayout from the layout
                // file.
                int horizontal = DensityUtil.dpToPx(this, 5.0F);
                int vertical = DensityUtil.dpToPx(this, 3.0F);
                typeView.setPadding(horizontal, vertical, horizontal, vertical);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = DensityUtil.dpToPx(this, 10.0F);
                layoutParams.rightMargin = DensityUtil.dpToPx(this, 12.0F);
                typeLayout.addView(typeView, layoutParams);
            }
        }
        // Concatenating "" turns the number into a String, so setText(CharSequence) runs instead
        // of setText(int), which would treat the count as a resource id.
        serviceCountView.setText(merchant.getServiceNumber() + "");
        workCountView.setText(merchant.getWorkNumber() + "");
        orderCountView.setText(merchant.getOrderNumber() + "");
        // District and address are joined directly, with no separator.
        addressView.setText(merchant.getDistrict());
        addressView.append(merchant.getAddress());
        // Only the first gift, at initialIndex, is shown; a null or empty list hides the gift
        // view.
        if (merchant.getStoreGiftList() == null || merchant.getStoreGiftList().isEmpty()) {
            giftView.setVisibility(View.GONE);
        } else {
            giftView.setVisibility(View.VISIBLE);
            giftView.setText(merchant.getStoreGiftList().get(initialIndex).getStoreGift());
        }

        serviceList.clear();
        if ((merchant.getMallServiceList() != null && !merchant.getMallServiceList().isEmpty())) {
            serviceList.addAll(merchant.getMallServiceList());
            // With 3 services, initialLimit is min(3, 2) = 2, so two are displayed and the "more"
            // view appears because 3 > 2.
            int initialLimit = Math.min(serviceList.size(), displayedServiceLimit);
            for (int i = initialIndex; i < initialLimit; i++) {
                displayedServices.add(serviceList.get(i));
            }
            serviceRecycler.getAdapter().notifyDataSetChanged();
            serviceMoreView.setVisibility(serviceList.size() > displayedServiceLimit ? View.VISIBLE : View.GONE);
            serviceRecycler.setVisibility(View.VISIBLE);
            serviceEmptyLine.setVisibility(View.GONE);
            serviceEmptyText.setVisibility(View.GONE);
        } else {
            serviceMoreView.setVisibility(View.GONE);
            serviceRecycler.setVisibility(View.GONE);
            serviceEmptyLine.setVisibility(View.VISIBLE);
            serviceEmptyText.setVisibility(View.VISIBLE);
        }
        // Each work gets a link back to the loaded merchant before listing. When the work list is
        // null, the whole work section keeps its current state.
        if (merchant.getMallWorkList() != null) {
            for (MiniMallWork work : merchant.getMallWorkList()) {
                work.setMerchant(merchant);
            }
            workList.clear();
            if ((!merchant.getMallWorkList().isEmpty())) {
                workList.addAll(merchant.getMallWorkList());
                // With 6 works, initialLimit is min(6, 4) = 4, filling the 2x2 grid, and "more"
                // shows because 6 > 4.
                int initialLimit = Math.min(workList.size(), displayedWorkLimit);
                for (int i = initialIndex; i < initialLimit; i++) {
                    displayedWorks.add(workList.get(i));
                }
                workRecycler.getAdapter().notifyDataSetChanged();
                workMoreView.setVisibility(workList.size() > displayedWorkLimit ? View.VISIBLE : View.GONE);
                workRecycler.setVisibility(View.VISIBLE);
                workEmptyLine.setVisibility(View.GONE);
                workEmptyText.setVisibility(View.GONE);
            } else {
                workMoreView.setVisibility(View.GONE);
                workRecycler.setVisibility(View.GONE);
                workEmptyLine.setVisibility(View.VISIBLE);
                workEmptyText.setVisibility(View.VISIBLE);
            }
        }
        // The introduction is set only while the view is still empty, so a later bind keeps the
        // first text and its collapsed or expanded state.
        if (introductionView.getText().length() == 0) {
            introductionView.setText(merchant.getIntroduction());
            // Posting defers the check until the text has been laid out; getLineCount reports 0
            // before layout. A 5-line text is capped at 3 with "more" shown, and a 3-line text is
            // left as is.
            introductionView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (introductionView.getLineCount() > 3) {
                        introductionView.setMaxLines(3);
                        introductionMoreView.setVisibility(View.VISIBLE);
                    } else {
                        introductionMoreView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void updateToolbarAlpha(View toolbar, float progress)
    {
        // The fade needs a LayerDrawable with at least two layers; any other background is left
        // untouched.
        Drawable background = toolbar.getBackground();
        if (background instanceof LayerDrawable) {
            ((LayerDrawable) background).getDrawable(0).setAlpha((int) (255 * (1 - progress)));
            ((LayerDrawable) background).getDrawable(1).setAlpha((int) (255 * progress));
        }
    }

    private void toggleFollow()
    {
        // Without login, the toggle is deferred: login starts for a result, and onActivityResult
        // calls this again on success.
        if (!DalneLixApplicationLike.isLogin()) {
            LoginActivity.startForResult(this, null, REQUEST_CODE_LOGIN_FOR_FOLLOW);
            return;
        }
        // Exactly 0 follows the merchant; any other value unfollows it.
        if (merchant.getHasCollect() == 0) {
            Map<String, Object> data = new HashMap<>();
            data.put("targetId", merchant.getId());
            data.put("type", "Merchant");
            ApiClient.post("/follow/mallAdd", null, data, new ApiCallback<Boolean>(Boolean.class)
            {
                @Override
                public void onSuccess(Boolean result)
                {
                    onFollowResult(result);
                }

                @Override
                public void onFinish()
                {
                }

                private void onFollowResult(boolean result)
                {
                    if (result) {
                        // The flag and count are updated only after the server confirms, so a
                        // failed request changes nothing but shows a toast.
                        merchant.setHasCollect(1);
                        merchant.setCollectionNumber(merchant.getCollectionNumber() + 1);
                        likeButton.like();
                        // Broadcasts a refresh so merchant lists can pick up the new follow state.
                        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
                        ToastUtil.show(MallMerchantDetailActivity.this, "已喜欢");
                    } else {
                        ToastUtil.show(MallMerchantDetailActivity.this, "已喜欢失败");
                    }
                }
            });
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "Merchant");
            data.put("targetId", merchant.getId());
            ApiClient.post("/follow/mallDel", null, data, new ApiCallback<Boolean>(Boolean.class)
            {
                @Override
                public void onSuccess(Boolean result)
                {
                    onFollowResult(result);
                }

                @Override
                public void onFinish()
                {
                }

                private void onFollowResult(boolean result)
                {
                    if (result) {
                        // Mirrors the add branch: flag to 0, count down by one, unlike animation,
                        // then the same refresh broadcast.
                        merchant.setHasCollect(0);
                        merchant.setCollectionNumber(merchant.getCollectionNumber() - 1);
                        likeButton.unlike();
                        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
                        ToastUtil.show(MallMerchantDetailActivity.this, "取消喜欢");
                    } else {
                        ToastUtil.show(MallMerchantDetailActivity.this, "取消喜欢失败");
                    }
                }
            });
        }
    }

    private void initLikeTooltip()
    {
        likeButton.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The helper gets the like area as anchor and cl_container as parent; it may
                // return null, in which case likeTooltipShown stays false and touches pass through
                // normally.
                likeTooltip = LikeTooltipHelper.createLikeTooltip(MallMerchantDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), 8, 1);
                if (likeTooltip != null) {
                    likeTooltipShown = true;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While the tooltip is up, the first touch anywhere dismisses it and is consumed by
        // returning true, so that tap never reaches the view beneath; later touches are dispatched
        // normally.
        if (likeTooltipShown) {
            if (likeTooltip != null) {
                likeTooltip.findAndDismiss(findViewById(R.id.fl_like));
            }
            likeTooltipShown = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
