/*
 * Drives a RefreshAnimationView as the pull-to-refresh header of a SpringView. Pulling plays the
 * pull animation, and crossing the limit switches between pull and release ("loosen"). Loading
 * plays the load animation, and finishing stops it. Every callback that touches animationView
 * depends on createView having run first.
 */
package com.selnoto.android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prireno.R;
import com.selnoto.android.widget.RefreshAnimationView;
import com.selnoto.android.widget.SpringView;

public class RefreshAnimationHeader implements SpringView.HeaderHandler {
    RefreshAnimationView animationView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // With parent passed as the root, the inflated layout is attached to parent and parent is
        // what gets returned. This is the only place animationView is assigned.
        View view = inflater.inflate(R.layout.head, parent);
        animationView = (RefreshAnimationView) view.findViewById(R.id.animation);
        return view;
    }

    @Override
    public void onPreDrag(View view) {
        animationView.setStatus(RefreshAnimationView.AnimationStatus.pull);
        animationView.start();
    }

    @Override
    public void onLimitChanged(View view, boolean belowLimit) {
        // belowLimit is true while the drag has not reached the release point, so the pull state
        // is kept.
        if (belowLimit) {
            animationView.setStatus(RefreshAnimationView.AnimationStatus.pull);
        } else {
            animationView.setStatus(RefreshAnimationView.AnimationStatus.loosen);
        }
        animationView.start();
    }

    @Override
    public void onStartAnimation() {
        animationView.setStatus(RefreshAnimationView.AnimationStatus.load);
        animationView.start();
    }

    @Override
    public void onFinishAnimation() {
        animationView.stop();
    }

    @Override
    public int getLimitHeight(View view) {
        // Returns 0 here, as getMaxHeight and getSpringHeight do below.
        return 0;
    }

    @Override
    public int getMaxHeight(View view) {
        return 0;
    }

    @Override
    public int getSpringHeight(View view) {
        return 0;
    }

    @Override
    public void onDrop(View view, int yOffset) {

    }
}
