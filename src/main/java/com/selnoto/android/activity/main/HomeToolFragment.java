/*
 * Builds the tool home screen: a wedding countdown, a spouse-binding card, a to-do timeline, guest
 * and invitation summaries, a cash gift total, an event banner and a grid of shortcuts into other
 * screens. bindViews runs first and fills every view field and preference handle. Each onResume or
 * refresh then starts a set of independent async requests whose callbacks redraw their own part of
 * the screen. The current customer group is the shared key: loadCustomerGroup stores it and, when
 * it changes, reloads the group-scoped data and resumes any action that was waiting for it. Taps
 * that need a login either open the login screen for a result, which onActivityResult replays, or
 * hand LoginActivity the follow-up intent.
 */
package com.selnoto.android.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.tool.BudgetActivity;
import com.selnoto.android.activity.tool.LuckyDayActivity_n;
import com.selnoto.android.activity.tool.QRScanActivity;
import com.selnoto.android.activity.tool.RegistrationActivity;
import com.selnoto.android.activity.tool.StewardActivity;
import com.selnoto.android.activity.tool.cashgift.CashGiftListActivity;
import com.selnoto.android.activity.tool.cooperation.CooperationMainActivity;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.activity.tool.cooperation.MyJoinedGroupActivity;
import com.selnoto.android.activity.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.activity.tool.weddingtask.WeddingTaskMainActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.Refreshable;
import com.selnoto.android.component.OnTouchInterceptListener;
import com.selnoto.android.component.UnreadListener;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.TimeLineItem;
import com.selnoto.android.widget.TimeLineViewLayout;
import com.selnoto.android.ui.WheelNumberView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolCashGiftAccount;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides handling clicks, the fragment answers touch interception for the hint popups, outside
 * refresh requests and unread count changes.
 */
