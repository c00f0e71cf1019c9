/*
 * Shows a shared timeline for the signed-in user and a joined spouse. It has a header with
 * avatars, record counts and two flipping anniversary lists, a paged list of moments, posts,
 * costs, tasks and month dividers, and a banner for a moment awaiting the user's reply. Loading is
 * a chain of requests: loadSpouse either shows the not-bound state or calls loadLover, which fills
 * the header and then reloads the pending moment or starts a full refresh running loadRecords(1)
 * and loadExistingMoment. TimelineAdapter reads timeItems directly, while lover, spouse and moment
 * are shared by click handlers, row binding and onActivityResult.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.personal.PersonalNotificationActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.common.config.PreferenceKeys;
import com.selnoto.android.util.AddressFormatter;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.FlipperAdapter;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.component.Refreshable;
import com.selnoto.android.component.UnreadListener;
import com.selnoto.android.model.TimeItem;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.model.event.HomeFooterEvent;
import com.selnoto.android.model.event.IsRecTimeMoment;
import com.selnoto.android.model.event.TimePostEvent;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;
import com.selnoto.android.widget.popup.CommentMenuDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.MoreDialog;
import com.selnoto.android.ui.dialog.TimeCategorySelector;
import com.selnoto.android.ui.dialog.TimeDialog;
import com.selnoto.android.ui.dialog.TimePhotoSourceSelector;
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

/**
 * Receives view clicks through the annotated onClick, list refresh requests through refresh, and
 * unread-badge updates through onUnreadChanged. The lifecycle overrides start and stop the polling
 * Handler and the EventBus registration.
 */
public class HomeWeddingTimeFragment extends BaseFragment implements View.OnClickListener, Refreshable, UnreadListener
{

    public static final int REQUEST_CREATE_MOMENT = 1003;
    public static final int REQUEST_EDIT_LOVER = 1004;

    @BindView(R.id.cl_root)
    CoordinatorLayout rootCL;
    @BindView(R.id.rv_timeline)
    SwipeRefreshRecyclerView timelineRV;
    /**
     * Backing list for TimelineAdapter, whose getItemCount reads its size, so clearing or merging
     * into it here changes what the list shows once the adapter is notified. The first item's id
     * is what checkNewRecords sends as its reference point, and an edited moment is matched
     * against the first item.
     */
    List<TimeItem> timeItems;
    /**
     * Shown when the minute poll or a post event reports something new. A page-1 load hides it
     * again and, only in that case, reloads the lover so the header counts are refreshed.
     */
    @BindView(R.id.btn_new_time_record)
    TextView btnNewTime;
    /**
     * The state-switching steps (a page-1 result in loadRecords, showNetworkError and
     * showNotBound) each make exactly one of these three views or the timeline visible and hide
     * the rest.
     */
    @BindView(R.id.view_empty)
    View emptyView;
    @BindView(R.id.view_network_error)
    View networkErrorView;
    @BindView(R.id.view_not_bind)
    View notBindView;

    private Unbinder unbinder;

    private LoadingDialog loadingDialog;
    @BindView(R.id.iv_notify_dot)
    ImageView notifyDotIV;
    @BindView(R.id.flipper_anniversary)
    NoticeFlipper anniversaryFP;
    /**
     * Anniversary texts read at call time by AnniversaryAdapter; updateHeader clears and refills
     * it, and showNotBound empties it.
     */
    private List<String> anniversaries;

    @BindView(R.id.flipper_anniversary_tips)
    NoticeFlipper anniversaryTipsFP;
    /**
     * Tip texts read at call time by AnniversaryTipsAdapter. It can hold a different number of
     * entries than anniversaries, because each anniversary adds to either list only when its own
     * text is non-empty.
     */
    private List<String> anniversaryTips;

    /**
     * Created on the main thread in initView, so its posts run there. It carries only the minute
     * poll, and every removal clears all of its callbacks at once.
     */
    private Handler handler;
    @BindView(R.id.tv_date)
    TextView dateTV;
    @BindView(R.id.iv_avatar_left)
    AvatarImageView avatarLeftIV;
    @BindView(R.id.iv_avatar_right)
    AvatarImageView avatarRightIV;
    @BindView(R.id.tv_name_left)
    TextView nameLeftTV;
    @BindView(R.id.tv_name_right)
    TextView nameRightTV;
    @BindView(R.id.tv_count_left)
    TextView countLeftTV;
    @BindView(R.id.tv_count_right)
    TextView countRightTV;

    /**
     * Built lazily on first use and then kept; setLover is called before every show because the
     * lover can be replaced by later loads or an edit result.
     */
    private MoreDialog moreDialog;

    @BindView(R.id.rl_reply_moment)
    RelativeLayout momentReplyRL;
    @BindView(R.id.tv_location)
    TextView momentLocationTV;
    @BindView(R.id.tv_content)
    TextView momentContentTV;
    @BindView(R.id.tv_date_time)
    TextView momentTimeTV;
    @BindView(R.id.iv_photo)
    NetworkDraweeView momentPhotoIV;
    @BindView(R.id.iv_moment)
    ImageView momentIV;
    @BindView(R.id.rl_content)
    RelativeLayout momentContentRL;

    /**
     * Stays null until loadSpouse sees a joined member, and showNotBound resets it. isNotJoined
     * treats null as not joined, which is how the post, mine and moment buttons fall back to the
     * invite screen. Task rows read its customer id.
     */
    private MiniCustomerGroupMember spouse;
    /**
     * Set by loadLover, loadLoverWithoutCheck or a lover edit result, and cleared by showNotBound.
     * loadRecords, loadExistingMoment and checkNewRecords read its id without a check, so they
     * expect it to be set.
     */
    private MiniTimeLover lover;

    /**
     * Built on first use with the lover current at that moment, then reused.
     */
    private TimeCategorySelector categorySelector;

    private final int REQUEST_NEW_POST = 1000;
    /**
     * When the reply screen returns OK, its comment is appended to the post at replyPosition.
     */
    private final int REQUEST_REPLY_POST = 1005;
    /**
     * When an edited moment returns OK, the timeline's first row is updated or the list refreshed,
     * and the banner is hidden.
     */
    private final int REQUEST_EDIT_MOMENT = 1006;
    /**
     * Holds at most one entry, the wedding-time message count, because onUnreadChanged clears it
     * before copying that one key.
     */
    private Map<String, Integer> badgeCounts = new HashMap<>();

    /**
     * The other person's moment still waiting for the user's reply, shown in the banner; null when
     * there is none. onActivityResult uses it to decide whether a picked photo starts a new post
     * or answers this moment.
     */
    private MiniTimeMoment moment;

