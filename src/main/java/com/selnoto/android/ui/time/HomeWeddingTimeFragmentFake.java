/*
 * Shows a vertical list of 30 rows built from placeholder objects. Every row inflates the same
 * entry layout and gets no data bound, so all rows look alike.
 */
package com.selnoto.android.ui.time;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeWeddingTimeFragmentFake extends BaseFragment {

    private List<Object> items;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_wedding_time_fake, container, false);
        // The adapter's constructor reads this same list through the outer fragment. The list must
        // therefore exist and be filled before the adapter is created.
        items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add(new Object());
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_test);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        recyclerView.setAdapter(new FakeItemAdapter());
        return view;
    }

    /**
     * Ignores the item type, so every row uses one layout. It leaves the row untouched when
     * binding.
     */
    private class FakeItemAdapter extends BaseRecyclerAdapter<Object> {
        public FakeItemAdapter() {
            super(HomeWeddingTimeFragmentFake.this.getSafeActivity(), HomeWeddingTimeFragmentFake.this.items);
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_time_cost_inner_item_entry;
        }

        @Override
        public void bindItem(ItemViewHolder holder, Object item, int position) {

        }
    }
}
