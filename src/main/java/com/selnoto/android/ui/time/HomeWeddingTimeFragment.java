/*
 * Shows a couple's shared timeline screen: a header with both avatars, record counts, today's date
 * and two flipping anniversary strips, above a swipe-refresh list of moments, posts, costs, tasks
 * and month dividers. Loading runs as a chain of event-bus replies: onResume, reload or perform
 * asks for group membership, a joined member triggers loadTimeLover, and the lover result repaints
 * the header and refreshes the list. The list's refresh handler then requests record pages and the
 * latest moment. The handlers and adapters share the lover, customerGroupMember and timeItems
 * fields, so rows always draw from whatever the last event stored. A Handler re-posts itself every
 * minute to re-bind the first record while the fragment is shown.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.BooleanEvent;
import com.selnoto.android.api.result.IntEvent;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.ActionCallback;
import com.selnoto.android.component.ItemViewFactory;
import com.selnoto.android.component.OnCountsLoadedListener;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.model.TimeItem;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.TimeCategorySelector;
import com.selnoto.android.widget.dialog.TimeDialog;
import com.selnoto.android.widget.dialog.TimeMorePopup;
import com.selnoto.android.widget.dialog.TimePhotoSourceSelector;
import com.selnoto.android.widget.popup.CommentMenuDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniTimeComment;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeLoverAnniversary;
import com.selnoto.common.mini.domain.MiniTimeMoment;
import com.selnoto.common.mini.domain.MiniTimePost;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the bound header and footer clicks through onClick, reloads membership and the
 * notification dot through ActionCallback.perform, and receives unread counts through
 * onCountsLoaded.
 */
public class HomeWeddingTimeFragment extends BaseFragment implements View.OnClickListener, ActionCallback, OnCountsLoadedListener {

    @BindView(R.id.view_empty)
    View emptyView;

    @BindView(R.id.view_not_bind)
    View notBindView;

    @BindView(R.id.view_network_error)
    View networkErrorView;

    @BindView(R.id.rv_timeline)
    SwipeRefreshRecyclerView timelineRV;

    @BindView(R.id.cl_root)
    CoordinatorLayout rootCL;

    @BindView(R.id.iv_avatar_left)
    ImageView avatarLeftIV;

    @BindView(R.id.tv_name_left)
    TextView nameLeftTV;

    @BindView(R.id.tv_count_left)
    TextView countLeftTV;

    @BindView(R.id.iv_avatar_right)
    ImageView avatarRightIV;

    @BindView(R.id.tv_name_right)
    TextView nameRightTV;

    @BindView(R.id.tv_count_right)
    TextView countRightTV;

    @BindView(R.id.tv_date)
    TextView dateTV;

    @BindView(R.id.rl_reply_moment)
    RelativeLayout momentReplyRL;

    @BindView(R.id.iv_photo)
    NetworkDraweeView momentPhotoIV;

    @BindView(R.id.tv_location)
    TextView momentLocationTV;

    @BindView(R.id.tv_content)
    TextView momentContentTV;

    @BindView(R.id.rl_content)
    RelativeLayout momentContentRL;

    @BindView(R.id.tv_date_time)
    TextView momentTimeTV;

    @BindView(R.id.iv_moment)
    ImageView momentIV;

    @BindView(R.id.btn_new_time_record)
    TextView btnNewTime;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view fields
     * must not be used after that.
     */
    private Unbinder unbinder;
    /**
     * Shown at creation, on reload and before a moment check; dismissed by the record, error,
     * unbound, lover-result and moment handlers.
     */
    private LoadingDialog loadingDialog;
    private TimeCategorySelector categorySelector;
    /**
     * Backing list handed to TimelineAdapter's super constructor, so handlers change it in place
     * and then notify the adapter; reassigning it would leave the adapter drawing the old list.
     */
    private List<TimeItem> timeItems;
    /**
     * Stored only when the membership result reports a joined status; null means not joined, which
     * isNotJoined turns into opening the invite screen.
     */
    private MiniCustomerGroupMember customerGroupMember;
    /**
     * Null before the first lover result and again after showNotBind; replaced by lover results
     * and by the activity result carrying miniTimeLover.
     */
    private MiniTimeLover lover;
    private TimeMorePopup moreDialog;
    /**
     * Main-thread Handler that carries the one-minute refresh loop; its queue is cleared when the
     * fragment is hidden, its view is destroyed or the fragment is destroyed.
     */
    private Handler handler;
    /**
     * Adapter position of the post whose reply button was last tapped, read back when the reply
     * activity returns to decide which post gets the new comment.
     */
    private int replyPosition;

    /**
     * Texts drawn by anniversaryFP through AnniversaryAdapter; updateLoverInfo rebuilds it and
     * showNotBind empties it.
     */
    private List<String> anniversaries;
    /**
     * Texts drawn by anniversaryTipsFP through AnniversaryTipsAdapter; showNotBind replaces its
     * contents with one fixed line.
     */
    private List<String> anniversaryTips;

    @BindView(R.id.flipper_anniversary)
    NoticeFlipper anniversaryFP;

    @BindView(R.id.flipper_anniversary_tips)
    NoticeFlipper anniversaryTipsFP;

    /**
     * Request codes matched in onActivityResult: a new-moment result is accepted and ignored, a
     * reply result appends a comment, and an edit result patches or reloads the first list item.
     */
    private final int requestCodeNewMoment = 1000;
    private final int requestCodeReplyComment = 1005;
    private final int requestCodeEditMoment = 1006;

