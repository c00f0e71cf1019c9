/*
 * Lists photo scenic spots from /photoScenic/list so the user can pick one, returning it to the
 * caller in the photoScenic extra. loadScenics refills the scenics list, which the adapter also
 * holds. Each row shows an image, name, address and two prices, and marks the spot passed in as
 * lastSelectScenic. There are two ways to pick: the row's select control returns the spot directly
 * with the special traffic way, while tapping the row opens the detail screen for a result, and
 * its RESULT_OK data is passed on unchanged as this activity's result.
 */
package com.selnoto.android.activity.photography;

import com.selnoto.android.ui.photography.PhotographyScenicDetailActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.component.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.ArrayList;
import java.util.List;

public class PhotographyScenicActivity extends BaseActivity {

	private List<MiniPhotoScenic> scenics;

	private RecyclerView recyclerView;
	private MiniPhotoScenic selectedScenic;

	public static void startForResult(Activity activity, MiniPhotoScenic selectedPhotoScenic, int requestCode) {
		Intent it = new Intent(activity, PhotographyScenicActivity.class);
		it.putExtra("lastSelectScenic", selectedPhotoScenic);
		activity.startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recyclerView = new RecyclerView(this);
		setContentView(recyclerView);
		setupList();
		loadScenics();
	}
	
	/**
	 * A final field with a constant initializer, which lets it serve as a case label in
	 * onActivityResult.
	 */
	private final int scenicRequestCode = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case scenicRequestCode:
			// A cancelled detail screen leaves the list open so the user can keep browsing.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void setupList() {
		setTitle("选择景点");
		// The adapter receives this same list instance, so loadScenics can refill it in place and
		// only notify the adapter.
		scenics = new ArrayList<MiniPhotoScenic>();
		selectedScenic = (MiniPhotoScenic) getIntent().getSerializableExtra("lastSelectScenic");
		recyclerView.setAdapter(new ScenicListAdapter(this, scenics));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private class ScenicListAdapter extends BaseRecyclerAdapter<MiniPhotoScenic> {

		final int viewTypeItem = 0;
		final int viewTypeHeader = 1;

		public ScenicListAdapter(Context context, List<MiniPhotoScenic> data) {
			super(context, data);
		}

		@Override
		public int getItemCount() {
			return scenics.size();
		}

		@Override
		public int getItemType(MiniPhotoScenic item, int position) {
			 return viewTypeItem;
		}

		@Override
		public int getLayoutId(int viewType) {
			return R.layout.activity_photography_scenic_item;
		}

		@Override
		public void bindItem(ItemViewHolder holder, final MiniPhotoScenic scenic, int position) {
			switch (holder.viewType) {
			case viewTypeItem:
				if (scenic.getImages() != null && scenic.getImages().size() > 0) {
					holder.setStyledText(R.id.photography_scenic_item_image, scenic.getImages().get(0).getUrl());
				}else{
					holder.setStyledText(R.id.photography_scenic_item_image, null);
				}
				holder.setText(R.id.photography_scenic_item_name, scenic.getName());
				holder.setText(R.id.photography_scenic_item_location, scenic.getAddress());
				// The first price adds the range's traffic fee to the ticket price, and the second
				// is the ticket alone; for example, a ticket of 300 and a fee of 200 show as 500
				// and 300.
				int vipPrice = scenic.getTicketPrice();
				holder.setText(R.id.photography_scenic_item_price, String.format("专车￥%d  自驾￥%d", vipPrice+scenic.getPhotoRange().getTrafficFee(), vipPrice));
				// Ids are compared with equals, so a separately deserialized copy of the same spot
				// still matches.
				holder.getView(R.id.photography_scenic_item_select).setSelected(selectedScenic != null && selectedScenic.getId().equals(scenic.getId()));
				holder.getView(R.id.photography_scenic_item_select).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("photoScenic", scenic);
						data.putExtra("photoTraffic", MiniPhotoFollowOrder.TrafficWay.special);
						setResult(RESULT_OK, data);
						finish();
					}
				});
				break;
			default:
				break;
			}
		}

		@Override
		public long getStableId(MiniPhotoScenic item, int position) {
			// Row identity comes from the scenic id.
			return item.getId();
		}

		@Override
		protected void onItemClick(ItemViewHolder holder, MiniPhotoScenic scenic, int position) {
			// Opens the detail screen in select mode; its result comes back through
			// onActivityResult under scenicRequestCode.
			Intent it;
			it = new Intent(PhotographyScenicActivity.this, PhotographyScenicDetailActivity.class);
			it.putExtra("photoScenic", scenic);
			it.putExtra("select", true);
			startActivityForResult(it, scenicRequestCode);
		}

	}

	private void loadScenics() {
		showProgress();
		ApiClient.get("/photoScenic/list", (RequestParams) null, new ListCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {

			@Override
			public void onFailure() {
				finish();
			}

			@Override
			public void onSuccess(List<MiniPhotoScenic> result) {
				// Clearing first means a repeated load replaces the rows rather than duplicating
				// them; a null result leaves the list empty.
				scenics.clear();
				if (result != null) {
					scenics.addAll(result);
					for(MiniPhotoScenic scenic:scenics){
						if (scenic.getImages() == null) {
							continue;
						}
						for(MiniImage image:scenic.getImages()){
							// Suffix applied once per load; spots without images are skipped.
							image.setUrl(image.getUrl()+"-mScenic.a.jpg");
						}
					}
				}
				hideProgress();
				// Because the adapter shares scenics, notifying it after the refill is enough to
				// redraw.
				recyclerView.getAdapter().notifyDataSetChanged();
			}

		});
	}
}
