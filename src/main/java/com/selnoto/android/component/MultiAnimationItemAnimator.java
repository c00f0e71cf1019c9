/*
 * RecyclerView item animator that slides removed items to the right while fading them, then moves
 * the remaining items into place; adds and changes are not animated. animateRemove and animateMove
 * only build AnimatorSets and queue them in pendingRemoves and pendingMoves. runPendingAnimations
 * starts them, staggering removals and holding moves back until the last removal ends. An animator
 * stays in runningAnimators until its own end listener takes it out. isRunning reads all three
 * lists, so dispatchAnimationsFinished is sent only when nothing is queued or playing.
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

public class MultiAnimationItemAnimator extends SimpleItemAnimator{

    /**
     * Length in ms of each single remove or move animation.
     */
    private final int duration = 300;

    List<Animator> pendingRemoves = new ArrayList<>();
    List<Animator> pendingMoves = new ArrayList<>();
    /**
     * Animators handed to a set by runPendingAnimations, each until it ends, so a later run does
     * not start them again.
     */
    List<Animator> runningAnimators = new ArrayList<>();

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemoves.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        int delayTime = 0;
        if (removalsPending) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Removals start 150 ms apart. With 3 removals the delays are 0, 150 and 300, and
            // delayTime ends at 150+3*150=600. That is when the last 300 ms removal (300+300)
            // finishes, so the moves start right then.
            int itemDelay = 150;
            delayTime = itemDelay;
            for(int i = 0 ; i < pendingRemoves.size() ; i++){
                Animator animator = pendingRemoves.get(i);
                animator.setStartDelay(itemDelay * i);
                // Each playTogether call adds to the same set, so all removals share one set while
                // keeping their own start delays.
                animatorSet.playTogether(animator);
                delayTime += itemDelay;
            }
            // The isRunning check keeps the finish signal back while moves or other items are
            // still queued or running.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    // animation complete
                    if(!isRunning()){
                        dispatchAnimationsFinished();
                    }
                }
            });
            // Recorded as running before the set starts, so isRunning stays true through the start
            // delays.
            runningAnimators.addAll(pendingRemoves);
            pendingRemoves.clear();
            animatorSet.start();
        }
        if(movesPending){
            AnimatorSet animatorSet = new AnimatorSet();
            for(int i = 0 ; i < pendingMoves.size() ; i++){
                Animator animator = pendingMoves.get(i);
                animatorSet.playTogether(animator);
            }
            // Stays 0 when no removals ran, so the moves start at once.
            animatorSet.setStartDelay(delayTime);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    // animation complete
                    if(!isRunning()){
                        dispatchAnimationsFinished();
                    }
                }
            });
            runningAnimators.addAll(pendingMoves);
            pendingMoves.clear();
            animatorSet.start();
        }
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(holder.itemView, "translationX", holder.itemView.getMeasuredWidth()),
                ObjectAnimator.ofFloat(holder.itemView, "alpha", 0));
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchRemoveFinished(holder);
                runningAnimators.remove(animation);
                // Translation and alpha are reset after the end, so the view shows in place and
                // opaque when it is reused.
                ViewCompat.setTranslationX(holder.itemView, 0);
                ViewCompat.setAlpha(holder.itemView, 1);
            }
        });
        // ArrayList.add returns true, which tells RecyclerView to call runPendingAnimations.
        return pendingRemoves.add(animatorSet);
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The view is put back at its start position first, so it does not jump to its new layout
        // position while the move waits for its delay.
        holder.itemView.setX(fromX);
        holder.itemView.setY(fromY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(holder.itemView, "x", fromX, toX),
                ObjectAnimator.ofFloat(holder.itemView, "y", fromY, toY));
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchMoveFinished(holder);
                runningAnimators.remove(animation);
            }
        });
        return pendingMoves.add(animatorSet);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Returning false means nothing is queued, so RecyclerView does not wait on
        // runPendingAnimations for adds; the add is reported finished at once, which lets the
        // holder be recycled again.
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Not animated either, so both holders are reported finished at once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        // True while any remove or move is queued or still playing.
        return (!pendingRemoves.isEmpty() || !pendingMoves.isEmpty() || !runningAnimators.isEmpty());
    }
}
