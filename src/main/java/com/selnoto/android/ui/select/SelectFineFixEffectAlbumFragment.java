/*
 * Shows the album-layout step. It reads the style array and a preselected position from its
 * arguments. It lists the style names in a horizontal list that starts with a title row, and pages
 * through the selected style's preview images with a "page/total" counter. Tapping a style makes
 * it the selection and swaps the pager to that style's images. The activity reads the choice
 * through getSelectedEffect.
 */
package com.selnoto.android.ui.select;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.BasePagerAdapter;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.model.AlbumStyle;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectAlbumFragment extends BaseFragment implements SelectFineFixEffectActivity.EffectProvider {

	private ViewPager pager;
	private TextView paginationView;
	private RecyclerView styleRecycler;

	private MiniPhotoFollowOrder order;
	private AlbumStyle[] albumStyles;
	private AlbumStyle selectedStyle;

	/**
	 * The argument keys must match the ones bindViews reads. selectPosition must be a valid index
	 * into albumStyles, or bindViews throws.
	 */
	public static SelectFineFixEffectAlbumFragment newInstance(MiniPhotoFollowOrder order, AlbumStyle[] albumStyles, int selectPosition) {
		SelectFineFixEffectAlbumFragment fragment = new SelectFineFixEffectAlbumFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		args.putSerializable("albumStyles", albumStyles);
		args.putSerializable("selectPosition", selectPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_fine_fix_effect_album, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, including a return through the back stack, so the activity's title
		// view always shows this step's title.
		getSafeActivity().setTitle("4/4 选择相册排版");
	}

	@Override
	public SelectFineFixEffect getSelectedEffect() {
		return selectedStyle;
	}

	private void bindViews(View view) {
		// Runs on each onCreateView, so selectedStyle goes back to the argument position whenever
		// the view is rebuilt.
		order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
		albumStyles = (AlbumStyle[]) getArguments().getSerializable("albumStyles");

		int selectPosition = getArguments().getInt("selectPosition", 0);
		selectedStyle = albumStyles[selectPosition];

		pager = (ViewPager) view.findViewById(R.id.select_fine_fix_effect_album_pager);
		paginationView = (TextView) view.findViewById(R.id.select_fine_fix_effect_album_pagination);
		styleRecycler = (RecyclerView) view.findViewById(R.id.select_fine_fix_effect_album_recycler);

		pager.setAdapter(new PreviewPagerAdapter());
		pager.addOnPageChangeListener(new PaginationPageListener());
		// The limit equals the page count at bind time, so every preview page of the style that is
		// shown first is kept alive.
		pager.setOffscreenPageLimit(pager.getAdapter().getCount());

		styleRecycler.setLayoutManager(new LinearLayoutManager(getSafeActivity(), LinearLayoutManager.HORIZONTAL, false));
		styleRecycler.setItemAnimator(new DefaultItemAnimator());
		styleRecycler.setAdapter(new StyleAdapter());
		styleRecycler.addItemDecoration(new DefaultItemDecoration(getSafeActivity()).setSpacingChain(10));

		// The counter starts at page 1 of the selected style's images. For example, a style with 5
		// images shows "1/5".
		paginationView.setText(String.format("%d/%d", 1, selectedStyle.images.length));
	}

	/**
	 * Row 0 is a title and rows 1 to n are styles, so getItemCount returns n + 1. For example, 3
	 * styles give 4 rows.
	 */
	private class StyleAdapter extends RecyclerView.Adapter<ItemViewHolder> {

		private static final int TYPE_TITLE = 0;
		private static final int TYPE_ITEM = 1;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
			case TYPE_TITLE:
				View v = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_select_fine_fix_effect_album_title, parent, false);
				return ItemViewHolder.create(v, viewType);
			case TYPE_ITEM:
				View view = getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_select_fine_fix_effect_album_item, parent, false);
				return ItemViewHolder.create(view, viewType);
			}

			// getItemViewType only ever returns TYPE_TITLE or TYPE_ITEM, so a viewType reaching
			// this line would get no holder.
			return null;
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, final int position) {
			if (holder.viewType == TYPE_ITEM) {
				// Position 0 is the title row, so style items are offset by one.
				final AlbumStyle style = albumStyles[position - 1];
				holder.setText(R.id.content, style.name);
				// The row whose style equals selectedStyle has it and its child views marked
				// selected, and every other row is cleared.
				if (style.equals(selectedStyle)) {
					ViewUtils.selectRecursively(holder.itemView);
				} else {
					ViewUtils.deselectRecursively(holder.itemView);
				}

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Makes the tapped style the selection, rebinds every row so the highlight
						// moves, refreshes the pager with the new style's images, jumps to the
						// first page without animation and resets the counter to 1 of the new
						// total.
						selectedStyle = style;
						styleRecycler.getAdapter().notifyDataSetChanged();
						pager.getAdapter().notifyDataSetChanged();
						pager.setCurrentItem(0, false);
						paginationView.setText(String.format("%d/%d", 1, selectedStyle.images.length));
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return (albumStyles.length + 1);
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_TITLE : TYPE_ITEM;
		}

	}

	/**
	 * Reads selectedStyle on each call, so after a style change the page count and image URLs come
	 * from the new style.
	 */
	private class PreviewPagerAdapter extends BasePagerAdapter {
		@Override
		public View createPageView(ViewGroup container, int position) {
			SelectNetworkDraweeView img = new SelectNetworkDraweeView(getSafeActivity());
			img.setIsCoyness(true);
			img.setImageUrl(selectedStyle.images[position]);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return img;
		}

		@Override
		public int getCount() {
			return selectedStyle.images.length;
		}

	}

	private class PaginationPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The page position starts at 0, hence the +1. For example, the third page of 5 shows
			// "3/5".
			paginationView.setText(String.format("%d/%d", position + 1, selectedStyle.images.length));
		}

	}

}
