/*
 * Shows the album-layout step: a horizontal list of layout names above a pager of the chosen
 * layout's sample images, with a page counter. The list, the pager and the counter all read
 * selectedStyle. Tapping a layout changes that field, refreshes both adapters and resets the pager
 * to its first page. The activity reads the choice through getSelectedEffect when next is pressed.
 * The arguments bundle carries the order, the layout array and the starting index.
 */
package com.selnoto.android.activity.select;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.model.AlbumStyle;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectAlbumFragment extends BaseFragment implements SelectFineFixEffectActivity.SelectedEffectProvider {

    private ViewPager pager;
    private TextView paginationText;
    private RecyclerView styleRecycler;
    private MiniPhotoFollowOrder order;
    private AlbumStyle[] albumStyles;
    private AlbumStyle selectedStyle;

    /**
     * Packs the arguments read by bindViews. selectPosition must be a valid index into
     * albumStyles, or bindViews fails.
     */
    public static SelectFineFixEffectAlbumFragment newInstance(MiniPhotoFollowOrder order, AlbumStyle[] albumStyles, int selectPosition) {
        SelectFineFixEffectAlbumFragment fragment = new SelectFineFixEffectAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("albumStyles", albumStyles);
        bundle.putSerializable("selectPosition", selectPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SelectFineFixEffectAlbumFragment() {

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

        // Runs each time the fragment starts, so the title is set again when the user comes back
        // to this step.
        getSafeActivity().setTitle("4/4 选择相册排版");
    }

    @Override
    public SelectFineFixEffect getSelectedEffect() {
        // Returns the last tapped layout, or the preselected one if none was tapped.
        return selectedStyle;
    }

    /**
     * Runs on every view creation, so the starting choice comes from the arguments each time, not
     * from an earlier tap. selectedStyle is set before the adapters because both read it at once.
     */
    private void bindViews(View root) {
        order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
        albumStyles = (AlbumStyle[]) getArguments().getSerializable("albumStyles");
        int selectPosition = getArguments().getInt("selectPosition", 0);
        selectedStyle = albumStyles[selectPosition];

        pager = (ViewPager) root.findViewById(R.id.select_fine_fix_effect_album_pager);
        paginationText = (TextView) root.findViewById(R.id.select_fine_fix_effect_album_pagination);
        styleRecycler = (RecyclerView) root.findViewById(R.id.select_fine_fix_effect_album_recycler);


        pager.setAdapter(new AlbumPagerAdapter());
        pager.addOnPageChangeListener(new AlbumPageChangeListener());
        // Keeps as many pages alive as the starting layout has images.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());

        styleRecycler.setLayoutManager(new LinearLayoutManager(getSafeActivity(), LinearLayoutManager.HORIZONTAL, false));
        styleRecycler.setItemAnimator(new DefaultItemAnimator());
        styleRecycler.setAdapter(new AlbumStyleAdapter());
        styleRecycler.addItemDecoration(new ItemDecoration(getSafeActivity()).setSpacing(10));

        // The counter starts at the first image, for example 1/5 for a layout with five images.
        paginationText.setText(String.format("%d/%d", 1, selectedStyle.images.length));
    }

    /**
     * Row 0 is a title row and rows 1 to n are the layouts, so each position is one ahead of its
     * index in albumStyles.
     */
    private class AlbumStyleAdapter extends RecyclerView.Adapter {

        private static final int TYPE_TITLE = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_TITLE : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        /**
         * The view type picks the layout to inflate, and the holder records the type so bindHolder
         * can switch on it.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case TYPE_TITLE:
                    holder = AdapterViewHolder.create(getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_select_fine_fix_effect_album_title, parent, false), viewType);
                    break;
                case TYPE_ITEM:
                    holder = AdapterViewHolder.create(getSafeActivity().getLayoutInflater().inflate(R.layout.fragment_select_fine_fix_effect_album_item, parent, false), viewType);
                    break;
            }

            return holder;
        }

        /**
         * Title rows get no binding. Each layout row shows its name, is marked selected when its
         * style equals selectedStyle, and becomes the selection when tapped.
         */
        public void bindHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case TYPE_ITEM:
                    // 第 0 项是标题，样式从第 1 项开始
                    final AlbumStyle style = albumStyles[position - 1];

                    holder.setText(R.id.content, style.name);

                    if (style.equals(selectedStyle)) {
                        ViewUtils.markSelected(holder.itemView);
                    } else {
                        ViewUtils.markUnselected(holder.itemView);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedStyle = style;
                            // Rebinding every row moves the selected mark. Refreshing the pager
                            // makes it read the new layout's images, and jumping to page 0 without
                            // animation matches the counter set next.
                            styleRecycler.getAdapter().notifyDataSetChanged();
                            pager.getAdapter().notifyDataSetChanged();
                            pager.setCurrentItem(0, false);
                            paginationText.setText(String.format("%d/%d", 1, selectedStyle.images.length));
                            EventTracker.track(getSafeActivity(), "选择相册排版-相册排版", "订单ID", "" + order.getId());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the title; for example, three layouts give four rows.
            return albumStyles.length + 1;
        }
    }

    private class AlbumPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Position is zero-based, so the third page of five shows 3/5.
         */
        @Override
        public void onPageSelected(int position) {
            paginationText.setText(String.format("%d/%d", position + 1, selectedStyle.images.length));
            EventTracker.track(getSafeActivity(), "选择相册排版-切换图片", "订单ID", "" + order.getId());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Page count and image urls are read from selectedStyle at call time, so they follow the
     * latest tap.
     */
    private class AlbumPagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return selectedStyle.images.length;
        }

        @Override
        public View createView(ViewGroup container, int position) {
            SelectNetworkDraweeView imageView = new SelectNetworkDraweeView(getSafeActivity());
            imageView.setIsCoyness(true);
            imageView.setImageUrl(selectedStyle.images[position]);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
    }

}
