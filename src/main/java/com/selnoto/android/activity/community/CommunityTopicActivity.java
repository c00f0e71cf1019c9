/*
 * Shows one community topic: a header with the topic's image, name, description and a follow
 * toggle, followed by a paged list of that topic's feeds. The topic arrives as the "topic"
 * Serializable extra, initViews wires the list and its refresh handler, and onCreate then starts
 * the first refresh, which runs loadFeeds with page 0. Loaded feeds go into the shared feeds list
 * that TopicFeedAdapter reads, with the header always at position 0. Follow, unfollow and posting
 * need a login; when a login started here returns RESULT_OK, onActivityResult replays the action
 * that asked for it. A one-time follow guide is shown once the header's follow button is laid out.
 */
package com.selnoto.android.activity.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.util.FormatUtils;
import com.selnoto.android.util.GuideOverlayHelper;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.model.CommunityTopic;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.model.event.NotifyRefreshEvent;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.RefreshRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The request codes separate the login results that onActivityResult must replay, so each code
 * must stay distinct.
 */
public class CommunityTopicActivity extends BaseActivity {

    private static final int REQUEST_REFRESH = 0;
    private static final int REQUEST_POST = 1;
    private static final int REQUEST_FOLLOW = 2;
    /**
     * Read from the launching intent in initViews; isFocused on it is the single source of the
     * follow state shown in the header.
     */
    private CommunityTopic topic;
    /**
     * Also used as the guide overlay's anchor: its parent view hosts the guide.
     */
    private RefreshRecyclerView recyclerView;
    /**
     * Shared with the adapter: index 0 here is adapter position 1, because the header takes
     * position 0.
     */
    private List<FeedItem> feeds;
    private SharedPreferences preferences;
    /**
     * Set only when the header row is bound, so it stays null until the first non-empty page has
     * been shown.
     */
    private TextView followButton;
    /**
     * Also the page stride: page n starts at offset n * 30.
     */
    private final int pageSize = 30;
    /**
     * Keeps the layout listener from posting the guide again on every later layout pass, since
     * that listener is never removed.
     */
    private boolean guideShowing;

    /**
     * The topic must be Serializable, because initViews reads it back with getSerializableExtra
     * under the same "topic" key.
     */
    public static void start(Context context, CommunityTopic topic) {
        Intent intent = new Intent(context, CommunityTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_topic);
        setTitle("话题");

        // initViews must run first: it installs the refresh handler and the topic that the refresh
        // below depends on.
        initViews();
        recyclerView.startRefresh();
    }

