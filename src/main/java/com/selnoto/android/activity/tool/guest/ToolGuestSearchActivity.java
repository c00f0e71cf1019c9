/*
 * Lets a user search the current group's guest members by name and open a member's details from
 * the results. Both the debounced text change and pull-to-refresh call searchMembers. It sends the
 * typed name and the group id, read statically from ToolGuestMainActivity, to the member search
 * endpoint, then refills memberList. memberList is the same list instance the adapter renders, so
 * it is cleared and refilled in place and then followed by notifyDataSetChanged. Returning from a
 * detail screen with RESULT_OK reruns the search so edits appear.
 */
package com.selnoto.android.activity.tool.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestSearchActivity extends BaseActivity {

	/**
	 * Passed when opening member details; onActivityResult matches it with the literal case 1, so
	 * the two must stay equal.
	 */
	private final int requestCode = 1;

	public static void start(Context context) {
		Intent intent = new Intent(context, ToolGuestSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Handed to the adapter's constructor, so it is changed in place and never reassigned; a new
	 * list would leave the adapter bound to the old one.
	 */
	private List<MiniToolGuestMember> memberList;

	@BindView(R.id.et_content)
	EditText mEtContent;
	@BindView(R.id.rv_result)
	RecyclerView mRvResult;
	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout mRefreshLayout;
	@BindView(R.id.iv_clear)
	ImageView mIvClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_search);
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		// Must exist before the adapter is created below, because the adapter's constructor
		// receives this list.
		memberList = new ArrayList<>();

		mRefreshLayout.setColorSchemeResources(R.color.main_color);
		mRvResult.addItemDecoration(new LoadMoreListener(this).setHeight(1));
		mRvResult.setLayoutManager(new LinearLayoutManager(this));
		mRvResult.setAdapter(new MemberResultAdapter());

		KeyboardUtil.showKeyboard(this, mEtContent);
		// search once typing has paused for 300 ms
		mEtContent.addTextChangedListener(new DebouncedTextWatcher(300) {
			@Override
			public void onDebouncedChange() {
				mRefreshLayout.setRefreshing(true);
				searchMembers();
			}
		});
		// Kept apart from the debounced watcher so the clear icon follows each change at once:
		// hidden when the text is empty, shown otherwise.
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mIvClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});
		// Here the layout shows its own spinner on a pull, so unlike the typing path this does not
		// call setRefreshing(true).
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchMembers();
			}
		});
	}

	/**
	 * Empty text clears the results locally with no request. Other text sends a GET, and only a
	 * response whose text still matches the field is applied.
	 */
	private void searchMembers() {
		final String content = mEtContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			mRefreshLayout.setRefreshing(false);
			memberList.clear();
			mRvResult.getAdapter().notifyDataSetChanged();
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("groupId", ToolGuestMainActivity.groupId);
			params.put("name", content);
			ApiClient.get("/tool/guest/member/search", params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
				@Override
				public void onFailure() {
					// A failed request only stops the spinner, so the earlier results stay on
					// screen.
					mRefreshLayout.setRefreshing(false);
				}

				@Override
				public void onSuccess(List<MiniToolGuestMember> memberList) {
					// An answer for text no longer in the field is dropped.
					if (!content.equals(mEtContent.getText().toString())) {
						return;
					}
					mRefreshLayout.setRefreshing(false);
					// The callback parameter shadows the field, hence the qualified this; the list
					// is refilled in place because the adapter holds this same instance.
					ToolGuestSearchActivity.this.memberList.clear();
					ToolGuestSearchActivity.this.memberList.addAll(memberList);
					mRvResult.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode parameter shadows the field; case 1 is the value that field carries.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					searchMembers();
				}
				break;
		}
	}

	@OnClick({R.id.iv_clear, R.id.tv_cancel})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_clear:
				// Setting empty text triggers the plain watcher above, which hides this icon.
				mEtContent.setText("");
				break;
			case R.id.tv_cancel:
				finish();
				break;
		}
	}

	private class MemberResultAdapter extends BaseRecyclerAdapter<MiniToolGuestMember> {
		public MemberResultAdapter() {
			super(ToolGuestSearchActivity.this, memberList);
		}

		@Override
		public int getLayoutId(int viewType) {
			return R.layout.item_guest_search_result;
		}

		@Override
		public void bindData(AdapterViewHolder holder, MiniToolGuestMember member, int position) {
			holder.getTextView(R.id.tv_name).setText(member.getName());
			holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(member.getStatus()));
			// Attendance goes through %s, so any type prints; for example, 3 gives "3人".
			holder.getTextView(R.id.tv_count).setText(String.format("%s人", member.getAttendance()));
			holder.getTextView(R.id.tv_group).setText(member.getGuestGroup().getName());
			holder.getImageView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(member.getMobile()) ? View.GONE : View.VISIBLE);
			holder.getImageView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(member.getRemark()) ? View.GONE : View.VISIBLE);
			// The table label is hidden when no table is assigned. Otherwise it shows the sequence
			// and the table remark; sequence 5 with an empty remark gives "5号桌 " with a trailing
			// space. %d requires an integer sequence.
			if (member.getGuestTable() == null) {
				holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
			} else {
				holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
				holder.getTextView(R.id.tv_table).setText(String.format("%d号桌 %s", member.getGuestTable().getSequence(), TextUtils.isEmpty(member.getGuestTable().getRemark()) ? "" : member.getGuestTable().getRemark()));
			}
		}

		@Override
		protected void onItemClick(AdapterViewHolder holder, MiniToolGuestMember member, int position) {
			// Uses the same request code that onActivityResult checks, so returning with RESULT_OK
			// refreshes the search.
			ToolGuestMemberDetailActivity.start(ToolGuestSearchActivity.this, ToolGuestMainActivity.groupId, member.getId(), requestCode);
		}

		@Override
		public int getItemCount() {
			// Reads the outer field directly, so the count matches the list that searchMembers
			// changes.
			return memberList.size();
		}

	}
}
