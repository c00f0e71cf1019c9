package com.prireno.circle;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.circle.CircleMainFragment;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.common.mini.domain.MiniCircleAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CircleFeedTest extends CircleTestBase {

    static JSONObject post(JSONObject circle, JSONObject author, int albumId, String content) {
        JSONObject post = new JSONObject();
        post.put("circleId", circle.getIntValue("id"));
        post.put("cid", author.getIntValue("id"));
        post.put("circleAlbumId", albumId);
        post.put("content", content);
        post.put("imageFileName", "circlePost/a.jpg");
        post.put("createTime", System.currentTimeMillis());
        return table("circlePost").insert(post);
    }

    static CircleMainActivity open(JSONObject circle) {
        return Robolectric.buildActivity(CircleMainActivity.class,
                CircleMainActivity.buildCircleIntent(RuntimeEnvironment.application, circle.getIntValue("id"))).setup().get();
    }

    static int rows(CircleMainActivity main) {
        ListView list = ((RefreshListView) main.findViewById(R.id.unnameable_id)).getListView();
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void feedByAlbum() {
        JSONObject creator = customer("13900000621", "小王");
        JSONObject circle = circle(creator);
        JSONObject album = new JSONObject();
        album.put("circleId", circle.getIntValue("id"));
        album.put("name", "婚纱照");
        table("circleAlbum").insert(album);
        post(circle, creator, 0, "订好酒店了");
        post(circle, creator, album.getIntValue("id"), "试婚纱");
        loginWithCircles(creator);

        CircleMainActivity main = open(circle);
        assertEquals("小王 和 小红 的婚礼", text(main, R.id.circle_main_title));
        waitFor("both posts", () -> rows(main) == 2);
        MiniCircleAlbum selected = new MiniCircleAlbum();
        selected.setId(album.getIntValue("id"));
        selected.setName("婚纱照");
        ((CircleMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.circle_main_container)).onAlbumSelected(selected);
        waitFor("the album's post", () -> rows(main) == 1);
    }

    @Test
    public void memberRoles() {
        JSONObject creator = customer("13900000631", "老陈");
        JSONObject circle = circle(creator);
        JSONObject ghost = customer("13900000632", "路人");
        member(circle, ghost, "ghost", "幽灵");

        loginWithCircles(creator);
        CircleMainActivity byCreator = open(circle);
        assertEquals(View.VISIBLE, byCreator.findViewById(R.id.circle_main_head_invite).getVisibility());
        assertEquals(View.VISIBLE, byCreator.findViewById(R.id.circle_main_menu_album).getVisibility());
        // the creator deletes the circle and cannot leave it
        ((CircleMainFragment) byCreator.getSupportFragmentManager().findFragmentById(R.id.circle_main_container)).exitCircle();
        settle();
        assertEquals(circle.getIntValue("id"), CircleManager.getInstance().getCurrentCircle().getId());

        loginWithCircles(ghost);
        CircleMainActivity byGhost = open(circle);
        assertEquals(View.GONE, byGhost.findViewById(R.id.circle_main_menu).getVisibility());
        assertEquals(View.GONE, byGhost.findViewById(R.id.circle_main_head_invite).getVisibility());
        assertEquals(View.GONE, byGhost.findViewById(R.id.circle_main_menu_album).getVisibility());
        // a ghost leaves the demo circle by going back, and lands on the welcome page
        byGhost.onBackPressed();
        waitFor("the welcome page", () -> byGhost.findViewById(R.id.circle_welcome_join) != null);
        assertEquals(true, table("circleMember").first(m -> m.getIntValue("cid") == ghost.getIntValue("id")).getBooleanValue("deleted"));
    }
}
