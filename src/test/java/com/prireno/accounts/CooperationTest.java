package com.prireno.accounts;

import android.content.Intent;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalCooperationActivity;
import com.selnoto.android.ui.personal.PersonalCooperationHotelActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CooperationTest extends MineTest {

    @Test
    public void cooperationOffersTheHotlineAndThePhotographerPage() {
        HomeActivity home = mineTab("13900000061");
        PersonalCooperationActivity cooperation = open(home, R.id.home_mine_business, PersonalCooperationActivity.class);
        PersonalCooperationHotelActivity hotel = open(cooperation, R.id.personal_cooperation_hotel, PersonalCooperationHotelActivity.class);
        hotel.findViewById(R.id.personal_about_enter_consult).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith("免费客服热线"));

        cooperation.findViewById(R.id.personal_cooperation_photography).performClick();
        Intent web = Shadows.shadowOf(cooperation).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getDataString().endsWith("/project/photo_photographer_recruitment"));
    }
}
