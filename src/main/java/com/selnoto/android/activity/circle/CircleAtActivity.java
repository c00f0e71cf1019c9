/*
 * Lets the user pick a circle member to reply to, and returns that member to the caller as the
 * "circleMember" extra with RESULT_OK. Members come from the "memberJson" intent extra when it is
 * present and non-empty; otherwise they are fetched from the server for the circle CircleManager
 * holds. Either source goes through groupMembers, which orders members by the fixed identities
 * array and counts each group. IdentityAdapter reads the shared members list and the
 * identityCounts map, showing one sticky header per identity, with its count, above that group's
 * rows.
 */
package com.selnoto.android.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.manager.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.tool.CircleUtil;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CircleAtActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

	private StickyListHeadersListView listView;
	private ProgressBar progressBar;

	private List<MiniCircleMember> members;
	/**
	 * Member count per identity label. After groupMembers, every label in identities is a key,
	 * even those with a count of zero.
	 */
	private Map<String, Integer> identityCounts;
	private IdentityAdapter adapter;

	/**
	 * The order of this array is the display order of the groups. A member whose identity is not
	 * one of these eight labels is left out of the list entirely.
	 */
	private final String[] identities = new String[]{"新郎", "新娘", "伴郎", "伴娘", "男方亲友", "女方亲友", "摄影师",
			"婚礼人"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_at);
		setTitle("选择回复的人");
		initViews();
		loadMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The clicked row's member is handed back to the caller.
		intent.putExtra("circleMember", members.get(position));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void initViews() {
		members = new ArrayList<MiniCircleMember>();
		identityCounts = new HashMap<String, Integer>();
		adapter = new IdentityAdapter();
		listView = (StickyListHeadersListView) findViewById(R.id.circle_at_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.circle_at_pb);
	}

	private void loadMembers() {
		String memberJson = getIntent().getStringExtra("memberJson");
		// A null or empty extra means no members were passed in, so they are fetched instead.
		if (memberJson == null || memberJson.equals("")) {
			MiniCircle circle = CircleManager.getInstance().getCircle();
			if (circle == null) {
				finish();
			} else {
				RequestParams params = new RequestParams();
				params.add("circleId", String.valueOf(circle.getId()));
				ApiClient.request("/circleMember/list", params, new ListCallback<MiniCircleMember>
						(MiniCircleMember.class) {
					@Override
					public void onSuccess(List<MiniCircleMember> data) {
						if (data != null) {
							groupMembers(data);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						} else {
							// A null list is treated like a failure, and the screen closes.
							onError();
						}
					}

					@Override
					public void onError() {
						finish();
					}
				});
			}
		} else {
			// Members passed in are parsed locally with fastjson, without any network call.
			List<MiniCircleMember> items = JSON.parseArray(memberJson, MiniCircleMember.class);
			groupMembers(items);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
		}
	}

	private void groupMembers(List<MiniCircleMember> data) {
		// Both collections are reset, so calling this again regroups from scratch.
		members.clear();
		identityCounts.clear();
		// Zeroing every label first lets containsKey serve as the known-identity test below, and
		// keeps get from returning null in the summing loop.
		for (String identity : identities) {
			identityCounts.put(identity, 0);
		}

		for (MiniCircleMember member : data) {
			String identity = member.getIdentity();
			if (!identityCounts.containsKey(identity)) {
				continue;
			}
			// i ends as the total count of all groups up to and including this member's identity,
			// which is the index just past that group's current end. For example, with one 新郎 and
			// two 新娘 already placed, a 伴郎 gets i = 1 + 2 + 0 = 3 and lands after them. A later 新郎
			// gets i = 1 and goes before the 新娘 rows. Input order is kept within each group.
			int i = 0;
			for (String s : identities) {
				i += identityCounts.get(s);
				if (identity.equals(s)) {
					members.add(i, member);
					break;
				}
			}
			// Identities not in identities, including null, were skipped above, so get() here
			// always finds a count.
			identityCounts.put(identity, identityCounts.get(identity) + 1);
		}
	}

	private class IdentityAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CircleAtActivity.this).inflate(R.layout
						.activity_circle_at_item, null);
				holder.avatar = (AvatarImageView) convertView.findViewById(R.id
						.circle_member_item_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.circle_member_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MiniCircleMember member = members.get(position);
			holder.avatar.setCustomerAvatar(member.getMiniCustomer());
			// The displayed text comes from CircleUtil.getShowName, combining the customer's name
			// with the member's identity.
			holder.nameView.setText(CircleUtil.getShowName(member.getMiniCustomer().getName(),
					member.getIdentity()));
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// Header views are built in code and reused when convertView is supplied.
			if (convertView == null) {
				tv = new TextView(CircleAtActivity.this);
				int paddingH = DensityUtil.dip2px(CircleAtActivity.this, 20.0F);
				int paddingV = DensityUtil.dip2px(CircleAtActivity.this, 10.0F);
				tv.setPadding(paddingH, paddingV, paddingH, paddingV);
				tv.setTextSize(14);
				tv.setBackgroundResource(R.color.background);
			} else {
				tv = (TextView) convertView;
			}
			String identity = members.get(position).getIdentity();
			// For example, a group of two 伴郎 members gets the header 伴郎（2）.
			tv.setText(String.format("%s（%d）", identity, identityCounts.get(identity)));
			return tv;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with the same identity share this id. Because groupMembers keeps each identity
			// contiguous, each identity gets a single header above its rows.
			return members.get(position).getIdentity().hashCode();
		}

		private class ViewHolder {
			AvatarImageView avatar;
			TextView nameView;
		}
	}
}
