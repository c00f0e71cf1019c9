/*
 * Shows frequently asked questions read from an XML resource in an expandable list, and offers a
 * contact button. setupViews turns every question element into a Question object, hands the list
 * to QuestionExpandableListView, and wires a row click that toggles which group is open and
 * animates that row's answer view. When the animation ends, the list is refreshed. The contact
 * button opens a fixed web address through an ACTION_VIEW intent.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.model.Question;
import com.selnoto.android.widget.expandablelistview.ExpandAnswerAnimation;
import com.selnoto.android.ui.expandablelistview.QuestionExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalQuestionActivity extends BaseActivity3 implements View.OnClickListener {

    private QuestionExpandableListView questionList;
    private TextView contactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_question);
        setTitle("常见问题");
        setupViews();
    }

    private void setupViews() {
        questionList = (QuestionExpandableListView) findViewById(R.id.personal_question_list);
        List<Question> data = new ArrayList<Question>();
        XmlResourceParser parser = getResources().getXml(R.xml.questions);
        try {
            // Walks the pull parser one event at a time until the document ends. Only start tags
            // named question produce entries, and next() advances past every event type.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("question")) {
                        // Attribute 1 holds the question, attribute 0 the answer
                        Question question = new Question();
                        question.setQuestion(parser.getAttributeValue(1));
                        question.setAnswer(parser.getAttributeValue(0));
                        data.add(question);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the parser after both success and error.
            parser.close();
        }
        questionList.setData(data);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the open row collapses it by setting INVALID_POSITION, and tapping any
                // other row makes that row the open one. For example, with row 2 open, tapping 2
                // closes it and tapping 4 opens 4.
                if (questionList.getGroupPosition() == position) {
                    questionList.setGroupPosition(ExpandableListView.INVALID_POSITION);
                } else {
                    questionList.setGroupPosition(position);
                }
                // The answer view is looked up inside the tapped row view, so the animation runs
                // on that row only.
                View currentAnswerView = view.findViewById(R.id.personal_question_temp_answer);
                ExpandAnswerAnimation animation = new ExpandAnswerAnimation(currentAnswerView, questionList.getCurrentAnswer());
                animation.setAnimationListener(new AnswerAnimationListener());
                currentAnswerView.startAnimation(animation);

            }
        });
        contactButton = (TextView) findViewById(R.id.personal_question_click);
        contactButton.setOnClickListener(this);
    }

    /**
     * Only the end callback does any work: it refreshes the list after the answer animation
     * finishes.
     */
    private class AnswerAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            questionList.refresh();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * The switch handles only the contact button; clicks from other views do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_question_click:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://jq.qq.com/?_wv=1027&k=YOUR_GROUP_KEY"));
                startActivity(intent);
                break;
        }
    }
}
