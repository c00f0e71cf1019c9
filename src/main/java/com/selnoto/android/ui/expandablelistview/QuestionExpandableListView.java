/*
 * Lists questions one per row, showing the question with an up or down arrow and its answer below;
 * one row is open at a time. groupPosition holds the open row, or -1 for none. The caller sets it
 * and calls refresh; getView then shows that row's answer, records it as currentAnswer and hides
 * the others. setData replaces the questions and installs a new adapter, so it must run before
 * refresh.
 */
package com.selnoto.android.ui.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示问题与答案的ExpandableListView
 */
public class QuestionExpandableListView extends ListView {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the open question, or -1 for none.
     */
    private int groupPosition;
    private List<Question> questions = new ArrayList<Question>();
    private View currentAnswer = null;
    private QuestionAdapter adapter;

    public QuestionExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupPosition = -1;
    }

    public void setData(List<Question> questions) {
        this.questions = questions;
        this.adapter = new QuestionAdapter();
        this.setAdapter(adapter);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * Setting -1 also forgets currentAnswer; other values leave it unchanged until the next draw.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
        if (groupPosition == -1) {
            currentAnswer = null;
        }
    }

    public View getCurrentAnswer() {
        return currentAnswer;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class QuestionHolder {
        TextView questionView;
    }

    private class QuestionAdapter extends BaseAdapter {
        private int screenWidth = 0;
        private float density = 0;

        public QuestionAdapter() {
            super();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            density = dm.density;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectedQuestion(position);
        }

        /**
         * Returns the question text, not the Question object.
         */
        public String getSelectedQuestion(int position) {
            return questions.get(position).getQuestion();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QuestionHolder holder;
            if (convertView == null) {
                holder = new QuestionHolder();
                convertView = inflater.inflate(R.layout.personal_question_temp, null);
                holder.questionView = (TextView) convertView.findViewById(R.id.personal_question_temp_question);
                convertView.setTag(holder);
            } else {
                holder = (QuestionHolder) convertView.getTag();
            }
            holder.questionView.setText(questions.get(position).getQuestion());
            if (groupPosition == position) {
                ViewUtils.setTextViewDrawable(holder.questionView, R.drawable.arrow_up_pink);
            } else {
                ViewUtils.setTextViewDrawable(holder.questionView, R.drawable.arrow_down_pink);
            }
            // The answer view is looked up on every bind because the holder caches only the
            // question view.
            final TextView answerView = (TextView) convertView.findViewById(R.id.personal_question_temp_answer);
            answerView.setText(questions.get(position).getAnswer());
            // Measures at an exact width of the screen less 10 dp (1080 px at density 3 gives 1050
            // px) with unspecified height, so the measured height includes every wrapped line of
            // the answer.
            answerView.measure(
                    View.MeasureSpec.makeMeasureSpec((int) (screenWidth - 10 * density),
                            View.MeasureSpec.EXACTLY), 0);
            LinearLayout.LayoutParams answerLp = (LinearLayout.LayoutParams) answerView.getLayoutParams();
            answerLp.height = answerView.getMeasuredHeight();
            // Open row: bottom margin 0, visible, and recorded as currentAnswer. Closed rows: a
            // bottom margin of minus their height and gone.
            if (groupPosition == position) {
                answerLp.bottomMargin = 0;
                answerView.setVisibility(View.VISIBLE);
                currentAnswer = answerView;
            } else {
                answerLp.bottomMargin = -answerLp.height;
                answerView.setVisibility(View.GONE);
                // A recycled row can hold the view recorded for the previously open question. Once
                // it is drawn closed it is no longer the open answer, so the record is cleared.
                if (currentAnswer == answerView) {
                    currentAnswer = null;
                }
            }
            return convertView;
        }
    }
}
