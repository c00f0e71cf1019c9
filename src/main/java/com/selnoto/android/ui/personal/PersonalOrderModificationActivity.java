/*
 * Lists the pending order modifications passed in through the intent, and lets the user accept or
 * reject each one on the server. A confirmed decision removes the row with an animation and sets
 * the dirty flag. When the list empties, the empty view replaces the recycler after a delay. When
 * dirty, finish returns the remaining list to the caller with RESULT_OK.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.component.MultiAnimationItemAnimator;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalOrderModificationActivity extends ToolbarActivity {

	/**
	 * The list received from the intent, also handed to the adapter; the items left in it after
	 * removals are what finish returns.
	 */
	private List<MiniPhotoFollowOrderModification> modifications;
	private RecyclerView recyclerView;
	private View emptyView;
	/**
	 * Set by the first confirmed decision and never cleared.
	 */
	private boolean dirty;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(R.color.background);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_order_modification);
		modifications = (List<MiniPhotoFollowOrderModification>) getIntent().getSerializableExtra("modificationList");
		// A missing list is an error rather than an empty screen.
		if (modifications == null) {
			throw new IllegalArgumentException("需要ModificationList");
		}
		setTitle("确认订单修改");

		initViews();
	}

	@Override
	public void finish() {
		if (dirty) {
			Intent intent = new Intent();
			intent.putExtra("modificationList", (Serializable) modifications);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findView(R.id.personal_order_modification_recycler);
		emptyView = findView(R.id.personal_order_modification_empty);
		recyclerView.setAdapter(new PersonalOrderModificationAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new MultiAnimationItemAnimator());
		recyclerView.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(10).setDividerColorChain(getResources().getColor(R.color.background)));
		// Starts in list mode even when the list is empty; the empty view appears only after a
		// removal empties the list.
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private class PersonalOrderModificationAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

		public PersonalOrderModificationAdapter() {
			super(PersonalOrderModificationActivity.this, modifications);
		}

		@Override
		public void bindItem(ItemViewHolder holder, final MiniPhotoFollowOrderModification item, int p) {
			holder.getTextView(R.id.personal_order_modification_item_content).setText(item.getContent());
			holder.getTextView(R.id.personal_order_modification_item_time).setText(String.format("%s 于%s 修改", item.getOperatorName(), new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(item.getCreateTime())));
			holder.getView(R.id.personal_order_modification_item_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderModificationAcceptedUrl, item.getId()), new JsonCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(final Boolean result) {
							// Accept and reject both only remove the row and leave the item's
							// status unchanged, so the returned list holds only undecided items.
							if (result) {
								removeModification(item);
								dirty = true;
							}
						}
					});
				}
			});
			holder.getView(R.id.personal_order_modification_item_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderModificationRejectedUrl, item.getId()), new JsonCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(final Boolean result) {
							if (result) {
								removeModification(item);
								dirty = true;
							}
						}
					});
				}
			});
		}

		private void removeModification(MiniPhotoFollowOrderModification item) {
			// The position is looked up when the reply arrives, because earlier removals shift
			// later rows. A result of -1 means the item is no longer listed, so a repeated reply
			// does nothing.
			int position = items.indexOf(item);
			if (position != -1) {
				modifications.remove(position);
				notifyItemRemoved(position);
				if (modifications.size() == 0) {
					// show the empty view once the removal animation has run
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							recyclerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}, 600);
				}
			}
		}

		@Override
		public int getLayoutId(int i) {
			return R.layout.activity_personal_order_modification_item;
		}

	}
}
