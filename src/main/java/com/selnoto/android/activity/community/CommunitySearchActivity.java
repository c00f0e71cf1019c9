/*
 * Runs a community search for users and feeds in parallel and shows both in one scrolling list.
 * doSearch fires the two requests, and each callback fills its shared list and sets its loaded
 * flag. refreshResults redraws only once both flags are set. The list has a user header row, which
 * wraps a horizontal recycler of matching users, then a feed-count row, then one row per feed.
 * searchSeq is captured by each request so that replies from a superseded search are dropped.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.ui.base.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.UsersResponse;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunitySearchActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView searchButton;
    private RecyclerView resultRecycler;
    private View emptyView;

    /**
     * Inflated once in initViews and reused as the single user header row of the result list, so
     * its child views are updated directly rather than through a holder.
     */
    private View headView;
    private TextView headUserCount;
    private RecyclerView headUserRecycler;

    // 数据
    private List<CommUser> users;
    private List<FeedItem> feeds;
    /**
     * Both flags must be true before refreshResults redraws. They start true so the first refresh
     * in initViews can run with empty lists.
     */
    private boolean usersLoaded, feedsLoaded;
    // Increased on every search; responses from an older search are ignored.
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);
        initViews();
    }

    /**
     * An empty box finishes the screen, matching the "取消" label set by the text watcher. A
     * whitespace-only key is not empty here, so it reaches doSearch, which clears the results
     * instead.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.community_search_ok:
                String key = searchEdit.getText().toString();
                if(TextUtils.isEmpty(key)){
                    // 点击的是取消按钮
                    finish();
                }else{
                    doSearch(key);
                }
                break;
        }
    }

    private void initViews(){
        users = new ArrayList<>();
        feeds = new ArrayList<>();
        usersLoaded = feedsLoaded = true;
        searchEdit = (EditText) findView(R.id.community_search_edit);
        searchButton = (TextView) findView(R.id.community_search_ok);
        resultRecycler = (RecyclerView) findView(R.id.community_search_recycler);
        emptyView = findView(R.id.community_search_empty);

        // Inflated with no parent, so it gets no layout params from a container; the
        // MATCH_PARENT/WRAP_CONTENT params are set on it explicitly below.
        headView = getLayoutInflater().inflate(R.layout.activity_community_search_head_user, null);
        headUserCount = (TextView) headView.findViewById(R.id.community_search_head_count_user);
        headUserRecycler = (RecyclerView) headView.findViewById(R.id.community_search_head_recycler);

        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.setItemAnimator(new DefaultItemAnimator());
        resultRecycler.setAdapter(new SearchResultAdapter());

        headUserRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        headUserRecycler.setItemAnimator(new DefaultItemAnimator());
        headUserRecycler.setAdapter(new UserHeadAdapter());

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(params);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the DONE action starts a search. Any other action returns false so the
                // editor's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    doSearch(searchEdit.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label in step with what onClick will do for the current text.
                searchButton.setText(TextUtils.isEmpty(s)? "取消":"搜索");
            }
        });

        // 初始化
        refreshResults();
        // The initial refresh sees two empty lists and would show the empty placeholder. It is
        // hidden again so nothing shows before the first search.
        emptyView.setVisibility(View.GONE);

        // 延迟开启软键盘
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    // 开始搜索
    private void doSearch(final String key){
        // The counter is bumped before the blank check, so even a cleared search makes any
        // in-flight replies stale. Example: searching "a" gets seq 1, then "ab" gets seq 2; when
        // the reply for seq 1 arrives, 1 != 2 and it is ignored.
        final int seq = ++searchSeq;
        if(StringUtils.isBlank(key)){
            users.clear();
            feeds.clear();
            usersLoaded = feedsLoaded = true;
            refreshResults();
            return;
        }

        // 先关闭软件盘
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Both flags are reset so refreshResults waits for both callbacks, whichever order they
        // arrive in.
        usersLoaded = feedsLoaded = false;
        CommunityApi.getInstance().searchUser(key, new Listeners.SimpleFetchListener() {
            @Override
            public void onComplete(Object o) {
                handleUsersResponse((UsersResponse) o);
            }
            public void handleUsersResponse(UsersResponse response){
                if(seq != searchSeq){
                    return;
                }
                usersLoaded = true;
                // On a non-zero error code the list is left as it was, but the flag is still set
                // so the screen redraws with whatever the list holds.
                if(response.errCode==0){
                    users.clear();
                    users.addAll(response.result);
                }
                refreshResults();
            }
        });
        CommunityApi.getInstance().searchFeed(key, new Listeners.SimpleFetchListener() {
            @Override
            public void onComplete(Object o) {
                handleFeedsResponse((FeedsResponse)o);
            }
            public void handleFeedsResponse(FeedsResponse response){
                if(seq != searchSeq){
                    return;
                }
                feedsLoaded = true;
                if(response.errCode==0){
                    feeds.clear();
                    feeds.addAll(response.result);
                }
                refreshResults();
            }
        });
    }

    // 搜索结果刷新了，去重新显示
    private void refreshResults(){
        // Until both replies of the current search arrive, nothing is redrawn, so the user and
        // feed sections always appear together.
        if(usersLoaded && feedsLoaded){
            refreshHeader();
            // Scrolls to the top before notifying, so a new result set is shown from its first
            // row.
            resultRecycler.getLayoutManager().scrollToPosition(0);
            resultRecycler.getAdapter().notifyDataSetChanged();

            // 更改empty提示图
            boolean isEmpty = users.isEmpty() && feeds.isEmpty();
            emptyView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
            resultRecycler.setVisibility(isEmpty?View.GONE:View.VISIBLE);
        }
    }

    private void refreshHeader(){
        // The count label and horizontal list live inside headView. That row only appears in the
        // result list when users is non-empty, per getItemCount.
        headUserCount.setText(users.size() + "个相关用户");
        headUserRecycler.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        headUserRecycler.getLayoutManager().scrollToPosition(0);
        headUserRecycler.getAdapter().notifyDataSetChanged();
    }

    private class UserHeadAdapter extends BaseRecyclerAdapter<CommUser> {

        public UserHeadAdapter() {
            // Given the same users list that doSearch fills, so notifyDataSetChanged in
            // refreshHeader is enough to show new users.
            super(CommunitySearchActivity.this, users);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_community_search_head_user_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, CommUser item, int position) {
            holder.getStyledLabelView(R.id.avatar).setImageUrl(item.iconUrl);
            holder.getTextView(R.id.name).setText(item.name);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, CommUser item, int position) {
            // A match against the logged-in user's id opens that user's own page instead of the
            // general user centre. With nobody logged in, the general page is used.
            if(CommConfig.getConfig().loginedUser!=null && item.id.equals(CommConfig.getConfig().loginedUser.id)){
                // 是本人
                CommunitySearchActivity.this.startActivity(new Intent(CommunitySearchActivity.this, CommunityMineActivity.class));
            }else{
                CommUserCenterActivity.start(CommunitySearchActivity.this, item);
            }
        }
    }

    private class SearchResultAdapter extends RecyclerView.Adapter {

        private static final int TYPE_USER_HEADER = 0;  // 用户的头部
        private static final int TYPE_FEED_COUNT = 1;   // 相关帖子的头部
        private static final int TYPE_FEED_ITEM = 2;    // 相关帖子的内容

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Example: 3 users and 5 feeds give 1 header + 1 count + 5 = 7 rows. No users and 5 feeds
         * give 6 rows. 3 users and no feeds give 1 row.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if(!users.isEmpty()){
                count ++;   // users的头
            }
            if(!feeds.isEmpty()){
                count += 1;     // feeds的头
                count += feeds.size();
            }
            return count;
        }

        /**
         * Positions map straight to types when users exist (0 header, 1 count, 2+ feed). Without
         * users everything shifts up one, so position 0 is the count row. Example with no users:
         * position 0 gives 1, position 1 gives 2, and position 4 gives 5, which is clamped to 2.
         */
        @Override
        public int getItemViewType(int position) {
            int type = position;
            if(users.isEmpty()){
                type += TYPE_FEED_COUNT;
            }
            if(type>TYPE_FEED_ITEM){
                type = TYPE_FEED_ITEM;
            }
            return type;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType){
            ItemViewHolder holder = null;
            switch (viewType){
                case TYPE_USER_HEADER:
                    // The one shared headView is wrapped, relying on there being at most one user
                    // header row in the list.
                    holder = ItemViewHolder.create(headView, viewType);
                    break;
                case TYPE_FEED_ITEM:
                    View feedView = getLayoutInflater().inflate(R.layout.template_community_feed, parent, false);
                    holder = ItemViewHolder.create(feedView, viewType);
                    break;
                case TYPE_FEED_COUNT:
                    View countView = getLayoutInflater().inflate(R.layout.activity_community_search_head_feed, parent, false);
                    holder = ItemViewHolder.create(countView, viewType);
                    break;
            }
            return holder;
        }

        public void bindItem(ItemViewHolder holder, int position){
            switch (holder.viewType){
                case TYPE_USER_HEADER:
                    // Hides the divider under the user header when no feed section follows it.
                    headView.findViewById(R.id.community_search_head_line).setVisibility(feeds.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
                case TYPE_FEED_COUNT:
                    holder.getTextView(R.id.community_search_head_count_feed).setText(feeds.size() + "个相关帖子");
                    break;
                case TYPE_FEED_ITEM:
                    final FeedItem item;
                    // Subtracts the rows above the first feed: just the count row without users,
                    // or header plus count with users. Example: with users present, position 2
                    // maps to feeds[0].
                    if(users.isEmpty()){
                        item = feeds.get(position-1);
                    }else{
                        item = feeds.get(position-2);
                    }
                    holder.getStyledLabelView(R.id.avatar).setImageUrl(item.creator.iconUrl);
                    holder.getTextView(R.id.name).setText(item.creator.name);
                    holder.getTextView(R.id.title).setText(item.title);
                    holder.getTextView(R.id.content).setText(item.text);
                    if (item.imageUrls.isEmpty()) {
                        holder.getView(R.id.image).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.image).setVisibility(View.VISIBLE);
                        holder.getStyledTextView(R.id.image).setImageUrl(item.imageUrls.get(0).middleImageUrl);
                    }
                    // publishTime is parsed as a long and passed to Date, which reads it as
                    // milliseconds since the epoch.
                    holder.getTextView(R.id.date).setText(DateFormatter.format(new Date(Long.valueOf(item.publishTime))));
                    holder.getTextView(R.id.count_like).setText("" + item.likeCount);
                    holder.getTextView(R.id.count_comment).setText("" + item.commentCount);
                    // The listener is set on every bind so a recycled row opens the feed it now
                    // shows, using the final item captured for this position.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFeedActivity.start(CommunitySearchActivity.this, item);
                        }
                    });
                    break;
            }
        }
    }
}
