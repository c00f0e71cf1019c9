/*
 * Shows one photography team's profile screen. The team passed in the intent is bound at once into
 * a collapsing header and a three-page pager: a works list, a web page of service details and a
 * comments list. Those views are then refreshed from the server. loadData sends a team request and
 * a comment request in parallel. Every reply, success or failure, calls onDataLoaded, which
 * rebinds only after both have answered. When the user is logged in, a third request sets the
 * follow state, which toggleFollow later flips through add and delete posts. Actions that need a
 * login start LoginActivity for a result and resume in onActivityResult by request code, while the
 * header's scroll offset drives the icon tint, toolbar alpha and title fade.
 */
package com.selnoto.android.ui.photography;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.BasePagerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.api.result.ListSource;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.PhotographyTeamCommentAdapter;
import com.selnoto.android.component.PhotographyTeamWorkAdapter;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.dialog.TeamStatementDialog;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;
import com.selnoto.common.mini.domain.MiniPhotoTeamMember;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyTeamDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the intent's copy and is replaced by the server copy after a successful fetch. The
     * share link, the follow requests and every bind read it, and initViews calls getId on it, so
     * the intent must carry a team.
     */
    private MiniPhotoTeam team;

    private Drawable shareIcon, backIcon;
    private static final int REQUEST_CODE_LOGIN = 1;
    /**
     * Mirrors the server follow state. It stays false until the is-follow query answers and
     * changes only on a successful add or delete reply, so toggleFollow picks its request from the
     * current value.
     */
    private boolean followed;
    private ToolTipsManager tooltip;
    /**
     * Set only when a tooltip was really created. While it is true, dispatchTouchEvent consumes
     * the next touch.
     */
    private boolean tooltipPending;
    /**
     * Read only by openService, where true selects ServiceSource.photoTeam and false selects
     * tripTeam.
     */
    private boolean fromPhoto;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView coverImage, avatarImage;
    private TextView titleView, nameView, levelView, cityView, priceView, statementView, orderCountView, workCountView, goodCountView, emptyView;
    private CircleProgressBar loadingView;
    private PagerTabView tabView;
    private ViewPager pager;
    private LikeButton likeButton;
    private NestedScrollView detailScrollView;
    private RecyclerView worksList, commentsList;
    private TeamStatementDialog statementDialog;

    private final int TAB_WORKS = 0 , TAB_FIRST = 0 , TAB_SERVICE = 1  , TAB_REVIEWS = 2;


    /**
     * The team goes in as a serializable extra under "photoTeam", the key that initViews reads
     * back with getSerializableExtra.
     */
    public static void start(Context context, MiniPhotoTeam photoTeam, boolean fromPhoto) {
        Intent intent = new Intent(context, PhotographyTeamDetailActivity.class);
        intent.putExtra("photoTeam", photoTeam);
        intent.putExtra("fromPhoto", fromPhoto);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_detail);
        // initViews binds the intent's copy first, so the screen is filled while loadData's
        // requests are in flight.
        initViews();
        loadData();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the ColorTransitionDrawable built in initViews, so the share icon tints in step
        // with the back icon as the header collapses.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.menu_share, 0, "分享");
        shareItem.setIcon(shareIcon);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                if (team.getPhotographer() == null) {
                    return true;
                }
                String shareTitle = String.format("婚纱摄影师 %s-喜鹊屋", team.getPhotographer().getName());
                String shareContent = "我在喜鹊屋看中了这位摄影师，你也看看！现预约婚纱摄影服务，更有限时优惠！";
                String shareImage = team.getPhotographer().getHeadImgFileName();
                // For example, team 57 with no current city gives mobileUrl +
                // "/gz/photo/teams/57"; otherwise the city's subdomain replaces "gz".
                String shareLink = ServerConfig.mobileUrl + String.format("/%s/photo/teams/%d", CityManager.getCurrentCity() == null ? "gz" : CityManager.getCurrentCity().getSubDomain(), team.getId());
                ShareActivity.start(this, shareTitle, shareContent, shareImage, shareLink);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_like:
                toggleFollow();
                break;
            case R.id.ll_service:
                // Customer service needs a login. A user who isn't logged in goes to
                // LoginActivity, and openService then runs from onActivityResult under
                // REQUEST_CODE_LOGIN once the login returns RESULT_OK.
                if (!DalneLixApplicationLike.isLogin()) {
                    LoginActivity.startForResult(this, null, REQUEST_CODE_LOGIN);
                } else {
                    openService();
                }
                break;
            case R.id.ll_book:
                PhotographySchemeGetActivity.startWithTeam(this, team);
                break;
            case R.id.tv_statement:
                // Built on the first tap with the team held at that moment, then reused for every
                // later tap.
                if (statementDialog == null) {
                    statementDialog = new TeamStatementDialog(this, team);
                }
                statementDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 resumes the service action and code 0 resumes the follow toggle. A cancelled
        // login or any other code does nothing.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    openService();
                }
                break;
            // login started from the follow button
            case 0:
                if (resultCode == RESULT_OK) {
                    // The tap was a like on an unliked icon: a team already followed is only
                    // shown as liked.
                    queryFollowed(true);
                }
                break;
        }
    }

    private void initViews() {
        // Read before any other setup, because the web page URL and bindViews below both need the
        // team.
        team = (MiniPhotoTeam) getIntent().getSerializableExtra("photoTeam");
        fromPhoto = getIntent().getBooleanExtra("fromPhoto", false);
        // These list instances are shared with the adapters. The network callbacks clear and
        // refill them in place rather than replacing them, which is why notifyDataSetChanged on
        // the works adapter is enough.
        imageClouds = new ArrayList<MiniPhotoImageCloud>();
        comments = new ArrayList<MiniPhotoTeamComment>();


        // Each icon is given white and text_black and is driven by setLevel from 0 to 100 in the
        // offset listener below.
        shareIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_share), Color.WHITE, getResources().getColor(R.color.text_black));
        backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));

        // The footer stub is inflated before the lookups below, so any views its layout holds
        // exist when findView runs.
        ViewStub footView = (ViewStub) findView(R.id.vs_footer);
        footView.setLayoutResource(R.layout.activity_photography_team_detail_foot);
        footView.inflate();

        appBarLayout = (AppBarLayout) findView(R.id.appbar_layout);
        toolbar = (Toolbar) findView(R.id.toolbar);
        titleView = (TextView) findView(R.id.tv_title);
        coverImage = (ImageView) findView(R.id.dv_cover);
        avatarImage = (ImageView) findView(R.id.iv_avatar);
        nameView = (TextView) findView(R.id.tv_name);
        levelView = (TextView) findView(R.id.tv_level);
        cityView = (TextView) findView(R.id.tv_city);
        priceView = (TextView) findView(R.id.edt_price);
        statementView = (TextView) findView(R.id.tv_statement);
        orderCountView = (TextView) findView(R.id.tv_order_count);
        workCountView = (TextView) findView(R.id.tv_work_count);
        goodCountView = (TextView) findView(R.id.tv_good_count);
        loadingView = (CircleProgressBar) findView(R.id.pb_loading);
        tabView = (PagerTabView) findView(R.id.tab_view);
        pager = (ViewPager) findView(R.id.pager);
        likeButton = (LikeButton) findView(R.id.btn_like);
        emptyView = (TextView) findView(R.id.tv_empty);


        // These three page views are created in code, not from the layout, and the pager adapter
        // hands out these same instances for positions 0 to 2.
        worksList = new RecyclerView(this);
        detailScrollView = new NestedScrollView(this);
        commentsList = new RecyclerView(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // mutate gives the toolbar its own drawable state, so changing its alpha leaves other
        // users of the same resource untouched. Setting it back makes the mutated instance the one
        // that is drawn.
        final Drawable background = toolbar.getBackground().mutate();
        toolbar.setBackground(background);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean titleVisible = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset runs from 0 when expanded to minus the total scroll range when
                // collapsed. For example, an offset of -150 with a range of 300 gives 0.5, so both
                // icons get level 50 and the background alpha becomes 127.
                float percent = (float) Math.abs(offset) / appBarLayout.getTotalScrollRange();
                backIcon.setLevel((int) (100 * percent));
                shareIcon.setLevel((int) (100 * percent));
                background.setAlpha((int) (255 * percent));

                // titleVisible keeps the fade from restarting on every offset callback. The title
                // fades in over 300 ms only when fully collapsed and fades out over 50 ms as soon
                // as the header opens at all.
                if (!titleVisible && percent >= 1) {
                    titleView.animate().cancel();
                    titleView.animate().alpha(1).setDuration(300).start();
                    titleVisible = true;
                } else if (titleVisible && percent < 1) {
                    titleView.animate().cancel();
                    titleView.animate().alpha(0).setDuration(50).start();
                    titleVisible = false;
                }
            }
        });

        worksList.setLayoutManager(new LinearLayoutManager(this));
        worksList.setAdapter(new PhotographyTeamWorkAdapter(this, imageClouds));
        worksList.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(4));


        // The service page is a WebView loading /service/team with the team id as a parameter. It
        // sits inside the NestedScrollView that the pager shows as page 1.
        WebView webView = new WebView(this);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("teamId", team.getId());
        webView.loadUrl(AppClient.buildUrl("/service/team", paramMap));
        detailScrollView.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        commentsList.setLayoutManager(new LinearLayoutManager(this));
        // No adapter is set here, because bindViews attaches a fresh comment adapter each time it
        // runs.
        commentsList.addItemDecoration(new DefaultItemDecoration(this));

        pager.setAdapter(new PhotographyTeamPagerAdapter());
        // A limit of 3 with only three pages keeps every page alive, so swiping never destroys the
        // WebView and forces a reload.
        pager.setOffscreenPageLimit(3);
        tabView.setupWithViewPager(pager);

        // The first bind uses the intent's team while the comment list is still empty.
        bindViews();
    }

    /**
     * Always reports three pages, so the null view and empty title for other positions are never
     * reached through getCount.
     */
    private class PhotographyTeamPagerAdapter extends BasePagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    return worksList;
                case 1:
                    return detailScrollView;
                case 2:
                    return commentsList;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "作品";
                case 1:
                    return "服务";
                case 2:
                    return "评价";
            }
            return "";
        }
    }

    private List<MiniPhotoImageCloud> imageClouds;
    private List<MiniPhotoTeamComment> comments;
    private boolean hasLoaded;
    /**
     * loadData sets this to -2, and each of the two replies adds one. The first answer leaves -1
     * and is ignored; the second makes it 0, which hides the spinner and rebinds.
     */
    private int loadCount;

    private void loadData() {
        // the views are refreshed once both the team and its comments have answered
        loadCount = -2;

        HttpClient.getInstance().get(String.format(ApiUrls.photoTeamByIdUrl, team.getId()),
                new JsonCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {
            @Override
            public void onSuccess(MiniPhotoTeam result) {
                // The team is replaced wholesale, while the works list is refilled in place. A
                // null image list leaves it empty.
                team = result;
                imageClouds.clear();
                if (team.getPhotoImageClouds() != null) {
                    imageClouds.addAll(team.getPhotoImageClouds());
                }
                onDataLoaded();
            }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A failure still counts as an answer, so one failed request never keeps
                        // the spinner up. bindViews then shows whatever team and comments are
                        // held.
                        onDataLoaded();
                    }
        });

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("teamId", String.valueOf(team.getId()));
        HttpClient.getInstance().get(ApiUrls.photoTeamCommentListUrl, paramMap,
                new ListCallback<MiniPhotoTeamComment>(MiniPhotoTeamComment.class) {
            @Override
            public void onSuccess(List<MiniPhotoTeamComment> result) {
                comments.clear();
                comments.addAll(result);
                onDataLoaded();
            }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        onDataLoaded();
                    }
        });

        // The follow state is only queried when logged in, and this request has no onFailure
        // override, so on an error followed stays false.
        if (DalneLixApplicationLike.isLogin()) {
            queryFollowed(false);
        }
    }

    /**
     * Asks whether the team is followed and shows it. A team not followed is shown unliked, or
     * with followIfNot (after the login a like tap started) followed.
     */
    private void queryFollowed(final boolean followIfNot) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("teamId", String.valueOf(team.getId()));
        HttpClient.getInstance().get(ApiUrls.photoTeamFollowIsFollowUrl, paramMap, new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean result) {
                        followed = result;
                        if (followed) {
                            likeButton.playLikeAnimation();
                        } else if (followIfNot) {
                            toggleFollow();
                        } else {
                            likeButton.showUnlikedIcon();
                        }
                    }
                });
    }

    /**
     * Each loadData produces exactly two calls, one per request, so binding happens once per load.
     */
    private void onDataLoaded() {
        loadCount++;
        if (loadCount < 0) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        bindViews();
    }

    private void bindViews() {
        // Only the photographer and level fields are null-checked. City, cover, price and counts
        // are read unconditionally.
        if (team.getPhotographer() != null) {
            MiniPhotoTeamMember photographer = team.getPhotographer();
            titleView.setText(photographer.getName());
            GlideImageLoader.loadImageNoPlaceholder(this, photographer.getHeadImgFileName() + "-index.c.jpg", avatarImage);
            nameView.setText(photographer.getName());
            String statement = photographer.getStatement();
            statementView.setText(StringUtils.isEmpty(statement) ? "——" : statement);
        }
        if (team.getPhotographerLevel() != null) {
            levelView.setText(team.getPhotographerLevel().getName());
        }
        // A taken-down team hides the tabs and pager and shows the empty view. Nothing in
        // bindViews reverses this on a later bind.
        if (team.isTakenDown()) {
            tabView.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        cityView.setText(team.getCity());
        GlideImageLoader.loadImage(this, team.getCoverImgFileName4Works(), coverImage);
        // For example, a service price of 3999 shows as "￥3999 起".
        priceView.setText("￥" + team.getServicePrice() + " 起");
        orderCountView.setText(team.getOrderCount() + "");
        workCountView.setText(team.getImageCloudCount() + "");
        goodCountView.setText(team.getGoodCommentCount() + "");

        worksList.getAdapter().notifyDataSetChanged();
        // The comment adapter is rebuilt rather than notified because it takes the team, which may
        // have been replaced since the last bind.
        commentsList.setAdapter(new PhotographyTeamCommentAdapter(this, team, comments));
        pager.getAdapter().notifyDataSetChanged();
    }

    private void toggleFollow() {
        MiniPhotoTeamMember photographer = team.getPhotographer();
        if (!DalneLixApplicationLike.isLogin()) {
            // Request code 0 is the one onActivityResult maps back to toggleFollow.
            LoginActivity.startForResult(this, null, 0);
        } else {
            if (!followed) {
                Map<String, Object> param = new HashMap<>();
                param.put("teamId", team.getId());
                // The follow count, icon and event change only when the server returns true. A
                // false reply only shows a toast, and a failed call changes nothing.
                HttpClient.getInstance().post(ApiUrls.photoTeamFollowAddUrl, null, param, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    followed = true;
                                    team.setFollowCount(team.getFollowCount() + 1);
                                    likeButton.playLikeAnimation();
                                    // Posted so that subscribers listening for
                                    // MERCHANT_LIST_FOLLOW can refresh their follow lists.
                                    EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
                                    CustomToast.show(PhotographyTeamDetailActivity.this, "已喜欢");
                                } else {
                                    CustomToast.show(PhotographyTeamDetailActivity.this, "已喜欢失败");
                                }
                            }
                        });
            } else {
                Map<String, Object> param = new HashMap<>();
                param.put("teamId", team.getId());
                HttpClient.getInstance().post(ApiUrls.photoTeamFollowDeleteUrl, null, param, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    followed = false;
                                    // Mirrors the add branch and decrements the count held on the
                                    // team.
                                    team.setFollowCount(team.getFollowCount() - 1);
                                    likeButton.showUnlikedIcon();
                                    EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
                                    CustomToast.show(PhotographyTeamDetailActivity.this, "取消喜欢");
                                } else {
                                    CustomToast.show(PhotographyTeamDetailActivity.this, "取消喜欢失败");
                                }
                            }
                        });
            }
        }
    }

    private void showTooltip() {
        // Posted to the button's queue so the tooltip is created after the button has been laid
        // out, anchored to it inside rl_root.
        likeButton.post(new Runnable() {
            @Override
            public void run() {
                tooltip = LikeTooltipHelper.createLikeTooltip(PhotographyTeamDetailActivity.this, likeButton, (ViewGroup) findViewById(R.id.rl_root), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                if (tooltip != null) {
                    tooltipPending = true;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the first touch while the tooltip is shown only dismisses it
        if (tooltipPending) {
            if (tooltip != null) {
                tooltip.findAndDismiss(likeButton);
            }
            // Cleared before returning true, so only this one touch is swallowed and later touches
            // reach the views normally.
            tooltipPending = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openService() {
        // The team is passed along with the source chosen by fromPhoto.
        CustomerServiceActivity.start(this, fromPhoto?ServiceSource.photoTeam:ServiceSource.tripTeam,team,true);

    }
}