    /**
     * Adapter position of the post whose reply button was tapped, read back in onActivityResult as
     * an index into timeItems.
     */
    private int replyPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_wedding_time, container, false);
        // Binding must happen before initView, which immediately uses the bound flippers, date
        // view and timeline. The Unbinder is kept so onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);
        initView();
        // Shown before any data arrives. It is dismissed on a records result, a network error,
        // when the account is not bound, or when no lover is returned.
        loadingDialog.show();
        return view;
    }

    private void initView() {
        // initView runs on every onCreateView, but unregistering happens only in onDestroy.
        // Without this check, a view recreated in the same fragment instance would register twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fresh lists for each view creation. The flipper adapters and TimelineAdapter read these
        // fields at call time, so the lists must exist before the adapters are attached.
        loadingDialog = new LoadingDialog(getSafeActivity());
        timeItems = new ArrayList<>();
        anniversaries = new ArrayList<>();
        anniversaryTips = new ArrayList<>();
        anniversaryFP.setAdapter(new AnniversaryAdapter());
        anniversaryTipsFP.setAdapter(new AnniversaryTipsAdapter());
        handler = new Handler();
        dateTV.setText(AddressFormatter.today());
        // The 120dp bottom padding, with clipping turned off, lets the last rows scroll clear of
        // the bottom edge while rows still draw inside the padded strip.
        timelineRV.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dipToPx(120));
        timelineRV.getRecyclerView().setClipToPadding(false);
        // The end view is inflated once here; its tv_end caption is filled later by updateHeader
        // from the lover's creation time.
        timelineRV.setEndView(LayoutInflater.from(getSafeActivity()).inflate(R.layout.time_line_end_view, timelineRV.getRecyclerView(), false));
        timelineRV.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        // startRefresh and pull-to-refresh both arrive at onRefresh, which reloads page 1 and
        // re-checks the pending moment side by side. onLoadMore passes on the page number chosen
        // by the view.
        timelineRV.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                loadRecords(1);
                loadExistingMoment(momentCallback);
            }

            @Override
            public void onLoadMore(int nextPage) {
                loadRecords(nextPage);
            }
        });
        timelineRV.setAdapter(new TimelineAdapter());
        timelineRV.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved up, so the footer is hidden. A zero or
                // negative dy posts a show event, so every scroll callback sends one of the two.
                if (dy > 0) {
                    EventBus.getDefault().post(new HomeFooterEvent(HomeFooterEvent.Action.hide));
                } else {
                    EventBus.getDefault().post(new HomeFooterEvent(HomeFooterEvent.Action.show));
                }
            }
        });
        // Starts the first minute poll; onHiddenChanged cancels it when hidden and starts a new
        // chain when shown.
        scheduleRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Clearing the queue on hide keeps only one polling chain alive, because each show
            // calls scheduleRefresh again.
            handler.removeCallbacksAndMessages(null);
        } else {
            timelineRV.getRecyclerView().stopScroll();
            scheduleRefresh();
        }
    }

    //每分钟检查一次是否有新记录
    private void scheduleRefresh() {
        // Each run reposts itself, so one call starts an endless chain at 60000 ms intervals that
        // only removeCallbacksAndMessages(null) stops. Calling it again without removing first
        // would run two chains side by side.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNewRecords();
                scheduleRefresh();
            }
        }, 60000);
    }

    private void checkNewRecords() {
        // With nothing loaded there is no reference id, so no request is sent.
        if (timeItems != null && timeItems.size() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", timeItems.get(0).id);
            params.put("loverId", lover.getId());
            ApiClient.get("/timeRecord/hasNew", params, new ApiCallback<Boolean>(Boolean.class, false) {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // The poll only ever shows the button; hiding it happens when a page-1
                        // load completes. Failures are ignored, and the next scheduled run sends
                        // the request again.
                        btnNewTime.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any fling left from before the pause. The load chain and notification dot update
        // run only for a logged-in user.
        timelineRV.getRecyclerView().stopScroll();
        if (DalneLixApplicationLike.isLogin()) {
            loadSpouse();
            updateNotifyDot();
        }
    }

    private void loadSpouse() {
        // First step of the load chain. A joined spouse is stored and loadLover follows; a missing
        // or not-joined member switches to the not-bound state, and a request failure switches to
        // the network-error state.
        ApiClient.get("/customerGroup/spouse", (Map<String, Object>) null, new ApiCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class) {
            @Override
            public void onSuccess(MiniCustomerGroupMember spouse) {
                if (isNotJoined(spouse)) {
                    showNotBound();
                } else {
                    HomeWeddingTimeFragment.this.spouse = spouse;
                    loadLover();
                }
            }

            @Override
            public void onFailure() {
                showNetworkError();
            }
        });
    }

    private void loadLover() {
        ApiClient.get("/timeLover", (Map<String, Object>) null, new ApiCallback<MiniTimeLover>(MiniTimeLover.class) {
            @Override
            public void onSuccess(MiniTimeLover minTimeLover) {
                // A null lover triggers one more request through loadLoverWithoutCheck before
                // giving up.
                if (minTimeLover == null) {
                    loadLoverWithoutCheck();
                } else if (lover != null && (lover == null || lover.getCid() == minTimeLover.getCid()) && !timeItems.isEmpty()) {
                    // Runs when a lover was already loaded, its cid matches the new one and the
                    // list has rows, as on an ordinary resume: only the header and pending moment
                    // reload, and the list is left untouched. If showNotBound has set lover to
                    // null, or the list is empty, the else branch runs a full refresh instead.
                    lover = minTimeLover;
                    updateHeader();
                    loadExistingMoment(momentCallback);
                } else {
                    lover = minTimeLover;
                    updateHeader();
                    timelineRV.startRefresh();
                }
            }

            @Override
            public void onFailure() {
                showNetworkError();
            }
        });
    }

    private void loadLoverWithoutCheck() {
        // Asks for the lover again through the four-argument get. A second null leaves the views
        // as they are and only dismisses the loading dialog.
        ApiClient.get("/timeLover", null, null, new ApiCallback<MiniTimeLover>(MiniTimeLover.class) {
            @Override
            public void onSuccess(MiniTimeLover minTimeLover) {
                lover = minTimeLover;
                if (lover != null) {
                    updateHeader();
                    timelineRV.startRefresh();
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                showNetworkError();
            }
        });
    }

    /**
     * Shared by the refresh handler, loadLover, post events and the moment button, so the banner
     * and button state follow the same rules whichever path loaded the moment.
     */
    private ApiCallback<MiniTimeMoment> momentCallback = new ApiCallback<MiniTimeMoment>(MiniTimeMoment.class) {
        @Override
        public void onSuccess(MiniTimeMoment minTimeMoment) {
            onMomentLoaded(minTimeMoment);
        }

        public void onMomentLoaded(MiniTimeMoment moment) {
            // The field is cleared first, so only an incoming unreplied moment survives this call;
            // any other result drops the previous one.
            HomeWeddingTimeFragment.this.moment = null;
            // Outcomes are checked in order. No moment re-enables the button and leaves the banner
            // as it is; the other person's unreplied moment is kept and shown; the user's own
            // unreplied moment from under 24 hours ago disables the button; anything else enables
            // it. For example, an own moment created 5 hours ago with no reply fails the first
            // test and passes the second (5 < 24), so the button is disabled; at 30 hours it is
            // enabled.
            if (moment == null) {
                momentIV.setEnabled(true);
            } else if (HomeWeddingTimeFragment.this.isIncomingUnreplied(moment)) {
                HomeWeddingTimeFragment.this.moment = moment;
                showMoment();
            } else if (HomeWeddingTimeFragment.this.isRecentUnreplied(moment)) {
                momentIV.setEnabled(false);
                hideMoment();
            } else {
                momentIV.setEnabled(true);
                hideMoment();
            }
        }

        // A failed request leaves the banner, the button and the moment field unchanged.
        @Override
        public void onFailure() {

        }
    };

    /**
     * Asks for a moment of this lover that has no reply yet; the callback passed in decides how
     * the result is used.
     */
    private void loadExistingMoment(ApiCallback<MiniTimeMoment> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("loverId", lover.getId());
        ApiClient.get("/timeMoment/existNotReply", params, callback);
    }

    private void showMoment() {
        // Reads the moment field, so it must be set before this is called, as onMomentLoaded does.
        momentPhotoIV.setImageUrl(moment.getImageFileName());
        momentLocationTV.setText(moment.getAddress());
        momentContentTV.setText(moment.getContent());
        momentTimeTV.setText(AddressFormatter.formatDate(moment.getDate()));
        momentReplyRL.setVisibility(View.VISIBLE);
        // EventBus subscribers receive false while the banner is showing and true after
        // hideMoment.
        EventBus.getDefault().post(new IsRecTimeMoment(false));
    }

    private void hideMoment() {
        momentReplyRL.setVisibility(View.GONE);
        EventBus.getDefault().post(new IsRecTimeMoment(true));
        momentPhotoIV.setImageUrl("");
    }

    private boolean isIncomingUnreplied(MiniTimeMoment moment) {
        // An incoming unreplied moment is one with no reply date that the current user did not
        // write.
        return moment.getReplyDate() == null && moment.getCid() != DalneLixApplicationLike.user.getId();
    }

    private boolean isRecentUnreplied(MiniTimeMoment moment) {
        // True when there is no reply yet and hoursBetween reports fewer than 24 hours since
        // creation: 23 gives true and 24 gives false.
        return moment.getReplyDate() == null && (AddressFormatter.hoursBetween(moment.getCreateTime(), new Date()) < 24);
    }

    private void updateHeader() {
        dateTV.setText(AddressFormatter.today());
        // The left side shows the partner's avatar and name, using the partner's remark when it is
        // non-empty; the right avatar is the user's.
        avatarLeftIV.setAvatarUrl(lover.getCustomerLoverHeadImageFileName());
        avatarRightIV.setAvatarUrl(lover.getCustomerHeadImageFileName());
        nameLeftTV.setText(TextUtils.isEmpty(lover.getLoverRemark()) ? lover.getCustomerLoverName() : lover.getLoverRemark());
        // Record counts are shown with a counting-word suffix, the left one for the partner's
        // records and the right one for the user's.
        countLeftTV.setText(lover.getLoverRecordCount() + "条");
        countRightTV.setText(lover.getMyRecordCount() + "条");
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the displayed month number and getMonthName both
        // receive it plus one. A creation time in the third month gives 2 + 1 = 3.
        calendar.setTime(lover.getCreateTime());
        TextView tv_end = (TextView) timelineRV.getEndView().findViewById(R.id.tv_end);
        tv_end.setText(String.format("%d，%d %s\n开始了我们的结婚时光", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, DateFormatter.getMonthName(calendar.get(Calendar.MONTH) + 1)));
        // Both lists are rebuilt from scratch on each call, skipping empty strings.
        anniversaries.clear();
        anniversaryTips.clear();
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
        // The flippers are reset after their lists change. Exactly one entry stops flipping, while
        // zero or several entries start it.
        anniversaryFP.reset();
        anniversaryTipsFP.reset();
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
     * Loads one page of records for the lover. Page 1 replaces the list and chooses the visible
     * state, while later pages only merge in more rows; a failure is handled differently for each.
     */
    private void loadRecords(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("loverId", lover.getId());
        params.put("page", page);
        ApiClient.get("/timeRecord/list", params, new ListCallback<MiniTimeRecord>(MiniTimeRecord.class) {
            @Override
            public void onListLoaded(List<MiniTimeRecord> timeRecords) {
                // Any successful page ends the initial loading dialog.
                loadingDialog.dismiss();
                if (page == 1) {
                    timeItems.clear();
                    // A visible new-records button means newer data was reported, so the button is
                    // hidden and the lover reloaded to refresh the header counts.
                    if (btnNewTime.getVisibility() == View.VISIBLE) {
                        btnNewTime.setVisibility(View.GONE);
                        loadLover();
                    }
                    // An empty or missing first page shows the empty view instead of the timeline.
                    if (timeRecords == null || timeRecords.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        notBindView.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.GONE);
                        timelineRV.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        notBindView.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.GONE);
                        timelineRV.setVisibility(View.VISIBLE);
                    }
                }
                // Taken before merging: the index of the last row already shown, or -1 when the
                // list is empty. With 20 rows it is 19, and if mergeRecords returns true while
                // loading page 2, row 19 is redrawn.
                int lastPosition = timeItems.size() - 1;
                // A null page is treated as empty, so mergeRecords and the isEmpty check never
                // receive null.
                if (timeRecords == null) {
                    timeRecords = new ArrayList<>();
                }
                boolean lastUpdated = AddressFormatter.mergeRecords(timeItems, timeRecords);
                if (page > 1) {
                    // An empty later page ends paging through setLoadEnd, while a non-empty one
                    // just finishes the load.
                    if (timeRecords.isEmpty()) {
                        timelineRV.setLoadEnd();
                    } else {
                        timelineRV.finishLoad(true);
                    }
                    if (lastUpdated) {
                        timelineRV.getAdapter().notifyItemChanged(lastPosition);
                    }
                } else {
                    timelineRV.finishRefresh(true);
                }
            }

            @Override
            public void onFailure() {
                // A failed first page replaces everything with the network-error state. A failed
                // later page only ends the load indicator and keeps the rows already shown.
                if (page == 1) {
                    timelineRV.finishRefresh(false);
                    showNetworkError();
                } else {
                    timelineRV.finishLoad(false);
                }
            }
        });
    }

    private void showNetworkError() {
        // The list is cleared and the adapter notified, so the retry from btn_reload starts from
        // an empty timeline.
        loadingDialog.dismiss();
        timeItems.clear();
        timelineRV.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        timelineRV.setVisibility(View.GONE);
        notBindView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private void showNotBound() {
        // Resets spouse and lover to null. As a result, isNotJoined routes the post, mine and
        // moment buttons to the invite screen, and the next loadLover takes the full-refresh
        // branch.
        loadingDialog.dismiss();
        spouse = null;
        lover = null;
        emptyView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        timelineRV.setVisibility(View.GONE);
        timeItems.clear();
        timelineRV.getAdapter().notifyDataSetChanged();
        notBindView.setVisibility(View.VISIBLE);
        // Clears the partner side of the header. The tips are replaced by a single fixed line with
        // flipping stopped, and the anniversaries are emptied.
        avatarLeftIV.setAvatarUrl("");
        nameLeftTV.setText("");
        countLeftTV.setText("");
        countRightTV.setText("");
        anniversaryTips.clear();
        anniversaryTips.add("一个人也挺好的，就是有时觉得缺点什么");
        anniversaryTipsFP.reset();
        anniversaryTipsFP.stopFlipping();
        anniversaries.clear();
        anniversaryFP.reset();
    }

    private boolean isNotJoined(MiniCustomerGroupMember spouse) {
        // A null member counts as not joined; otherwise only the status string "joined" counts as
        // joined.
        return spouse == null || !spouse.getStatus().equals("joined");
    }

    /**
     * Returning true consumes every touch on the mask view, so it never reaches the views beneath
     * it.
     */
    @OnTouch(R.id.view_more_mask)
    public boolean handleMaskTouch() {
        return true;
    }

    /**
     * Dispatches on the clicked view's id from the annotation list; ids without a case do nothing.
     */
    @OnClick({2131692051, 2131689685, 2131692052, 2131692055, 2131692056, 2131691323, 2131692058, 2131692294})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                // Created once; the current lover is passed on every open because it may have
                // changed since creation.
                if (moreDialog == null) {
                    moreDialog = new MoreDialog(getSafeActivity(), rootCL, lover);
                }
                moreDialog.setLover(lover);
                moreDialog.show();
                break;
            case R.id.btn_reload:
                // Restarts the whole load chain from loadSpouse, with the loading dialog shown
                // until one of the chain's end states dismisses it.
                loadingDialog.show();
                loadSpouse();
                break;
            // Both post entry points need a joined spouse; otherwise they open the invite screen
            // instead of the category selector.
            case R.id.home_footer_wedding_time_post:
            case R.id.tv_create_first_time:
                if (isNotJoined(spouse)) {
                    InviteSpouseActivity.start(getSafeActivity());
                    return;
                }
                if (categorySelector == null) {
                    categorySelector = new TimeCategorySelector(getSafeActivity(), lover);
                }
                categorySelector.show();
                break;
            case R.id.tv_reply:
                // Offers camera and album with the dim animation off. Results carrying the
                // selector's camera or album request code are handled in onActivityResult, where a
                // set moment field makes the picked photo a reply.
                new TimePhotoSourceSelector(getSafeActivity()).addSource(TimePhotoSource.Camera).addSource(TimePhotoSource.PhotoAlbum).setShowDimAnimation(false).show();
                break;
            case R.id.iv_mine:
                if (isNotJoined(spouse)) {
                    InviteSpouseActivity.start(getSafeActivity());
                    return;
                }
                // The info screen opens only once a lover has been loaded.
                if (lover != null) {
                    TimeInfoActivity.start(getSafeActivity(), lover);
                }
                break;
            case R.id.iv_notify:
                PersonalNotificationActivity.start(getSafeActivity());
                break;
            // Re-queries the pending moment before offering the picker, so the decision uses the
            // current server state.
            case R.id.iv_moment:
                if (isNotJoined(spouse)) {
                    InviteSpouseActivity.start(getSafeActivity());
                    return;
                }
                loadingDialog.show();
                loadExistingMoment(new ApiCallback<MiniTimeMoment>(MiniTimeMoment.class) {
                    @Override
                    public void onSuccess(MiniTimeMoment moment) {
                        onMomentReady(moment);
                    }

                    public void onMomentReady(MiniTimeMoment moment) {
                        loadingDialog.dismiss();
                        // The result goes through momentCallback first, which may disable
                        // momentIV; the picker opens only if it is still enabled. An own moment
                        // created 5 hours ago without a reply disables it, so no picker appears.
                        // An incoming unreplied moment leaves the enabled state as it was and sets
                        // the moment field, so a picked photo then answers that moment.
                        momentCallback.onSuccess(moment);
                        if (momentIV.isEnabled()) {
                            new TimePhotoSourceSelector(getSafeActivity()).addSource(TimePhotoSource.Camera).addSource(TimePhotoSource.PhotoAlbum).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the dialog is closed and no picker is offered.
                        loadingDialog.dismiss();
                        momentCallback.onFailure();
                    }
                });
                break;
            case R.id.view_not_bind:
                InviteSpouseActivity.start(getSafeActivity());
                break;
            case R.id.btn_new_time_record:
                // Starting a refresh leads to loadRecords(1), which hides this button.
                timelineRV.startRefresh();
                break;
            case R.id.tv_to_ramble:
                TimeRambleActivity.start(getSafeActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TimePhotoSourceSelector.REQUEST_CODE_CAMERA:
            case TimePhotoSourceSelector.REQUEST_CODE_ALBUM: {
                // With no pending moment, the picked image, carried as the result's data Uri,
                // starts a new post for the lover; otherwise it opens the post screen for the
                // pending moment.
                if (moment == null) {
                    TimeMomentPostActivity.startForLover(getSafeActivity(), lover.getId(), data.getData(), REQUEST_NEW_POST);
                } else {
                    TimeMomentPostActivity.startForMoment(getSafeActivity(), moment.getId(), data.getData(), REQUEST_EDIT_MOMENT);
                }
                break;
            }
            case PreferenceKeys.requestCodeLover: {
                // instanceof is false for a missing extra, so a result without a lover changes
                // nothing. Every row is rebound because rows show the lover's name.
                if (data.getSerializableExtra("miniTimeLover") instanceof MiniTimeLover) {
                    lover = (MiniTimeLover) data.getSerializableExtra("miniTimeLover");
                    updateHeader();
                    timelineRV.getAdapter().notifyDataSetChanged();
                }
                break;
            }
            case REQUEST_REPLY_POST: {
                // Uses the position stored when the reply button was tapped. A post with no
                // comment list gets one before the returned comment is appended, and only that row
                // is redrawn.
                MiniTimePost post = timeItems.get(replyPosition).post;
                if (post.getTimeComments() == null) {
                    post.setTimeComments(new ArrayList<MiniTimeComment>());
                }
                post.getTimeComments().add((MiniTimeComment) data.getSerializableExtra("comment"));
                timelineRV.getAdapter().notifyItemChanged(replyPosition);
                break;
            }
            case REQUEST_EDIT_MOMENT: {
                // This local variable shadows the moment field, which is why the field is cleared
                // through the qualified name at the end.
                MiniTimeMoment moment = (MiniTimeMoment) data.getSerializableExtra("moment");
                TimeItem item = timeItems.get(0);
                // If the first row is the same moment, matched by id, it is replaced in place and
                // redrawn; otherwise the whole list reloads. Either way the banner is hidden and
                // the pending moment dropped.
                if (item.type.equals(TimeItem.Type.Moment) && item.moment.getId() == moment.getId()) {
                    item.moment = moment;
                    timelineRV.getAdapter().notifyItemChanged(0);
                } else {
                    timelineRV.startRefresh();
                }
                hideMoment();
                HomeWeddingTimeFragment.this.moment = null;
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // Runs the same chain as onResume, but without the login check, after recording a tracking
        // event.
        EventTracker.trackEvent(getSafeActivity(), "进入结婚时光");
        loadSpouse();
        updateNotifyDot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending polls are removed before unbinding, so a queued run never reaches the released
        // views.
        handler.removeCallbacksAndMessages(null);
        this.unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in initView.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onTimePost(TimePostEvent event) {
        // With no rows yet, a full refresh runs. Otherwise the list is left as is and the
        // new-records button is shown for a manual refresh, with event type 2 also re-checking the
        // pending moment.
        if (timeItems.isEmpty()) {
            timelineRV.startRefresh();
        } else {
            switch (event.type) {
                case 2:
                    loadExistingMoment(momentCallback);
                    break;
            }
            btnNewTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnreadChanged(Map<String, Integer> badgeCounts) {
        // A map without the wedding-time key leaves the previous count in place; the dot is
        // updated in both cases.
        if (badgeCounts.containsKey("WeddingTimeMessage")) {
            this.badgeCounts.clear();
            this.badgeCounts.put("WeddingTimeMessage", badgeCounts.get("WeddingTimeMessage"));
        }
        updateNotifyDot();
    }

    private void updateNotifyDot() {
        // The dot is visible only for a count above zero: {"WeddingTimeMessage": 3} shows it,
        // while 0 or an absent key hides it. The null check covers calls made before binding or
        // after unbind, which clears bound fields.
        boolean hasUnread = badgeCounts.containsKey("WeddingTimeMessage") && badgeCounts.get("WeddingTimeMessage") > 0;
        if (notifyDotIV != null) {
            notifyDotIV.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Feeds the tips flipper from anniversaryTips at call time, one inflated text view per tip.
     */
    private class AnniversaryTipsAdapter extends FlipperAdapter {

        @Override
        public int getCount() {
            return anniversaryTips.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_header_anniversary_tips, parent, false);
            view.setText(anniversaryTips.get(position));
            return view;
        }
    }

    /**
     * Works like the tips adapter, but over anniversaries and with its own item layout.
     */
    private class AnniversaryAdapter extends FlipperAdapter {

        @Override
        public int getCount() {
            return anniversaries.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_header_anniversary, parent, false);
            view.setText(anniversaries.get(position));
            return view;
        }
    }

    /**
     * Maps each TimeItem type to one of five view types and layouts, and binds each row from the
     * item and the fragment's shared lover, spouse and current user.
     */
    class TimelineAdapter extends BaseRecyclerAdapter {

        /**
         * These values are only local view-type keys; getLayoutByType turns each one into a layout
         * resource.
         */
        private final int TYPE_MOMENT = 1;
        private final int TYPE_POST = 2;
        private final int TYPE_COST = 3;
        private final int TYPE_TASK = 4;
        private final int TYPE_DATE_DIVIDER = 5;

        public TimelineAdapter() {
            super(getSafeActivity(), timeItems);
        }

        @Override
        public int getLayoutByType(int type) {
            // The parameter is reused to hold the layout id; an unknown type yields 0.
            switch (type) {
                case TYPE_MOMENT:
                    type = R.layout.item_time_moment;
                    break;
                case TYPE_POST:
                    type = R.layout.item_time_message;
                    break;
                case TYPE_COST:
                    type = R.layout.item_time_cost;
                    break;
                case TYPE_TASK:
                    type = R.layout.item_time_task;
                    break;
                case TYPE_DATE_DIVIDER:
                    type = R.layout.item_time_date_divider;
                    break;
                default:
                    type = 0;
                    break;
            }
            return type;
        }

        @Override
        public void bindData(AdapterViewHolder holder, Object o, int position) {
            bindItem(holder, (TimeItem) o, position);
        }

        /**
         * Rows are recycled, so each case must set every view it may have changed on an earlier
         * bind. lp is the row's own margin params, changed in place to push post, cost and task
         * rows 30dp in from one side.
         */
        public void bindItem(AdapterViewHolder holder, final TimeItem item, final int position) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            switch (holder.viewType) {
                // A moment row has two columns. The user's own moment is drawn on the right with
                // any reply on the left, and the other person's moment on the left with any reply
                // on the right; the connecting line image flips to match.
                case TYPE_MOMENT:
                    //获取view
                    ImageView lineIV = holder.getImageView(R.id.iv_line);
                    TextView nameLeftTV = (TextView) holder.getView(R.id.tv_name_left);
                    TextView dateLeftTV = (TextView) holder.getView(R.id.tv_date_left);
                    TextView notReplyLeftTV = (TextView) holder.getView(R.id.tv_waiting_reply_left);
                    TextView locationLeftTV = (TextView) holder.getView(R.id.tv_location_left);
                    NetworkDraweeView photoLeftIV = (NetworkDraweeView) holder.getView(R.id.iv_photo_left);
                    TextView contentLeftTV = (TextView) holder.getView(R.id.tv_content_left);
                    TextView countDownLeftTV = (TextView) holder.getView(R.id.tv_count_down_left);
                    TextView nameRightTV = (TextView) holder.getView(R.id.tv_name_right);
                    TextView dateRightTV = (TextView) holder.getView(R.id.tv_date_right);
                    TextView notReplyRightTV = (TextView) holder.getView(R.id.tv_waiting_reply_right);
                    TextView locationRightTV = (TextView) holder.getView(R.id.tv_location_right);
                    final NetworkKeepDraweeView photoRightIV = (NetworkKeepDraweeView) holder.getView(R.id.iv_photo_right);
                    TextView contentRightTV = (TextView) holder.getView(R.id.tv_content_right);
                    TextView countDownRightTV = (TextView) holder.getView(R.id.tv_count_down_right);
                    //填充图片获取最佳布局方式
                    photoRightIV.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
                        @Override
                        public void onImageKeep(Bitmap bitmap) {
                            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                            // Images wider than about 4:3 are shifted up by the unused height. For
                            // a 300x300 view and an 800x400 bitmap, the ratio is 2, the scaled
                            // height 150, and translationY becomes -(300 - 150) = -150; narrower
                            // images reset it to 0.
                            if (ratio > 1.33) {
                                //超出作预留底部文字空间
                                int height = (int) (photoRightIV.getWidth() / ratio);
                                photoRightIV.setTranslationY(-(photoRightIV.getHeight() - height));
                            } else {
                                photoRightIV.setTranslationY(0);
                            }
                        }
                    });

                    AddressFormatter.setLocationStyle(locationLeftTV);
                    AddressFormatter.setLocationStyle(locationRightTV);
                    // The left column's name always shows the partner's display name, whichever
                    // side wrote the moment.
                    nameLeftTV.setText(AddressFormatter.getLoverName(lover));
                    if (item.moment.getCid() == DalneLixApplicationLike.user.getId()) {
                        lineIV.setImageResource(R.drawable.img_time_moment_send_right);
                        dateRightTV.setText(AddressFormatter.formatTime(item.moment.getDate()));
                        locationRightTV.setText(item.moment.getAddress());
                        // The row loads the image URL with a size query appended, while the tap
                        // handler receives the URL without it.
                        photoRightIV.setImageUrl(item.moment.getImageFileName() + "?imageView2/0/w/800/h/800");
                        bindImageClick(photoRightIV, item.moment.getImageFileName());
                        contentRightTV.setText(item.moment.getContent());
                        // When a reply exists, both columns become visible and enabled, the left
                        // column carries the reply, and alignLocation lines up the two location
                        // texts.
                        if (item.moment.getReplyDate() != null) {
                            notReplyLeftTV.setVisibility(View.GONE);
                            countDownLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            locationLeftTV.setEnabled(true);
                            notReplyRightTV.setVisibility(View.GONE);
                            countDownRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            locationRightTV.setEnabled(true);
                            dateLeftTV.setText(AddressFormatter.formatTime(item.moment.getReplyDate()));
                            locationLeftTV.setText(item.moment.getReplyAddress());
                            photoLeftIV.setImageUrl(item.moment.getReplyImageFileName() + "?imageView2/0/w/800/h/800");
                            bindImageClick(photoLeftIV, item.moment.getReplyImageFileName());
                            contentLeftTV.setText(item.moment.getReplyContent());
                            AddressFormatter.alignLocation(locationLeftTV, locationRightTV);
                        } else {
                            // An unreplied moment sent today hides the waiting label and
                            // countdown, while one sent on an earlier day shows them. Either way
                            // the reply column is disabled, shows the original address and has no
                            // photo or tap action.
                            if (AddressFormatter.isToday(item.moment.getDate())) {
                                notReplyLeftTV.setVisibility(View.GONE);
                                countDownLeftTV.setVisibility(View.GONE);
                            } else {
                                notReplyLeftTV.setVisibility(View.VISIBLE);
                                countDownLeftTV.setVisibility(View.VISIBLE);
                            }
                            contentLeftTV.setVisibility(View.GONE);
                            dateLeftTV.setEnabled(false);
                            locationLeftTV.setEnabled(false);
                            locationLeftTV.setText(item.moment.getAddress());
                            photoLeftIV.setImageUrl("");
                            photoLeftIV.setOnClickListener(null);
                            countDownLeftTV.setText(AddressFormatter.getCountdownText(item.moment.getDate()));
                            notReplyRightTV.setVisibility(View.GONE);
                            countDownRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            locationRightTV.setEnabled(true);
                        }
                    } else {
                        // Mirror of the case above for a moment the partner wrote: the original
                        // fills the left column and a reply, when present, fills the right.
                        lineIV.setImageResource(R.drawable.img_time_moment_send_left);
                        dateLeftTV.setText(AddressFormatter.formatTime(item.moment.getDate()));
                        locationLeftTV.setText(item.moment.getAddress());
                        photoLeftIV.setImageUrl(item.moment.getImageFileName() + "?imageView2/0/w/800/h/800");
                        bindImageClick(photoLeftIV, item.moment.getImageFileName());
                        contentLeftTV.setText(item.moment.getContent());
                        if (item.moment.getReplyDate() != null) {
                            notReplyLeftTV.setVisibility(View.GONE);
                            countDownLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            locationLeftTV.setEnabled(true);
                            notReplyRightTV.setVisibility(View.GONE);
                            countDownRightTV.setVisibility(View.GONE);
                            contentRightTV.setVisibility(View.VISIBLE);
                            dateRightTV.setEnabled(true);
                            locationRightTV.setEnabled(true);
                            dateRightTV.setText(AddressFormatter.formatTime(item.moment.getReplyDate()));
                            locationRightTV.setText(item.moment.getReplyAddress());
                            photoRightIV.setImageUrl(item.moment.getReplyImageFileName() + "?imageView2/0/w/800/h/800");
                            bindImageClick(photoRightIV, item.moment.getReplyImageFileName());
                            contentRightTV.setText(item.moment.getReplyContent());
                            AddressFormatter.alignLocation(locationLeftTV, locationRightTV);
                        } else {
                            // For the partner's unreplied moment, the waiting label and countdown
                            // go on the right side unless it was sent today.
                            if (AddressFormatter.isToday(item.moment.getDate())) {
                                notReplyRightTV.setVisibility(View.GONE);
                                countDownRightTV.setVisibility(View.GONE);
                            } else {
                                notReplyRightTV.setVisibility(View.VISIBLE);
                                countDownRightTV.setVisibility(View.VISIBLE);
                                countDownRightTV.setText(AddressFormatter.getCountdownText(item.moment.getDate()));
                            }
                            contentRightTV.setVisibility(View.GONE);
                            dateRightTV.setEnabled(false);
                            locationRightTV.setEnabled(false);
                            locationRightTV.setText(item.moment.getAddress());
                            contentRightTV.setText(AddressFormatter.getCountdownText(item.moment.getDate()));
                            photoRightIV.setImageUrl("");
                            photoRightIV.setOnClickListener(null);
                            // The keep listener may have shifted this recycled view, so the offset
                            // is reset along with the cleared photo.
                            photoRightIV.setTranslationY(0);
                            notReplyLeftTV.setVisibility(View.GONE);
                            countDownLeftTV.setVisibility(View.GONE);
                            contentLeftTV.setVisibility(View.VISIBLE);
                            dateLeftTV.setEnabled(true);
                            locationLeftTV.setEnabled(true);
                        }
                    }
                    break;
                case TYPE_POST:
                    // Own posts get the right-side background, a first-person label and a 30dp
                    // left margin. The partner's posts get the left background, the remark or
                    // name, and a 30dp right margin.
                    if (item.post.getCid() == DalneLixApplicationLike.user.getId()) {
                        ViewUtils.setBackgroundRes(holder.itemView, R.drawable.bg_time_msg_right);
                        holder.getTextView(R.id.tv_name).setText("我");
                        lp.leftMargin = DensityUtil.dipToPx(30);
                        lp.rightMargin = 0;
                    } else {
                        ViewUtils.setBackgroundRes(holder.itemView, R.drawable.bg_time_msg_left);
                        holder.getTextView(R.id.tv_name).setText(lover.getLoverRemark() == null ? lover.getCustomerLoverName() : lover.getLoverRemark());
                        lp.rightMargin = DensityUtil.dipToPx(30);
                        lp.leftMargin = 0;
                    }
                    holder.getTextView(R.id.tv_content).setText(item.post.getContent());
                    holder.getTextView(R.id.tv_time).setText(AddressFormatter.formatTime(item.post.getCreateTime()));
                    // The mood icon shows only when a mood string is set.
                    if (TextUtils.isEmpty(item.post.getMood())) {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.GONE);
                    } else {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.iv_emotion).setImageResource(AddressFormatter.getMoodIcon(item.post.getMood()));
                    }
                    GridViewForScrollView photosGV = (GridViewForScrollView) holder.getView(R.id.gv_photos);
                    NetworkDraweeView photoIV = (NetworkDraweeView) holder.getView(R.id.iv_photo);
                    // Several images use the grid, whose taps open the detail view at the tapped
                    // index. A single image uses one view with a size query, and its tap opens
                    // that same URL; with no images both views are hidden.
                    if (item.post.getImages() != null && !item.post.getImages().isEmpty()) {
                        if (item.post.getImages().size() > 1) {
                            photoIV.setVisibility(View.GONE);
                            photosGV.setVisibility(View.VISIBLE);
                            photosGV.setAdapter(new PhotoGridAdapter(getSafeActivity(), item.post.getImages()));
                            photosGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ImageDetailActivity.startWithImages(context, item.post.getImages(), position);
                                }
                            });
                        } else {
                            photoIV.setVisibility(View.VISIBLE);
                            photosGV.setVisibility(View.GONE);
                            final String url = item.post.getImages().get(0).getUrl() + "?imageView2/0/w/1200/h/1200";
                            photoIV.setImageUrl(url);
                            bindImageClick(photoIV, url);
                        }
                    } else {
                        photoIV.setVisibility(View.GONE);
                        photosGV.setVisibility(View.GONE);
                    }
                    TextView deleteTV = (TextView) holder.getView(R.id.tv_delete);
                    // Delete is offered only on items whose cid equals the current user's id.
                    deleteTV.setVisibility(item.cid == DalneLixApplicationLike.user.getId() ? View.VISIBLE : View.GONE);
                    deleteTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After confirmation the delete request is sent. The row is then
                            // looked up again with indexOf rather than the bound position, because
                            // the list may have changed while the dialog was open or the request
                            // was running; a false result leaves the row in place.
                            new TimeDialog(getSafeActivity()).setMessage("确定删除这条时光吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("id", item.post.getId());
                                    ApiClient.get("/timePost/delete", null, params, new ApiCallback<Boolean>(Boolean.class) {
                                        @Override
                                        public void onSuccess(Boolean deleted) {
                                            onDeleted(deleted);
                                        }

                                        public void onDeleted(Boolean deleted) {
                                            if (deleted) {
                                                // indexOf returns -1 when the item is no longer in
                                                // the list, and then nothing changes.
                                                int position = timeItems.indexOf(item);
                                                if (position >= 0) {
                                                    timeItems.remove(position);
                                                    timelineRV.getAdapter().notifyItemRemoved(position);
                                                    timelineRV.getAdapter().notifyDataSetChanged();
                                                }
                                            } else {
                                                onFailure();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                }
                            }).show();
                        }
                    });
                    holder.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored for onActivityResult, which appends the returned comment to
                            // the post at this index.
                            replyPosition = position;
                            TimeMessageReplyActivity.start(getSafeActivity(), item.post.getId(), REQUEST_REPLY_POST);
                        }
                    });
                    final LinearLayout commentsLL = (LinearLayout) holder.getView(R.id.ll_comments);
                    // The comment views are rebuilt from scratch on every bind, because the
                    // container may still hold a recycled row's comments.
                    commentsLL.removeAllViews();
                    if (item.post.getTimeComments() != null && !item.post.getTimeComments().isEmpty()) {
                        commentsLL.setVisibility(View.VISIBLE);
                        for (final MiniTimeComment comment : item.post.getTimeComments()) {
                            final View replyItem = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_message_reply, commentsLL, false);
                            TextView replyName = (TextView) replyItem.findViewById(R.id.tv_name);
                            // Each comment is labelled with a first-person tag or the partner's
                            // name, followed by a colon.
                            replyName.setText(comment.getCid() == DalneLixApplicationLike.user.getId() ? "我：" : AddressFormatter.getLoverName(lover) + "：");
                            TextView replyContent = (TextView) replyItem.findViewById(R.id.tv_content);
                            replyContent.setText(comment.getContent());
                            replyItem.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // Only the user's own comments offer the delete menu, but the
                                    // long press is consumed for every comment.
                                    if (comment.getCid() == DalneLixApplicationLike.user.getId()) {
                                        new CommentMenuDialog(getSafeActivity(), timelineRV, replyItem, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("id", comment.getId());
                                                ApiClient.get("/timePost/comment/delete", null, params, new ApiCallback<Boolean>(Boolean.class) {
                                                    @Override
                                                    public void onSuccess(Boolean deleted) {
                                                        onDeleted(deleted);
                                                    }

                                                    // The comment is removed only when the server
                                                    // confirms the delete.
                                                    public void onDeleted(Boolean deleted) {
                                                        if (deleted) {
                                                            // On a confirmed delete, both the view and the model
                                                            // entry are removed, so a later rebind does not
                                                            // bring the comment back.
                                                            commentsLL.removeView(replyItem);
                                                            item.post.getTimeComments().remove(comment);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {

                                                    }
                                                });
                                            }
                                        }).show();
                                    }
                                    return true;
                                }
                            });
                            commentsLL.addView(replyItem);
                        }
                    } else {
                        commentsLL.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_COST:
                    LinearLayout llCostsCost = (LinearLayout) holder.getView(R.id.ll_container);
                    llCostsCost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeInfoActivity.start(getSafeActivity(), lover);
                        }
                    });
                    // The container's first and last children come from the layout and stay in
                    // place; entries from a previous bind sit between them and are removed. With 5
                    // children, removeViews(1, 3) leaves 2, and three new costs are inserted at
                    // indexes 1, 2 and 3, ending before the last child.
                    if (llCostsCost.getChildCount() > 2) {
                        llCostsCost.removeViews(1, llCostsCost.getChildCount() - 2);
                    }
                    for (int i = 0; i < item.costs.size(); ++i) {
                        MiniTimeCost cost = item.costs.get(i);
                        View entry = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_cost_inner_item_entry, llCostsCost, false);
                        TextView tvContent = (TextView) entry.findViewById(R.id.tv_content);
                        TextView tvCost = (TextView) entry.findViewById(R.id.tv_cost);
                        tvContent.setText(cost.getContent());
                        // Each cost shows its content and a currency-sign-prefixed amount from
                        // formatCost; both the entries and the container open the info screen.
                        tvCost.setText("￥" + AddressFormatter.formatCost(cost));
                        entry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeInfoActivity.start(getSafeActivity(), lover);
                            }
                        });
                        llCostsCost.addView(entry, i + 1);
                    }
                    //创建人
                    if (item.costs.get(0).getCid() == DalneLixApplicationLike.user.getId()) {
                        lp.leftMargin = DensityUtil.dipToPx(30);
                        lp.rightMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText("我");
                    } else {
                        lp.rightMargin = DensityUtil.dipToPx(30);
                        lp.leftMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText(AddressFormatter.getLoverName(lover));
                    }
                    // Side, creator and create time all come from the first cost, so a cost item
                    // is expected to hold at least one cost.
                    holder.getTextView(R.id.tv_create_time).setText(AddressFormatter.formatTime(item.costs.get(0).getCreateTime()));
                    break;
                case TYPE_TASK:
                    LinearLayout llCostsTask = (LinearLayout) holder.getView(R.id.ll_container);
                    // Reuses the container's first and last children in the same way as cost rows.
                    if (llCostsTask.getChildCount() > 2) {
                        llCostsTask.removeViews(1, llCostsTask.getChildCount() - 2);
                    }
                    llCostsTask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeInfoActivity.start(getSafeActivity(), lover);
                        }
                    });
                    for (int i = 0; i < item.tasks.size(); ++i) {
                        final MiniTimeTask task = item.tasks.get(i);
                        View entry = LayoutInflater.from(getSafeActivity()).inflate(R.layout.item_time_task_inner_item_entry, llCostsTask, false);
                        TextView tvExecutor = (TextView) entry.findViewById(R.id.tv_executor);
                        TextView tvContent = (TextView) entry.findViewById(R.id.tv_content);
                        TextView tvDate = (TextView) entry.findViewById(R.id.tv_date);
                        // The executor label reads TA for the spouse, a first-person tag for the
                        // user, and is hidden otherwise. Entries are freshly inflated, so a hidden
                        // label never carries over to other rows. The spouse field is read here,
                        // so it must be set.
                        if (task.getFinishCid() == spouse.getCustomerId()) {
                            tvExecutor.setText("TA");
                        } else if (task.getFinishCid() == DalneLixApplicationLike.user.getId()) {
                            tvExecutor.setText("我");
                        } else {
                            tvExecutor.setVisibility(View.GONE);
                        }
                        tvContent.setText(task.getContent());
                        // Tasks without an estimated finish time show an empty date; the others
                        // show month and day.
                        tvDate.setText(task.getEstimatedFinishTime() == null ? "" : DateFormatter.format(task.getEstimatedFinishTime().getTime(), "MM月dd日"));
                        entry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeInfoActivity.start(getSafeActivity(), lover);
                            }
                        });
                        llCostsTask.addView(entry, i + 1);
                    }
                    //创建人
                    if (item.tasks.get(0).getCid() == DalneLixApplicationLike.user.getId()) {
                        holder.getTextView(R.id.tv_creator).setText("我");
                        lp.leftMargin = DensityUtil.dipToPx(30);
                        lp.rightMargin = 0;
                    } else {
                        lp.leftMargin = 0;
                        lp.rightMargin = DensityUtil.dipToPx(30);
                        holder.getTextView(R.id.tv_creator).setText(AddressFormatter.getLoverName(lover));
                    }
                    // As in cost rows, side, creator and create time come from the first task, so
                    // at least one task is expected.
                    holder.getTextView(R.id.tv_create_time).setText(AddressFormatter.formatTime(item.tasks.get(0).getCreateTime()));
                    break;
                case TYPE_DATE_DIVIDER:
                    // Month dividers show the item's content text.
                    holder.getTextView(R.id.tv_month).setText(item.content);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts straight from timeItems, so a change to that list shows as soon as the
            // adapter is notified.
            return timeItems.size();
        }

        /**
         * Replaces any earlier listener on the view, so a recycled view always opens the URL of
         * its current item.
         */
        private void bindImageClick(View view, final String eventUrl) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetailActivity.startWithUrl(getSafeActivity(), eventUrl);
                }
            });
        }

        @Override
        protected int getViewType(Object o, int position) {
            return getItemType((TimeItem) o, position);
        }

        /**
         * TimeItem types with no case here fall back to the base adapter's view type.
         */
        protected int getItemType(TimeItem item, int position) {
            int type;
            switch (item.type) {
                case Task:
                    type = TYPE_TASK;
                    break;
                case Cost:
                    type = TYPE_COST;
                    break;
                case Moment:
                    type = TYPE_MOMENT;
                    break;
                case Post:
                    type = TYPE_POST;
                    break;
                case MonthDivider:
                    type = TYPE_DATE_DIVIDER;
                    break;
                default:
                    type = super.getViewType(item, position);
                    break;
            }
            return type;
        }
    }
}
