/*
 * Shows a sheet of three post types (share, discuss, guide) that slides in over the screen and
 * forwards the chosen type and circle id to the matching editor. The launch intent carries
 * circleId and topicType; onCreate reads them, opens the share editor at once, and runs the enter
 * slide. finish is overridden to play the exit slide, and the activity only really finishes when
 * that slide ends, so a tap on the backdrop animates the sheet out. When the editor answers on
 * REQUEST_CODE, a RESULT_OK result is passed through to the caller and the sheet closes at once
 * with no transition.
 */
package com.selnoto.android.activity.community;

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
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.EventTracker;

public class DiscoverPostTopicTypeActivity extends BaseActivity {

    /**
     * onActivityResult only handles results for this code; all three editors are started with it.
     */
    private static final int REQUEST_CODE = 0;
    private static final long SLIDE_DURATION = 300;
    private static final long ANIMATION_DURATION = 300;

    @BindView(R.id.ll_root)
    LinearLayout rootLL;
    @BindView(R.id.ll_share)
    LinearLayout shareLL;
    @BindView(R.id.ll_discuss)
    LinearLayout discussLL;
    @BindView(R.id.ll_guide)
    LinearLayout guideLL;

    /**
     * Defaults to 0 when the extra is missing.
     */
    private int circleId;
    /**
     * Passed to the share editor as its type; discuss and guide send fixed type strings instead.
     */
    private String topicType;

    public static void startForResult(Activity activity, int circleId, String topicType, int requestCode) {
        activity.startActivityForResult(createIntent(activity, circleId, topicType), requestCode);
    }

    public static Intent createIntent(Activity activity, int circleId, String topicType) {
        Intent intent = new Intent(activity, DiscoverPostTopicTypeActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("topicType", topicType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_topic_type);
        // Fades in over the default window transition; startExitAnimation uses the same pair when
        // leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ButterKnife.bind(this);

        initData();
        startEnterAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any result code closes the sheet; only RESULT_OK forwards the editor's data.
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                }
                // super.finish skips the overridden finish, so no exit slide plays, and the zero
                // transition closes the sheet without animation.
                super.finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    // Plays the exit animation; the activity is finished once it ends
    @Override
    public void finish() {
        startExitAnimation();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the backdrop goes through the overridden finish, so the rows slide out
            // first.
            case R.id.ll_root:
                finish();
                break;
            case R.id.ll_share:
                DiscoverPostDisperseActivity.start(DiscoverPostTopicTypeActivity.this, topicType, circleId, REQUEST_CODE);

                EventTracker.trackEvent(DiscoverPostTopicTypeActivity.this, "帖子发布-选择帖子类型", "类型名称", "分享");
                break;
            case R.id.ll_discuss:
                DiscoverPostDisperseActivity.start(DiscoverPostTopicTypeActivity.this, "discuss", circleId, REQUEST_CODE);

                EventTracker.trackEvent(DiscoverPostTopicTypeActivity.this, "帖子发布-选择帖子类型", "类型名称", "交流");
                break;
            case R.id.ll_guide:
                // Guide posts open a different editor from share and discuss.
                DiscoverPostWrapActivity.startPost(DiscoverPostTopicTypeActivity.this, "guide", circleId, REQUEST_CODE);

                EventTracker.trackEvent(DiscoverPostTopicTypeActivity.this, "帖子发布-选择帖子类型", "类型名称", "攻略");
                break;
        }
    }

    private void initData() {
        ButterKnife.bind(this);
        circleId = getIntent().getIntExtra("circleId", 0);
        topicType = getIntent().getStringExtra("topicType");
        // Goes straight on to the share post screen
        shareLL.performClick();
    }

    private void startEnterAnimation() {
        // Rows start hidden so they do not show at their laid-out places before the slide; each
        // becomes visible when its animator starts.
        shareLL.setVisibility(View.INVISIBLE);
        discussLL.setVisibility(View.INVISIBLE);
        guideLL.setVisibility(View.INVISIBLE);
        // The delay gives layout time to run; before layout getHeight and getBottom return 0, and
        // the rows would not move.
        shareLL.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The root height minus the row's top (bottom minus height) is the distance from
                // the row's top to the bottom of its parent. For example, with root 1000, row
                // bottom 800 and height 100: 1000 − 800 + 100 = 300, and translationY 300 puts the
                // row's top at 1000, just out of view.
                int shareHeight = rootLL.getHeight() - shareLL.getBottom() + shareLL.getHeight();
                int discussHeight = rootLL.getHeight() - discussLL.getBottom() + discussLL.getHeight();
                int guideHeight = rootLL.getHeight() - guideLL.getBottom() + guideLL.getHeight();

                Animator shareAnimator = ObjectAnimator.ofFloat(shareLL, "translationY", shareHeight, 0);
                shareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                shareAnimator.setDuration(ANIMATION_DURATION);
                shareAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shareLL.setVisibility(View.VISIBLE);
                    }
                });

                Animator discussAnimator = ObjectAnimator.ofFloat(discussLL, "translationY", shareHeight, 0);
                discussAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                discussAnimator.setDuration(ANIMATION_DURATION);
                discussAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        discussLL.setVisibility(View.VISIBLE);
                    }
                });

                Animator guideAnimator = ObjectAnimator.ofFloat(guideLL, "translationY", shareHeight, 0);
                guideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                guideAnimator.setDuration(ANIMATION_DURATION);
                guideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        guideLL.setVisibility(View.VISIBLE);
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                // All three rows slide up from the share row's offset at the same time over
                // ANIMATION_DURATION.
                animatorSet.playTogether(guideAnimator, discussAnimator, shareAnimator);
                animatorSet.start();
            }

        }, 500);
    }

    private void startExitAnimation() {
        int shareHeight = rootLL.getHeight() - shareLL.getBottom() + shareLL.getHeight();
        int discussHeight = rootLL.getHeight() - discussLL.getBottom() + discussLL.getHeight();
        int guideHeight = rootLL.getHeight() - guideLL.getBottom() + guideLL.getHeight();

        // With a single value, the animator starts from the row's current translation, so the exit
        // slide also works if the enter slide has not finished.
        Animator shareAnimator = ObjectAnimator.ofFloat(shareLL, "translationY", shareHeight);
        shareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shareAnimator.setDuration(ANIMATION_DURATION);
        shareAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shareLL.setVisibility(View.INVISIBLE);
            }
        });

        Animator discussAnimator = ObjectAnimator.ofFloat(discussLL, "translationY", shareHeight);
        discussAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        discussAnimator.setDuration(ANIMATION_DURATION);
        discussAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                discussLL.setVisibility(View.INVISIBLE);
            }
        });

        Animator guideAnimator = ObjectAnimator.ofFloat(guideLL, "translationY", shareHeight);
        guideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        guideAnimator.setDuration(ANIMATION_DURATION);
        guideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideLL.setVisibility(View.INVISIBLE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(shareAnimator, discussAnimator, guideAnimator);
        // DiscoverPostTopicTypeActivity.super.finish is needed here: calling finish would only
        // start the exit slide again, and the activity would never close.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DiscoverPostTopicTypeActivity.super.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        animatorSet.start();
    }

}
