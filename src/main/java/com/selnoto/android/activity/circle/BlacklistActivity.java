/*
 * Shows the current circle's blacklisted members in a RecyclerView and lets the user take them off
 * the blacklist. onCreate sets up the list, fetches the members for the circle held by
 * CircleManager, and switches between the list and an empty-state layout whenever members changes.
 * The menu's edit action shows or hides each row's delete button. Tapping a delete button posts a
 * removal request and, on success, drops that member from the shared members list and refreshes.
 * Both members and deleteButtons are created in loadMembers, so it must run before any row is
 * built or edit mode is toggled.
 */
package com.selnoto.android.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.manager.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistActivity extends BaseActivity3 {

	private LinearLayout emptyView;

	/**
	 * Read when a new row is inflated, so rows built after a toggle start with the delete button
	 * in the matching state.
	 */
	private boolean editing = false;

	RecyclerView recyclerView;

	/**
	 * Backing list the adapter reads directly. The server response replaces it wholesale, and each
	 * successful removal shrinks it.
	 */
	List<MiniCircleMember> members;
	/**
	 * Collects the delete button of each ViewHolder as the holder is constructed, so
	 * toggleEditMode can reach them all. Holders are reused, so this grows with the number of
	 * holders rather than with binds.
	 */
	private List<ImageView> deleteButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		initViews();
		loadMembers();
		// At this point members is still the empty list from loadMembers, so the empty layout
		// shows until a response arrives.
		updateEmptyState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// deleteButtons is assigned in loadMembers, which onCreate always calls before this can
		// run.
		if (!deleteButtons.isEmpty()) {
			deleteButtons.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.blacklist_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.edit_blacklist) {
			toggleEditMode();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 切换编辑模式
	 */
	private void toggleEditMode() {
		// Before any row exists there is nothing to toggle, and editing is left unchanged.
		if (!deleteButtons.isEmpty()) {
			if (editing) {
				// Each branch flips every button individually (GONE becomes VISIBLE, anything else
				// becomes GONE) and then inverts editing. A button's visibility is never set from
				// the flag itself.
				for (ImageView deleteButton : deleteButtons) {
					if (deleteButton.getVisibility() == View.GONE) {
						deleteButton.setVisibility(View.VISIBLE);
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
				editing = false;
			} else {
				for (ImageView deleteButton : deleteButtons) {
					if (deleteButton.getVisibility() == View.GONE) {
						deleteButton.setVisibility(View.VISIBLE);
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
				editing = true;
			}
		}
	}

	private void initViews() {
		setTitle("黑名单");

		recyclerView = $(R.id.rv_blacklist);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerDecoration(this));

		emptyView = $(R.id.ll_no_blacklist);
	}

	private void loadMembers() {
		// Empty lists are installed before the request, so updateEmptyState and the adapter always
		// have a non-null list to read.
		members = new ArrayList<MiniCircleMember>();
		deleteButtons = new ArrayList<ImageView>();
		RequestParams params = new RequestParams();
		params.add("circleId", String.valueOf(CircleManager.getInstance().getCircle().getId()));
		ApiClient.request("/circleMember/blackList", params, new ListCallback<MiniCircleMember>
				(MiniCircleMember.class) {
			@Override
			public void onSuccess(List<MiniCircleMember> data) {
				// The adapter reads the members field on each call, so swapping the reference and
				// notifying is enough to show the new rows.
				members = data;
				recyclerView.getAdapter().notifyDataSetChanged();
				updateEmptyState();
			}

			@Override
			public void onError() {

			}
		});
		BlacklistAdapter adapter = new BlacklistAdapter();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 更新空布局界面
	 */
	final void updateEmptyState() {
		// For example, after the last member is removed, the list is hidden and the empty layout
		// is shown instead.
		if (members.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	class BlacklistAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent, viewType);
		}

		/**
		 * New holders copy the current editing state onto their delete button.
		 */
		public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(BlacklistActivity.this).inflate(R.layout
					.blacklist_item, parent, false);
			ViewHolder holder = new ViewHolder(view);
			if (editing) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			return holder;
		}

		@Override
		public int getItemCount() {
			return members.size();
		}

		public void bindHolder(ViewHolder holder, final int position) {
			// The member, not the position, is captured for the delete callback below, since a
			// stale index can point at a different member after another row is removed.
			final MiniCircleMember member = members.get(position);
			holder.avatar.setCustomerAvatar(member.getMiniCustomer());
			holder.nameView.setText(member.getMiniCustomer().getName());
			// The listener is replaced on every bind, so a reused holder never acts for the member
			// it showed before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final LoadingDialog loadingDialog = new LoadingDialog
							(BlacklistActivity.this);
					loadingDialog.show();
					Map<String, Object> args = new HashMap<String, Object>();
					// The circle id travels in the request arguments, while the member id goes in
					// the path.
					args.put("circleId", CircleManager.getInstance().getCircle().getId());
					ApiClient.request("/circleMember/" + member.getId() + "/removeBlackList",
							null, args, new ApiCallback<String>(String.class) {
								@Override
								public void onSuccess(String data) {
									// The loading dialog is dismissed on both success and error.
									loadingDialog.dismiss();
									// Removes by matching the member, not by the index captured
									// at bind time.
									members.remove(member);
									recyclerView.getAdapter().notifyDataSetChanged();
									updateEmptyState();
								}

								@Override
								public void onError() {
									loadingDialog.dismiss();
								}
							});
				}
			});
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			AvatarImageView avatar;
			TextView nameView;
			ImageView deleteButton;

			public ViewHolder(View itemView) {
				super(itemView);
				avatar = (AvatarImageView) itemView.findViewById(R.id.blacklist_avatar);
				nameView = (TextView) itemView.findViewById(R.id.blacklist_name);
				deleteButton = (ImageView) itemView.findViewById(R.id.blacklist_delete);
				// Registering here is what makes this row's button reachable from toggleEditMode.
				deleteButtons.add(deleteButton);
			}
		}
	}
}
