package com.prireno.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.photography.PhotographyTeamCommentPostActivity;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

public class TeamCommentTest extends PhotoTestBase {

    @Test
    public void ratingTheTeamPostsTheCommentWithItsPhoto() throws Exception {
        login();
        JSONObject team = insert("photoTeam", "{photographerLevel:'Fellow',photographer:{name:'阿光',headImgFileName:'p.jpg'}}");
        MiniPhotoTeam photoTeam = JSON.parseObject(team.toJSONString(), MiniPhotoTeam.class);
        PhotographyTeamCommentPostActivity post = Robolectric.buildActivity(PhotographyTeamCommentPostActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyTeamCommentPostActivity.class)
                        .putExtra("photoTeam", photoTeam).putExtra("followOrderId", 9)).setup().get();
        for (int id : new int[]{R.id.photography_team_comment_post_photo_grade, R.id.photography_team_comment_post_model_grade,
                R.id.photography_team_comment_post_service_grade}) {
            ((GradeProgressView) post.findViewById(id)).setGrade(5);
        }
        ((EditText) post.findViewById(R.id.photography_team_comment_post_text)).setText("拍得很好，摄影师非常耐心细致");

        RecyclerView photos = post.findViewById(R.id.photography_team_comment_post_recycler);
        waitFor("the add tile", () -> photos.getChildCount() > 0);
        photos.getChildAt(0).performClick();
        Intent pick = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        File file = new File(RuntimeEnvironment.application.getCacheDir(), "shoot.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photoList", picked));
        int uploads = AppServer.get().store.uploads.size();
        waitFor("the upload", () -> AppServer.get().store.uploads.size() > uploads);
        waitFor("the photo marked uploaded", () -> photos.getChildCount() > 1 && photos.getChildAt(0).findViewById(R.id.frame).getVisibility() == View.GONE);

        post.findViewById(R.id.photography_team_comment_post_commit).performClick();
        waitFor("the comment", () -> table("photoTeamComment").first(c -> c.getIntValue("teamId") == team.getIntValue("id")) != null);
        JSONObject comment = table("photoTeamComment").first(c -> c.getIntValue("teamId") == team.getIntValue("id"));
        String key = comment.getJSONArray("images").getJSONObject(0).getString("url");
        assertTrue(AppServer.get().store.uploads.get(key).length > 0);
        assertEquals("拍得很好，摄影师非常耐心细致", comment.getString("content"));
    }

    @Test
    public void theStarsTappedStayWhenTheScreenIsRebuiltFromItsSavedState() {
        login();
        JSONObject team = insert("photoTeam", "{photographerLevel:'Fellow',photographer:{name:'阿明',headImgFileName:'p.jpg'}}");
        Intent open = new Intent(RuntimeEnvironment.application, PhotographyTeamCommentPostActivity.class)
                .putExtra("photoTeam", JSON.parseObject(team.toJSONString(), MiniPhotoTeam.class)).putExtra("followOrderId", 9);
        ActivityController<PhotographyTeamCommentPostActivity> first = Robolectric.buildActivity(PhotographyTeamCommentPostActivity.class, open).setup();
        for (int id : new int[]{R.id.photography_team_comment_post_photo_grade, R.id.photography_team_comment_post_model_grade,
                R.id.photography_team_comment_post_service_grade}) {
            // a tap on the fourth of the five stars
            GradeProgressView stars = first.get().findViewById(id);
            stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
            stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        }
        ((EditText) first.get().findViewById(R.id.photography_team_comment_post_text)).setText("化妆师很用心，照片也很自然");

        // the app is ended in the background, and the screen is rebuilt from its parcelled state
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(PhotographyTeamCommentPostActivity.class.getClassLoader());
        parcel.recycle();
        PhotographyTeamCommentPostActivity post = Robolectric.buildActivity(PhotographyTeamCommentPostActivity.class, open).setup(restored).get();

        post.findViewById(R.id.photography_team_comment_post_commit).performClick();
        waitFor("the comment", () -> table("photoTeamComment").first(c -> c.getIntValue("teamId") == team.getIntValue("id")) != null);
        JSONObject comment = table("photoTeamComment").first(c -> c.getIntValue("teamId") == team.getIntValue("id"));
        assertEquals("good good good", comment.getString("photoRating") + " " + comment.getString("modelRating") + " " + comment.getString("serviceRating"));
    }
}
