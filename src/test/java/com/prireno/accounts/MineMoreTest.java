package com.prireno.accounts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.main.activity.CityActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalAboutActivity;
import com.selnoto.android.ui.personal.PersonalFeedbackActivity;
import com.selnoto.android.ui.personal.PersonalOtherActivity;
import com.selnoto.android.ui.personal.PersonalQuestionActivity;
import com.selnoto.android.ui.personal.PersonalRecommendActivity;
import com.selnoto.android.ui.react.activity.FriendsWeddingActivity;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.CityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MineMoreTest extends MineTest {

    @Test
    public void feedbackQuestionsAndTheUpdateCheck() {
        HomeActivity home = mineTab("13900000011");
        PersonalFeedbackActivity feedback = open(home, R.id.home_mine_feedback, PersonalFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.personal_feedback_content)).setText("选片页面打不开");
        feedback.findViewById(R.id.personal_feedback_submit).performClick();
        waitFor("the feedback", () -> feedback.isFinishing());
        JSONObject stored = store.table("feedback").first(f -> user.getIntValue("id") == f.getIntValue("cid"));
        assertEquals("选片页面打不开", stored.getString("content"));
        assertEquals("Android", stored.getString("source"));

        PersonalQuestionActivity questions = open(home, R.id.home_mine_q_a, PersonalQuestionActivity.class);
        assertTrue(((ListView) questions.findViewById(R.id.personal_question_list)).getAdapter().getCount() > 0);

        store.table("setting").get(1).put("version", "9.0.0");
        PersonalOtherActivity other = open(home, R.id.home_mine_other, PersonalOtherActivity.class);
        PersonalAboutActivity about = open(other, R.id.personal_other_about, PersonalAboutActivity.class);
        about.findViewById(R.id.personal_about_upgrade).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.update_version) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本号：9.0.0", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
        store.table("setting").get(1).put("version", "4.19.20");
    }

    @Test
    public void recommendShowsTheEarnings() {
        HomeActivity home = mineTab("13900000012");
        user.put("hddAccountId", 5);
        for (int money : new int[]{200, 300}) {
            store.table("referral").insert(new JSONObject().fluentPut("referrerId", 5).fluentPut("money", money).fluentPut("withdrawn", money == 300));
        }
        DalneLixApplicationLike.user.setHddAccountId(5);
        PersonalRecommendActivity recommend = open(home, R.id.home_mine_recommend, PersonalRecommendActivity.class);
        waitFor("the earnings", () -> "500".equals(((TextView) recommend.findViewById(R.id.personal_recommend_total)).getText().toString())
                && "200".equals(((TextView) recommend.findViewById(R.id.personal_recommend_count)).getText().toString())
                && recommend.findViewById(R.id.personal_recommend_notify).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ratingTheAppGivesItsPoints() {
        store.table("pointTask").insert(new JSONObject().fluentPut("task", "appComment").fluentPut("name", "评价APP").fluentPut("point", 30).fluentPut("limit", 1));
        HomeActivity home = mineTab("13900000013");
        waitFor("the rating tip", () -> home.findViewById(R.id.home_mine_grade_tip).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_mine_grade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the points", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("30积分"));
        assertEquals(30, store.table("pointHistory").first(h -> "appComment".equals(h.getString("task")) && h.getIntValue("cid") == user.getIntValue("id")).getIntValue("point"));
    }

    @Test
    public void friendsWeddingsUploadTheContacts() {
        HomeActivity home = mineTab("13900000014");
        contacts("花花", "13900000066");
        home.findViewById(R.id.home_mine_friends_wedding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_read_contacts).performClick();
        waitFor("the friends' weddings", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(follow(home, FriendsWeddingActivity.class).getIntent().getBooleanExtra("hasPermission", false));
        assertNotNull(store.table("customerRelation").first(r -> r.getIntValue("cid") == user.getIntValue("id") && "花花".equals(r.getString("name"))));
    }

    @Test
    public void picksACityFromTheShoppingTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_shopping_city).performClick();
        Intent request = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, request).setup().get();
        waitFor("the cities", () -> findText(cities.getWindow().getDecorView(), "杭州") != null);
        findText(cities.getWindow().getDecorView(), "杭州").performClick();
        waitFor("the pick", cities::isFinishing);
        Shadows.shadowOf(home).receiveResult(request, Shadows.shadowOf(cities).getResultCode(), Shadows.shadowOf(cities).getResultIntent());
        assertEquals("杭州", CityManager.getCityName());
    }

    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
