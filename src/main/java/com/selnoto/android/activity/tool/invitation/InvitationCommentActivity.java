/*
 * Lists the guest comments on an invitation and lets the host reply to each one, hide or show it,
 * or delete it. loadComments fetches the comments once in onCreate into the comments list, which
 * CommentAdapter reads directly. The delete and visibility calls change that list only after the
 * server reports success, and then notify the single row. Replies come back through
 * onActivityResult, which swaps in the returned comment, and the share frame appears only after
 * comments have loaded.
 */
package com.selnoto.android.activity.tool.invitation;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.recycler.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.SlidableItemLayout;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationCommentActivity extends  BaseActivity3 {
	@BindView(R.id.rv_comment) RecyclerView mRvComment;
	@BindView(R.id.fl_share)
	FrameLayout mFLShare;
	@BindView(R.id.ll_empty) LinearLayout mLlEmpty;

	private ArrayList<MiniWechatInvitationComment> comments;
	private int invitationId;
	private String defaultCover;

	/**
	 * Passed to the reply screen launcher; onActivityResult handles request code 1, which is the
	 * same value.
	 */
	private final int type = 1;

	/**
	 * The id travels under the key id, which initViews reads back.
	 */
	public static void start(Context context, int invitationId, String defaultCover) {
		Intent intent = new Intent(context, InvitationCommentActivity.class);
		intent.putExtra("id", invitationId);
		intent.putExtra("defaultCover", defaultCover);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_comment);
		ButterKnife.bind(this);
		initViews();
		// initViews must run first, because the callback fills the list and the adapter that
		// initViews creates.
		loadComments();
	}

	private void initViews() {
		invitationId = getIntent().getIntExtra("id", 0);
		defaultCover = getIntent().getStringExtra("defaultCover");
		comments = new ArrayList<>();

		mRvComment.setLayoutManager(new LinearLayoutManager(this));
		mRvComment.addItemDecoration(new DividerDecoration(this).size(1).color(0).backgroundColor(0).margins(20, 20));
		mRvComment.setAdapter(new CommentAdapter());
	}

	private void loadComments() {
		Map<String, Object> params = new HashMap<>();
		params.put("invitationId", invitationId);

		ApiClient.get("/wechatInvitationComment/list", params, new ListCallback<MiniWechatInvitationComment>(MiniWechatInvitationComment.class) {
			@Override
			public void onFailure() {
			}

			@Override
			public void onListSuccess(List<MiniWechatInvitationComment> data) {
				// With no comments only the empty view is shown, and the share frame is not made
				// visible here.
				if (data == null || data.isEmpty()) {
					mLlEmpty.setVisibility(View.VISIBLE);
					return;
				}
				comments.clear();
				comments.addAll(data);
				mRvComment.getAdapter().notifyDataSetChanged();
				// Sharing is offered only once there are comments to share.
				mFLShare.setVisibility(View.VISIBLE);
			}
		});
	}

	private void deleteComment(final MiniWechatInvitationComment comment) {
		// The comment's id goes into the path, and the server answers with a Boolean.
		ApiClient.delete("/wechatInvitationComment/" + comment.getId(), null, null, new ApiCallback(Boolean.class) {
			@Override
			public void onSuccess(Object data) {
				handleResult((Boolean) data);
			}

			@Override
			public void onFailure() {
			}

			public void handleResult(Boolean data) {
				if (data) {
					// The row is found again with indexOf on the list rather than by the position
					// it had when tapped, since other rows may have been removed in the meantime;
					// -1 means it is already gone, and nothing changes.
					int idx = comments.indexOf(comment);
					if (idx != -1) {
						comments.remove(idx);
						mRvComment.getAdapter().notifyItemRemoved(idx);
					}
				} else {
					onFailure();
				}
			}
		});
	}

	/**
	 * Sends the opposite of the current hidden flag and flips the local copy only when the server
	 * returns true. For a visible comment hidden=true is sent, and on success isHidden() becomes
	 * true and the rebound row swaps its icon and label.
	 */
	private void toggleCommentHidden(final MiniWechatInvitationComment comment) {
		RequestParams params = new RequestParams();
		params.put("hidden", Boolean.valueOf(!comment.isHidden()));
		ApiClient.put("/wechatInvitationComment/" + comment.getId() + "/hidden", params, new ApiCallback(Boolean.class) {
			@Override
			public void onSuccess(Object data) {
				handleResult((Boolean) data);
			}

			@Override
			public void onFailure() {

			}

			public void handleResult(Boolean data) {
				if (data) {
					comment.setHidden(!comment.isHidden());
					mRvComment.getAdapter().notifyItemChanged(comments.indexOf(comment));
				} else {
					onFailure();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// The comment returned by the reply screen replaces the entry that indexOf
					// matches, so the row is rebound from the returned object.
					MiniWechatInvitationComment comment = (MiniWechatInvitationComment) data.getSerializableExtra("comment");
					int idx = comments.indexOf(comment);
					comments.set(idx, comment);
					mRvComment.getAdapter().notifyItemChanged(idx);
				}
				break;
		}
	}

	private class CommentAdapter extends RecyclerView.Adapter<AdapterViewHolder> {
		@Override
		public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment, parent, false), viewType);
		}

		@Override
		public void onBindViewHolder(AdapterViewHolder avh, int position) {
			// comment is final so that the click listeners below act on the comment bound to this
			// row.
			final MiniWechatInvitationComment comment = comments.get(position);
			avh.loadImage(R.id.iv_avatar, comment.getHeadImgUrl());
			avh.getView(R.id.dot_view).setVisibility(comment.isRead() ? View.GONE : View.VISIBLE);
			avh.getTextView(R.id.tv_name).setText(comment.getNickName());
			avh.getTextView(R.id.tv_date).setText(DateFormatter.format(comment.getCreateTime().getTime(), "yyyy/MM/dd"));
			avh.getTextView(R.id.tv_content).setText(comment.getContent());
			avh.getImageView(R.id.iv_public).setImageResource(comment.isHidden() ? R.drawable.invitation_comment_visibility : R.drawable.invitation_comment_visible);
			SlidableItemLayout itemLayout = (SlidableItemLayout) avh.getView(R.id.item_layout);
			// Each bind sets the slidable layout to state 1, so a recycled row does not keep the
			// slide state left by the comment it showed before.
			itemLayout.setState(1);
			LinearLayout replyListLayout = (LinearLayout) avh.getView(R.id.ll_reply);
			// Reply views are cleared first; without this, a recycled row would keep its previous
			// comment's replies and add more. A null reply list leaves the section empty.
			replyListLayout.removeAllViews();
			if (comment.getHostReplies() != null) {
				for (MiniWechatInvitationHostReply hostReply : comment.getHostReplies()) {
					View v = getLayoutInflater().inflate(R.layout.item_invitation_comment_reply, replyListLayout, false);
					TextView tvReply = (TextView) v.findViewById(R.id.tv_reply);
					tvReply.setText(hostReply.getContent());
					replyListLayout.addView(v);
				}
			}
			avh.getView(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InvitationCommentReplyActivity.launch(InvitationCommentActivity.this, comment, type);
				}
			});
			TextView tvNotPublic = (TextView) avh.getView(R.id.tv_not_public);
			// The label and the icon both follow isHidden(), and a tap flips that flag through the
			// server.
			tvNotPublic.setText(comment.isHidden() ? "公开" : "不公开");
			tvNotPublic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCommentHidden(comment);
				}
			});
			avh.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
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
	 * Two buttons share this handler; the share frame passes the loaded comments to the share
	 * editing screen.
	 */
	@OnClick({R.id.btn_share_invitation, R.id.fl_share})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_share_invitation:
				InvitationShareActivity.start(InvitationCommentActivity.this, invitationId, defaultCover);
				break;
			case R.id.fl_share:
				InvitationCommentShareEditActvitity.start(this, invitationId, comments);
				break;
		}
	}
}
