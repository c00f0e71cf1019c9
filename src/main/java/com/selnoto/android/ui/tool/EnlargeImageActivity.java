/*
 * Shows one image full screen, animating it out of the on-screen rectangle of the tapped image and
 * later back into it, while the backdrop fades in and out. onCreate reads the image URI, the
 * source Rect and the status bar height from the launching Intent. From these it derives a scale
 * and an offset that map the full view onto that Rect, and builds both animator sets from them, so
 * the sets can only be created after those fields are set. A shared state counter controls the
 * flow: onResume plays the entry animation only from 0, and a tap or finish() plays the exit only
 * at 2, and the end of the exit performs the real finish.
 */
package com.selnoto.android.ui.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prireno.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.selnoto.android.ui.base.BaseActivity;

public class EnlargeImageActivity extends BaseActivity {

    private PhotoView photoView;
    private FrameLayout backgroundLayout;

    /**
     * Factor that shrinks the full-window view to the size of the source Rect; it is the starting
     * scale of the entry animation and the final scale of the exit.
     */
    private float scaleRatio;
    /**
     * Pixel distance from the window centre to the source Rect centre, used as the starting
     * translation on entry and the final translation on exit.
     */
    private int offsetX;
    private int offsetY;

    private AnimatorSet enterAnimator;
    private AnimatorSet exitAnimator;

    // 0 进入动画未开始 1 进入动画中 2 进入动画完成，之后为退出动画
    private int state;

    public static void start(Context context, View view, String uri) {
        Intent intent = new Intent(context, EnlargeImageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);
        backgroundLayout = (FrameLayout) findViewById(R.id.enlarge_image_layout);
        photoView = (PhotoView) findViewById(R.id.enlarge_image_image);

        // Restoring the counter stops a recreated Activity from replaying the entry animation
        // after it has already reached 2.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 0);
            if (state == 1) {
                // An entry animation cut off by recreation is played again from the start.
                state = 0;
            }
        }
        Intent intent = getIntent();
        photoView.setImageURI(intent.getData());

        Rect rect = intent.getParcelableExtra("rect"); // 点击的图片位置和大小
        int statusBarHeight = intent.getIntExtra("statusBarHeight", 0);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Moving the top edge up by the status bar height makes the frame's height and centre
        // include the status bar strip.
        frame.top -= statusBarHeight;

        // Scales by whichever dimension binds: a source with a wider aspect than the frame scales
        // by width, otherwise by height. For example, a 200x100 Rect in a 1080x1920 frame has
        // aspect 2 > 0.5625, so scaleRatio = 200/1080 ≈ 0.185.
        if ((float) rect.width() / rect.height() > (float) frame.width() / frame.height()) {
            scaleRatio = (float) rect.width() / frame.width();
        } else {
            scaleRatio = (float) rect.height() / frame.height();
        }

        // For example, a Rect centre of (300, 400) and a frame centre of (540, 960) give offsets
        // of -240 and -560, so the view starts up and to the left of centre.
        offsetX = rect.centerX() - frame.centerX();
        offsetY = rect.centerY() - frame.centerY();

        enterAnimator = createEnterAnimator();
        exitAnimator = createExitAnimator();

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Taps are ignored during the entry animation (state 0 or 1) and once the exit has
                // started.
                if (state == 2) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume plays the entry animation; later resumes see a state of 1 or more
        // and skip it.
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
        // Replaces the system finish. At state 2 it only starts the exit animation, whose end
        // listener calls super.finish(). At any other state it does nothing, so repeated calls
        // during the exit cannot restart it.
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
        AnimatorSet enterAnimator = new AnimatorSet();
        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0, 1);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Interpolates from fully transparent to fully opaque in the same gray as the
                // fraction goes from 0 to 1.
                int color = (int) evaluator.evaluate((Float) animation.getAnimatedValue(), Color.parseColor("#00222222"), Color.parseColor("#ff222222"));
                backgroundLayout.setBackgroundColor(color);
            }
        });
        enterAnimator.playTogether(backgroundAnimator,
                ObjectAnimator.ofFloat(photoView, "scaleX", scaleRatio, 1),
                ObjectAnimator.ofFloat(photoView, "scaleY", scaleRatio, 1),
                ObjectAnimator.ofFloat(photoView, "translationX", offsetX, 0),
                ObjectAnimator.ofFloat(photoView, "translationY", offsetY, 0));
        // The 300 ms applies to all five child animators, which run together.
        enterAnimator.setDuration(300);
        enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The start and end listeners each add one, taking state from 0 to 1 and then to
                // 2.
                state++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state++;
            }
        });
        return enterAnimator;
    }

    private AnimatorSet createExitAnimator() {
        AnimatorSet exitAnimator = new AnimatorSet();
        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0, 1);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) evaluator.evaluate((Float) animation.getAnimatedValue(), Color.parseColor("#ff222222"), Color.parseColor("#00222222"));
                backgroundLayout.setBackgroundColor(color);
            }
        });
        exitAnimator.playTogether(backgroundAnimator,
                ObjectAnimator.ofFloat(photoView, "scaleX", 1, scaleRatio),
                ObjectAnimator.ofFloat(photoView, "scaleY", 1, scaleRatio),
                ObjectAnimator.ofFloat(photoView, "translationX", 0, offsetX),
                ObjectAnimator.ofFloat(photoView, "translationY", 0, offsetY));
        exitAnimator.setDuration(300);
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Moves state from 2 to 3, so finish() and taps no longer act while the exit runs.
                state++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state++;
                // The real Activity finish runs only here, after the view is back in the source
                // Rect. overridePendingTransition(0, 0) removes the window transition so no second
                // animation follows.
                EnlargeImageActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        return exitAnimator;
    }
}
