/*
 * Adds bottom spacing to the rows of a RecyclerView whose first headerCount rows are headers,
 * followed by one row per GuestWrapper. The gap is 8dp where a row with a guest is followed by a
 * row without one, and 1dp otherwise.
 */
package com.selnoto.android.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.model.GuestWrapper;

import java.util.List;

public class GuestGroupDecoration extends RecyclerView.ItemDecoration {

    private List<GuestWrapper> guests;
    private int headerCount;

    public GuestGroupDecoration(List<GuestWrapper> guests, int headerCount) {
        this.guests = guests;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // The last header row and the last guest row get no offset; with headerCount 2 and 5
        // guests, these are positions 1 and 6.
        if (adapterPosition == headerCount - 1 || adapterPosition == guests.size() - 1 + headerCount) {
            return;
        }

        int nextItemPosition = adapterPosition + 1;

        // Positions are shifted back by headerCount to index the guest list.
        GuestWrapper currentItem = guests.get(adapterPosition - headerCount);
        GuestWrapper nextItem = guests.get(nextItemPosition - headerCount);

        if (currentItem.guest != null && nextItem.guest == null) {
            outRect.set(0, 0, 0, DensityUtil.dp2px(8));
        } else {
            outRect.set(0, 0, 0, DensityUtil.dp2px(1));
        }
    }
}
