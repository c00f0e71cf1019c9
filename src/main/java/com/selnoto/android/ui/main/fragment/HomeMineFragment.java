package com.selnoto.android.ui.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.ActionCallback;
import com.selnoto.android.component.OnCountsLoadedListener;
import com.selnoto.android.component.OnPermissionsResultListener;
import com.selnoto.android.model.Contact;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalConsultActivity;
import com.selnoto.android.ui.personal.PersonalCooperationActivity;
import com.selnoto.android.ui.personal.PersonalCouponActivity;
import com.selnoto.android.ui.personal.PersonalEditActivity;
import com.selnoto.android.ui.personal.PersonalFeedbackActivity;
import com.selnoto.android.ui.personal.PersonalFollowActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.personal.PersonalOrderActivity;
import com.selnoto.android.ui.personal.PersonalOtherActivity;
import com.selnoto.android.ui.personal.PersonalOverviewActivity;
import com.selnoto.android.ui.personal.PersonalQuestionActivity;
import com.selnoto.android.ui.personal.PersonalRecommendActivity;
import com.selnoto.android.ui.photography.PhotographyPayActivity;
import com.selnoto.android.ui.react.activity.FriendsWeddingActivity;
import com.selnoto.android.ui.select.SelectEmptyOrderActivity;
import com.selnoto.android.ui.select.SelectPreActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.ContactsUtil;
import com.selnoto.android.util.GradeReward;
import com.selnoto.android.util.PackageUtil;
import com.selnoto.android.util.UnreadCountLoader;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.dialog.ReadContactsDescDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.SelectGeneralDialog;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import okhttp3.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMineFragment extends BaseFragment implements View.OnClickListener, ActionCallback, OnCountsLoadedListener {

    /**
     * The request code passed to the pay screen so its result can be matched to this request.
     */
    private static final int PAY_REQUEST_CODE = 0x40;

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView weddingDateView;
    private TextView taskReadIndicatorView;
    private ImageView personalIndicatorView;
    private View personalNotifyView;
    private ImageView notifyIndicatorView;
    private LinearLayout bindLayout;
    private TextView invitedTipsView;
    private TextView spouseNameView;
    private RelativeLayout spouseAreaLayout;
    private View spouseBackgroundView;
    private AvatarImageView spouseAvatarView;
    private TextView spouseRoleView;
    private TextView couponCountView;
    private LinearLayout recommendLayout;
    private LinearLayout preShootLayout;
    private TextView canSelectView;
    private TextView friendsWeddingIndicatorView;
    private View gradeTipView;
    private ImageView couponNotifyView;
    private ImageView recommendNotifyView;

    private MiniCustomerGroupMember groupMember;
    private LoadingDialog loadingDialog;
    private ArrayList<SelectPhotoOrder> selectPhotoOrders = new ArrayList<>();
    private boolean hasCouponMessage;
    private boolean hasReferrerMessage;
    private boolean hasUnreadMessage;

    private MiniPhotoFollowOrder photoFollowOrder;
    private SharedPreferences behaviorPreferences;

    private boolean wasLoggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_mine, container, false);
        bindViews(view);
        // Registered here and unregistered in onDestroyView(), so events only reach views that
        // exist. Registering anywhere else would break this pairing.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        loadGroupMember();
        updateRedDots();
        UnreadCountLoader.load();
        loadGradeTip();
        loadPhotoFollowOrder();
        // updateTaskIndicator() also creates behaviorPreferences lazily, so it must run before
        // anything that reads that field.
        updateTaskIndicator();

        // This must run after updateTaskIndicator() above, because that call is what creates
        // behaviorPreferences on first resume. Moving this line earlier would read a null field.
        friendsWeddingIndicatorView.setVisibility(behaviorPreferences.getBoolean("enter_from_mine", false) ? View.GONE : View.VISIBLE);
    }

    /**
     * Does the same refresh work as onResume(), but starts the photo-order load before updating
     * the dots.
     */
    @Override
    public void perform() {
        refreshUserInfo();
        loadGroupMember();
        loadPhotoFollowOrder();
        updateRedDots();
        UnreadCountLoader.load();
        loadGradeTip();
        updateTaskIndicator();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_mine_avatar_layout:
                if (DalneLixApplicationLike.isLogin()) {
                    if (groupMember != null) {
                        // Only the "joined" status opens the overview. Any other status, or a null
                        // member, opens the edit screen.
                        if (groupMember.getStatus().equals("joined")) {
                            PersonalOverviewActivity.start(getSafeActivity());
                        } else {
                            PersonalEditActivity.start(getSafeActivity());
                        }
                    } else {
                        PersonalEditActivity.start(getSafeActivity());
                    }
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.home_mine_personal_notify:
                startActivity(new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                break;
            case R.id.home_mine_collect_layout:
                Intent followIntent = new Intent(getSafeActivity(), PersonalFollowActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(followIntent);
                } else {
                    // The follow intent is handed to login so that this screen opens after a
                    // successful login.
                    LoginActivity.startWithIntent(getSafeActivity(), null, followIntent);
                }
                break;
            case R.id.home_mine_order_layout:
                Intent orderIntent = new Intent(getSafeActivity(), PersonalOrderActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(orderIntent);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, orderIntent);
                }
                break;
            case R.id.home_mine_consult_layout:
                Intent consultIntent = new Intent(getSafeActivity(), PersonalConsultActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(consultIntent);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, consultIntent);
                }
                break;
            case R.id.home_mine_friends_wedding:
                final BaseActivity baseActivity = (BaseActivity) getSafeActivity();
                // When permission still needs to be asked, an explanation dialog comes first. The
                // system request is only made after the user accepts that dialog.
                if (ContactsUtil.shouldRequestPermission(getSafeActivity())) {
                    new ReadContactsDescDialog(getSafeActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            baseActivity.requestPermissionsWithCallback(10004, new OnPermissionsResultListener() {
                                @Override
                                public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                                    // Only the first result is checked, which matches the single
                                    // READ_CONTACTS permission requested.
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        uploadContacts();
                                    } else {
                                        FriendsWeddingActivity.start(getSafeActivity(), "mine", false);
                                    }
                                }
                            }, Manifest.permission.READ_CONTACTS);
                        }
                    }).show();
                } else {
                    // No request is made here. The current permission state is passed along so the
                    // next screen knows whether contacts are available.
                    FriendsWeddingActivity.start(getSafeActivity(), "mine", baseActivity.hasPermissions(new String[]{Manifest.permission.READ_CONTACTS}));
                }
                break;
            case R.id.home_mine_bind:
                InviteSpouseActivity.start(getSafeActivity());
                break;
            case R.id.home_mine_circle:
                if (DalneLixApplicationLike.isLogin()) {
                    CircleMainActivity.start(getSafeActivity());
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.home_mine_coupon:
                Intent couponIntent = new Intent(getSafeActivity(), PersonalCouponActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(couponIntent);
                    // The coupon dot is cleared as soon as the screen is opened. It is not cleared
                    // when the user is sent to log in first.
                    setHasCouponMessage(false);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, couponIntent);
                }
                break;
            case R.id.home_mine_points:
                Intent pointsIntent = new Intent(getSafeActivity(), MyPointsActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(pointsIntent);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, pointsIntent);
                }
                break;
            case R.id.home_mine_pre_shoot:
                // Uses the same test that shows the pre-shoot layout: logged in and an order id
                // other than 0. The URL is formatted from the order id and then the user id, in
                // that order.
                if (DalneLixApplicationLike.isLogin() && photoFollowOrder != null && photoFollowOrder.getId() != 0) {
                    String photoOrderPreparationUrl = String.format(ServerConfig.photoOrderPreparationUrlFormat, photoFollowOrder.getId(), DalneLixApplicationLike.user.getId());
                    WebActivity.openWithTitle(getSafeActivity(), photoOrderPreparationUrl, "#auto_title#");
                }
                break;
            case R.id.home_mine_select:
                if (DalneLixApplicationLike.isLogin()) {
                    handleSelectPhoto();
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.home_mine_community_collect:
                if (getSafeActivity() instanceof HomeActivity) {
                    Bundle b = new Bundle();
                    b.putString("openPage", "collect");
                    ((HomeActivity)getSafeActivity()).selectTab(1, b);
                }
                break;
            case R.id.home_mine_other:
                getSafeActivity().startActivity(new Intent(getSafeActivity(), PersonalOtherActivity.class));
                break;
            case R.id.home_mine_business:
                startActivity(new Intent(getSafeActivity(), PersonalCooperationActivity.class));
                break;
            case R.id.home_mine_q_a:
                startActivity(new Intent(getSafeActivity(), PersonalQuestionActivity.class));
                break;
            case R.id.home_mine_feedback:
                Intent feedbackIntent = new Intent(getSafeActivity(), PersonalFeedbackActivity.class);
                feedbackIntent.putExtra("category", "设置里面的意见反馈");
                startActivity(feedbackIntent);
                break;
            case R.id.home_mine_grade:
                // The grade share is recorded before the market chooser opens. The chooser lets
                // the user pick among installed market apps.
                GradeReward.shareGrade(getSafeActivity());
                Uri uri = Uri.parse("market://details?id=" + getSafeActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "选择评分市场"));
                break;
            case R.id.home_mine_recommend:
                Intent recommendIntent = new Intent(getSafeActivity(), PersonalRecommendActivity.class);
                if (DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(recommendIntent);
                    // The referrer dot is cleared on open, in the same way as the coupon dot.
                    setHasReferrerMessage(false);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, recommendIntent);
                }
                break;
            default:
                break;
        }
    }

    private void bindViews(View view) {
        loadingDialog = new LoadingDialog(getSafeActivity());

        avatarView = (AvatarImageView) view.findViewById(R.id.home_mine_avatar);
        nameView = (TextView) view.findViewById(R.id.home_mine_name);
        weddingDateView = (TextView) view.findViewById(R.id.home_mine_wedding_date);
        taskReadIndicatorView = (TextView) view.findViewById(R.id.tv_read_task_indicator);
        notifyIndicatorView = (ImageView) view.findViewById(R.id.home_mine_notify_notify);
        personalIndicatorView = (ImageView) view.findViewById(R.id.home_mine_personal_indicator);
        personalNotifyView = view.findViewById(R.id.home_mine_personal_notify);
        bindLayout = (LinearLayout) view.findViewById(R.id.home_mine_bind);
        invitedTipsView = (TextView) view.findViewById(R.id.tv_invited_tips);
        spouseNameView = (TextView) view.findViewById(R.id.tv_name_spouse);
        spouseAreaLayout = (RelativeLayout) view.findViewById(R.id.rl_spouse_area);
        spouseBackgroundView = view.findViewById(R.id.rl_spouse_bg);
        spouseAvatarView = (AvatarImageView) view.findViewById(R.id.home_mine_avatar_spouse);
        spouseRoleView = (TextView) view.findViewById(R.id.tv_role_spouse);
        couponCountView = (TextView) view.findViewById(R.id.home_mine_coupon_count);
        couponNotifyView = (ImageView) view.findViewById(R.id.home_mine_coupon_notify);
        recommendNotifyView = (ImageView) view.findViewById(R.id.home_mine_recommend_notify);
        recommendLayout = (LinearLayout) view.findViewById(R.id.home_mine_recommend);
        preShootLayout = (LinearLayout) view.findViewById(R.id.home_mine_pre_shoot);
        friendsWeddingIndicatorView = (TextView) view.findViewById(R.id.tv_friends_wedding_indicator);
        gradeTipView = view.findViewById(R.id.home_mine_grade_tip);
        canSelectView = (TextView) view.findViewById(R.id.tv_can_select);

        personalIndicatorView.setImageDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_arrow_right),
                getResources().getColor(R.color.text_black)));

        // At bind time the list is usually empty, so the label starts hidden until orders arrive.
        canSelectView.setVisibility(selectPhotoOrders.isEmpty() ? View.GONE : View.VISIBLE);

        for (int id : new int[]{R.id.home_mine_avatar_layout, R.id.home_mine_personal_notify, R.id.home_mine_collect_layout,
                R.id.home_mine_order_layout, R.id.home_mine_consult_layout, R.id.home_mine_friends_wedding, R.id.home_mine_bind,
                R.id.home_mine_circle, R.id.home_mine_coupon, R.id.home_mine_points, R.id.home_mine_pre_shoot, R.id.home_mine_select,
                R.id.home_mine_community_collect, R.id.home_mine_other, R.id.home_mine_business, R.id.home_mine_q_a,
                R.id.home_mine_feedback, R.id.home_mine_grade, R.id.home_mine_recommend}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void refreshUserInfo() {
        boolean isLogin = DalneLixApplicationLike.isLogin();
        if (isLogin) {
            weddingDateView.setVisibility(View.VISIBLE);
            avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
            nameView.setText(DalneLixApplicationLike.user.getName());
            personalNotifyView.setVisibility(View.VISIBLE);
            if (DalneLixApplicationLike.user.getWeddingDate() != null) {
                // The date is formatted in the yyyy.MM.dd pattern, for example 2020.05.01. A null
                // date shows "not set" text instead.
                weddingDateView.setText("婚期 " + new SimpleDateFormat("yyyy.MM.dd").format(DalneLixApplicationLike.user.getWeddingDate()));
            } else {
                weddingDateView.setText("婚期未定");
            }
            // The config map is reloaded on every refresh while logged in.
            ApiRequests.loadConfigMap();
            HttpClient.getInstance().get(ApiUrls.photoSelectorStatusUrl, new ListCallback<SelectPhotoOrder>(SelectPhotoOrder.class) {
                @Override
                public void onSuccess(List<SelectPhotoOrder> orders) {
                    updateSelectPhotoOrders(orders);
                }
            });
            // The recommend entry appears only for users whose account id is positive. Logged-out
            // users always have it hidden.
            recommendLayout.setVisibility(DalneLixApplicationLike.user.getHddAccountId() > 0 ? View.VISIBLE : View.GONE);
        } else {
            avatarView.setCustomerAvatar((MiniCustomer) null);
            nameView.setText("登录");
            personalIndicatorView.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            spouseAreaLayout.setVisibility(View.GONE);
            spouseBackgroundView.setVisibility(View.INVISIBLE);
            weddingDateView.setVisibility(View.GONE);
            personalNotifyView.setVisibility(View.GONE);
            couponCountView.setText("");
            recommendLayout.setVisibility(View.GONE);

            // Just logged out: go back to the first tab
            if(wasLoggedIn){
                Activity a = getSafeActivity();
                if(a!=null && a instanceof HomeActivity){
                    HomeActivity h = (HomeActivity) a;
                    h.switchTab(0);
                }
            }
        }
        // The login state is re-read here rather than reusing isLogin, and it is stored so the
        // next refresh can tell a fresh logout from a user who was never logged in. Only the
        // logged-in to logged-out change switches the tab.
        wasLoggedIn = DalneLixApplicationLike.isLogin();
    }

    public void loadGroupMember() {
        if (!DalneLixApplicationLike.isLogin())
            return;
        HttpClient.getInstance().get(ApiUrls.customerGroupSpouseUrl, new JsonCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class) {
            @Override
            public void onSuccess(MiniCustomerGroupMember result) {
                groupMember = result;
                // A null result is shown like "unbind": the bind entry is visible and the
                // invitation tip is hidden.
                if (groupMember == null) {
                    personalIndicatorView.setVisibility(View.VISIBLE);
                    spouseAreaLayout.setVisibility(View.GONE);
                    spouseBackgroundView.setVisibility(View.INVISIBLE);
                    bindLayout.setVisibility(View.VISIBLE);
                    invitedTipsView.setVisibility(View.GONE);
                } else {
                    String status = groupMember.getStatus();
                    // The three branches match the statuses that onClick also relies on. Any other
                    // status leaves the views as they were.
                    switch (status) {
                        case "unbind":
                            personalIndicatorView.setVisibility(View.VISIBLE);
                            spouseAreaLayout.setVisibility(View.GONE);
                            spouseBackgroundView.setVisibility(View.INVISIBLE);
                            bindLayout.setVisibility(View.VISIBLE);
                            invitedTipsView.setVisibility(View.GONE);
                            break;
                        case "invited":
                            personalIndicatorView.setVisibility(View.VISIBLE);
                            spouseAreaLayout.setVisibility(View.GONE);
                            spouseBackgroundView.setVisibility(View.INVISIBLE);
                            bindLayout.setVisibility(View.VISIBLE);
                            invitedTipsView.setVisibility(View.VISIBLE);
                            break;
                        case "joined":
                            personalIndicatorView.setVisibility(View.GONE);
                            spouseAreaLayout.setVisibility(View.VISIBLE);
                            spouseBackgroundView.setVisibility(View.VISIBLE);
                            bindLayout.setVisibility(View.GONE);
                            spouseAvatarView.setImageUrl(groupMember.getHeadImageUrl());
                            spouseRoleView.setText(groupMember.getIdentity());
                            spouseNameView.setText(groupMember.getName());
                            break;
                    }
                }
            }
        });
    }

    private void loadPhotoFollowOrder() {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        HttpClient.getInstance().get(ApiUrls.photoFollowOrderEffectUrl, new JsonCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                preShootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(MiniPhotoFollowOrder result) {
                photoFollowOrder = result;
                // An id of 0 is treated the same as no order. The pre-shoot click handler checks
                // the same condition before building its URL.
                if (photoFollowOrder == null || photoFollowOrder.getId() == 0) {
                    preShootLayout.setVisibility(View.GONE);
                } else {
                    preShootLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows or hides each dot from its stored flag. INVISIBLE is used instead of GONE, so the
     * layout keeps the dot's space and does not shift.
     */
    public void updateRedDots() {
        if (couponNotifyView != null) {
            couponNotifyView.setVisibility(hasCouponMessage ? View.VISIBLE : View.INVISIBLE);
        }
        if (recommendNotifyView != null) {
            recommendNotifyView.setVisibility(hasReferrerMessage ? View.VISIBLE : View.INVISIBLE);
        }
        if (notifyIndicatorView != null) {
            notifyIndicatorView.setVisibility(hasUnreadMessage ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setHasCouponMessage(boolean hasCouponMessage) {
        this.hasCouponMessage = hasCouponMessage;
        updateRedDots();
    }

    public void setHasReferrerMessage(boolean hasReferrerMessage) {
        this.hasReferrerMessage = hasReferrerMessage;
        updateRedDots();
    }

    public void loadGradeTip() {
        if (DalneLixApplicationLike.isLogin()) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("application", "android");
            // The "_beta" suffix is removed, so beta builds query the same version key as release
            // builds.
            paramMap.put("version", PackageUtil.getVersionName().replace("_beta", ""));
            HttpClient.getInstance().get(ApiUrls.appCommentCanGetCreditsUrl,
                    paramMap, new JsonCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean result) {
                            // A false result, or a failed request, hides the tip with INVISIBLE so
                            // the row keeps its layout.
                            gradeTipView.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(Call call, Exception exception) {
                            gradeTipView.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            gradeTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the cached list instead of appending, and null is treated the same as an empty
     * list. If the view is not bound yet, bindViews() applies the same visibility rule later.
     */
    public void updateSelectPhotoOrders(List<SelectPhotoOrder> orders) {
        selectPhotoOrders.clear();
        if (orders != null) {
            selectPhotoOrders.addAll(orders);
        }
        if (canSelectView != null) {
            canSelectView.setVisibility(selectPhotoOrders.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With zero orders, this opens the empty-order screen. With one order, it dispatches directly.
     * With more, it asks the user to pick. The dialog button index i matches the list position
     * because buttons are added in list order, and the cancel button is added last with no
     * listener.
     */
    private void handleSelectPhoto() {
        if (selectPhotoOrders.isEmpty()) {
            openEmptyOrderList(selectPhotoOrders);
        } else if (selectPhotoOrders.size() == 1) {
            dispatchSelectOrder(selectPhotoOrders.get(0));
        } else {
            SelectGeneralDialog.Builder builder = new SelectGeneralDialog.Builder(getSafeActivity());
            builder.setMessage("你有多张订单可以选片\n请先选择其中一个再继续");
            builder.setOrientation(SelectGeneralDialog.Orientation.vertical);
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This reads the list when the button is clicked, so the list must not be
                    // replaced while the dialog is open, or the index may point at a different
                    // order.
                    dispatchSelectOrder(selectPhotoOrders.get(i));
                    dialogInterface.dismiss();
                }
            };
            for (SelectPhotoOrder order : selectPhotoOrders) {
                builder.addButton(String.format("订单%d", order.followOrderId), getResources().getColor(R.color.text_main_color),
                        getResources().getDimensionPixelSize(R.dimen.text_4), l);
            }
            builder.addButton("取消", SelectGeneralDialog.COLOR_LIGHT, SelectGeneralDialog.BUTTON_TEXT_SIZE, null);
            builder.show();
        }
    }

    /**
     * Statuses other than the three handled here do nothing when tapped.
     */
    private void dispatchSelectOrder(SelectPhotoOrder order) {
        switch (order.status) {
            case canSelectPhoto:
                openPhotoSelection(order);
                break;
            case notPayResidual:
                showPayBeforeSelectDialog(order);
                break;
            // Payment is done but the order is not ready yet, so this goes to the same screen used
            // when there are no orders, passing the whole list.
            case paidButServerNotFinish:
                openEmptyOrderList(selectPhotoOrders);
                break;
            default:
                break;
        }
    }

    private void openPhotoSelection(SelectPhotoOrder order) {
        SelectPreActivity.start(getSafeActivity(), order);
        DisplayMetrics dm = new DisplayMetrics();
        getSafeActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double inches = Math.sqrt(x + y);
        float density = dm.density;
    }

    private void showPayBeforeSelectDialog(final SelectPhotoOrder order) {
        new SelectGeneralDialog.Builder(getSafeActivity())
                .setMessage("选片前要先支付拍摄余款")
                .addButton("取消", SelectGeneralDialog.COLOR_LIGHT, SelectGeneralDialog.BUTTON_TEXT_SIZE, null)
                .addButton("去支付", SelectGeneralDialog.COLOR_DARK, SelectGeneralDialog.BUTTON_TEXT_SIZE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PhotographyPayActivity.launch(getSafeActivity(), PAY_REQUEST_CODE, order.followOrderId, null);
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    private void openEmptyOrderList(ArrayList<SelectPhotoOrder> selectPhotoOrders) {
        SelectEmptyOrderActivity.start(getSafeActivity(), selectPhotoOrders);
    }

    @Override
    public void onCountsLoaded(Map<String, Integer> counts) {
        // The notification dot shows the sum of all unread message counts
        int total = 0;
        // A key that is missing or has a count of zero leaves the dot off. These two flags are
        // kept separate from the unread total because each drives its own dot.
        hasCouponMessage = counts.containsKey("HddCouponMessage") && counts.get("HddCouponMessage") > 0;
        hasReferrerMessage = counts.containsKey("HddReferrerMessage") && counts.get("HddReferrerMessage") > 0;
        if (counts.containsKey("CircleUnreadMessage")) {
            total += counts.get("CircleUnreadMessage");
        }
        if (counts.containsKey("InvitationMessage")) {
            total += counts.get("InvitationMessage");
        }
        if (counts.containsKey("rongIM")) {
            total += counts.get("rongIM");
        }
        if (counts.containsKey("ToolCooperationMessage")) {
            total += counts.get("ToolCooperationMessage");
        }
        if (counts.containsKey("WeddingTimeMessage")) {
            total += counts.get("WeddingTimeMessage");
        }
        if (counts.containsKey("DiscoverCommentMessage")) {
            total += counts.get("DiscoverCommentMessage");
        }
        if (counts.containsKey("DiscoverCommentUp")) {
            total += counts.get("DiscoverCommentUp");
        }
        if (counts.containsKey("NormalCustomerServiceMessageTask")) {
            total += counts.get("NormalCustomerServiceMessageTask");
        }
        if (counts.containsKey("StewardCustomerServiceMessageTask")) {
            total += counts.get("StewardCustomerServiceMessageTask");
        }
        // Keys not listed above never count toward the unread dot. With counts of 2 and 3 for two
        // listed keys, total is 5 and the dot shows; if every listed key is absent, total stays 0
        // and the dot is hidden.
        hasUnreadMessage = total > 0;
        // Redraws all three dots from the flags that were just set. updateRedDots() skips any view
        // that is still null, so calling it before bindViews() does nothing.
        updateRedDots();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerCountEvent(ResultTypes.StringCountMapResult event) {
        if (event.counts != null) {
            // Only the coupon count key is used. Other counts in the event are ignored here.
            couponCountView.setText(String.format(Locale.getDefault(), "%d", event.counts.get("hddCouponCount")));
        }
    }

    private void updateTaskIndicator(){
        if(behaviorPreferences==null){
            // The preferences are created once and reused, and they are shared with the
            // friends-wedding flag read in onResume().
            behaviorPreferences = getSafeActivity().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        }
        boolean read = behaviorPreferences.getBoolean("taskRead",false);
        taskReadIndicatorView.setVisibility(read ? View.GONE : View.VISIBLE);
    }

    private void uploadContacts() {
        loadingDialog.show();
        ContactsUtil.readContacts(getSafeActivity(), new ContactsUtil.OnContactsReadListener() {
            @Override
            public void onContactsRead(final List<Contact> contacts) {
                // With no contacts there is nothing to upload, so the screen opens with false, the
                // same as a denied permission.
                if (contacts.isEmpty()) {
                    loadingDialog.dismiss();
                    FriendsWeddingActivity.start(getSafeActivity(), "mine", false);
                } else {
                    // The upload request is started on the UI thread. The read callback is not
                    // assumed to arrive there.
                    getSafeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<>();
                            // The whole contact list is sent as one string, built from the list's
                            // toString().
                            params.put("customerRelations", String.valueOf(contacts));
                            HttpClient.getInstance().post(ApiUrls.customerRelationAddUrl, params, null, new JsonCallback<Boolean>(Boolean.class) {
                                @Override
                                public void onFailure(Call call, Exception exception) {
                                    loadingDialog.dismiss();
                                    FriendsWeddingActivity.start(getSafeActivity(), "mine", false);
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    loadingDialog.dismiss();
                                    // Contacts are marked uploaded whenever the server answers,
                                    // even if it returns false. Only true opens the screen with
                                    // contacts enabled.
                                    ContactsUtil.markContactsUploaded(getSafeActivity());
                                    if (result) {
                                        FriendsWeddingActivity.start(getSafeActivity(), "mine", true);
                                    } else {
                                        CustomToast.show(AppSession.getTopActivity(), getString(R.string.personal_follow_error_tips));
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
