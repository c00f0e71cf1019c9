/*
 * Shows a paged list of special photo albums, each row with a cover thumbnail, name and summary.
 * Tapping a row opens PhotographyAlbumDetailActivity for that album. The AutoRefreshRecyclerView
 * is set up with the list request and element class. Its data callback writes into the albums
 * list, the same list given to the adapter. onViewCreated configures everything before
 * startRefresh starts the first load.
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
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;

import java.util.ArrayList;
import java.util.List;

public class PhotographyListAlbumFragment extends BaseFragment {

	@BindView(R.id.recycler)
	AutoRefreshRecyclerView<MiniPhotoSpecialAlbum> recycler;

	private List<MiniPhotoSpecialAlbum> albums;

	public static PhotographyListAlbumFragment newInstance() {
		return new PhotographyListAlbumFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
			container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photography_list_ablum,
				container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initViews(view, getContext());
		// Must follow initViews, because the request and data callback have to be set up before
		// the first load starts.
		recycler.startRefresh();
	}

	private void initViews(View view, Context context) {
		// Created before the adapter at the next steps, because the adapter constructor reads this
		// field and would otherwise get null.
		albums = new ArrayList<>();

		ButterKnife.bind(this, view);

		// Passes false to setRefreshEnable before any data is requested; loading is started in
		// code by startRefresh.
		recycler.setRefreshEnable(false);
		recycler.setAdapter(new PhotographyListAlbumAdapter());
		recycler.addItemDecoration(new RowDividerDecoration(context)
				.setFirstSpacingChain(10)
				.setDividerColorChain(getResources().getColor(R.color.background)));
		// The path and the element class tell the recycler what to request and how to parse each
		// entry.
		recycler.setupRequest("/photoSpecialAlbum/list", "page", null,
				MiniPhotoSpecialAlbum.class);
		recycler.setGetDataHandler(new AutoRefreshRecyclerView
				.DataCallback<MiniPhotoSpecialAlbum>() {
			@Override
			public void onDataLoaded(List<MiniPhotoSpecialAlbum> data) {
				// A first load replaces the whole list, while later pages only append, so rows
				// already shown keep their positions.
				albums.clear();
				albums.addAll(data);
			}

			@Override
			public void onMoreDataLoaded(List<MiniPhotoSpecialAlbum> data) {
				albums.addAll(data);
			}
		});
	}

	private class PhotographyListAlbumAdapter extends BaseRecyclerAdapter
			<MiniPhotoSpecialAlbum> {

		PhotographyListAlbumAdapter() {
			// The adapter receives the fragment's albums list, the same one the data callback
			// fills.
			super(PhotographyListAlbumFragment.this.getContext(), albums);
		}

		@Override
		public int getLayoutId(int position) {
			return R.layout.fragment_photography_list_album_item;
		}

		@Override
		public void bindItem(ItemViewHolder holder, MiniPhotoSpecialAlbum data, int
				position) {
			// The cover is given as an app-size thumbnail URL built from the album's cover file
			// name.
			holder.setStyledText(R.id.dv_cover, ImageUtil.appThumbUrl(data
					.getCoverImgFileName()));
			holder.setText(R.id.tv_name, data.getName());
			holder.setText(R.id.tv_description, data.getSummary());
		}

		@Override
		protected void onItemClick(ItemViewHolder holder, MiniPhotoSpecialAlbum data,
		                 int position) {
			// Opens the detail screen with the tapped album object.
			PhotographyAlbumDetailActivity.start(PhotographyListAlbumFragment.this.getContext(), data);
		}
	}
}
