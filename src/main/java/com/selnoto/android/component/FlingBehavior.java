/*
 * An AppBarLayout behaviour that changes how nested flings are passed to the default handling.
 * handlePreScroll records the direction of the latest pre-scroll in scrollingDown, and handleFling
 * then uses it, so pre-scroll must run before a fling to give a current direction. handleFling
 * flips the fling velocity so its sign matches that direction. For negative velocities it finds a
 * RecyclerView and sets consumed from how far down the list's first visible item is before calling
 * the superclass.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * The first visible adapter position must be greater than this for the fling to count as
     * consumed.
     */
    private static final int POSITION_THRESHOLD = 3;
    /**
     * True when the last pre-scroll had positive dy; set only in handlePreScroll.
     */
    private boolean scrollingDown;

    @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout,
            View target, float velocityX, float velocityY, boolean consumed) {
        return handleFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }

    @Override public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, AppBarLayout child,
            View target, int dx, int dy, int[] consumed) {
        handlePreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    public FlingBehavior() {

    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this method in {@link AppBarLayout.Behavior#onNestedFling(CoordinatorLayout,
     * AppBarLayout, View, float, float, boolean)}.
     */
    public boolean handleFling(final CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            float velFlingX,
            float velFlingY,
            boolean consumed) {
        // Example: a velocity of 800 after a pre-scroll with dy -5 (scrollingDown false) becomes
        // -800. A velocity of zero is left unchanged.
        if ((velFlingY > 0 && !scrollingDown) || (velFlingY < 0 && scrollingDown)) {
            velFlingY = velFlingY * -1;
        }
        // Make children scroll
        if (!(target instanceof RecyclerView) && (velFlingY < 0)) {
            RecyclerView directTargetChild = findRecyclerView((ViewGroup) target);
            if (directTargetChild != null) {
                target = directTargetChild;
            }
        }
        if (target instanceof RecyclerView && velFlingY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // Example: a first visible position of 5 marks the fling consumed, while position 2
            // marks it not consumed.
            final int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            consumed = position > POSITION_THRESHOLD;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velFlingX, velFlingY, consumed);
    }

    /**
     * Call this method in {@link AppBarLayout.Behavior#onNestedPreScroll(CoordinatorLayout,
     * AppBarLayout, View, int, int, int[])}
     */
    public void handlePreScroll(final CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            final View target,
            int dx,
            int dy,
            int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // The direction is recorded after the superclass has handled the scroll, so the next fling
        // sees this latest direction.
        scrollingDown = dy > 0;
    }

    /**
     * Helper method to find in depth the first {@link RecyclerView} child in the view hierarchy.
     */
    @Nullable private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        // Depth-first search in child order: the first RecyclerView found, however deeply nested,
        // is returned.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            } else if (view instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) view);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
