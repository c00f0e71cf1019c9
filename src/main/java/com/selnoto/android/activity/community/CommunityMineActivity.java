/*
 * Shows the signed-in community user's own page. The top is a two-page swipeable header holding
 * the profile, points, wedding date and signature. Below it is a tabbed pager of four paged lists:
 * replies, postings, favourites and followed topics. onCreate binds a message service, builds the
 * views and then starts loading; the service drives a badge that is shown while notice or comment
 * messages are counted. Each list has its own data list, which its load method mutates in place
 * and which its adapter was built on, and each load method drives that list's refresh, load-more
 * and end state plus its page's empty or error overlay. The index 0 to 3 that selects a page's
 * overlays follows the tab order.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.MessageServiceInterface;
import com.prireno.IMessageCallback;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FeedCommentResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.selnoto.android.ui.personal.PersonalEditActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.FormatUtils;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.model.CommunityTopic;
import com.selnoto.android.model.SignInfo;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.RefreshRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的主页
 */
public class CommunityMineActivity extends BaseActivity {
    /**
     * Remote interface to the message service; it is null until onServiceConnected runs, which is
     * why updateNotifyDot checks it before every use.
     */
    private MessageServiceInterface messageBridge;
    /**
     * Kept so that onDestroy can unbind the same connection object that bindMessageService bound.
     */
    private ServiceConnection messageConnection;
    /**
     * Badge shown while the two community message tags have a nonzero total; it is assigned at the
     * very end of initViews.
     */
    private View notifyDot;

    /**
     * Header pager with exactly two pages, headerView1 (avatar, name, follow and fan counts,
     * points) and headerView2 (wedding date, signature), with headerDots tracking the current one.
     */
    private ViewPager headerPager;
    private PagerDotView headerDots;
    private View headerView1;
    private View headerView2;
    /**
     * Tabs for listPager, whose pages are, in order, replies, postings, favourites and topics.
     */
    private PagerTabView listTabs;
    private ViewPager listPager;

    /**
     * Each page is a separate inflation of the same list layout, so the recycler, empty view and
     * error view below are found by the same ids inside each page.
     */
    private View postingsPage;
    private View repliesPage;
    private View favouritesPage;
    private View topicsPage;

    private RefreshRecyclerView postingsList;
    private RefreshRecyclerView repliesList;
    private RefreshRecyclerView favouritesList;
    private RefreshRecyclerView topicsList;

    /**
     * Backing lists are created in bindMessageService, and the adapters are built on these same
     * objects; the load methods clear and append to them rather than replacing them, so the
     * references must never be reassigned.
     */
    private List<FeedItem> postingsData;
    private List<FeedItem> repliesData;
    private List<FeedItem> favouritesData;
    private List<Topic> topicsData;

    /**
     * Items requested per call; it is also the threshold below which a first page marks its list
     * as fully loaded.
     */
    private final int pageSize = 30;
    /**
     * Signed-in user read from the community config in bindMessageService; initViews and the load
     * methods dereference it without a null check, so the page expects a logged-in user.
     */
    private CommUser user;
    private TextView signatureView;
    private TextView pointsView;
    /**
     * Last sign info received; it stays null until loadSignInfo succeeds and is passed unchanged
     * to the points page.
     */
    private SignInfo signInfo;

    /**
     * Empty and error overlays for each page; showEmptyState, showErrorState and hideStates leave
     * at most one of each pair visible.
     */
    private LinearLayout postingsEmptyView;
    private LinearLayout repliesEmptyView;
    private LinearLayout favouritesEmptyView;
    private LinearLayout topicsEmptyView;

