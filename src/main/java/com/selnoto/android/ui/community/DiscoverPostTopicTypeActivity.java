/*
 * Shows a full-screen chooser of post kinds (share, discussion, guide) that slide up into place,
 * and forwards the choice to the matching posting screen along with circleId. Both circleId and
 * topicType come from the launching intent. finish is overridden so that closing plays a
 * slide-down animation before the real finish. When a started posting screen returns, a RESULT_OK
 * result is passed on unchanged and this screen closes at once without animation. All rows start
 * hidden and only become visible as their entrance animators start.
 */
package com.selnoto.android.ui.community;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;

public class DiscoverPostTopicTypeActivity extends BaseActivity {

    /**
     * Both durations are in milliseconds, as Animator.setDuration expects.
     */
    private static final long SHOW_DURATION = 300, HIDE_DURATION = 300;

    public static void start(Activity activity, int circleId, String topicType, int requestCode) {
        activity.startActivityForResult(createIntent(activity, circleId, topicType), requestCode);
    }

    /**
     * Exposed separately from start so callers can launch the same intent some other way.
     * initViews reads the extras back under these keys, and a missing circleId becomes 0.
     */
    public static Intent createIntent(Activity activity, int circleId, String topicType) {
        Intent intent = new Intent(activity, DiscoverPostTopicTypeActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("topicType", topicType);
        return intent;
    }

    @BindView(R.id.ll_root)
    LinearLayout rootLL;
    @BindView(R.id.ll_share)
    LinearLayout shareLL;
    @BindView(R.id.ll_discuss)
    LinearLayout discussLL;
    @BindView(R.id.ll_guide)
    LinearLayout guideLL;

    private int circleId;
    private String topicType;
    /**
     * Every posting screen is started with this constant, and onActivityResult reacts only to
     * results carrying it. Its name shadows the requestCode parameter there, so this.requestCode
     * means this field.
     */
    private static final int requestCode = 0;

    // --------------------------------------------------
    // 生命周期方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_topic_type);
        // The opening uses fade animations instead of the default window transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ButterKnife.bind(this);
        initViews();
        startEntranceAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // A cancelled posting screen leaves this screen's result unset, so the caller sees
                // RESULT_CANCELED.
                setResult(RESULT_OK, data);
            }
            // super.finish bypasses the overridden finish, so no exit animation runs, and the zero
            // transition closes this screen instantly behind the returning posting screen.
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        // Any call to finish, such as the ll_root tap, only starts the animation; the activity
        // really closes in the animation's end listener.
        startExitAnimation();
    }

    // --------------------------------------------------
    // 事件监听方法

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_root: // 取消
                finish();
                break;
            case R.id.ll_share: // 分享
                // The share row forwards the topicType from the intent, whereas the other two rows
                // pass fixed types.
                DiscoverPostDisperseActivity.start(this, topicType, circleId, requestCode);
                break;
            case R.id.ll_discuss: // 话题讨论
                DiscoverPostDisperseActivity.start(this, "discuss", circleId, requestCode);
                break;
            case R.id.ll_guide: // 攻略
                DiscoverPostWrapActivity.startPost(this, "guide", circleId, requestCode);
                break;
        }
    }

    // --------------------------------------------------
    // 初始化相关的方法

    private void initViews() {
        ButterKnife.bind(this);
        circleId = getIntent().getIntExtra("circleId", 0);
        topicType = getIntent().getStringExtra("topicType");

        // Simulates a tap on the share row during creation, before the user does anything.
        shareLL.performClick();
    }

    private void startEntranceAnimation() {
        // Hidden first so the rows do not flash in their final position before the delayed
        // animation moves them off screen.
        shareLL.setVisibility(View.INVISIBLE);
        discussLL.setVisibility(View.INVISIBLE);
        guideLL.setVisibility(View.INVISIBLE);

        // The 500 ms delay leaves time for layout, since the distances below read getHeight and
        // getBottom, which are still 0 before the first layout pass.
        shareLL.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the distance that puts a row just below the root's bottom edge: from the
                // row's bottom to the root's bottom, plus the row's own height. For example, a
                // root 1000 tall and a row with bottom 800 and height 100 give 1000 - 800 + 100 =
                // 300.
                int shareHideDistance = rootLL.getHeight() - shareLL.getBottom() + shareLL.getHeight();
                int discussHideDistance = rootLL.getHeight() - discussLL.getBottom() + discussLL.getHeight();
                int guideHideDistance = rootLL.getHeight() - guideLL.getBottom() + guideLL.getHeight();

                // Animates translationY from that offset back to 0, and the listener makes the row
                // visible only once its animator starts.
                Animator shareAnimator = ObjectAnimator.ofFloat(shareLL, "translationY", shareHideDistance, 0);
                shareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                shareAnimator.setDuration(SHOW_DURATION);
                shareAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shareLL.setVisibility(View.VISIBLE);
                    }
                });
                // All three rows start from shareHideDistance, so they travel the same offset
                // together.
                Animator discussAnimator = ObjectAnimator.ofFloat(discussLL, "translationY", shareHideDistance, 0);
                discussAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                discussAnimator.setDuration(SHOW_DURATION);
                discussAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        discussLL.setVisibility(View.VISIBLE);
                    }
                });
                Animator guideAnimator = ObjectAnimator.ofFloat(guideLL, "translationY", shareHideDistance, 0);
                guideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                guideAnimator.setDuration(SHOW_DURATION);
                guideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        guideLL.setVisibility(View.VISIBLE);
                    }
                });
                AnimatorSet set = new AnimatorSet();
                // playTogether starts all three at once; the argument order does not stagger them.
                set.playTogether(guideAnimator, discussAnimator, shareAnimator);
                set.start();
            }
        }, 500);

    }

    private void startExitAnimation() {
        // Computed from the current layout. translationY does not change getBottom, so these match
        // the entrance values once the rows have come to rest.
        int shareHideDistance = rootLL.getHeight() - shareLL.getBottom() + shareLL.getHeight();
        int discussHideDistance = rootLL.getHeight() - discussLL.getBottom() + discussLL.getHeight();
        int guideHideDistance = rootLL.getHeight() - guideLL.getBottom() + guideLL.getHeight();

        // With a single value, the animator moves from the current translationY to the hide
        // offset.
        Animator shareAnimator = ObjectAnimator.ofFloat(shareLL, "translationY", shareHideDistance);
        shareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shareAnimator.setDuration(HIDE_DURATION);
        shareAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden after sliding out so nothing remains visible during the final fade.
                shareLL.setVisibility(View.INVISIBLE);
            }
        });
        Animator discussAnimator = ObjectAnimator.ofFloat(discussLL, "translationY", shareHideDistance);
        discussAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        discussAnimator.setDuration(HIDE_DURATION);
        discussAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                discussLL.setVisibility(View.INVISIBLE);
            }
        });
        Animator guideAnimator = ObjectAnimator.ofFloat(guideLL, "translationY", shareHideDistance);
        guideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        guideAnimator.setDuration(HIDE_DURATION);
        guideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideLL.setVisibility(View.INVISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(shareAnimator, discussAnimator, guideAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only now does the activity really close. It goes through super.finish so it does
                // not re-enter the overridden finish and restart the animation.
                DiscoverPostTopicTypeActivity.super.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        set.start();
    }
}
