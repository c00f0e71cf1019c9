/*
 * Shows a list of questions in which only the row at groupPosition has its answer expanded under
 * the question, and -1 means no row is expanded. setData installs a fresh adapter and must come
 * before refresh, which re-binds the rows after groupPosition changes. getView sizes each answer
 * to its measured text height and hides collapsed answers with a negative bottom margin, the same
 * convention ExpandAnswerAnimation reads to pick its direction. The expanded row's answer view is
 * exposed through getCurrentAnswer.
 */
package com.selnoto.android.widget.expandablelistview;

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

public class QuestionExpandableListView extends ListView {
	private Context context;
	private LayoutInflater inflater;
	private List<Question> questions = new ArrayList<Question>();
	private QuestionAdapter adapter;
	/**
	 * Answer view of the expanded row as last bound by getView. It is null when no row is expanded
	 * or when that view has been recycled for another row.
	 */
	private View currentAnswer = null;
	private int groupPosition;
	public QuestionExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupPosition = -1;
	}
	
	public void setData(List<Question> questions) {
		this.questions = questions;
		adapter = new QuestionAdapter();
		this.setAdapter(adapter);
	}
	
	public int getGroupPosition() {
		return groupPosition;
	}
	
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
		// Clearing the group drops the stored answer at once, before any re-bind.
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
	
	private class QuestionAdapter extends BaseAdapter {
		private int width = 0;
		private float density = 0;
		
		/**
		 * Screen width and density are read once per adapter and give the width used to measure
		 * answer text.
		 */
		public QuestionAdapter()
		{
			DisplayMetrics dis = context.getResources().getDisplayMetrics();
			width = dis.widthPixels;
			density = dis.density;
		}
		
		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return getQuestion(position);
		}
		
		public String getQuestion(int position) {
			return questions.get(position).getQuestion();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionViewHolder holder;
			View v = convertView;
			if (v == null)
			{
				holder = new QuestionViewHolder();
				v = inflater.inflate(R.layout.personal_question_temp, null);
				holder.questionView = (TextView)v.findViewById(R.id.personal_question_temp_question);
				v.setTag(holder);
			}
			else
			{
				holder = (QuestionViewHolder) v.getTag();
			}
			holder.questionView.setText(questions.get(position).getQuestion());
			// The expanded row shows an up arrow and every other row a down arrow.
			if (groupPosition == position)
			{
				ViewUtils.setRightDrawable(holder.questionView, R.drawable.arrow_up_pink);
			}
			else
			{
				ViewUtils.setRightDrawable(holder.questionView, R.drawable.arrow_down_pink);
			}
			
			TextView answerView =  (TextView)v.findViewById(R.id.personal_question_temp_answer);
			answerView.setText(questions.get(position).getAnswer());
			// Example: 1080 px wide at density 3 gives an exact width of 1050 px. A height spec of
			// 0 is UNSPECIFIED, so the text wraps at that width and reports its full height.
			answerView.measure(MeasureSpec.makeMeasureSpec((int)(width - 10 * density), MeasureSpec.EXACTLY), 0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerView.getLayoutParams();
			params.height = answerView.getMeasuredHeight();
			
			// Collapsed answers are hidden by pulling them up with a negative bottom margin
			if (groupPosition == position)
			{
				params.bottomMargin = 0;
				answerView.setVisibility(View.VISIBLE);
				currentAnswer = answerView;
			}
			else
			{
				// Example: a 200 px answer gets a -200 margin, so it takes no room.
				params.bottomMargin = -params.height;
				answerView.setVisibility(View.GONE);
				// A recycled view that held the expanded answer now shows another row, so the
				// reference is dropped.
				if (currentAnswer == answerView) {
					currentAnswer = null;
				}
			}
			
			return v;
		}
		
	}
	
	private class QuestionViewHolder
	{
		TextView questionView;
	}
}
