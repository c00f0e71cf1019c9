package com.prireno.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.component.ServerActionBroadcastReceiver;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.photography.PhotographyBookActivity;
import com.selnoto.android.ui.photography.PhotographyListActivity;
import com.selnoto.android.ui.photography.PhotographyPackageActivity;
import com.selnoto.android.ui.photography.PhotographyPackageDetailActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetActivity;
import com.selnoto.android.ui.photography.PhotographySchemeGetFinishActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.tripshoot.TripShootSchemeGetFinishActivity;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PackageTeamTest extends PhotoTestBase {

    /** Fills a booking form with the customer's name and phone and sends it. */
    private static void book(Activity form, Class<? extends Activity> finish) {
        ((EditText) form.findViewById(R.id.photography_team_book_name)).setText("小影");
        ((EditText) form.findViewById(R.id.photography_team_book_phone)).setText("13900000055");
        form.findViewById(R.id.photography_team_book_commit).performClick();
        follow(form, finish);
    }

    @Test
    public void packageListOpensThePackageDetail() {
        JSONObject pack = insert("photoPackage", "{name:'经典双人套餐',price:4999,servicePrice:4999,coverImgFileName:'k.jpg',photoTeams:[]}");
        PhotographyPackageActivity list = Robolectric.buildActivity(PhotographyPackageActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyPackageActivity.class).putExtra("tabPosition", 0)).setup().get();
        waitFor("the package", () -> shows(list, "经典双人套餐"));
        click(list.getWindow().getDecorView(), "经典双人套餐");
        PhotographyPackageDetailActivity detail = follow(list, PhotographyPackageDetailActivity.class);
        waitFor("the package's price", () -> shows(detail, "4999"));
        detail.findViewById(R.id.tv_book_now).performClick();
        book(follow(detail, PhotographyBookActivity.class), TripShootSchemeGetFinishActivity.class);
        waitFor("the lead", () -> table("photoConsultOrder").first(o -> o.getIntValue("interestedPackageId") == pack.getIntValue("id")) != null);
    }

    @Test
    public void teamDetailFollowsAndBooksAScheme() {
        JSONObject customer = login();
        JSONObject team = insert("photoTeam", "{city:'杭州',photographerLevel:'Associate',servicePrice:5999,photographer:{name:'老周',headImgFileName:'z.jpg'}}");
        insert("photoTeam", "{photographerLevel:'Fellow',photographer:{name:'小林'}}");
        PhotographyListActivity list = Robolectric.buildActivity(PhotographyListActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyListActivity.class).putExtra("default_page", 2)).setup().get();
        waitFor("the team", () -> shows(list, "老周"));
        View level = find(list.getWindow().getDecorView(), "老周");
        while (!(level instanceof RecyclerView)) {
            level = (View) level.getParent();
        }
        assertEquals("the level's head, its one team and the list's footer", 3, ((RecyclerView) level).getAdapter().getItemCount());
        click(list.getWindow().getDecorView(), "老周");
        PhotographyTeamDetailActivity detail = follow(list, PhotographyTeamDetailActivity.class);
        waitFor("the team's photographer", () -> shows(detail, "老周"));

        detail.findViewById(R.id.ll_like).performClick();
        waitFor("the follow", () -> table("photoTeamFollow").first(f -> f.getIntValue("teamId") == team.getIntValue("id")
                && f.getIntValue("cid") == customer.getIntValue("id")) != null);
        waitFor("the like shown", () -> detail.findViewById(R.id.btn_like).getRotation() > 0);
        detail.findViewById(R.id.ll_like).performClick();
        waitFor("the unfollow", () -> table("photoTeamFollow").first(f -> f.getIntValue("teamId") == team.getIntValue("id")) == null);

        detail.findViewById(R.id.ll_book).performClick();
        book(follow(detail, PhotographySchemeGetActivity.class), PhotographySchemeGetFinishActivity.class);
        waitFor("the lead", () -> table("photoConsultOrder").first(o -> o.getIntValue("interestedTeamId") == team.getIntValue("id")) != null);
        JSONObject lead = table("photoConsultOrder").first(o -> o.getIntValue("interestedTeamId") == team.getIntValue("id"));
        assertEquals("13900000055", lead.getString("mobile"));
        assertEquals("摄影-摄影师", lead.getString("entrance"));
    }

    @Test
    public void aPhotographyTeamOpensCustomerServiceForAPhotoTeam() {
        JSONObject customer = login();
        insert("photoTeam", "{city:'杭州',photographerLevel:'Associate',servicePrice:5999,photographer:{name:'老何',headImgFileName:'h.jpg'}}");
        PhotographyListActivity list = Robolectric.buildActivity(PhotographyListActivity.class,
                new Intent(RuntimeEnvironment.application, PhotographyListActivity.class).putExtra("default_page", 2)).setup().get();
        waitFor("the team", () -> shows(list, "老何"));
        click(list.getWindow().getDecorView(), "老何");
        PhotographyTeamDetailActivity detail = follow(list, PhotographyTeamDetailActivity.class);
        waitFor("the team's photographer", () -> shows(detail, "老何"));
        detail.findViewById(R.id.ll_service).performClick();
        CustomerServiceActivity chat = follow(detail, CustomerServiceActivity.class);
        assertEquals(ServerConfig.appServerUrl + "/customer/" + customer.getIntValue("id") + "?source=photoTeam",
                ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aSentBookingIsNotSentAgainWhenItsScreenIsRecreated() {
        JSONObject team = insert("photoTeam", "{city:'杭州',photographerLevel:'Associate',servicePrice:5999,photographer:{name:'老秦',headImgFileName:'q.jpg'}}");
        PhotographySchemeGetActivity form = Robolectric.buildActivity(PhotographySchemeGetActivity.class, new Intent(RuntimeEnvironment.application,
                PhotographySchemeGetActivity.class).putExtra("photoTeam", JSON.parseObject(team.toJSONString(), MiniPhotoTeam.class))).setup().get();
        ((EditText) form.findViewById(R.id.photography_team_book_name)).setText("小影");
        ((EditText) form.findViewById(R.id.photography_team_book_phone)).setText("13900000055");
        form.findViewById(R.id.photography_team_book_commit).performClick();
        waitFor("the finish screen", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        ActivityController<PhotographySchemeGetFinishActivity> finish = Robolectric.buildActivity(PhotographySchemeGetFinishActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup();
        waitFor("the lead", () -> "提交成功".equals(finish.get().getTitle().toString()));
        finish.recreate();
        waitFor("the success shown again", () -> "提交成功".equals(finish.get().getTitle().toString()));
        assertEquals(1, table("photoConsultOrder").where(o -> o.getIntValue("interestedTeamId") == team.getIntValue("id")).size());
    }

    @Test
    public void aSentPackageBookingIsNotSentAgainWhenItsScreenIsRecreated() {
        JSONObject pack = insert("photoPackage", "{name:'海景双人套餐',price:5999,servicePrice:5999,coverImgFileName:'h.jpg',photoTeams:[]}");
        PhotographyBookActivity form = Robolectric.buildActivity(PhotographyBookActivity.class, new Intent(RuntimeEnvironment.application,
                PhotographyBookActivity.class).putExtra("photoPackage", JSON.parseObject(pack.toJSONString(), MiniPhotoPackage.class))).setup().get();
        ((EditText) form.findViewById(R.id.photography_team_book_name)).setText("小影");
        ((EditText) form.findViewById(R.id.photography_team_book_phone)).setText("13900000055");
        form.findViewById(R.id.photography_team_book_commit).performClick();
        waitFor("the finish screen", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        ActivityController<TripShootSchemeGetFinishActivity> finish = Robolectric.buildActivity(TripShootSchemeGetFinishActivity.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup();
        waitFor("the booking answered", () -> ShadowDialog.getLatestDialog() instanceof BookFinishDialog);
        finish.recreate();
        waitFor("the success shown again or a second lead", () -> finish.get().findViewById(R.id.ll_success_area).getVisibility() == View.VISIBLE || leads(pack) > 1);
        assertEquals(1, leads(pack));
    }

    private static int leads(JSONObject pack) {
        return table("photoConsultOrder").where(o -> o.getIntValue("interestedPackageId") == pack.getIntValue("id")).size();
    }

    @Test
    public void aTeamLinkWithoutAnIdClosesTheLinkScreen() {
        ServerActionBroadcastReceiver link = Robolectric.buildActivity(ServerActionBroadcastReceiver.class,
                new Intent(ServerActionBroadcastReceiver.SERVER_ACTION, Uri.parse("hlmapp://photo/team"))).setup().get();
        assertTrue(link.isFinishing());
        assertNull(Shadows.shadowOf(link).getNextStartedActivity());
    }
}
