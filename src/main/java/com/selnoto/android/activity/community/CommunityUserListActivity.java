/*
 * Shows the logged-in community user's fans or followings, chosen by an int extra, in a paged
 * pull-to-refresh list where each row can follow or unfollow its user. onCreate reads the extra
 * and the login user, builds the list and adapter, and then starts a refresh. The refresh widget
 * calls back into loadPage, which picks the fans or the followings request. Both requests use the
 * same offset arithmetic and the same response handling: page 0 replaces userList and chooses the
 * empty, error or loaded state, and later pages append and tell the widget whether more remain.
 * Follow changes update the matching entries in userList and redraw the adapter.
 */
package com.selnoto.android.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FansResponse;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.FormatUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.RefreshRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityUserListActivity extends BaseActivity {

    /**
     * Values for the "source" extra. Any other value, including the 0 default when the extra is
     * absent, sets no title and makes loadPage send no request.
     */
    public static final int SOURCE_FANS = 1;
    public static final int SOURCE_FOLLOWINGS = 2;

    /**
     * Rows requested per page. It is also the end threshold for page 0: a first page shorter than
     * this is treated as the last one.
     */
    private final int PAGE_SIZE = 30;
    private int sourceType;
    /**
     * Backing data for UserListAdapter. It is created once in initData and afterwards only changed
     * in place (cleared, appended, flags flipped), so the adapter and the callbacks work on the
     * same list.
     */
    private List<CommUser> userList;
    /**
     * Read once at creation. Both loaders dereference its id, so a logged-in user must exist
     * before any load runs.
     */
    private CommUser loginUser;

    private RefreshRecyclerView recyclerView;
    private View errorView;
    private View emptyView;
    private TextView emptyTipsView;

    /**
     * Launches the screen with sourceType stored under the "source" key that initData reads back.
     */
    public static void start(Context context, int sourceType) {
        Intent intent = new Intent(context, CommunityUserListActivity.class);
        intent.putExtra("source", sourceType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_commuser_info_list);
        // initData must run before initViews because the adapter constructor takes userList, which
        // would otherwise still be null. refreshList comes last because it drives the widget that
        // initViews sets up.
        initData();
        initViews();
        refreshList();
    }

    private void initData() {
        sourceType = getIntent().getIntExtra("source", 0);
        if (sourceType == SOURCE_FANS) {
            setTitle("我的粉丝");
        } else if (sourceType == SOURCE_FOLLOWINGS) {
            setTitle("我的关注");
        }
        userList = new ArrayList<>();
        loginUser = CommConfig.getConfig().loginedUser;
    }

    private void initViews() {
        recyclerView = (RefreshRecyclerView) findView(R.id.commuser_info_list_recycler);
        errorView = findView(R.id.commuser_info_list_error_view);
        emptyView = findView(R.id.commuser_info_list_empty_view);
        emptyTipsView = (TextView) findView(R.id.tv_empty_tips);
        recyclerView.setAdapter(new UserListAdapter());
        recyclerView.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always reloads from page 0, which replaces the whole list.
                CommunityUserListActivity.this.loadPage(0);
            }

            @Override
            public void loadPage(int pageIndex) {
                // Shifts the widget's page index down by one onto this class's zero-based pages,
                // where 0 means a full reload. For example, index 2 becomes page 1, which requests
                // start 30.
                CommunityUserListActivity.this.loadPage(pageIndex - 1);
            }
        });
    }

    private void refreshList() {
        // No request is sent here directly; loadPage is only reached through the LoadListener
        // registered in initViews.
        recyclerView.startRefresh();
    }

    /**
     * Routes a zero-based page to the request for the current source. With an unrecognised
     * sourceType nothing is sent and the widget gets no completion call.
     */
    private void loadPage(final int page) {
        if (sourceType == SOURCE_FANS) {
            loadFans(page);
        } else if (sourceType == SOURCE_FOLLOWINGS) {
            loadFollowings(page);
        }
    }

    private void loadFans(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", loginUser.id);
        // The offset is page times PAGE_SIZE, so page 0 asks for rows 0 to 29 and page 2 starts at
        // 60.
        params.put("start", page * PAGE_SIZE);
        params.put("count", PAGE_SIZE);
        CommunityApi.get("v2/user/fans", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // The body is parsed into result, a list of users, before any of it is read.
                FansResponse response = new FansResponse(jsonObject);
                response.parseJsonResult();
                // A page-0 result replaces the list instead of adding to it, so a pull-to-refresh
                // does not duplicate rows.
                if (page == 0) {
                    userList.clear();
                }
                userList.addAll(response.result);
                // Page 0 closes the refresh and picks the status view. No users shows the empty
                // view; otherwise the status views are hidden, and a short first page (say 12
                // users) marks the list as ended so no further page is requested.
                if (page == 0) {
                    recyclerView.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyView();
                    } else {
                        hideStatusViews();
                        if (response.result.size() < PAGE_SIZE) {
                            recyclerView.setLoadEnd();
                        }
                    }
                } else {
                    // For later pages, any non-empty result keeps loading open even if it is
                    // shorter than PAGE_SIZE. The list is only marked ended when a page comes back
                    // empty.
                    if (!response.result.isEmpty()) {
                        recyclerView.finishLoadMore(true);
                    } else {
                        recyclerView.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed first page shows the error view. A failed later page only reports the
                // failure to the widget and keeps the rows already loaded.
                if (page == 0) {
                    recyclerView.refresh(false);
                    showErrorView();
                } else {
                    recyclerView.finishLoadMore(false);
                }
            }
        });
    }

    private void loadFollowings(final int page) {
        RequestParams params = new RequestParams();
        params.put("fuid", loginUser.id);
        params.put("start", page * PAGE_SIZE);
        params.put("count", PAGE_SIZE);
        // Uses the same offsets and handling as loadFans, against the followings path, and parses
        // the body with the same FansResponse type.
        CommunityApi.get("/v2/user/followings", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                FansResponse response = new FansResponse(jsonObject);
                response.parseJsonResult();
                if (page == 0) {
                    userList.clear();
                }
                userList.addAll(response.result);
                if (page == 0) {
                    recyclerView.refresh(true);
                    if (response.result.size() == 0) {
                        showEmptyView();
                    } else {
                        hideStatusViews();
                        if (response.result.size() < PAGE_SIZE) {
                            recyclerView.setLoadEnd();
                        }
                    }
                } else {
                    if (!response.result.isEmpty()) {
                        recyclerView.finishLoadMore(true);
                    } else {
                        recyclerView.setLoadEnd();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (page == 0) {
                    recyclerView.refresh(false);
                    showErrorView();
                } else {
                    recyclerView.finishLoadMore(false);
                }
            }
        });
    }

    private void showEmptyView() {
        // Any source other than fans takes the followings image and text.
        if (sourceType == SOURCE_FANS) {
            emptyTipsView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cat_lose), null, null);
            emptyTipsView.setText("没有人在关注你");
        } else {
            emptyTipsView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hunli_cat_2), null, null);
            emptyTipsView.setText("你没有关注其他用户");
        }
        // The empty and error views are kept mutually exclusive because each of the three status
        // methods sets both of them.
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideStatusViews() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void cancelFollow(final CommUser commUser) {
        CommunityApi.getInstance().cancelFollowUser(commUser, new Listeners.SimpleFetchListener() {
            @Override
            public void onComplete(Object o) {
                // Casts the completion payload to Response and handles it in onResponse below.
                onResponse((Response) o);
            }

            public void onResponse(Response response) {
                // errCode 0 is success. The tapped object and the first list entry with the same
                // id are marked unfollowed and the adapter is redrawn. The loop returns at that
                // first match, and if none matches no redraw happens.
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_cancel_follow_success_tips), Toast.LENGTH_SHORT).show();
                    commUser.isFollowed = false;
                    for (CommUser user : userList) {
                        if (commUser.id.equals(user.id)) {
                            user.isFollowed = false;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                } else if (response.errCode == 110000) {
                    // 未关注该用户
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_not_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_cancel_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void follow(final CommUser commUser) {
        CommunityApi.getInstance().followUser(commUser, new Listeners.SimpleFetchListener() {
            @Override
            public void onComplete(Object o) {
                onResponse((Response) o);
            }

            public void onResponse(Response response) {
                // On success only list entries are updated, matched by id. The first match flips
                // isFollowed to true and triggers a redraw, so the button image switches on the
                // next bind.
                if (response.errCode == 0) {
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_follow_success_tips), Toast.LENGTH_SHORT).show();
                    for (CommUser user : userList) {
                        if (commUser.id.equals(user.id)) {
                            user.isFollowed = true;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                } else if (response.errCode == 10007) {
                    // 已关注该用户
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_followed_tips), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(CommunityUserListActivity.this, getString(R.string.community_user_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders userList with a single row layout. The row content and the follow button both read
     * the CommUser's fields at bind or click time.
     */
    private class UserListAdapter extends BaseRecyclerAdapter<CommUser> {

        public UserListAdapter() {
            super(CommunityUserListActivity.this, userList);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_commuser_info_fans_list;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final CommUser commUser, int position) {
            ImageView followBtn = (ImageView) holder.getView(R.id.follow_user_btn);
            // The button image mirrors isFollowed, which follow and cancelFollow change before
            // redrawing.
            if (commUser.isFollowed) {
                followBtn.setImageResource(R.drawable.ico_community_me_following);
            } else {
                followBtn.setImageResource(R.drawable.ico_community_me_follow);
            }
            AvatarImageView avatar = (AvatarImageView) holder.getView(R.id.user_avatar);
            avatar.setImageUrl(commUser.iconUrl);
            holder.getTextView(R.id.user_name).setText(commUser.name);
            holder.getTextView(R.id.user_hometown).setText(FormatUtils.parseHometown(commUser.customField));
            // The listener is reset on every bind so a recycled row acts on the user it now shows.
            // isFollowed is read at click time to choose between unfollow and follow.
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commUser.isFollowed) {
                        cancelFollow(commUser);
                    } else {
                        follow(commUser);
                    }
                }
            });
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, CommUser commUser, int position) {
            // Compares against the current logged-in user from config rather than the cached
            // loginUser. Tapping your own entry opens the personal page and any other entry opens
            // that user's center. The null check skips the own-page branch when nobody is logged
            // in.
            if (CommConfig.getConfig().loginedUser != null && commUser.id.equals(CommConfig.getConfig().loginedUser.id)) {
                startActivity(new Intent(CommunityUserListActivity.this, CommunityMineActivity.class));
            } else {
                CommUserCenterActivity.start(CommunityUserListActivity.this, commUser);
            }
        }
    }
}
