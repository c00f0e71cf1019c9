package com.prireno.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tripshoot.TripShootMainActivity;
import com.selnoto.common.mini.domain.MiniHotel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ShoppingTabTest extends ShopTest {

    @Test
    public void shoppingTabShowsAdsHotelsServicesWorksAndTripCities() {
        insert("adSetting", "{position:'app_index_banner',imageUrl:'ad.jpg',title:'春季婚宴'}");
        hotel("白天鹅宾馆");
        service("浪漫策划", "Planning", 6800);
        insert("photoGuestWork", "{month:5,issueNumber:3,imageCount:20,photoImageCloudGuestWorks:[{imageCloudFileName:'g.jpg'}]}");
        insert("tripCity", "{name:'三亚',tags:'海边,椰林',guestWorks:[{coverImgFileName:'t.jpg'}]}");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        ViewPager hotels = home.findViewById(R.id.home_shopping_pager_hotel);
        waitFor("the hotel", () -> hotels.getAdapter().getCount() == 1 && shown(hotels.getChildAt(0)));
        assertEquals("白天鹅宾馆", ((TextView) hotels.getChildAt(0).findViewById(R.id.name)).getText().toString());
        ViewPager planning = home.findViewById(R.id.home_shopping_pager_planning);
        waitFor("the service", () -> planning.getChildCount() == 1 && shown(planning));
        assertEquals("￥6800", ((TextView) planning.getChildAt(0).findViewById(R.id.price)).getText().toString());
        ViewPager works = home.findViewById(R.id.home_shopping_pager_work);
        waitFor("the guest work", () -> works.getChildCount() == 1 && shown(works));
        ViewPager trips = home.findViewById(R.id.home_shopping_pager_trip_shoot);
        waitFor("the trip city", () -> trips.getChildCount() == 1 && shown(trips));
        assertEquals("海边/椰林", ((TextView) trips.getChildAt(0).findViewById(R.id.tag)).getText().toString());

        hotels.getChildAt(0).performClick();
        assertEquals("白天鹅宾馆", ((MiniHotel) follow(home, HotelDetailActivity.class).getIntent().getSerializableExtra("hotel")).getName());
        planning.getChildAt(0).performClick();
        follow(home, MallServiceDetailActivity.class);
    }

    @Test
    public void aTripShootAdWithoutItsPackageOpensNothing() {
        insert("adSetting", "{position:'app_index_photoPackage',product:'tripShootPackage',imageUrl:'ad.jpg'}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        LinearLayout ads = home.findViewById(R.id.home_shopping_package_ad);
        waitFor("the ad", () -> ads.getChildCount() == 1 && shown(ads.getChildAt(0)));
        ads.getChildAt(0).performClick();
        // The detail screen needs the package, so opening it without one would crash.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aCityWithoutBusinessShowsTheNationalEntries() {
        city("全国");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class)).setup().get();
        waitFor("the national entries", () -> home.findViewById(R.id.home_shopping_entry_trip_shoot) != null);
        home.findViewById(R.id.home_shopping_entry_trip_shoot).performClick();
        follow(home, TripShootMainActivity.class);
        home.findViewById(R.id.home_shopping_national_luckyday).performClick();
        follow(home, LuckyDayActivity_n.class);
    }
}
