/*
 * Keeps the child laid out directly beneath one sibling, whose id is read from XML. Whenever that
 * sibling moves or resizes, the child's top margin is set to the sibling's bottom edge. The margin
 * goes back to zero when the sibling is removed.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.prireno.R;

public class BelowBehavior extends CoordinatorLayout.Behavior {

    private int dependencyId;

    public BelowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NormalBehavior);
        // The first styleable entry holds the dependency id, with 0 when it is unset.
        dependencyId = arr.getResourceId(0, 0);
        arr.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == dependencyId;
    }

    /**
     * 修改控件topMargin
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: a dependency at y=40.5 with height 120 gives topMargin 160, because the cast
        // drops the fraction.
        int top = (int) (dependency.getY() + dependency.getHeight());
        ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).topMargin = top;
        child.requestLayout();
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true;
    }

    /**
     * 恢复控件topMargin
     */
    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).topMargin = 0;
        // Without a new layout pass, the margin reset would not take effect.
        child.requestLayout();
    }

}
