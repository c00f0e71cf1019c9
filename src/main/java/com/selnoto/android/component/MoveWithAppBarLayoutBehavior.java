/*
 * Moves and resizes the child between two reference views as an AppBarLayout collapses. The source
 * and target ids come from XML. Progress is the app bar offset over its total scroll range.
 * Position and size are interpolated linearly from the source to the target, and Z is set above
 * both so the child draws on top. Positions are found by adding up left and top offsets through
 * the parent chain up to the CoordinatorLayout. The child is shown on every change and hidden when
 * the app bar is removed.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prireno.R;

public class MoveWithAppBarLayoutBehavior extends CoordinatorLayout.Behavior {

    private int sourceId;
    private int targetId;

    public MoveWithAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MoveWithAppBarLayoutBehavior);
        sourceId = arr.getResourceId(0, 0);
        targetId = arr.getResourceId(1, 0);
        arr.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // This runs before every check, so the child is visible even after an early return.
        child.setVisibility(View.VISIBLE);
        if (!(dependency instanceof AppBarLayout)) {
            return false;
        }

        AppBarLayout appBarLayout = (AppBarLayout) dependency;

        View source = parent.findViewById(sourceId);
        View target = parent.findViewById(targetId);
        if (source == null || target == null) {
            return false;
        }

        int offset = getAppBarOffset(appBarLayout);
        float progress = Math.max(0, Math.min((float) Math.abs(offset) / appBarLayout.getTotalScrollRange(), 1));

        int[] sourcePos = computeOffset(source, parent);
        // The offset is negative once scrolled, so subtracting it moves the start point down by
        // the scrolled distance. Example: an offset of -100 adds 100 to the source's y.
        sourcePos[1] -= offset;
        int[] targetPos = computeOffset(target, parent);
        // Example: source x 20, target x 220 and progress 0.25 give x = 20 + 200 × 0.25 = 70.
        float x = sourcePos[0] + (targetPos[0] - sourcePos[0]) * progress;
        float y = sourcePos[1] + (targetPos[1] - sourcePos[1]) * progress;
        // Z is one more than the larger of the two summed elevations.
        float z = Math.max(targetPos[2], sourcePos[2]) + 1;

        // 修改宽高
        float width = source.getWidth() + (target.getWidth() - source.getWidth()) * progress;
        float height = source.getHeight() + (target.getHeight() - source.getHeight()) * progress;

        child.setX(x);
        child.setY(y);
        ViewCompat.setZ(child, z);

        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The sizes are truncated to whole pixels.
        lp.width = (int) width;
        lp.height = (int) height;
        child.requestLayout();

        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.setVisibility(View.GONE);
    }

    private int[] computeOffset(View view, View container) {
        // A new {left, top, elevation} array is made on each call, so results never share state.
        return accumulateOffset(view, new int[]{0, 0, 0}, container);
    }

    /**
     * 获取AppBarLayout滚动偏移量
     */
    private int getAppBarOffset(AppBarLayout appBarLayout) {
        int offset = 0;
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                offset = appBarLayoutBehavior.getTopAndBottomOffset();
            }
        }
        return offset;
    }

    // 累加到ancestor为止的left、top和elevation
    private int[] accumulateOffset(View view, int[] total, View ancestor) {
        // The walk stops at the ancestor, which is itself excluded from the sums.
        if (view == null || view == ancestor) {
            return total;
        }
        total[0] += view.getLeft();
        total[1] += view.getTop();
        // Elevation is a float, so the compound += truncates it into the int total.
        total[2] += ViewCompat.getElevation(view);
        return accumulateOffset((View) view.getParent(), total, ancestor);
    }

}
