/*
 * Fills a fragment with a vertical list of 30 placeholder rows. onCreateView builds a list of
 * plain Objects and attaches FakeItemAdapter. The adapter inflates the same entry layout for every
 * row and binds no data, so each row shows the layout exactly as inflated.
 */
package com.selnoto.android.activity.time;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeWeddingTimeFragmentFake extends BaseFragment {

    private RecyclerView recyclerView;
    private List<Object> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home_wedding_time_fake, container, false);
        items = new ArrayList<>();
        // The Objects only fix the row count at 30; no row reads them.
        for (int i = 0; i < 30; i++) {
            items.add(new Object());
        }
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rv_test);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        recyclerView.setAdapter(new FakeItemAdapter());

        return rootLayout;
    }

    private class FakeItemAdapter extends BaseRecyclerAdapter<Object> {

        public FakeItemAdapter() {
            // Hands the adapter the fragment's own items list, which must already be filled before
            // this adapter is built.
            super(HomeWeddingTimeFragmentFake.this.getSafeActivity(), HomeWeddingTimeFragmentFake.this.items);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_cost_inner_item_entry;
        }

        /**
         * Left empty, so row views keep their layout defaults.
         */
        @Override
        public void bindItem(AdapterViewHolder holder, Object item, int position) {

        }

    }

}
