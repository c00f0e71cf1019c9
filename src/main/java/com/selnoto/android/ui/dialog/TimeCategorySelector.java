/*
 * Presents a full-screen menu of three actions over an Activity, with animated entry and exit.
 * onCreate binds the views and registers the dialog as its own show listener, so the fly-out
 * starts when the window is shown. Every way out goes through playHideAnimation, which dismisses
 * only when the reverse animation ends: the back key, a tap on the root or close icon, or picking
 * an action. The task and cost actions start an activity for result on the stored Activity. The
 * message action first checks login and sends the user to login if needed.
 */
package com.selnoto.android.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.time.TimeCostPostActivity;
import com.selnoto.android.activity.time.TimeInfoCreateActivity;
import com.selnoto.android.activity.time.TimeTaskPostActivity;
import com.selnoto.common.mini.domain.MiniTimeLover;

public class TimeCategorySelector extends Dialog implements DialogInterface.OnShowListener {

    @BindView(R.id.tv_task)
    TextView taskTV;
    @BindView(R.id.tv_message)
    TextView messageTV;
    @BindView(R.id.tv_cost)
    TextView costTV;
    @BindView(R.id.iv_close)
    ImageView closeIV;

    /**
     * Kept separately because startActivityForResult needs the Activity itself, while getContext()
     * of a themed Dialog returns a wrapper around it.
     */
    private Activity activity;
    private MiniTimeLover timeLover;

    public TimeCategorySelector(@NonNull Activity activity, MiniTimeLover timeLover) {
        super(activity, R.style.NormalFullDialog);
        this.activity = activity;
        this.timeLover = timeLover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_time_category);
        ButterKnife.bind(this);

        // Registered here so the entry animation starts from onShow each time the dialog is shown,
        // rather than once at creation.
        setOnShowListener(this);
    }

    // 播放打开时的动画
    private void playShowAnimation() {
        // Each holder gives only an end value, so the animator starts from the view's current
        // property value. This lets the views replay after a hide that left them at alpha 0 and
        // zero translation.
        PropertyValuesHolder costHolder = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder messageHolder = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder taskHolder = PropertyValuesHolder.ofFloat("alpha", 1f);

        // Fans the three texts out: cost to (67, -47), task to the mirrored (-67, -47), and
        // message straight up to (0, -82). Each value is passed through DensityUtil.dip2px.
        PropertyValuesHolder costTranslationXHolder = PropertyValuesHolder.ofFloat("translationX", DensityUtil.dip2px(67.0F));
        PropertyValuesHolder costTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(-47.0F));

        PropertyValuesHolder taskTranslationXHolder = PropertyValuesHolder.ofFloat("translationX", DensityUtil.dip2px(-67.0F));
        PropertyValuesHolder taskTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(-47.0F));

        PropertyValuesHolder messageTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(-82.0F));

        Animator costAnimator = ObjectAnimator.ofPropertyValuesHolder(costTV, costHolder, costTranslationXHolder, costTranslationYHolder).setDuration(350);
        Animator messageAnimator = ObjectAnimator.ofPropertyValuesHolder(messageTV, messageHolder, messageTranslationYHolder).setDuration(350);
        Animator taskAnimator = ObjectAnimator.ofPropertyValuesHolder(taskTV, taskHolder, taskTranslationXHolder, taskTranslationYHolder).setDuration(350);
        Animator closeAnimator = ObjectAnimator.ofFloat(closeIV, "rotation", 45f).setDuration(350);

        // The starts are staggered: cost at 0 ms, message at 100 ms and task at 200 ms. With 350
        // ms each, the set runs 550 ms, and the close icon turns to 45 degrees during the first
        // 350 ms.
        messageAnimator.setStartDelay(100);
        taskAnimator.setStartDelay(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(closeAnimator, costAnimator, messageAnimator, taskAnimator);
        // Set on the AnimatorSet, the overshoot interpolator with tension 2 applies to all four
        // children, so each view passes its target and settles back.
        set.setInterpolator(new OvershootInterpolator(2.0f));
        set.start();
    }

    // 播放关闭时的动画
    private void playHideAnimation() {
        // Returns to alpha 0, zero translation and zero rotation, 200 ms each with linear timing.
        // Task starts at 0 ms, message at 50 ms and cost at 100 ms, so the set ends after 300 ms.
        PropertyValuesHolder costHolder = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder messageHolder = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder taskHolder = PropertyValuesHolder.ofFloat("alpha", 0f);

        PropertyValuesHolder costTranslationXHolder = PropertyValuesHolder.ofFloat("translationX", 0f);
        PropertyValuesHolder costTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", 0f);

        PropertyValuesHolder taskTranslationXHolder = PropertyValuesHolder.ofFloat("translationX", 0f);
        PropertyValuesHolder taskTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", 0f);

        PropertyValuesHolder messageTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", 0f);

        Animator costAnimator = ObjectAnimator.ofPropertyValuesHolder(costTV, costHolder, costTranslationXHolder, costTranslationYHolder).setDuration(200);
        Animator messageAnimator = ObjectAnimator.ofPropertyValuesHolder(messageTV, messageHolder, messageTranslationYHolder).setDuration(200);
        Animator taskAnimator = ObjectAnimator.ofPropertyValuesHolder(taskTV, taskHolder, taskTranslationXHolder, taskTranslationYHolder).setDuration(200);
        Animator closeAnimator = ObjectAnimator.ofFloat(closeIV, "rotation", 0f).setDuration(200);

        messageAnimator.setStartDelay(50);
        costAnimator.setStartDelay(100);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(costAnimator, messageAnimator, taskAnimator, closeAnimator);
        set.setInterpolator(new LinearInterpolator());
        // Dismissal waits for the end of the whole set, so the views stay on screen while they
        // fade back.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        set.start();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default immediate cancel so the back key also plays the exit animation
        // before dismissing.
        playHideAnimation();
    }

    @OnClick({R.id.fl_root, R.id.tv_task, R.id.tv_message, R.id.tv_cost, R.id.iv_close})
    public void onViewClicked(View view) {
        // The two post actions start their activity first and then animate out. Request codes 1003
        // and 1004 return to the stored Activity's onActivityResult, not to this dialog.
        switch (view.getId()) {
            case R.id.tv_task: {
                activity.startActivityForResult(TimeTaskPostActivity.createIntent(activity, timeLover, null, true), 1003);
                playHideAnimation();
                break;
            }

            case R.id.tv_message: {
                createTimeInfo();
                break;
            }

            case R.id.tv_cost: {
                activity.startActivityForResult(TimeCostPostActivity.createIntent(activity, timeLover, null, true), 1004);
                playHideAnimation();
                break;
            }

            case R.id.fl_root:
            case R.id.iv_close: {
                playHideAnimation();
                break;
            }
        }
    }

    private void createTimeInfo() {
        // The hide animation starts before navigation in both branches, and the dialog dismisses
        // itself once it ends.
        playHideAnimation();
        // 检查是否已经登录了
        if (DalneLixApplicationLike.isLogin()) {
            // 如果已经登录了，则跳转到消息编辑界面
            TimeInfoCreateActivity.start(getContext(), timeLover.getId());
        } else {
            // 如果还没有登录，则跳转到登录界面
            LoginActivity.startForLoginResult(activity, true, 6277);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs on every show, so a reused instance replays the entry animation each time.
        playShowAnimation();
    }
}
