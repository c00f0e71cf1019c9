/*
 * Shows a paged list of monthly guest-work issues, each row with a name, an image count and up to
 * three preview thumbnails. Tapping a row opens PhotographyGuestWorkDetailActivity with that
 * issue. The AutoRefreshRecyclerView is set up with the list request and element class. Its data
 * callback writes into the guestWorks list, the same list given to the adapter. onViewCreated
 * configures everything before startRefresh starts the first load.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudGuestWork;

import java.util.ArrayList;
import java.util.List;

public class PhotographyListGuestWorkFragment extends BaseFragment {

	@BindView(R.id.recycler)
	AutoRefreshRecyclerView<MiniPhotoGuestWork> recycler;

	private List<MiniPhotoGuestWork> guestWorks;

	public static PhotographyListGuestWorkFragment newInstance() {
		return new PhotographyListGuestWorkFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
			container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photography_list_guest_work,
				container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initViews(view, getContext());
		// Must follow initViews, because the request and data callback have to be set up before
		// the first load starts.
		recycler.startRefresh();
	}

	private void initViews(View view, Context context) {
		// Created before the adapter, because the adapter constructor reads this field.
		guestWorks = new ArrayList<>();

		ButterKnife.bind(this, view);

		recycler.setRefreshEnable(false);
		recycler.setAdapter(new PhotographyListGuestWorkAdapter());
		recycler.addItemDecoration(new RowDividerDecoration(context)
				.setFirstSpacingChain(10)
				.setDividerColorChain(getResources().getColor(R.color.background)));
		// The path and the element class tell the recycler what to request and how to parse each
		// entry.
		recycler.setupRequest("/photoGuestWorks/list", "page", null,
				MiniPhotoGuestWork.class);
		recycler.setGetDataHandler(new AutoRefreshRecyclerView
				.DataCallback<MiniPhotoGuestWork>() {
			@Override
			public void onDataLoaded(List<MiniPhotoGuestWork> data) {
				// A first load replaces the whole list, while later pages only append.
				guestWorks.clear();
				guestWorks.addAll(data);
			}

			@Override
			public void onMoreDataLoaded(List<MiniPhotoGuestWork> data) {
				guestWorks.addAll(data);
			}
		});
	}

	private class PhotographyListGuestWorkAdapter extends BaseRecyclerAdapter
			<MiniPhotoGuestWork> {

		PhotographyListGuestWorkAdapter() {
			// The adapter receives the fragment's guestWorks list, the same one the data callback
			// fills.
			super(PhotographyListGuestWorkFragment.this.getContext(), guestWorks);
		}

		@Override
		public int getLayoutId(int position) {
			return R.layout.fragment_photography_list_guest_work_item;
		}

		@Override
		public void bindItem(ItemViewHolder holder, MiniPhotoGuestWork data, int
				position) {
			String name = null;
			// Issue 1 shows only the month. Any other issue adds the issue label: month 5, issue 2
			// gives the month followed by toChineseNumber(2) inside the issue label.
			if (data.getIssueNumber() == 1) {
				name = String.format("%d月", data.getMonth());
			} else {
				name = String.format("%d月 第%s期", data.getMonth(), StringUtils.toChineseNumber(data.getIssueNumber()));
			}
			holder.setText(R.id.tv_name, name);
			// Shows the count with a plus sign, for example 24 becomes "24+".
			holder.setText(R.id.tv_count, data.getImageCount() + "+");
			List<MiniPhotoImageCloudGuestWork> images = data
					.getPhotoImageCloudGuestWorks();
			// Up to three preview images are shown. The first uses the app thumbnail size and the
			// others use the index size. Slots beyond the list size are hidden.
			int shownCount = images == null ? 0 : images.size();
			// Visibility is reset on every bind, because holders are recycled between rows.
			// INVISIBLE keeps the slot's space, so rows keep the same layout. With two images,
			// slots 1 and 2 show and slot 3 is hidden.
			holder.getView(R.id.dv_image_1).setVisibility(shownCount > 0 ? View.VISIBLE : View.INVISIBLE);
			holder.getView(R.id.dv_image_2).setVisibility(shownCount > 1 ? View.VISIBLE : View.INVISIBLE);
			holder.getView(R.id.dv_image_3).setVisibility(shownCount > 2 ? View.VISIBLE : View.INVISIBLE);
			if (images != null) {
				if (images.size() > 0) {
					holder.setStyledText(R.id.dv_image_1, ImageUtil
							.appThumbUrl(images.get(0).getImageCloudFileName()));
				}
				if (images.size() > 1) {
					holder.setStyledText(R.id.dv_image_2, ImageUtil
							.indexThumbUrl(images.get(1)
									.getImageCloudFileName()));
				}
				if (images.size() > 2) {
					holder.setStyledText(R.id.dv_image_3, ImageUtil
							.indexThumbUrl(images.get(2)
									.getImageCloudFileName()));
				}
			}
		}

		@Override
		protected void onItemClick(ItemViewHolder holder, MiniPhotoGuestWork data, int position) {
			// Passes the list entry itself; the detail screen shows it at once and then fetches
			// the full record by id.
			PhotographyGuestWorkDetailActivity.start(PhotographyListGuestWorkFragment.this.getContext(), data);
		}
	}
}
