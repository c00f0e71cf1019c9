package com.prireno.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.ExportedStationActivity;
import com.prireno.R;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.component.ServerActionBroadcastReceiver;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.tool.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends ShopTest {

    /** Opens the link as the system does and returns the screens the station starts, in order (Robolectric hands the newest back first). */
    static List<Intent> open(String link) {
        ExportedStationActivity station = Robolectric.buildActivity(ExportedStationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        waitFor("the station to pass the link on", station::isFinishing);
        List<Intent> started = new ArrayList<>();
        ShadowActivity shadow = Shadows.shadowOf(station);
        for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
            started.add(0, next);
        }
        return started;
    }

    static String classes(List<Intent> intents) {
        StringBuilder s = new StringBuilder();
        for (Intent intent : intents) {
            s.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return s.toString().trim();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mallAndHotelLinksOpenTheirItems() {
        JSONObject service = service("浪漫策划", "Planning", 6800);
        JSONObject hotel = hotel("白天鹅宾馆");

        List<Intent> started = open("hlmapp://mall/service?id=" + service.getIntValue("id"));
        assertEquals("HomeActivity MallMainActivity MallServiceDetailActivity", classes(started));
        MallServiceDetailActivity detail = build(MallServiceDetailActivity.class, started.get(2));
        waitFor("the service", () -> ((TextView) detail.findViewById(R.id.mall_service_detail_name)).getText().toString().equals("浪漫策划"));

        started = open("hlmapp://hotel?id=" + hotel.getIntValue("id"));
        assertEquals("HomeActivity HotelDetailActivity", classes(started));
        HotelDetailActivity hotelDetail = build(HotelDetailActivity.class, started.get(1));
        waitFor("the hotel", () -> ((TextView) hotelDetail.findViewById(R.id.hotel_detail_name)).getText().toString().equals("白天鹅宾馆"));
    }

    @Test
    public void aServiceOpenedByLinkCanBeSharedBeforeItLoads() {
        JSONObject service = service("浪漫策划", "Planning", 6800);
        Intent link = open("hlmapp://mall/service?id=" + service.getIntValue("id")).get(2);
        // Tapped as soon as the screen is created, while its record is still on the way.
        MallServiceDetailActivity detail = Robolectric.buildActivity(MallServiceDetailActivity.class, link).create().get();
        assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share));
        waitFor("the service", () -> ((TextView) detail.findViewById(R.id.mall_service_detail_name)).getText().toString().equals("浪漫策划"));
        assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.menu_share));
        follow(detail, ShareActivity.class);
    }

    @Test
    public void aLinkWithoutHostOrHotelIdStillOpensHome() {
        assertEquals("HomeActivity", classes(open("hlmapp:mall")));
        assertEquals("HomeActivity", classes(open("hlmapp://hotel")));
    }

    @Test
    public void aLinkRedirectsOnlyToTheAppsOwnPages() {
        ServerActionBroadcastReceiver hub = build(ServerActionBroadcastReceiver.class, new Intent(ServerActionBroadcastReceiver.SERVER_ACTION,
                Uri.parse("hlmapp://web?redi=" + Uri.encode(ServerConfig.docUrl))));
        assertEquals(ServerConfig.docUrl, Shadows.shadowOf(hub).getNextStartedActivity().getDataString());
        hub = build(ServerActionBroadcastReceiver.class, new Intent(ServerActionBroadcastReceiver.SERVER_ACTION,
                Uri.parse("hlmapp://web?redi=" + Uri.encode("http://news.example/guide"))));
        assertNull(Shadows.shadowOf(hub).getNextStartedActivity());
    }
}
