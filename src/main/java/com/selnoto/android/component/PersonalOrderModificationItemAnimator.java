/*
 * Animates RecyclerView item removals and moves: removed rows slide right by their own width while
 * fading out, moved rows glide from their old to their new position, and additions and changes
 * finish at once. animateRemove and animateMove only build AnimatorSets and queue them.
 * RecyclerView then calls runPendingAnimations, which starts every queued remove with a stagger
 * and starts all moves together after the removes. Started animators stay in mRunningAnimatorList
 * until their own end listener drops them, and isRunning reads all three lists.
 */
package com.selnoto.android.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PersonalOrderModificationItemAnimator extends SimpleItemAnimator {
    /**
     * Milliseconds per remove or move; half of it, 150, is also the step between staggered
     * removes.
     */
    private final int DURATION = 300;

    /**
     * Queued sets from animateRemove and animateMove, emptied into mRunningAnimatorList by the
     * next runPendingAnimations.
     */
    List<Animator> mRemoveAnimatorList = new ArrayList<>();
    List<Animator> mMoveAnimatorList = new ArrayList<>();
    /**
     * Animators handed to a set by runPendingAnimations, each until it ends, so a later run does
     * not start them again.
     */
    List<Animator> mRunningAnimatorList = new ArrayList<>();

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder) {
        AnimatorSet animator = new AnimatorSet();

        animator.playTogether(ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", viewHolder.itemView.getMeasuredWidth()),
                ObjectAnimator.ofFloat(viewHolder.itemView, "alpha", 0f));

        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchRemoveStarting(viewHolder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchRemoveFinished(viewHolder);
                mRunningAnimatorList.remove(animation);
                // Reset after the finish dispatch because the holder's view may be reused for
                // another row, which would otherwise appear shifted and invisible.
                ViewCompat.setTranslationX(viewHolder.itemView, 0);
                ViewCompat.setAlpha(viewHolder.itemView, 1f);
            }
        });

        // ArrayList.add always returns true, so RecyclerView knows an animation is pending and
        // will call runPendingAnimations; nothing starts here.
        return mRemoveAnimatorList.add(animator);
    }

    /**
     * Additions are not animated; returning false means no runPendingAnimations call is needed for
     * them, and the add is reported finished at once so the holder can be recycled again.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        dispatchAddFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder viewHolder, final int fromX, final int fromY, int toX, int toY) {

        // The view goes back to its old spot first, so while the move set waits for the removes
        // the row stays there instead of showing at its new place.
        viewHolder.itemView.setX(fromX);
        viewHolder.itemView.setY(fromY);

        AnimatorSet animator = new AnimatorSet();

        animator.playTogether(ObjectAnimator.ofFloat(viewHolder.itemView, "x", fromX, toX),
                ObjectAnimator.ofFloat(viewHolder.itemView, "y", fromY, toY));

        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchMoveStarting(viewHolder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchMoveFinished(viewHolder);
                mRunningAnimatorList.remove(animation);
            }
        });

        return mMoveAnimatorList.add(animator);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Not animated either, so both holders are reported finished at once.
        dispatchChangeFinished(oldHolder, true);
        // When one holder serves both sides of the change, it is reported only once.
        if (newHolder != oldHolder) dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Delay before the moves, starting at half a duration and growing by half per remove:
        // three removes start at 0, 150 and 300 ms, the last ends at 600, and the sum is 150 + 3 ×
        // 150 = 600. With no removes it stays 0.
        int disappearAnimatorDurationSumme = 0;
        if (!mRemoveAnimatorList.isEmpty()) {
            disappearAnimatorDurationSumme = DURATION/2;
            AnimatorSet disappearAnimatorSet = new AnimatorSet();
            for (int i = 0; i < mRemoveAnimatorList.size(); i++) {
                Animator animator = mRemoveAnimatorList.get(i);
                // Evaluates as (i * 300) / 2; each playTogether call adds one more child to the
                // set.
                animator.setStartDelay(i * DURATION/2);
                disappearAnimatorSet.playTogether(animator);

                disappearAnimatorDurationSumme += DURATION/2;
            }

            disappearAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each set's listener can fire first, so the finish event is only sent once
                    // all lists are empty.
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            });

            // Moved to the running list before start so isRunning stays true while they play, and
            // removals queued meanwhile wait for the next run.
            mRunningAnimatorList.addAll(mRemoveAnimatorList);
            mRemoveAnimatorList.clear();
            disappearAnimatorSet.start();
        }

        if (!mMoveAnimatorList.isEmpty()) {
            AnimatorSet moveAnimatorSet = new AnimatorSet();
            for (int i = 0; i < mMoveAnimatorList.size(); i++) {
                Animator animator = mMoveAnimatorList.get(i);
                moveAnimatorSet.playTogether(animator);
            }

            // 移动动画在所有移除动画之后开始
            moveAnimatorSet.setStartDelay(disappearAnimatorDurationSumme);

            moveAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            });

            mRunningAnimatorList.addAll(mMoveAnimatorList);
            mMoveAnimatorList.clear();
            moveAnimatorSet.start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        // True while any animator is queued but not started, or started but not ended.
        return !mRemoveAnimatorList.isEmpty() || !mMoveAnimatorList.isEmpty() || !mRunningAnimatorList.isEmpty();
    }
}
