package com.prireno.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.hotel.HotelCommentActivity;
import com.selnoto.android.ui.hotel.HotelCommentPostActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotelCommentTest extends ShopTest {

    static TextView row(HotelCommentActivity comments, String content, int id) {
        RecyclerView list = ((RefreshRecyclerView) comments.findViewById(R.id.hotel_comment_list)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.common_comment_content);
            if (text != null && text.getText().toString().equals(content)) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    static boolean shows(HotelCommentActivity comments, String content) {
        return row(comments, content, R.id.common_comment_content) != null;
    }

    static boolean uploaded(RecyclerView photos, int i) {
        View frame = photos.getChildAt(i) == null ? null : photos.getChildAt(i).findViewById(R.id.frame);
        return frame != null && frame.getVisibility() == View.GONE;
    }

    @Test
    public void commentsAreReadAndOneIsPostedWithPhotos() throws Exception {
        JSONObject hotel = hotel("白天鹅宾馆");
        insert("comment", "{hotelId:" + hotel.getIntValue("id") + ",showName:'小李',content:'菜很好吃，服务也周到。',createTime:1700000000000,images:[]}");
        login("13900000031", "小赵");
        HotelDetailActivity detail = HotelTest.openDetail(hotel);
        detail.findViewById(R.id.hotel_detail_info_comment_layout).performClick();
        HotelCommentActivity comments = follow(detail, HotelCommentActivity.class);
        waitFor("the comment", () -> shows(comments, "菜很好吃，服务也周到。"));

        Shadows.shadowOf(comments).clickMenuItem(R.id.menu_comment);
        HotelCommentPostActivity post = follow(comments, HotelCommentPostActivity.class);
        ((EditText) post.findViewById(R.id.hotel_comment_post_text)).setText("场地很大，灯光漂亮，推荐给大家！");
        for (int grade : new int[]{R.id.hotel_comment_post_environment_grade, R.id.hotel_comment_post_food_grade, R.id.hotel_comment_post_service_grade}) {
            ((GradeProgressView) post.findViewById(grade)).setGrade(4);
        }
        RecyclerView photos = post.findViewById(R.id.hotel_comment_post_recycler);
        waitFor("the add tile", () -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.iv_add).performClick();
        ArrayList<Uri> picked = new ArrayList<>();
        for (String name : new String[]{"hall.jpg", "stage.jpg", "table.jpg"}) {
            File file = new File(RuntimeEnvironment.application.getCacheDir(), name);
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
            picked.add(Uri.fromFile(file));
        }
        Shadows.shadowOf(post).receiveResult(Shadows.shadowOf(post).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photoList", picked));
        waitFor("the uploads", () -> uploaded(photos, 0) && uploaded(photos, 1) && uploaded(photos, 2));

        post.findViewById(R.id.hotel_comment_post_commit).performClick();
        waitFor("the comment to be posted", post::isFinishing);
        JSONObject stored = AppServer.get().store.table("comment").first(c -> "场地很大，灯光漂亮，推荐给大家！".equals(c.getString("content")));
        assertEquals(3, stored.getJSONArray("images").size());
        for (int i = 0; i < 3; i++) {
            assertTrue(AppServer.get().store.uploads.containsKey(stored.getJSONArray("images").getJSONObject(i).getString("url")));
        }
    }

    @Test
    public void likingACommentCountsOnce() {
        JSONObject hotel = hotel("东方宾馆");
        JSONObject comment = insert("comment", "{hotelId:" + hotel.getIntValue("id") + ",showName:'小李',content:'布置很用心。',createTime:1700000000000,images:[],upCount:2}");
        login("13900000036", "小钱");
        HotelDetailActivity detail = HotelTest.openDetail(hotel);
        detail.findViewById(R.id.hotel_detail_info_comment_layout).performClick();
        HotelCommentActivity comments = follow(detail, HotelCommentActivity.class);
        waitFor("the comment", () -> shows(comments, "布置很用心。"));
        row(comments, "布置很用心。", R.id.common_comment_up).performClick();
        waitFor("the like", () -> "3".equals(row(comments, "布置很用心。", R.id.common_comment_up).getText().toString()));
        assertEquals(3, comment.getIntValue("upCount"));
    }
}
