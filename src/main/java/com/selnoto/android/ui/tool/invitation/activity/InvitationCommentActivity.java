/*
 * Shows the host's comments on one invitation in a list and lets the host reply to, hide or show,
 * and delete each one. onCreate reads the invitation id and cover from the launching Intent,
 * registers with EventBus and asks ApiRequests to load the comments. Results come back as EventBus
 * events on the main thread, are filtered by requestId against invitationId, and update the shared
 * comments list that the adapter reads. Replies go through InvitationCommentReplyActivity with
 * request code 1, and the comment it returns replaces the matching entry. The two share buttons
 * open either a share-edit screen with the current comments or the invitation share screen.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.SlidableItemLayout;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationCommentActivity extends ToolbarActivity {

    /**
     * Read from the Intent extra "id", defaulting to 0; every event handler compares
     * result.requestId against it.
     */
    private int invitationId;
    /**
     * Backing list for CommentAdapter, filled and trimmed only by the event handlers and
     * onActivityResult; it is created in setupViews, so the adapter must not be asked for items
     * before that runs.
     */
    private ArrayList<MiniWechatInvitationComment> comments;
    private final int pageType = 1;
    /**
     * Passed through unchanged to InvitationShareActivity.
     */
    private String defaultCover;

    @BindView(R.id.rv_comment)
    RecyclerView recyclerView;

    @BindView(R.id.ll_empty)
    LinearLayout llyEmpty;
    @BindView(R.id.fl_share)
    FrameLayout flShare;


    /**
     * Puts the id and cover under the keys "id" and "defaultCover", which setupViews reads back.
     */
    public static void start(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationCommentActivity.class);
        intent.putExtra("id", invitationId);
        intent.putExtra("defaultCover",defaultCover);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_comment);
        ButterKnife.bind(this);
        // Registration comes before the load request is sent, and onDestroy undoes it so the
        // destroyed activity stops receiving events.
        EventBus.getDefault().register(this);
        // Must run before loadCommentsFor because it sets invitationId from the Intent; otherwise
        // the request would go out for 0 and the events would be filtered against 0.
        setupViews();
        ApiRequests.loadCommentsFor(invitationId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupViews() {
        invitationId = getIntent().getIntExtra("id", 0);
        defaultCover = getIntent().getStringExtra("defaultCover");
        comments = new ArrayList<MiniWechatInvitationComment>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Divider spacing is 1 before the first item and 0 between and after items, with edge
        // insets of 20 and 20.
        recyclerView.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1).setMiddleSpacing(0).setLastSpacing(0)
                .setEdgeInsets(20, 20));
        recyclerView.setAdapter(new CommentAdapter());
    }


    /**
     * Adapter over the outer comments list; each row is an ItemViewHolder inflated from
     * item_invitation_comment, and the view type is passed through unchanged.
     */
    private class CommentAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment, parent, false), viewType);
        }

        public void bindComment(ItemViewHolder holder, int position) {
            // Rows are recycled, so every view below is set on each bind, including the unread
            // dot, the visibility icon and all three click listeners, which capture this row's
            // comment.
            final MiniWechatInvitationComment comment = comments.get(position);

            holder.setStyledLabel(R.id.iv_avatar, comment.getHeadImgUrl());
            holder.getView(R.id.dot_view).setVisibility(comment.isRead() ? View.GONE : View.VISIBLE);
            holder.getTextView(R.id.tv_name).setText(comment.getNickName());
            // getCreateTime() must be non-null here; the date is shown as year/month/day with
            // slashes.
            holder.getTextView(R.id.tv_date).setText(DateUtils.format(comment.getCreateTime().getTime(), "yyyy/MM/dd"));
            holder.getTextView(R.id.tv_content).setText(comment.getContent());
            holder.getImageView(R.id.iv_public).setImageResource(comment.isHidden() ? R.drawable.invitation_comment_visibility :
                    R.drawable.invitation_comment_visible);
            ((SlidableItemLayout) holder.getView(R.id.item_layout)).setState(1);

            // Besides resetting the slidable layout's state above, the reply container is emptied
            // before it is refilled, because a recycled holder still has the previous comment's
            // reply rows; without removeAllViews the replies would pile up.
            LinearLayout llyReply = (LinearLayout) holder.getView(R.id.ll_reply);
            llyReply.removeAllViews();

            // A null reply list shows no replies; each reply gets its own inflated row that shows
            // only its content.
            if (comment.getHostReplies() != null) {
                for (MiniWechatInvitationHostReply commentReply : comment.getHostReplies()) {
                    View replyView = getLayoutInflater().inflate(R.layout.item_invitation_comment_reply, llyReply, false);
                    TextView textView = (TextView) replyView.findViewById(R.id.tv_reply);
                    textView.setText(commentReply.getContent());
                    llyReply.addView(replyView);
                }
            }
            holder.getView(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is the value onActivityResult checks for.
                    InvitationCommentReplyActivity.start(InvitationCommentActivity.this, comment, 1);
                }
            });
            TextView notPublicView = (TextView) holder.getView(R.id.tv_not_public);
            // The label names the action a tap will take: a hidden comment offers to make it
            // public, and a public one offers to hide it.
            notPublicView.setText(comment.isHidden() ? "公开" : "不公开");
            notPublicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleVisibility(comment);
                }
            });
            holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(comment);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    /**
     * Only sends the request; the row is removed later in onDeleteInvitationCommentEvent when the
     * result event arrives.
     */
    private void deleteComment(MiniWechatInvitationComment comment) {
        ApiRequests.deleteComment(invitationId,comment);
    }

    /**
     * Sends the hide/show request without changing local state; the flag is flipped in
     * onInvitationCommentHiddenEvent.
     */
    private  void  toggleVisibility(MiniWechatInvitationComment comment){
        ApiRequests.setCommentHidden(invitationId,comment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply screen returns the comment with its new host reply
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                MiniWechatInvitationComment comment = (MiniWechatInvitationComment) data.getSerializableExtra("comment");
                // The returned comment was deserialized from the Intent, so indexOf finds it only
                // if the comment type's equals matches by value; otherwise index is -1 and set
                // throws.
                int index = comments.indexOf(comment);
                comments.set(index, comment);
                recyclerView.getAdapter().notifyItemChanged(index);
            }
        }
    }

    /**
     * Bound through InvitationCommentActivity_ViewBinding; the share-edit screen receives the
     * whole current comments list.
     */
    @OnClick({R.id.fl_share, R.id.btn_share_invitation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_share:
                InvitationCommentShareEditActvitity.start(this,invitationId,comments);
                break;
            case R.id.btn_share_invitation:
                InvitationShareActivity.start(this,invitationId,defaultCover);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationCommentList(ResultTypes.WechatCommentListResult result) {
        // Drops results for other invitations, because every subscriber on the default bus
        // receives each event.
        if (result.requestId != invitationId) {
            return;
        }
        List<MiniWechatInvitationComment> commentList = result.comments;

        // A failed load and a successful but empty list both end in the empty state, and the share
        // view stays hidden.
        if (result.isSuccess() && EmptyUtil.isNotEmpty(commentList)) {
            comments.clear();
            comments.addAll(commentList);
            recyclerView.getAdapter().notifyDataSetChanged();
            flShare.setVisibility(View.VISIBLE);
        } else {
            llyEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationCommentHiddenEvent(ResultTypes.WechatCommentUpdateResult result) {
        if (result.requestId != invitationId) {
            return;
        }
        // Both the call status and the result's own success flag must be true.
        if (result.isSuccess()&&result.success) {
            // The local hidden flag is flipped only after the server confirms, and the row is then
            // refreshed at the position indexOf finds; if the comment is not in the list, nothing
            // is redrawn.
            result.comment.setHidden(!result.comment.isHidden());
            int position = comments.indexOf(result.comment);
            if(position!=-1) recyclerView.getAdapter().notifyItemChanged(position);
        } else {
            CustomToast.show(InvitationCommentActivity.this, getString(R.string.personal_follow_error_tips));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteInvitationCommentEvent(ResultTypes.WechatCommentCreateResult result) {
        if (result.requestId != invitationId) {
            return;
        }
        if (result.isSuccess()&&result.success) {
            // Removes by position so the adapter animates only that row; when the last row goes,
            // for example 1 comment becomes 0, the empty view shows and the share view is hidden.
            int position = comments.indexOf(result.comment);
            if(position!=-1) {
                comments.remove(position);
                recyclerView.getAdapter().notifyItemRemoved(position);
            }
            if(comments.isEmpty()){
                llyEmpty.setVisibility(View.VISIBLE);
                flShare.setVisibility(View.GONE);
            }
        } else {
            CustomToast.show(InvitationCommentActivity.this, getString(R.string.personal_follow_error_tips));
        }
    }

}
