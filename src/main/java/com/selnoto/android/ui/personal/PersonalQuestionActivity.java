/*
 * Shows a list of questions and answers read from an XML resource, plus a link that opens a fixed
 * web page. loadQuestions walks the parser into Question objects and hands them to the expandable
 * list. Tapping a row toggles which group is expanded and plays an expand animation on that row's
 * temporary answer view. When the animation ends, the list is refreshed.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.model.Question;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.expandablelistview.ExpandAnswerAnimation;
import com.selnoto.android.widget.expandablelistview.QuestionExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalQuestionActivity extends ToolbarActivity implements View.OnClickListener {

    private QuestionExpandableListView questionList;
    private TextView groupJoinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_question);
        setTitle("常见问题");
        loadQuestions();
    }

    /**
     * Also binds the list and link views, so it must run after setContentView.
     */
    private void loadQuestions() {
        questionList = (QuestionExpandableListView) findViewById(R.id.personal_question_list);
        List<Question> questions = new ArrayList<>();
        XmlResourceParser xmlParser = getResources().getXml(R.xml.questions);
        try {
            // Advances one parser event at a time until END_DOCUMENT. Only start tags named
            // question produce entries; every other tag is skipped.
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equals("question")) {
                        Question question = new Question();
                        // Attributes are read by position rather than by name: index 1 becomes the
                        // question and index 0 the answer, so attribute order in the resource
                        // decides which is which.
                        question.setQuestion(xmlParser.getAttributeValue(1));
                        question.setAnswer(xmlParser.getAttributeValue(0));
                        questions.add(question);
                    }
                }
                xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xmlParser.close();
        }

        questionList.setData(questions);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle rule, with -1 meaning nothing is expanded. With group 2 open, tapping 2
                // gives -1 and tapping 3 gives 3.
                if (questionList.getGroupPosition() == position) {
                    questionList.setGroupPosition(-1);
                } else {
                    questionList.setGroupPosition(position);
                }

                // 回答动画
                View tempAnswerView = view.findViewById(R.id.personal_question_temp_answer);
                // Built after the group position changes, so getCurrentAnswer reflects the new
                // selection.
                ExpandAnswerAnimation answerAnimation = new ExpandAnswerAnimation(tempAnswerView, questionList.getCurrentAnswer());
                answerAnimation.setAnimationListener(new QuestionAnimationListener());
                tempAnswerView.startAnimation(answerAnimation);
            }
        });

        groupJoinView = (TextView) findViewById(R.id.personal_question_click);
        groupJoinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity itself is the listener, so the id check keeps other views from opening the
        // page.
        if (v.getId() == R.id.personal_question_click) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The page is opened through a generic VIEW intent, so any app that handles the link
            // may receive it.
            Uri url = Uri.parse("http://jq.qq.com/?_wv=1027&k=GROUP_KEY");
            intent.setData(url);
            startActivity(intent);
        }
    }

    private class QuestionAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The list is redrawn only after the animation finishes; start and repeat need no
            // action.
            questionList.refresh();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