    /**
     * Marks the guide as showing before building it, then stores "TopicGuideShown" only when the
     * user finishes the guide, so a guide that is not finished shows again on the next visit.
     */
    private void showFollowGuide() {
        guideShowing = true;
        // Each list passed has a single entry: the follow button as the anchor, the two guide
        // layouts, and the number 2.
        GuideOverlayHelper.show(this,
                (ViewGroup) findViewById(R.id.community_topic_recycler).getParent(),
                new ArrayList<Integer>() {{
                    add(R.id.topic_follow_btn);
                }},
                new ArrayList<Integer>() {{
                    add(R.layout.view_guide_follow_topic);
                }},
                new ArrayList<Integer>() {{
                    add(R.layout.view_confirm_read_guide);
                }},
                new ArrayList<Integer>() {{
                    add(2);
                }}, new GuideOverlayHelper.GuideCallback() {
                    @Override
                    public void onGuideFinished() {
                        preferences.edit().putBoolean("TopicGuideShown", true).commit();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_topic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the edit item and otherwise leaves the result to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                if (DalneLixApplicationLike.isLogin()) {
                    CommunityPostActivity.startWithTopic(this, topic.format(), 0, CommunityPostActivity.SOURCE_TOPIC);
                    AnalyticsUtil.track(this, "发帖");
                } else {
                    // Without a login, posting is deferred: REQUEST_POST makes onActivityResult
                    // open the composer after a successful login.
                    LoginActivity.startForResult(this, null, REQUEST_POST);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Only RESULT_OK results trigger a replay, so a cancelled login does nothing beyond the base
     * class handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REFRESH:
                    recyclerView.startRefresh();
                    break;
                case REQUEST_POST:
                    CommunityPostActivity.startWithTopic(this, topic.format(), 0, CommunityPostActivity.SOURCE_TOPIC);
                    break;
                case REQUEST_FOLLOW:
                    // Replays the follow tap through the header button, so it relies on
                    // followButton having been bound and clicking into onClick.
                    followButton.performClick();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the feeds list before the adapter is set, because the adapter reads it for its item
     * count.
     */
    private void initViews() {
        topic = (CommunityTopic) getIntent().getSerializableExtra("topic");
        // The "user_behavior" preferences hold the one-time guide flag, "TopicGuideShown".
        preferences = getSharedPreferences("user_behavior", MODE_PRIVATE);
        feeds = new ArrayList<>();
        recyclerView = (RefreshRecyclerView) findView(R.id.community_topic_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new TopicFeedAdapter());
        recyclerView.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadFeeds(0);
            }

            @Override
            public void loadPage(int requestPage) {
                // Pages are shifted down by one, so a requestPage of 2 loads page 1, which is
                // offset 30.
                loadFeeds(requestPage - 1);
            }
        });
        // The listener is added only while the guide flag is unset; once it is, later visits skip
        // all of this.
        if (!preferences.getBoolean("TopicGuideShown", false)) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The follow button exists only after the header row is bound, which needs at
                    // least one feed, so the guide waits for the first non-empty load.
                    View followBtn = CommunityTopicActivity.this.recyclerView.findViewById(R.id.topic_follow_btn);
                    if (followBtn != null && !guideShowing) {
                        guideShowing = true;
                        // Posting delays the overlay until the current layout pass is over rather
                        // than adding views during it.
                        CommunityTopicActivity.this.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                showFollowGuide();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Page 0 replaces the list and ends a pull refresh, while any other page appends and ends a
     * load-more, so one callback serves both gestures.
     */
    private void loadFeeds(final int page) {
        RequestParams params = new RequestParams();
        // Offset is page times pageSize: page 2 gives start 60 with count 30.
        params.put("start", page * pageSize);
        params.put("count", pageSize);
        params.put("topic_id", topic.id);
        CommunityApi.post("v2/topic/feeds", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                FeedsResponse response = new FeedsResponse(json);
                response.parseJsonResult();
                // The list is cleared only once the response has arrived, so a failed refresh
                // keeps the old feeds on screen.
                if (page == 0) {
                    feeds.clear();
                }
                feeds.addAll(response.result);

                if (page == 0) {
                    recyclerView.refresh(true);
                } else {
                    // An empty later page tells the list there is nothing more; an empty page 0
                    // simply leaves no rows, not even the header.
                    if (!response.result.isEmpty()) {//有数据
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
                } else {
                    recyclerView.finishLoadMore(false);
                }
            }
        });

        // A visit-count request goes out on every loadFeeds call, load-more pages included, and
        // its result is ignored.
        ApiClient.get("/community/topic/" + topic.id + "/visitCount", null, new JsonCallback<Void>(Void.class, false) {
            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Only the header's follow button is handled; the log-in check comes first, and REQUEST_FOLLOW
     * brings the tap back here after a login.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_follow_btn:
                if (DalneLixApplicationLike.isLogin()) {
                    // Which call is made depends on the local isFocused flag, not on a fresh query
                    // of the server state.
                    if (topic.isFocused) {
                        cancelFollowTopic(followButton);
                    } else {
                        followTopic(followButton);
                        AnalyticsUtil.track(this, "关注话题");
                    }
                } else {
                    LoginActivity.startForResult(CommunityTopicActivity.this, null, REQUEST_FOLLOW);
                }
                break;
        }
    }

    /**
     * On success, isFocused flips, a refresh notice for the home topic list is posted and the
     * button switches to its followed look.
     */
    private void followTopic(final TextView textView) {
        CommunityApi.getInstance().followTopic(topic.format(), new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                if (response.errCode == 0) {
                    topic.isFocused = !topic.isFocused;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NotifyRefreshEvent(LocationPost.COMMUNITY_HOME_TOPIC_LIST));
                    showFollowedButton(textView);
                    ToastUtils.makeText(CommunityTopicActivity.this, getString(R.string.community_topic_follow_success_tips), Toast.LENGTH_SHORT).show();
                } else if (response.errCode == 30001) {//已经关注了
                    ToastUtils.makeText(CommunityTopicActivity.this, getString(R.string.community_topic_followed_tips), Toast.LENGTH_SHORT).show();
                    topic.isFocused = true;
                    showFollowedButton(textView);
                } else {
                    ToastUtils.makeText(CommunityTopicActivity.this, getString(R.string.community_topic_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Mirrors followTopic: success flips isFocused, restores the follow look and asks the home
     * topic list to refresh.
     */
    private void cancelFollowTopic(final TextView textView) {
        CommunityApi.getInstance().cancelFollowTopic(topic.format(), new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                if (response.errCode == 0) {
                    topic.isFocused = !topic.isFocused;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NotifyRefreshEvent(LocationPost.COMMUNITY_HOME_TOPIC_LIST));
                    showFollowButton(textView);
                    ToastUtils.makeText(CommunityTopicActivity.this, getString(R.string.community_topic_cancel_follow_success_tips), Toast.LENGTH_SHORT).show();
                    EventBusUtil.notifyRefresh(LocationPost.COMMUNITY_HOME_TOPIC_LIST);
                } else {
                    ToastUtils.makeText(CommunityTopicActivity.this, getString(R.string.community_topic_cancel_follow_fail_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Together with showFollowedButton, this sets the button's text, color and background, so the
     * two must be kept in step.
     */
    private void showFollowButton(TextView textView) {
        textView.setText(getString(R.string.community_topic_follow));
        textView.setTextColor(getResources().getColor(R.color.text_community_topic_follow));
        textView.setBackgroundResource(R.drawable.bg_round_stroke_main_color);
    }

    private void showFollowedButton(TextView textView) {
        textView.setText(getString(R.string.community_topic_cancel_follow));
        textView.setTextColor(getResources().getColor(R.color.text_black_light));
        textView.setBackgroundResource(R.drawable.bg_round_stroke_gray);
    }

    /**
     * Position 0 is the topic header and every later position n shows feeds.get(n - 1).
     */
    private class TopicFeedAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEAD = 0;
        private final int TYPE_FEED = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public long getItemId(int position) {
            // The header gets a fixed id of -1, and each feed uses its id's hash code.
            return position == 0 ? -1 : feeds.get(position - 1).id.hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEAD : TYPE_FEED;
        }

        /**
         * Only the two view types from getItemViewType reach here, so the holder is never left
         * null.
         */
        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_HEAD:
                    viewHolder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.activity_community_topic_head, parent, false), viewType);
                    break;
                case TYPE_FEED:
                    viewHolder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.template_community_feed, parent, false), viewType);
                    break;
            }
            return viewHolder;
        }

        /**
         * Binding switches on the holder's stored viewType, which createItem passes in when it
         * builds the holder.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            switch (holder.viewType) {
                case TYPE_HEAD:
                    holder.getStyledTextView(R.id.community_topic_head_image).setImageUrl(topic.icon_url.origin);
                    holder.getTextView(R.id.community_topic_head_name).setText(topic.name);
                    holder.getTextView(R.id.community_topic_head_description).setText(topic.description);
                    // Rebinding the header refreshes followButton and applies the style that
                    // matches topic.isFocused.
                    followButton = holder.getTextView(R.id.topic_follow_btn);
                    if (topic.isFocused) {
                        showFollowedButton(followButton);
                    } else {
                        showFollowButton(followButton);
                    }
                    break;
                case TYPE_FEED:
                    // Position minus one skips the header, so position 1 shows feeds.get(0).
                    final FeedItem feed = feeds.get(position - 1);
                    // A non-zero isTop shows the stick marker.
                    holder.getView(R.id.stick).setVisibility(feed.isTop != 0 ? View.VISIBLE : View.GONE);
                    AvatarImageView iconView = (AvatarImageView) holder.getView(R.id.avatar);
                    ImageView verifiedIcon = holder.getImageView(R.id.verified_user_icon);
                    iconView.setImageUrl(feed.creator.iconUrl);
                    if (FormatUtils.isVerified(feed.creator.customField)) {
                        verifiedIcon.setVisibility(View.VISIBLE);
                    } else {
                        verifiedIcon.setVisibility(View.GONE);
                    }

                    TextView qualityFeedLabel = holder.getTextView(R.id.quality_feed_label);
                    TextView hotFeedLabel = holder.getTextView(R.id.hot_feed_label);
                    if (FormatUtils.isHotFeed(feed)) {//热门帖子
                        hotFeedLabel.setVisibility(View.VISIBLE);
                    } else {
                        hotFeedLabel.setVisibility(View.GONE);
                    }

                    if (FormatUtils.isQualityFeed(feed)) {//精华帖子
                        qualityFeedLabel.setVisibility(View.VISIBLE);
                    } else {
                        qualityFeedLabel.setVisibility(View.GONE);
                    }

                    holder.getTextView(R.id.name).setText(feed.creator.name);
                    holder.getTextView(R.id.title).setText(feed.title);
                    holder.getTextView(R.id.content).setText(feed.text);
                    // Only the first image is shown, and the image view is hidden when the feed
                    // has none.
                    if (feed.imageUrls.isEmpty()) {
                        holder.getView(R.id.image).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.image).setVisibility(View.VISIBLE);
                        holder.getStyledTextView(R.id.image).setImageUrl(feed.imageUrls.get(0).originImageUrl);
                    }
                    // publishTime must hold a numeric millisecond timestamp; Long.parseLong throws
                    // on anything else.
                    holder.getTextView(R.id.date).setText(DateFormatter.format(new Date(Long.parseLong(feed.publishTime)), "yy-MM-dd"));
                    // Appending an empty string makes setText take text rather than treat the int
                    // as a string resource id.
                    holder.getTextView(R.id.count_like).setText(feed.likeCount + "");
                    holder.getTextView(R.id.count_comment).setText(feed.commentCount + "");
                    // A fresh listener is set on each bind, so a recycled row always opens the
                    // feed it now shows.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityFeedActivity.start(CommunityTopicActivity.this, feed);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // With no feeds the count is 0, which hides the header as well; otherwise it is feeds
            // plus one, so 30 feeds give 31 rows.
            return feeds.isEmpty() ? 0 : feeds.size() + 1;
        }
    }
}
