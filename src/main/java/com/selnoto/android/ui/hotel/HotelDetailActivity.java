/*
 * Shows the detail screen for one hotel, starting from a MiniHotel passed as the intent extra
 * "hotel" that may carry only an id. onCreate calls initViews, which wires the views and requests
 * the full hotel by id. On success the hotel field is replaced, message 1 goes to the handler, and
 * the handler calls bindHotelData and attaches the hall and menu adapters. If the user is logged
 * in, it then asks for the follow state, and message 4 pushes that state into the footer
 * controller. A second request fills mayLikeHotels, a list shared with FeaturedHotelAdapter.
 * Scroll progress fades the toolbar in, and the first touch after the like tooltip appears only
 * dismisses it.
 */
package com.selnoto.android.ui.hotel;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.HotelActionListener;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.ui.ListViewForScrollView;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.android.ui.dialog.HotelImageDialog;
import com.selnoto.android.ui.dialog.HotelIntroductionDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.common.mini.domain.MiniBanquetHall;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult answers an OK result with this code by calling
     * footerController.triggerLike(), so that controller must exist by then.
     */
    public static final int REQUEST_CODE = 0x01;
    /**
     * Passed to HotelBanquetHallActivity.start from the hall list; onActivityResult has no case
     * that matches this value.
     */
    private final int defaultRequestCode = 0x02;

    /**
     * Starts as the intent extra and is replaced whole by the server response. Every adapter reads
     * through this field on each call, so after the swap they see the new object without being
     * rebuilt.
     */
    private MiniHotel hotel;
    /**
     * The same list instance is handed to FeaturedHotelAdapter in its constructor. The mayLike
     * callback therefore clears and refills it in place; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<MiniHotel> mayLikeHotels;
    private Date date;
    /**
     * Set from the follow query. It is pushed to the footer by message 4, passed to the banquet
     * hall screen, and flipped back by messages 6 and 7.
     */
    private boolean liked = false;
    private LoadingDialog loadingDialog;
    /**
     * Created in bindHotelData only for the "direct" and "peripheral" business types. It stays
     * null for taken-down hotels, for any other type, and until the hotel request succeeds.
     */
    private HotelActionListener footerController;

    /**
     * Assigned in the runnable posted after the footer is inflated. tooltipShown is set only when
     * the helper returns a non-null manager, and dispatchTouchEvent clears it.
     */
    private ToolTipsManager tooltip;
    private boolean tooltipShown;

    private PullToZoomScrollView scrollView;
    private LoopImageViewPager bannerPager;

    private CardView panoramaCard;
    private TextView priceText;
    private LikeButton likeButton;
    private TextView commentText;
    private TextView nameText;
    private RelativeLayout headLayout;
    private GradeProgressView gradeView;
    private TextView fullIntroText;
    private TextView introductionText;

    private RelativeLayout redPackageLayout;

    private LinearLayout phoneLayout;
    private TextView phoneText;
    private TextView phoneDescriptionText;
    private LinearLayout addressLayout;
    private TextView addressText;

    private ListViewForScrollView hallList;
    private ViewGroup hallLayout;
    private TextView hallCountText;
    private LinearLayout hallTitleLayout;

    private ListViewForScrollView menuList;
    private ViewGroup menuLayout;

    private LinearLayout recommendLayout;
    private LinearLayout commentImageGroup;
    private AvatarImageView commentAvatar;
    private TextView commentUserNameText;
    private TextView commentUserScoreText;
    private TextView firstCommentText;
    private TextView moreCommentsText;
    private TextView commentImageCountText;
    private NetworkDraweeView commentImage1;
    private NetworkDraweeView commentImage2;
    private NetworkDraweeView commentImage3;
    private NetworkDraweeView commentImage4;
    private NetworkDraweeView commentImage5;

    private RecyclerView featuredRecycler;

    private TextView commentCountText;
    private TextView distanceText;

    private LinearLayout serviceLayout;
    private TextView serviceText;

    private TextView scoreText;


    private LinearLayout commentLayout;
    private LinearLayout refundLayout;
    private LinearLayout discountLayout;
    private TextView refundText;
    private TextView refundDetailText;
    private TextView discountText;
    private ViewStub footerStub;

    /**
     * Both are ColorTransitionDrawables whose level, 0 to 100, is set from scroll progress. This
     * way the back and share icons change colour together with the toolbar background.
     */
    private Drawable backIcon, shareIcon;


    /**
     * The hotel travels as a Serializable extra under "hotel", the key onCreate reads back.
     */
    public static void start(Context context, MiniHotel hotel) {
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        context.startActivity(intent);
    }

    /**
     * Only the id is set on the hotel. initViews reads the name for the toolbar title and the
     * distance before the request returns, so both start from this bare object.
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an Activity.
     */
    public static void startById(Context context, int hotelId) {
        MiniHotel hotel = new MiniHotel();
        hotel.setId(hotelId);
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same bare id-only hotel as startById, but returns the intent without the new-task flag and
     * without starting it, so the caller decides how to launch it.
     */
    public static Intent buildIntentById(Context context, int hotelId) {
        MiniHotel hotel = new MiniHotel();
        hotel.setId(hotelId);
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel", hotel);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadingDialog and hotel must both be set before initViews, because initViews shows the
        // dialog and dereferences hotel right away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
        loadingDialog = new LoadingDialog(this);
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_share, menu);
        // Uses the shareIcon built in initViews, so the share action fades with scroll exactly
        // like the back arrow.
        menu.findItem(R.id.menu_share).setIcon(shareIcon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            // Shares the hotel and logs a share event that carries the hotel name.
            case R.id.menu_share:
                IntentNavigator.shareHotel(this, hotel);
                EventTracker.onEvent(this, "点击分享", "类型", "酒店", "对象名", hotel.getName());
                break;
        }
        return handled;
    }

    private void initViews() {
        // Each icon moves between the two given colours as its level goes from 0 to 100;
        // onProgress drives that level.
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), -1, getResources().getColor(R.color.text_black));
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), -1, getResources().getColor(R.color.text_black));

        Toolbar toolbar = (Toolbar) findViewById(R.id.hotel_detail_toolbar);
        setSupportActionBar(toolbar);
        setTitle(null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // mutate() keeps the alpha change on this instance only, so other users of toolbar_bg are
        // not made transparent. Alpha 0 leaves the toolbar see-through over the banner at the top
        // of the page.
        final Drawable toolbarBackground = getResources().getDrawable(R.drawable.toolbar_bg).mutate();
        toolbarBackground.setAlpha(0);
        toolbar.setBackgroundDrawable(toolbarBackground);
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();


        final TextView titleView = (TextView) findViewById(R.id.hotel_detail_toolbar_title);
        // The title starts transparent and is faded toward text_black by the scroll listener
        // below.
        titleView.setTextColor(getResources().getColor(R.color.transparent));
        titleView.setText(hotel.getName());

        scrollView = (PullToZoomScrollView) findViewById(R.id.hotel_detail_scroll);
        // For progress 0.5, the background alpha becomes (int) 127.5 = 127, the title colour is
        // halfway between transparent and text_black, and both icons get level 50.
        scrollView.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                toolbarBackground.setAlpha((int) (255f * progress));
                int textColor = (int) argbEvaluator.evaluate(progress, getResources().getColor(R.color.transparent),
                        getResources().getColor(R.color.text_black));
                int iconColor = (int) argbEvaluator.evaluate(progress, getResources().getColor(R.color.white),
                        getResources().getColor(R.color.text_black));
                titleView.setTextColor(textColor);
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
            }
        });
        bannerPager = (LoopImageViewPager) findViewById(R.id.hotel_detail_banner);
        // The banner is the view the pull-to-zoom scroll view enlarges on overscroll.
        scrollView.setTargetView(bannerPager);

        panoramaCard = (CardView) findViewById(R.id.hotel_detail_panorama);
        panoramaCard.setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.hotel_detail_price);
        commentText = (TextView) findViewById(R.id.hotel_detail_comment);

        headLayout = (RelativeLayout) findViewById(R.id.rl_hotel_head);
        gradeView = (GradeProgressView) findViewById(R.id.gpv_hotel_grade);
        fullIntroText = (TextView) findViewById(R.id.tv_full_introduction);

        phoneLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_phone_layout);
        phoneText = (TextView) findViewById(R.id.hotel_detail_info_phone);
        phoneDescriptionText = (TextView) findViewById(R.id.hotel_detail_info_phone_description);
        addressLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_address_layout);
        addressText = (TextView) findViewById(R.id.hotel_detail_info_address);
        redPackageLayout = (RelativeLayout) findViewById(R.id.hotel_detail_red_package);

        commentCountText = (TextView) findViewById(R.id.hotel_detail_info_comment_count);
        distanceText = (TextView) findViewById(R.id.hotel_detail_info_distance);
        refundLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_refund_layout);
        refundText = (TextView) findViewById(R.id.hotel_detail_info_refund);
        refundDetailText = (TextView) findViewById(R.id.hotel_detail_info_refund_detail);
        discountLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_discount_layout);

        commentLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_comment_layout);
        discountText = (TextView) findViewById(R.id.hotel_detail_info_discount);
        serviceLayout = (LinearLayout) findViewById(R.id.hotel_detail_info_service_layout);
        serviceText = (TextView) findViewById(R.id.hotel_detail_info_service);
        scoreText = (TextView) findViewById(R.id.hotel_detail_info_score);

        featuredRecycler = (RecyclerView) findView(R.id.hotel_detail_featured_recycler);

        // All of these route to onClick below, which dispatches on the view id.
        phoneLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        refundLayout.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

        // Created before FeaturedHotelAdapter is built at the end of this method; the adapter
        // keeps this exact instance.
        mayLikeHotels = new ArrayList<>();


        // The distance string is parsed, divided by 1000 and formatted with two decimals, so
        // "1234" shows as 1.23. Null or empty values are skipped. parseDouble throws
        // NumberFormatException on any other non-numeric text.
        if (hotel.getDistance() != null && hotel.getDistance().length() > 0) {
            double distance = Double.parseDouble(hotel.getDistance());
            distanceText.setText("距离您" + new DecimalFormat("0.00").format(distance / 1000) + "公里");
        }


        nameText = (TextView) findViewById(R.id.hotel_detail_name);
        introductionText = (TextView) findViewById(R.id.hotel_detail_introduction);
        introductionText.setOnClickListener(this);

        recommendLayout = (LinearLayout) findViewById(R.id.hotel_detail_recommend_comment);

        commentImageGroup = (LinearLayout) findViewById(R.id.hotel_detail_comment_image_group);

        commentAvatar = (AvatarImageView) findViewById(R.id.hotel_detail_comment_user_avatar);
        commentUserNameText = (TextView) findViewById(R.id.hotel_detail_comment_user_name);
        commentUserScoreText = (TextView) findViewById(R.id.hotel_detail_comment_user_score);
        firstCommentText = (TextView) findViewById(R.id.hotel_detail_comment_first);

        commentImageCountText = (TextView) findViewById(R.id.hotel_detail_comment_image_counts);
        commentImage1 = (NetworkDraweeView) findViewById(R.id.hotel_detail_comment_image_1);
        commentImage2 = (NetworkDraweeView) findViewById(R.id.hotel_detail_comment_image_2);
        commentImage3 = (NetworkDraweeView) findViewById(R.id.hotel_detail_comment_image_3);
        commentImage4 = (NetworkDraweeView) findViewById(R.id.hotel_detail_comment_image_4);
        commentImage5 = (NetworkDraweeView) findViewById(R.id.hotel_detail_comment_image_5);


        moreCommentsText = (TextView) findViewById(R.id.hotel_detail_more_comments);
        moreCommentsText.setOnClickListener(this);


        hallCountText = (TextView) findViewById(R.id.hotel_detail_banquet_hall_count);
        hallTitleLayout = (LinearLayout) findViewById(R.id.ll_hall_title);
        hallLayout = (ViewGroup) findView(R.id.hotel_detail_hall_layout);

        hallList = (ListViewForScrollView) findViewById(R.id.hotel_detail_hall_list);

        menuLayout = (ViewGroup) findView(R.id.hotel_detail_menu_layout);
        menuList = (ListViewForScrollView) findViewById(R.id.hotel_detail_menu_list);

        hallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hotel.getBanquetHalls() in the same order BanquetHallAdapter
                // shows them; the current like state goes with it.
                HotelBanquetHallActivity.start(HotelDetailActivity.this, hotel, position, liked, defaultRequestCode);
                EventTracker.onEvent(HotelDetailActivity.this, "查看宴会厅详情");
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menus with an empty detail do nothing on click. position indexes the same list
                // WeddingMenuAdapter shows.
                if (TextUtils.isEmpty(hotel.getWeddingMenus().get(position).getDetail()))
                    return;
                Intent intent = new Intent(HotelDetailActivity.this, HotelWeddingMenuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("hotel", hotel);
                bundle.putInt("menuIndex", position);
                intent.putExtras(bundle);
                startActivity(intent);
                EventTracker.onEvent(HotelDetailActivity.this, "查看菜单详情");
            }
        });


        // Dismissed in handler case 1 once the hotel arrives.
        loadingDialog.show();
        // Only the id is used to build the path. The callback stores the result and posts message
        // 1 instead of binding here. The handler was created with the activity, so binding runs on
        // that thread's looper.
        ApiClient.request("/hotel/" + hotel.getId(), (RequestParams) null, new ApiCallback<MiniHotel>(MiniHotel.class) {
            @Override
            public void onSuccess(MiniHotel data) {
                hotel = data;
                handler.sendEmptyMessage(1);
                // The recommendations are requested only after the detail succeeds, and their
                // failure is ignored. Success refills the shared list in place and then notifies
                // the adapter.
                ApiClient.request("/hotel/mayLike", (RequestParams) null, new ListCallback<MiniHotel>(MiniHotel.class) {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(List<MiniHotel> data) {
                        mayLikeHotels.clear();
                        mayLikeHotels.addAll(data);
                        featuredRecycler.getAdapter().notifyDataSetChanged();
                        featuredRecycler.requestLayout();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Message 5 shows a load-failure toast; the hotel stays the object from the
                // intent.
                handler.sendEmptyMessage(5);
            }
        });
        // Horizontal strip with 10 units of item spacing.
        featuredRecycler.setLayoutManager(new FullyLinearLayoutManager(this, FullyLinearLayoutManager.HORIZONTAL, false));
        featuredRecycler.setItemAnimator(new DefaultItemAnimator());
        featuredRecycler.setAdapter(new FeaturedHotelAdapter());
        featuredRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));

        // Inflated later by bindHotelData with a layout chosen from the hotel's state.
        footerStub = (ViewStub) findView(R.id.hotel_detail_footer);
    }


    /**
     * Runs from handler case 1 after hotel has been replaced. It must run at most once per
     * activity, because the ViewStub below can be inflated only once. The banner gets an adapter
     * only when there are at least two slide images; with zero or one it is left unset.
     */
    private void bindHotelData() {
        if (hotel.getSlideImageGroup() != null && hotel.getSlideImageGroup().size() > 1) {
            //轮播图组对象存在
            bannerPager.setAdapter(new BannerAdapter());
        }

        if (hotel.isFullView()) {
            panoramaCard.setVisibility(View.VISIBLE);
        }

        // Both bounds must be positive. Min 3000 and max 5000 give "3000-5000/桌" with "3000-5000"
        // highlighted in white at size 16; otherwise a fixed negotiable-price text is shown.
        if (hotel.getMinPricePerTable() > 0 && hotel.getMaxPricePerTable() > 0) {
            String priceRange = "" + hotel.getMinPricePerTable() + "-" + hotel.getMaxPricePerTable();
            ViewUtils.highlightTextByColorRes(priceText, priceRange + "/桌", priceRange, R.color.white, 16);
        } else {
            priceText.setText("价格面议");
        }

        // The count is highlighted inside the comment label, for example 12 inside "12人评论".
        ViewUtils.highlightTextByColorRes(commentText, hotel.getCommentCount() + "人评论", hotel.getCommentCount() + "", R.color.text_main_color, 13);

        gradeView.setGrade((float) hotel.getTotalGrade());

        phoneText.setText("4000-000-000");
        // The phone description appears only for the "direct" business type.
        phoneDescriptionText.setVisibility("direct".equals(hotel.getBusinessType()) ? View.VISIBLE : View.GONE);
        addressText.setText(hotel.getAddress());
        // The gift-pack row and the head layout's bottom margin go together: 0dp under the head
        // when the gift pack is shown, 10dp when it is hidden.
        redPackageLayout.setVisibility(hotel.isGiftPack() ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams)headLayout.getLayoutParams()).bottomMargin = DensityUtil.dpToPx(this, hotel.isGiftPack() ? 0f : 10f);

        commentCountText.setText(hotel.getCommentCount() + "条");
        refundText.setText("预约到店报销车费！");
        refundDetailText.setText("最高报销60元看店车费");
        discountText.setText("优惠及服务信息");
        serviceText.setText("酒店服务");

        // The grade is highlighted inside its label, the same way as the comment count.
        ViewUtils.highlightTextByColorRes(scoreText, hotel.getTotalGrade() + " 分,", hotel.getTotalGrade() + "", R.color.text_main_color, 13);

        nameText.setText(hotel.getName());
        introductionText.setText(hotel.getDetail());

        // 5.0以下额外设置底部边距
        if (Build.VERSION.SDK_INT < 21) {
            ((FrameLayout.LayoutParams) fullIntroText.getLayoutParams()).bottomMargin = DensityUtil.dpToPx(this, 4f);
        }

        // The listener removes itself first, so the truncation runs on the first draw only and is
        // not repeated after setText triggers a new layout. A non-zero getEllipsisCount(2) means
        // the layout cut the third line. The kept text is the first two lines plus the visible
        // part of the third, minus 6 characters, then "...". For lineEnd(1)=40 and
        // ellipsisStart(2)=15, that is substring(0, 49) plus "...". Returning true lets the frame
        // draw.
        introductionText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                introductionText.getViewTreeObserver().removeOnPreDrawListener(this);
                Layout layout = introductionText.getLayout();
                if (layout.getLineCount() >= 3 && layout.getEllipsisCount(2) != 0) {
                    fullIntroText.setVisibility(View.VISIBLE);
                    String text = introductionText.getText().toString();
                    int lineEnd = layout.getLineEnd(1);
                    int ellipsisStart = layout.getEllipsisStart(2);
                    text = text.substring(0, lineEnd + ellipsisStart - 6).concat("...");
                    introductionText.setText(text);
                } else {
                    fullIntroText.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // getBanquetHalls() is dereferenced here without the null check that handler case 1 makes
        // later.
        hallCountText.setText(hotel.getBanquetHalls().size() + " 间");


        // Rebinds the recommendation strip now that hotel data is in place.
        featuredRecycler.getAdapter().notifyDataSetChanged();
        featuredRecycler.requestLayout();

        // Footer choice: a taken-down hotel gets a static layout and no controller. "direct" and
        // "peripheral" each get their own layout, a HotelActionListener and a like tooltip. Any
        // other type leaves the stub uninflated and footerController null.
        if (hotel.isTakenDown()) {
            footerStub.setLayoutResource(R.layout.hotel_detail_footer_take_down);
            footerStub.inflate();
        } else if ("direct".equals(hotel.getBusinessType())) {
            footerStub.setLayoutResource(R.layout.hotel_detail_footer);
            footerController = new HotelActionListener(this, hotel, footerStub.inflate(), true);
            // Posted so it runs after the current message, once the inflated footer is attached
            // and fl_like and rl_container can be found. Only the two trailing arguments differ
            // from the peripheral branch.
            footerStub.post(new Runnable() {
                @Override
                public void run() {
                    tooltip = LikeTooltipHelper.createLikeTooltip(HotelDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.rl_container), -2, 0);
                    if (tooltip != null) {
                        tooltipShown = true;
                    }
                }
            });
        } else if ("peripheral".equals(hotel.getBusinessType())) {
            footerStub.setLayoutResource(R.layout.hotel_detail_footer_peripheral);
            footerController = new HotelActionListener(this, hotel, footerStub.inflate(), true);
            footerStub.post(new Runnable() {
                @Override
                public void run() {
                    tooltip = LikeTooltipHelper.createLikeTooltip(HotelDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.rl_container), 8, 1);
                    if (tooltip != null) {
                        tooltipShown = true;
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (tooltipShown) {
            if (tooltip != null) {
                tooltip.findAndDismiss(findViewById(R.id.fl_like));
            }
            tooltipShown = false;
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    private void ellipsizeText(TextView view) {
        Layout layout = view.getLayout();
        String text = (String) view.getText();
        int lineStart = 0, lineEnd = 0;
        String[] lineContent = new String[view.getLineCount()];
        for (int i = 0; i < view.getLineCount(); i++) {
            lineEnd = layout.getLineEnd(i);
            lineContent[i] = text.substring(lineStart, lineEnd);
            lineStart = lineEnd;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(lineContent[0]);
        if (view.getLineCount() >= 2) {
            buffer.append(lineContent[1].substring(0, lineContent[1].length() - 5) + " ...");
        }
        view.setText(buffer.toString());
    }

    @Override
    public void onClick(View v) {
        // One Intent and Bundle are built up front and used only by the cases that launch
        // activities directly.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.hotel_detail_introduction:
                new HotelIntroductionDialog(this, R.style.CustomDialog, hotel).show();
                break;
            case R.id.hotel_detail_panorama:
                // The panorama card opens the hotel-level panorama only when no hall has its own.
                // Otherwise it scrolls to the hall section, where each hall row has its own
                // panorama button.
                boolean hasFullViewHall = false;
                List<MiniBanquetHall> halls = hotel.getBanquetHalls();
                if (halls != null) {
                    for (MiniBanquetHall hall : halls) {
                        if (hall.isFullView()) {
                            hasFullViewHall = true;
                            break;
                        }
                    }
                }
                if (!hasFullViewHall) {
                    HotelPanoramaActivity.startForHotel(this, hotel);
                    EventTracker.onEvent(this, "查看三维全景", "类型", "酒店详情页顶部");
                } else {
                    int[] location = new int[2];
                    hallTitleLayout.getLocationInWindow(location);
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    Toolbar toolbar = (Toolbar) findViewById(R.id.hotel_detail_toolbar);
                    // The target y is the hall title's window y minus the visible frame top and
                    // the toolbar height. For y 1800, top 60 and toolbar 168, it scrolls to 1572,
                    // so the title lands just under the toolbar.
                    scrollView.smoothScrollTo(location[0], location[1] - rect.top - toolbar.getHeight());
                }
                break;
            case R.id.hotel_detail_info_comment_layout:
                intent.setClass(this, HotelCommentActivity.class);
                bundle.putSerializable("hotel", hotel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.hotel_detail_info_phone_layout:
                new PhoneCallDialog(this).show();
                EventTracker.onEvent(this, "电话咨询", "类型", "酒店", "对象名", hotel.getName());
                break;
            case R.id.hotel_detail_info_address_layout:
                MapActivity.startScan(this, hotel.getLongitude(), hotel.getLatitude(), hotel.getName(), hotel.getAddress());
                break;
            case R.id.hotel_detail_info_refund_layout:
                intent.setClass(this, HotelRefundActivity.class);
                bundle.putSerializable("hotel", hotel);
                intent.putExtras(bundle);
                // Request code 0 is shared with the booking-finish screen started by handler case
                // 2; onActivityResult handles both in case 0.
                startActivityForResult(intent, 0);
                break;
            // The discount row and the service row open the same service screen.
            case R.id.hotel_detail_info_discount_layout:
                HotelServiceActivity.start(this, hotel);
                break;
            case R.id.hotel_detail_info_service_layout:
                HotelServiceActivity.start(this, hotel);
                break;
            case R.id.hotel_detail_red_package:
                WebActivity.openWithTitle(this, LoginHelper.getGiftPackUrl(), "#auto_title#");
                EventTracker.onEvent(this, "查看礼包");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; cancelled results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // footerController is null for taken-down hotels and for types other than
                    // "direct" and "peripheral".
                    footerController.triggerLike();
                    break;
                case 0:
                    HotelBookFinishDialog promptDialog = new HotelBookFinishDialog(this);
                    break;
            }
        }
    }

    /**
     * Attached by handler case 1 only when the hotel has at least one wedding menu. Each call
     * reads hotel.getWeddingMenus() live, so it reflects the current hotel field.
     */
    private class WeddingMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotel.getWeddingMenus().size();
        }

        @Override
        public Object getItem(int position) {
            return hotel.getWeddingMenus().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder viewHolder;
            // Inflates and caches the two text views in a holder on first use; recycled rows reuse
            // the holder from the tag.
            if (convertView == null) {
                viewHolder = new MenuViewHolder();
                convertView = LayoutInflater.from(HotelDetailActivity.this).inflate(R.layout.hotel_weddingmenu_temp, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.weddingmenu_temp_name);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.weddingmenu_temp_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MenuViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(hotel.getWeddingMenus().get(position).getName());
            // A price of 0 shows the negotiable-price text; otherwise, for example, 1999 shows as
            // "￥1999/桌".
            if (hotel.getWeddingMenus().get(position).getPrice() == 0) {
                viewHolder.priceText.setText("价格面议");
            } else {
                viewHolder.priceText.setText("￥" + hotel.getWeddingMenus().get(position).getPrice() + "/桌");
            }
            return convertView;
        }

        private class MenuViewHolder {
            TextView nameText;
            TextView priceText;
        }

    }

    /**
     * Attached by handler case 1 only when the hotel has at least one banquet hall. Rows read
     * hotel.getBanquetHalls() live, and position matches the index the hall list click passes on.
     */
    private class BanquetHallAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotel.getBanquetHalls().size();
        }

        @Override
        public Object getItem(int position) {
            return hotel.getBanquetHalls().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HallViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new HallViewHolder();
                convertView = LayoutInflater.from(HotelDetailActivity.this).inflate(R.layout.hotel_banquethall_temp, null);

                viewHolder.pictureView = (NetworkDraweeView) convertView.findViewById(R.id.banquethall_temp_pic);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.banquethall_temp_name);
                viewHolder.floorText = (TextView) convertView.findViewById(R.id.banquethall_temp_floor);
                viewHolder.tableText = (TextView) convertView.findViewById(R.id.banquethall_temp_table);
                viewHolder.acreageText = (TextView) convertView.findViewById(R.id.banquethall_temp_acreage);
                viewHolder.minPriceText = (TextView) convertView.findViewById(R.id.banquethall_temp_min_price);
                viewHolder.panoramaButton = (TextView) convertView.findViewById(R.id.tv_3d_preview);
                viewHolder.viewScheduleButton = (TextView) convertView.findViewById(R.id.tv_view_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HallViewHolder) convertView.getTag();
            }
            final MiniBanquetHall hall = hotel.getBanquetHalls().get(position);
            // The first slide image is shown only if the hall has any; otherwise a recycled row
            // keeps whatever image it had before.
            if (hall.getSlideImages() != null && hotel.getBanquetHalls().get(position).getSlideImages().size() > 0) {
                viewHolder.pictureView.setImageUrl(hall.getSlideImages().get(0).getUrl() + "-app.c.jpg");
            }
            viewHolder.nameText.setText(hall.getName());
            viewHolder.floorText.setText(hall.getFloor() + "F");
            // Min 10 and max 20 give "10-20桌" with "10-20" highlighted; the area label highlights
            // the number with its unit the same way.
            ViewUtils.highlightTextByColorRes(viewHolder.tableText, hall.getMinTableCount() + "-" + hall.getMaxTableCount() + "桌", hall.getMinTableCount() + "-" + hall.getMaxTableCount(), R.color.text_black, 12);
            ViewUtils.highlightTextByColorRes(viewHolder.acreageText, "面积 " + hotel.getBanquetHalls().get(position).getHallArea() + "㎡", hotel.getBanquetHalls().get(position).getHallArea() + "㎡", R.color.text_black, 12);
            viewHolder.minPriceText.setText("最低消费 ￥" + hall.getMinCharge());
            // The listener is cleared in the else branch so a recycled row cannot keep a click
            // handler from a hall that had a panorama.
            if (hall.isFullView()) {
                viewHolder.panoramaButton.setVisibility(View.VISIBLE);
                viewHolder.panoramaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotelPanoramaActivity.startForHall(HotelDetailActivity.this, hotel, hall);
                        EventTracker.onEvent(HotelDetailActivity.this, "查看三维全景", "类型", "酒店详情页宴会厅栏");

                    }
                });
            } else {
                viewHolder.panoramaButton.setVisibility(View.GONE);
                viewHolder.panoramaButton.setOnClickListener(null);
            }
            // Only "direct" hotels get a working schedule button. It opens booking with a consult
            // order that holds this hotel's id and an entrance label. Other types hide it with
            // INVISIBLE, which keeps its space in the row.
            if ("direct".equals(hotel.getBusinessType())) {
                viewHolder.viewScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiniHotelConsultOrder hotelConsultOrder = new MiniHotelConsultOrder();
                        hotelConsultOrder.setInterestedHotelId1(hotel.getId());
                        hotelConsultOrder.setEntrance("宴会厅详情查询档期");
                        HotelBookScheduleActivity.start(HotelDetailActivity.this, hotel, hotelConsultOrder, -1);
                        EventTracker.onEvent(HotelDetailActivity.this, "档期", "类型", "宴会厅栏", "酒店名", hotel.getName());
                    }
                });
            } else {
                viewHolder.viewScheduleButton.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class HallViewHolder {
            NetworkDraweeView pictureView;
            TextView nameText;
            TextView floorText;
            TextView tableText;
            TextView acreageText;
            TextView minPriceText;
            TextView panoramaButton;
            TextView viewScheduleButton;

        }
    }

    /**
     * Set on the banner in bindHotelData only when the hotel has at least two slide images. Every
     * call reads the current slide image group.
     */
    private class BannerAdapter implements LoopImageViewPager.ImageSource {

        @Override
        public int getCount() {
            return hotel.getSlideImageGroup().size();
        }

        @Override
        public Uri getImageUri(int index, NetworkDraweeView networkDraweeView) {
            // Each slide URL gets a fixed suffix before being parsed into a Uri.
            return Uri.parse(hotel.getSlideImageGroup().get(index).getUrl() + "-app.b.jpg");
        }

        @Override
        public void onImageClick(int index) {
            // Opens the full image gallery at the tapped index over the hotel's whole slide group.
            new HotelImageDialog(HotelDetailActivity.this, R.style.CustomDialog, HotelDetailActivity.this.hotel.getName(), HotelDetailActivity.this.hotel.getSlideImageGroup(), index).show();
        }
    }

    /**
     * Backed by mayLikeHotels through the superclass constructor, so refilling that list and
     * notifying is enough to refresh it.
     */
    private class FeaturedHotelAdapter extends BaseRecyclerAdapter<MiniHotel> {

        public FeaturedHotelAdapter() {
            super(HotelDetailActivity.this, mayLikeHotels);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniHotel item, int position) {
            // A hotel with no first image gets an empty URL instead of a null dereference.
            holder.getStyledTextView(R.id.image).setImageUrl(item.getFirstImage() == null ? "" : item.getFirstImage().getUrl() + "-app.b.jpg");
            holder.getTextView(R.id.title).setText(item.getName());
            // Min 3000 and max 5000 render as "￥3000-5000/桌".
            holder.getTextView(R.id.price).setText(String.format("￥%d-%d/桌", item.getMinPricePerTable(), item.getMaxPricePerTable()));
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniHotel item, int position) {
            // Opens the tapped hotel in a new detail screen and finishes this one, so browsing
            // recommendations does not stack screens.
            HotelDetailActivity.start(HotelDetailActivity.this, item);
            finish();
            EventTracker.onEvent(HotelDetailActivity.this, "酒店详情页的精选婚宴酒店");
        }
    }

    /**
     * Runs on the looper of the thread that built the activity. Message what codes: 1 binds the
     * loaded hotel, 2 opens booking finish, 3 shows a booking failure, 4 applies the like state, 5
     * shows a load failure, and 6 and 7 undo a failed unfollow or follow. In initViews and case 1,
     * the requests post 1, 4 and 5.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 加载初步内容
                    loadingDialog.dismiss();
                    // Binding comes first, because the hall and menu blocks below rely on the
                    // fresh hotel and the footer controller that bindHotelData may create.
                    bindHotelData();
                    if (hotel.getBanquetHalls() != null && !hotel.getBanquetHalls().isEmpty()) {// 宴会厅
                        hallLayout.setVisibility(View.VISIBLE);
                        hallList.setAdapter(new BanquetHallAdapter());
                    } else {
                        hallLayout.setVisibility(View.GONE);
                    }
                    if (hotel.getWeddingMenus() != null && !hotel.getWeddingMenus().isEmpty()) {// 婚宴菜单
                        menuLayout.setVisibility(View.VISIBLE);
                        menuList.setAdapter(new WeddingMenuAdapter());
                    } else {
                        menuLayout.setVisibility(View.GONE);
                    }
                    // Returns to the top after the content height changes, so the page opens at
                    // the banner.
                    scrollView.smoothScrollTo(0, 0);
                    // The follow query runs only for logged-in users. Success and failure both
                    // post 4; on failure liked keeps its value, which starts as false.
                    if (DalneLixApplicationLike.isLogin()) {
                        RequestParams params = new RequestParams();
                        params.put("hotelId", String.valueOf(hotel.getId()));
                        ApiClient.request("/follow/isFollow", params, new ApiCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean data) {
                                liked = data;
                                handler.sendEmptyMessage(4);
                            }

                            @Override
                            public void onFailure() {
                                handler.sendEmptyMessage(4);
                            }
                        });
                    }
                    break;
                case 2:// 跳转到完成预定页
                    loadingDialog.dismiss();
                    Intent intent = new Intent(HotelDetailActivity.this, HotelBookFinishActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hotel", hotel);
                    intent.putExtras(bundle);
                    // Uses request code 0, the code handled by case 0 in onActivityResult.
                    startActivityForResult(intent, 0);
                    break;
                case 3:// 预约失败
                    loadingDialog.dismiss();
                    ToastUtil.makeText(HotelDetailActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Taken-down hotels and hotels of other business types have no footer
                    // controller.
                    if (footerController != null) {
                        footerController.setLiked(liked);
                    }
                    break;
                case 5:
                    ToastUtil.makeText(HotelDetailActivity.this, "酒店信息获取失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    ToastUtil.makeText(HotelDetailActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    // Case 6 follows a failed unfollow and case 7 a failed follow; each puts liked
                    // back to its previous value and redraws the icon.
                    liked = true;
                    refreshLikeIcon();
                    break;
                case 7:
                    ToastUtil.makeText(HotelDetailActivity.this, "添加收藏失败", Toast.LENGTH_SHORT).show();
                    liked = false;
                    refreshLikeIcon();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshLikeIcon() {
        // Maps the liked flag to the filled or outline like drawable.
        likeButton.setImageResource(liked ? R.drawable.icon_liked : R.drawable.icon_like);
    }

}