    private LinearLayout postingsErrorView;
    private LinearLayout repliesErrorView;
    private LinearLayout favouritesErrorView;
    private LinearLayout topicsErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. bindMessageService also sets user and creates the data lists that
        // initViews needs for the header text and the adapters, and loadData needs the recycler
        // views that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_mine);
        bindMessageService();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in bindMessageService; the null check covers a destroy that
        // happens before that method ran.
        super.onDestroy();
        if (messageConnection != null) {
            unbindService(messageConnection);
        }
    }

    private void bindMessageService() {
        // Besides binding, this sets up the user and the four data lists that initViews reads, so
        // it has to run first.
        user = CommConfig.getConfig().loginedUser;
        repliesData = new ArrayList<>();
        postingsData = new ArrayList<>();
        favouritesData = new ArrayList<>();
        topicsData = new ArrayList<>();

        Intent intent = new Intent(this, MessageService.class);
        // Connection callbacks are delivered later on the main thread, after onCreate has
        // returned, so notifyDot has already been found by the time updateNotifyDot is first
        // called from here.
        messageConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                messageBridge = MessageServiceInterface.Stub.asInterface(iBinder);
                try {
                    // Each incoming message triggers a recount of both tags; the message string
                    // itself is ignored.
                    messageBridge.registerCallback(new IMessageCallback.MessageListenerStub() {
                        @Override
                        public void onMessage(String s) throws RemoteException {
                            updateNotifyDot();
                        }
                    });
                    // Registers interest in the two tags that updateNotifyDot sums. The direct
                    // call right after shows any messages counted before this page opened, without
                    // waiting for a new one.
                    messageBridge.addTag("CommunityNoticeMessage");
                    messageBridge.addTag("CommunityCommentMessage");
                    updateNotifyDot();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the connection result arrives
        // asynchronously through the callbacks above.
        bindService(intent, messageConnection, BIND_AUTO_CREATE);
    }

    private void updateNotifyDot() {
        // Until the service connects there is nothing to count, so the badge keeps its layout
        // visibility.
        if (messageBridge != null) {
            try {
                // Example: 2 notice messages and 0 comment messages give a count of 2, so the
                // badge is shown; 0 and 0 hide it with GONE.
                final int count = messageBridge.getTagCount("CommunityNoticeMessage") + messageBridge.getTagCount("CommunityCommentMessage");
                // The message callback can run on a binder thread, so the visibility change is
                // posted to the view's UI thread instead of being applied here.
                notifyDot.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Clears the default action bar title; the visible title is the custom TextView inside the
        // toolbar, set below.
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.community_mine_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the default up arrow; pressing it reaches onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_left_black));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findView(R.id.community_mine_title)).setText("我的主页");

        // The adapter is attached before headerView1 and headerView2 are inflated below. This
        // relies on the pager creating its pages at layout time, after initViews returns, when
        // both views exist.
        headerPager = (ViewPager) findView(R.id.community_mine_header_vp);
        headerDots = (PagerDotView) findView(R.id.community_mine_header_dot);
        headerPager.setAdapter(new HeaderPagerAdapter());
        headerDots.setupWithViewpager(headerPager);


        // Inflated without a parent because HeaderPagerAdapter adds them to the pager and removes
        // them itself.
        headerView1 = getLayoutInflater().inflate(R.layout.community_mine_header_view1, null);
        headerView2 = getLayoutInflater().inflate(R.layout.community_mine_header_view2, null);

        AvatarImageView avatarView = (AvatarImageView) headerView1.findViewById(R.id.info_avatar);
        TextView nameView = (TextView) headerView1.findViewById(R.id.my_name_textview);
        TextView followCountView = (TextView) headerView1.findViewById(R.id.my_follow_count);
        TextView fansCountView = (TextView) headerView1.findViewById(R.id.my_fans_count);
        pointsView = (TextView) headerView1.findViewById(R.id.my_points);

        // Header values are taken once from the cached user object; this page does not refresh
        // them.
        avatarView.setImageUrl(user.iconUrl);
        nameView.setText(user.name);
        // Concatenating with an empty string hands setText a String built from the count.
        followCountView.setText(user.followCount + "");
        fansCountView.setText(user.fansCount + "");

        TextView weddingDate = (TextView) headerView2.findViewById(R.id.info_wedding_date);
        signatureView = (TextView) headerView2.findViewById(R.id.info_signature);

        weddingDate.setText(FormatUtils.parseWeddingDate(user.customField));

        // Four independent copies of the same page layout; each copy gets its own empty-state tip
        // text below.
        postingsPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        repliesPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        favouritesPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        topicsPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);

        postingsEmptyView = (LinearLayout) postingsPage.findViewById(R.id.commuser_info_list_empty_view);
        ((TextView) postingsEmptyView.findViewById(R.id.tv_empty_tips)).setText("你还没发布过帖子");
        postingsErrorView = (LinearLayout) postingsPage.findViewById(R.id.commuser_info_list_error_view);
        favouritesEmptyView = (LinearLayout) favouritesPage.findViewById(R.id.commuser_info_list_empty_view);
        ((TextView) favouritesEmptyView.findViewById(R.id.tv_empty_tips)).setText("暂时没有收藏哦");
        favouritesErrorView = (LinearLayout) favouritesPage.findViewById(R.id.commuser_info_list_error_view);
        repliesEmptyView = (LinearLayout) repliesPage.findViewById(R.id.commuser_info_list_empty_view);
        ((TextView) repliesEmptyView.findViewById(R.id.tv_empty_tips)).setText("你还没有回复过其他人");
        repliesErrorView = (LinearLayout) repliesPage.findViewById(R.id.commuser_info_list_error_view);
        topicsEmptyView = (LinearLayout) topicsPage.findViewById(R.id.commuser_info_list_empty_view);
        ((TextView) topicsEmptyView.findViewById(R.id.tv_empty_tips)).setText("暂时还没有关注的话题哦");
        topicsErrorView = (LinearLayout) topicsPage.findViewById(R.id.commuser_info_list_error_view);

        listTabs = (PagerTabView) findView(R.id.community_mine_header_pager_tab);
        listPager = (ViewPager) findView(R.id.community_mine_list_vp);
        // The page order here defines the index that showEmptyState, showErrorState and hideStates
        // use: 0 replies, 1 postings, 2 favourites, 3 topics. The titles array must follow the
        // same order.
        listPager.setAdapter(new PageViewAdapter(this,
                new ArrayList<View>() {
                    {
                        add(repliesPage);
                        add(postingsPage);
                        add(favouritesPage);
                        add(topicsPage);
                    }
                }, new String[] {
                        getString(R.string.community_mine_reply_count),
                        getString(R.string.community_mine_feed_count),
                        getString(R.string.community_mine_collect_count),
                        getString(R.string.community_mine_topic_count) }));
        listTabs.setupWithViewPager(listPager);

        postingsList = (RefreshRecyclerView) postingsPage.findViewById(R.id.commuser_info_list_recycler);
        repliesList = (RefreshRecyclerView) repliesPage.findViewById(R.id.commuser_info_list_recycler);
        favouritesList = (RefreshRecyclerView) favouritesPage.findViewById(R.id.commuser_info_list_recycler);
        topicsList = (RefreshRecyclerView) topicsPage.findViewById(R.id.commuser_info_list_recycler);

        // Postings and favourites share one adapter class, but each gets its own list. The reply
        // and topic adapters take their lists straight from the fields.
        postingsList.setAdapter(new PostingListAdapter(postingsData));
        repliesList.setAdapter(new ReplyListAdapter());
        favouritesList.setAdapter(new PostingListAdapter(favouritesData));
        topicsList.setAdapter(new TopicListAdapter());

        // Each handler maps pull-to-refresh to index 0 and subtracts one from the list's page
        // number for load-more. Page 2 therefore becomes index 1, which requests start 30 and
        // count 30.
        repliesList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadReplies(0);
            }

            @Override
            public void loadPage(int page) {
                loadReplies(page - 1);
            }
        });
        postingsList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadPostings(0);
            }

            @Override
            public void loadPage(int page) {
                loadPostings(page - 1);
            }
        });
        favouritesList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadFavourites(0);
            }

            @Override
            public void loadPage(int page) {
                loadFavourites(page - 1);
            }
        });
        topicsList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadTopics(0);
            }

            @Override
            public void loadPage(int page) {
                loadTopics(page - 1);
            }
        });

        // Nothing else in initViews touches this view, and the service callbacks that use it
        // arrive only after this method has run.
        notifyDot = findView(R.id.community_mine_notify_dot);
    }

    private void loadData() {
        // The two header requests and the four list loads are independent, so their responses may
        // arrive in any order.
        loadSignature();
        loadSignInfo();
        postingsList.autoRefresh();
        repliesList.autoRefresh();
        favouritesList.autoRefresh();
        topicsList.autoRefresh();
    }

    private void loadSignature() {
        // Uses sourceUid when it is non-empty and otherwise derives the id from the custom field;
        // the result forms the request path /customer/{uid}/signature.
        final String uid = !TextUtils.isEmpty(user.sourceUid) ? user.sourceUid : FormatUtils.parseCustomerId(user.customField);
        // The request is sent 200 ms later through the header pager's message queue instead of
        // immediately.
        headerPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.get("/customer/" + uid + "/signature", null, new JsonCallback<String>(String.class, false) {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        // An empty signature is replaced with a placeholder text; both branches
                        // end by setting the text.
                        if (StringUtils.isEmpty(s)) {
                            s = "这个人很懒什么都没有留下=-=";
                            signatureView.setText(s);
                        } else {
                            signatureView.setText(s);
                        }
                    }
                });
            }
        }, 200);
    }

    private void loadSignInfo() {
        // On success the result is stored for the points page, and its point value is shown in the
        // header.
        ApiClient.get("/customer/signInfo", null, new JsonCallback<SignInfo>(SignInfo.class) {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(SignInfo signInfo) {
                setSignInfo(signInfo);
            }

            // The parameter shadows the activity field, which is why the assignment and the read
            // both go through CommunityMineActivity.this.
            public void setSignInfo(SignInfo signInfo) {
                CommunityMineActivity.this.signInfo = signInfo;
                pointsView.setText(CommunityMineActivity.this.signInfo.getPoint() + "");
            }
        });
    }

    /**
     * page is a zero-based index; index 1 asks for start 30 and count 30, and the user's own id is
     * sent as fuid.
     */
    private void loadPostings(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", user.id);
        params.put("start", page * pageSize);
        params.put("count", pageSize);
        CommunityApi.get("v2/user/timeline", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                FeedsResponse response = new FeedsResponse(json);
                response.parseJsonResult();
                // A first page replaces the list and a later page appends to it. The clear must
                // come before addAll so that a refresh shows only the fresh items.
                if (page == 0) {
                    postingsData.clear();
                }
                postingsData.addAll(response.result);
                // Example for a first page: 0 items shows the empty overlay; 12 items hides both
                // overlays and ends loading because 12 < 30; exactly 30 items leaves load-more
                // enabled.
                if (page == 0) {
                    postingsList.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(1);
                    } else {
                        hideStates(1);
                        if (response.result.size() < pageSize) {
                            postingsList.setLoadEnd();
                        }
                    }
                } else {
                    // For later pages only an empty result ends loading. A short non-empty page
                    // such as 5 items still reports success, and the next request, coming back
                    // empty, sets the end.
                    if (!response.result.isEmpty()) {
                        postingsList.finishLoadMore(true);
                    } else {
                        postingsList.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure on a first page shows the error overlay; on a later page it only
                // reports the failed load-more and keeps the items already shown.
                if (page == 0) {
                    postingsList.refresh(false);
                    showErrorState(1);
                } else {
                    postingsList.finishLoadMore(false);
                }
            }
        });
    }

    private void loadReplies(final int page) {
        // Follows the same paging and overlay rules as loadPostings, with index 0 for the replies
        // page; unlike loadPostings, no fuid parameter is sent.
        RequestParams params = new RequestParams();
        params.put("start", page * pageSize);
        params.put("count", pageSize);
        CommunityApi.get("v2/user/comments/sent", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                FeedCommentResponse response = new FeedCommentResponse(json);
                response.parseJsonResult();
                if (page == 0) {
                    repliesData.clear();
                }
                // The raw Collection cast skips the compile-time element type check.
                // ReplyListAdapter then reads each entry as a FeedItem, using creator,
                // publishTime, text and sourceFeed.
                repliesData.addAll((Collection) response.result);
                if (page == 0) {
                    repliesList.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(0);
                    } else {
                        hideStates(0);
                        if (response.result.size() < pageSize) {
                            repliesList.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        repliesList.finishLoadMore(true);
                    } else {
                        repliesList.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (page == 0) {
                    repliesList.refresh(false);
                    showErrorState(0);
                } else {
                    repliesList.finishLoadMore(false);
                }
            }
        });
    }

    private void loadFavourites(final int page) {
        // Follows the same paging and overlay rules as loadPostings, with index 2 for the
        // favourites page and no fuid parameter.
        RequestParams params = new RequestParams();
        params.put("start", page * pageSize);
        params.put("count", pageSize);
        CommunityApi.get("v2/user/favourites", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                FeedsResponse response = new FeedsResponse(json);
                response.parseJsonResult();
                if (page == 0) {
                    favouritesData.clear();
                }
                favouritesData.addAll(response.result);
                if (page == 0) {
                    favouritesList.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(2);
                    } else {
                        hideStates(2);
                        if (response.result.size() < pageSize) {
                            favouritesList.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        favouritesList.finishLoadMore(true);
                    } else {
                        favouritesList.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (page == 0) {
                    favouritesList.refresh(false);
                    showErrorState(2);
                } else {
                    favouritesList.finishLoadMore(false);
                }
            }
        });
    }

    private void loadTopics(final int page) {
        RequestParams params = new RequestParams();
        // Topics follow the same rules with index 3 and send the user's id as fuid, as
        // loadPostings does.
        params.put("fuid", user.id);
        params.put("start", page * pageSize);
        params.put("count", pageSize);
        CommunityApi.get("v2/user/topics", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                TopicResponse response = new TopicResponse(json);
                response.parseJsonResult();
                if (page == 0) {
                    topicsData.clear();
                }
                topicsData.addAll(response.result);
                if (page == 0) {
                    topicsList.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(3);
                    } else {
                        hideStates(3);
                        if (response.result.size() < pageSize) {
                            topicsList.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        topicsList.finishLoadMore(true);
                    } else {
                        topicsList.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (page == 0) {
                    topicsList.refresh(false);
                    showErrorState(3);
                } else {
                    topicsList.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * 关注
     */
    private void followTopic(final Topic topic) {
        // Only on success is the topic object held in topicsData flagged as followed and the list
        // redrawn, so its button switches to the cancel label. Every other outcome shows a toast
        // and leaves isFocused unchanged.
        CommunityApi.getCommunitySdk().followTopic(topic, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                if (response.errCode == 0) {
                    // 关注成功
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_follow_success_tips), Toast.LENGTH_SHORT)
                            .show();
                    topic.isFocused = true;
                    topicsList.getAdapter().notifyDataSetChanged();
                } else if (response.errCode == 30001) {
                    // 已经关注过话题
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_followed_tips), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 其他情况
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_follow_fail_tips), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelFollowTopic(final Topic topic) {
        // Mirrors followTopic: success clears isFocused and redraws the list. The topic is not
        // removed from topicsData, so it stays listed with the follow label.
        CommunityApi.getCommunitySdk().cancelFollowTopic(topic, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                if (response.errCode == 0) {
                    // 取消关注成功
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_cancel_follow_success_tips),
                            Toast.LENGTH_SHORT).show();
                    topic.isFocused = false;
                    topicsList.getAdapter().notifyDataSetChanged();
                } else if (response.errCode == 30005) {
                    // 话题并没有被关注
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_not_followed_tips),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 其他情况
                    ToastUtils.makeText(CommunityMineActivity.this,
                            getString(R.string.community_topic_cancel_follow_fail_tips),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Takes the tab-order index (0 replies, 1 postings, 2 favourites, 3 topics), and any other
     * value changes nothing. The error overlay is shown and the empty one hidden so the two never
     * appear together.
     */
    private void showErrorState(int which) {
        switch (which) {
            case 0:
                repliesErrorView.setVisibility(View.VISIBLE);
                repliesEmptyView.setVisibility(View.GONE);
                break;
            case 1:
                postingsErrorView.setVisibility(View.VISIBLE);
                postingsEmptyView.setVisibility(View.GONE);
                break;
            case 2:
                favouritesErrorView.setVisibility(View.VISIBLE);
                favouritesEmptyView.setVisibility(View.GONE);
                break;
            case 3:
                topicsErrorView.setVisibility(View.VISIBLE);
                topicsEmptyView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called when a first page has items, so both overlays of the chosen page are hidden.
     */
    private void hideStates(int which) {
        switch (which) {
            case 0:
                repliesErrorView.setVisibility(View.GONE);
                repliesEmptyView.setVisibility(View.GONE);
                break;
            case 1:
                postingsErrorView.setVisibility(View.GONE);
                postingsEmptyView.setVisibility(View.GONE);
                break;
            case 2:
                favouritesErrorView.setVisibility(View.GONE);
                favouritesEmptyView.setVisibility(View.GONE);
                break;
            case 3:
                topicsErrorView.setVisibility(View.GONE);
                topicsEmptyView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Counterpart of showErrorState, used when a first page returned no items.
     */
    private void showEmptyState(int which) {
        switch (which) {
            case 0:
                repliesErrorView.setVisibility(View.GONE);
                repliesEmptyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                postingsErrorView.setVisibility(View.GONE);
                postingsEmptyView.setVisibility(View.VISIBLE);
                break;
            case 2:
                favouritesErrorView.setVisibility(View.GONE);
                favouritesEmptyView.setVisibility(View.VISIBLE);
                break;
            case 3:
                topicsErrorView.setVisibility(View.GONE);
                topicsEmptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Dispatches clicks on the header and toolbar areas by view id; any id not listed is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_notify_dot_area:
                startActivity(new Intent(this, PersonalNotificationActivity.class));
                AnalyticsUtil.onEvent(this, "查看社区通知");
                break;
            case R.id.my_points_area:
                // signInfo is still null here if loadSignInfo has not succeeded yet.
                MyPointsActivity.start(this, signInfo);
                AnalyticsUtil.onEvent(this, "进入我的积分", "入口", "社区我的主页-我的积分");
                break;
            case R.id.my_follow_area:
                // The follow and fan areas open the same user list screen; a source constant tells
                // it which list to show.
                CommunityUserListActivity.start(this, CommunityUserListActivity.SOURCE_FOLLOWINGS);
                break;
            case R.id.my_fans_area:
                CommunityUserListActivity.start(this, CommunityUserListActivity.SOURCE_FANS);
                break;
            case R.id.to_edit_my_profile:
                PersonalEditActivity.start(this);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this page, and the call still falls through to the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Used for both postings and favourites; it shows whichever list is passed to its constructor.
     */
    private class PostingListAdapter extends BaseRecyclerAdapter<FeedItem> {
        public PostingListAdapter(List<FeedItem> list) {
            super(CommunityMineActivity.this, list);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.my_postings_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, FeedItem model, int position) {
            holder.setText(R.id.postings_title, model.title);
            // publishTime is parsed with Long.valueOf and used as milliseconds for Date, so a
            // non-numeric value would throw NumberFormatException while the row is being bound.
            holder.setText(R.id.postings_date, model.creator.name + " 发布于 "
                    + DateFormatter.format(new Date(Long.valueOf(model.publishTime))));
            holder.setText(R.id.postings_like_count, model.likeCount + "");
            holder.setText(R.id.postings_comment_count, model.commentCount + "");
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, FeedItem model, int position) {
            CommunityFeedActivity.start(CommunityMineActivity.this, model);
        }
    }

    private class ReplyListAdapter extends BaseRecyclerAdapter<FeedItem> {
        public ReplyListAdapter() {
            super(CommunityMineActivity.this, repliesData);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.my_reply_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, FeedItem model, int position) {
            holder.setStyledText(R.id.reply_avatar, model.creator.iconUrl);
            holder.setText(R.id.reply_date, DateFormatter.format(new Date(Long.valueOf(model.publishTime))));
            holder.setText(R.id.reply_content, model.text);
            holder.setText(R.id.reply_title, "原帖：" + model.sourceFeed.title);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, FeedItem model, int position) {
            // Opens the original post rather than the reply: the detail page receives a new
            // FeedItem that carries only the source post's id.
            FeedItem sourceFeed = new FeedItem();
            sourceFeed.id = model.sourceFeed.id;
            CommunityFeedActivity.start(CommunityMineActivity.this, sourceFeed);
        }
    }

    private class TopicListAdapter extends BaseRecyclerAdapter<Topic> {
        public TopicListAdapter() {
            super(CommunityMineActivity.this, topicsData);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_commuser_info_topic_list;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final Topic model, int position) {
            holder.getStyledTextView(R.id.topic_image).setImageUrl(model.icon);
            holder.getTextView(R.id.topic_name).setText(model.name);
            holder.getTextView(R.id.topic_description).setText(model.desc);
            final TextView followBtn = holder.getTextView(R.id.follow_topic_btn);
            // The label is chosen from isFocused at bind time; followTopic and cancelFollowTopic
            // flip that flag and redraw the list on success.
            if (model.isFocused) {
                followBtn.setText(R.string.community_topic_cancel_follow);
            } else {
                followBtn.setText(R.string.community_topic_follow);
            }
            // The listener checks isFocused at click time rather than at bind time, so it follows
            // the latest state even if the row was not redrawn.
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isFocused) {
                        cancelFollowTopic(model);
                    } else {
                        followTopic(model);
                    }
                }
            });
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, Topic model, int position) {
            // Wraps the SDK topic in the app's CommunityTopic model before opening the topic page.
            CommunityTopicActivity.start(CommunityMineActivity.this, new CommunityTopic(model));
        }
    }

    /**
     * Adapter over the two prebuilt header views. Each page is the same view object every time, so
     * text set on it, such as the signature, survives being swiped away and back.
     */
    private class HeaderPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            // Only positions 0 and 1 occur because getCount returns 2; any other position would
            // leave v null.
            switch (position) {
                case 0:
                    v = headerView1;
                    break;
                case 1:
                    v = headerView2;
                    break;
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal only detaches the view; the field still holds it for the next
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }
    }

}
