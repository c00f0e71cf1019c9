package com.prireno.photo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.UploadRoutes;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootWorkDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootCityActivity;
import com.selnoto.android.ui.tripshoot.TripShootGuestWorkActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;
import com.selnoto.android.ui.tripshoot.TripShootGuestWorkDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootMainActivity;
import com.selnoto.android.ui.tripshoot.TripShootPhotographerActivity;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class TripShootTest extends PhotoTestBase {

    private static TripShootMainActivity main() {
        return Robolectric.buildActivity(TripShootMainActivity.class,
                new Intent(RuntimeEnvironment.application, TripShootMainActivity.class)).setup().get();
    }

    @Test
    public void homeOpensACityAndItsPhotographers() {
        insert("tripCity", "{name:'大理',code:'dali',tags:'海景 古城',description:'苍山洱海',popular:true,totalGrade:4.8,gradePercent:98,"
                + "experienceStore:{address:'古城路1号',workTime:'9:00-18:00'},teamComments:[],images:[]}");
        insert("photoTeam", "{city:'大理',photographerLevel:'Fellow',orderCount:12,goodCommentCount:9,photographer:{name:'阿云',headImgFileName:'y.jpg'}}");
        insert("photoTeam", "{city:'三亚',photographerLevel:'Fellow',photographer:{name:'阿海'}}");
        TripShootMainActivity main = main();
        waitFor("the city", () -> shows(main, "大理"));
        click(main.getWindow().getDecorView(), "大理");
        TripShootCityActivity city = follow(main, TripShootCityActivity.class);
        waitFor("the city's description", () -> shows(city, "苍山洱海"));

        main.findViewById(R.id.tv_more_photographer).performClick();
        TripShootPhotographerActivity photographers = follow(main, TripShootPhotographerActivity.class);
        waitFor("the photographers", () -> shows(photographers, "阿云") && shows(photographers, "阿海"));
        click(photographers.getWindow().getDecorView(), "大理");
        waitFor("the city's photographers only", () -> !shows(photographers, "阿海") && shows(photographers, "阿云"));
    }

    @Test
    public void aCityWithoutPhotographersKeepsTheCityFilter() {
        insert("tripCity", "{name:'厦门',code:'xiamen',totalGrade:4.6,gradePercent:96,experienceStore:{address:'鼓浪屿1号',workTime:'9:00-18:00'},teamComments:[],images:[]}");
        insert("photoTeam", "{city:'青岛',photographerLevel:'Fellow',photographer:{name:'阿岛'}}");
        TripShootMainActivity main = main();
        waitFor("the city", () -> shows(main, "厦门"));
        main.findViewById(R.id.tv_more_photographer).performClick();
        TripShootPhotographerActivity photographers = follow(main, TripShootPhotographerActivity.class);
        waitFor("the photographers", () -> shows(photographers, "阿岛"));
        ((RefreshRecyclerView) photographers.findViewById(R.id.rv_photographer)).getRecyclerView().scrollToPosition(0);
        waitFor("the city filter", () -> find(photographers.getWindow().getDecorView(), "厦门") != null);
        click(photographers.getWindow().getDecorView(), "厦门");
        waitFor("no photographers under the city filter", () -> !shows(photographers, "阿岛") && shows(photographers, "全部")
                && shows(photographers, "已全部加载完成"));
        click(photographers.getWindow().getDecorView(), "全部");
        waitFor("all photographers again", () -> shows(photographers, "阿岛"));
    }

    @Test
    public void monthlyGuestWorksOpenTheirDetail() {
        insert("tripGuestWork", "{year:2026,month:4,issueNumber:1,coverImgFileName:'w.jpg',images:[]}");
        TripShootMainActivity main = main();
        waitFor("the guest work", () -> shows(main, "4月精选"));
        main.findViewById(R.id.tv_more_guest_work).performClick();
        TripShootGuestWorkActivity works = follow(main, TripShootGuestWorkActivity.class);
        waitFor("the month", () -> shows(works, "4月"));
        click(main.getWindow().getDecorView(), "4月精选");
        TripShootGuestWorkDetailActivity detail = follow(main, TripShootGuestWorkDetailActivity.class);
        waitFor("the guest work's month", () -> shows(detail, "4月客照"));
        detail.findViewById(R.id.tv_get_photo_scheme).performClick();
        follow(detail, PhotographySchemeGetActivity.class);
    }

    @Test
    public void packageAndWorkLinksOpenTheirDetails() {
        JSONObject tripPackage = insert("photoPackage", "{name:'洱海三日旅拍',price:8999,coverImageFileName:'t.jpg',images:[],sceneImages:[],photoTeams:[]}");
        PhotographyTripShootPackageDetailActivity.startWithId(RuntimeEnvironment.application, tripPackage.getIntValue("id"));
        PhotographyTripShootPackageDetailActivity packageDetail = Robolectric.buildActivity(PhotographyTripShootPackageDetailActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedActivity()).setup().get();
        waitFor("the package's name", () -> shows(packageDetail, "洱海三日旅拍"));

        JSONObject work = insert("photoTripWorks", "{name:'苍山下的婚纱照',images:[{url:'http://img/w1'}]}");
        TripShootWorkDetailActivity.startById(RuntimeEnvironment.application, work.getIntValue("id"));
        TripShootWorkDetailActivity workDetail = Robolectric.buildActivity(TripShootWorkDetailActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedActivity()).setup().get();
        waitFor("the work's name", () -> shows(workDetail, "苍山下的婚纱照"));
    }

    @Test
    public void aWorkWithoutImagesShowsItsDetails() {
        JSONObject work = insert("photoTripWorks", "{name:'洱海边的旅拍',images:[]}");
        TripShootWorkDetailActivity.startById(RuntimeEnvironment.application, work.getIntValue("id"));
        TripShootWorkDetailActivity workDetail = Robolectric.buildActivity(TripShootWorkDetailActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedActivity()).setup().get();
        waitFor("the work's name", () -> shows(workDetail, "洱海边的旅拍"));
        waitFor("the work's details", () -> workDetail.findViewById(R.id.pb_trip_shoot_work_detail).getVisibility() == View.GONE
                && workDetail.findViewById(R.id.ll_trip_shoot_work_extend).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPackageWithoutAnImageListOpens() {
        JSONObject tripPackage = insert("photoPackage", "{name:'苍山一日旅拍',price:3999,coverImageFileName:'t.jpg',sceneImages:[],photoTeams:[]}");
        PhotographyTripShootPackageDetailActivity.startWithId(RuntimeEnvironment.application, tripPackage.getIntValue("id"));
        PhotographyTripShootPackageDetailActivity packageDetail = Robolectric.buildActivity(PhotographyTripShootPackageDetailActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedActivity()).setup().get();
        waitFor("the package's name", () -> shows(packageDetail, "苍山一日旅拍"));
        waitFor("the package's details", () -> packageDetail.findViewById(R.id.photography_trip_shoot_package_detail_pb).getVisibility() == View.GONE);
    }

    @Test
    public void aCityWhoseGuestWorkHasNoImagesOpens() {
        JSONObject lijiang = insert("tripCity", "{name:'丽江',code:'lijiang',description:'玉龙雪山',totalGrade:4.5,gradePercent:95,"
                + "experienceStore:{address:'古城路2号',workTime:'9:00-18:00'},guestWorks:[{name:'雪山客照'}],teamComments:[],tripTeams:[]}");
        TripShootMainActivity main = main();
        waitFor("the city", () -> shows(main, "丽江"));
        click(main.getWindow().getDecorView(), "丽江");
        TripShootCityActivity city = follow(main, TripShootCityActivity.class);
        waitFor("the city's description", () -> shows(city, "玉龙雪山"));
        waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        table("tripCity").delete(lijiang.getIntValue("id"));
    }

    @Test
    public void aCityWhoseStorePhotoSizeCannotBeReadOpens() {
        JSONObject weihai = insert("tripCity", "{name:'威海',code:'weihai',description:'刘公岛',totalGrade:4.4,gradePercent:94,"
                + "experienceStore:{address:'海滨路3号',workTime:'9:00-18:00',images:[{url:'" + UploadRoutes.url("weihai-store.jpg") + "'}]},teamComments:[],tripTeams:[]}");
        TripShootMainActivity main = main();
        waitFor("the city", () -> shows(main, "威海"));
        click(main.getWindow().getDecorView(), "威海");
        TripShootCityActivity city = follow(main, TripShootCityActivity.class);
        waitFor("the city's description", () -> shows(city, "刘公岛"));
        RecyclerView store = city.findViewById(R.id.rv_store);
        waitFor("the store photo", () -> store.getAdapter() != null && store.getAdapter().getItemCount() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        table("tripCity").delete(weihai.getIntValue("id"));
    }
}
