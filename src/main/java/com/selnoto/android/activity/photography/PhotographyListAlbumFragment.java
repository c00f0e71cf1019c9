/*
 * Fragment listing special photo albums page by page. initView connects an AutoRefreshRecyclerView
 * to the "/photoSpecialAlbum/list" endpoint with a "page" parameter. The view's data handler keeps
 * the albums list in step, replacing it on refresh and appending on load-more, and the adapter
 * renders that same list. initData triggers the first load, and a click opens the album detail
 * screen.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题精选
 */

public class PhotographyListAlbumFragment extends BaseFragment {

    public static PhotographyListAlbumFragment newInstance() {
        return new PhotographyListAlbumFragment();
    }

    @BindView(R.id.recycler)
    AutoRefreshRecyclerView<MiniPhotoSpecialAlbum> recycler;

    /**
     * Shared by reference with AlbumAdapter, so the handler's in-place clear and add are what the
     * adapter shows; replacing the list object would detach it from the adapter.
     */
    private  List<MiniPhotoSpecialAlbum> albums;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_ablum, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view must be bound and the adapter set before initData starts the first refresh.
        initView(view, getContext());
        initData();
    }

    private void initView(View view, final Context context) {
        albums = new ArrayList<>();
        ButterKnife.bind(this, view);
        // Pull-to-refresh is disabled; the one explicit refresh in initData loads the first page,
        // and later pages come through load-more.
        recycler.setRefreshEnable(false);
        recycler.setAdapter(new AlbumAdapter());
        recycler.addDecoration(new LoadMoreListener(context).setSize(10).setColor(getResources().getColor(R.color.background)));
        // The endpoint, page parameter name and item class drive the requests; the null argument
        // is passed as given.
        recycler.setup("/photoSpecialAlbum/list", "page", null, MiniPhotoSpecialAlbum.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoSpecialAlbum>() {
            @Override
            public void onRefreshed(List<MiniPhotoSpecialAlbum> data) {
                // A refresh replaces the contents and load-more appends, so page two follows page
                // one without duplicates as long as refresh comes first.
                albums.clear();
                albums.addAll(data);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoSpecialAlbum> data) {
                albums.addAll(data);
            }
        });
    }

    private class AlbumAdapter extends BaseRecyclerAdapter<MiniPhotoSpecialAlbum> {

        AlbumAdapter() {
            // albums must already exist when this runs, which is why initView creates it before
            // setting the adapter.
            super(PhotographyListAlbumFragment.this.getContext(), PhotographyListAlbumFragment.this.albums);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.fragment_photography_list_album_item;
        }

        @Override
        public void convert(AdapterViewHolder holder, MiniPhotoSpecialAlbum data, int position) {
            // Binds the cover image, name and summary of each album into the item layout's views.
            holder.setImage(R.id.dv_cover, data.getCoverImgFileName());
            holder.setText(R.id.tv_name, data.getName());
            holder.setText(R.id.tv_description, data.getSummary());
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniPhotoSpecialAlbum data, int position) {
            PhotographyAlbumDetailActivity.start(PhotographyListAlbumFragment.this.getContext(), data);
        }
    }

    private void initData() {
        // Starts the first page load through the recycler's own request logic; results arrive in
        // the handler.
        recycler.refresh();
    }
}
