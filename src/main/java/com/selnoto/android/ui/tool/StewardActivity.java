/*
 * Runs a chat-style question flow: each Flow is shown as a question card sliding in from the left,
 * and each chosen FlowStep as an answer bubble sliding in from the right. The activity acts as the
 * FlowContext, so flow objects drive it through setFlow, jumpToFlow, setStep, goBack, goNext and
 * the other overrides. It keeps two parallel records: the steps list of question/answer pairs, and
 * the children of dialogueContainer. Views never enter the container directly; they pass through
 * transitionQueue and are added one at a time as each animation ends. The flow can end by
 * requiring login (setOnFinishListener) or by opening customer service (setParams).
 */
package com.selnoto.android.ui.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.meiqia.core.a_2;
import com.meiqia.core.c.r;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.StewardQuestionFlow;
import com.selnoto.android.component.Flow;
import com.selnoto.android.component.FlowContext;
import com.selnoto.android.component.FlowStep;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.util.CustomerServiceHelper;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class StewardActivity extends BaseActivity implements FlowContext {

    private final static int loginRequestCode = 0x00;
    private ScrollView scrollView;
    private LinearLayout dialogueContainer;
    private TextView countView;
    private int screenWidth;

    /**
     * Supplies the first Flow through getServiceQuestion.
     */
    private StewardQuestionFlow helper;
    /**
     * Holds a finish listener while LoginActivity is open. onActivityResult runs it once after a
     * successful login and then clears it.
     */
    private FlowContext.OnFinishListener pendingCallback;

    /**
     * Question/answer pairs in the order they were shown. Lookups compare Flow objects by
     * identity, not by equals.
     */
    private List<Step> steps;
    private int spacing;
    private View retryView;

    private View loadingView;
    /**
     * Views waiting to be added and animated. It is drained one item at a time by
     * playNextTransition, and animating blocks the next item until the current animator ends.
     */
    private Queue<Transition> transitionQueue;
    private boolean animating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_steward);
        setTitle("结婚管家");
        initViews();

        //设置开始流程
        setFlow(helper.getServiceQuestion());
        //已登录时先设置客服用户，成功后直接进入客服页面
        if (DalneLixApplicationLike.isLogin()) {
            final a_2 meiqiaClient = a_2.a(this);
            // When this call succeeds and b() is non-null, setParams(null) opens the
            // customer-service screen and finishes this one, so logged-in users skip the question
            // flow. The failure callback does nothing, which leaves the flow on screen.
            meiqiaClient.a(CustomerServiceHelper.cacheKey(DalneLixApplicationLike.user, ServiceSource.steward), new r() {
                @Override
                public void a() {
                    if (meiqiaClient.b() != null) {
                        setParams((HashMap<String, String>) null);
                    }
                }

                @Override
                public void a(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login for the request started in setOnFinishListener resumes the flow.
        // A canceled login keeps pendingCallback for a later attempt.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK && pendingCallback != null) {
            pendingCallback.onFinish();
            pendingCallback = null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_call:
                new PhoneCallDialog(this).show();
                break;
        }
    }

    private void initViews() {
        helper = new StewardQuestionFlow();
        steps = new LinkedList<>();
        spacing = DensityUtil.dpToPx(this, 8.0f);
        transitionQueue = new LinkedBlockingQueue<>();
        animating = false;
        screenWidth = DensityUtil.getScreenWidth(this);

        scrollView = (ScrollView) findView(R.id.tool_steward_scrollView);
        dialogueContainer = (LinearLayout) findView(R.id.tool_steward_dialogue);
        countView = (TextView) findView(R.id.tv_count);

        // The count is derived from the current time in milliseconds and rises by about 1.68 per
        // hour. For example, a time value of 2,000,000,000,000 gives 934200 − 683865 = 250335, and
        // %.0f rounds it to a whole number.
        double count = new Date().getTime() * 4.671e-07 - 683865.0;
        //保留整数
        countView.setText(String.format("已有%.0f人咨询",count));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setFlow(Flow question) {
        if (question == null) {
            return;
        }

        // A flow with a predicate is shown only if the predicate accepts this context. jumpToFlow
        // skips that check.
        if (question.getPredicate() != null && !question.getPredicate().test(this)) {
            return;
        }

        jumpToFlow(question);
    }

    @Override
    public void jumpToFlow(Flow question) {
        if (question == null) {
            return;
        }

        // The view is built before the lookup, so a flow that is already shown gets a fresh view,
        // not its old one.
        View questionView = buildQuestionView(question);
        Step step = findStepRecord(question);
        if (step != null) {
            // Re-entering an earlier question removes its old view and every view below it in the
            // container. It also drops all later steps, rewinding the conversation to that point.
            removeFromContainer(step.questionView);
            removeStepsAfter(step);
            steps.remove(step);
            step.answer = null;
            step.answerView = null;
        } else {
            step = new Step();
        }
        step.question = question;
        step.questionView = questionView;
        steps.add(step);
        enqueueTransition(new Transition(questionView, Transition.Direction.left));

        //设置开始回调
        if (question.getCallback() != null) {
            // The callback runs right away, before the queued slide-in animation has played.
            question.getCallback().invoke(this);
        }
    }

    @Override
    public void setStep(FlowStep step) {
        if (step == null) {
            return;
        }

        View answerView = buildAnswerView(step);
        // The answer is attached to the step of the flow it belongs to. If that flow is not in
        // steps, nothing is shown.
        Step record = findStepRecord(step.getFlow());
        if (record != null) {
            // Changing an answer removes the old bubble, every view after it, and all later steps.
            // The question above it stays in place.
            if (record.answerView != null) {
                removeFromContainer(record.answerView);
                removeStepsAfter(record);
            }
            record.answer = step;
            record.answerView = answerView;
            enqueueTransition(new Transition(answerView, Transition.Direction.right));
        }
    }

    @Override
    public void switchToFlow(Flow question) {
        // Rewinds the view and steps list up to and including this flow's question view, but does
        // not show anything new.
        Step step = findStepRecord(question);
        if (step != null) {
            removeFromContainer(step.questionView);
            removeStepsAfter(step);
        }
    }

    @Override
    public void goBack() {
        if (loadingView == null) {
            loadingView = buildLoadingView();
        }
        loadingView.setVisibility(View.VISIBLE);
        // The loading spinner is reused. Removing it first means the fade transition always adds
        // it back at the bottom, even if it was already shown.
        dialogueContainer.removeView(loadingView);
        enqueueTransition(new Transition(loadingView, Transition.Direction.fade));
    }

    @Override
    public void goNext() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            dialogueContainer.removeView(loadingView);
        }
    }

    @Override
    public void setOnCancelListener(final OnCancelListener listener) {
        if (retryView == null) {
            retryView = buildRetryView();
        }
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        // Only the listener is replaced while the retry view is shown. It is queued again only
        // once restart has removed it.
        if (dialogueContainer.indexOfChild(retryView) == -1) {
            enqueueTransition(new Transition(retryView, Transition.Direction.fade));
        }
    }

    @Override
    public void restart() {
        if (retryView != null) {
            dialogueContainer.removeView(retryView);
            for (Transition transition : transitionQueue) {
                if (transition.view == retryView) {
                    transitionQueue.remove(transition);
                }
            }
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        if (DalneLixApplicationLike.isLogin()) {
            listener.onFinish();
        } else {
            pendingCallback = listener;
            LoginActivity.startForResult(this, null, loginRequestCode);
        }
    }

    @Override
    public FlowStep findStep(Flow question) {
        // Returns the answer recorded for this flow, or null if the flow has not been shown or not
        // answered yet.
        if (steps.isEmpty()) {
            return null;
        }

        for (final Step Step : steps) {
            if (Step.question == question) {
                return Step.answer;
            }
        }
        return null;
    }

    @Override
    public Object getTag() {
        // Folds every answer's resolver over the steps in display order, starting from null. Each
        // resolver receives the previous result, so later answers can refine or replace earlier
        // ones.
        Object ret = null;
        for (Step step : steps) {
            if (step.answer != null && step.answer.getResolver() != null) {
                ret = step.answer.getResolver().resolve(ret, step.answer);
            }
        }
        return ret;
    }

    @Override
    public void setParams(HashMap<String, String> params) {
        // Always leaves the flow. It opens customer service with the given params, which may be
        // null as in onCreate, and closes this activity.
        CustomerServiceActivity.start(this, ServiceSource.steward, params, false);
        finish();
    }

    private View buildQuestionView(final Flow question) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing * 2, spacing * 2, spacing * 4, spacing * 2);

        View ret;
        // A custom view provider replaces the whole default question layout, including its option
        // buttons.
        if (question.getViewProvider() != null) {
            ret = question.getViewProvider().createView(this);
        } else {
            ret = getLayoutInflater().inflate(R.layout.steward_question, dialogueContainer, false);
            TextView title = (TextView) ret.findViewById(R.id.steward_question_title);
            TextView description = (TextView) ret.findViewById(R.id.steward_question_description);
            final TableLayout options = (TableLayout) ret.findViewById(R.id.steward_question_options);

            title.setText(question.getName());
            options.setStretchAllColumns(true);
            // The divider is shown when there are options or a title. It uses a null check, so an
            // empty but non-null steps array still shows it.
            ret.findViewById(R.id.steward_question_line).setVisibility(question.getSteps() != null || question.getTitle() != null ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(question.getTitle())) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(question.getTitle());
            }

            if (question.getSteps() == null || question.getSteps().length == 0) {
                options.setVisibility(View.GONE);
            } else {
                options.setVisibility(View.VISIBLE);

                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = spacing;

                // getMode is the number of options per row and must be non-zero. For example, 5
                // steps with mode 2 gives (5+2-1)/2 = 3 rows holding 2, 2 and 1 options.
                int rowsTotal = (question.getSteps().length + question.getMode() - 1) / question.getMode();
                for (int i = 0; i < rowsTotal; ++i) {
                    TableRow row = new TableRow(this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    options.addView(row, layoutParams);

                    // The second bound stops at the step count, so the last row may be shorter
                    // than mode.
                    for (int j = 0; j < question.getMode() && question.getMode() * i + j < question.getSteps().length; ++j) {
                        final FlowStep step = question.getSteps()[question.getMode() * i + j];
                        final View option = getLayoutInflater().inflate(R.layout.steward_option, row, false);
                        // Every option except the first in a row gets extra left spacing, which
                        // separates the buttons inside a row.
                        if (j != 0) {
                            ((ViewGroup.MarginLayoutParams) option.getLayoutParams()).leftMargin += spacing;
                        }

                        //add on click listener
                        option.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Gives radio-like selection within this one question's table
                                // before running the option's action.
                                ViewUtils.deselectRecursively(options);
                                ViewUtils.selectRecursively(option);
                                if (step.getAction() != null) {
                                    step.getAction().run(StewardActivity.this, step);
                                }
                            }
                        });

                        CheckedTextView content = (CheckedTextView) option.findViewById(R.id.steward_option_text);
                        content.setText(step.getName());
                        row.addView(option);
                    }
                }
            }
        }
        ret.setLayoutParams(params);
        return ret;
    }

    private View buildAnswerView(FlowStep step) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing * 4, 0, spacing * 2, spacing * 2);
        params.gravity = Gravity.RIGHT;

        View ret = getLayoutInflater().inflate(R.layout.steward_answer, dialogueContainer, false);
        ((TextView) ret.findViewById(R.id.steward_answer_content)).setText(String.format(step.getTitle(), step.getName()));
        ret.setLayoutParams(params);
        return ret;
    }

    private View buildLoadingView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spacing * 5, spacing * 5);
        params.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);
        params.gravity = Gravity.CENTER;

        CircleProgressBar view = new CircleProgressBar(this);
        view.setLayoutParams(params);

        return view;
    }

    private View buildRetryView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);
        params.gravity = Gravity.CENTER;

        TextView view = new TextView(this);
        view.setTextColor(getResources().getColor(R.color.text_black_light));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_5));

        Spannable word = new SpannableString("噢！主人您的手机断网了。点击重试");
        // Characters 12 to 16 are the last four of the 16-character message. Only that tail is
        // colored and underlined as the clickable part.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 12, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.setSpan(new UnderlineSpan(), 12, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(word);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Returns the Step record itself, unlike findStep, which returns only its answer.
     */
    private Step findStepRecord(Flow question) {
        if (question == null) {
            return null;
        } else {
            for (final Step record : steps) {
                if (record.question == question) {
                    return record;
                }
            }
        }
        return null;
    }

    private void removeFromContainer(View view) {
        int index = dialogueContainer.indexOfChild(view);
        if (index != -1) {
            // Removes the view and everything after it, so the container always matches a prefix
            // of the conversation.
            dialogueContainer.removeViews(index, dialogueContainer.getChildCount() - index);
        }

        // LinkedBlockingQueue iterators are weakly consistent, so removing during this loop does
        // not throw. Any queued transition for the removed view, and every one queued after it, is
        // also dropped so that it never appears later.
        boolean found = index != -1;
        for (Transition transition : transitionQueue) {
            if (transition.view == view) {
                found = true;
            }
            if (found) {
                transitionQueue.remove(transition);
            }
        }
    }

    private void removeStepsAfter(Step step) {
        boolean found = false;
        Iterator<Step> it = steps.iterator();
        while (it.hasNext()) {
            // Keeps the matched step itself and removes only the entries after it. If the step is
            // absent, nothing is removed.
            if (step == it.next()) {
                found = true;
            } else if (found) {
                it.remove();
            }
        }
    }

    private void scrollToBottom() {
        // Posting lets the newly added child be laid out first, so getBottom reflects the new
        // height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, dialogueContainer.getBottom());
            }
        });
    }

    private void enqueueTransition(Transition transition) {
        transitionQueue.offer(transition);
        playNextTransition();
    }

    private void playNextTransition() {
        if (animating) {
            return;
        }
        Transition transition = transitionQueue.poll();
        // A transition whose view is already in the container is dropped and the next one is
        // polled. This prevents addView from throwing on a view that has a parent.
        while (transition != null && transition.view.getParent() != null) {
            transition = transitionQueue.poll();
        }
        if (transition == null || transition.view.getParent() != null) {
            return;
        }

        Animator animator = createAnimator(transition);
        // The view is added only after createAnimator has moved it off-screen or made it
        // transparent, so it never flashes at its final position.
        dialogueContainer.addView(transition.view);
        scrollToBottom();
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                   // Clearing the flag before recursing lets the next queued view start from
                   // within this end callback.
                   animating = false;
                    playNextTransition();
                }
            });
            animating = true;
            animator.start();
        }
    }

    private Animator createAnimator(Transition transition) {
        Animator ret = null;
        if (transition.type == Transition.Direction.left) {
            transition.view.setTranslationX(-screenWidth);
            ret = ObjectAnimator.ofFloat(transition.view, "translationX", 0);
        } else if (transition.type == Transition.Direction.right) {
            transition.view.setTranslationX(screenWidth);
            ret = ObjectAnimator.ofFloat(transition.view, "translationX", 0);
        } else if (transition.type == Transition.Direction.fade){
            transition.view.setAlpha(0);
            ret = ObjectAnimator.ofFloat(transition.view, "alpha", 1);
        }

        if (ret != null) {
            // Every transition waits 500 ms and then animates for 500 ms, so each queued view
            // appears about one second after the previous one.
            ret.setStartDelay(500);
            ret.setDuration(500);
            ret.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        return ret;
    }

    /**
     * Only questionView is always set. answer and answerView stay null until setStep runs for this
     * flow.
     */
    private class Step {
        public Flow question;
        public FlowStep answer;
        public View questionView;
        public View answerView;

        @Override
        public String toString() {
            return question.getName();
        }
    }

    private static class Transition {
        public enum Direction { left, right, fade }

        public View view;
        public Direction type;

        public Transition(View view, Direction type) {
            this.view = view;
            this.type = type;
        }
    }
}
