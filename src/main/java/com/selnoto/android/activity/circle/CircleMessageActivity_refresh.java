/*
 * Shows a paged list of circle messages in an AutoRefreshRecyclerView, which loads
 * "/circleMessage" data and hands each result to the inner Adapter. The Adapter keeps
 * circleMessageList in step, replacing it on a refresh and appending on a further load, and
 * renders each row from it. init must run before startRefresh, because it creates the list and
 * wires the adapter as both the view adapter and the data handler. Tapping a message checks that
 * it carries a circle, that CircleManager holds that circle undeleted and, for post-like types,
 * that the post exists. It then opens the content detail or member screen, or shows a toast when a
 * check fails. The same routing lives in onItemClick and in the row listener set in
 * onBindViewHolder.
 */
package com.selnoto.android.activity.circle;

import com.selnoto.android.ui.circle.CircleContentDetailActivity;
import com.selnoto.android.ui.circle.CircleMemberActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.ui.RefreshHandler;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMessage;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.util.ArrayList;
import java.util.List;

public class CircleMessageActivity_refresh extends ToolbarBaseActivity implements AdapterView.OnItemClickListener {

	private AutoRefreshRecyclerView<MiniCircleMessage> listView;

	/**
	 * Backing list shared by the adapter and onItemClick; adapter positions index it directly.
	 */
	private List<MiniCircleMessage> circleMessageList;

	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message_refresh);
		setTitle("我的消息");
		init();
		// The first load starts as soon as the screen is built.
		listView.startRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MiniCircleMessage circleMessage = circleMessageList.get(position);
		if (circleMessage.getMiniCircle() == null) {
			Toast.makeText(this, "婚礼圈已删除", Toast.LENGTH_SHORT).show();
		} else {
			// Only the id of the message's own circle is used; the circle passed to the next
			// screen is the one found in CircleManager.
			MiniCircle circle = CircleManager.getInstance().findCircle(circleMessage.getMiniCircle().getId());
			if (circle == null || circle.isDeleted()) {
				Toast.makeText(this, "你未加入此婚礼圈", Toast.LENGTH_SHORT).show();
			} else {
				// post, comment, up and remind all lead to a post detail, while member leads to
				// the member list; a type not named here does nothing.
				switch (circleMessage.getType()) {
				case post:
				case comment:
				case up:
				case remind:
					MiniCirclePost circlePost = circleMessage.getMiniCirclePost();
					if (circlePost == null || circlePost.isDeleted()) {
						Toast.makeText(this, "图片已删除", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(this, CircleContentDetailActivity.class);
						intent.putExtra("circle", circle);
						intent.putExtra("circlePost", circlePost);
						// Only comment messages add "scroll"=true to the detail intent.
						if (circleMessage.getType() == MiniCircleMessage.CircleMessageType.comment) {
							intent.putExtra("scroll", true);
						}
						startActivity(intent);
					}
					break;
				case member:
					Intent intent = new Intent(this, CircleMemberActivity.class);
					intent.putExtra("circle", circle);
					startActivity(intent);
					break;
				}
			}
		}
	}

	private void init() {
		listView = (AutoRefreshRecyclerView<MiniCircleMessage>) findViewById(R.id.circle_message_list);
		circleMessageList = new ArrayList<MiniCircleMessage>();
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// The same object serves as adapter and data handler, so loaded pages land in the list
		// that getItemCount and onBindViewHolder read.
		listView.setGetDataHandler(adapter);
		// Points the list at the /circleMessage endpoint and has items built as MiniCircleMessage.
		listView.setupRequest("/circleMessage", "page", null, MiniCircleMessage.class);
	}

	private class Adapter extends RefreshHandler<MiniCircleMessage, RecyclerView.ViewHolder> {

		@Override
		public void onDataLoaded(List<MiniCircleMessage> dataList) {
			// A refresh replaces everything; a null result leaves the list empty rather than
			// keeping the old rows.
			circleMessageList.clear();
			if (dataList != null) {
				circleMessageList.addAll(dataList);
			}
		}

		@Override
		public void onMoreDataLoaded(List<MiniCircleMessage> dataList) {
			// Further pages are appended after the existing rows; a null result changes nothing.
			if (dataList != null) {
				circleMessageList.addAll(dataList);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(View.inflate(CircleMessageActivity_refresh.this, R.layout.activity_circle_message_item, null));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// Declared final so the click listener below can capture this row's message.
			final MiniCircleMessage circleMessage = circleMessageList.get(position);
			Holder holder = (Holder) viewHolder;
			holder.avatar.setCustomerAvatar(circleMessage.getMiniCustomer());
			holder.name.setText(circleMessage.getName());
			holder.content.setText(circleMessage.getContent());
			holder.time.setText(DateUtil.format(circleMessage.getCreateTime()));
			// The image column shows the post image for post messages, or a placeholder when the
			// post is missing or deleted; every other type shows a fixed icon.
			switch (circleMessage.getType()) {
			case post:
				MiniCirclePost circlePost = circleMessage.getMiniCirclePost();
				if (circlePost == null || circlePost.isDeleted()) {
					holder.image.setImageResource(R.drawable.circle_message_delete);
				} else {
					ImageLoader.getInstance().displayImage(circleMessage.getMiniCirclePost().getImageFileName(), holder.image);
				}
				break;
			case comment:
				holder.image.setImageResource(R.drawable.circle_message_comment);
				break;
			case up:
				holder.image.setImageResource(R.drawable.circle_message_up);
				break;
			case remind:
				holder.image.setImageResource(R.drawable.circle_message_at);
				break;
			case member:
				holder.image.setImageResource(R.drawable.circle_message_join);
				break;
			}
			// Both branches set visibility, because a recycled holder keeps whatever the previous
			// row left.
			if (circleMessage.isRead()) {
				holder.unread.setVisibility(View.GONE);
			} else {
				holder.unread.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind and replaces the one a recycled view held, so a
			// tap always acts on the message currently shown.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (circleMessage.getMiniCircle() == null) {
						Toast.makeText(CircleMessageActivity_refresh.this, "婚礼圈已删除", Toast.LENGTH_SHORT).show();
					} else {
						MiniCircle circle = CircleManager.getInstance().findCircle(circleMessage.getMiniCircle().getId());
						if (circle == null || circle.isDeleted()) {
							Toast.makeText(CircleMessageActivity_refresh.this, "你未加入此婚礼圈", Toast.LENGTH_SHORT).show();
						} else {
							// Same routing and toasts as onItemClick, using the activity as
							// context.
							switch (circleMessage.getType()) {
							case post:
							case comment:
							case up:
							case remind:
								MiniCirclePost circlePost = circleMessage.getMiniCirclePost();
								if (circlePost == null || circlePost.isDeleted()) {
									Toast.makeText(CircleMessageActivity_refresh.this, "图片已删除", Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(CircleMessageActivity_refresh.this, CircleContentDetailActivity.class);
									intent.putExtra("circle", circle);
									intent.putExtra("circlePost", circlePost);
									if (circleMessage.getType() == MiniCircleMessage.CircleMessageType.comment) {
										intent.putExtra("scroll", true);
									}
									startActivity(intent);
								}
								break;
							case member:
								Intent intent = new Intent(CircleMessageActivity_refresh.this, CircleMemberActivity.class);
								intent.putExtra("circle", circle);
								startActivity(intent);
								break;
							}
						}
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// The count comes from the shared list, so it must match what onBindViewHolder
			// indexes.
			return circleMessageList.size();
		}

		/**
		 * Looks up each subview once, when the row view is created, so binding only sets values.
		 */
		private class Holder extends RecyclerView.ViewHolder {

			View rootView;
			AvatarImageView avatar;
			TextView name;
			TextView content;
			TextView time;
			ImageView unread;
			ImageView image;

			public Holder(View itemView) {
				super(itemView);
				rootView = itemView;
				avatar = (AvatarImageView) itemView.findViewById(R.id.circle_message_item_avatar);
				image = (ImageView) itemView.findViewById(R.id.circle_message_item_image);
				unread = (ImageView) itemView.findViewById(R.id.circle_message_item_unread);
				name = (TextView) itemView.findViewById(R.id.circle_message_item_name);
				content = (TextView) itemView.findViewById(R.id.circle_message_item_content);
				time = (TextView) itemView.findViewById(R.id.circle_message_item_time);
			}
		}
	}

}
