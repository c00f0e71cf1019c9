/*
 * Tells RecyclerView's ItemTouchHelper which drag directions each layout allows, and forwards
 * moves, swipes and the end of a gesture to an ItemActionListener. getMovementFlags picks
 * directions from the layout manager, and onMove and onSwiped pass adapter positions to the
 * listener. onSelectedChanged lifts the picked item, and clearView restores it before calling
 * onClearView. Long-press drag is off, so a drag starts only when code calls the helper's
 * startDrag.
 */
package com.selnoto.android.component;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dalnelix.lib.random.DensityUtil;

public class DragSwipeCallback extends ItemTouchHelper.Callback {
    private ItemActionListener listener;

    public DragSwipeCallback(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // get only one axis.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);

        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            // Horizontal lists drag left and right and vertical lists drag up and down; any other
            // layout manager falls through to no movement at all.
            final int dragFlags = orientation == LinearLayoutManager.HORIZONTAL
                    ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        final int fromPos = source.getAdapterPosition();
        final int toPos = target.getAdapterPosition();

        // The callback moves nothing itself: the listener must reorder its data and notify the
        // adapter, and returning true tells the helper the move was accepted.
        listener.onItemMoved(fromPos, toPos);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int pos = viewHolder.getAdapterPosition();
        listener.onItemSwiped(pos);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state enlarges the item by 5% and makes it slightly translucent. On API 21
        // and later, where setElevation exists, it also raises the item 10dp.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setAlpha(0.9f);
            viewHolder.itemView.setScaleX(1.05f);
            viewHolder.itemView.setScaleY(1.05f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.itemView.setElevation(DensityUtil.dpToPx(10.0f));
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Undoes every change made in onSelectedChanged, then calls onClearView once the gesture
        // has ended.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.itemView.setElevation(0);
        }

        listener.onClearView();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public interface ItemActionListener {
        void onItemMoved(int fromPos, int toPos);

        void onItemSwiped(int pos);

        void onClearView();
    }

}
