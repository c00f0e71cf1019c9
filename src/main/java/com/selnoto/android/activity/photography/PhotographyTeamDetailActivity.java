/*
 * Shows a photographer team's detail screen, starting from the team passed in the launching intent
 * and then refetching it from the server. It renders the intent's copy at once, then fires the
 * team and comment requests and redraws only after both have settled. A collapsing app bar drives
 * toolbar fading, icon tinting and title visibility. Three pager tabs hold a works list, a web
 * page for the service and the comment list. They are built once and handed out by the adapter.
 * Follow, booking, customer service and share actions ask for login first where needed, and
 * onActivityResult resumes the action once login succeeds.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.widget.LineDecoration;
import com.dalnelix.lib.widget.TintedDrawable;
import com.dalnelix.lib.widget.ViewPagerAdapter;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.TeamDetailAdapter;
import com.selnoto.android.component.TeamImageAdapter;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.dialog.TeamStatementDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;
import com.selnoto.common.mini.domain.MiniPhotoTeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyTeamDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the login started from the customer-service button; the follow path uses
     * request code 0 instead, so onActivityResult can tell which action to resume.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * initViews reads the team back under "photoTeam" and calls getId on it with no null check, so
     * callers must pass a non-null team.
     */
    public static void start(Context context, MiniPhotoTeam team, boolean fromPhoto) {
        Intent starter = new Intent(context, PhotographyTeamDetailActivity.class);
        starter.putExtra("photoTeam", team);
        starter.putExtra("fromPhoto", fromPhoto);
        context.startActivity(starter);
    }

    /**
     * Holds the intent's copy until the team request succeeds, then is replaced by the server
     * object; the first refreshViews therefore renders only what the intent carried.
     */
    private MiniPhotoTeam team;
    /**
     * The same list instance is given to TeamImageAdapter, so it is cleared and refilled in place,
     * never reassigned, and a notifyDataSetChanged is enough to show new images.
     */
    private List<MiniPhotoImageCloud> imageClouds;
    /**
     * Filled in place by the comment request; unlike the works list, a new TeamDetailAdapter is
     * built over it on every refresh.
     */
    private List<MiniPhotoTeamComment> comments;

    private TeamStatementDialog statementDialog;
    private ToolTipsManager tooltip;

    /**
     * Levels are set to 0..100 from the app bar's collapse progress; shareIcon is also the menu
     * item's icon, so both toolbar icons change together.
     */
    private Drawable backIcon, shareIcon;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private NetworkDraweeView coverImage;
    private TextView titleView;
    private AvatarImageView avatar;
    private TextView nameView;
    private TextView levelView;
    private TextView cityView;
    private TextView priceView;
    private TextView statementView;
    private TextView orderCountView;
    private TextView workCountView;
    private TextView goodCountView;
    private CircleProgressBar progressBar;
    private PagerTabView tabView;
    private ViewPager pager;

    private RecyclerView worksList;
    private NestedScrollView serviceView;
    private RecyclerView commentList;

    private LikeButton likeButton;

    private TextView emptyView;

    /**
     * Decides whether toggleFollow adds or deletes; it stays false when the user is not logged in
     * at load or the isFollow request fails.
     */
    private boolean followed;

    private boolean photoTeamMode;
    /**
     * Set only after a tooltip was actually shown, and cleared by the next touch in
     * dispatchTouchEvent.
     */
    private boolean tooltipPending;

    /**
     * Counts up from -2 as each of the two load requests settles; views refresh once it reaches 0.
     */
    private int pendingLoads;
    private boolean fromPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_detail);

        // initViews must run first: loadData reads team and the callbacks touch progressBar, the
        // adapters and likeButton created there.
        initViews();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added at runtime so the icon can be the scroll-tinted shareIcon rather than a static
        // resource.
        MenuItem itemShare = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, "分享");
        itemShare.setIcon(shareIcon);
        itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break here, so after finish() control continues into the default branch
            // and returns the superclass result.
            case android.R.id.home:
                finish();
            default:
                return super.onOptionsItemSelected(item);
            case R.id.menu_share:
                if (team.getPhotographer() == null) {
                    return true;
                }
                String description = "我在喜乐坊看中了这位摄影师，你也看看！现预约婚纱摄影服务，更有限时优惠！";
                // The link uses the current city's subdomain, or "gz" when no city is set; e.g.
                // team id 42 with no city gives WEB_URL + "/gz/photo/teams/42".
                String url = AppConfig.WEB_URL + String.format("/%s/photo/teams/%d", CityHelper.getCurrentCity() == null ? "gz" : CityHelper.getCurrentCity().getSubDomain(),
                        team.getId());
                ShareActivity.start(this, String.format("婚纱摄影师 %s-喜乐坊", team.getPhotographer().getName()), description, team.getPhotographer().getHeadImgFileName(), url);
                EventTracker.onEvent(this, "点击分享", "类型", "摄影师", "对象名", team.getPhotographer().getName());
                return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_like:
                toggleFollow();
                break;
            case R.id.ll_book:
                PhotographySchemeGetActivity.start(this, team);
                EventTracker.onEvent(this, "摄影-预约", "类型", "摄影师", "对象", team.getId() + "");
                if (team.getPhotographer() != null) {
                    EventTracker.onEvent(this, "预约", "类型", "摄影师", "对象名", team.getPhotographer().getName());
                }
                break;
            // Customer service requires login; otherwise login is started with REQUEST_LOGIN and
            // onActivityResult opens the service on success.
            case R.id.ll_service:
                if (DalneLixApplicationLike.isLogin()) {
                    openCustomerService();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_LOGIN);
                }
                break;
            case R.id.tv_statement:
                // Created lazily on first tap and reused, so it keeps the team object current at
                // that moment even if loadData later replaces the field.
                if (statementDialog == null) {
                    statementDialog = new TeamStatementDialog(this, team);
                }
                statementDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the code-0 login started by toggleFollow; after a successful login the
            // follow state is queried and, unless already followed, the follow attempt run again.
            case 0:
                if (resultCode == RESULT_OK) {
                    // A team already followed is only shown as liked.
                    queryFollowed(true);
                }
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    openCustomerService();
                }
                break;
        }
    }

    private void initViews() {
        team = (MiniPhotoTeam) getIntent().getSerializableExtra("photoTeam");
        photoTeamMode = getIntent().getBooleanExtra("fromPhoto", false);
        imageClouds = new ArrayList<MiniPhotoImageCloud>();
        comments = new ArrayList<MiniPhotoTeamComment>();

        // Each icon is built from a drawable plus white and text_black colors; only its level, set
        // from the scroll listener, changes afterwards.
        shareIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), Color.WHITE, getResources().getColor(R.color.text_black));
        backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));

        // The footer is inflated before the lookups below so that any views from the footer layout
        // are already in the hierarchy when they are found.
        ViewStub vsFooter = (ViewStub) $(R.id.vs_footer);
        vsFooter.setLayoutResource(R.layout.activity_photography_team_detail_foot);
        vsFooter.inflate();

        appBarLayout = $(R.id.appbar_layout);
        toolbar = $(R.id.toolbar);
        titleView = $(R.id.tv_title);
        coverImage = $(R.id.dv_cover);
        avatar = $(R.id.iv_avatar);
        nameView = $(R.id.tv_name);
        levelView = $(R.id.tv_level);
        cityView = $(R.id.tv_city);
        priceView = $(R.id.edt_price);
        statementView = $(R.id.tv_statement);
        orderCountView = $(R.id.tv_order_count);
        workCountView = $(R.id.tv_work_count);
        goodCountView = $(R.id.tv_good_count);
        progressBar = $(R.id.pb_loading);
        tabView = $(R.id.tab_view);
        pager = $(R.id.pager);
        likeButton = $(R.id.btn_like);
        emptyView = $(R.id.tv_empty);

        // The three tab pages are created in code and kept in fields so the pager adapter hands
        // out the same instances every time.
        worksList = new RecyclerView(this);
        serviceView = new NestedScrollView(this);
        commentList = new RecyclerView(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // mutate() gives the toolbar its own drawable state, so the alpha changes below do not
        // affect other users of the same background resource.
        final Drawable background = toolbar.getBackground().mutate();
        toolbar.setBackground(background);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Remembers the last title state so fade animations start only on a transition, not on
            // every offset callback.
            boolean titleShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse progress from 0 (expanded) to 1 (collapsed); e.g. offset -150 with a
                // 300px scroll range gives 0.5, icon level 50 and background alpha 127.
                float progress = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                backIcon.setLevel((int) (progress * 100));
                shareIcon.setLevel((int) (progress * 100));
                background.setAlpha((int) (255 * progress));
                // The title fades in over 300 ms only at full collapse and fades out in 50 ms as
                // soon as it expands; cancel() stops a running fade so two never overlap.
                if (!titleShown && progress >= 1f) {
                    titleView.animate().cancel();
                    titleView.animate().alpha(1f).setDuration(300L).start();
                    titleShown = true;
                } else if (titleShown && progress < 1f) {
                    titleView.animate().cancel();
                    titleView.animate().alpha(0f).setDuration(50L).start();
                    titleShown = false;
                }
            }
        });

        worksList.setLayoutManager(new LinearLayoutManager(this));
        worksList.setAdapter(new TeamImageAdapter(this, imageClouds));
        worksList.addItemDecoration(new ItemDecoration(this).spacing(4));

        // The service tab is a WebView loading the team's service page by teamId, sized
        // match_parent wide (-1) and wrap_content tall (-2) inside the scroll view.
        WebView web = new WebView(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("teamId", team.getId());
        web.loadUrl(ApiClient.buildUrl("/service/team", params));
        serviceView.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.addItemDecoration(new LineDecoration(this));

        pager.setAdapter(new TeamPagerAdapter());
        // A limit of 3 covers all other pages of the three-page pager, so no tab view is detached
        // and recreated while swiping.
        pager.setOffscreenPageLimit(3);
        tabView.setupWithViewPager(pager);

        // First render, using only the intent's team data; lists are still empty here.
        refreshViews();
    }

    private void loadData() {
        // the team and comment requests each count up once; views refresh when both are done
        pendingLoads = -2;
        // Both success and failure call onLoadComplete, so the counter always reaches 0 once both
        // requests have returned, whatever their outcome.
        ApiClient.get("/photoTeam/" + team.getId(), (RequestParams) null, new ApiCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {

            @Override
            public void onSuccess(MiniPhotoTeam loadedTeam) {
                PhotographyTeamDetailActivity.this.team = loadedTeam;
                imageClouds.clear();
                // A null image list from the server leaves the works tab empty instead of failing.
                if (PhotographyTeamDetailActivity.this.team.getPhotoImageClouds() != null) {
                    imageClouds.addAll(PhotographyTeamDetailActivity.this.team.getPhotoImageClouds());
                }
                if (team.getPhotographer() != null) {
                    EventTracker.onEvent(PhotographyTeamDetailActivity.this, "摄影师-进入", "摄影师", team.getPhotographer().getName());
                }

                onLoadComplete();
            }

            @Override
            public void onFailure() {
                onLoadComplete();
            }
        });

        RequestParams params = new RequestParams();
        params.put("teamId", team.getId());
        ApiClient.get("/photoTeamComment/list", params, new ListCallback<MiniPhotoTeamComment>(MiniPhotoTeamComment.class) {

            @Override
            public void onFailure() {
                onLoadComplete();
            }

            @Override
            public void onSuccess(List<MiniPhotoTeamComment> result) {
                comments.clear();
                comments.addAll(result);
                onLoadComplete();
            }
        });

        // Follow state is fetched only for logged-in users; on failure the button and followed
        // keep their defaults.
        if (DalneLixApplicationLike.isLogin()) {
            queryFollowed(false);
        }
    }

    /**
     * Asks whether the team is followed and shows it. A team not followed is shown unliked, or
     * with followIfNot (after the login a like tap started) followed.
     */
    private void queryFollowed(final boolean followIfNot) {
        RequestParams params = new RequestParams();
        params.put("teamId", team.getId());
        ApiClient.get("/photoTeamFollow/isFollow", params, new ApiCallback<Boolean>(Boolean.class, false) {
            @Override
            public void onSuccess(Boolean isFollowed) {
                followed = isFollowed;
                if (followed) {
                    likeButton.like();
                } else if (followIfNot) {
                    toggleFollow();
                } else {
                    likeButton.unlike();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void onLoadComplete() {
        // From -2, the first settled request brings it to -1 and the second to 0, which hides the
        // spinner and redraws.
        pendingLoads++;
        if (pendingLoads >= 0) {
            progressBar.setVisibility(View.GONE);
            refreshViews();
        }
    }

    private void refreshViews() {
        // Without a photographer, the header fields keep whatever they showed before.
        if (team.getPhotographer() != null) {
            MiniPhotoTeamMember photographer = team.getPhotographer();
            titleView.setText(photographer.getName());
            // The avatar URL is the head image file name with "-index.c.jpg" appended.
            String path = photographer.getHeadImgFileName() + "-index.c.jpg";
            avatar.setImageUrl(path);
            nameView.setText(photographer.getName());
            String statement = photographer.getStatement();
            // An empty statement is shown as the "——" placeholder.
            statementView.setText(!StringUtils.isEmpty(statement) ? statement : "——");
        }

        if (team.getPhotographerLevel() != null) {
            levelView.setText(team.getPhotographerLevel().getName());
        }

        // There is no else branch, so once hidden for a taken-down team, the tabs stay hidden on
        // later refreshes.
        if (team.isTakenDown()) {
            tabView.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        cityView.setText(team.getCity());
        coverImage.setImageUrl(team.getCoverImgFileName4Works());
        // e.g. a service price of 3999 is shown as "￥3999 起".
        priceView.setText("￥" + team.getServicePrice() + " 起");
        orderCountView.setText(team.getOrderCount() + "");
        workCountView.setText(team.getImageCloudCount() + "");
        goodCountView.setText(team.getGoodCommentCount() + "");

        // The works adapter shares imageClouds and only needs a notify; the comment adapter is
        // rebuilt because it also takes team, which loadData may have replaced.
        worksList.getAdapter().notifyDataSetChanged();
        commentList.setAdapter(new TeamDetailAdapter(this, team, comments));
        pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * The first event is logged whenever a photographer exists, even when the user is sent to log
     * in.
     */
    private void toggleFollow() {
        if (team.getPhotographer() != null) {
            EventTracker.onEvent(PhotographyTeamDetailActivity.this, "摄影师-喜欢", "摄影师", team.getPhotographer().getName());
        }
        if (!DalneLixApplicationLike.isLogin()) {
            // Login uses request code 0; onActivityResult calls this method again after a
            // successful login.
            LoginActivity.startForResult(this, null, 0);
        } else if (!followed) {
            if (team.getPhotographer() != null) {
                EventTracker.onEvent(PhotographyTeamDetailActivity.this, "旅拍摄影师-喜欢", "摄影师", team.getPhotographer().getName());
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("teamId", team.getId());
            // On a true response the follow state, local follow count and button are updated and
            // MERCHANT_LIST_FOLLOW is posted for other listeners; false shows a failure toast, and
            // a request failure changes nothing.
            ApiClient.post("/photoTeamFollow/add", null, params, new ApiCallback<Boolean>(Boolean.class) {

                @Override
                public void onSuccess(Boolean added) {
                    if (added) {
                        followed = true;
                        team.setFollowCount(team.getFollowCount() + 1);
                        likeButton.like();
                        if (team.getPhotographer() != null) {
                            EventTracker.onEvent(PhotographyTeamDetailActivity.this, "点击收藏", "类型", "摄影师", "对象名", team.getPhotographer().getName());
                        }
                        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
                        ToastUtil.show(PhotographyTeamDetailActivity.this, "已喜欢");
                    } else {
                        ToastUtil.show(PhotographyTeamDetailActivity.this, "已喜欢失败");
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("teamId", team.getId());
            // Mirror of the add path: on true it clears followed, decrements the local follow
            // count and plays the unlike state.
            ApiClient.post("/photoTeamFollow/delete", null, params, new ApiCallback<Boolean>(Boolean.class) {

                @Override
                public void onSuccess(Boolean deleted) {
                    if (deleted) {
                        followed = false;
                        team.setFollowCount(team.getFollowCount() - 1);
                        likeButton.unlike();
                        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
                        ToastUtil.show(PhotographyTeamDetailActivity.this, "取消喜欢");
                    } else {
                        ToastUtil.show(PhotographyTeamDetailActivity.this, "取消喜欢失败");
                    }

                }

                @Override
                public void onFailure() {

                }
            });
        }
    }


    private void showTooltip() {
        // Posted to the view's queue so the tooltip is placed after the current pass, once
        // likeButton has been laid out.
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                tooltip = LikeTooltipHelper
                        .createLikeTooltip(PhotographyTeamDetailActivity.this, likeButton, (ViewGroup) findViewById(R.id.rl_root), -2, 0);
                // Touch interception is armed only if a tooltip was actually created.
                if (tooltip != null) {
                    tooltipPending = true;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the first touch while a tooltip is shown only dismisses it
        if (tooltipPending) {
            // Returning true consumes this whole event, so the dismissing touch never reaches any
            // view; the flag is cleared even if no tooltip object exists.
            if (tooltip != null) {
                tooltip.findAndDismiss(likeButton);
            }
            tooltipPending = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openCustomerService() {
        // photoTeamMode picks both the tracked event name and the service source passed to the
        // customer service screen.
        if (photoTeamMode) {
            EventTracker.onEvent(this, "摄影-在线咨询", "类型", "摄影师", "类型ID", team.getId() + "");
        } else {
            EventTracker.onEvent(this, "旅拍-在线咨询", "类型", "摄影师", "类型ID", team.getId() + "");
        }
        CustomerServiceActivity.start(this, photoTeamMode ? ServiceSource.photoTeam : ServiceSource.tripTeam, team, true);
    }

    /**
     * Pager positions 0, 1 and 2 map to the works, service and comments pages and titles.
     */
    private final int TAB_WORKS = 0;
    private final int TAB_INTRO = 0;
    private final int TAB_SERVICE = 1;
    private final int TAB_COMMENTS = 2;

    /**
     * Returns the prebuilt page views instead of inflating new ones; a position outside 0..2 would
     * give an empty title and a null view.
     */
    private class TeamPagerAdapter extends ViewPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case TAB_WORKS:
                    title = "作品";
                    break;
                case TAB_SERVICE:
                    title = "服务";
                    break;
                case TAB_COMMENTS:
                    title = "评价";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public View createView(ViewGroup container, int position) {
            ViewGroup tab = null;
            switch (position) {
                case TAB_WORKS:
                    tab = worksList;
                    break;
                case TAB_SERVICE:
                    tab = serviceView;
                    break;
                case TAB_COMMENTS:
                    tab = commentList;
                    break;
            }
            return tab;
        }
    }

}
