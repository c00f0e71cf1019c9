/*
 * Runs a three-page community home screen: a pager holds a discover page (banner header, topic
 * strip and hot feeds), a recommended-feed page and a followed-feed page, each a
 * RefreshRecyclerView whose refresh handler starts its own network fetch. onCreateView calls init,
 * which builds every view and adapter, and then starts a refresh on all three lists. The fetch
 * callbacks fill list fields that the inner adapters read directly, so those lists must exist
 * before any adapter binds. Hot and followed feeds page by a zero-based start offset of COUNT_FEED
 * items, while recommended feeds send a one-based page number. readFeedIdList is shared by the
 * three feed adapters to dim opened feeds, and actions that need a login go through LoginActivity
 * with request codes that onActivityResult replays.
 */
package com.selnoto.android.activity.main;

import com.selnoto.android.ui.RefreshHandler;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.component.DividerDecoration;
import com.dalnelix.lib.view.PagerTabView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.community.CommunityFeedActivity;
import com.selnoto.android.activity.community.CommunityMineActivity;
import com.selnoto.android.activity.community.CommunityPostActivity;
import com.selnoto.android.ui.community.CommunityQuestActivity;
import com.selnoto.android.activity.community.CommunitySearchActivity;
import com.selnoto.android.activity.community.CommunityTopicActivity;
import com.selnoto.android.ui.community.MyPointsActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.activity.personal.PersonalNotificationCommunityActivity;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.component.OnHomeMessageListener;
import com.selnoto.android.model.CommunityFeed;
import com.selnoto.android.model.CommunityFeedListResponse;
import com.selnoto.android.model.CommunityTopic;
import com.selnoto.android.model.event.NotifyRefreshEvent;
import com.selnoto.android.service.CommunityService;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.CommunityUtil;
import com.selnoto.android.tool.CustomFieldUtil;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.android.util.GuideOverlayHelper;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.ui.BackToTopView;
import com.selnoto.android.widget.LoopImageViewPager;
import com.dalnelix.lib.view.PagerMarkView;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.android.widget.UserGroupTextView;
import com.selnoto.common.mini.domain.MiniAdSetting;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Listens to its own header buttons as View.OnClickListener and receives unread-message counts as
 * OnHomeMessageListener, which drive the notification dot.
 */
public class HomeCommunityFragment extends Fragment implements View.OnClickListener, OnHomeMessageListener {

    /**
     * Topic strip inside discoverHeadView; updateTopic gives it a new layout manager and adapter
     * on every topic reload.
     */
    private RecyclerView mRvTopicList;

    /**
     * Page size for all three feed requests. Offset-based requests send start = page * 30, so
     * zero-based page 2 starts at item 60.
     */
    private final int COUNT_FEED = 30;
    /**
     * Day window sent with the hot-feed ranking request.
     */
    private final int DAYS_HOT_FEED = 7;

    /**
     * Request codes run 1 to 5 in order. onActivityResult switches on them, so each must stay
     * distinct.
     */
    private  final int REQUEST_GET_FOLLOWED_FEED = 1;
    private  final int REQUEST_LOGIN_SIGN = REQUEST_GET_FOLLOWED_FEED + 1;
    private  final int REQUEST_LOGIN_QUEST = REQUEST_LOGIN_SIGN + 1;
    private  final int REQUEST_POST = REQUEST_LOGIN_QUEST + 1;
    private  final int REQUEST_LOGIN_NOTIFY = REQUEST_POST + 1;

    /**
     * Red dot for unread messages. It is null until init runs, which is why updateNotifyRedDot
     * checks it.
     */
    private View notifyView;

    private LoopImageViewPager discoverHeadPager;
    /**
     * The empty view sits inside the header, so when there are no hot feeds it shows in row 0 of
     * the discover list rather than replacing the list.
     */
    private FrameLayout discoverEmptyView;
    private RefreshRecyclerView discoverRecycler;
    private View discoverView;
    /**
     * Inflated once per init and handed to CommunityDiscoverAdapter as the view for row 0. The
     * banner pager, empty view and topic strip all live in it.
     */
    private View discoverHeadView;
    /**
     * Hot feeds for the discover list. Item i is shown at adapter position i + 1 because of the
     * header row.
     */
    private List<FeedItem> hotFeedList;

    private RefreshRecyclerView recommendRecycler;
    private List<CommunityFeed> recommendFeedList;
    private View recommendView;

    private RefreshRecyclerView followedFeedRecycler;
    private View followedFeedsView;
    private LinearLayout followedEmptyView;
    private LinearLayout followedNoLoginView;
    private List<FeedItem> followedFeedList;

    /**
     * Ids of feeds opened from any of the three lists, used to dim titles and contents. init
     * replaces it, so read state lasts only as long as one view. add never checks for an existing
     * id, so an id can appear more than once.
     */
    private List<String> readFeedIdList;

    private ViewPager pager;

    private List<FeedItem> recommendFeeds;

    /**
     * Banner settings from the ad request, read by CommunityDiscoverBannerAdapter by page index.
     */
    private List<MiniAdSetting> bannerList;

