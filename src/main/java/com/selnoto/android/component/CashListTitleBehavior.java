/*
 * Animates a title as an AppBarLayout collapses, using two views named by XML ids: a source, where
 * the title sits when expanded, and a target, where it sits when collapsed. On each app bar
 * change, progress is the fraction of the total scroll range used, from 0 (expanded) to 1
 * (collapsed). A TextView child moves from the source's top toward the target's top, stays centred
 * on the source horizontally and shrinks toward the target/source height ratio. An ImageView child
 * is instead shifted down by the scrolled distance.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;

public class CashListTitleBehavior extends CoordinatorLayout.Behavior {

    private int sourceId;
    private int targetId;

    public CashListTitleBehavior(Context context, AttributeSet attrs) {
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
        // Example: an offset of -150 with a range of 300 gives progress 0.5; the clamp keeps
        // values within 0 to 1.
        float progress = Math.max(0, Math.min((float) Math.abs(offset) / appBarLayout.getTotalScrollRange(), 1));

        // Example: source top 200 and target top 50 give dy 150, and at progress 0.5 y is 50 + 75
        // = 125. At progress 0, y equals the source top; at 1 it equals the target top.
        float dy = source.getTop() - target.getTop();
        // The width halves use integer division before being added to the float x.
        float x = source.getX() + source.getWidth() / 2 - child.getWidth() / 2;
        float y = target.getTop() + dy * (1 - progress);

        if (child instanceof TextView) {
            child.setY(y);
            child.setX(x);

            // 修改scale
            float toScale = (float) target.getHeight() / source.getHeight(); // 目标缩放倍数
            // Example: target height 20 and source height 40 give toScale 0.5, and progress 0.5
            // then gives scale 0.75.
            float scale = 1 - (1 - toScale) * progress;
            child.setPivotX(child.getWidth() / 2);
            // With the pivot at the top centre, the text shrinks toward its top edge and stays
            // horizontally centred, so setY still places its visual top.
            child.setPivotY(0);
            child.setScaleY(scale);
            child.setScaleX(scale);

            child.requestLayout();
        } else if (child instanceof ImageView) {
            // 修改顶部图片
            child.setTranslationY(Math.abs(offset));
        }

        return true;
    }

    /**
     * 获取AppBarLayout滚动偏移量
     */
    private int getAppBarOffset(AppBarLayout appBarLayout) {
        // Stays 0 unless the app bar uses an AppBarLayout.Behavior; that offset turns negative as
        // the bar scrolls up, which is why callers take its absolute value.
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

}