public class HomeToolFragment extends BaseFragment implements
        View.OnClickListener, OnTouchInterceptListener, Refreshable, UnreadListener {

    /**
     * Passed to LoginActivity.startForLoginResult from the cash gift shortcut; onActivityResult
     * below has no case for it.
     */
    public static final int REQUEST_CASH_GIFT_LOGIN = 6277;
    /**
     * Request codes 1 to 5 tag login screens opened for a result, so onActivityResult knows which
     * tool to open after a successful login.
     */
    private static final int REQUEST_ALBUM_LOGIN = 1;
    private static final int REQUEST_WEDDING_TIME_LOGIN = 2;
    private static final int REQUEST_TASK_LOGIN = 3;
    private static final int REQUEST_GUEST_LOGIN = 4;
    private static final int REQUEST_INVITATION_LOGIN = 5;

    /**
     * Values for pendingAction; -1 means no action is waiting.
     */
    private static final int PENDING_TASK = 0;
    private static final int PENDING_GUEST = 1;

    private ScrollView scrollView;
    private ViewGroup eventLayout;
    private NetworkDraweeView eventImage;
    private TextView eventTitle;
    private TimeLineViewLayout timeLineLayout;
    private ViewGroup spouseAvatarLayout;
    private ViewGroup inviteLayout;
    private AvatarImageView mineAvatar;
    private AvatarImageView spouseAvatar;
    private ImageView spouseIcon;
    private WheelNumberView hundredsDigitView;
    private WheelNumberView tensDigitView;
    private WheelNumberView unitsDigitView;
    private ViewGroup cooperationGroupLayout;
    private TextView cooperationGroupText;
    private TextView cooperationGroupTip;

    private ImageView cashGiftStateIcon;
    /**
     * Whether the cash gift total is shown in full or masked; restored from preferences in
     * bindViews and saved on each toggle.
     */
    private boolean cashGiftVisible;
    private TextView cashGiftAmountText;
    private NumberFormat currencyFormat;
    private SharedPreferences cashGiftPrefs;

    private TextView invitationDescription;
    private TextView invitationNewText;
    private TextView guestDescription;

    private List<MiniToolTodoTask> todoTasks;
    private List<MiniToolTodoTask> finishedTasks;

    private MiniAdSetting adSetting;
    private MiniCustomerGroup customerGroup;

    private SharedPreferences userPrefs;

    private int weddingDays = -1;
    private int invitationReplyCount = 0;
    /**
     * Set when a task or guest shortcut is tapped before customerGroup has loaded, consumed by
     * loadCustomerGroup once a group arrives.
     */
    private int pendingAction = -1;
    /**
     * Hides the invite card for the rest of this fragment instance only; nothing persists it.
     */
    private boolean inviteCardClosed = false;
    /**
     * Last total from the server as a decimal string; empty until loadCashGiftAccount succeeds,
     * which toggleCashGiftVisibility treats as nothing to toggle.
     */
    private String cashGiftAmount = "";
    private PopupWindow closeInvitePopup;
    private PopupWindow closeReinvitePopup;

    /**
     * Views must be bound before loadAdSetting, since its callback writes into the event views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tool, container, false);
        bindViews(rootView);
        loadAdSetting();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once per fragment creation rather than per view creation.
        EventTracker.onEvent(getSafeActivity(), "进入工具页");
    }

    /**
     * loadCustomerGroup is asynchronous, so the group-scoped loaders called right after it still
     * use the previous customerGroup; on first entry that is null and they draw empty states until
     * the group callback reloads them.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCustomerGroup();
        loadOtherGroups();
        loadTodoTasks();
        loadInvitationReplyCount();
        loadGuestIndex();
        showWeddingTime();
        refreshInvitationNewText();
        loadCashGiftAccount();
    }

    /**
     * Repeats the onResume sequence so an outside caller can redraw every section without a
     * lifecycle change.
     */
    @Override
    public void refresh() {
        loadCustomerGroup();
        loadOtherGroups();
        loadTodoTasks();
        loadInvitationReplyCount();
        loadGuestIndex();
        showWeddingTime();
        refreshInvitationNewText();
        loadCashGiftAccount();
    }

    /**
     * Popups are dismissed at once, without the shrink animation used by dismissPopup, because the
     * window they are attached to is going away.
     */
    @Override
    public void onDestroy() {
        if (closeInvitePopup != null && closeInvitePopup.isShowing()) {
            closeInvitePopup.dismiss();
        }
        if (closeReinvitePopup != null && closeReinvitePopup.isShowing()) {
            closeReinvitePopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-out users go to login for a result; REQUEST_WEDDING_TIME_LOGIN brings them
            // back to the date picker.
            case R.id.ll_wedding_time:
                if (DalneLixApplicationLike.isLogin()) {
                    pickWeddingDate();
                } else {
                    LoginActivity.startForResult(getSafeActivity(), null, REQUEST_WEDDING_TIME_LOGIN);
                }
                break;
            case R.id.tool_task:
                openWeddingTask();
                EventTracker.onEvent(getSafeActivity(), "工具首页-点击筹婚任务");
                break;
            case R.id.tool_invitation:
                openWechatInvite();
                break;
            case R.id.tool_guest:
                openGuestManager();
                break;
            // When logged in but the group has not loaded yet, the tap does nothing.
            case R.id.tool_cash_gift:
                if (DalneLixApplicationLike.isLogin()) {
                    if (customerGroup != null)
                        CashGiftListActivity.start(getSafeActivity(), customerGroup.getId());
                } else {
                    LoginActivity.startForLoginResult(getSafeActivity(), true, REQUEST_CASH_GIFT_LOGIN);
                }
                break;
            // Both the amount text and the eye icon toggle the masking.
            case R.id.img_tool_cash_gift_amount:
            case R.id.img_tool_cash_gift_state:
                toggleCashGiftVisibility();
                break;
            case R.id.tool_album:
                openAlbum();
                break;
            case R.id.tool_luckyday:
                startActivity(new Intent(getSafeActivity(), LuckyDayActivity_n.class));
                break;
            case R.id.tool_bless_wall:
                WebActivity.start(getSafeActivity(), AppConfig.BLESS_WALL_URL, null);
                break;
            case R.id.tool_budget:
                startActivity(new Intent(getSafeActivity(), BudgetActivity.class));
                break;
            case R.id.tool_registration:
                startActivity(new Intent(getSafeActivity(), RegistrationActivity.class));
                break;
            case R.id.tool_steward:
                startActivity(new Intent(getSafeActivity(), StewardActivity.class));
                EventTracker.onEvent(getSafeActivity(), "进入结婚管家", "进入渠道", "工具页管家图标");
                break;
            case R.id.tool_isay:
                startActivity(new Intent(getSafeActivity(), QRScanActivity.class));
                EventTracker.onEvent(getSafeActivity(), "喜帖说-进入", "入口", "喜帖说工具");
                break;
            case R.id.tool_strategy:
                WebActivity.start(getSafeActivity(), AppConfig.STRATEGY_URL, "#auto_title#");
                EventTracker.onEvent(getSafeActivity(), "进入结婚攻略");
                break;
            // The banner opens only after loadAdSetting has delivered a setting; before that, or
            // when none exists, the tap is ignored.
            case R.id.tool_event:
                if (adSetting != null) {
                    WebActivity.start(getSafeActivity(), adSetting.getContent(), "#auto_title#");
                    EventTracker.onEvent(getSafeActivity(), "进入活动工具");
                }
                break;
            case R.id.ll_time_line_empty:
                openWeddingTask();
                EventTracker.onEvent(getSafeActivity(), "工具首页-点击筹婚任务");
                break;
            case R.id.invite_close:
                closeInviteCard();
                break;
            // For logged-out users the invite screen intent is handed to LoginActivity to open
            // after login, so no request code is needed here.
            case R.id.invite_spouse:
            case R.id.tool_spouse:
                if (DalneLixApplicationLike.isLogin()) {
                    InviteSpouseActivity.start(getSafeActivity());
                    EventTracker.onEvent(getSafeActivity(), "绑定另一半页-进入", "入口",
                            (v.getId() == R.id.tool_spouse ? "工具icon" : "工具卡片"));
                } else {
                    LoginActivity.startWithIntent(
                            getSafeActivity(),
                            null,
                            InviteSpouseActivity.createIntent(getSafeActivity())
                    );
                }
                break;
            case R.id.reinvite_close:
                closeReinviteCard();
                break;
            // Same flow as the invite card, but v is always reinvite_spouse here, so the event
            // label always takes the card value.
            case R.id.reinvite_spouse:
                if (DalneLixApplicationLike.isLogin()) {
                    InviteSpouseActivity.start(getSafeActivity());
                    EventTracker.onEvent(
                            getSafeActivity(),
                            "绑定另一半页-进入",
                            "入口",
                            v.getId() == R.id.tool_spouse ? "工具icon" : "工具卡片"
                    );
                } else {
                    LoginActivity.startWithIntent(
                            getSafeActivity(),
                            null,
                            InviteSpouseActivity.createIntent(getSafeActivity())
                    );
                }
                break;
            // Both cooperation entries follow the same pattern: open directly when logged in,
            // otherwise pass the target intent through login.
            case R.id.tool_cooperation_group_layout:
                if (DalneLixApplicationLike.isLogin()) {
                    MyJoinedGroupActivity.start(getSafeActivity());
                    EventTracker.onEvent(getSafeActivity(), "我协作的婚礼-进入", new String[0]);
                } else {
                    LoginActivity.startWithIntent(
                            getSafeActivity(),
                            null,
                            MyJoinedGroupActivity.createIntent(getSafeActivity())
                    );
                }
                break;
            case R.id.tool_cooperation:
                if (DalneLixApplicationLike.isLogin()) {
                    CooperationMainActivity.start(getSafeActivity());
                    EventTracker.onEvent(getSafeActivity(), "协作管理页-进入", new String[0]);
                } else {
                    LoginActivity.startWithIntent(
                            getSafeActivity(),
                            null,
                            CooperationMainActivity.createIntent(getSafeActivity())
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggling is only possible when a positive total is known; with an empty or zero amount the
     * tap has no effect and the preference is left unchanged.
     */
    private void toggleCashGiftVisibility() {
        if (!StringUtils.isEmpty(cashGiftAmount)) {
            // cashGiftAmount comes from String.valueOf on the server total, so it holds digits
            // only when that total is an integer type.
            if (Integer.parseInt(cashGiftAmount) > 0) {
                cashGiftVisible = !cashGiftVisible;
                cashGiftStateIcon.setBackground(cashGiftVisible ? getResources().getDrawable(R.drawable.cash_gift_show) : getResources().getDrawable(R.drawable.cash_gift_hide));
                if (cashGiftVisible) {
                    cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s%2$s", String.valueOf('\u00a5'), cashGiftAmount));
                } else {
                    cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s", "*****"));
                }
                // Persisted under the same key that bindViews reads, so the masked or visible
                // choice survives restarts.
                SharedPreferences.Editor editor = cashGiftPrefs.edit();
                editor.putBoolean("mCashGiftAmount", cashGiftVisible);
                editor.apply();
            }
        }
    }

    /**
     * Only successful logins replay the tapped action; a cancelled login leaves the screen as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WEDDING_TIME_LOGIN:
                    pickWeddingDate();
                    break;
                // For a fresh login customerGroup is usually still null, so openWeddingTask
                // records PENDING_TASK and loads the group, and the task screen opens from the
                // group callback.
                case REQUEST_TASK_LOGIN:
                    openWeddingTask();
                    break;
                case REQUEST_GUEST_LOGIN:
                    openGuestManager();
                    break;
                case REQUEST_ALBUM_LOGIN:
                    openAlbum();
                    break;
                case REQUEST_INVITATION_LOGIN:
                    if (resultCode == Activity.RESULT_OK) {
                        openWechatInvite();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A map without the invitation key keeps the previous count, but the label is still redrawn
     * from it.
     */
    @Override
    public void onUnreadCountChanged(Map<String, Integer> unreadCountMap) {
        if (unreadCountMap.containsKey("InvitationMessage")) {
            invitationReplyCount = unreadCountMap.get("InvitationMessage");
        }
        refreshInvitationNewText();
    }

    /**
     * Guarded for null because unread callbacks can arrive before bindViews has run.
     */
    private void refreshInvitationNewText() {
        if (invitationNewText != null) {
            if (invitationReplyCount > 0) {
                invitationNewText.setVisibility(View.VISIBLE);
                invitationNewText.setText("新回复 " + invitationReplyCount);
            } else {
                invitationNewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a loaded group no request is made and the cash gift views keep whatever they show. A
     * failed request also leaves them unchanged.
     */
    private void loadCashGiftAccount() {
        if (customerGroup != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", customerGroup.getId());
            ApiClient.request("/tool/cashGiftAccount", params, new ApiCallback(MiniToolCashGiftAccount.class) {
                @Override
                public void onSuccess(Object result) {
                    handleResult((MiniToolCashGiftAccount) result);
                }

                @Override
                public void onFailure() {

                }

                // A null result changes nothing, not even cashGiftAmount, so an earlier total
                // stays toggleable.
                public void handleResult(MiniToolCashGiftAccount result) {
                    if (result != null) {
                        cashGiftAmount = String.valueOf(result.getTotalAmount());
                        // A positive total is written either with the yuan sign or as five
                        // asterisks depending on cashGiftVisible; a zero or negative total hides
                        // the eye icon and shows the placeholder text instead.
                        if (result.getTotalAmount() > 0) {
                            if (cashGiftVisible) {
                                cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s%2$s", String.valueOf('\u00a5'), result.getTotalAmount()));
                            } else {
                                cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s", "*****"));
                            }
                            cashGiftStateIcon.setVisibility(View.VISIBLE);
                        } else {
                            cashGiftStateIcon.setVisibility(View.GONE);
                            cashGiftAmountText.setText("永久保存礼金账目");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only ACTION_DOWN is examined, so the first touch anywhere after a hint popup appears shrinks
     * it away. Returns true when at least one popup was dismissed; other events and touches with
     * no popup showing return false.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        boolean intercept = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (closeInvitePopup != null && closeInvitePopup.isShowing()) {
                dismissPopup(closeInvitePopup);
                intercept = true;
            }
            if (closeReinvitePopup != null && closeReinvitePopup.isShowing()) {
                dismissPopup(closeReinvitePopup);
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * Also creates the task lists and preference handles, so it must run before any loader;
     * loadTodoTasks clears these lists even when logged out.
     */
    private void bindViews(View rootView) {
        todoTasks = new ArrayList<>();
        finishedTasks = new ArrayList<>();

        userPrefs = getSafeActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);

        scrollView = rootView.findViewById(R.id.sv_content);
        eventLayout = rootView.findViewById(R.id.tool_event);
        eventTitle = rootView.findViewById(R.id.tool_event_title);
        eventImage = rootView.findViewById(R.id.tool_event_image);
        timeLineLayout = rootView.findViewById(R.id.tool_time_line);
        spouseAvatarLayout = rootView.findViewById(R.id.tool_spouse_avatar_layout);
        inviteLayout = rootView.findViewById(R.id.tool_invite_layout);
        mineAvatar = rootView.findViewById(R.id.tool_spouse_avatar_mine);
        spouseAvatar = rootView.findViewById(R.id.tool_spouse_avatar_spouse);
        spouseIcon = rootView.findViewById(R.id.tool_spouse);
        hundredsDigitView = rootView.findViewById(R.id.tool_wedding_time_hundreds_digit);
        tensDigitView = rootView.findViewById(R.id.tool_wedding_time_tens_digit);
        unitsDigitView = rootView.findViewById(R.id.tool_wedding_time_units_digit);
        cooperationGroupLayout = rootView.findViewById(R.id.tool_cooperation_group_layout);
        cooperationGroupText = rootView.findViewById(R.id.tool_cooperation_group_text);
        cooperationGroupTip = rootView.findViewById(R.id.tool_cooperation_group_tip);
        invitationDescription = rootView.findViewById(R.id.tool_invitation_description);
        invitationNewText = rootView.findViewById(R.id.tool_invitation_new);
        guestDescription = rootView.findViewById(R.id.tool_guest_description);
        cashGiftAmountText = rootView.findViewById(R.id.img_tool_cash_gift_amount);
        cashGiftStateIcon = rootView.findViewById(R.id.img_tool_cash_gift_state);

        // The cash gift preference file is separate from user_info; a missing value defaults to
        // visible.
        cashGiftPrefs = getSafeActivity().getSharedPreferences("mCashGiftShared", Context.MODE_PRIVATE);
        cashGiftVisible = cashGiftPrefs.getBoolean("mCashGiftAmount", true);
        cashGiftStateIcon.setBackground(cashGiftVisible ? getResources().getDrawable(R.drawable.cash_gift_show) : getResources().getDrawable(R.drawable.cash_gift_hide));
    }

    /**
     * The ad is requested once per view creation, not on resume. A null result removes the event
     * tile's children, leaving the tile empty; a failed request leaves it as laid out.
     */
    private void loadAdSetting() {
        RequestParams params = new RequestParams();
        params.put("position", "app_tool_icon");
        ApiClient.requestWithParams("/adSetting", params, new ApiCallback(MiniAdSetting.class, false) {
            @Override
            public void onSuccess(Object result) {
                handleResult((MiniAdSetting) result);
            }

            @Override
            public void onFailure() {
            }

            public void handleResult(MiniAdSetting result) {
                adSetting = result;
                if (adSetting != null) {
                    eventTitle.setText(adSetting.getTitle());
                    eventImage.loadImage(adSetting.getImageUrl());
                } else
                    eventLayout.removeAllViews();
            }
        });
    }

    /**
     * When logged out the spouse card is drawn with no group and no request is made; customerGroup
     * keeps its old value.
     */
    private void loadCustomerGroup() {
        if (!DalneLixApplicationLike.isLogin()) {
            showSpouseCard(null);
        } else {
            ApiClient.request(
                    "/customerGroup/mine",
                    null,
                    new ApiCallback(MiniCustomerGroup.class, false) {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((MiniCustomerGroup) result);
                        }

                        @Override
                        public void onFailure() {
                        }

                        // The spouse card is redrawn on every reply, even when the group is
                        // unchanged or null.
                        public void handleResult(MiniCustomerGroup result) {
                            showSpouseCard(result);
                            // -1 stands for no group, so the first group received always counts as
                            // a change.
                            int oldId = customerGroup == null ? -1 : customerGroup.getId();
                            if (result != null) {
                                // A null reply or the same group id keeps the current
                                // customerGroup, so dependent data is only reloaded when the group
                                // actually changes; for example old id 12 and new id 12 does
                                // nothing further.
                                if (result.getId() != oldId) {
                                    customerGroup = result;
                                    loadTodoTasks();
                                    loadGuestIndex();
                                    loadCashGiftAccount();
                                    // The pending action runs only together with a changed group
                                    // and is reset after use; if the reply is null it stays set
                                    // for a later load.
                                    switch (pendingAction) {
                                        case PENDING_TASK:
                                            openWeddingTask();
                                            pendingAction = -1;
                                            break;
                                        case PENDING_GUEST:
                                            openGuestManager();
                                            pendingAction = -1;
                                            break;
                                    }

                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Two requests share one params map: the unfinished one first, then the same map with type
     * switched to finished. Each callback replaces only its own list and redraws the whole
     * timeline, so the timeline may be drawn once with only one list filled. Failures leave the
     * lists untouched.
     */
    private void loadTodoTasks() {
        if (DalneLixApplicationLike.isLogin() && customerGroup != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", customerGroup.getId());
            params.put("type", "unFinished");
            ApiClient.request("/tool/todo/task/homePage", params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class, false) {
                @Override
                public void onFailure() {
                }

                @Override
                public void onListSuccess(List<MiniToolTodoTask> result) {
                    todoTasks.clear();
                    if (result != null) {
                        todoTasks.addAll(result);
                    }
                    refreshTimeLine();
                }
            });
            params.put("type", "finished");
            ApiClient.request("/tool/todo/task/homePage", params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class, false) {
                @Override
                public void onFailure() {
                }

                @Override
                public void onListSuccess(List<MiniToolTodoTask> result) {
                    finishedTasks.clear();
                    if (result != null) {
                        finishedTasks.addAll(result);
                    }
                    refreshTimeLine();
                }
            });
        } else {
            // Logged out or no group yet: both lists are emptied so the timeline shows its empty
            // layouts.
            todoTasks.clear();
            finishedTasks.clear();
            refreshTimeLine();
        }
    }

    /**
     * The layout shows only when the user belongs to at least one other group; logged out, a null
     * reply or an empty list all hide it.
     */
    private void loadOtherGroups() {
        if (!DalneLixApplicationLike.isLogin()) {
            showCooperationGroup(null);
        } else {
            ApiClient.request("/customerGroup/others", null, new ListCallback<MiniCustomerGroup>(MiniCustomerGroup.class, false) {
                @Override
                public void onFailure() {
                }

                @Override
                public void onListSuccess(List<MiniCustomerGroup> result) {
                    showCooperationGroup(result);
                }
            });
        }
    }

    /**
     * When logged out no request is made and the description keeps its current text; a failed
     * request falls back to the default text through a count of 0.
     */
    private void loadInvitationReplyCount() {
        if (DalneLixApplicationLike.isLogin()) {
            ApiClient.requestWithParams("/invitation/reply/count", null, new ApiCallback(Integer.class, false) {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Integer) result);
                }

                @Override
                public void onFailure() {
                    showInvitationReplyCount(0);
                }

                public void handleResult(Integer result) {
                    showInvitationReplyCount(result);
                }
            });
        }
    }

    /**
     * Any count of zero or less shows the fixed tagline; for example 3 gives the reply label with
     * 3 in it.
     */
    private void showInvitationReplyCount(int count) {
        invitationDescription.setText(count > 0 ? String.format("宾客回复%d条", count) : "每对新人都需要的电子喜帖");
    }

    /**
     * Every path ends in showGuestStats, so the description is always redrawn: with server totals
     * on success, with defaults when logged out, when the group is missing or when the request
     * fails.
     */
    private void loadGuestIndex() {
        if (DalneLixApplicationLike.isLogin() && customerGroup != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", customerGroup.getId());
            ApiClient.request("/tool/guest/index", params, new ApiCallback(Map.class, false) {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Map<String, Integer>) result);
                }

                @Override
                public void onFailure() {
                    showGuestStats(null);
                }

                public void handleResult(Map<String, Integer> result) {
                    showGuestStats(result);
                }
            });
        } else {
            showGuestStats(null);
        }
    }

    /**
     * Missing keys count as zero, and the totals are shown only when both attendance and tables
     * are positive; for example 80 guests with 0 tables still shows the default text.
     */
    private void showGuestStats(Map<String, Integer> result) {
        int attendance;
        int table;
        if (result == null) {
            attendance = 0;
            table = 0;
        } else {
            attendance = result.containsKey("totalAttendance") ? result.get("totalAttendance") : 0;
            table = result.containsKey("totalTable") ? result.get("totalTable") : 0;
        }
        boolean showStats = attendance > 0 && table > 0;
        guestDescription.setText(showStats ? String.format("宾客：%d人 桌子：%d张", attendance, table) : "帮你快速安排座位，整理名单");
    }

    /**
     * Without a user all three wheels show a dash and the avatar row is hidden. Each wheel
     * receives one decimal digit of the day count plus a per-wheel offset: 30 for hundreds, 20 for
     * tens, 10 for units.
     */
    private void showWeddingTime() {
        MiniCustomer customer = DalneLixApplicationLike.user;
        if (customer == null) {
            spouseAvatarLayout.setVisibility(View.GONE);
            hundredsDigitView.setText("—");
            tensDigitView.setText("—");
            unitsDigitView.setText("—");
        } else {
            spouseAvatarLayout.setVisibility(View.VISIBLE);
            mineAvatar.loadImage(customer.getHeadImageFileName());
            // For example 127 days gives 1 + 30 = 31, 2 + 20 = 22 and 7 + 10 = 17. A negative
            // count keeps its sign through Java's remainder, so -5 gives 30, 20 and 5.
            int days = DateFormatter.daysUntil(customer.getWeddingDate());
            hundredsDigitView.animateToNumber(days / 100 % 10 + 30);
            tensDigitView.animateToNumber(days / 10 % 10 + 20);
            unitsDigitView.animateToNumber(days % 10 + 10);
            weddingDays = days;
        }
    }

    /**
     * Both lists are rebuilt from scratch on every call. The finished section uses the general
     * empty layout while there are also no to-do tasks, and the no-finished layout once some to-do
     * tasks exist.
     */
    private void refreshTimeLine() {
        timeLineLayout.setTodoItemList(toTimeLineItems(todoTasks));
        timeLineLayout.setFinishItemList(toTimeLineItems(finishedTasks));
        timeLineLayout.setTodoEmptyView(R.layout.tool_time_line_empty);
        timeLineLayout.setFinishEmptyView(todoTasks.isEmpty() ? R.layout.tool_time_line_empty : R.layout.tool_time_line_no_finish);
    }

    /**
     * The spouse is whichever group member is not the logged-in user, checking the creator first
     * and then the partner. With no group or no user it stays null.
     */
    private void showSpouseCard(MiniCustomerGroup group) {
        MiniCustomerGroupMember spouse = null;
        MiniCustomer customer = DalneLixApplicationLike.user;
        if (group != null && customer != null) {
            if (group.getCreator() != null && group.getCreator().getCustomerId() != customer.getId()) {
                spouse = group.getCreator();
            } else if (group.getPartner() != null && group.getPartner().getCustomerId() != customer.getId()) {
                spouse = group.getPartner();
            }
        }

        // A member still in the invited state is drawn like no spouse: the plus icon instead of an
        // avatar.
        if (spouse == null || "invited".equals(spouse.getStatus())) {
            spouseAvatar.setVisibility(View.GONE);
            spouseIcon.setVisibility(View.VISIBLE);
        } else {
            spouseAvatar.setVisibility(View.VISIBLE);
            spouseAvatar.loadImage(spouse.getHeadImageUrl());
            spouseIcon.setVisibility(View.GONE);
        }

        // The invite area is cleared first, so at most one card is inflated: the invite card needs
        // no spouse, the reinvite card needs an invited spouse.
        inviteLayout.removeAllViews();
        if (DalneLixApplicationLike.isLogin()) {
            // The invite card is suppressed once the enterCooperation preference is set or the
            // user closed it in this instance; the closeInviteCard preference only controls the
            // hint popup, not this card.
            if (spouse == null && !userPrefs.getBoolean("enterCooperation", false) && !inviteCardClosed)
                View.inflate(getSafeActivity(), R.layout.card_invite_spouse, inviteLayout);
            // Closing the reinvite card is remembered in preferences, so it never returns once
            // closed.
            if (spouse != null && "invited".equals(spouse.getStatus()) && !userPrefs.getBoolean("closeReinviteCard", false))
                View.inflate(getSafeActivity(), R.layout.card_reinvite_spouse, inviteLayout);
        }
    }

    /**
     * Once the enterMyGroup preference is set, the entry stays visible but its text and tip are
     * hidden.
     */
    private void showCooperationGroup(List<MiniCustomerGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            cooperationGroupLayout.setVisibility(View.GONE);
            cooperationGroupTip.setVisibility(View.GONE);
        } else {
            cooperationGroupLayout.setVisibility(View.VISIBLE);
            if (userPrefs.getBoolean("enterMyGroup", false)) {
                cooperationGroupText.setVisibility(View.GONE);
                cooperationGroupTip.setVisibility(View.GONE);
            } else {
                cooperationGroupText.setVisibility(View.VISIBLE);
                cooperationGroupTip.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWechatInvite() {
        WebActivity.start(getSafeActivity(), LoginHelper.getInvitationUrl(getSafeActivity()));
        EventTracker.onEvent(getSafeActivity(), "进入微信喜帖");
    }

    private void openAlbum() {
        WebActivity.start(getSafeActivity(), LoginHelper.getAlbumUrl(getSafeActivity()));
    }

    /**
     * Called from taps and from login results. When the group is not loaded yet the request is
     * deferred via pendingAction instead of being dropped.
     */
    private void openWeddingTask() {
        if (DalneLixApplicationLike.isLogin()) {
            if (customerGroup != null) {
                WeddingTaskMainActivity.start(getSafeActivity(), customerGroup);
                EventTracker.onEvent(getSafeActivity(), "工具首页-进入筹婚任务", new String[0]);
            } else {
                pendingAction = PENDING_TASK;
                loadCustomerGroup();
            }
        } else {
            LoginActivity.startForResult(getSafeActivity(), null, REQUEST_TASK_LOGIN);
        }
    }


    /**
     * The click event is logged before the login check, so it is counted even when the user is
     * sent to login.
     */
    private void openGuestManager() {
        EventTracker.onEvent(getSafeActivity(), "工具首页-点击宾客管理");

        if (DalneLixApplicationLike.isLogin()) {
            if (customerGroup != null) {
                ToolGuestMainActivity.start(getSafeActivity(), customerGroup.getId());
            } else {
                pendingAction = PENDING_GUEST;
                loadCustomerGroup();
            }
        } else {
            LoginActivity.startForResult(getSafeActivity(), null, REQUEST_GUEST_LOGIN);
        }
    }

    /**
     * taskList must not be null. A task without a group gets an empty color string; title and
     * execute time are copied as they are.
     */
    public static List<TimeLineItem> toTimeLineItems(List<MiniToolTodoTask> taskList) {
        List<TimeLineItem> items = new ArrayList<>();
        for (MiniToolTodoTask task : taskList) {
            items.add(new TimeLineItem(task.getTitle(), task.getTaskGroup() == null ? "" : task.getTaskGroup().getColor(), task.getExecuteTime()));
        }
        return items;
    }

    /**
     * Does nothing when logged out; login callers reach this only after RESULT_OK.
     */
    private void pickWeddingDate() {
        if (DalneLixApplicationLike.isLogin()) {
            // The picker starts on the saved wedding date, or on today when none is saved.
            Date weddingDate = DalneLixApplicationLike.user.getWeddingDate();
            if (weddingDate == null) {
                weddingDate = new Date();
            }
            // java.util.Date counts years from 1900 and months from 0, and DatePickerDialog also
            // uses 0-based months, so the month passes through unchanged; for example 15 March
            // 2025 is year 125, month 2, giving 2025, 2, 15.
            DatePickerDialog dialog = new DatePickerDialog(getSafeActivity(), null, weddingDate.getYear() + 1900, weddingDate.getMonth(), weddingDate.getDate());
            // No date-set listener is passed to the constructor; the date is read from the picker
            // only when this positive button is pressed, so dismissing the dialog saves nothing.
            dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    DatePicker datePicker = dialog.getDatePicker();
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    Date weddingDate = new Date(year - 1900, month, day);
                    saveWeddingDate(weddingDate);
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * A clone of the user is sent, so the shared user object changes only after the server reports
     * success.
     */
    private void saveWeddingDate(final Date date) {
        if (DalneLixApplicationLike.isLogin()) {
            final LoadingDialog dialog = LoadingDialog.create(getSafeActivity());
            MiniCustomer customer = DalneLixApplicationLike.user.clone();
            customer.setWeddingDate(date);
            ApiClient.requestWithBody("/customer/update", customer, null, new ApiCallback(Boolean.class) {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Boolean) result);
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                }

                public void handleResult(Boolean result) {
                    // On success the countdown is redrawn from the updated user; on a false reply
                    // a toast is shown. The loading dialog is dismissed on both paths and on
                    // failure.
                    if (result) {
                        DalneLixApplicationLike.user.setWeddingDate(date);
                        showWeddingTime();
                    } else {
                        ToastUtil.makeText(getSafeActivity(), "修改婚期失败", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The hint popup appears only the first time the invite card is closed, because the preference
     * is set right after it is shown; later closes just hide the card for this instance.
     */
    private void closeInviteCard() {
        inviteLayout.removeAllViews();
        if (!userPrefs.getBoolean("closeInviteCard", false)) {
            if (closeInvitePopup == null) {
                closeInvitePopup = new PopupWindow(
                        View.inflate(getSafeActivity(), R.layout.close_invite_spouse_popup, null),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The popup is not touchable, so taps pass through it. onInterceptTouch
                // dismisses it on the next ACTION_DOWN instead.
                closeInvitePopup.setTouchable(false);
            }
            showPopup(closeInvitePopup);
            userPrefs.edit().putBoolean("closeInviteCard", true).apply();
        }
        inviteCardClosed = true;
        EventTracker.onEvent(getSafeActivity(), "绑定另一半卡片-关闭", "页面", "工具");
    }

    /**
     * Unlike the invite card, the hint popup is shown on every close, but the card itself never
     * comes back once the preference is set.
     */
    private void closeReinviteCard() {
        inviteLayout.removeAllViews();
        if (closeReinvitePopup == null) {
            closeReinvitePopup = new PopupWindow(
                    View.inflate(getSafeActivity(), R.layout.close_reinvite_spouse_popup, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            closeReinvitePopup.setTouchable(false);
        }
        showPopup(closeReinvitePopup);
        userPrefs.edit().putBoolean("closeReinviteCard", true).apply();
        EventTracker.onEvent(getSafeActivity(), "重新邀请卡片-关闭", "页面", "工具");
    }

    /**
     * Scrolls to the top first, so the spouse icon the popup points at is on screen.
     */
    private void showPopup(final PopupWindow popup) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        // The 250 ms delay gives the posted scroll time to move the icon before its on-screen
        // position is read.
        spouseIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect globalRect = new Rect();
                spouseIcon.getGlobalVisibleRect(globalRect);
                // With Gravity.RIGHT the x offset is measured from the right edge, so the popup's
                // right edge ends 22 dp right of the icon center; for example width 1080, center
                // 1000 and 22 dp as 66 px give an offset of 14.
                int right = getView().getWidth() - globalRect.centerX() - DensityUtil
                        .dp2px(getSafeActivity(), 22.0F);
                // The popup's top sits at the icon's bottom edge.
                int top = globalRect.top + spouseIcon.getHeight();

                popup.showAtLocation(getView(), Gravity.RIGHT | Gravity.TOP, right, top);

                animatePopup(popup);
            }
        }, 250);
    }

    /**
     * Posted so the content view has been measured before its width is used as the pivot.
     */
    private void animatePopup(final PopupWindow popup) {
        final ViewGroup container = (ViewGroup) popup.getContentView();
        container.post(new Runnable() {
            @Override
            public void run() {
                // Pivot at the top right corner, the one nearest the icon, so the popup grows out
                // of that corner with an overshoot.
                container.setPivotX(container.getWidth());
                container.setPivotY(0);
                // Once the scale-in ends, the first child bobs 10 px down and back every 600 ms
                // without end, until the popup is dismissed.
                final ObjectAnimator tipsAnimator = ObjectAnimator.ofFloat(container.getChildAt(0), "translationY", 10);
                tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
                tipsAnimator.setRepeatMode(ValueAnimator.REVERSE);
                tipsAnimator.setDuration(600);
                tipsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(container, "scaleX", 0, 1),
                        ObjectAnimator.ofFloat(container, "scaleY", 0, 1)
                );
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tipsAnimator.start();
                    }
                });
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.start();
            }
        });
    }

    /**
     * The window is dismissed only after the shrink animation ends, so a second call during the
     * animation finds it still showing.
     */
    private void dismissPopup(final PopupWindow popup) {
        popup.getContentView().animate()
                .scaleX(0)
                .scaleY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popup.dismiss();
                    }
                })
                .start();
    }
}
