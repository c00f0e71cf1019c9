/*
 * Shows a full-screen chooser for one MiniTimeLover with three action labels and a close icon. The
 * labels spread out from where they sit when the dialog appears, and animate back before it
 * closes. onCreate binds the views and registers the dialog as its own show listener, so the
 * spread animation starts when the window is shown. Every click and every back press goes through
 * playHideAnimation, and its end listener is the only place in the class that calls dismiss. The
 * task and cost labels open screens through the host Activity for a result, while the message
 * label goes through createTimeInfo.
 */
package com.selnoto.android.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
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
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.time.TimeCostPostActivity;
import com.selnoto.android.ui.time.TimeInfoCreateActivity;
import com.selnoto.android.ui.time.TimeTaskPostActivity;
import com.selnoto.common.mini.domain.MiniTimeLover;

public class TimeCategorySelector extends ActivityDialog implements DialogInterface.OnShowListener {

    @BindView(R.id.tv_task)
    TextView taskTV;
    @BindView(R.id.tv_message)
    TextView messageTV;
    @BindView(R.id.tv_cost)
    TextView costTV;
    @BindView(R.id.iv_close)
    ImageView closeIV;

    /**
     * The host Activity is kept so the results of the task and cost screens reach its
     * onActivityResult under codes 1003 and 1004, and so the login screen can report back to it.
     */
    private Activity activity;
    /**
     * Passed unchanged to each screen the dialog opens; in this class only createTimeInfo reads
     * from it, via getId() when the user is logged in.
     */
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
        // Registered after binding, so onShow can use the bound views as soon as the window
        // appears.
        setOnShowListener(this);
    }

    /**
     * Each PropertyValuesHolder holds only an end value, so each animator starts from the view's
     * current value. Cost moves to (+67dp, -47dp), task to (-67dp, -47dp) and message straight up
     * by 82dp, all fading to full alpha while the icon turns to 45 degrees.
     */
    private void playShowAnimation() {
        PropertyValuesHolder costAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder messageAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder taskAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder costTX = PropertyValuesHolder.ofFloat("translationX", DensityUtil.dp2px(67f));
        PropertyValuesHolder costTY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dp2px(-47f));
        PropertyValuesHolder taskTX = PropertyValuesHolder.ofFloat("translationX", DensityUtil.dp2px(-67f));
        PropertyValuesHolder taskTY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dp2px(-47f));
        PropertyValuesHolder messageTY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dp2px(-82f));

        Animator costShowAnim = ObjectAnimator.ofPropertyValuesHolder(costTV, costAlpha, costTX, costTY).setDuration(350);
        Animator messageShowAnim = ObjectAnimator.ofPropertyValuesHolder(messageTV, messageAlpha, messageTY).setDuration(350);
        Animator taskShowAnim = ObjectAnimator.ofPropertyValuesHolder(taskTV, taskAlpha, taskTX, taskTY).setDuration(350);
        Animator closeAnim = ObjectAnimator.ofFloat(closeIV, "rotation", 45).setDuration(350);
        // Staggered starts: cost at 0 ms, message at 100 ms and task at 200 ms, so the whole set
        // runs 550 ms (200 + 350).
        messageShowAnim.setStartDelay(100);
        taskShowAnim.setStartDelay(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(closeAnim, costShowAnim, messageShowAnim, taskShowAnim);
        // Tension 2 makes each label pass its target and settle back; the icon's rotation
        // overshoots the same way, since the interpolator is set on the whole set.
        set.setInterpolator(new OvershootInterpolator(2));
        set.start();
    }

    /**
     * Reverses the show animation: translations go back to 0, alpha to 0 and the icon to 0
     * degrees, all linear over 200 ms.
     */
    private void playHideAnimation() {
        PropertyValuesHolder costAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder messageAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder taskAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder costTX = PropertyValuesHolder.ofFloat("translationX", 0);
        PropertyValuesHolder costTY = PropertyValuesHolder.ofFloat("translationY", 0);
        PropertyValuesHolder taskTX = PropertyValuesHolder.ofFloat("translationX", 0);
        PropertyValuesHolder taskTY = PropertyValuesHolder.ofFloat("translationY", 0);
        PropertyValuesHolder messageTY = PropertyValuesHolder.ofFloat("translationY", 0);

        Animator costShowAnim = ObjectAnimator.ofPropertyValuesHolder(costTV, costAlpha, costTX, costTY).setDuration(200);
        Animator messageShowAnim = ObjectAnimator.ofPropertyValuesHolder(messageTV, messageAlpha, messageTY).setDuration(200);
        Animator taskShowAnim = ObjectAnimator.ofPropertyValuesHolder(taskTV, taskAlpha, taskTX, taskTY).setDuration(200);
        Animator closeAnim = ObjectAnimator.ofFloat(closeIV, "rotation", 0).setDuration(200);
        // Reverse stagger: task starts at 0 ms, message at 50 ms and cost at 100 ms, so the set
        // ends after 300 ms and only then dismisses.
        messageShowAnim.setStartDelay(50);
        costShowAnim.setStartDelay(100);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(costShowAnim, messageShowAnim, taskShowAnim, closeAnim);
        set.setInterpolator(new LinearInterpolator());
        // Dismissal waits for the whole set to end; a dismiss call made anywhere else would close
        // the window before the labels finish moving.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        set.start();
    }

    /**
     * Replaces the default immediate dismiss on back with the animated close, which dismisses when
     * it ends.
     */
    @Override
    public void onBackPressed() {
        playHideAnimation();
    }

    /**
     * Root and close only animate the dialog closed. Task and cost start their post screens with
     * null and true as passed, using request codes 1003 and 1004 on the host Activity, and then
     * close.
     */
    @OnClick({R.id.fl_root, R.id.iv_close, R.id.tv_task, R.id.tv_message, R.id.tv_cost})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_root:
            case R.id.iv_close:
                // 退出小窗口
                playHideAnimation();
                break;
            case R.id.tv_task:
                // 发布任务
                activity.startActivityForResult(TimeTaskPostActivity.createIntent(activity, timeLover, null, true), 1003);
                playHideAnimation();
                break;
            case R.id.tv_message:
                // 生活记录
                createTimeInfo();
                break;
            case R.id.tv_cost:
                // 记账
                activity.startActivityForResult(TimeCostPostActivity.createIntent(activity, timeLover, null, true), 1004);
                playHideAnimation();
                break;
        }
    }

    /**
     * Starts the close animation first. It then opens the info-create screen for timeLover's id
     * when the user is logged in, or the login screen otherwise.
     */
    private void createTimeInfo() {
        playHideAnimation();
        // 记录生活信息
        if (DalneLixApplicationLike.isLogin()) {
            // Started from the dialog's context and keyed only by the id, unlike the task and cost
            // screens, which use the stored Activity and a request code.
            TimeInfoCreateActivity.start(getContext(), timeLover.getId());
        } else {
            // The stored activity is used so the login result with code 6277 can be returned.
            // This needs the dialog to be built on an Activity.
            LoginActivity.startForLoginResult(activity, true, 6277);
        }
    }

    /**
     * Runs each time the dialog is shown, so showing the same instance again replays the spread
     * from wherever the hide animation left the views.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        playShowAnimation();
    }
}
