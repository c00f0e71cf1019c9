package com.selnoto.android.activity.main;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.drawable.TintedDrawable;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.circle.CircleMainActivity;
import com.selnoto.android.activity.community.MyPointsActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.personal.PersonalConsultActivity;
import com.selnoto.android.activity.personal.PersonalCooperationActivity;
import com.selnoto.android.activity.personal.PersonalCouponActivity;
import com.selnoto.android.activity.personal.PersonalEditActivity;
import com.selnoto.android.activity.personal.PersonalFeedbackActivity;
import com.selnoto.android.activity.personal.PersonalFollowActivity;
import com.selnoto.android.activity.personal.PersonalNotificationActivity;
import com.selnoto.android.activity.personal.PersonalOrderActivity;
import com.selnoto.android.activity.personal.PersonalOtherActivity;
import com.selnoto.android.activity.personal.PersonalOverviewActivity;
import com.selnoto.android.activity.personal.PersonalQuestionActivity;
import com.selnoto.android.activity.personal.PersonalRecommendActivity;
import com.selnoto.android.activity.photography.PhotographyPayActivity;
import com.selnoto.android.activity.select.SelectEmptyOrderActivity;
import com.selnoto.android.activity.select.SelectPreActivity;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.FriendRepository;
import com.selnoto.android.util.ContactsHelper;
import com.selnoto.android.util.PageTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.Refreshable;
import com.selnoto.android.component.UnreadListener;
import com.selnoto.android.component.OnPermissionsResultListener;
import com.selnoto.android.model.Contact;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.react.activity.FriendsWeddingActivity;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.dialog.ReadContactsDescDialog;
import com.selnoto.android.ui.dialog.ActionDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMineFragment extends BaseFragment implements View.OnClickListener, Refreshable, UnreadListener{

    private static final int REQUEST_CODE_PHOTO_PAY = 64;

    private View gradeTip;
    private TextView taskReadIndicator;
    private TextView friendsWeddingIndicator;
    private ImageView notifyIcon;
    private ImageView personalIndicator;
    private LoadingDialog loadingDialog;

    private boolean wasLoggedIn;
    private AvatarImageView avatarImage;
    private TextView nameText, weddingDateText;
    private View personalNotifyLayout;
    private LinearLayout bindLayout;
    private TextView invitedTipsText;
    private RelativeLayout spouseAreaLayout;
    private View spouseBackground;
    private AvatarImageView spouseAvatar;
    private TextView spouseRoleText;
    private TextView spouseNameText;
    private TextView couponCountText;
    private ImageView couponNotifyIcon;
    private ImageView recommendNotifyIcon;
    private LinearLayout recommendLayout;
    private MiniPhotoFollowOrder preShootOrder;
    private LinearLayout preShootLayout;
    private SharedPreferences preferences;
    private MiniCustomerGroupMember spouseMember;
    private TextView canSelectText;
    private ArrayList<SelectPhotoOrder> selectPhotoOrders = new ArrayList<>();
    private boolean hasCouponMessage;
    private boolean hasReferrerMessage;
    private boolean hasCircleMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_mine, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshSpouseInfo();
        refreshNotifyDots();
        FriendRepository.refresh();
        refreshGradeTip();
        refreshPreShootOrder();
        refreshTaskIndicator();
        // Must stay after refreshTaskIndicator(), which is the only place that creates
        // preferences; run it earlier on the first resume and preferences is still null.
        friendsWeddingIndicator.setVisibility(preferences.getBoolean("enter_from_mine", false) ? View.GONE : View.VISIBLE);
    }

    /**
     * Does the same refreshes as onResume but leaves the friends-wedding indicator as it is; here
     * the pre-shoot order is refreshed before the notify dots.
     */
    @Override
    public void refresh() {
        refreshUserInfo();
        refreshSpouseInfo();
        refreshPreShootOrder();
        refreshNotifyDots();
        FriendRepository.refresh();
        refreshGradeTip();
        refreshTaskIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the loading dialog, loads contacts, uploads them if there are any, and then opens the
     * friends-wedding page. Every path dismisses the dialog.
     */
    private void inviteFromContacts() {
        loadingDialog.show();
        ContactsHelper.loadContacts(getSafeActivity(), new ContactsHelper.ContactsCallback() {

            @Override
            public void onContactsLoaded(final List<Contact> contacts) {
                // With no contacts there is nothing to upload, so the page opens straight away
                // with false.
                if (contacts.isEmpty()) {
                    loadingDialog.dismiss();
                    FriendsWeddingActivity.start(getSafeActivity(), "mine", false);
                } else {
                    // The upload request and its callbacks are started from the UI thread, because
                    // the callbacks touch the dialog.
                    getSafeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("customerRelations", contacts);
                            ApiClient.request("/customerRelation/add", params, null, new ApiCallback<Boolean>(Boolean.class) {
                                @Override
                                public void onSuccess(Boolean result) {
                                    loadingDialog.dismiss();
                                    // Contacts are marked as uploaded on any successful response,
                                    // even when the server returns false.
                                    ContactsHelper.markContactsUploaded(getSafeActivity());
                                    if (result) {
                                        FriendsWeddingActivity.start(getSafeActivity(), "mine", true);
                                    } else {
                                        // A false result is handled like a request failure: the
                                        // dialog closes and no page opens.
                                        onFailure();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_mine_avatar_layout:
                if(DalneLixApplicationLike.isLogin()) {
                    if(spouseMember != null){
                        // Only a spouse with status "joined" leads to the overview page. Invited,
                        // unbound or missing spouses go to the edit page.
                        if(spouseMember.getStatus().equals("joined")){
                            PersonalOverviewActivity.start(getSafeActivity());
                        } else {
                            PersonalEditActivity.start(getSafeActivity());
                        }
                    }else{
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
                Intent intent = new Intent(getSafeActivity(), PersonalFollowActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(intent);
                } else {
                    // When logged out, the login screen receives the target intent, so the follow
                    // page can be opened after login.
                    LoginActivity.startWithIntent(getSafeActivity(), null, intent);
                }
                break;
            case R.id.home_mine_order_layout:
                Intent orderIntent = new Intent(getSafeActivity(), PersonalOrderActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(orderIntent);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, orderIntent);
                }
                break;
            case R.id.home_mine_consult_layout:
                Intent consultIntent = new Intent(getSafeActivity(), PersonalConsultActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(consultIntent);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, consultIntent);
                }
                break;
            case R.id.home_mine_friends_wedding:
                final BaseActivity baseActivity = (BaseActivity) getSafeActivity();
                // The explanation dialog and the permission request appear only when
                // ContactsHelper asks for them. Otherwise the page opens directly, passing whether
                // the permission is already held.
                if (ContactsHelper.shouldShowContactsDesc(getSafeActivity())) {
                    ReadContactsDescDialog dialog = new ReadContactsDescDialog(getSafeActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            baseActivity.needPermissions(10004, new OnPermissionsResultListener() {
                                            @Override
                                            public void onPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                                           @NonNull int[] grantResults) {
                                                // Only READ_CONTACTS is requested, so index 0 is its
                                                // result.
                                                // When it is denied, the page still opens, with
                                                // false for the contacts flag.
                                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                                    inviteFromContacts();
                                                } else {
                                                    FriendsWeddingActivity.start(getSafeActivity(), "mine", false);
                                                }
                                            }
                                        }, Manifest.permission.READ_CONTACTS);
                            }
                    });
                    dialog.show();
                } else {
                    FriendsWeddingActivity.start(getSafeActivity(), "mine", baseActivity.checkPermission(Manifest.permission.READ_CONTACTS));
                }
                break;
            case R.id.home_mine_bind:
                InviteSpouseActivity.start(getSafeActivity());
                EventTracker.onEvent(getSafeActivity(), "绑定另一半页-进入", "入口", "我的页面");
                break;
            case R.id.home_mine_circle:
                if(DalneLixApplicationLike.isLogin()) {
                    CircleMainActivity.start(getSafeActivity());
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.home_mine_coupon:
                Intent couponIntent = new Intent(getSafeActivity(), PersonalCouponActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(couponIntent);
                    // The dot is cleared locally when the coupon page is opened; the server count
                    // is not changed here.
                    setCouponNotify(false);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, couponIntent);
                }
                break;
            case R.id.home_mine_points:
                Intent pointsIntent = new Intent(getSafeActivity(), MyPointsActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(pointsIntent);
                    EventTracker.onEvent(getSafeActivity(), "进入我的积分", "入口", "个人中心-我的积分");
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, pointsIntent);
                }
                break;
            case R.id.home_mine_pre_shoot:
                if (DalneLixApplicationLike.isLogin()) {
                    // An order with id 0 is treated the same as no order, matching the check in
                    // refreshPreShootOrder.
                    if (preShootOrder != null && preShootOrder.getId() != 0) {
                        WebActivity.start(getSafeActivity(), String.format(AppConfig.PRE_SHOOT_URL, preShootOrder.getId(), DalneLixApplicationLike.user.getId()), "#auto_title#");
                    }
                }
                break;
            case R.id.home_mine_select:
                if(DalneLixApplicationLike.isLogin()) {
                    onSelectPhotoClicked();
                    EventTracker.onEvent(getSafeActivity(), "我的-在线选片");
                } else {
                    LoginActivity.start(getSafeActivity(), null);
                }
                break;
            case R.id.home_mine_community_collect:
                // Only the home activity can switch tabs; under any other host this click does
                // nothing.
                if (getSafeActivity() instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("openPage", "collect");
                    ((HomeActivity) getSafeActivity()).selectTab(1, bundle);
                }
                break;
            case R.id.home_mine_other:
                getSafeActivity().startActivity(new Intent(getSafeActivity(),PersonalOtherActivity.class));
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
                PageTracker.track(getSafeActivity(), "我的");
                // 根据包名跳转到指定app应用市场页面
                Uri uri = Uri.parse("market://details?id=" + getSafeActivity().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the market app start in its own task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(marketIntent, "选择评分市场"));
                break;
            case R.id.home_mine_recommend:
                Intent recommendIntent = new Intent(getSafeActivity(), PersonalRecommendActivity.class);
                if(DalneLixApplicationLike.isLogin()) {
                    getSafeActivity().startActivity(recommendIntent);
                    // Same as coupons: the recommend dot is cleared when the page is opened.
                    setReferrerNotify(false);
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, recommendIntent);
                }
                break;
            default:
                break;

        }
    }

    private void initViews(View view) {
        loadingDialog = new LoadingDialog(getSafeActivity());
        avatarImage = (AvatarImageView) view.findViewById(R.id.home_mine_avatar);
        nameText = (TextView) view.findViewById(R.id.home_mine_name);
        weddingDateText = (TextView) view.findViewById(R.id.home_mine_wedding_date);
        taskReadIndicator = (TextView) view.findViewById(R.id.tv_read_task_indicator);
        notifyIcon = (ImageView) view.findViewById(R.id.home_mine_notify_notify);
        personalIndicator = (ImageView) view.findViewById(R.id.home_mine_personal_indicator);
        personalNotifyLayout = view.findViewById(R.id.home_mine_personal_notify);
        bindLayout = (LinearLayout) view.findViewById(R.id.home_mine_bind);
        invitedTipsText = (TextView) view.findViewById(R.id.tv_invited_tips);
        spouseNameText = (TextView) view.findViewById(R.id.tv_name_spouse);
        spouseAreaLayout = (RelativeLayout) view.findViewById(R.id.rl_spouse_area);
        spouseBackground = view.findViewById(R.id.rl_spouse_bg);
        spouseAvatar = (AvatarImageView) view.findViewById(R.id.home_mine_avatar_spouse);
        spouseRoleText = (TextView) view.findViewById(R.id.tv_role_spouse);
        couponCountText = (TextView) view.findViewById(R.id.home_mine_coupon_count);
        couponNotifyIcon = (ImageView) view.findViewById(R.id.home_mine_coupon_notify);
        recommendNotifyIcon = (ImageView) view.findViewById(R.id.home_mine_recommend_notify);
        recommendLayout = (LinearLayout) view.findViewById(R.id.home_mine_recommend);
        preShootLayout = (LinearLayout) view.findViewById(R.id.home_mine_pre_shoot);
        friendsWeddingIndicator = (TextView) view.findViewById(R.id.tv_friends_wedding_indicator);
        gradeTip = view.findViewById(R.id.home_mine_grade_tip);
        canSelectText = (TextView) view.findViewById(R.id.tv_can_select);
        // Tints the arrow drawable with the text_black colour.
        personalIndicator.setImageDrawable(new TintedDrawable(getResources().getDrawable(R.drawable.icon_arrow_right), getResources().getColor(R.color.text_black)));

        // Applies any orders that were set before the view existed.
        canSelectText.setVisibility(selectPhotoOrders.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.home_mine_avatar_layout).setOnClickListener(this);
        for (int id : new int[]{R.id.home_mine_personal_notify, R.id.home_mine_collect_layout, R.id.home_mine_order_layout,
                R.id.home_mine_consult_layout, R.id.home_mine_friends_wedding, R.id.home_mine_bind, R.id.home_mine_circle,
                R.id.home_mine_coupon, R.id.home_mine_points, R.id.home_mine_pre_shoot, R.id.home_mine_select,
                R.id.home_mine_community_collect, R.id.home_mine_other, R.id.home_mine_business, R.id.home_mine_q_a,
                R.id.home_mine_feedback, R.id.home_mine_grade, R.id.home_mine_recommend}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void refreshUserInfo() {
        if(DalneLixApplicationLike.isLogin()) {
            weddingDateText.setVisibility(View.VISIBLE);
            avatarImage.setCustomerAvatar(DalneLixApplicationLike.user);
            nameText.setText(DalneLixApplicationLike.user.getName());
            personalNotifyLayout.setVisibility(View.VISIBLE);
            if(DalneLixApplicationLike.user.getWeddingDate() != null){
                weddingDateText.setText("婚期 " + new SimpleDateFormat("yyyy.MM.dd").format(DalneLixApplicationLike.user.getWeddingDate()));
            } else {
                weddingDateText.setText("婚期未定");
            }
            refreshCouponCount();
            // The recommend entry is shown only for users whose hdd account id is positive.
            recommendLayout.setVisibility(DalneLixApplicationLike.user.getHddAccountId() > 0 ? View.VISIBLE : View.GONE);
        } else {
            // The cast selects the MiniCustomer overload of setCustomerAvatar for the null
            // argument.
            avatarImage.setCustomerAvatar((MiniCustomer) null);
            nameText.setText("登录");
            personalIndicator.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            spouseAreaLayout.setVisibility(View.GONE);
            spouseBackground.setVisibility(View.INVISIBLE);
            weddingDateText.setVisibility(View.GONE);
            personalNotifyLayout.setVisibility(View.GONE);
            couponCountText.setText("");
            recommendLayout.setVisibility(View.GONE);
            // Sends the user back to the first tab when a logout is seen after a logged-in
            // refresh; a fresh logged-out start stays on this tab.
            if (wasLoggedIn) {
                Activity activity = getSafeActivity();
                if (activity != null && activity instanceof HomeActivity) {
                    ((HomeActivity) activity).selectTab(0);
                }
            }
        }
        // Recorded after the branch above, so the tab switch fires only on a change from logged in
        // to logged out, not on every refresh while logged out.
        wasLoggedIn = DalneLixApplicationLike.isLogin();
    }

    public void refreshSpouseInfo() {
        if(DalneLixApplicationLike.isLogin())
            ApiClient.request("/customerGroup/spouse", (Map<String,Object>) null, new ApiCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class, false) {
                @Override
                public void onSuccess(MiniCustomerGroupMember result) {
                    spouseMember = result;
                    // A null result means there is no spouse record, so the bind entry shows
                    // without the invited tip.
                    if(spouseMember == null) {
                        personalIndicator.setVisibility(View.VISIBLE);
                        spouseAreaLayout.setVisibility(View.GONE);
                        spouseBackground.setVisibility(View.INVISIBLE);
                        bindLayout.setVisibility(View.VISIBLE);
                        invitedTipsText.setVisibility(View.GONE);
                    } else {
                        // Status values outside these three leave the views as they were.
                        switch (spouseMember.getStatus()) {
                            case "joined":
                                personalIndicator.setVisibility(View.GONE);
                                spouseAreaLayout.setVisibility(View.VISIBLE);
                                spouseBackground.setVisibility(View.VISIBLE);
                                bindLayout.setVisibility(View.GONE);
                                spouseAvatar.setAvatarUrl(spouseMember.getHeadImageUrl());
                                spouseRoleText.setText(spouseMember.getIdentity());
                                spouseNameText.setText(spouseMember.getName());
                                break;
                            case "invited":
                                personalIndicator.setVisibility(View.VISIBLE);
                                spouseAreaLayout.setVisibility(View.GONE);
                                spouseBackground.setVisibility(View.INVISIBLE);
                                bindLayout.setVisibility(View.VISIBLE);
                                invitedTipsText.setVisibility(View.VISIBLE);
                                break;
                            case "unbind":
                                personalIndicator.setVisibility(View.VISIBLE);
                                spouseAreaLayout.setVisibility(View.GONE);
                                spouseBackground.setVisibility(View.INVISIBLE);
                                bindLayout.setVisibility(View.VISIBLE);
                                invitedTipsText.setVisibility(View.GONE);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure() {
                }
            });
    }

    private void refreshPreShootOrder() {
        ApiClient.request("/photoFollowOrder/effectOrder", (Map<String,Object>) null, new ApiCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
            @Override
            public void onSuccess(MiniPhotoFollowOrder result) {
                preShootOrder = result;
                // An id of 0 counts as having no effective order, so the layout stays hidden.
                if (preShootOrder == null || preShootOrder.getId() == 0) {
                    preShootLayout.setVisibility(View.GONE);
                } else {
                    preShootLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                // On failure the entry is hidden, so a stale order is not offered.
                preShootLayout.setVisibility(View.GONE);
            }
        });

    }

    private void refreshCouponCount() {
        ApiClient.request("/customer/getCounts", (RequestParams) null, new ApiCallback<Map>(Map.class, false) {

            @Override
            public void onSuccess(Map result) {
                // A null map is routed to onFailure, which leaves the current count text
                // unchanged.
                if(result == null){
                    onFailure();
                    return;
                }
                // The empty-string prefix turns the value into text. A missing key shows as
                // "null".
                couponCountText.setText("" + result.get("hddCouponCount"));
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void refreshNotifyDots() {
        // Views may not exist yet when unread counts or setters arrive before onCreateView, so
        // each is null-checked. The flags are stored and applied on the next refresh.
        if(couponNotifyIcon != null) {
            couponNotifyIcon.setVisibility(hasCouponMessage ? View.VISIBLE : View.INVISIBLE);
        }
        if(recommendNotifyIcon != null) {
            recommendNotifyIcon.setVisibility(hasReferrerMessage ? View.VISIBLE : View.INVISIBLE);
        }
        if (notifyIcon != null) {
            notifyIcon.setVisibility(hasCircleMessage ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void refreshGradeTip() {
        if(DalneLixApplicationLike.isLogin()) {
            PackageManager manager = getSafeActivity().getPackageManager();
            RequestParams params = new RequestParams();
            params.put("application", "android");
            try {
                // "_beta" is removed so beta builds report the same version as release builds. If
                // the package lookup fails, the request is sent without a version.
                params.put("version", manager.getPackageInfo(getSafeActivity().getPackageName(), 0).versionName.replace("_beta", ""));
            } catch (PackageManager.NameNotFoundException ignored) {}
            ApiClient.request("/appComment/canGetCredits", params, new ApiCallback<Boolean>(Boolean.class, false) {

                @Override
                public void onSuccess(Boolean canGetCredits) {
                    // INVISIBLE rather than GONE keeps the tip's space in the layout.
                    gradeTip.setVisibility(canGetCredits ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onFailure() {
                    gradeTip.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            gradeTip.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectPhotoOrders(List<SelectPhotoOrder> orders) {
        // The list is copied, not kept by reference; null is treated as empty.
        selectPhotoOrders.clear();
        if (orders != null) {
            selectPhotoOrders.addAll(orders);
        }
        // May be called before the view is created. The list is kept, and initViews applies it to
        // the view later.
        if (canSelectText != null) {
            canSelectText.setVisibility(selectPhotoOrders.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshTaskIndicator() {
        if (this.preferences == null) {
            // Created lazily here. onResume reads it right after this call.
            preferences = getSafeActivity().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        }
        // The indicator stays visible until "taskRead" is set to true in these preferences.
        taskReadIndicator.setVisibility(preferences.getBoolean("taskRead", false) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each setter updates one flag and redraws all three dots.
     */
    public void setCouponNotify(boolean value) {
        hasCouponMessage = value;
        refreshNotifyDots();
    }

    public void setReferrerNotify(boolean value) {
        hasReferrerMessage = value;
        refreshNotifyDots();
    }

    public void setCircleNotify(boolean value) {
        hasCircleMessage = value;
        refreshNotifyDots();
    }

    private void onSelectPhotoClicked() {
        // With no order, the empty-order page opens. With exactly one, it is used without asking.
        // With several, the user picks one from a dialog.
        if (selectPhotoOrders.isEmpty()) {
            openEmptyOrderPage(selectPhotoOrders);
        } else if (selectPhotoOrders.size() == 1) {
            handleOrderSelection(selectPhotoOrders.get(0));
        } else {
            ActionDialog.Builder builder = new ActionDialog.Builder(getSafeActivity());
            builder.setMessage("你有多张订单可以选片\n请先选择其中一个再继续");
            builder.setOrientation(ActionDialog.Orientation.vertical);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Order buttons are added in list order, so which is the index of the chosen
                    // order in selectPhotoOrders.
                    handleOrderSelection(selectPhotoOrders.get(which));
                    dialog.dismiss();
                }
            };
            for (SelectPhotoOrder selectPhotoOrder : selectPhotoOrders) {
                builder.addButton(String.format("订单%d", selectPhotoOrder.followOrderId), getResources().getColor(R.color.text_main_color), getResources().getDimensionPixelSize(R.dimen.text_4), listener);
            }
            // Cancel has a null listener, so it only closes the dialog.
            builder.addButton("取消", ActionDialog.COLOR_NORMAL, ActionDialog.TEXT_SIZE, null);
            builder.show();
        }
    }

    private void handleOrderSelection(final SelectPhotoOrder selectPhotoOrder) {
        // Statuses not listed here do nothing.
        switch (selectPhotoOrder.status) {
            case canSelectPhoto: {
                openSelectPage(selectPhotoOrder);
                break;
            }
            case notPayResidual: {
                showPayRequiredDialog(selectPhotoOrder);
                break;
            }
            case paidButServerNotFinish: {
                // Passes the whole list, not only the chosen order, matching the empty-list case.
                openEmptyOrderPage(selectPhotoOrders);
                break;
            }
        }
    }

    private void openSelectPage(final SelectPhotoOrder selectPhotoOrder) {
        // The page is started before the metrics are read, so the screen-size event is logged
        // after navigation has already begun.
        SelectPreActivity.start(getSafeActivity(), selectPhotoOrder);

        // screen diagonal in inches
        DisplayMetrics dm = new DisplayMetrics();
        getSafeActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double widthSquared = Math.pow(dm.widthPixels,2);
        double heightSquared = Math.pow(dm.heightPixels,2);
        // Pixel diagonal divided by physical pixels per inch (density times 160). For example,
        // 1080x1920 at density 3.0 gives sqrt(1080² + 1920²) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59,
        // which is logged as "4.6".
        double screenInches = Math.sqrt(widthSquared + heightSquared)/(dm.density*160);
        EventTracker.onSelectPhoto(DalneLixApplicationLike.user, String.format("%.1f", screenInches), selectPhotoOrder.followOrderId);
    }

    private void showPayRequiredDialog(final SelectPhotoOrder selectPhotoOrder) {
        ActionDialog.Builder dialogBuilder = new ActionDialog.Builder(getSafeActivity());
        dialogBuilder.setMessage("选片前要先支付拍摄余款").addButton("取消", ActionDialog.COLOR_NORMAL, ActionDialog.TEXT_SIZE, null)
                .addButton("去支付", ActionDialog.COLOR_HIGHLIGHT, ActionDialog.TEXT_SIZE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // REQUEST_CODE_PHOTO_PAY goes to start together with the follow order id.
                        PhotographyPayActivity.start(getSafeActivity(), REQUEST_CODE_PHOTO_PAY, selectPhotoOrder.followOrderId, null);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void openEmptyOrderPage(ArrayList<SelectPhotoOrder> orders) {
        SelectEmptyOrderActivity.start(getSafeActivity(), orders);
    }

    @Override
    public void onUnreadCountChanged(Map<String, Integer> unReadCount) {
        // containsKey is checked before get because get returns a null Integer for a missing key,
        // and comparing it with 0 would unbox it and throw.
        hasCouponMessage = unReadCount.containsKey("HddCouponMessage") && unReadCount.get("HddCouponMessage") > 0;
        hasReferrerMessage = unReadCount.containsKey("HddReferrerMessage") && unReadCount.get("HddReferrerMessage") > 0;

        // the notification dot shows when any of these message kinds is unread
        int total = 0;
        if(unReadCount.containsKey("CircleUnreadMessage"))total += unReadCount.get("CircleUnreadMessage");
        if(unReadCount.containsKey("InvitationMessage"))total += unReadCount.get("InvitationMessage");
        if(unReadCount.containsKey("rongIM"))total += unReadCount.get("rongIM");
        if(unReadCount.containsKey("ToolCooperationMessage"))total += unReadCount.get("ToolCooperationMessage");
        if(unReadCount.containsKey("WeddingTimeMessage"))total += unReadCount.get("WeddingTimeMessage");
        if(unReadCount.containsKey("DiscoverCommentMessage"))total += unReadCount.get("DiscoverCommentMessage");
        if(unReadCount.containsKey("DiscoverCommentUp"))total += unReadCount.get("DiscoverCommentUp");
        if(unReadCount.containsKey("NormalCustomerServiceMessageTask"))total += unReadCount.get("NormalCustomerServiceMessageTask");
        if(unReadCount.containsKey("StewardCustomerServiceMessageTask"))total += unReadCount.get("StewardCustomerServiceMessageTask");
        hasCircleMessage = total > 0;

        refreshNotifyDots();
    }
}