    /**
     * The arguments bundle. onPageSelected writes the current page back into it, so a later
     * updateParam restores that page.
     */
    private Bundle param;

    /**
     * Mirrors the preference HomeCommGuideShown. It becomes true only after that preference is
     * committed.
     */
    private boolean guideShown;

    /**
     * Created at the first init and kept for the life of the fragment.
     */
    private SharedPreferences sp;

    /**
     * Topics for the strip, also handed to the post screen. The list is empty until getTopics
     * completes.
     */
    private List<Topic> recommendTopicList;
    /**
     * Maps topic id to visit count. Responses are merged with putAll, so an id missing from a
     * later response keeps its old count until init makes a new map.
     */
    private Map<String, Integer> recommendTopicHotMap;

    /**
     * Set by onMessageUpdate and applied by updateNotifyRedDot. As a field it outlives a recreated
     * view, so onResume can reapply it.
     */
    private boolean hasNotify;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZhugeUtil.track(getActivity(), "进入社区");
        View contentView = inflater.inflate(R.layout.fragment_home_community, container, false);
        init(contentView);
        discoverRecycler.startRefresh();
        recommendRecycler.startRefresh();
        followedFeedRecycler.startRefresh();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Reapplies hasNotify to the dot, which also covers a view rebuilt after the last message
        // update.
        super.onResume();
        updateNotifyRedDot();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.home_community_search:
                Intent intent = new Intent(getActivity(), CommunitySearchActivity.class);
                CommunityService.launch(getActivity(), intent);
                break;
            case R.id.home_community_notify:
                // When logged in, this starts two activities in a row. Otherwise the same two
                // launches wait in onActivityResult under REQUEST_LOGIN_NOTIFY.
                if (DalneLixApplicationLike.isLogin()) {
                    startActivity(new Intent(getActivity(), PersonalNotificationActivity.class));
                    PersonalNotificationCommunityActivity.start(getActivity());
                } else {
                    LoginActivity.startForResult(getActivity(), null, REQUEST_LOGIN_NOTIFY);
                }
                break;
            case R.id.home_community_post_feed:
                if (DalneLixApplicationLike.isLogin()) {
                    // Passes the current recommendTopicList, which is still empty if topics have
                    // not loaded yet.
                    CommunityPostActivity.startWithTopics(getActivity(), recommendTopicList, CommunityPostActivity.SOURCE_TOPIC_LIST);
                } else {
                    LoginActivity.startForResult(getActivity(), null, REQUEST_POST);
                }
                break;
            case R.id.home_community_mine:
                Intent myPostingsIntent = new Intent(getActivity(), CommunityMineActivity.class);
                CommunityService.launch(getActivity(), myPostingsIntent);
                break;
            case R.id.rl_to_sign:
                if (DalneLixApplicationLike.isLogin()) {
                    MyPointsActivity.start(getActivity(), null);
                } else {
                    LoginActivity.startForResult(getActivity(), null, REQUEST_LOGIN_SIGN);
                }
                break;
            case R.id.rl_to_point:
                if (DalneLixApplicationLike.isLogin()) {
                    CommunityQuestActivity.start(getActivity());
                } else {
                    LoginActivity.startForResult(getActivity(), null, REQUEST_LOGIN_QUEST);
                }
                break;
            case R.id.home_community_page_no_login_view:
                // The no-login panel on the followed page. After a successful login,
                // onActivityResult refreshes the followed list.
                LoginActivity.startForResult(getActivity(), null, REQUEST_GET_FOLLOWED_FEED);
                break;

        }

    }

    /**
     * Passes four index-aligned lists to GuideOverlayHelper: target view ids, guide layouts,
     * confirm layouts and a per-step integer. Each list has three entries, so index i describes
     * the same step in all of them. The overlay is anchored on the activity's home_container, not
     * on this fragment's layout.
     */
    private void showGuide() {
        GuideOverlayHelper.show(getActivity(), getActivity().findViewById(R.id.home_container)
                , new ArrayList<Integer>(){
                    {
                        add(R.id.home_community_mine);
                        add(R.id.home_community_post_feed);
                        add(R.id.tv_daily_sign);
                    }
                }
                , new ArrayList<Integer>(){
                    {
                        add(R.layout.view_guide_user_center);
                        add(R.layout.view_guide_post_feed);
                        add(R.layout.view_guide_sign);
                    }
                }
                , new ArrayList<Integer>(){
                    {
                        add(R.layout.view_confirm_read_guide);
                        add(R.layout.view_confirm_read_guide);
                        add(R.layout.view_confirm_read_guide);
                    }
                }
                , new ArrayList<Integer>(){
                    {
                        add(2);
                        add(2);
                        add(1);
                    }
                }
                , new GuideOverlayHelper.GuideCallback() {
                    @Override
                    public void onGuideFinished() {
                        // guideShown flips only if commit reports success. If the write fails, the
                        // guide appears again the next time page 0 is selected or updateParam runs
                        // without a "page" argument.
                        if (sp.edit().putBoolean("HomeCommGuideShown", true).commit()) {
                            guideShown = true;
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // updateParam posts to pager, so it must run after init has created the pager in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);
        updateParam();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When a hide/show transaction shows the fragment again, the arguments are read again so
        // that a "page" placed in them is applied.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateParam();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the conditional register in init.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on every onCreateView, which registers with EventBus unless already registered. The
     * matching unregister is in onDestroy.
     */
    private void init(View contentView) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // guideShown is read from preferences again on every init, so a new view picks up a guide
        // finished earlier.
        if (sp == null) sp = getActivity().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        guideShown = sp.getBoolean("HomeCommGuideShown", false);
        // Each init replaces every list, so a rebuilt view starts with empty data and no read
        // state. The adapters created below hold these new instances, so this must come before
        // they are built.
        hotFeedList = new ArrayList<>();
        recommendFeedList = new ArrayList<>();
        followedFeedList = new ArrayList<>();
        recommendTopicHotMap = new HashMap<>();
        readFeedIdList = new ArrayList<>();
        recommendFeeds = new ArrayList<>();
        bannerList = new ArrayList<>();
        recommendTopicList = new ArrayList<>();
        notifyView = contentView.findViewById(R.id.home_community_notify_dot);
        PagerTabView tabView = (PagerTabView) contentView.findViewById(R.id.home_community_tab);
        pager = (ViewPager) contentView.findViewById(R.id.home_community_pager);
        // All three pages come from the same layout, so they contain the same view ids. Each
        // lookup below is scoped to its own page root to tell them apart.
        discoverView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_community_page, null);
        recommendView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_community_page, null);
        followedFeedsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_community_page, null);

        discoverRecycler = (RefreshRecyclerView) discoverView.findViewById(R.id.home_community_discover_recycler);

        BackToTopView discoverBTT = (BackToTopView) discoverView.findViewById(R.id.home_community_discover_btt);
        recommendRecycler = (RefreshRecyclerView) recommendView.findViewById(R.id.home_community_discover_recycler);

        BackToTopView recommendBTT = (BackToTopView) recommendView.findViewById(R.id.home_community_discover_btt);
        followedFeedRecycler = (RefreshRecyclerView) followedFeedsView.findViewById(R.id.home_community_discover_recycler);
        BackToTopView followedFeedBTT = (BackToTopView) followedFeedsView.findViewById(R.id.home_community_discover_btt);
        // Inflated with no parent because the discover adapter later attaches it as the view of
        // row 0.
        discoverHeadView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_community_discover_head, null);
        discoverEmptyView = (FrameLayout) discoverHeadView.findViewById(R.id.community_discover_empty_view);
        discoverHeadPager = (LoopImageViewPager) discoverHeadView.findViewById(R.id.home_community_discover_head_pager);
        PagerMarkView discoverHeadMark = (PagerMarkView) discoverHeadView.findViewById(R.id.home_community_discover_head_tab);
        mRvTopicList = (RecyclerView) discoverHeadView.findViewById(R.id.rv_topic_list);

        followedEmptyView = (LinearLayout) followedFeedsView.findViewById(R.id.home_community_page_empty_view);
        followedNoLoginView = (LinearLayout) followedFeedsView.findViewById(R.id.home_community_page_no_login_view);

        pager.setAdapter(new CommunityPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // param may be null when the fragment has no arguments. In that case the page is
                // not remembered.
                if (param != null) {
                    param.putInt("page", position);
                }
                switch (position) {
                    case 0:
                        // The guide shows only on the discover page, and only until
                        // onGuideFinished has stored the flag.
                        if (!guideShown){
                            showGuide();
                        }
                        break;
                    case 1:
                        // The recommended page logs a tracking event. The followed page does
                        // nothing.
                        ZhugeUtil.track(getActivity(), "推荐");
                        break;
                    case 2:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        tabView.setupWithViewPager(pager);

        // discover list
        discoverRecycler.setAdapter(new CommunityDiscoverAdapter());
        // The refresh view's pages appear to start at 1, while getHotFeedData takes a zero-based
        // page. loadPage(2) becomes page 1, which gives start = 1 * 30 = 30.
        discoverRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // A discover refresh reloads banners, topic visit counts (then topics) and the
                // first page of hot feeds as three separate requests.
                getDiscoverData();
            }

            @Override
            public void loadPage(int page) {
                getHotFeedData(page -1);
            }
        });
        discoverBTT.setupWithView(discoverRecycler);
        // recommend feeds
        recommendRecycler.setAdapter(new RecommendFeedAdapter(recommendFeedList));
        // Only the recommended list gets dividers, inset by 15.
        recommendRecycler.addItemDecoration(new DividerDecoration(getActivity()).padding(15));
        recommendRecycler.setItemAnimator(new DefaultItemAnimator());
        recommendRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // The recommended endpoint takes one-based pages: refresh asks for page 1, and
                // loadPage passes the page through unchanged, unlike the other two lists.
                getRecommendFeedData(1);
            }

            @Override
            public void loadPage(int page) {
                getRecommendFeedData(page);
            }
        });
        recommendBTT.setupWithView(recommendRecycler);
        // followed feeds
        followedFeedRecycler.setAdapter(new FollowedFeedAdapter(followedFeedList));
        followedFeedRecycler.setItemAnimator(new DefaultItemAnimator());
        followedFeedRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // Login is checked on each refresh. When logged out, no request is sent and the
                // no-login panel is shown instead.
                if (DalneLixApplicationLike.isLogin()) {
                    getFollowedFeedData(0);
                } else {
                    showFollowedFeedsNoLoginView();
                }
            }

            @Override
            public void loadPage(int page) {
                // Same zero-based shift as the discover list. loadPage(3) gives page 2, which gives
                // start 60.
                getFollowedFeedData(page -1);
            }
        });
        followedFeedBTT.setupWithView(followedFeedRecycler);
        // setup header
        discoverHeadPager.setAdapter(new CommunityDiscoverBannerAdapter());
        discoverHeadMark.setupWithViewpager(discoverHeadPager);

    }

    /**
     * If the arguments hold "page", the pager jumps there without animation; otherwise the guide
     * is shown if it has not been finished. Both run through pager.post, so they happen after the
     * current layout pass. For example, page 2 opens the followed-feed page and onPageSelected
     * writes 2 back into param.
     */
    private void updateParam() {
        param = getArguments();
        if (param != null && param.containsKey("page")) {
            final int page = param.getInt("page", 0);
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(page, false);
                }
            });
        } else {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (!guideShown){
                        showGuide();
                    }
                }
            });
        }
    }

    private void getDiscoverData() {

        // The banner list is cleared before it is refilled, so an empty or null response removes
        // old banners. A failure leaves them as they were.
        RequestParams bannerParams = new RequestParams();
        bannerParams.put("position", "app_community_banner");
        AppClient.get("/adSetting/list", bannerParams, new ObjectListHttpResponseHandler<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> response) {
                bannerList.clear();
                if (response != null && response.size() > 0) {
                    bannerList.addAll(response);
                }
                updateHeader();
            }
            @Override
            public void onFailure() {
            }
        });

        AppClient.get("/community/topic/visitCount", null, new ObjectHttpResponseHandler<Map<String, Integer>>(
                Map.class) {
            @Override
            public void onSuccess(Map<String, Integer> response) {
                if (response != null) {
                    // Merges counts rather than replacing them, so counts for topics missing from
                    // this response survive.
                    recommendTopicHotMap.putAll(response);
                }
                // Topics load only after the counts arrive, so the strip is built with counts in
                // place. If the count request fails, the topics are not reloaded from here.
                getTopics();
            }

            @Override
            public void onFailure() {
            }
        });
        // Page 0 replaces the hot list rather than appending to it.
        getHotFeedData(0);
    }

    /**
     * Fetches recommended topics through the SDK from CommunityUtil and rebuilds the strip. The
     * list is cleared before errCode is checked, so an error response leaves the strip empty. It
     * is also called when a NotifyRefreshEvent targets the topic list.
     */
    private void getTopics() {
        CommunityUtil.getUmengSDK().fetchRecommendedTopics(new Listeners.FetchListener<TopicResponse>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onComplete(TopicResponse topicResponse) {
                recommendTopicList.clear();
                if (topicResponse.errCode == 0) {
                    recommendTopicList.addAll(topicResponse.result);
                }
               updateTopic();
            }
        });
    }

    /**
     * Requests the ranked hot feeds with count 30 and the 7-day window. For page 1 this sends
     * start = 30. The JSON response is parsed by FeedsResponse before use.
     */
    private void getHotFeedData(final int page) {
        RequestParams params = new RequestParams();
        params.put("count", COUNT_FEED);
        params.put("days", DAYS_HOT_FEED);
        params.put("start", page * COUNT_FEED);

        CommunityUtil.getWithToken("v2/feeds/rank", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FeedsResponse feedsResponse = new FeedsResponse(response);
                feedsResponse.parseJsonResult();

                // Page 0 replaces the list; later pages append to it.
                if (page == 0) {
                    hotFeedList.clear();
                }
                hotFeedList.addAll(feedsResponse.result);
                // A first page ends the refresh. A later page that returns nothing calls
                // setLoadEnd, which ends paging, while a non-empty page just finishes that load.
                if (page == 0) {
                    discoverRecycler.refresh(true);
                } else {
                    if (!feedsResponse.result.isEmpty()) {
                        discoverRecycler.finishLoadMore(true);
                    } else {
                        discoverRecycler.setLoadEnd();
                    }
                }

                // The footer is looked up inside the recycler and may not exist yet. When the list
                // is empty it is hidden, so only the header's empty view shows.
                View footer = discoverRecycler.findViewById(R.id.refresh_foot_text);
                if (hotFeedList.isEmpty()) {
                    if (footer != null) {
                        footer.setVisibility(View.GONE);
                    }
                    discoverEmptyView.setVisibility(View.VISIBLE);
                } else {
                    if (footer != null) {
                        footer.setVisibility(View.VISIBLE);
                    }
                    discoverEmptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is left untouched, and only the matching refresh or
                // load-more state is ended as failed.
                if (page == 0) {
                    discoverRecycler.refresh(false);
                } else {
                    discoverRecycler.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Requests recommended feeds by one-based page number, where page 1 counts as the first page.
     * For example, loadPage(2) sends page=2 with count=30 and appends the results.
     */
    private void getRecommendFeedData(final int page) {
        RequestParams params = new RequestParams();
        params.put("count", COUNT_FEED);
        params.put("page", page);
        CommunityUtil.get("/0/feed/recommended", params, new
                ObjectHttpResponseHandler<CommunityFeedListResponse>(CommunityFeedListResponse.class) {
                    @Override
                    public void onSuccess(CommunityFeedListResponse response) {
                        // Page 1 replaces the list; other pages append to it.
                        if (page == 1) {
                            recommendFeedList.clear();
                        }
                        recommendFeedList.addAll(response.results);
                        if (page == 1) {
                            recommendRecycler.refresh(true);
                        } else {
                            // An empty later page ends paging through setLoadEnd.
                            if (!response.results.isEmpty()) {
                                recommendRecycler.finishLoadMore(true);
                            } else {
                                recommendRecycler.setLoadEnd();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Failure ends the refresh for page 1 and the load-more state otherwise,
                        // leaving the list as it was.
                        if (page == 1) {
                            recommendRecycler.refresh(false);
                        } else {
                            recommendRecycler.finishLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Requests the user's feeds by zero-based offset, like the hot feeds. Page 1 sends start 30.
     */
    private void getFollowedFeedData(final int page) {
        RequestParams params = new RequestParams();
        params.put("count", COUNT_FEED);
        params.put("start", page * COUNT_FEED);
        CommunityUtil.getWithToken("v2/user/feeds", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FeedsResponse feedsResponse = new FeedsResponse(response);
                feedsResponse.parseJsonResult();
                List<FeedItem> results = feedsResponse.result;
                if (page == 0) {
                    followedFeedList.clear();
                }
                followedFeedList.addAll(results);
                // The empty view is chosen from the merged list, so a later page that returns
                // nothing leaves the items already shown.
                if (followedFeedList.size() == 0) {
                    showFollowedFeedsEmptyView();
                } else {
                    showFollowedFeeds();
                }
                if (page == 0) {
                    followedFeedRecycler.refresh(true);
                } else {
                    // An empty later page ends paging through setLoadEnd; a non-empty one just
                    // finishes the load.
                    if (!results.isEmpty()) {
                        followedFeedRecycler.finishLoadMore(true);
                    } else {
                        followedFeedRecycler.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure leaves followedFeedList unchanged and only ends the current refresh or
                // load.
                if (page == 0) {
                    followedFeedRecycler.refresh(false);
                } else {
                    followedFeedRecycler.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Notifies the banner pager of the new bannerList and resets it to the first banner without
     * animation.
     */
    private void updateHeader() {
        discoverHeadPager.getAdapter().notifyDataSetChanged();
        discoverHeadPager.setCurrentItem(0,false);
    }

    /**
     * Replaces both the layout manager and the adapter on each call. The new adapter reads
     * recommendTopicList and recommendTopicHotMap when it binds.
     */
    private void updateTopic(){

        mRvTopicList.setLayoutManager(new FullyLinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        mRvTopicList.setAdapter(new CommunityTopicAdapter(getActivity()));
    }



    /**
     * Shows the discover header as row 0 and hot feeds after it. Positions 1 to n map to
     * hotFeedList indexes 0 to n−1.
     */
    private class CommunityDiscoverAdapter extends RecyclerView.Adapter<AutoViewHolder> {

        private final int TYPE_HEAD = 0;
        private final int TYPE_NORMAL = 1;

        @Override
        public int getItemViewType(int position) {
            switch (position){
                case 0:
                    return TYPE_HEAD;
                default:
                    return TYPE_NORMAL;
            }
        }

        @Override
        public AutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AutoViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_HEAD:
                    // Every head holder wraps the same discoverHeadView instance. Only position 0
                    // has the head type, so just one row uses it.
                    viewHolder = AutoViewHolder.getViewHolder(discoverHeadView,viewType);
                    break;
                case TYPE_NORMAL:
                    viewHolder = AutoViewHolder
                            .getViewHolder(getActivity().getLayoutInflater().inflate(R.layout.template_community_feed, parent, false), viewType);
                    break;
            }

            return viewHolder;

        }

        @Override
        public void onBindViewHolder(final AutoViewHolder holder, int position) {

            // Head rows need no binding here, because updateHeader, updateTopic and getHotFeedData
            // update the header's content directly.
            switch (holder.viewType){

                case TYPE_NORMAL:
                    // Position 1 reads hotFeedList.get(0), which accounts for the header row.
                    final FeedItem feed = hotFeedList.get(position - 1);

                    holder.getDraweeView(R.id.avatar).setImageUrl(feed.creator.iconUrl);

                    ImageView verifiedUserIcon = holder.getImageView(R.id.verified_user_icon);
                    if (CustomFieldUtil.isVerifiedUser(feed.creator.customField)){
                        verifiedUserIcon.setVisibility(View.VISIBLE);
                    } else {
                        verifiedUserIcon.setVisibility(View.GONE);
                    }

                    TextView qualityLabel = holder.getTextView(R.id.quality_feed_label);
                    TextView hotFeedLabel = holder.getTextView(R.id.hot_feed_label);
                    if (CustomFieldUtil.isQualityFeed(feed)){
                        qualityLabel.setVisibility(View.VISIBLE);
                    } else {
                        qualityLabel.setVisibility(View.GONE);
                    }

                    if (CustomFieldUtil.isHotFeed(feed)){
                        hotFeedLabel.setVisibility(View.VISIBLE);
                    } else {
                        hotFeedLabel.setVisibility(View.GONE);
                    }

                    holder.getTextView(R.id.name).setText(feed.creator.name);
                    holder.getTextView(R.id.title).setText(feed.title);
                    holder.getTextView(R.id.content).setText(feed.text);
                    // Opened feeds get title alpha 0.6 and content alpha 0.8. Unread ones are
                    // reset to 1, so recycled views do not keep a dimmed state.
                    boolean isRead = readFeedIdList.contains(feed.id);
                    holder.get(R.id.title).setAlpha(isRead ? 0.6f : 1f);
                    holder.get(R.id.content).setAlpha(isRead ? 0.8f : 1f);
                    // Only the first image is shown, and the image view is hidden when there are
                    // none.
                    if (feed.imageUrls.isEmpty()) {
                        holder.get(R.id.image).setVisibility(View.GONE);
                    } else {
                        holder.get(R.id.image).setVisibility(View.VISIBLE);
                        holder.getDraweeView(R.id.image).setImageUrl(feed.imageUrls.get(0).originImageUrl);
                    }

                    // publishTime is taken as a millisecond timestamp string and shown as
                    // yy-MM-dd. A non-numeric value throws NumberFormatException during binding.
                    holder.getTextView(R.id.date).setText(DateUtil.format(new Date(Long.parseLong(feed.publishTime)), "yy-MM-dd"));

                    // Concatenating with "" passes a String, because TextView.setText(int) would
                    // treat the count as a resource id.
                    holder.getTextView(R.id.count_like).setText("" + feed.likeCount);
                    holder.getTextView(R.id.count_comment).setText("" + feed.commentCount);

                    // The click opens the feed, records its id and dims this holder at once,
                    // without waiting for a rebind.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFeedActivity.start(getActivity(), feed);
                            readFeedIdList.add(feed.id);
                            holder.get(R.id.title).setAlpha(0.6f);
                            holder.get(R.id.content).setAlpha(0.8f);
                            ZhugeUtil.track(getActivity(),"查看帖子");
                        }
                    });
                    break;

            }

        }

        @Override
        public int getItemCount() {
            // one extra item for the header
            return (hotFeedList == null ? 0 : hotFeedList.size()) + 1;
        }
    }

    /**
     * Serves the three pre-inflated page views. instantiateItem adds a page view and returns it as
     * its key, which is why isViewFromObject compares identity.
     */
    private class CommunityPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "发现";
                case 1:
                    return "推荐";
                case 2:
                    return "动态";
            }
            // Only positions 0 to 2 are ever requested, since getCount is 3.
            return super.getPageTitle(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            switch (position) {
                case 0:
                    container.addView(discoverView, params);
                    return discoverView;
                case 1:
                    container.addView(recommendView, params);
                    return recommendView;
                case 2:
                    container.addView(followedFeedsView, params);
                    return followedFeedsView;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case 0:
                    container.removeView(discoverView);
                    break;
                case 1:
                    container.removeView(recommendView);
                    break;
                case 2:
                    container.removeView(followedFeedsView);
                    break;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and re-add every page. Here that
            // reattaches the same three views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Feeds LoopImageViewPager from bannerList by page index.
     */
    private class CommunityDiscoverBannerAdapter implements LoopImageViewPager.ImageSource {

        @Override
        public int getCount() {
            return bannerList == null ? 0 : bannerList.size();
        }

        @Override
        public Uri getImageUri(int page, NetworkDraweeView view) {
            return Uri.parse(bannerList.get(page).getImageUrl());
        }

        @Override
        public void onImageClick(int page) {
            // The banner content is parsed as a Uri and sent as an ACTION_VIEW broadcast, not as
            // an activity start. It is sent only when at least one receiver matches under
            // MATCH_DEFAULT_ONLY; otherwise the click does nothing.
            MiniAdSetting adSetting = bannerList.get(page);

            Uri uri = Uri.parse(adSetting.getContent());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (!getActivity().getPackageManager().queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                getActivity().sendBroadcast(intent);
            }

        }

    }

    /**
     * Binds CommunityFeed items, whose fields differ from FeedItem (icon_url, image_urls, stats),
     * into the recommended-item layout.
     */
    private class RecommendFeedAdapter extends AutoRecyclerAdapter<CommunityFeed> {

        public RecommendFeedAdapter(List<CommunityFeed> feedList) {
            super(getActivity(), feedList);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.fragment_home_community_recommend_item;
        }

        @Override
        public void onBindView(AutoViewHolder holder, CommunityFeed feed, int position) {

            holder.getDraweeView(R.id.avatar).setImageUrl(feed.creator.icon_url.origin);
            holder.getTextView(R.id.name).setText(feed.creator.name);
            // Topics are joined through getTopicText, so topics a and b show as "#a#，#b#".
            holder.getTextView(R.id.topic).setText(getTopicText(feed.topics));

            if (feed.image_urls.isEmpty()) {
                holder.get(R.id.image_layout).setVisibility(View.GONE);
            } else {
                holder.get(R.id.image_layout).setVisibility(View.VISIBLE);
                holder.getDraweeView(R.id.image1).setImageUrl(feed.image_urls.get(0).origin);
                // The first image always shows. Only with more than three images do the second and
                // third appear along with a count; 5 images show "5+", while 2 or 3 images show
                // just the first.
                if (feed.image_urls.size() <= 3) {
                    holder.get(R.id.image_more_layout).setVisibility(View.GONE);
                } else {
                    holder.get(R.id.image_more_layout).setVisibility(View.VISIBLE);
                    holder.getDraweeView(R.id.image2).setImageUrl(feed.image_urls.get(1).origin);
                    holder.getDraweeView(R.id.image3).setImageUrl(feed.image_urls.get(2).origin);
                    holder.getTextView(R.id.count_image).setText(feed.image_urls.size() + "+");
                }
            }

            UserGroupTextView groupNameTextView = (UserGroupTextView) holder.getTextView(R.id.user_group_text);
            ImageView verifiedUserIcon = holder.getImageView(R.id.verified_user_icon);
            holder.getTextView(R.id.quality_feed_label);
            holder.getTextView(R.id.hot_feed_label);

            // The user-group text is set up from the creator's custom field before the verified
            // icon is decided from the same field.
            groupNameTextView.setup(feed.creator.custom);

            if (CustomFieldUtil.isVerifiedUser(feed.creator.custom)){
                verifiedUserIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedUserIcon.setVisibility(View.GONE);
            }

            holder.getTextView(R.id.title).setText(feed.title);
            holder.getTextView(R.id.content).setText(feed.content);
            // Same read-state dimming as the other lists, keyed by the CommunityFeed id.
            boolean isRead = readFeedIdList.contains(feed.id);
            holder.get(R.id.title).setAlpha(isRead ? 0.6f : 1f);
            holder.get(R.id.content).setAlpha(isRead ? 0.8f : 1f);
            holder.getTextView(R.id.date).setText(DateUtil.format(feed.create_time, "yy-MM-dd"));

            holder.getTextView(R.id.count_like).setText("" + feed.stats.liked);
            holder.getTextView(R.id.count_comment).setText("" + feed.stats.comments);
        }

        /**
         * The feed is converted with format() before being passed to the detail screen, which the
         * other lists call with a FeedItem directly.
         */
        @Override
        protected void onItemClick(View view, CommunityFeed data, int position) {
            CommunityFeedActivity.start(getActivity(), data.format());
            readFeedIdList.add(data.id);
            view.findViewById(R.id.title).setAlpha(0.6f);
            view.findViewById(R.id.content).setAlpha(0.8f);
        }

        /**
         * Stable item ids come from the numeric feed id. A non-numeric id throws
         * NumberFormatException.
         */
        @Override
        protected long getItemId(CommunityFeed data, int position) {
            return Long.parseLong(data.id);
        }
    }

    /**
     * Binds FeedItem rows for the followed list using the same row layout as discover, but without
     * the quality and hot labels.
     */
    private class FollowedFeedAdapter extends AutoRecyclerAdapter<FeedItem> {

        public FollowedFeedAdapter(List<FeedItem> dataList) {
            super(getActivity(), dataList);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.template_community_feed;
        }

        @Override
        public void onBindView(AutoViewHolder holder, FeedItem feed, int position) {

            holder.getDraweeView(R.id.avatar).setImageUrl(feed.creator.iconUrl);

            ImageView verifiedUserIcon = holder.getImageView(R.id.verified_user_icon);
            if (CustomFieldUtil.isVerifiedUser(feed.creator.customField)){
                verifiedUserIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedUserIcon.setVisibility(View.GONE);
            }

            holder.getTextView(R.id.name).setText(feed.creator.name);
            holder.getTextView(R.id.title).setText(feed.title);
            holder.getTextView(R.id.content).setText(feed.text);
            boolean isRead = readFeedIdList.contains(feed.id);
            holder.get(R.id.title).setAlpha(isRead ? 0.6f : 1f);
            holder.get(R.id.content).setAlpha(isRead ? 0.8f : 1f);
            if (feed.imageUrls.isEmpty()) {
                holder.get(R.id.image).setVisibility(View.GONE);
            } else {
                holder.get(R.id.image).setVisibility(View.VISIBLE);
                holder.getDraweeView(R.id.image).setImageUrl(feed.imageUrls.get(0).originImageUrl);
            }

            // Same millisecond parse and yy-MM-dd format as the discover rows.
            holder.getTextView(R.id.date).setText(DateUtil.format(new Date(Long.parseLong(feed.publishTime)), "yy-MM-dd"));

            holder.getTextView(R.id.count_like).setText("" + feed.likeCount);
            holder.getTextView(R.id.count_comment).setText("" + feed.commentCount);

        }

        /**
         * The click opens the feed, records its id in the shared read list and dims the clicked
         * row at once.
         */
        @Override
        protected void onItemClick(View view, FeedItem data, int position) {
            CommunityFeedActivity.start(getActivity(), data);
            readFeedIdList.add(data.id);
            view.findViewById(R.id.title).setAlpha(0.6f);
            view.findViewById(R.id.content).setAlpha(0.8f);
        }
    }

    /**
     * Holds the recommendTopicList reference; updateTopic builds a new one after each topic
     * reload.
     */
    private class CommunityTopicAdapter extends AutoRecyclerAdapter<Topic>{

        public CommunityTopicAdapter(Context context) {
            super(context, recommendTopicList);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.item_home_community_topics;
        }

        @Override
        public void onBindView(AutoViewHolder holder, Topic data, int position) {
            holder.getDraweeView(R.id.iv_topic_cover).setImageUrl(data.icon);
            holder.getTextView(R.id.tv_topic_name).setText(data.name);

            // The participant text appears only when the visit-count map has the topic id.
            // Otherwise it is set to an empty string, so a recycled view drops any old count.
            holder.getTextView(R.id.tv_participant_count).setText(recommendTopicHotMap.containsKey(data.id) ? recommendTopicHotMap.get(data.id) + "人参与" : "");
        }

        @Override
        protected void onItemClick(View view, Topic data, int position) {
            // Wraps the SDK Topic in a CommunityTopic for the topic screen, then logs a tracking
            // event carrying the topic name.
            CommunityTopicActivity.start(getActivity(),new CommunityTopic(data));

            ZhugeUtil.trackWithParams(getActivity(),"查看话题","话题名",data.name);
        }
    }

    /**
     * Wraps each topic name in # and joins them with a full-width comma. An empty list gives an
     * empty string.
     */
    private String getTopicText(List<CommunityTopic> topicList) {
        List<String> textList = new ArrayList<>();
        for (CommunityTopic topic : topicList) {
            textList.add("#" + topic.name + "#");
        }
        return TextUtils.join("，", textList);
    }

    private String getTopicName(List<Topic> topicList) {
        List<String> textList = new ArrayList<>();
        for (Topic topic : topicList) {
            textList.add("#" + topic.name + "#");
        }
        return TextUtils.join("，", textList);

    }

    /**
     * EventBus subscriber registered in init. Only the COMMUNITY_HOME_TOPIC_LIST location reloads
     * topics; any other location is ignored.
     */
    @Subscribe
    public void onRefresh(NotifyRefreshEvent event) {
        if (event != null) {
            switch (event.getLocation()) {
                case COMMUNITY_HOME_TOPIC_LIST:
                    getTopics();
                    break;
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Each request code repeats the action whose click started
     * the login, and a cancelled login does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_FOLLOWED_FEED:
                    followedFeedRecycler.startRefresh();
                    break;
                case REQUEST_LOGIN_SIGN:
                    MyPointsActivity.start(getActivity(), null);
                    break;
                case REQUEST_LOGIN_QUEST:
                    CommunityQuestActivity.start(getActivity());
                    break;
                case REQUEST_POST:
                    CommunityPostActivity.startWithTopics(getActivity(), recommendTopicList, CommunityPostActivity.SOURCE_TOPIC_LIST);
                    break;
                case REQUEST_LOGIN_NOTIFY:
                    startActivity(new Intent(getActivity(), PersonalNotificationActivity.class));
                    PersonalNotificationCommunityActivity.start(getActivity());
                    break;

            }
        }
    }

    /**
     * Shows the list and hides both the empty and the no-login panels.
     */
    private void showFollowedFeeds() {
        followedFeedRecycler.setVisibility(View.VISIBLE);
        followedEmptyView.setVisibility(View.GONE);
        followedNoLoginView.setVisibility(View.GONE);
    }

    /**
     * Clears the followed data, redraws the adapter and ends the refresh as failed, then shows the
     * no-login panel. The recycler itself stays visible.
     */
    private void showFollowedFeedsNoLoginView() {
        followedFeedList.clear();
        followedFeedRecycler.getAdapter().notifyDataSetChanged();
        followedFeedRecycler.refresh(false);

        followedEmptyView.setVisibility(View.GONE);
        followedNoLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * Same clearing and refresh ending as the no-login case, but shows the empty panel instead.
     */
    private void showFollowedFeedsEmptyView() {
        followedFeedList.clear();
        followedFeedRecycler.getAdapter().notifyDataSetChanged();
        followedFeedRecycler.refresh(false);

        followedEmptyView.setVisibility(View.VISIBLE);
        followedNoLoginView.setVisibility(View.GONE);
    }

    /**
     * Only the CommunityCommentMessage count is used. A map of that key to 3 lights the dot, and a
     * missing key or 0 hides it.
     */
    @Override
    public void onMessageUpdate(Map<String, Integer> map) {
        int notifyCount = 0;
        if (map.containsKey("CommunityCommentMessage")) {
            notifyCount += map.get("CommunityCommentMessage");
        }

        hasNotify = notifyCount > 0;
        updateNotifyRedDot();
    }

    /**
     * INVISIBLE hides the dot but keeps its space in the layout.
     */
    private void updateNotifyRedDot() {
        if (notifyView != null) {
            notifyView.setVisibility(hasNotify ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
