/*
 * Shows one community user's page: a two-page header with avatar, gender, verified badge, wedding
 * date and signature, above four tabbed lists of that user's feeds, followings, fans and topics.
 * onCreate prepares the data, then the views, then starts loading. fetchProfile swaps the
 * passed-in user for the server copy, resets the follow menu and tab titles, and then loads the
 * signature; each list pages through its own endpoint into a list shared with its adapter. Follow
 * and unfollow calls patch the in-memory objects and redraw. A tap made while logged out stores
 * its row in selectedPosition and opens the login screen, and onActivityResult replays the action
 * by request code.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.ui.base.BaseActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FansResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.model.CommunityTopic;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.android.tool.AppUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.util.FormatUtils;
import com.selnoto.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommUserCenterActivity extends BaseActivity {

    /**
     * A first page holding fewer items than this marks its list as complete. For example, 7 feeds
     * on page 0 means no load-more.
     */
    private final int pageSize = 10;
    /**
     * These tab indices follow the order in which the pages are added to listPager and the order
     * of getTabTitles. They are final with constant initializers, so they are compile-time
     * constants and can serve as case labels in hideStates, showEmptyState and showErrorState.
     */
    private final int tabFeeds = 0;
    private final int tabFollowings = 1;
    private final int tabFans = 2;
    private final int tabTopics = 3;

    /**
     * The two header pages are inflated once in initViews and handed to the ViewPager by
     * InfoPagerAdapter, which adds and removes these same objects rather than building new ones.
     */
    private View profileView;
    private View signaturePage;

    /**
     * Each recycler is found inside its own page, because all four pages come from one layout and
     * share view ids.
     */
    private RefreshRecyclerView feedsRecycler;
    private RefreshRecyclerView fansRecycler;
    private RefreshRecyclerView followingsRecycler;
    private RefreshRecyclerView topicsRecycler;

    private ViewPager infoPager;
    private PagerDotView infoDots;
    /**
     * Each tab has one empty overlay and one error overlay. The show and hide helpers keep at most
     * one of the pair visible.
     */
    private LinearLayout emptyFeeds;
    private LinearLayout emptyFans;
    private LinearLayout emptyFollowings;
    private LinearLayout emptyTopics;
    private LinearLayout errorFeeds;
    private LinearLayout errorFans;
    private LinearLayout errorFollowings;
    private LinearLayout errorTopics;
    private PagerTabView listTabs;
    private ViewPager listPager;
    private AvatarImageView avatarView;
    private TextView genderLocationView;
    private TextView weddingDateView;
    private TextView signatureText;

    private View feedsPage;
    private View fansPage;
    private View followingsPage;
    private View topicsPage;

    /**
     * This starts as the parcelled extra and is replaced by the server profile in fetchProfile.
     * Every request, title and menu decision reads this field, so it must never be null after
     * initData.
     */
    private CommUser user;
    /**
     * The adapters are built in initData over the list objects below. The loaders only clear and
     * add to those lists and never reassign them, so each adapter keeps seeing the lists it was
     * given.
     */
    private FeedListAdapter feedAdapter;
    private FollowingListAdapter followingAdapter;
    private FansListAdapter fansAdapter;
    private TopicListAdapter topicAdapter;
    private List<FeedItem> feeds;
    private List<CommUser> fans;
    private List<CommUser> followings;
    private List<Topic> topics;

    /**
     * These stay null until onPrepareOptionsMenu first runs. fetchProfile checks for null because
     * its reply can arrive before the menu exists.
     */
    private MenuItem followMenuItem;
    private MenuItem cancelFollowMenuItem;

    // Position of the item tapped before the login screen was shown
    private int selectedPosition;

    /**
     * The user travels as a Parcelable extra under "commUser", the same key initData reads back.
     */
    public static void start(Context context, CommUser commUser) {
        Intent intent = new Intent(context, CommUserCenterActivity.class);
        intent.putExtra("commUser", (Parcelable) commUser);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews reads user and attaches the adapters made in initData, and
        // loadData refreshes recyclers that only exist after initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commuser_center);

        initData();
        initViews();
        loadData();
    }

    private void initData() {
        setTitle("");
        // -1 means no row is waiting to be replayed. The list follow buttons set it just before
        // opening the login screen.
        selectedPosition = -1;
        user = (CommUser) getIntent().getParcelableExtra("commUser");
        feeds = new ArrayList<>();
        followings = new ArrayList<>();
        fans = new ArrayList<>();
        topics = new ArrayList<>();
        // The inner adapters read the activity's list fields in their constructors, so they must
        // be created after the four lists above.
        feedAdapter = new FeedListAdapter(this, feeds);
        followingAdapter = new FollowingListAdapter();
        topicAdapter = new TopicListAdapter();
        fansAdapter = new FansListAdapter();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.commuser_info_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // onOptionsItemSelected handles android.R.id.home by finishing the activity.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_left_black));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        infoPager = (ViewPager) findView(R.id.commuser_info_vp);
        infoDots = (PagerDotView) findView(R.id.commuser_info_dot);
        infoPager.setAdapter(new InfoPagerAdapter());
        // The dot indicator follows the two-page info pager.
        infoDots.setupWithViewpager(infoPager);

        listPager = (ViewPager) findView(R.id.commuser_info_list_vp);
        listTabs = (PagerTabView) findView(R.id.commuser_info_pager_tab);

        // These views are inflated without a parent, so they stay detached until
        // InfoPagerAdapter.instantiateItem adds them to the pager.
        profileView = getLayoutInflater().inflate(R.layout.commuser_info_view1, null);
        signaturePage = getLayoutInflater().inflate(R.layout.commuser_info_view2, null);

        genderLocationView = (TextView) profileView.findViewById(R.id.info_gender_location);
        avatarView = (AvatarImageView) profileView.findViewById(R.id.info_avatar);
        genderLocationView.setText((AppUtil.changeGenderToSex(user.gender)) + " ");

        //设定加V用户
        if (FormatUtils.isVerified(user.customField)) {
            profileView.findViewById(R.id.verified_user_icon).setVisibility(View.VISIBLE);
        }

        // Any gender other than MALE, including an unset one, gets the female icon.
        if (user.gender == CommUser.Gender.MALE) {
            genderLocationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.homepage_profile_male), null, null, null);
        } else {
            genderLocationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.homepage_profile_female), null, null, null);
        }
        avatarView.setImageUrl(user.iconUrl);

        weddingDateView = (TextView) signaturePage.findViewById(R.id.info_wedding_date);
        signatureText = (TextView) signaturePage.findViewById(R.id.info_signature);
        // The wedding date text is taken from the user's customField by FormatUtils. The signature
        // on the same page is filled in later by loadSignature.
        weddingDateView.setText(FormatUtils.getWeddingDate(user.customField));

        TextView titleText = (TextView) findView(R.id.commuser_info_title);
        titleText.setText(user.name);

        // All four pages are inflated from one layout. Each page's recycler and its empty and
        // error views are therefore looked up on that page's own root.
        feedsPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        followingsPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        fansPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);
        topicsPage = getLayoutInflater().inflate(R.layout.page_commuser_info_list, null);

        emptyFeeds = (LinearLayout) feedsPage.findViewById(R.id.commuser_info_list_empty_view);
        errorFeeds = (LinearLayout) feedsPage.findViewById(R.id.commuser_info_list_error_view);
        emptyFans = (LinearLayout) fansPage.findViewById(R.id.commuser_info_list_empty_view);
        errorFans = (LinearLayout) fansPage.findViewById(R.id.commuser_info_list_error_view);
        emptyFollowings = (LinearLayout) followingsPage.findViewById(R.id.commuser_info_list_empty_view);
        errorFollowings = (LinearLayout) followingsPage.findViewById(R.id.commuser_info_list_error_view);
        emptyTopics = (LinearLayout) topicsPage.findViewById(R.id.commuser_info_list_empty_view);
        errorTopics = (LinearLayout) topicsPage.findViewById(R.id.commuser_info_list_error_view);

        // With four pages, keeping three offscreen on each side means no page is ever destroyed.
        // Their recyclers and overlays stay attached while the user swipes.
        listPager.setOffscreenPageLimit(3);
        // This page order defines the tab index: feeds 0, followings 1, fans 2, topics 3. It has
        // to stay in step with the tab constants and getTabTitles.
        listPager.setAdapter(new PageViewAdapter(this, new ArrayList<View>() {{
            add(feedsPage);
            add(followingsPage);
            add(fansPage);
            add(topicsPage);
        }}, getTabTitles()));
        listTabs.setupWithViewPager(listPager);

        feedsRecycler = (RefreshRecyclerView) feedsPage.findViewById(R.id.commuser_info_list_recycler);
        followingsRecycler = (RefreshRecyclerView) followingsPage.findViewById(R.id.commuser_info_list_recycler);
        fansRecycler = (RefreshRecyclerView) fansPage.findViewById(R.id.commuser_info_list_recycler);
        topicsRecycler = (RefreshRecyclerView) topicsPage.findViewById(R.id.commuser_info_list_recycler);

        feedsRecycler.setAdapter(feedAdapter);
        // A pull to refresh always reloads from page 0. A load-more is shifted down by one, so
        // loadPage(2) calls loadFeeds(1), which asks for start 10.
        feedsRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadFeeds(0);
            }

            @Override
            public void loadPage(int page) {
                loadFeeds(page - 1);
            }
        });

        followingsRecycler.setAdapter(followingAdapter);
        followingsRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadFollowings(0);
            }

            @Override
            public void loadPage(int page) {
                loadFollowings(page - 1);
            }
        });

        fansRecycler.setAdapter(fansAdapter);
        fansRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadFans(0);
            }

            @Override
            public void loadPage(int page) {
                loadFans(page - 1);
            }
        });

        topicsRecycler.setAdapter(topicAdapter);
        // All topics arrive in a single request, so load-more has nothing to fetch and only marks
        // the list as finished.
        topicsRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadTopics(0);
            }

            @Override
            public void loadPage(int page) {
                topicsRecycler.setLoadEnd();
            }
        });
    }

    /**
     * The profile request and the four list loads are started together and are not ordered against
     * each other.
     */
    private void loadData() {
        fetchProfile(false);
        resetRecyclers();
    }

    /**
     * This asks each of the four lists to refresh. onActivityResult uses it after a login that
     * changed the viewer.
     */
    private void resetRecyclers() {
        feedsRecycler.startRefresh();
        fansRecycler.startRefresh();
        followingsRecycler.startRefresh();
        topicsRecycler.startRefresh();
    }

    /**
     * followOnLoad is true only after the login started by the follow menu item. It follows the
     * user once the fresh profile shows they are not the logged-in account.
     */
    private void fetchProfile(final boolean followOnLoad) {
        CommunityApi.getCommunitySdk().fetchUserProfile(user.id, new Listeners.FetchListener<ProfileResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ProfileResponse response) {
                // On errCode 0 the server user replaces the field, and the menu visibility is set
                // again with the same three-way rule as onPrepareOptionsMenu. Any other code only
                // shows a toast and keeps the passed-in user.
                if (response.errCode == 0) {
                    user = response.result;
                    if (followMenuItem != null && cancelFollowMenuItem != null) {
                        if (user.id.equals(CommConfig.getConfig().loginedUser.id)) {
                            followMenuItem.setVisible(false);
                            cancelFollowMenuItem.setVisible(false);
                        } else if (user.isFollowed) {
                            followMenuItem.setVisible(false);
                            cancelFollowMenuItem.setVisible(true);
                        } else {
                            followMenuItem.setVisible(true);
                            cancelFollowMenuItem.setVisible(false);
                        }
                    }

                    // The follow is skipped when the viewed user is the logged-in user, so nobody
                    // tries to follow themselves.
                    if (followOnLoad) {
                        if (!user.id.equals(CommConfig.getConfig().loginedUser.id)) {
                            followUser(user);
                        }
                    }

                    // The feed, follow and fans counts in the titles come from the refreshed
                    // profile.
                    listTabs.setTabTexts(getTabTitles());
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }

                // This runs on success and on failure alike, after user may have been replaced, so
                // the signature lookup uses the freshest sourceUid available.
                loadSignature();
            }
        });
    }

    /**
     * The customer id comes from sourceUid when present. Otherwise it comes from the "i" key of
     * the customField JSON, and the parse result is checked for null before that key is read.
     */
    private void loadSignature() {
        String sourceId = user.sourceUid;
        if (StringUtils.isEmpty(sourceId)) {
            JSONObject jsonObject = JSONObject.parseObject(user.customField);
            if (jsonObject != null) {
                if (jsonObject.containsKey("i")) {
                    sourceId = jsonObject.getString("i");
                }
            }
        }

        final String customerId = sourceId;
        // The request is posted through infoPager, so it starts 200 ms later on the UI thread.
        infoPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id goes straight into the request path. An empty reply shows placeholder
                // text in place of a signature.
                ApiClient.get("/customer/" + customerId + "/signature", (RequestParams) null, new JsonCallback<String>(String.class, false) {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (StringUtils.isEmpty(s)) {
                            signatureText.setText("这个人很懒什么都没有留下=-=");
                        } else {
                            signatureText.setText(s);
                        }
                    }
                });
            }
        }, 200);
    }

    /**
     * page counts from zero. start is page * 10 with a count of 10, so page 2 asks for items 20 to
     * 29 of the viewed user's timeline.
     */
    private void loadFeeds(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", user.id);
        params.put("start", page * pageSize);
        params.put("count", pageSize);

        CommunityApi.request("v2/user/timeline", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                FeedsResponse resp = new FeedsResponse(response);
                resp.parseJsonResult();

                // Page 0 clears the list before adding, so a refresh replaces old items. Any later
                // page appends to what is already loaded.
                if (page == 0) {
                    feeds.clear();
                }

                feeds.addAll(resp.result);
                if (page == 0) {
                    feedsRecycler.refresh(true);
                    // An empty first page shows the empty overlay. Otherwise both overlays are
                    // hidden, and a short page (for example 4 items, below pageSize 10) marks the
                    // end at once.
                    if (resp.result.size() == 0) {
                        showEmptyState(tabFeeds);
                    } else {
                        hideStates(tabFeeds);
                        if (resp.result.size() < pageSize) {
                            feedsRecycler.setLoadEnd();
                        }
                    }
                } else {
                    // A later page that comes back empty is the end of the list. A non-empty one
                    // just closes the load-more spinner.
                    if (!resp.result.isEmpty()) {
                        feedsRecycler.finishLoadMore(true);
                    } else {
                        feedsRecycler.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String errorResponse, Throwable e) {
                // Only a failed first page shows the error overlay. A failed later page closes its
                // spinner and keeps the items already on screen.
                if (page == 0) {
                    feedsRecycler.refresh(false);
                    showErrorState(tabFeeds);
                } else {
                    feedsRecycler.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * This follows the same paging rules as loadFeeds, with start = page * 10, against the fans
     * endpoint.
     */
    private void loadFans(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", user.id);
        params.put("start", page * pageSize);
        params.put("count", pageSize);

        CommunityApi.request("v2/user/fans", params, new JsonHttpResponseHandler() {
            // The JSON body is parsed as a FansResponse, and its result list is merged into the
            // fans list that FansListAdapter reads.
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject json) {
                FansResponse response = new FansResponse(json);
                response.parseJsonResult();

                if (page == 0) {
                    fans.clear();
                }

                fans.addAll(response.result);
                if (page == 0) {
                    fansRecycler.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(tabFans);
                    } else {
                        hideStates(tabFans);
                        if (response.result.size() < pageSize) {
                            fansRecycler.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        fansRecycler.finishLoadMore(true);
                    } else {
                        fansRecycler.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String errorResponse, Throwable e) {
                if (page == 0) {
                    fansRecycler.refresh(false);
                    showErrorState(tabFans);
                } else {
                    fansRecycler.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * This follows the same paging rules as loadFeeds against the followings endpoint.
     */
    private void loadFollowings(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", user.id);
        params.put("start", page * pageSize);
        params.put("count", pageSize);

        CommunityApi.request("/v2/user/followings", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject json) {
                // The followings reply is parsed with FansResponse as well, giving CommUser
                // entries for FollowingListAdapter.
                FansResponse response = new FansResponse(json);
                response.parseJsonResult();

                if (page == 0) {
                    followings.clear();
                }

                followings.addAll(response.result);
                if (page == 0) {
                    followingsRecycler.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyState(tabFollowings);
                    } else {
                        hideStates(tabFollowings);
                        if (response.result.size() < pageSize) {
                            followingsRecycler.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        followingsRecycler.finishLoadMore(true);
                    } else {
                        followingsRecycler.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String errorResponse, Throwable e) {
                if (page == 0) {
                    followingsRecycler.refresh(false);
                    showErrorState(tabFollowings);
                } else {
                    followingsRecycler.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * The page argument is ignored. One request with count 999 loads the whole topic list, and
     * each reply replaces the previous one.
     */
    private void loadTopics(int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", user.id);
        params.put("count", 999);

        CommunityApi.request("v2/user/topics", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject json) {
                TopicResponse response = new TopicResponse(json);
                response.parseJsonResult();

                // The list is cleared before the empty check, so an empty reply also wipes topics
                // shown earlier.
                topics.clear();
                if (response.result.isEmpty()) {
                    showEmptyState(tabTopics);
                } else {
                    topics.addAll(response.result);
                    // The topic tab title counts topics.size(), not a profile field, so the titles
                    // are rebuilt once topics are in.
                    listTabs.setTabTexts(getTabTitles());
                    hideStates(tabTopics);
                }
                // Both a full and an empty reply finish the refresh and mark the list as complete.
                topicsRecycler.refresh(true);
                topicsRecycler.setLoadEnd();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String errorResponse, Throwable e) {
                // Any failure shows the topics error overlay, because there are no later pages to
                // fall back on.
                topicsRecycler.refresh(false);
                showErrorState(tabTopics);
            }
        });
    }

    /**
     * Three counts come from the profile and the fourth from the loaded topic list. The array
     * order must match the page order set in initViews.
     */
    private String[] getTabTitles() {
        return new String[]{
                getString(R.string.community_user_info_feed_count, user.feedCount),
                getString(R.string.community_user_info_followed_count, user.followCount),
                getString(R.string.community_user_info_fans_count, user.fansCount),
                getString(R.string.community_user_info_topic_count, topics.size())
        };
    }

    /**
     * target may be the viewed user or an entry from the followings or fans lists. The reply
     * handler uses id comparison to tell these apart.
     */
    private void followUser(final CommUser target) {
        CommunityApi.getCommunitySdk().followUser(target, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    // 直接修改内存里里的用户信息
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_success_tips), Toast.LENGTH_SHORT).show();
                    // The flag is set on the object that was passed in, so the row or menu that
                    // started the call reflects it right away.
                    target.isFollowed = true;

                    // This compares ids because target can be a different object from the user
                    // field for the same person.
                    if (target.id.equals(user.id)) {
                        followMenuItem.setVisible(false);
                        cancelFollowMenuItem.setVisible(true);
                        // The fans count goes up locally and the titles are rebuilt, so the count
                        // changes without another profile fetch. The fans list is reloaded so the
                        // viewer appears in it.
                        user.fansCount++;
                        listTabs.setTabTexts(getTabTitles());
                        fansRecycler.startRefresh();
                        EventBusUtil.notifyRefresh(LocationPost.COMMUNITY_FEED_ACTIVITY_CREATOR);
                    } else {
                        // The loop variable user hides the field of the same name, so inside both
                        // loops user is a list entry. The same person may be in both lists, which
                        // is why both are searched.
                        for (CommUser user : followings) {
                            if (target.id.equals(user.id)) {
                                user.isFollowed = true;
                                followingsRecycler.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }

                        for (CommUser user : fans) {
                            if (target.id.equals(user.id)) {
                                user.isFollowed = true;
                                fansRecycler.getAdapter().notifyDataSetChanged();
                                // This return leaves the handler early after the fans match. It
                                // has the same effect as break, because nothing follows the loop.
                                return;
                            }
                        }
                    }
                } else if (response.errCode == 10007) {
                    if (target.id.equals(user.id)) {
                        user.isFollowed = true;
                        followMenuItem.setVisible(false);
                        cancelFollowMenuItem.setVisible(true);
                    }

                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This mirrors followUser for unfollowing. The same list search runs in the else branch, and
     * the fans count is lowered in place of raised.
     */
    private void cancelFollowUser(final CommUser target) {
        CommunityApi.getCommunitySdk().cancelFollowUser(target, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    // 直接修改内存里里的用户信息
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_cancel_follow_success_tips), Toast.LENGTH_SHORT).show();
                    target.isFollowed = false;

                    // This is a reference check, so it matches when the user field itself is
                    // passed, as the cancel-follow menu item does. Rows from the lists go to the
                    // else branch.
                    if (target == user) {
                        followMenuItem.setVisible(true);
                        cancelFollowMenuItem.setVisible(false);
                        // The fans count goes down locally, and the titles and fans list follow,
                        // as in followUser.
                        user.fansCount--;
                        listTabs.setTabTexts(getTabTitles());
                        fansRecycler.startRefresh();
                        EventBusUtil.notifyRefresh(LocationPost.COMMUNITY_FEED_ACTIVITY_CREATOR);
                    } else {
                        for (CommUser user : followings) {
                            if (target.id.equals(user.id)) {
                                user.isFollowed = false;
                                followingsRecycler.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }

                        for (CommUser user : fans) {
                            if (target.id.equals(user.id)) {
                                user.isFollowed = false;
                                fansRecycler.getAdapter().notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                } else if (response.errCode == 110000) {
                    if (target.id.equals(user.id)) {
                        user.isFollowed = false;
                        followMenuItem.setVisible(true);
                        cancelFollowMenuItem.setVisible(false);
                    }

                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_not_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_cancel_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On success the topic's isFocused flag is set and the topic list redrawn. errCode 30001 only
     * shows the already-followed tip and leaves the flag unchanged.
     */
    private void followTopic(final Topic topic) {
        CommunityApi.getCommunitySdk().followTopic(topic, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_follow_success_tips), Toast.LENGTH_SHORT).show();
                    topic.isFocused = true;
                    topicsRecycler.getAdapter().notifyDataSetChanged();
                } else if (response.errCode == 30001) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On success isFocused is cleared and the list redrawn. errCode 30005 only shows a tip and
     * leaves the flag unchanged.
     */
    private void cancelFollowTopic(final Topic topic) {
        CommunityApi.getCommunitySdk().cancelFollowTopic(topic, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_cancel_follow_success_tips), Toast.LENGTH_SHORT).show();
                    topic.isFocused = false;
                    topicsRecycler.getAdapter().notifyDataSetChanged();
                } else if (response.errCode == 30005) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_not_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_cancel_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commuser_info, menu);
        // Visibility is not set here. onPrepareOptionsMenu sets it each time the menu is prepared.
        return true;
    }

    /**
     * The items are captured every time so fetchProfile and the follow handlers can toggle them
     * later. Your own profile hides both, a followed user shows only cancel, and anyone else shows
     * only follow.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        followMenuItem = menu.findItem(R.id.commuser_info_follow);
        cancelFollowMenuItem = menu.findItem(R.id.commuser_info_cancel_follow);

        if (user.id.equals(CommConfig.getConfig().loginedUser.id)) {
            followMenuItem.setVisible(false);
            cancelFollowMenuItem.setVisible(false);
        } else if (user.isFollowed) {
            followMenuItem.setVisible(false);
            cancelFollowMenuItem.setVisible(true);
        } else {
            followMenuItem.setVisible(true);
            cancelFollowMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A follow made while logged out opens login with request code 0, and onActivityResult then
     * calls fetchProfile(true) to finish the follow. Cancel-follow goes straight to the request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commuser_info_follow:
                if (DalneLixApplicationLike.isLogin()) {
                    followUser(user);
                } else {
                    LoginActivity.startForResult(this, null, 0);
                }
                break;
            case R.id.commuser_info_cancel_follow:
                cancelFollowUser(user);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * tab must be one of the tab constants. Any other value matches no case and changes nothing.
     */
    private void hideStates(int tab) {
        switch (tab) {
            case tabFeeds:
                errorFeeds.setVisibility(View.GONE);
                emptyFeeds.setVisibility(View.GONE);
                break;
            case tabFans:
                errorFans.setVisibility(View.GONE);
                emptyFans.setVisibility(View.GONE);
                break;
            case tabFollowings:
                errorFollowings.setVisibility(View.GONE);
                emptyFollowings.setVisibility(View.GONE);
                break;
            case tabTopics:
                errorTopics.setVisibility(View.GONE);
                emptyTopics.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This shows the empty overlay for one tab and hides that tab's error overlay, so the two
     * never show together.
     */
    private void showEmptyState(int tab) {
        switch (tab) {
            case tabFeeds:
                errorFeeds.setVisibility(View.GONE);
                emptyFeeds.setVisibility(View.VISIBLE);
                break;
            case tabFans:
                errorFans.setVisibility(View.GONE);
                emptyFans.setVisibility(View.VISIBLE);
                break;
            case tabFollowings:
                errorFollowings.setVisibility(View.GONE);
                emptyFollowings.setVisibility(View.VISIBLE);
                break;
            case tabTopics:
                errorTopics.setVisibility(View.GONE);
                emptyTopics.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * This shows the error overlay for one tab and hides its empty overlay.
     */
    private void showErrorState(int tab) {
        switch (tab) {
            case tabFeeds:
                errorFeeds.setVisibility(View.VISIBLE);
                emptyFeeds.setVisibility(View.GONE);
                break;
            case tabFans:
                errorFans.setVisibility(View.VISIBLE);
                emptyFans.setVisibility(View.GONE);
                break;
            case tabFollowings:
                errorFollowings.setVisibility(View.VISIBLE);
                emptyFollowings.setVisibility(View.GONE);
                break;
            case tabTopics:
                errorTopics.setVisibility(View.VISIBLE);
                emptyTopics.setVisibility(View.GONE);
                break;
        }
    }

    // Request codes are the ones passed to the login screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login is acted on. Code 0 follows the viewed user after reloading
        // everything. Codes 1, 2 and 3 replay the follow on the stored row, then reload the
        // profile and the lists that the replay's own callback does not already refresh.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // fetchProfile(true) follows only after the new profile arrives, so the
                    // self-check compares against the account that just logged in.
                    fetchProfile(true);
                    resetRecyclers();
                    break;
                case 1:
                    // selectedPosition is read before any refresh starts. The fetch inside the
                    // call uses the row as it stood when it was tapped.
                    followFollowingAt();
                    fetchProfile(false);
                    feedsRecycler.startRefresh();
                    topicsRecycler.startRefresh();
                    break;
                case 2:
                    followFansAt();
                    fetchProfile(false);
                    feedsRecycler.startRefresh();
                    topicsRecycler.startRefresh();
                    break;
                case 3:
                    // followTopicAt refreshes the topic list itself, so topics is left out here
                    // and the user lists are refreshed in its place.
                    followTopicAt();
                    fetchProfile(false);
                    feedsRecycler.startRefresh();
                    fansRecycler.startRefresh();
                    followingsRecycler.startRefresh();
                    break;
            }
        }
    }

    /**
     * This follows followings.get(selectedPosition), the row tapped before login. Whatever the
     * reply, it shows a toast and then reloads both user lists, so the row icons come from the
     * server and are not patched in memory.
     */
    private void followFollowingAt() {
        CommunityApi.getCommunitySdk().followUser(followings.get(selectedPosition), new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_success_tips), Toast.LENGTH_SHORT).show();
                } else if (response.errCode == 10007) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }

                followingsRecycler.startRefresh();
                fansRecycler.startRefresh();
            }
        });
    }

    /**
     * This is the fans counterpart of followFollowingAt. The entry is picked from fans, and both
     * user lists are reloaded afterwards.
     */
    private void followFansAt() {
        CommunityApi.getCommunitySdk().followUser(fans.get(selectedPosition), new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_success_tips), Toast.LENGTH_SHORT).show();
                } else if (response.errCode == 10007) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_user_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }

                followingsRecycler.startRefresh();
                fansRecycler.startRefresh();
            }
        });
    }

    /**
     * This follows topics.get(selectedPosition) after login, shows the matching toast, and then
     * reloads the topic list so isFocused comes from the server.
     */
    private void followTopicAt() {
        CommunityApi.getCommunitySdk().followTopic(topics.get(selectedPosition), new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                handleFollowResponse(response);
            }

            public void handleFollowResponse(Response response) {
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_follow_success_tips), Toast.LENGTH_SHORT).show();
                } else if (response.errCode == 30001) {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommUserCenterActivity.this, getString(R.string.community_topic_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }

                topicsRecycler.startRefresh();
            }
        });
    }

    /**
     * The two header pages are always returned. Identity in isViewFromObject works because
     * instantiateItem returns the view it added.
     */
    private class InfoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // This is fixed at two, so instantiateItem is only asked for positions 0 and 1, and
            // view is never left null.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = profileView;
                    break;
                case 1:
                    view = signaturePage;
                    break;
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view. The field still holds it, so a later instantiateItem
            // adds the same object back.
            container.removeView((View) object);
        }
    }

    /**
     * This binds timeline feed items to the shared feeds list. It is the only adapter here given
     * its list through the constructor.
     */
    private class FeedListAdapter extends BaseRecyclerAdapter<FeedItem> {

        public FeedListAdapter(Context context, List<FeedItem> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.template_community_feed;
        }

        @Override
        public void bindItem(final ItemViewHolder holder, final FeedItem feedItem, final int position) {
            holder.getStyledLabelView(R.id.avatar).setImageUrl(feedItem.creator.iconUrl);
            holder.getTextView(R.id.name).setText(feedItem.creator.name);
            holder.getTextView(R.id.title).setText(feedItem.title);
            holder.getTextView(R.id.content).setText(feedItem.text);
            // Only the first image is shown. The image view is hidden when a feed has none, and is
            // shown again when a recycled row gets a feed with images.
            if (feedItem.imageUrls.isEmpty()) {
                holder.getView(R.id.image).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.image).setVisibility(View.VISIBLE);
                holder.getStyledTextView(R.id.image).setImageUrl(feedItem.imageUrls.get(0).originImageUrl);
            }

            // Long.valueOf parses publishTime as a decimal string, and Date reads it as
            // milliseconds since the epoch. A non-numeric value throws NumberFormatException while
            // binding.
            holder.getTextView(R.id.date).setText(DateFormatter.format(new Date(Long.valueOf(feedItem.publishTime))));
            // Joining with "" turns the counts into text, so setText shows the number and does not
            // look it up as a resource id.
            holder.getTextView(R.id.count_like).setText(feedItem.likeCount + "");
            holder.getTextView(R.id.count_comment).setText(feedItem.commentCount + "");
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, FeedItem data, int position) {
            CommunityFeedActivity.start(CommUserCenterActivity.this, data);
        }
    }

    /**
     * This binds the fans list over the shared fans field. The follow button is hidden on the
     * logged-in user's own row, and its icon reflects isFollowed.
     */
    private class FansListAdapter extends BaseRecyclerAdapter<CommUser> {

        public FansListAdapter() {
            super(CommUserCenterActivity.this, fans);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_commuser_info_fans_list;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final CommUser data, final int position) {
            ImageView followBtn = (ImageView) holder.getView(R.id.follow_user_btn);
            if (data.id.equals(CommConfig.getConfig().loginedUser.id)) {
                followBtn.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                if (data.isFollowed) {
                    followBtn.setImageResource(R.drawable.ico_community_me_following);
                } else {
                    followBtn.setImageResource(R.drawable.ico_community_me_follow);
                }
            }
            ((AvatarImageView) holder.getView(R.id.user_avatar)).setImageUrl(data.iconUrl);
            holder.getTextView(R.id.user_name).setText(data.name);
            holder.getTextView(R.id.user_hometown).setText(FormatUtils.getHometown(data.customField));
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, the tap toggles between follow and unfollow. When logged
                    // out, the row position is stored and login opens with code 2, so
                    // onActivityResult replays the follow through followFansAt.
                    if (DalneLixApplicationLike.isLogin()) {
                        if (data.isFollowed) {
                            cancelFollowUser(data);
                        } else {
                            followUser(data);
                        }
                    } else {
                        selectedPosition = position;
                        LoginActivity.startForResult(CommUserCenterActivity.this, null, 2);
                    }
                }
            });
        }

        /**
         * A tap on the logged-in user's own row opens the personal community screen. Any other row
         * opens a new instance of this activity for that user.
         */
        @Override
        protected void onItemClick(ItemViewHolder holder, CommUser data, int position) {
            if (CommConfig.getConfig().loginedUser != null && data.id.equals(CommConfig.getConfig().loginedUser.id)) {
                startActivity(new Intent(CommUserCenterActivity.this, CommunityMineActivity.class));
            } else {
                CommUserCenterActivity.start(CommUserCenterActivity.this, data);
            }
        }
    }

    /**
     * This uses the same row layout as the fans list, but reads the hometown straight from the "h"
     * key of customField and shows an empty string when the key or the JSON is missing.
     */
    private class FollowingListAdapter extends BaseRecyclerAdapter<CommUser> {

        public FollowingListAdapter() {
            super(CommUserCenterActivity.this, followings);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_commuser_info_fans_list;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final CommUser data, final int position) {
            ImageView followBtn = (ImageView) holder.getView(R.id.follow_user_btn);
            if (data.id.equals(CommConfig.getConfig().loginedUser.id)) {
                followBtn.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                if (data.isFollowed) {
                    followBtn.setImageResource(R.drawable.ico_community_me_following);
                } else {
                    followBtn.setImageResource(R.drawable.ico_community_me_follow);
                }
            }
            ((AvatarImageView) holder.getView(R.id.user_avatar)).setImageUrl(data.iconUrl);
            holder.getTextView(R.id.user_name).setText(data.name);

            JSONObject jsonObject = JSON.parseObject(data.customField);
            if (jsonObject != null && jsonObject.containsKey("h")) {
                holder.getTextView(R.id.user_hometown).setText(jsonObject.getString("h"));
            } else {
                holder.getTextView(R.id.user_hometown).setText("");
            }

            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This works like the fans button, except a logged-out tap uses request code
                    // 1, which replays through followFollowingAt.
                    if (DalneLixApplicationLike.isLogin()) {
                        if (data.isFollowed) {
                            cancelFollowUser(data);
                        } else {
                            followUser(data);
                        }
                    } else {
                        selectedPosition = position;
                        LoginActivity.startForResult(CommUserCenterActivity.this, null, 1);
                    }
                }
            });
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, CommUser data, int position) {
            if (CommConfig.getConfig().loginedUser != null && data.id.equals(CommConfig.getConfig().loginedUser.id)) {
                startActivity(new Intent(CommUserCenterActivity.this, CommunityMineActivity.class));
            } else {
                CommUserCenterActivity.start(CommUserCenterActivity.this, data);
            }
        }
    }

    /**
     * This binds topics over the shared topics field. The button text shows whether the viewer
     * already follows each topic.
     */
    private class TopicListAdapter extends BaseRecyclerAdapter<Topic> {

        public TopicListAdapter() {
            super(CommUserCenterActivity.this, topics);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_commuser_info_topic_list;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final Topic target, final int position) {
            holder.getStyledTextView(R.id.topic_image).setImageUrl(target.icon);
            holder.getTextView(R.id.topic_name).setText(target.name);
            holder.getTextView(R.id.topic_description).setText(target.desc);

            TextView followBtn = holder.getTextView(R.id.follow_topic_btn);
            if (target.isFocused) {
                followBtn.setText(R.string.community_topic_cancel_follow);
            } else {
                followBtn.setText(R.string.community_topic_follow);
            }
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, the tap toggles the topic follow. When logged out, the
                    // position is stored and login opens with code 3, which replays through
                    // followTopicAt.
                    if (DalneLixApplicationLike.isLogin()) {
                        if (target.isFocused) {
                            cancelFollowTopic(target);
                        } else {
                            followTopic(target);
                        }
                    } else {
                        selectedPosition = position;
                        LoginActivity.startForResult(CommUserCenterActivity.this, null, 3);
                    }
                }
            });
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, Topic data, int position) {
            // The SDK Topic is wrapped in CommunityTopic before it goes to the topic screen.
            CommunityTopicActivity.start(CommUserCenterActivity.this, new CommunityTopic(data));
        }
    }
}
