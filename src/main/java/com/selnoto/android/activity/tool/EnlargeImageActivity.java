/*
 * Shows one image full screen, growing it out of a source view's on-screen rectangle and shrinking
 * it back there on exit. onCreate turns the rectangle and status-bar height from the launching
 * Intent into a scale factor and a center offset, then builds both animators from those fixed
 * numbers. The enter animator runs from onResume. Taps and finish() start the exit animator only
 * once the image is fully shown, and the exit animator's end is what actually closes the activity.
 * Both animators advance the shared state counter, which gates each of these steps.
 */
package com.selnoto.android.activity.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class EnlargeImageActivity extends BaseActivity {

    private FrameLayout layout;
    private PhotoView photoView;

    /**
     * Source size over window-frame size on the side that limits the fit, paired with the offsets
     * below (source center minus frame center); both animators use them as the small, source-sized
     * end.
     */
    private float scale;
    private int offsetX;
    private int offsetY;

    private AnimatorSet enterAnimator;
    private AnimatorSet exitAnimator;

    /**
     * Animation phase, advanced by both animators: 0 before enter, 1 entering, 2 shown, 3 exiting,
     * 4 done. It is saved across recreation, so a finished enter animation does not replay.
     */
    private int state;

    /**
     * The context is cast to Activity to read its visible frame, whose top is taken as the
     * status-bar height and subtracted from the view's rect so the stored rect is measured from
     * below the status bar.
     */
    public static void start(Context context, View view, String path) {
        Intent intent = new Intent(context, EnlargeImageActivity.class);
        File file = null;
        if (file != null && file.exists()) {
            intent.setData(Uri.fromFile(file));

            Rect statusBarRect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
            int statusBarHeight = statusBarRect.top;

            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            rect.top -= statusBarHeight;
            rect.bottom -= statusBarHeight;
            intent.putExtra("rect", rect);
            intent.putExtra("statusBarHeight", statusBarHeight);

            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);

        layout = (FrameLayout) findViewById(R.id.enlarge_image_layout);
        photoView = (PhotoView) findViewById(R.id.enlarge_image_image);

        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 0);
            if (state == 1) {
                // An entry animation cut off by recreation is played again from the start.
                state = 0;
            }
        }

        Intent intent = getIntent();
        photoView.setImageURI(intent.getData());

        Rect rect = intent.getParcelableExtra("rect");
        int statusBarHeight = intent.getIntExtra("statusBarHeight", 0);
        Rect viewRect = new Rect();
        // The frame is shifted by the same status-bar height as the source rect, so both rects'
        // centers are compared in one coordinate space.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
        viewRect.top -= statusBarHeight;
        // Comparing aspect ratios picks the limiting side: a 200x100 source over a 1080x1700 frame
        // compares 2 with about 0.64, so the width branch gives scale 200/1080, about 0.185.
        if ((float) rect.width() / rect.height() > (float) viewRect.width() / viewRect.height()) {
            scale = (float) rect.width() / viewRect.width();
        } else {
            scale = (float) rect.height() / viewRect.height();
        }
        // A source centered at (300, 400) in a frame centered at (540, 850) gives offsets (-240,
        // -450).
        offsetX = rect.centerX() - viewRect.centerX();
        offsetY = rect.centerY() - viewRect.centerY();

        // Built only after scale and offsets are set, because the ObjectAnimators take these
        // values when they are created.
        enterAnimator = createEnterAnimator();
        exitAnimator = createExitAnimator();

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (state == 2) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only state 0 plays the entry, so a later resume, such as one after returning from the
        // background, leaves the shown image alone.
        if (state == 0) {
            enterAnimator.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
    }

    @Override
    public void finish() {
        if (state == 2) {
            exitAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private AnimatorSet createEnterAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Fades the backdrop in: the same dark color goes from zero alpha to full alpha as the
        // fraction runs from 0 to 1, in step with the 300 ms zoom.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) argbEvaluator.evaluate((float) animation.getAnimatedValue(), Color.parseColor("#00222222"), Color.parseColor("#ff222222"));
                layout.setBackgroundColor(color);
            }
        });

        animatorSet.playTogether(
                valueAnimator,
                ObjectAnimator.ofFloat(photoView, "scaleX", scale, 1),
                ObjectAnimator.ofFloat(photoView, "scaleY", scale, 1),
                ObjectAnimator.ofFloat(photoView, "translationX", offsetX, 0),
                ObjectAnimator.ofFloat(photoView, "translationY", offsetY, 0)
        );

        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // These two increments take state from 0 to 1 when the animation starts and from 1
                // to 2 when it ends, which enables taps and finish().
                state++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state++;
            }
        });

        return animatorSet;
    }

    private AnimatorSet createExitAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) argbEvaluator.evaluate((float) animation.getAnimatedValue(), Color.parseColor("#ff222222"), Color.parseColor("#00222222"));
                layout.setBackgroundColor(color);
            }
        });

        animatorSet.playTogether(
                valueAnimator,
                ObjectAnimator.ofFloat(photoView, "scaleX", 1, scale),
                ObjectAnimator.ofFloat(photoView, "scaleY", 1, scale),
                ObjectAnimator.ofFloat(photoView, "translationX", 0, offsetX),
                ObjectAnimator.ofFloat(photoView, "translationY", 0, offsetY)
        );

        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Moving from 2 to 3 blocks further taps and finish() calls while the image
                // shrinks.
                state++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends at state 4 and closes through the superclass, since this class's finish()
                // would not close the activity; the zero transition ids keep a system window
                // animation from playing after the shrink.
                state++;
                EnlargeImageActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });

        return animatorSet;
    }

}
