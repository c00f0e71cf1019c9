/*
 * Image button that shows an "unliked" picture until it is told to switch to a "liked" one, either
 * at once or with a spin-then-pop animation. Both drawables are resolved once at construction from
 * styled attributes, falling back to bundled icons. They are shared by the animation listener and
 * the public setters, and showUnlikedIcon switches back to the first picture.
 */
package com.selnoto.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.prireno.R;

public class LikeButton extends AppCompatImageView {
    private Drawable likedDrawable;
    private Drawable unlikedDrawable;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Reads LikeButton styleable index 0 as the liked drawable and index 1 as the unliked one.
     * Either one that is missing falls back to its bundled icon, and with no attributes both use
     * the icons. Whichever path is taken, the view starts out showing unlikedDrawable.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LikeButton);
            if (a != null) {
                likedDrawable = a.getDrawable(0);
                unlikedDrawable = a.getDrawable(1);
                if (likedDrawable == null) {
                    likedDrawable = context.getResources().getDrawable(R.drawable.icon_liked);
                }
                if (unlikedDrawable == null) {
                    unlikedDrawable = context.getResources().getDrawable(R.drawable.icon_like);
                }
                // Must come after both reads, because a recycled TypedArray goes back to the
                // framework pool and can no longer be read.
                a.recycle();
            }
        } else {
            likedDrawable = context.getResources().getDrawable(R.drawable.icon_liked);
            unlikedDrawable = context.getResources().getDrawable(R.drawable.icon_like);
        }
        setImageDrawable(unlikedDrawable);
    }

    /**
     * Plays a 300 ms accelerating full turn, then scales X and Y together from 0.2 to 1.0 over
     * another 300 ms with overshoot tension 3, about 600 ms in all. The picture swaps to liked
     * when the scale phase starts, at the moment the view drops to 0.2 size, not during the spin.
     */
    public void playLikeAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator spinAnim = ObjectAnimator.ofFloat(LikeButton.this, "rotation", 0f, 360f).setDuration(300);
        spinAnim.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(LikeButton.this, "scaleX", 0.2f, 1.0f).setDuration(300);
        scaleXAnim.setInterpolator(new OvershootInterpolator(3));
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(LikeButton.this, "scaleY", 0.2f, 1.0f).setDuration(300);
        scaleYAnim.setInterpolator(new OvershootInterpolator(3));
        // The listener is attached to scaleY alone because X and Y start together, so one hook is
        // enough to swap the picture once.
        scaleYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setImageDrawable(likedDrawable);
            }
        });
        set.play(spinAnim);
        // after(spinAnim) makes the pair of scale animators wait for the spin to end instead of
        // running alongside it.
        set.play(scaleXAnim).with(scaleYAnim).after(spinAnim);
        set.start();
    }

    /**
     * Both branches end on the liked picture: true animates to it, false sets it directly. Showing
     * the unliked picture again needs showUnlikedIcon.
     */
    public void setLiked(boolean hit) {
        if (hit) {
            playLikeAnimation();
        } else {
            setImageDrawable(likedDrawable);
        }
    }

    public void showUnlikedIcon() {
        setImageDrawable(unlikedDrawable);
    }
}
