/*
 * Lets the user pick group members to assign a wedding task to, and hands the picks back to the
 * caller as the activity result. start packs the group and any earlier selection into the intent.
 * onCreate runs init, which reads them and works out whether the current user is the group's
 * creator or partner, then loadMembers fetches the member list and sortMembers moves the groom and
 * bride to the top. MemberAdapter shows each member with a check mark when selected, and for
 * participants adds trailing rows to invite a spouse or friends. Tapping a member toggles it in
 * selectedMembers, which the finish menu item returns.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.cooperation.FriendsSettingActivity;
import com.selnoto.android.activity.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskSelectMemberActivity extends BaseActivity3 {

	@BindView(R.id.recycler)
	RecyclerView recycler;

	/**
	 * Cleared and refilled in place rather than replaced, and MemberAdapter reads its size
	 * directly, so the adapter and the activity always see the same contents.
	 */
	private List<MiniCustomerGroupMember> members;
	private MiniCustomerGroup group;
	/**
	 * Members ticked so far, never null after init. Toggling and the check mark use List.contains
	 * and remove, so matching depends on the member type's equals.
	 */
	private ArrayList<MiniCustomerGroupMember> selectedMembers;

	/**
	 * Non-participants see only member rows, without the add-spouse and add-friend rows.
	 */
	private boolean isNotParticipant; // 是否当前用户不是该婚礼的参与者
	/**
	 * Set by sortMembers after each successful load; when true, the add-spouse row is left out of
	 * the adapter.
	 */
	private boolean hasBothRoles = false; // 是否已绑定新郎和新娘

	/**
	 * A null selection leaves out the extra, and init then starts from an empty list. The
	 * "selectMembers" key must match the one init reads and the finish handler writes.
	 */
	public static void start(Activity activity, MiniCustomerGroup group, @Nullable ArrayList<MiniCustomerGroupMember> selectedMembers, int requestCode) {
		Intent intent = new Intent(activity, WeddingTaskSelectMemberActivity.class);
		intent.putExtra("group", group);
		if (selectedMembers != null) {
			intent.putExtra("selectMembers", selectedMembers);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wedding_task_select_member);
		setTitle("选择人员");
		// init must run before loadMembers, because loadMembers reads group and its callback
		// refreshes the adapter that init installs.
		init();
		loadMembers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_finish, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_finish:
				Intent intent = new Intent();
				// The result uses the same key that start uses, so the caller reads the selection
				// back the same way it passed it in.
				intent.putExtra("selectMembers", selectedMembers);
				setResult(RESULT_OK, intent);
				finish();
				EventTracker.trackEvent(this, "筹婚任务-指派-完成");
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void init() {
		members = new ArrayList<>();
		group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
		int userId = DalneLixApplicationLike.user.getId();
		// A missing creator or partner becomes -1, which compares unequal to the user id unless
		// that id is itself -1.
		int creatorId = group.getCreator() == null ? -1 : group.getCreator().getCustomerId();
		int partnerId = group.getPartner() == null ? -1 : group.getPartner().getCustomerId();
		isNotParticipant = creatorId != userId && partnerId != userId;

		if (getIntent().hasExtra("selectMembers")) {
			selectedMembers = (ArrayList<MiniCustomerGroupMember>) getIntent().getSerializableExtra("selectMembers");
		}
		// Covers both a missing extra and an extra that holds null, so later contains, add and
		// remove calls have a list to work on.
		if (selectedMembers == null) {
			selectedMembers = new ArrayList<>();
		}
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setAdapter(new MemberAdapter());
		recycler.setItemAnimator(new DefaultItemAnimator());
		recycler.addItemDecoration(new LoadMoreListener(this));
	}

	private void loadMembers() {
		showLoadingPB();
		Map<String, Object> params = new HashMap<>();
		params.put("groupId", group.getId());
		ApiClient.request("/customerGroup/member/list", params, new ListCallback<MiniCustomerGroupMember>(MiniCustomerGroupMember.class) {
			@Override
			public void onFailure() {
				hideLoadingPB();
			}

			@Override
			public void onSuccess(List<MiniCustomerGroupMember> result) {
				// Clearing first makes a reload replace rather than append. A null result leaves
				// an empty list, and hasBothRoles keeps its previous value because sortMembers is
				// skipped.
				members.clear();
				if (result != null) {
					members.addAll(result);
					sortMembers();
				}
				// Refreshing only after sorting keeps the row order and the row count, which
				// depends on hasBothRoles, consistent with each other.
				recycler.getAdapter().notifyDataSetChanged();
				hideLoadingPB();
			}
		});
	}

	/**
	 * Example: [A, bride, B, groom] becomes [bride, A, B, groom] after the bride is moved, then
	 * [groom, bride, A, B]. The bride goes first so that the groom's later insert at index 0 lands
	 * above her.
	 */
	private void sortMembers() {
		MiniCustomerGroupMember groom = null;
		MiniCustomerGroupMember bride = null;
		for (MiniCustomerGroupMember member : members) {
			String identity = member.getIdentity();
			if ("新郎".equals(identity)) {
				groom = member;
			} else if ("新娘".equals(identity)) {
				bride = member;
			}
			// The loop stops once both are found. Until then, a later member with the same
			// identity replaces an earlier one.
			if (groom != null && bride != null) {
				break;
			}
		}
		hasBothRoles = groom != null && bride != null;
		if (bride != null) {
			members.remove(bride);
			members.add(0, bride);
		}
		if (groom != null) {
			members.remove(groom);
			members.add(0, groom);
		}
	}

	private class MemberAdapter extends BaseRecyclerAdapter {

		private final int viewTypeMember = 0;
		private final int viewTypeSpouse = 1;
		private final int viewTypeFriend = 2;

		MemberAdapter() {
			super(WeddingTaskSelectMemberActivity.this, members);
		}

		/**
		 * With 5 members, a participant gets 6 rows when both roles are bound (the last is add
		 * friend) and 7 when they are not (add spouse, then add friend). A non-participant gets
		 * exactly the 5 member rows.
		 */
		@Override
		public int getItemCount() {
			if (isNotParticipant) { // 不是该婚礼成员
				return members.size();
			} else { // 是该婚礼成员
				if (hasBothRoles) { // 绑定了新郎新娘
					return members.size() + 1;
				} else {
					return members.size() + 2;
				}
			}
		}

		@Override
		protected int getViewType(Object item, int position) {
			int viewType = viewTypeMember;
			if (!isNotParticipant) { // 是该婚礼成员
				if (position == getItemCount() - 1) { // 添加亲友
					viewType = viewTypeFriend;
				} else if (!hasBothRoles && position == getItemCount() - 2) { // 没有绑定夫妻角色
					viewType = viewTypeSpouse;
				}
			}
			return viewType;
		}

		@Override
		public int getItemLayout(int type) {
			// Stays 0 for an unknown type, but getViewType only ever produces the three types
			// above.
			int layout = 0;
			switch (type) {
				case viewTypeMember:
					layout = R.layout.activity_wedding_task_select_member_item;
					break;
				case viewTypeSpouse:
					layout = R.layout.activity_wedding_task_select_member_add_spouse;
					break;
				case viewTypeFriend:
					layout = R.layout.activity_wedding_task_select_member_add_friend;
					break;
			}
			return layout;
		}

		@Override
		public void onBindViewHolder(AdapterViewHolder holder, Object data, int position) {
			bindMember(holder, (MiniCustomerGroupMember) data, position);
		}

		/**
		 * Null data is skipped, so rows without a member are left as inflated. The check mark
		 * reflects selectedMembers at bind time, which is why a click rebinds the list.
		 */
		public void bindMember(AdapterViewHolder holder, MiniCustomerGroupMember data, int position) {
			if (data != null) {
				holder.setImageUrl(R.id.iv_avatar, data.getHeadImageUrl());
				holder.getView(R.id.tv_groom).setVisibility("新郎".equals(data.getIdentity()) ? View.VISIBLE : View.GONE);
				holder.getView(R.id.tv_bride).setVisibility("新娘".equals(data.getIdentity()) ? View.VISIBLE : View.GONE);
				holder.setText(R.id.tv_name, data.getName());
				holder.getView(R.id.iv_check).setVisibility(selectedMembers.contains(data) ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		protected long getItemId(Object item, int position) {
			return getMemberId((MiniCustomerGroupMember) item, position);
		}

		protected long getMemberId(MiniCustomerGroupMember item, int position) {
			// Rows with no member get -1.
			return item != null ? item.getId() : -1;
		}

		@Override
		protected void onItemClick(AdapterViewHolder holder, Object data, int position) {
			onMemberClick(holder, (MiniCustomerGroupMember) data, position);
		}

		protected void onMemberClick(AdapterViewHolder holder, MiniCustomerGroupMember data, int position) {
			// Dispatch goes by the row's view type rather than by its data, because action rows
			// carry no member.
			switch (holder.viewType) {
				case viewTypeMember:
					if (selectedMembers.contains(data)) {
						selectedMembers.remove(data);
					} else {
						selectedMembers.add(data);
					}
					// Rebinds every row so the toggled member's check mark updates.
					notifyDataSetChanged();
					break;
				case viewTypeFriend:
					FriendsSettingActivity.startForGroup(WeddingTaskSelectMemberActivity.this, group.getId(), 0);
					EventTracker.trackEvent(WeddingTaskSelectMemberActivity.this, "添加亲友页-未邀请-进入", "入口", "筹婚任务指派");
					break;
				case viewTypeSpouse:
					InviteSpouseActivity.start(WeddingTaskSelectMemberActivity.this);
					EventTracker.trackEvent(WeddingTaskSelectMemberActivity.this, "绑定另一半页-进入", "入口", "筹婚任务指派");
					break;
			}
		}
	}
}
