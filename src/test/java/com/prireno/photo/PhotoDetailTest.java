package com.prireno.photo;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.ui.photography.PhotoSelectDetailActivity;
import com.selnoto.android.ui.photography.PhotographyAlbumDetailActivity;
import com.selnoto.android.ui.photography.PhotographyGuestWorkDetailActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.photography.PhotographyScenicDetailActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

public class PhotoDetailTest extends PhotoTestBase {

    private static PhotographyMainActivity home() {
        return Robolectric.buildActivity(PhotographyMainActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyMainActivity.class).putExtra("source", 1)).setup().get();
    }

    @Test
    public void albumGuestWorkAndScenicOpenTheirDetails() {
        insert("photoSpecialAlbum", "{name:'海岛专辑',summary:'海风',description:'碧海蓝天的一组',tagNames:['海岛'],coverImgFileName:'a.jpg'}");
        insert("photoGuestWorks", "{year:2026,month:7,issueNumber:2,imageCount:1,coverImgFileName:'g.jpg',photoImageCloudGuestWorks:[]}");
        insert("photoScenic", "{name:'古城墙',description:'城墙下的黄昏',coverImageFileName:'s.jpg'}");
        PhotographyMainActivity main = home();
        waitFor("the album", () -> shows(main, "海岛专辑"));
        ViewGroup albums = main.findViewById(R.id.ll_style);
        albums.getChildAt(albums.getChildCount() - 1).performClick();
        PhotographyAlbumDetailActivity album = follow(main, PhotographyAlbumDetailActivity.class);
        waitFor("the album's description", () -> shows(album, "碧海蓝天的一组"));
        album.findViewById(R.id.ll_book).performClick();
        follow(album, PhotographySchemeGetActivity.class);

        waitFor("the guest work", () -> shows(main, "7月第二期"));
        click(main.findViewById(R.id.ll_guest_work), "7月第二期");
        PhotographyGuestWorkDetailActivity guestWork = follow(main, PhotographyGuestWorkDetailActivity.class);
        waitFor("the guest work's issue", () -> shows(guestWork, "第二期"));
        guestWork.findViewById(R.id.ll_book).performClick();
        follow(guestWork, PhotographySchemeGetActivity.class);

        click(main.findViewById(R.id.tl_scenic), "古城墙");
        PhotographyScenicDetailActivity scenic = follow(main, PhotographyScenicDetailActivity.class);
        waitFor("the scenic spot's description", () -> shows(scenic, "城墙下的黄昏"));
        scenic.findViewById(R.id.ll_book).performClick();
        follow(scenic, PhotographySchemeGetActivity.class);
    }

    @Test
    public void photoDetailShowsThePhotographerAndTakesALike() {
        login();
        String photo = "{fileName:'c.jpg',width:300,height:200,orderCount:3,photoTags:['婚纱'],"
                + "photoTeam:{id:1,photographerLevel:'Fellow',photographer:{name:'小林',statement:'光影之间'}}}";
        JSONObject image = insert("photoImageCloud", photo);
        insert("photoImageCloud", photo);
        PhotographyMainActivity main = home();
        waitFor("the photo stream", () -> main.<ViewGroup>findViewById(R.id.rv_select_photo).findViewById(R.id.iv_select) != null);
        main.<ViewGroup>findViewById(R.id.rv_select_photo).findViewById(R.id.iv_select).performClick();
        PhotoSelectDetailActivity detail = follow(main, PhotoSelectDetailActivity.class);
        waitFor("the photographer", () -> shows(detail, "光影之间"));
        detail.findViewById(R.id.btn_like).performClick();
        waitFor("the like count", () -> "1".equals(((TextView) detail.findViewById(R.id.tv_like_count)).getText().toString()));
        assertNotNull(table("photoImageCloudUp").first(u -> u.getIntValue("imageCloudId") == image.getIntValue("id")));
    }
}
