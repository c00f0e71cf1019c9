/*
 * Runs a scripted question-and-answer dialogue in a scrolling list. Questions arrive through the
 * view-interface methods, starting with the session's first question, and each is drawn as a
 * left-leaning card with selectable options; chosen options appear as right-aligned answer
 * bubbles. Every view added to the dialogue goes through one animation queue, so items slide or
 * fade in one at a time and the list scrolls to follow. A list of question/answer records mirrors
 * the on-screen order, and re-showing or re-answering an earlier question cuts off both the views
 * and the records below it. Actions that need a signed-in user wait until the login screen
 * returns.
 */
package com.selnoto.android.activity.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.selnoto.android.logic.StewardSession;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.util.ConsultInfoBuilder;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.Option;
import com.selnoto.android.component.Question;
import com.selnoto.android.component.StewardView;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class StewardActivity extends BaseActivity implements StewardView {
    /**
     * Request code that onActivityResult matches to resume the action that required login.
     */
    private static final int REQUEST_LOGIN = 0;
    private StewardSession session;
    private ScrollView scrollView;
    private LinearLayout dialogueLayout;
    private TextView countView;
    private int spacing;
    /**
     * Transitions waiting to be attached and animated. Only the head is processed, and only while
     * animating is false, so entries appear strictly one after another.
     */
    private Queue<PendingTransition> animationQueue;
    /**
     * True from the start of an animation until its end listener runs; it stops processQueue from
     * starting a second animation.
     */
    private boolean animating;
    private int screenWidth;
    /**
     * One record per shown question, in display order. removeRecord and collectAnswers depend on
     * this order matching the views in dialogueLayout.
     */
    private List<QaPair> records;
    private View loadingView;
    private View retryView;
    /**
     * Action deferred by requireLogin until the login screen returns OK; it is cleared after it
     * runs.
     */
    private ActionCallback pendingLoginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_steward);
        setTitle("结婚管家");
        initViews();
        // The first question is shown before anything else, and addQuestion still checks its
        // condition.
        addQuestion(session.getFirstQuestion());
        // When the user is already logged in, the callback below may leave this screen at once: if
        // client.b() is non-null, startCustomerService(null) opens customer service and finishes
        // this activity. The failure callback does nothing, so the dialogue stays.
        if (DalneLixApplicationLike.isLogin()) {
            final a_2 client = a_2.a(this);
            client.a(ConsultInfoBuilder.build(DalneLixApplicationLike.user, ServiceSource.steward), new r() {
                @Override
                public void a() {
                    if (client.b() != null) {
                        startCustomerService(null);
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
        switch (requestCode) {
            case REQUEST_LOGIN: {
                // Any other result, such as a cancelled login, leaves the callback stored until
                // the next requireLogin call replaces it.
                if (resultCode == Activity.RESULT_OK && pendingLoginCallback != null) {
                    pendingLoginCallback.run();
                    pendingLoginCallback = null;
                }
            }
            break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.iv_call: {
                new PhoneCallDialog(this).show();
            }
            break;
        }
    }

    private void initViews() {
        session = new StewardSession();
        records = new LinkedList<>();
        // Base unit for all margins below: 8dp, so 2x is 16dp and 4x is 32dp.
        spacing = DensityUtil.dp2px(this, 8.0F);
        animationQueue = new LinkedBlockingQueue<>();
        animating = false;
        // Used as the off-screen start offset for slide-in animations.
        screenWidth = DensityUtil.getScreenWidth(this);
        scrollView = (ScrollView) $(R.id.tool_steward_scrollView);
        dialogueLayout = (LinearLayout) $(R.id.tool_steward_dialogue);

        countView = (TextView) $(R.id.tv_count);

        // Displayed consultation count is derived from the current time
        Date now = new Date();
        long nowMillis = now.getTime();
        // The value is linear in milliseconds, so the shown count rises steadily with time; %.0f
        // below rounds it to a whole number.
        double consultCount = nowMillis * 4.671e-07 - 683865;


        countView.setText(String.format("已有%.0f人咨询", consultCount));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void addQuestion(Question q) {
        // A question whose condition is not met is silently skipped; showQuestion itself applies
        // no condition.
        if (q != null && (q.getCondition() == null || q.getCondition().isMet(this))) {
            showQuestion(q);
        }
    }

    @Override
    public void showQuestion(Question q) {
        if (q != null) {
            View view = createQuestionView(q);
            // Re-showing a question already on screen removes its old view and everything below
            // it, so the dialogue rewinds to that point.
            QaPair record = findRecord(q);
            if (record != null) {
                removeView(record.questionView);
                removeRecord(record);
                records.remove(record);
                record.answer = null;
                record.answerView = null;
            } else {
                record = new QaPair();
            }
            record.question = q;
            record.questionView = view;
            records.add(record);
            // Questions slide in from the left. The show listener fires right after queuing, so
            // the animation may not have run yet.
            enqueue(new PendingTransition(view, PendingTransition.Direction.left));
            if (q.getOnShowListener() != null) q.getOnShowListener().onShow(this);
        }
    }

    @Override
    public void showAnswer(Option option) {
        if (option != null) {
            View view = createAnswerView(option);
            // Answers attach to their question's record; an option whose question has no record
            // produces no view.
            QaPair record = findRecord(option.getQuestion());
            if (record != null) {
                // Changing an earlier answer removes the old answer and every view and record
                // after it, so later questions must be shown again.
                if (record.answerView != null) {
                    removeView(record.answerView);
                    removeRecord(record);
                }
                record.answer = option;
                record.answerView = view;
                enqueue(new PendingTransition(view, PendingTransition.Direction.right));
            }
        }
    }

    @Override
    public void removeQuestion(Question q) {
        QaPair record = findRecord(q);
        if (record != null) {
            removeView(record.questionView);
            removeRecord(record);
        }
    }

    @Override
    public void showLoading() {
        // A single spinner is reused. Removing it first lets processQueue, which only attaches
        // views without a parent, move it to the bottom.
        if (loadingView == null) loadingView = createLoadingView();
        loadingView.setVisibility(View.VISIBLE);
        dialogueLayout.removeView(loadingView);
        enqueue(new PendingTransition(loadingView, PendingTransition.Direction.fade));
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            dialogueLayout.removeView(loadingView);
        }
    }

    @Override
    public void showRetry(final RetryCallback callback) {
        if (retryView == null) retryView = createRetryView();
        // The listener is replaced on every call, so a tap runs the most recent callback.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetry();
            }
        });
        if (dialogueLayout.indexOfChild(retryView) == -1)
            enqueue(new PendingTransition(retryView, PendingTransition.Direction.fade));
    }

    @Override
    public void hideRetry() {
        if (retryView != null) {
            dialogueLayout.removeView(retryView);
            for (PendingTransition transition : animationQueue) {
                if (transition.view == retryView) {
                    animationQueue.remove(transition);
                }
            }
        }
    }

    @Override
    public void requireLogin(ActionCallback callback) {
        if (DalneLixApplicationLike.isLogin()) {
            // Logged-in users run the action immediately; otherwise it waits for onActivityResult.
            callback.run();
        } else {
            pendingLoginCallback = callback;
            LoginActivity.startForResult(this, null, REQUEST_LOGIN);
        }
    }

    @Override
    public Option findAnswer(Question question) {
        // Records are matched by identity. The method returns null both for an unknown question
        // and for one not yet answered.
        if (!records.isEmpty()) {
            for (QaPair record : records) {
                if (record.question == question) {
                    return record.answer;
                }
            }
        }
        return null;
    }

    @Override
    public Object collectAnswers() {
        // Folds answers in dialogue order: each collector receives the result so far, starting
        // from null, and returns the new one. The result stays null when no answer has a
        // collector.
        Object result = null;
        for (QaPair record : records) {
            if (record.answer != null && record.answer.getCollector() != null) {
                result = record.answer.getCollector().collect(result, record.answer);
            }
        }
        return result;
    }

    @Override
    public void startCustomerService(HashMap<String, String> meiqiaPrivateInfo) {
        CustomerServiceActivity.start(this, ServiceSource.steward, meiqiaPrivateInfo, false);
        finish();
    }

    private View createQuestionView(Question q) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Question cards get 16dp on the left and 32dp on the right, which leans them opposite to
        // answers.
        lp.setMargins(spacing * 2, spacing * 2, spacing * 4, spacing * 2);
        View view;
        // A view factory replaces the whole default layout, so title, description and options are
        // not rendered for such questions.
        if (q.getViewFactory() != null) {
            view = q.getViewFactory().createView(this);
        } else {
            view = getLayoutInflater().inflate(R.layout.steward_question, dialogueLayout, false);
            TextView title = (TextView) view.findViewById(R.id.steward_question_title);
            TextView desc = (TextView) view.findViewById(R.id.steward_question_description);
            final TableLayout optionsTable = (TableLayout) view.findViewById(R.id.steward_question_options);
            title.setText(q.getTitle());
            optionsTable.setStretchAllColumns(true);

            // The divider checks only for null, while the description below is also hidden when
            // its text is empty.
            view.findViewById(R.id.steward_question_line).setVisibility(q.getOptions() != null || q.getDescription() != null ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(q.getDescription())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(q.getDescription());
            }

            if (q.getOptions() == null || q.getOptions().length == 0) {
                optionsTable.setVisibility(View.GONE);
            } else {
                optionsTable.setVisibility(View.VISIBLE);
                TableLayout.LayoutParams trLp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trLp.bottomMargin = spacing;
                // Options fill rows left to right. For example, 5 options in 2 columns give
                // (5+2-1)/2 = 3 rows holding indexes 0-1, 2-3 and 4, and the inner loop stops at
                // the array end.
                int rows = (q.getOptions().length + q.getColumnCount() - 1) / q.getColumnCount();
                for (int row = 0; row < rows; row++) {
                    TableRow tableRow = new TableRow(this);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);
                    optionsTable.addView(tableRow, trLp);
                    for (int column = 0; column < q.getColumnCount() && q.getColumnCount() * row + column < q.getOptions().length; column++) {
                        final Option option = q.getOptions()[q.getColumnCount() * row + column];
                        final View optionView = getLayoutInflater().inflate(R.layout.steward_option, tableRow, false);
                        // Every option after the first in a row gets an extra spacing on its left
                        // as a gap.
                        if (column != 0) {
                            ((ViewGroup.MarginLayoutParams) optionView.getLayoutParams()).leftMargin += spacing;
                        }
                        optionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unchecks every option in the table before checking this one,
                                // giving a single selection per question.
                                ViewUtils.clearChecked(optionsTable);
                                ViewUtils.setChecked(optionView);
                                if (option.getOnSelectListener() != null) option.getOnSelectListener().onSelect(StewardActivity.this, option);
                            }
                        });
                        CheckedTextView optionText = (CheckedTextView) optionView.findViewById(R.id.steward_option_text);
                        optionText.setText(option.getText());
                        tableRow.addView(optionView);
                    }
                }
            }
        }
        view.setLayoutParams(lp);
        return view;
    }

    private View createAnswerView(Option option) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Mirror of the question margins, 32dp left and 16dp right, with right gravity so answers
        // sit at the right edge.
        lp.setMargins(spacing * 4, 0, spacing * 2, spacing * 2);
        lp.gravity = Gravity.RIGHT;
        View view = getLayoutInflater().inflate(R.layout.steward_answer, dialogueLayout, false);
        TextView content = (TextView) view.findViewById(R.id.steward_answer_content);
        // The option's format string must consume the text, for example through a %s;
        // String.format ignores extra arguments.
        content.setText(String.format(option.getFormat(), option.getText()));
        view.setLayoutParams(lp);
        return view;
    }

    private View createLoadingView() {
        // A 40dp square spinner centred in the list.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacing * 5, spacing * 5);
        lp.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);
        lp.gravity = Gravity.CENTER;
        CircleProgressBar loadingView = new CircleProgressBar(this);
        loadingView.setLayoutParams(lp);
        return loadingView;
    }

    private View createRetryView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);
        lp.gravity = Gravity.CENTER;
        TextView retryView = new TextView(this);
        retryView.setTextColor(getResources().getColor(R.color.text_black_light));
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_5));
        Spannable text = new SpannableString("噢！主人您的手机断网了。点击重试");
        // Offsets 12 to 16 cover the last four characters, the tap-to-retry phrase, and must
        // change if the text does.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 12, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new UnderlineSpan(), 12, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        retryView.setText(text);
        retryView.setLayoutParams(lp);
        return retryView;
    }

    private QaPair findRecord(Question q) {
        if (q != null) {
            for (QaPair record : records) {
                // Identity comparison, so only the same Question instance matches.
                if (record.question == q) {
                    return record;
                }
            }
        }
        return null;
    }

    // Removes the view together with everything shown below it, and drops it from the pending animations
    private void removeView(View view) {
        // Cuts the layout from this view to the end, which keeps the on-screen dialogue in step
        // with removeRecord.
        int index = dialogueLayout.indexOfChild(view);
        if (index != -1) {
            dialogueLayout.removeViews(index, dialogueLayout.getChildCount() - index);
        }
        boolean found = index != -1;
        for (PendingTransition transition : animationQueue) {
            if (transition.view == view) {
                found = true;
            }
            if (found) {
                animationQueue.remove(transition);
            }
        }
    }

    // Drops every record that comes after the given one
    private void removeRecord(QaPair record) {
        // Becomes true once the given record is passed; the record itself is kept.
        boolean neverMind = false;
        Iterator<QaPair> iterator = records.iterator();
        while (iterator.hasNext()) {
            QaPair check = iterator.next();
            if (record == check) {
                neverMind = true;
            } else if (neverMind) {
                iterator.remove();
            }
        }
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the newly added child is laid out and dialogueLayout's
        // bottom includes it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, dialogueLayout.getBottom());
            }
        });
    }

    private void enqueue(PendingTransition transition) {
        // Offers first, then tries to process. If an animation is running, its end listener picks
        // this entry up later.
        animationQueue.offer(transition);
        processQueue();
    }

    private void processQueue() {
        if (animating) return;
        PendingTransition transition = animationQueue.poll();
        // A transition whose view already has a parent is dropped, and the next one is polled.
        while (transition != null && transition.view.getParent() != null) {
            transition = animationQueue.poll();
        }
        if (transition != null && transition.view.getParent() == null) {
            Animator animator = createAnimator(transition);
            // The view is attached before its animator starts, already offset or made transparent
            // by createAnimator, so it stays hidden during the start delay.
            dialogueLayout.addView(transition.view);
            scrollToBottom();
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        processQueue();
                    }
                });
                animating = true;
                animator.start();
            }
        }
    }

    private Animator createAnimator(PendingTransition transition) {
        Animator animator = null;
        switch (transition.direction) {
            case left: {
                // Starts one full screen width to the left and animates back to 0.
                transition.view.setTranslationX(-screenWidth);
                animator = ObjectAnimator.ofFloat(transition.view, "translationX", 0);
            }
            break;
            case right: {
                transition.view.setTranslationX(screenWidth);
                animator = ObjectAnimator.ofFloat(transition.view, "translationX", 0);
            }
            break;
            case fade: {
                transition.view.setAlpha(0);
                animator = ObjectAnimator.ofFloat(transition.view, "alpha", 1);
            }
            break;
        }
        // Each item waits 500ms and then animates for 500ms, so consecutive items appear about a
        // second apart.
        animator.setStartDelay(500);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * A view plus how it should enter: left is used for questions, right for answers, and fade for
     * the loading and retry views.
     */
    private static class PendingTransition {
        public View view;
        public Direction direction;

        public PendingTransition(View view, Direction direction) {
            this.view = view;
            this.direction = direction;
        }

        public enum Direction {
            left, right, fade
        }
    }

    /**
     * Links a question to its chosen option and to the views showing both; the answer fields stay
     * null until showAnswer runs.
     */
    private class QaPair {
        public Question question;
        public Option answer;
        public View questionView;
        public View answerView;

        @Override
        public String toString() {
            return question.getTitle();
        }
    }
}