    /**
     * Binds the views before setupViews, which reads the bound flippers and list, and registers on
     * the bus so the subscribers below receive API replies. Nothing is requested here; the dialog
     * stays up until a result handler dismisses it, and onResume sends the first membership
     * request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_wedding_time, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        setupViews();
        loadingDialog.show();
        return view;
    }

    /**
     * Creates the three lists before the adapters that read them, sets up the list's bottom space
     * and end view, connects pull-to-refresh and load-more to the record API, and starts the
     * one-minute loop.
     */
    private void setupViews() {
        loadingDialog = new LoadingDialog(getSafeActivity());
        timeItems = new ArrayList<>();
        anniversaries = new ArrayList<>();
        anniversaryTips = new ArrayList<>();
        anniversaryFP.setAdapter(new AnniversaryAdapter());
        anniversaryTipsFP.setAdapter(new AnniversaryTipsAdapter());
        handler = new Handler();
        dateTV.setText(TimeLineUtils.getTodayWithWeekday());
        // Leaves 120dp of scrollable space below the last item; with clipping turned off, items
        // still draw inside that space while they scroll.
        timelineRV.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dipToPx(120));
        timelineRV.getRecyclerView().setClipToPadding(false);
        // The end view is inflated once here; updateLoverInfo later finds tv_end inside it and
        // writes the start date there.
        timelineRV.setEndView(LayoutInflater.from(getSafeActivity()).inflate(R.layout.time_line_end_view, timelineRV.getRecyclerView(), false));
        timelineRV.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        timelineRV.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefreshRequested() {
                // A refresh always asks for page 1, which the record handler treats as a full
                // reload, and also re-checks the latest moment with false, where the iv_moment
                // click passes true after showing the dialog.
                ApiRequests.loadTimeRecords(lover.getId(), 1);
                ApiRequests.loadTimeMoment(lover.getId(), false);
            }

