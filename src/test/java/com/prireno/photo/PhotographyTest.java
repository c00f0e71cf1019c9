package com.prireno.photo;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.prireno.R;
import com.selnoto.android.activity.photography.PhotographyCustomizePreActivity;
import com.selnoto.android.ui.photography.PhotographyListActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.react.activity.FriendsWeddingActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.widget.RefreshStreamRecyclerView;
import com.selnoto.common.mini.domain.MiniCity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhotographyTest extends PhotoTestBase {

    @Test
    public void homeShowsItsSectionsAndOpensTheListTabs() {
        insert("adSetting", "{position:'app_photo_banner',imageUrl:'http://img/b.jpg',content:''}");
        insert("photoGuestWorks", "{year:2026,month:5,issueNumber:1,imageCount:3,coverImgFileName:'g.jpg'}");
        insert("photoSpecialAlbum", "{name:'森系专辑',summary:'林间的光',coverImgFileName:'a.jpg'}");
        insert("photoScenic", "{name:'海边栈道',coverImageFileName:'s.jpg'}");
        insert("photoTeam", "{city:'上海',photographerLevel:'Fellow',coverImgFileName:'t.jpg',photographer:{name:'阿光',headImgFileName:'p.jpg'},servicePrice:3999}");
        insert("photoTag", "{name:'复古'}");
        PhotographyMainActivity main = Robolectric.buildActivity(PhotographyMainActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyMainActivity.class).putExtra("source", 1)).setup().get();
        waitFor("the album", () -> shows(main, "森系专辑"));
        waitFor("the scenic spot", () -> shows(main, "海边栈道"));
        waitFor("the guest work", () -> shows(main, "5月"));
        waitFor("the photographer levels", () -> shows(main, "艺术 × 细节"));
        main.findViewById(R.id.tv_photographer).performClick();
        PhotographyListActivity list = follow(main, PhotographyListActivity.class);
        waitFor("the album tab", () -> shows(list, "森系专辑"));
        waitFor("the team tab", () -> shows(list, "阿光"));
        waitFor("the scenic tab", () -> shows(list, "海边栈道"));
        waitFor("the lists' ends", () -> shows(list, "已全部加载完成") && !shows(list, "正在加载"));
        assertFalse(shows(list, "加载失败"));
    }

    @Test
    public void aScannedCustomizeCodeOpensItsLoadingScreen() {
        int scenic = insert("photoScenic", "{name:'海边栈道',photoRange:{},images:[]}").getIntValue("id");
        PhotographyCustomizePreActivity pre = Robolectric.buildActivity(PhotographyCustomizePreActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wedding://photo/customize?tlevel=Associate&sid=" + scenic))).setup().get();
        assertEquals("预定", ((TextView) pre.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void theTagFilterNarrowsThePhotoStream() {
        insert("photoTag", "{name:'风格',tags:[{id:7,name:'复古'},{id:8,name:'森系'}]}");
        String team = "photoTeam:{photographer:{name:'阿光'}},width:4,height:3";
        insert("photoImageCloud", "{fileName:'a.jpg',photoTags:['复古']," + team + "}");
        insert("photoImageCloud", "{fileName:'b.jpg',photoTags:['森系']," + team + "}");
        PhotographyMainActivity main = Robolectric.buildActivity(PhotographyMainActivity.class).setup().get();
        RecyclerView photos = ((RefreshStreamRecyclerView) main.findViewById(R.id.rv_select_photo)).getRecyclerView();
        waitFor("the photos", () -> photos.getAdapter().getItemCount() >= 2);
        int all = photos.getAdapter().getItemCount();
        main.findViewById(R.id.tv_filter).performClick();
        waitFor("the filter", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复古") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, "复古");
        click(dialog, "确定");
        waitFor("the filtered photos", () -> photos.getAdapter().getItemCount() == all - 1);
    }

    @Test
    public void aTagWithNoPhotosEmptiesTheShownStream() {
        insert("photoTag", "{name:'场景',tags:[{id:9,name:'海岛'}]}");
        insert("photoImageCloud", "{fileName:'a.jpg',photoTags:['复古'],photoTeam:{photographer:{name:'阿光'}},width:4,height:3}");
        PhotographyMainActivity main = Robolectric.buildActivity(PhotographyMainActivity.class).setup().get();
        RecyclerView photos = ((RefreshStreamRecyclerView) main.findViewById(R.id.rv_select_photo)).getRecyclerView();
        waitFor("the photo shown", () -> photos.getChildCount() > 0);
        main.findViewById(R.id.tv_filter).performClick();
        waitFor("the filter", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "海岛") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, "海岛");
        click(dialog, "确定");
        waitFor("the stream emptied", () -> photos.getAdapter().getItemCount() == 0 && photos.getChildCount() == 0);
    }

    @Test
    public void aLevelCountsTheCurrentCitysTeamsAndItsListShowsThemAndTheLevelsPrice() {
        CityManager.setCurrentCity(RuntimeEnvironment.application, JSON.parseObject(JSON.toJSONString(table("city").first(c -> "广州".equals(c.getString("city")))), MiniCity.class));
        insert("photoTeam", "{city:'广州',photographerLevel:'Associate',photographer:{name:'阿明',headImgFileName:'m.jpg'},servicePrice:5999}");
        insert("photoTeam", "{city:'杭州',photographerLevel:'Associate',photographer:{name:'阿杭',headImgFileName:'h.jpg'},servicePrice:5999}");
        table("systemParam").first(p -> "associatePrice".equals(p.getString("key"))).put("value", "6666");
        PhotographyMainActivity main = Robolectric.buildActivity(PhotographyMainActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyMainActivity.class).putExtra("source", 1)).setup().get();
        waitFor("the photographer levels", () -> shows(main, "匠心 × 探索"));
        View associates = ((ViewGroup) main.findViewById(R.id.ll_photographer)).getChildAt(1);
        ViewGroup avatars = associates.findViewById(R.id.fl_avatars);
        assertEquals("1", ((TextView) avatars.getChildAt(avatars.getChildCount() - 1).findViewById(R.id.tv_count)).getText().toString());
        associates.performClick();
        PhotographyListActivity list = follow(main, PhotographyListActivity.class);
        View page = list.getWindow().getDecorView();
        waitFor("the team and the level's price", () -> find(page, "阿明") != null && find(page, "\u00a5 6666 起") != null);
        assertFalse(shows(list, "阿杭"));
    }

    @Test
    public void theContactsAreUploadedAndTheBannerTellsOfTheirOrders() {
        JSONObject me = login();
        JSONObject friend = insert("customer", "{mobile:'13900000066',password:'pass1234',name:'阿花'}");
        insert("photoFollowOrder", "{cid:" + friend.getIntValue("id") + "}");
        contacts("花花", "139 0000 0066");
        PhotographyMainActivity main = Robolectric.buildActivity(PhotographyMainActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyMainActivity.class).putExtra("source", 1)).setup().get();
        main.findViewById(R.id.btn_to_friends).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_read_contacts).performClick();
        waitFor("the friends' weddings", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(follow(main, FriendsWeddingActivity.class).getIntent().getBooleanExtra("hasPermission", false));
        assertEquals("花花", table("customerRelation").first(r -> r.getIntValue("cid") == me.getIntValue("id") && "13900000066".equals(r.getString("mobile"))).getString("name"));

        PhotographyMainActivity again = Robolectric.buildActivity(PhotographyMainActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyMainActivity.class).putExtra("source", 1)).setup().get();
        waitFor("the friends' orders", () -> "1".equals(((TextView) again.findViewById(R.id.tv_new_count)).getText().toString())
                && ((TextView) again.findViewById(R.id.tv_friends_tips)).getText().toString().contains("花花预定了"));
    }
}
