/*
 * Shows a paged list of community comments the user has received, fetched 30 at a time from the
 * community API into a shared list that the adapter reads directly. onCreate builds the view and
 * starts a refresh. The refresh handler sends a pull-to-refresh to page 1 and further loads to the
 * requested page, and both go through loadComments. Alongside this, the activity binds to the
 * message service, passes a tag name to it once connected, and after each successful load calls
 * deleteAlias with the same name if the binding is up. Tapping a row opens the feed the comment
 * belongs to.
 */
package com.selnoto.android.activity.personal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.component.DividerDecoration;
import com.prireno.R;
import com.prireno.MessageServiceInterface;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.activity.community.CommunityFeedActivity;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.model.CommunityComment;
import com.selnoto.android.model.CommunityCommentListResponse;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PersonalNotificationCommunityActivity extends BaseActivity {

    /**
     * Items requested per page; also used to turn a page number into a start offset.
     */
    private static final int PAGE_SIZE = 30;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalNotificationCommunityActivity.class));
    }

    private ServiceConnection serviceConnection;
    private MessageServiceInterface messageService;
    private RefreshRecyclerView recyclerView;
    /**
     * Backing list shared with CommentAdapter, which is given this same instance, so it must be
     * created before the adapter.
     */
    private List<CommunityComment> comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification_community);
        setTitle("社区通知");
        initView();
        // Triggers the refresh handler set in initView, which loads page 1.
        recyclerView.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceConnection is assigned in initView during onCreate, so the check only matters if
        // onCreate did not get that far.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private void initView() {
        // Created first because CommentAdapter's constructor passes this list to its base class.
        comments = new ArrayList<>();
        recyclerView = (RefreshRecyclerView) findView(R.id.personal_notification_system_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CommentAdapter());
        recyclerView.addItemDecoration(new DividerDecoration(this).middleSize(20));
        recyclerView.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadComments(1);
            }

            @Override
            public void loadPage(int page) {
                loadComments(page);
            }
        });
        Intent intent = new Intent(this, MessageService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // messageService stays null until this callback runs, which is why loadComments
                // checks it before use.
                messageService = MessageServiceInterface.Stub.asInterface(service);
                try {
                    messageService.addTag("CommunityCommentMessage");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Pages are 1-based: page 1 requests start 0, and page 3 requests start 60 with count 30.
     */
    private void loadComments(final int page) {
        RequestParams params = new RequestParams();
        params.put("start", (page - 1) * PAGE_SIZE);
        params.put("count", PAGE_SIZE);
        CommunityApi.get("v2/user/comments/received", params,
                new ObjectHttpResponseHandler<CommunityCommentListResponse>(CommunityCommentListResponse.class) {

            @Override
            public void onSuccess(CommunityCommentListResponse response) {
                // Clearing happens only on success, so a failed refresh leaves the previous list
                // on screen.
                if (page == 1) {
                    comments.clear();
                }
                if (response != null && !response.items.isEmpty()) {
                    comments.addAll(response.items);
                }
                if (page == 1) {
                    recyclerView.refresh(true);
                } else {
                    // On a later page, a null or empty reply means there is no more data, so
                    // paging is ended rather than just finished.
                    if (response == null || response.items.isEmpty()) {
                        recyclerView.setLoadEnd();
                    } else {
                        recyclerView.finishLoadMore(true);
                    }
                }
                // Skipped when the service binding has not connected yet.
                if (messageService != null) {
                    try {
                        messageService.deleteAlias("CommunityCommentMessage");
                    } catch (RemoteException ignored) {
                    }
                }
            }

            @Override
            public void onFailure() {
                // The failure goes back to the same refresh or load-more state that started the
                // request, so the widget stops its indicator.
                if (page == 1) {
                    recyclerView.refresh(false);
                } else {
                    recyclerView.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Binds each CommunityComment to a row; it holds no data of its own and renders from the
     * activity's comments list.
     */
    private class CommentAdapter extends BaseRecyclerAdapter<CommunityComment> {

        public CommentAdapter() {
            super(PersonalNotificationCommunityActivity.this, comments);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_notification_community_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, CommunityComment item, int position) {
            holder.getStyledTextView(R.id.avatar).setImageUrl(item.creator.icon_url.origin);
            holder.getTextView(R.id.name).setText(item.creator.name);
            holder.getTextView(R.id.time).setText(DateFormatter.format(item.create_time));
            holder.getTextView(R.id.content).setText(item.content);
            String reply;
            // Example: content_reply_to "nice" with feed content "hello" shows a reply to that
            // comment; an empty content_reply_to, or one equal to the feed's content, falls back
            // to the feed title.
            if (!TextUtils.isEmpty(item.content_reply_to) && !item.content_reply_to.equals(item.feed.content)) {
                reply = "回复评论：" + item.content_reply_to;
            } else {
                reply = "回复帖子：" + item.feed.title;
            }
            holder.getTextView(R.id.reply).setText(reply);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, CommunityComment item, int position) {
            // Opens the feed the comment belongs to, passing the result of item.feed.format().
            CommunityFeedActivity.start(PersonalNotificationCommunityActivity.this, item.feed.format());
        }
    }

}
