package com.prireno.photo;

import android.content.Intent;

import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyListActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        main.findViewById(R.id.tv_album).performClick();
        PhotographyListActivity list = follow(main, PhotographyListActivity.class);
        waitFor("the album tab", () -> shows(list, "森系专辑"));
        waitFor("the team tab", () -> shows(list, "阿光"));
        waitFor("the scenic tab", () -> shows(list, "海边栈道"));
    }
}