            @Override
            public void onLoadMore(int page) {
                // The record handler treats any requestId above 1 as an extra page and appends it
                // rather than clearing the list.
                ApiRequests.loadTimeRecords(lover.getId(), page);
            }
        });
        timelineRV.setAdapter(new TimelineAdapter());

        // First start of the loop; onHiddenChanged starts it again after a hide has cleared it.
        scheduleRefresh();
    }

    /**
     * Hiding removes every queued callback, which stops the loop; showing again stops any fling
     * and posts a fresh loop. Each show adds a loop, so two loops would run if a show arrived
     * without a hide before it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            handler.removeCallbacksAndMessages(null);
        } else {
            // 停止滚动
            timelineRV.getRecyclerView().stopScroll();
            // 重启定时
            scheduleRefresh();
        }
    }

    /**
     * Posts a one-shot runnable 60000 ms ahead that does its work and then posts the next one.
     * Only one chain exists as long as every new start follows a removeCallbacksAndMessages(null).
     */
    private void scheduleRefresh() {
        // 每分钟检查一次最新记录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLatestRecord();
                scheduleRefresh();
            }
        }, 60000);
    }

    /**
     * Does nothing while the list is empty; otherwise sends the first item's id together with the
     * lover id. showNotBind and showNetworkError both clear timeItems, so the empty check also
     * keeps this from running against a list left over from a dropped lover.
     */
    private void refreshLatestRecord() {
        if (timeItems != null && timeItems.size() > 0) {
            ApiRequests.bindToLover(timeItems.get(0).id, lover.getId());
        }
    }

    /**
     * Each resume while logged in re-requests membership, which reruns the whole chain down to the
     * timeline, and redraws the dot from the cached counts without waiting for new ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 停止滚动
        timelineRV.getRecyclerView().stopScroll();
        // 刷新家庭组信息
        if (DalneLixApplicationLike.isLogin()) {
            // 刷新家庭组
            ApiRequests.loadCustomerGroupMembers();
            // 更新通知红点
            updateNotifyDot();
        }
    }

    /**
     * Fills the reply banner from replyMoment, which must be set before the call, then posts
     * BooleanEvent(false); hideMomentReply posts true, so other subscribers can tell whether the
     * banner is up.
     */
    private void showMomentReply() {
        momentPhotoIV.setImageUrl(replyMoment.getImageFileName());
        momentLocationTV.setText(replyMoment.getAddress());
        momentContentTV.setText(replyMoment.getContent());
        momentTimeTV.setText(TimeLineUtils.formatDateTime(replyMoment.getDate()));
        momentReplyRL.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new BooleanEvent(false));
    }

    private void hideMomentReply() {
        momentReplyRL.setVisibility(View.GONE);
        EventBus.getDefault().post(new BooleanEvent(true));
        momentPhotoIV.setImageUrl("");
    }

    /**
     * 是否是未回复的对方日记
     */
    private boolean isPendingPartnerMoment(MiniTimeMoment moment) {
        // True only when the moment has no reply date and its creator id differs from the
        // logged-in user's id; a moment the current user wrote never counts here.
        return moment.getReplyDate() == null && moment.getCid() != DalneLixApplicationLike.user.getId();
    }

    /**
     * 一天内未回复
     */
    private boolean isRecentUnreplied(MiniTimeMoment moment) {
        // Counts the hours from creation to now, e.g. an unreplied moment created 23 hours ago
        // gives true and one created 25 hours ago gives false. The creator is not checked here.
        return moment.getReplyDate() == null && TimeLineUtils.hoursBetween(moment.getCreateTime(), new Date()) < 24;
    }

    /**
     * Repaints the whole header from lover, which must be non-null, and rebuilds both flipper
     * lists; the row rendering reads lover as well, so callers follow this with a list refresh or
     * notify.
     */
    private void updateLoverInfo() {
        dateTV.setText(TimeLineUtils.getTodayWithWeekday());

        // 更新头像
        GlideApp.with(getSafeActivity())
                .load(lover.getCustomerLoverHeadImageFileName())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.avatar_default)
                .into(avatarLeftIV);
        GlideApp.with(getSafeActivity())
                .load(lover.getCustomerHeadImageFileName())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.avatar_default)
                .into(avatarRightIV);

        // 更新名称
        nameLeftTV.setText(TextUtils.isEmpty(lover.getLoverRemark()) ? lover.getCustomerLoverName() : lover.getLoverRemark());

        // 更新时光统计
        countLeftTV.setText(lover.getLoverRecordCount() + "条");
        countRightTV.setText(lover.getMyRecordCount() + "条");

        // 更新列表底部的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lover.getCreateTime());
        TextView endTV = (TextView) timelineRV.getEndView().findViewById(R.id.tv_end);
        // Calendar months start at zero, hence the +1 for both the number and the name, e.g. a
        // start date in March gives the year, 3 and getMonthName(3).
        endTV.setText(String.format("%d，%d %s\n开始了我们的结婚时光", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, DateUtils.getMonthName(calendar.get(Calendar.MONTH) + 1)));

        // Clearing first keeps repeated updates from duplicating entries. Empty texts are skipped
        // for each list on its own, so one anniversary can add a date but no tip and the two
        // strips can hold different counts.
        anniversaries.clear();
        anniversaryTips.clear();

        // A null anniversary list leaves both strips empty.
        if (lover.getAnniversaries() != null) {
            for (MiniTimeLoverAnniversary anniversary : lover.getAnniversaries()) {
                if (!TextUtils.isEmpty(anniversary.getAnniversary())) {
                    anniversaries.add(anniversary.getAnniversary());
                }
                if (!TextUtils.isEmpty(anniversary.getTips())) {
                    anniversaryTips.add(anniversary.getTips());
                }
            }
        }

        // The flippers read the lists at call time, so refresh must follow the rebuild.
        anniversaryFP.refresh();
        anniversaryTipsFP.refresh();

        // Only a single entry stands still; zero or several entries start flipping.
        if (anniversaries.size() == 1) {
            anniversaryFP.stopFlipping();
        } else {
            anniversaryFP.startFlipping();
        }

        if (anniversaryTips.size() == 1) {
            anniversaryTipsFP.stopFlipping();
        } else {
            anniversaryTipsFP.startFlipping();
        }
    }

    /**
     * Clears the list data and shows only the error view. Lover and membership are kept;
     * btn_reload restarts from the membership request.
     */
    private void showNetworkError() {
        loadingDialog.dismiss();
        timeItems.clear();
        timelineRV.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        timelineRV.setVisibility(View.GONE);
        notBindView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets to the unbound state: drops membership and lover, empties the list and anniversaries,
     * blanks the left name and both counts, and shows one fixed tip that does not flip.
     */
    private void showNotBind() {
        loadingDialog.dismiss();
        customerGroupMember = null;
        lover = null;
        emptyView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        timelineRV.setVisibility(View.GONE);
        timeItems.clear();
        timelineRV.getAdapter().notifyDataSetChanged();
        notBindView.setVisibility(View.VISIBLE);
        avatarLeftIV.setImageResource(R.drawable.avatar_default);
        nameLeftTV.setText("");
        countLeftTV.setText("");
        countRightTV.setText("");
        anniversaryTips.clear();
        anniversaryTips.add("一个人也挺好的，就是有时觉得缺点什么");
        anniversaryTipsFP.refresh();
        anniversaryTipsFP.stopFlipping();
        anniversaries.clear();
        anniversaryFP.refresh();
    }

    private boolean isNotJoined(MiniCustomerGroupMember customerGroupMember) {
        // True for a null member or any status other than joined; equals is called on the status,
        // so a non-null member must carry a non-null status.
        return !(customerGroupMember != null && customerGroupMember.getStatus().equals("joined"));
    }

    @OnClick({2131692055, 2131689687, 2131692056, 2131692059, 2131692060, 2131691326, 2131692062, 2131692296})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // The popup is built once and reused, and setTimeLover runs on every open because
                // lover may have changed since it was built.
                if (moreDialog == null) {
                    moreDialog = new TimeMorePopup(getSafeActivity(), rootCL, lover);
                }
                moreDialog.setTimeLover(lover);
                moreDialog.showAtBottom();
                break;
            case R.id.btn_reload:
                loadingDialog.show();
                // Restarts the chain from membership, which ends in a list refresh or in the
                // unbound or error view.
                ApiRequests.loadCustomerGroupMembers();
                break;
            case R.id.home_footer_wedding_time_post:
            case R.id.tv_create_first_time:
                if (isNotJoined(customerGroupMember)) {
                    InviteSpouseActivity.start(getSafeActivity());
                } else {
                    // The selector is created once with the lover current at that moment and
                    // reused on later taps.
                    if (categorySelector == null) {
                        categorySelector = new TimeCategorySelector(getSafeActivity(), lover);
                    }
                    categorySelector.show();
                }
                break;
            case R.id.tv_reply:
                // Offers camera and album sources with the background animation off, unlike the
                // selector opened after a moment check.
                new TimePhotoSourceSelector(getSafeActivity()).addSource(TimePhotoSource.Camera).addSource(TimePhotoSource.PhotoAlbum).setAnimateBackground(false).show();
                break;
            case R.id.iv_mine:
                if (isNotJoined(customerGroupMember)) {
                    InviteSpouseActivity.start(getSafeActivity());
                } else if (lover != null) {
                    TimeInfoActivity.start(getSafeActivity(), lover);
                }
                break;
            case R.id.iv_notify:
                IntentNavigator.openNotifications(getSafeActivity());
                break;
            case R.id.iv_moment:
                if (isNotJoined(customerGroupMember)) {
                    InviteSpouseActivity.start(getSafeActivity());
                } else {
                    // Shows the dialog and asks for the latest moment with true;
                    // onExistNotReplyEvent dismisses the dialog and opens the photo selector when
                    // result.success is set and the moment button ends up enabled.
                    loadingDialog.show();
                    ApiRequests.loadTimeMoment(lover.getId(), true);
                }
                break;
            case R.id.view_not_bind:
                InviteSpouseActivity.start(getSafeActivity());
                break;
            case R.id.btn_new_time_record:
                // A page-1 refresh also hides this button and reloads the lover, because the
                // record handler does both when it finds the button visible.
                timelineRV.refresh();
                break;
            case R.id.tv_to_ramble:
                TimeRambleActivity.start(getSafeActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Their OK results are accepted and ignored in onActivityResult.
     */
    public static final int REQUEST_CODE_ANNIVERSARY_SET = 1003;
    public static final int REQUEST_CODE_ANNIVERSARY_TIPS_SET = 1004;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled result leaves everything, including replyMoment,
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ANNIVERSARY_SET:
                case REQUEST_CODE_ANNIVERSARY_TIPS_SET:
                case requestCodeNewMoment:
                    break;
                case 60001:
                case 60002:
                    // 拿到照片后发布或回复日记
                    if (replyMoment == null) {
                        // Create passes 1000, the same value as requestCodeNewMoment, so its OK
                        // result falls into the ignored case; a reply uses requestCodeEditMoment
                        // so the returned moment can patch the list.
                        TimeMomentPostActivity.startCreate(getSafeActivity(), lover.getId(), data.getData(), 1000);
                    } else {
                        TimeMomentPostActivity.startReply(getSafeActivity(), replyMoment.getId(), data.getData(), requestCodeEditMoment);
                    }
                    break;
                case requestCodeReplyComment:
                    // replyPosition was stored when the reply button was tapped; the returned
                    // comment is appended to that post's list, which is created first if missing,
                    // and only that row is rebound.
                    MiniTimePost timePost = timeItems.get(replyPosition).post;
                    if (timePost.getTimeComments() == null) {
                        timePost.setTimeComments(new ArrayList<MiniTimeComment>());
                    }
                    timePost.getTimeComments().add((MiniTimeComment) data.getSerializableExtra("comment"));
                    timelineRV.getAdapter().notifyItemChanged(replyPosition);
                    break;
                case requestCodeEditMoment:
                    MiniTimeMoment timeMoment = (MiniTimeMoment) data.getSerializableExtra("moment");
                    // Only the first list item is compared: when it is a moment with the same id
                    // it is replaced and row 0 rebound, otherwise the list reloads from page 1.
                    // Either way the banner is hidden and replyMoment cleared, so the next picked
                    // photo creates a new moment.
                    TimeItem first = timeItems.get(0);
                    if (first.type.equals(TimeItem.Type.Moment) && first.moment.getId() == timeMoment.getId()) {
                        first.moment = timeMoment;
                        timelineRV.getAdapter().notifyItemChanged(0);
                    } else {
                        //重新加载第一条数据
                        timelineRV.refresh();
                    }
                    hideMomentReply();
                    replyMoment = null;
                    break;
                case 1010:
                    // The extra replaces lover only when it really is a MiniTimeLover. The header
                    // is repainted and every row rebound, since post, cost, task and moment rows
                    // all read lover names.
                    if (data.getSerializableExtra("miniTimeLover") instanceof MiniTimeLover) {
                        lover = (MiniTimeLover) data.getSerializableExtra("miniTimeLover");
                        updateLoverInfo();
                        timelineRV.getAdapter().notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void perform() {
        // Reloads membership, which cascades to the lover and the timeline, and redraws the dot
        // from the cached counts.
        ApiRequests.loadCustomerGroupMembers();
        updateNotifyDot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop before unbinding so no queued refresh outlives the view, and unregisters
        // to match the register in onCreateView, which runs again if the view is rebuilt.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the queue once more; when onDestroyView already did so this has no effect.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onTimePost(IntEvent intEvent) {
        if (timeItems.isEmpty()) {
            timelineRV.refresh();
        } else {
            if (intEvent.value == 2) {
                ApiRequests.loadTimeMoment(lover.getId(), false);
            }
            btnNewTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cache holding at most the one key copied by onCountsLoaded; as a field initialiser it keeps
     * its value when the view is rebuilt.
     */
    private Map<String, Integer> unreadCounts = new HashMap<>();

    @BindView(R.id.iv_notify_dot)
    ImageView notifyDotIV;

    @Override
    public void onCountsLoaded(Map<String, Integer> counts) {
        // Updates only when the incoming map carries the key; a map without it keeps the old
        // count, e.g. {WeddingTimeMessage=3} followed by {} still shows the dot.
        if (counts.containsKey("WeddingTimeMessage")) {
            unreadCounts.clear();
            unreadCounts.put("WeddingTimeMessage", counts.get("WeddingTimeMessage"));
        }
        updateNotifyDot();
    }

    private void updateNotifyDot() {
        // The dot shows only for a cached count above zero; the null check on notifyDotIV covers
        // calls that arrive while no view is bound, since ButterKnife clears bound fields on
        // unbind.
        boolean show = unreadCounts.containsKey("WeddingTimeMessage") && unreadCounts.get("WeddingTimeMessage") > 0;
        if (notifyDotIV != null) {
            notifyDotIV.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerGroupEvent(ResultTypes.CustomerGroupMemberResult customerGroupMember) {
        if (customerGroupMember.hasError()) {
            showNetworkError();
        } else {
            MiniCustomerGroupMember member = customerGroupMember.member;
            if (isNotJoined(customerGroupMember.member)) {
                showNotBind();
            } else {
                this.customerGroupMember = member;
                ApiRequests.loadTimeLover();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerGroupEvent(ResultTypes.TimeRecordListResult timeRecordList) {
        if (timeRecordList.hasError()) {
            if (timeRecordList.requestId == 1) {
                timelineRV.finishRefresh(false);
                showNetworkError();
            } else {
                timelineRV.finishLoadMore(false);
            }
        } else {
            int requestId = timeRecordList.requestId;
            List<MiniTimeRecord> records = timeRecordList.records;
            loadingDialog.dismiss();
            if (requestId == 1) {//刷新
                timeItems.clear();
                if (btnNewTime.getVisibility() == View.VISIBLE) {
                    btnNewTime.setVisibility(View.GONE);
                    //刷新lover
                    ApiRequests.loadTimeLover();
                }
                if (records != null && !records.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    notBindView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                    timelineRV.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    notBindView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                    timelineRV.setVisibility(View.GONE);
                }
            }
            // Taken before merging: for a page it points at the old last row, the only row rebound
            // when mergeRecords reports a change. After a refresh it is -1 and unused.
            int lastIndex = timeItems.size() - 1;
            // A null page is treated as empty, so the merge runs and an empty page marks the end
            // of loading.
            if (records == null) {
                records = new ArrayList<>();
            }
            boolean changed = TimeLineUtils.mergeRecords(timeItems, records);
            if (requestId > 1) {//翻页
                //没有更多数据
                if (records.isEmpty()) {
                    timelineRV.markLoadEnd();
                } else {
                    timelineRV.finishLoadMore(true);
                }
                if (changed) {
                    timelineRV.getAdapter().notifyItemChanged(lastIndex);
                }
            } else {//刷新
                // Refreshes end successfully even when the page was empty, since the empty view
                // has already been chosen above.
                timelineRV.finishRefresh(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTimeLoverEvent(ResultTypes.LoverDetailResult result) {
        if (result.hasError()) {
            showNetworkError();
        } else if (result.lover == null) {//未绑定
            ApiRequests.refreshTimeLover();
        } else {
            if (lover != null && lover.getCid() == result.lover.getCid() && !timeItems.isEmpty()) {
                //如果关系没有变，不需要重新加载记录
                lover = result.lover;
                updateLoverInfo();
                ApiRequests.loadTimeMoment(lover.getId(), false);
            } else {
                lover = result.lover;
                updateLoverInfo();
                //刷新记录
                timelineRV.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateTimeLoverEvent(ResultTypes.LoverResult result) {
        if (result.hasError()) {
            showNetworkError();
        } else {
            lover = result.lover;
            if (lover != null) {
                updateLoverInfo();
                //刷新记录
                timelineRV.refresh();
            } else {
                loadingDialog.dismiss();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTimeRecordEvent(ResultTypes.SuccessResult result) {
        if (result.success) {
            btnNewTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Partner moment waiting for the user's reply; set only in onExistNotReplyEvent and cleared
     * there or after an edit result. While it is non-null, a picked photo starts the reply flow
     * instead of a new moment.
     */
    private MiniTimeMoment replyMoment;// 待回复的日记

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExistNotReplyEvent(ResultTypes.TimeMomentResult result) {
        // replyMoment is reset first. No moment enables the button; a partner's unreplied moment
        // becomes the reply target and opens the banner; an unreplied moment under 24 hours old
        // disables the button; anything else enables it. The partner check runs first, so the
        // 24-hour rule applies only to the user's own moments.
        if (result.isSuccess()) {
            replyMoment = null;
            if (result.moment == null) {// 可以上传时光录日记
                momentIV.setEnabled(true);
            } else {
                if (isPendingPartnerMoment(result.moment)) {
                    replyMoment = result.moment;
                    showMomentReply();
                } else if (isRecentUnreplied(result.moment)) {//一天内未回复
                    momentIV.setEnabled(false);
                    hideMomentReply();
                } else {
                    momentIV.setEnabled(true);
                    hideMomentReply();
                }
            }
            // With result.success set, the dialog is dismissed and the photo selector opens only
            // if the button ended up enabled.
            if (result.success) {//操作
                loadingDialog.dismiss();
                if (momentIV.isEnabled()) {
                    new TimePhotoSourceSelector(getSafeActivity()).addSource(TimePhotoSource.Camera).addSource(TimePhotoSource.PhotoAlbum).show();
                }
            }
        } else {
            // A failed check still dismisses the dialog when the success flag is set, leaving
            // replyMoment and the button as they were.
            if (result.success) {//操作
                loadingDialog.dismiss();
            }
        }
    }

    @OnTouch(R.id.view_touch_mask)
    public boolean handleMaskTouch() {
        return true;
    }

    /**
     * Gives anniversaryTipsFP one inflated TextView per tip, reading the shared list each call, so
     * the flipper needs refresh after the list changes.
     */
    private class AnniversaryTipsAdapter extends ItemViewFactory {
        @Override
        public int getItemCount() {
            return anniversaryTips.size();
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            TextView textView = (TextView) LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_header_anniversary_tips, parent, false);
            textView.setText(anniversaryTips.get(position));
            return textView;
        }
    }

    /**
     * Same as the tips adapter but for anniversary texts, shown through anniversaryFP.
     */
    private class AnniversaryAdapter extends ItemViewFactory {
        @Override
        public int getItemCount() {
            return anniversaries.size();
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            TextView textView = (TextView) LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_header_anniversary, parent, false);
            textView.setText(anniversaries.get(position));
            return textView;
        }
    }

    /**
     * Draws timeItems with five layouts chosen by TimeItem.type; bindItem switches on
     * holder.position and compares it with the same constants getItemType returns.
     */
    private class TimelineAdapter extends BaseRecyclerAdapter<TimeItem> {
        private final int VIEW_TYPE_MOMENT = 1;
        private final int VIEW_TYPE_POST = 2;
        private final int VIEW_TYPE_COST = 3;
        private final int VIEW_TYPE_TASK = 4;
        private final int VIEW_TYPE_DATE_DIVIDER = 5;

        public TimelineAdapter() {
            // Uses the fragment's timeItems list, so each change the fragment makes shows up here
            // after a notify call.
            super(getSafeActivity(), timeItems);
        }

        @Override
        public void bindItem(ItemViewHolder holder, TimeItem item, final int position) {
            // Margins are edited in place; each sided branch sets both margins because a holder
            // can be reused between own and partner items.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            switch (holder.position) {
                case VIEW_TYPE_DATE_DIVIDER:
                    holder.getTextView(R.id.tv_month).setText(item.content);
                    break;
                case VIEW_TYPE_POST:
                    // Own posts get the right bubble, the name 我 and a 30dp left margin; partner
                    // posts get the left bubble, a 30dp right margin and the remark, or the
                    // partner name when the remark is null.
                    if (item.post.getCid() == DalneLixApplicationLike.user.getId()) {
                        ViewUtils.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_time_msg_right);
                        holder.getTextView(R.id.tv_name).setText("我");
                        marginLayoutParams.leftMargin = DensityUtil.dipToPx(30);
                        marginLayoutParams.rightMargin = 0;
                    } else {
                        ViewUtils.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_time_msg_left);
                        holder.getTextView(R.id.tv_name).setText(lover.getLoverRemark() == null ? lover.getCustomerLoverName() : lover.getLoverRemark());
                        marginLayoutParams.rightMargin = DensityUtil.dipToPx(30);
                        marginLayoutParams.leftMargin = 0;
                    }
                    holder.getTextView(R.id.tv_content).setText(item.post.getContent());
                    holder.getTextView(R.id.tv_time).setText(TimeLineUtils.formatRelativeDate(item.post.getCreateTime()));

                    // With no mood the emotion icon is hidden; otherwise getEmojiResId picks its
                    // image.
                    if (TextUtils.isEmpty(item.post.getMood())) {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.GONE);
                    } else {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.iv_emotion).setImageResource(TimeLineUtils.getEmojiResId(item.post.getMood()));
                    }
                    GridViewForScrollView gv_photos = (GridViewForScrollView) holder.getView(R.id.gv_photos);
                    NetworkDraweeView iv_photo = (NetworkDraweeView) holder.getView(R.id.iv_photo);
                    // No images hides both views; one image uses the single view; several use the
                    // grid, whose taps open the gallery at the tapped index.
                    if (item.post.getImages() == null || item.post.getImages().isEmpty()) {
                        iv_photo.setVisibility(View.GONE);
                        gv_photos.setVisibility(View.GONE);
                    } else {
                        if (item.post.getImages().size() > 1) {
                            iv_photo.setVisibility(View.GONE);
                            gv_photos.setVisibility(View.VISIBLE);
                            gv_photos.setAdapter(new PhotoGridAdapter(getSafeActivity(), item.post.getImages()));
                            gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    ImageDetailActivity.startWithImages(context, item.post.getImages(), position);
                                }
                            });
                        } else {
                            iv_photo.setVisibility(View.VISIBLE);
                            gv_photos.setVisibility(View.GONE);
                            // The single photo requests the 1200 suffix, and unlike moment photos
                            // the tap also opens this suffixed URL.
                            String image = item.post.getImages().get(0).getUrl() + "?imageView2/0/w/1200/h/1200";
                            iv_photo.setImageUrl(image);
                            bindImageClick(iv_photo, image);
                        }
                    }
                    TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
                    // Delete shows only for items whose cid matches the user; the listener is set
                    // either way, but a hidden view receives no taps.
                    tv_delete.setVisibility(item.cid == DalneLixApplicationLike.user.getId() ? View.VISIBLE : View.GONE);
                    tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimeDialog(getSafeActivity()).setTitle("确定删除这条时光吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("id", item.post.getId());
                                    HttpClient.getInstance().post(ApiUrls.timePostDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            if (aBoolean) {
                                                // The index is looked up again because the list may
                                                // have changed since binding; when the item is no
                                                // longer found nothing is removed.
                                                int itemIndex = timeItems.indexOf(item);
                                                if (itemIndex >= 0) {
                                                    timeItems.remove(itemIndex);
                                                    timelineRV.getAdapter().notifyItemRemoved(itemIndex);
                                                    timelineRV.getAdapter().notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                    );
                                }
                            }).show();
                        }
                    });
                    holder.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Stores the position at bind time; onActivityResult uses it to find
                            // the post that receives the returned comment.
                            replyPosition = position;
                            TimeMessageReplyActivity.start(getSafeActivity(), item.post.getId(), requestCodeReplyComment);
                        }
                    });
                    final LinearLayout ll_comments = (LinearLayout) holder.getView(R.id.ll_comments);
                    // Comment rows are rebuilt on every bind, which clears rows left behind by a
                    // reused holder.
                    ll_comments.removeAllViews();
                    if (item.post.getTimeComments() == null || item.post.getTimeComments().isEmpty()) {
                        ll_comments.setVisibility(View.GONE);
                    } else {
                        ll_comments.setVisibility(View.VISIBLE);
                        for (final MiniTimeComment timeComment : item.post.getTimeComments()) {
                            final View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_message_reply, ll_comments, false);
                            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                            // The user's own comments are labelled 我 and any other with the
                            // partner display name.
                            tv_name.setText(timeComment.getCid() == DalneLixApplicationLike.user.getId() ? "我：" : TimeLineUtils.getLoverDisplayName(lover) + "：");
                            ((TextView) view.findViewById(R.id.tv_content)).setText(timeComment.getContent());
                            view.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // Only the user's own comments open the delete menu, but the
                                    // long press is consumed in every case.
                                    if (timeComment.getCid() == DalneLixApplicationLike.user.getId()) {
                                        new CommentMenuDialog(getSafeActivity(), timelineRV, view, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("id", timeComment.getId());
                                                HttpClient.getInstance().post(ApiUrls.timePostCommentDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {
                                                        if (aBoolean) {
                                                            // On success both the row and the comment in the
                                                            // post's list are removed, so a later rebind does
                                                            // not bring the comment back.
                                                            ll_comments.removeView(view);
                                                            item.post.getTimeComments().remove(timeComment);
                                                        }
                                                    }
                                                });
                                            }
                                        }).show();
                                    }
                                    return true;
                                }
                            });
                            ll_comments.addView(view);
                        }
                    }
                    break;
                case VIEW_TYPE_COST:
                    // The container's first and last children are fixed parts of the layout;
                    // anything between them is an entry row from an earlier bind.
                    LinearLayout ll_container = (LinearLayout) holder.getView(R.id.ll_container);

                    ll_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeInfoActivity.start(getSafeActivity(), lover);
                        }
                    });
                    // Trims leftovers between the fixed ends, e.g. 5 children gives removeViews(1,
                    // 3), which drops indexes 1 to 3 and leaves 2.
                    if (ll_container.getChildCount() > 2) {
                        ll_container.removeViews(1, ll_container.getChildCount() - 2);
                    }
                    // Each cost is inserted at i + 1 so entries stay between the fixed ends in
                    // list order; every entry and the container open the info screen.
                    for (int i = 0; i < item.costs.size(); i++) {
                        final MiniTimeCost cost = item.costs.get(i);
                        View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_cost_inner_item_entry, ll_container, false);
                        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                        TextView tv_cost = (TextView) view.findViewById(R.id.tv_cost);
                        tv_content.setText(cost.getContent());
                        // Prefixes ￥ to the text from TimeLineUtils.formatCost.
                        tv_cost.setText("￥" + TimeLineUtils.formatCost(cost));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeInfoActivity.start(getSafeActivity(), lover);
                            }
                        });
                        ll_container.addView(view, i + 1);
                    }
                    // Side, creator and time come from the first cost only, so a cost item must
                    // hold at least one cost.
                    if (item.costs.get(0).getCid() == DalneLixApplicationLike.user.getId()) {
                        marginLayoutParams.leftMargin = DensityUtil.dipToPx(30);
                        marginLayoutParams.rightMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText("我");
                    } else {
                        marginLayoutParams.rightMargin = DensityUtil.dipToPx(30);
                        marginLayoutParams.leftMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText(TimeLineUtils.getLoverDisplayName(lover));
                    }
                    holder.getTextView(R.id.tv_create_time).setText(TimeLineUtils.formatRelativeDate(item.costs.get(0).getCreateTime()));
                    break;
                case VIEW_TYPE_TASK:
                    LinearLayout ll_container_task = (LinearLayout) holder.getView(R.id.ll_container);
                    // The same trimming as cost rows, keeping the first and last children of the
                    // task container.
                    if (ll_container_task.getChildCount() > 2) {
                        ll_container_task.removeViews(1, ll_container_task.getChildCount() - 2);
                    }
                    ll_container_task.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeInfoActivity.start(getSafeActivity(), lover);
                        }
                    });
                    for (int i = 0; i < item.tasks.size(); i++) {
                        final MiniTimeTask task = item.tasks.get(i);
                        View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_task_inner_item_entry, ll_container_task, false);
                        TextView tv_executor = (TextView) view.findViewById(R.id.tv_executor);
                        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                        // The finisher shows TA when it matches the member's customer id, 我 when
                        // it matches the user, and is hidden otherwise; customerGroupMember must
                        // be set, which holds once membership is joined.
                        if (task.getFinishCid() == customerGroupMember.getCustomerId()) {
                            tv_executor.setText("TA");
                        } else if (task.getFinishCid() == DalneLixApplicationLike.user.getId()) {
                            tv_executor.setText("我");
                        } else {
                            tv_executor.setVisibility(View.GONE);
                        }
                        tv_content.setText(task.getContent());
                        // A missing estimated time shows an empty date; otherwise the month and
                        // day are formatted with the MM月dd日 pattern.
                        tv_date.setText(task.getEstimatedFinishTime() == null ? "" : DateUtils.formatDate(task.getEstimatedFinishTime().getTime(), "MM月dd日"));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeInfoActivity.start(getSafeActivity(), lover);
                            }
                        });
                        ll_container_task.addView(view, i + 1);
                    }
                    // Side, creator and time come from the first task only, so a task item must
                    // hold at least one task.
                    if (item.tasks.get(0).getCid() == DalneLixApplicationLike.user.getId()) {
                        holder.getTextView(R.id.tv_creator).setText("我");
                        marginLayoutParams.leftMargin = DensityUtil.dipToPx(30);
                        marginLayoutParams.rightMargin = 0;
                    } else {
                        marginLayoutParams.leftMargin = 0;
                        marginLayoutParams.rightMargin = DensityUtil.dipToPx(30);
                        holder.getTextView(R.id.tv_creator).setText(TimeLineUtils.getLoverDisplayName(lover));
                    }
                    holder.getTextView(R.id.tv_create_time).setText(TimeLineUtils.formatRelativeDate(item.tasks.get(0).getCreateTime()));
                    break;
                case VIEW_TYPE_MOMENT:
                    // A moment row has a left and a right column: the sender's side shows the
                    // moment, and the other side shows the reply or a waiting state. Every branch
                    // sets visibility and enabled state on both sides because holders are reused.
                    final ImageView typeIV = holder.getImageView(R.id.iv_line);
                    final TextView nameLeftTV = (TextView) holder.getView(R.id.tv_name_left);
                    final TextView dateLeftTV = (TextView) holder.getView(R.id.tv_date_left);
                    final TextView replyLeftTV = (TextView) holder.getView(R.id.tv_waiting_reply_left);
                    final TextView addressLeftTV = (TextView) holder.getView(R.id.tv_location_left);
                    final NetworkDraweeView photoLeftIV = (NetworkDraweeView) holder.getView(R.id.iv_photo_left);
                    final TextView contentLeftTV = (TextView) holder.getView(R.id.tv_content_left);
                    final TextView timerLeftTV = (TextView) holder.getView(R.id.tv_count_down_left);

                    final TextView nameRightTV = (TextView) holder.getView(R.id.tv_name_right);
                    final TextView dateRightTV = (TextView) holder.getView(R.id.tv_date_right);
                    final TextView replyRightTV = (TextView) holder.getView(R.id.tv_waiting_reply_right);
                    final TextView addressRightTV = (TextView) holder.getView(R.id.tv_location_right);
                    final NetworkKeepDraweeView photoRightIV = (NetworkKeepDraweeView) holder.getView(R.id.iv_photo_right);
                    final TextView contentRightTV = (TextView) holder.getView(R.id.tv_content_right);
                    final TextView timerRightTV = (TextView) holder.getView(R.id.tv_count_down_right);
                    // When the right photo's bitmap is kept, images wider than 1.33:1 are shifted
                    // up by the height they leave unused, e.g. a 1200x600 bitmap (ratio 2.0) in a
                    // 400x300 view gives resizeHeight 200 and translationY -100; narrower images
                    // go back to 0.
                    photoRightIV.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
                        @Override
                        public void onImageKept(Bitmap bitmap) {
                            float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                            // 长图按照比例尺缩放
                            if (bitmapRatio > 1.33) {
                                int resizeHeight = (int) (photoRightIV.getWidth() / bitmapRatio);
                                photoRightIV.setTranslationY(-(photoRightIV.getHeight() - resizeHeight));
                            } else {
                                photoRightIV.setTranslationY(0);
                            }
                        }
                    });

                    // 重置两侧地址文字高度为包裹方式
                    TimeLineUtils.resetHeightToWrap(addressLeftTV);
                    // Both address views return to wrap height before syncHeights may equalise
                    // them again for a replied moment.
                    TimeLineUtils.resetHeightToWrap(addressRightTV);

                    // The left name is the partner's display name on every moment row, whoever
                    // sent it.
                    nameLeftTV.setText(TimeLineUtils.getLoverDisplayName(lover));

                    // 判断谁发送的消息
                    if (item.moment.getCid() == DalneLixApplicationLike.user.getId()) {
                        // 自己发送的
                        typeIV.setImageResource(R.drawable.img_time_moment_send_right);

                        // 显示日期
                        dateRightTV.setText(TimeLineUtils.formatRelativeDate(item.moment.getDate()));

                        // 显示地址
                        addressRightTV.setText(item.moment.getAddress());

                        // 显示图片
                        String image = item.moment.getImageFileName() + "?imageView2/0/w/800/h/800";
                        // The view loads an 800-suffixed URL while a tap opens the plain file
                        // name.
                        photoRightIV.setImageUrl(image);
                        bindImageClick(photoRightIV, item.moment.getImageFileName());

                        // 显示文字
                        contentRightTV.setText(item.moment.getContent());

                        // 判断是否有回复
                        if (item.moment.getReplyDate() != null) {
                            // 有回复

                            // 隐藏等待回复、显示回复内容等
                            replyLeftTV.setVisibility(View.GONE);
                            timerLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            addressLeftTV.setEnabled(true);

                            replyRightTV.setVisibility(View.GONE);
                            timerRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            addressRightTV.setEnabled(true);

                            // 左侧显示回复内容
                            dateLeftTV.setText(TimeLineUtils.formatRelativeDate(item.moment.getReplyDate()));
                            // The reply's address, image and text fill the left column, opposite
                            // the user's own moment.
                            addressLeftTV.setText(item.moment.getReplyAddress());
                            String replyImage = item.moment.getReplyImageFileName() + "?imageView2/0/w/800/h/800";
                            photoLeftIV.setImageUrl(replyImage);
                            bindImageClick(photoLeftIV, item.moment.getReplyImageFileName());
                            contentLeftTV.setText(item.moment.getReplyContent());

                            // 使高度一致
                            TimeLineUtils.syncHeights(addressLeftTV, addressRightTV);
                        } else {
                            // 无回复

                            // 隐藏日期等，布局填充
                            if (TimeLineUtils.isOlderThanDay(item.moment.getDate())) {
                                // After a day the partner side's waiting label and countdown are
                                // hidden; within the day both show, the countdown coming from
                                // getCancelCountdown.
                                replyLeftTV.setVisibility(View.GONE);
                                timerLeftTV.setVisibility(View.GONE);
                            } else {
                                replyLeftTV.setVisibility(View.VISIBLE);
                                timerLeftTV.setVisibility(View.VISIBLE);
                            }
                            contentLeftTV.setVisibility(View.GONE);
                            dateLeftTV.setEnabled(false);
                            addressLeftTV.setEnabled(false);

                            // 左侧等待回复
                            addressLeftTV.setText(item.moment.getAddress());
                            // Replaces the left photo and drops its click listener so a reused
                            // holder neither shows nor opens an earlier reply image.
                            photoLeftIV.setImageUrl("");
                            photoLeftIV.setOnClickListener(null);
                            timerLeftTV.setText(TimeLineUtils.getCancelCountdown(item.moment.getDate()));

                            // 右侧显示内容
                            replyRightTV.setVisibility(View.GONE);
                            timerRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            addressRightTV.setEnabled(true);

                        }
                    } else {
                        // 别人发送的
                        typeIV.setImageResource(R.drawable.img_time_moment_send_left);

                        // 显示日期
                        dateLeftTV.setText(TimeLineUtils.formatRelativeDate(item.moment.getDate()));

                        // 显示地址
                        addressLeftTV.setText(item.moment.getAddress());

                        // 显示图片
                        String image = item.moment.getImageFileName() + "?imageView2/0/w/800/h/800";
                        // Mirror of the own-moment branch: the partner's moment fills the left
                        // column and any reply goes on the right.
                        photoLeftIV.setImageUrl(image);
                        bindImageClick(photoLeftIV, item.moment.getImageFileName());

                        // 显示文字
                        contentLeftTV.setText(item.moment.getContent());

                        // 判断是否有回复
                        if (item.moment.getReplyDate() != null) {
                            // 有回复

                            // 隐藏等待回复、显示回复内容等
                            replyLeftTV.setVisibility(View.GONE);
                            timerLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            addressLeftTV.setEnabled(true);

                            replyRightTV.setVisibility(View.GONE);
                            timerRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            addressRightTV.setEnabled(true);

                            // 右侧显示回复内容
                            dateRightTV.setText(TimeLineUtils.formatRelativeDate(item.moment.getReplyDate()));
                            // The reply's address, image and text fill the right column, opposite
                            // the partner's moment.
                            addressRightTV.setText(item.moment.getReplyAddress());
                            String replyImage = item.moment.getReplyImageFileName() + "?imageView2/0/w/800/h/800";
                            photoRightIV.setImageUrl(replyImage);
                            bindImageClick(photoRightIV, item.moment.getReplyImageFileName());
                            contentRightTV.setText(item.moment.getReplyContent());

                            // 使高度一致
                            TimeLineUtils.syncHeights(addressLeftTV, addressRightTV);
                        } else {
                            // 无回复

                            // 隐藏日期等，布局填充
                            if (TimeLineUtils.isOlderThanDay(item.moment.getDate())) {
                                // After a day the user's side hides the waiting label and
                                // countdown; within the day both show and the countdown is written
                                // only in that case.
                                replyRightTV.setVisibility(View.GONE);
                                timerRightTV.setVisibility(View.GONE);
                            } else {
                                replyRightTV.setVisibility(View.VISIBLE);
                                timerRightTV.setVisibility(View.VISIBLE);
                                timerRightTV.setText(TimeLineUtils.getCancelCountdown(item.moment.getDate()));
                            }
                            contentRightTV.setVisibility(View.GONE);
                            dateRightTV.setEnabled(false);
                            addressRightTV.setEnabled(false);

                            // 右侧等待回复
                            addressRightTV.setText(item.moment.getAddress());
                            contentRightTV.setText(TimeLineUtils.getCancelCountdown(item.moment.getDate()));
                            photoRightIV.setImageUrl("");
                            photoRightIV.setOnClickListener(null);
                            // The kept-image listener may have shifted this view for an earlier
                            // item, so the offset is reset along with the photo.
                            photoRightIV.setTranslationY(0);

                            // 左侧显示内容
                            replyLeftTV.setVisibility(View.GONE);
                            timerLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            addressLeftTV.setEnabled(true);

                        }
                    }

                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return timeItems.size();
        }

        /**
         * Replaces any earlier click listener on the view with one that opens the given URL full
         * screen.
         */
        private void bindImageClick(View v, final String imageUrl) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageDetailActivity.startWithUrl(getSafeActivity(), imageUrl);
                }
            });
        }

        @Override
        protected int getItemType(TimeItem timeItem, int position) {
            switch (timeItem.type) {
                case Cost:
                    return VIEW_TYPE_COST;
                case Moment:
                    return VIEW_TYPE_MOMENT;
                case Post:
                    return VIEW_TYPE_POST;
                case Task:
                    return VIEW_TYPE_TASK;
                case MonthDivider:
                    return VIEW_TYPE_DATE_DIVIDER;
                default:
                    return super.getItemType(timeItem, position);
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            switch (viewType) {
                case VIEW_TYPE_COST:
                    return R.layout.item_time_cost;
                case VIEW_TYPE_MOMENT:
                    return R.layout.item_time_moment;
                case VIEW_TYPE_POST:
                    return R.layout.item_time_message;
                case VIEW_TYPE_TASK:
                    return R.layout.item_time_task;
                case VIEW_TYPE_DATE_DIVIDER:
                    return R.layout.item_time_date_divider;
                default:
                    break;
            }
            return 0;
        }
    }

}
