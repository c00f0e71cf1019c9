/*
 * Drives a home screen of wedding-planning tools: it binds the tool tiles to click handling, loads
 * server data for the logged-in user's group, and redraws the summary views from each response.
 * perform and onResume run the same refresh sequence, and any load that needs the group clears or
 * skips while customerGroup is null. Those loads run again from onGroupMineEvent once a group with
 * a new id arrives, and that handler also resumes an action the user tapped before the group
 * existed. Taps that need a login either open the login screen with a request code, replayed in
 * onActivityResult, or hand it the target intent. Popups for closing the spouse invitation cards
 * are anchored under the spouse icon and are dismissed by the first touch-down seen in
 * onInterceptTouch.
 */
package com.selnoto.android.ui.main.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.OnTouchInterceptListener;
import com.selnoto.android.component.ActionCallback;
import com.selnoto.android.component.OnCountsLoadedListener;
import com.selnoto.android.model.GuestIndexModel;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.tool.BudgetActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tool.RegistrationActivity;
import com.selnoto.android.ui.tool.StewardActivity;
import com.selnoto.android.ui.tool.cashgift.CashGiftListActivity;
import com.selnoto.android.ui.tool.cooperation.CooperationMainActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.ui.tool.cooperation.MyJoinedGroupActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.ui.tool.weddingtask.WeddingTaskMainActivity;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.TimeLineItem;
import com.selnoto.android.widget.TimeLineViewLayout;
import com.selnoto.android.ui.WheelNumberView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolCashGiftAccount;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import okhttp3.Call;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeToolFragment extends BaseFragment implements View.OnClickListener, OnTouchInterceptListener, ActionCallback, OnCountsLoadedListener {
    /**
     * Request codes given to the login screen so that onActivityResult can replay the action the
     * user tapped before logging in.
     */
    private static final int REQUEST_ALBUM_LOGIN = 1;
    private static final int REQUEST_WEDDING_TIME_LOGIN = 2;
    private static final int REQUEST_WEDDING_TASK_LOGIN = 3;
    private static final int REQUEST_GUEST_LOGIN = 4;
    private static final int REQUEST_INVITE_LOGIN = 5;
    public static final int REQUEST_CASH_GIFT_LOGIN = 6277;
    /**
     * Values for pendingAction, which holds -1 when nothing waits for the group to load.
     */
    private static final int PENDING_TASK_TODO = 0;
    private static final int PENDING_TASK_GUEST = 1;
    private ScrollView scrollContent;
    private ViewGroup eventContainer;
    private TextView eventTitle;
    private NetworkDraweeView eventImage;

    private TimeLineViewLayout timeLineLayout;
    private ViewGroup spouseAvatarLayout;
    private ViewGroup inviteLayout;
    private AvatarImageView mineAvatar;
    private AvatarImageView spouseAvatar;
    private ImageView spouseIcon;
    private WheelNumberView weddingHundredsWheel;
    private WheelNumberView weddingTensWheel;
    private WheelNumberView weddingUnitsWheel;
    private ViewGroup cooperationGroupLayout;
    private TextView cooperationGroupText;
    private TextView cooperationGroupTip;
    private TextView invitationDescription;
    private TextView invitationNewText;
    private TextView guestDescription;
    private TextView cashGiftAmountText;
    private ImageView cashGiftStateIcon;
    /**
     * Keeps the show-or-mask choice for the cash gift total across launches, under the key
     * "mCashGiftAmount".
     */
    private SharedPreferences cashGiftPrefs;
    private boolean cashGiftVisible;
    private SharedPreferences userPrefs;
    private MiniAdSetting adSetting;
    /**
     * Holds the last day count from refreshWeddingCountdown; -1 until the countdown has been
     * computed for a logged-in user.
     */
    private int weddingDateValue = -1;
    private PopupWindow inviteCardPopup;
    private PopupWindow reinviteCardPopup;
    /**
     * Created in bindViews before any load runs, so loadTodoTasks can clear both lists without a
     * null check.
     */
    private List<MiniToolTodoTask> todoTasks;
    private List<MiniToolTodoTask> finishedTasks;
    /**
     * The current user's group; it is replaced only in onGroupMineEvent, and only when the id
     * changes.
     */
    private MiniCustomerGroup customerGroup;
    /**
     * Reply count taken from onCountsLoaded, shown only by the badge; setInvitationCountText does
     * not touch it.
     */
    private int invitationCount = 0;
    /**
     * Stores which of openWeddingTasks or openGuestManagement to rerun once the group arrives; one
     * slot, so a later tap overwrites an earlier one.
     */
    private int pendingAction = -1;
    /**
     * Hides the invite card for the life of this fragment instance only, since it is never saved.
     */
    private boolean inviteCardClosed = false;
    private NumberFormat currencyFormat;
    /**
     * The last total as a string; it stays empty until the account loads, and toggleCashGiftAmount
     * ignores taps while it is empty or not positive.
     */
    private String cashGiftTotal = "";//礼金

    public HomeToolFragment() {
    }

    /**
     * Maps each task to a timeline entry of title, group colour and execute time, using an empty
     * colour when the task has no group. The list must be non-null, and an empty list gives an
     * empty result.
     */
    public static List<TimeLineItem> toTimeLineItems(List<MiniToolTodoTask> tasks) {
        List<TimeLineItem> items = new ArrayList<>();
        for (MiniToolTodoTask task : tasks) {
            items.add(new TimeLineItem(task.getTitle(), (task.getTaskGroup() == null ? "" : task.getTaskGroup().getColor()), task.getExecuteTime()));
        }
        return items;
    }

    @Override
    public void perform() {
        // Runs the same sequence as onResume; the group request comes first, but the group-bound
        // loads below still use whatever customerGroup holds right now.
        ApiRequests.loadCustomerGroup();
        loadCooperationGroups();
        loadTodoTasks();
        loadInvitationCount();
        loadGuestIndex();
        refreshWeddingCountdown();
        refreshInvitationBadge();
        loadCashGiftAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tool, container, false);
        bindViews(view);
        loadAdSetting();
        // Paired with the unregister in onDestroyView; a recreated view registers again, so the
        // two must stay balanced or EventBus rejects a second registration.
        EventBus.getDefault().register(this);//注册event
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled logins resume nothing, so every case below runs only after a successful login.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM_LOGIN:
                openAlbum();
                break;
            case REQUEST_INVITE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    shareInvitation();
                }
                break;
            case REQUEST_WEDDING_TIME_LOGIN:
                showWeddingDatePicker();
                break;
            case REQUEST_WEDDING_TASK_LOGIN:
                openWeddingTasks();
                break;
            case REQUEST_GUEST_LOGIN:
                openGuestManagement();
                break;
        }
    }

    @Override
    public void onCountsLoaded(Map<String, Integer> counts) {
        // The count changes only when the key is present; otherwise the badge is redrawn with the
        // previous value.
        if (counts.containsKey("InvitationMessage")) {
            invitationCount = counts.get("InvitationMessage");
        }
        refreshInvitationBadge();
    }

    private void refreshInvitationBadge() {
        // The view can be null before bindViews has run, and refreshInvitationBadge is also called
        // from onCountsLoaded, which may fire at that point.
        if (null != invitationNewText) {
            if (invitationCount > 0) {
                invitationNewText.setVisibility(View.VISIBLE);
                invitationNewText.setText("新回复 " + invitationCount);
            } else {
                invitationNewText.setVisibility(View.GONE);
            }

        }
    }

    private void loadCashGiftAccount() {
        // Needs both a login and a group id; without them the amount text keeps whatever it showed
        // last.
        if (customerGroup == null || !DalneLixApplicationLike.isLogin()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(customerGroup.getId()));
        HttpClient.getInstance().get(ApiUrls.cashGiftAccountUrl, params, new JsonCallback<MiniToolCashGiftAccount>(MiniToolCashGiftAccount.class) {
            @Override
            public void onSuccess(MiniToolCashGiftAccount miniToolCashGiftAccount) {
                if (null != miniToolCashGiftAccount) {
                    //总金额
                    cashGiftTotal = String.valueOf(miniToolCashGiftAccount.getTotalAmount());
                    // A positive total shows the amount or a masked value, depending on
                    // cashGiftVisible, and shows the eye icon for toggling. Zero or less hides the
                    // icon and shows a prompt, which also makes toggleCashGiftAmount ignore taps.
                    if (miniToolCashGiftAccount.getTotalAmount() > 0) {
                        if (cashGiftVisible) {
                            cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s%2$s", String.valueOf('\u00a5'), miniToolCashGiftAccount.getTotalAmount()));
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

    //显示隐藏礼金金额
    private void toggleCashGiftAmount() {
        // Flips the visibility, swaps the icon and rewrites the text from the cached total,
        // without a new request. The choice is then saved so that bindViews restores it next time.
        if (StringUtils.isEmpty(cashGiftTotal) || Integer.parseInt(cashGiftTotal) <= 0) return;
        cashGiftVisible = !cashGiftVisible;
        cashGiftStateIcon.setBackground(cashGiftVisible ? getResources().getDrawable(R.drawable.cash_gift_show) : getResources().getDrawable(R.drawable.cash_gift_hide));
        if (cashGiftVisible) {
            cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s%2$s", String.valueOf('\u00a5'), cashGiftTotal));
        } else {
            cashGiftAmountText.setText(String.format(Locale.CHINA, "礼金金额：%1$s", "*****"));
        }
        SharedPreferences.Editor editor = cashGiftPrefs.edit();
        editor.putBoolean("mCashGiftAmount", cashGiftVisible);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes everything each time the screen returns, which picks up changes made in the
        // tool screens opened from here, such as a new group, tasks or guests.
        ApiRequests.loadCustomerGroup();
        loadCooperationGroups();
        loadTodoTasks();
        loadInvitationCount();
        loadGuestIndex();
        refreshWeddingCountdown();
        refreshInvitationBadge();
        loadCashGiftAccount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);//注销event
    }

    @Override
    public void onDestroy() {
        // Popups are dismissed here so that neither stays on screen after the fragment is gone.
        if (inviteCardPopup != null && inviteCardPopup.isShowing()) {
            inviteCardPopup.dismiss();
        }
        if (reinviteCardPopup != null && reinviteCardPopup.isShowing()) {
            reinviteCardPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // Only a touch-down can be consumed, and only while a popup is showing. The popups are not
        // touchable, so this is how they close: the first touch anywhere shrinks them away and
        // stops that touch from reaching the screen.
        boolean intercepted;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercepted = false;
                if (inviteCardPopup != null && inviteCardPopup.isShowing()) {
                    intercepted = true;
                    dismissPopup(inviteCardPopup);
                }
                if (reinviteCardPopup != null && reinviteCardPopup.isShowing()) {
                    intercepted = true;
                    dismissPopup(reinviteCardPopup);
                }
                break;
            default:
                intercepted = false;
                break;
        }
        return intercepted;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_album:
                openAlbum();
                break;
            case R.id.tool_budget:
            case R.id.tool_luckyday:
            case R.id.tool_registration:
            case R.id.tool_steward:
                // The four plain tools share one case, and a nested choice on the view id picks
                // which screen to start; any id other than the first three opens the steward
                // screen.
                startActivity(new Intent(getSafeActivity(), v.getId() == R.id.tool_budget
                        ? BudgetActivity.class :
                        v.getId() == R.id.tool_luckyday ?
                        LuckyDayActivity_n.class :
                        v.getId() == R.id.tool_registration ?
                                RegistrationActivity.class : StewardActivity.class));
                break;
            case R.id.tool_wedding_wiki:
                WikiMainActivity.start(getSafeActivity());
                break;
            case R.id.tool_bless_wall:
                WebActivity.openWithTitle(getSafeActivity(), ServerConfig.blessWallUrl, null);
                break;
            case R.id.tool_strategy:
                WebActivity.openWithTitle(getSafeActivity(), ServerConfig.docUrl, "#auto_title#");
                break;
            case R.id.tool_event:
                if (adSetting != null) {
                    WebActivity.openWithTitle(getSafeActivity(), adSetting.getContent(), "#auto_title#");
                }
                break;
            case R.id.tool_task:
            case R.id.ll_time_line_empty:
                openWeddingTasks();
                break;
            case R.id.tool_spouse:
            case R.id.invite_spouse:
            case R.id.reinvite_spouse:
                // Logged out, the login screen receives the target intent so that it can open the
                // invite screen itself, instead of reporting back through onActivityResult.
                if (DalneLixApplicationLike.isLogin()) {
                    InviteSpouseActivity.start(getSafeActivity());
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, InviteSpouseActivity.createIntent(getSafeActivity()));
                }
                break;
            case R.id.tool_invitation:
                shareInvitation();
                break;
            case R.id.tool_guest:
                openGuestManagement();
                break;
            case R.id.invite_close:
                closeInviteCard();
                break;
            case R.id.tool_cooperation_group_layout:
                if (DalneLixApplicationLike.isLogin()) {
                    MyJoinedGroupActivity.start(getSafeActivity());
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, MyJoinedGroupActivity.createIntent(getSafeActivity()));
                }
                break;
            case R.id.tool_cooperation:
                if (DalneLixApplicationLike.isLogin()) {
                    CooperationMainActivity.start(getSafeActivity());
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, CooperationMainActivity.createIntent(getSafeActivity()));
                }
                break;
            case R.id.reinvite_close:
                closeReinviteCard();
                break;
            case R.id.ll_wedding_time:
                if (DalneLixApplicationLike.isLogin()) {
                    showWeddingDatePicker();
                } else {
                    // Uses a request code, so the date picker opens through onActivityResult after
                    // a successful login.
                    LoginActivity.startForResult(getSafeActivity(), null, REQUEST_WEDDING_TIME_LOGIN);
                }
                break;
            case R.id.tool_cash_gift://礼金记录
                if (!DalneLixApplicationLike.isLogin()) {
                    // The early return only skips the break; logged in, the list opens only once a
                    // group is known, and otherwise the tap does nothing.
                    LoginActivity.startForLoginResult(getSafeActivity(), true, REQUEST_CASH_GIFT_LOGIN);
                    return;
                }
                if (customerGroup != null) {
                    CashGiftListActivity.start(getSafeActivity(), customerGroup.getId());
                }
                break;
            case R.id.img_tool_cash_gift_amount://显示隐藏礼金金额
            case R.id.img_tool_cash_gift_state://显示隐藏礼金金额
                toggleCashGiftAmount();
                break;
        }
    }

    private void bindViews(View root) {
        todoTasks = new ArrayList<>();
        finishedTasks = new ArrayList<>();
        // Holds the one-time UI flags read by updateSpouseCard and updateCooperationGroupView, and
        // the flags written when the cards are closed.
        userPrefs = getSafeActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);
        scrollContent = (ScrollView) root.findViewById(R.id.sv_content);
        eventContainer = (ViewGroup) root.findViewById(R.id.tool_event);
        eventTitle = (TextView) root.findViewById(R.id.tool_event_title);
        eventImage = (NetworkDraweeView) root.findViewById(R.id.tool_event_image);

        timeLineLayout = (TimeLineViewLayout) root.findViewById(R.id.tool_time_line);
        spouseAvatarLayout = (ViewGroup) root.findViewById(R.id.tool_spouse_avatar_layout);
        inviteLayout = (ViewGroup) root.findViewById(R.id.tool_invite_layout);
        mineAvatar = (AvatarImageView) root.findViewById(R.id.tool_spouse_avatar_mine);
        spouseAvatar = (AvatarImageView) root.findViewById(R.id.tool_spouse_avatar_spouse);
        spouseIcon = (ImageView) root.findViewById(R.id.tool_spouse);
        weddingHundredsWheel = (WheelNumberView) root.findViewById(R.id.tool_wedding_time_hundreds_digit);
        weddingTensWheel = (WheelNumberView) root.findViewById(R.id.tool_wedding_time_tens_digit);
        weddingUnitsWheel = (WheelNumberView) root.findViewById(R.id.tool_wedding_time_units_digit);
        cooperationGroupLayout = (ViewGroup) root.findViewById(R.id.tool_cooperation_group_layout);
        cooperationGroupText = (TextView) root.findViewById(R.id.tool_cooperation_group_text);
        cooperationGroupTip = (TextView) root.findViewById(R.id.tool_cooperation_group_tip);

        invitationDescription = (TextView) root.findViewById(R.id.tool_invitation_description);
        invitationNewText = (TextView) root.findViewById(R.id.tool_invitation_new);
        guestDescription = (TextView) root.findViewById(R.id.tool_guest_description);

        cashGiftAmountText = (TextView) root.findViewById(R.id.img_tool_cash_gift_amount);
        cashGiftStateIcon = (ImageView) root.findViewById(R.id.img_tool_cash_gift_state);

        cashGiftPrefs = getSafeActivity().getSharedPreferences("mCashGiftShared", Context.MODE_PRIVATE);
        // Defaults to showing the amount when no choice has been saved yet.
        cashGiftVisible = cashGiftPrefs.getBoolean("mCashGiftAmount", true);
        cashGiftStateIcon.setBackground(cashGiftVisible ? getResources().getDrawable(R.drawable.cash_gift_show) : getResources().getDrawable(R.drawable.cash_gift_hide));
        // Every id in this list must exist in the inflated layout, because findViewById is called
        // without a null check.
        for (int id : new int[]{R.id.tool_album, R.id.tool_budget, R.id.tool_luckyday, R.id.tool_registration, R.id.tool_steward,
                R.id.tool_wedding_wiki, R.id.tool_bless_wall, R.id.tool_strategy, R.id.tool_event, R.id.tool_task, R.id.tool_spouse,
                R.id.tool_invitation, R.id.tool_guest, R.id.tool_cooperation_group_layout, R.id.tool_cooperation, R.id.ll_wedding_time,
                R.id.tool_cash_gift, R.id.img_tool_cash_gift_amount, R.id.img_tool_cash_gift_state}) {
            root.findViewById(id).setOnClickListener(this);
        }
    }

    private void loadAdSetting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "app_tool_icon");
        HttpClient.getInstance().get(ApiUrls.adSettingUrl, params, new JsonCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(MiniAdSetting adSetting) {
                // A null result is stored too, so the event tile's click handler then does
                // nothing, and the tile's contents are removed.
                HomeToolFragment.this.adSetting = adSetting;
                if (adSetting != null) {
                    eventTitle.setText(HomeToolFragment.this.adSetting.getTitle());
                    eventImage.setImageUrl(HomeToolFragment.this.adSetting.getImageUrl());
                } else {
                    eventContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        WebActivity.open(getSafeActivity(), AppSession.buildAlbumUrl(getSafeActivity()));
    }

    private void loadTodoTasks() {
        // Logged out or without a group, both lists are emptied and the timeline shows its empty
        // views instead of stale tasks.
        if (!DalneLixApplicationLike.isLogin() || customerGroup == null) {
            todoTasks.clear();
            finishedTasks.clear();
            refreshTimeLine();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(customerGroup.getId()));
        params.put("type", "unFinished");
        // Sends two requests that differ only in "type". Each response replaces its own list and
        // redraws the whole timeline, so the timeline is drawn twice and may briefly show one list
        // refreshed and the other not.
        HttpClient.getInstance().get(ApiUrls.todoTaskHomePageUrl, params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onSuccess(List<MiniToolTodoTask> list) {
                HomeToolFragment.this.todoTasks.clear();
                if (list != null) HomeToolFragment.this.todoTasks.addAll(list);
                refreshTimeLine();
            }
        });

        params.put("type", "finished");
        HttpClient.getInstance().get(ApiUrls.todoTaskHomePageUrl, params, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onSuccess(List<MiniToolTodoTask> list) {
                HomeToolFragment.this.finishedTasks.clear();
                if (list != null) HomeToolFragment.this.finishedTasks.addAll(list);
                refreshTimeLine();
            }
        });
    }

    private void loadCooperationGroups() {
        // Passing null hides the group entry, so logging out clears it without a request.
        if (!DalneLixApplicationLike.isLogin()) {
            updateCooperationGroupView(null);
            return;
        }
        String url = ApiUrls.customerGroupOthersUrl;
        HttpClient.getInstance().get(url, new ListCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(List<MiniCustomerGroup> list) {
                updateCooperationGroupView(list);
            }
        });
    }

    private void loadInvitationCount() {//新回复数量接口
        // Logged out, the description keeps whatever text it showed last.
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        HttpClient.getInstance().get(ApiUrls.invitationReplyCountUrl, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                setInvitationCountText(0);
            }

            @Override
            public void onSuccess(Integer i) {
                setInvitationCountText(i);
            }
        });
    }

    private void setInvitationCountText(int count) {
        // A count of zero or less, including the 0 set on failure, shows the default prompt rather
        // than a count.
        invitationDescription.setText(count > 0 ? String.format("宾客回复%d条", count) : "每对新人都需要的电子喜帖");
    }

    //guestIndex接口
    private void loadGuestIndex() {
        // Both this guard and a failed request pass null, which updateGuestSummary shows as the
        // prompt text.
        if (!DalneLixApplicationLike.isLogin() || customerGroup == null) {
            updateGuestSummary(null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(customerGroup.getId()));
        HttpClient.getInstance().get(ApiUrls.toolGuestIndexUrl, params, new JsonCallback<GuestIndexModel>(GuestIndexModel.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                updateGuestSummary(null);
            }

            @Override
            public void onSuccess(GuestIndexModel guestIndexModel) {
                updateGuestSummary(guestIndexModel);
            }
        });
    }

    //宾客信息
    private void updateGuestSummary(GuestIndexModel guestIndexModel) {
        int insertCount = 0;
        if (guestIndexModel == null) {
            insertCount = 0;
        } else {
            insertCount = guestIndexModel.totalAttendance;
        }
        int tableCount = 0;
        if (guestIndexModel == null) {
            tableCount = 0;
        } else {
            tableCount = guestIndexModel.totalTable;
        }
        // Both numbers must be positive to show counts; for example 80 guests with 0 tables still
        // shows the prompt.
        boolean showTableCount = (insertCount > 0 && tableCount > 0);
        guestDescription.setText(showTableCount ? String.format("宾客：%d人 桌子：%d张", insertCount, tableCount)
                : "帮你快速安排座位，整理名单");
    }

    private void refreshWeddingCountdown() {
        MiniCustomer user = DalneLixApplicationLike.user;
        // With no user, the spouse area is hidden and each digit wheel shows a dash instead of a
        // number.
        if (null == user) {
            spouseAvatarLayout.setVisibility(View.GONE);
            weddingHundredsWheel.setText("—");
            weddingTensWheel.setText("—");
            weddingUnitsWheel.setText("—");
        } else {
            spouseAvatarLayout.setVisibility(View.VISIBLE);
            mineAvatar.setImageUrl(user.getHeadImageFileName());
            // The day count is split into three digits, and each digit is passed with its own
            // offset. For example, 123 days gives 1 + 30 = 31, 2 + 20 = 22 and 3 + 10 = 13.
            int weddingDays = DateUtils.daysUntil(user.getWeddingDate());
            weddingHundredsWheel.animateToNumber(((weddingDays / 100 % 10) + 30));
            weddingTensWheel.animateToNumber(((weddingDays / 10 % 10) + 20));
            weddingUnitsWheel.animateToNumber(((weddingDays % 10) + 10));
            weddingDateValue = weddingDays;
        }
    }

    private void refreshTimeLine() {
        timeLineLayout.setTodoItemList(HomeToolFragment.toTimeLineItems(todoTasks));//未完成任务
        timeLineLayout.setFinishItemList(HomeToolFragment.toTimeLineItems(finishedTasks));//已完成任务
        timeLineLayout.setTodoEmptyView(R.layout.tool_time_line_empty);//时间轴 没有更多未完成任务
        // The empty view for finished tasks depends on the to-do list: when both are empty, both
        // sides show the same empty layout.
        timeLineLayout.setFinishEmptyView(todoTasks.isEmpty() ? R.layout.tool_time_line_empty : R.layout.tool_time_line_no_finish);//时间轴
    }

    private void updateSpouseCard(MiniCustomerGroup group) {
        MiniCustomerGroupMember spouse = null;
        MiniCustomer user = DalneLixApplicationLike.user;
        // The spouse is whichever of creator or partner is not the current user, with the creator
        // checked first. It stays null when either the group or the user is missing.
        if (null != group && null != user) {
            if (group.getCreator() != null && group.getCreator().getCustomerId() != user.getId()) {
                spouse = group.getCreator();
            } else if (group.getPartner() != null && group.getPartner().getCustomerId() != user.getId()) {
                spouse = group.getPartner();
            }
        }

        // A member still in the "invited" state counts as absent for the avatar, so the
        // placeholder icon shows until the invitation is accepted.
        if (spouse == null || "invited".equals(spouse.getStatus())) {
            spouseAvatar.setVisibility(View.GONE);
            spouseIcon.setVisibility(View.VISIBLE);
        } else {
            spouseAvatar.setVisibility(View.VISIBLE);
            spouseAvatar.setImageUrl(spouse.getHeadImageUrl());
            spouseIcon.setVisibility(View.GONE);
        }
        // Cleared before any card is inflated, because this runs on every group event and cards
        // would otherwise stack up.
        inviteLayout.removeAllViews();
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        if (spouse == null) {
            // The invite card returns on each refresh unless the saved "enterCooperation" flag is
            // set or it was closed in this instance. The "closeInviteCard" flag is not checked
            // here.
            if (!userPrefs.getBoolean("enterCooperation", false) && !inviteCardClosed) {
                View.inflate(getSafeActivity(), R.layout.card_invite_spouse, inviteLayout);
            }
        }
        // The reinvite card is governed only by the saved flag, so once closeReinviteCard has
        // saved it, the card stays hidden.
        if (spouse != null && "invited".equals(spouse.getStatus()) && !userPrefs.getBoolean("closeReinviteCard", false)) {
            View.inflate(getSafeActivity(), R.layout.card_reinvite_spouse, inviteLayout);
        }
    }

    private void updateCooperationGroupView(List<MiniCustomerGroup> groups) {
        // Null means logged out or no response, and empty means no groups; both hide the entry and
        // its tip.
        if (groups == null || groups.isEmpty()) {
            cooperationGroupLayout.setVisibility(View.GONE);
            cooperationGroupTip.setVisibility(View.GONE);
        } else {
            cooperationGroupLayout.setVisibility(View.VISIBLE);
            // The saved "enterMyGroup" flag hides the text and tip, so they show only until that
            // flag is set.
            if (userPrefs.getBoolean("enterMyGroup", false)) {
                cooperationGroupText.setVisibility(View.GONE);
                cooperationGroupTip.setVisibility(View.GONE);
            } else {
                cooperationGroupText.setVisibility(View.VISIBLE);
                cooperationGroupTip.setVisibility(View.VISIBLE);
            }
        }
    }

    private void shareInvitation() {
        if (DalneLixApplicationLike.isLogin()) {
            IntentNavigator.openInvitationMain(getSafeActivity());
        } else {
            LoginActivity.startForLoginResult(getSafeActivity(), true, REQUEST_INVITE_LOGIN);
        }
    }

    private void openWeddingTasks() {
        if (!DalneLixApplicationLike.isLogin()) {
            // There are three outcomes: log in first and replay through onActivityResult, open at
            // once with the group, or remember the tap and request the group so onGroupMineEvent
            // can retry.
            LoginActivity.startForResult(getSafeActivity(), null, REQUEST_WEDDING_TASK_LOGIN);
        } else if (customerGroup != null) {
            WeddingTaskMainActivity.start(getSafeActivity(), customerGroup);
        } else {
            pendingAction = PENDING_TASK_TODO;
            ApiRequests.loadCustomerGroup();
        }
    }

    private void openGuestManagement() {
        if (!DalneLixApplicationLike.isLogin()) {
            // Follows the same three-way flow as openWeddingTasks, with its own request code and
            // pending value.
            LoginActivity.startForResult(getSafeActivity(), null, REQUEST_GUEST_LOGIN);
        } else if (customerGroup != null) {
            ToolGuestMainActivity.startForGroup(getSafeActivity(), customerGroup.getId());
        } else {
            pendingAction = PENDING_TASK_GUEST;
            ApiRequests.loadCustomerGroup();
        }
    }

    //编辑婚期
    private void showWeddingDatePicker() {
        // A guard for the path through onActivityResult; the user's stored date is read directly
        // after it.
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        Date weddingDate = DalneLixApplicationLike.user.getWeddingDate();
        if (weddingDate == null) {
            weddingDate = new Date();
        }
        // Date.getYear counts years since 1900, so 1900 is added back for the picker. Both use
        // months counted from zero, so the month passes through unchanged. With no stored date,
        // the picker starts on today.
        DatePickerDialog dpd = new DatePickerDialog(getSafeActivity(), null, weddingDate.getYear() + 1900, weddingDate.getMonth(), weddingDate.getDate());
        // The callback given to the dialog is null, so the date is read from the picker only when
        // the custom positive button is pressed. The reverse conversion (year - 1900) builds the
        // Date to save.
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker picker = dpd.getDatePicker();
                int year = picker.getYear();
                int month = picker.getMonth();
                int day = picker.getDayOfMonth();
                saveWeddingDate(new Date(year - 1900, month, day));
                dialog.dismiss();
            }
        });
        dpd.show();
    }

    private void saveWeddingDate(final Date date) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        final LoadingDialog loading = LoadingDialog.showLoading(getSafeActivity());
        // The change is posted on a clone, and the shared user gets the new date only after the
        // server returns true, so a failed save leaves the countdown as it was.
        MiniCustomer customer = DalneLixApplicationLike.user.clone();
        customer.setWeddingDate(date);
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, customer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                // The loading dialog is dismissed on failure and on both success branches, so it
                // never stays open.
                loading.dismiss();
            }

            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    DalneLixApplicationLike.user.setWeddingDate(date);
                    refreshWeddingCountdown();
                } else {
                    CustomToast.makeText(getSafeActivity(), "修改婚期失败", CustomToast.LENGTH_SHORT).show();
                }
                loading.dismiss();
            }
        });
    }

    private void closeInviteCard() {
        inviteLayout.removeAllViews();
        // The hint popup appears only the first time the card is ever closed, and the saved flag
        // stops it from returning.
        if (!userPrefs.getBoolean("closeInviteCard", false)) {
            if (inviteCardPopup == null) {
                inviteCardPopup = new PopupWindow(View.inflate(getSafeActivity(), R.layout.close_invite_spouse_popup, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                inviteCardPopup.setTouchable(false);
            }
            showPopupAt(inviteCardPopup);
            userPrefs.edit().putBoolean("closeInviteCard", true).apply();
        }

        inviteCardClosed = true;
    }

    private void closeReinviteCard() {
        inviteLayout.removeAllViews();
        // The popup is created on first use and then reused; unlike the invite hint, it is shown
        // on every close.
        if (reinviteCardPopup == null) {
            reinviteCardPopup = new PopupWindow(View.inflate(getSafeActivity(), R.layout.close_reinvite_spouse_popup, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            reinviteCardPopup.setTouchable(false);
        }
        showPopupAt(reinviteCardPopup);
        userPrefs.edit().putBoolean("closeReinviteCard", true).apply();
    }

    private void showPopupAt(final PopupWindow popup) {
        // Scrolls the content to the top so the spouse icon, the popup's anchor, is on screen.
        scrollContent.post(new Runnable() {
            @Override
            public void run() {
                scrollContent.fullScroll(View.FOCUS_UP);
            }
        });
        // Runs 250 ms later, after the scroll posted above has been queued first. With TOP|RIGHT
        // gravity, x is measured from the right edge: for a width of 1080, an icon centre of 900
        // and 22 dp equal to 66 px, x is 1080 - 900 - 66 = 114, and y is just below the icon.
        spouseIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect iconRect = new Rect();
                spouseIcon.getGlobalVisibleRect(iconRect);
                int x = getView().getWidth() - iconRect.centerX() - DensityUtil.dpToPx(getSafeActivity(), 22.0F);
                int y = iconRect.top + spouseIcon.getHeight();
                popup.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, x, y);
                animatePopupIn(popup);
            }
        }, 250);
    }

    private void animatePopupIn(final PopupWindow popup) {
        final ViewGroup content = (ViewGroup) popup.getContentView();
        // Posted so the content has been laid out and getWidth returns its real width for the
        // pivot.
        content.post(new Runnable() {
            @Override
            public void run() {
                // The pivot at the top-right corner makes the popup grow from the corner nearest
                // the icon.
                content.setPivotX(content.getWidth());
                content.setPivotY(0);
                // Moves the first child 10 px down and back again without end, every 600 ms, and
                // starts only after the overshooting scale-in has finished.
                final ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(content.getChildAt(0), "translationY", 10);
                floatAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                floatAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                floatAnimator.setDuration(600);
                floatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                AnimatorSet scaleSet = new AnimatorSet();
                scaleSet.playTogether(ObjectAnimator.ofFloat(content, "scaleX", 0, 1), ObjectAnimator.ofFloat(content, "scaleY", 0, 1));
                scaleSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        floatAnimator.start();
                    }
                });
                scaleSet.setInterpolator(new OvershootInterpolator());
                scaleSet.start();
            }
        });
    }

    private void dismissPopup(final PopupWindow popup) {
        // The popup shrinks to nothing first and is dismissed only when the shrink ends, so it
        // stays open while the animation runs.
        popup.getContentView().animate().scaleX(0).scaleY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popup.dismiss();
            }
        }).start();
    }

    /**
     * Called on the main thread. A successful event always redraws the spouse card, but data tied
     * to the group reloads only when the id differs from the stored one; a missing stored group
     * counts as -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupMineEvent(ResultTypes.CustomerGroupResult event) {
        MiniCustomerGroup group = event.group;
        if (event.isSuccess()) {
            updateSpouseCard(group);
            int oldGroupId = customerGroup == null ? -1 : customerGroup.getId();
            // For example, with no stored group and an event for group 42, 42 differs from -1, so
            // the group is stored and tasks, guests and the cash gift account reload. An event
            // with the same id changes none of these.
            if (group != null && group.getId() != oldGroupId) {
                customerGroup = group;
                loadTodoTasks();
                loadGuestIndex();
                loadCashGiftAccount();
                // customerGroup is set by now, so a replayed openWeddingTasks or
                // openGuestManagement opens its screen, and the slot is then reset to -1.
                switch (pendingAction) {
                    case PENDING_TASK_TODO:
                        openWeddingTasks();
                        pendingAction = -1;
                        break;
                    case PENDING_TASK_GUEST:
                        openGuestManagement();
                        pendingAction = -1;
                        break;
                }
            }
        }
    }
}
