package com.prireno;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.GuideActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.main.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launchReachesHomeWithItsTabBar() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putInt("guide_version", 104).apply();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("home to start", () -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        HomeActivity home = follow(launch, HomeActivity.class);
        assertTrue(home.findViewById(com.prireno.R.id.home_tab_shopping).isSelected());
        home.switchTab(4);
        assertTrue(home.findViewById(com.prireno.R.id.home_tab_mine).isSelected());
    }

    @Test
    public void firstRunGuideLeadsToLoginAndHome() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("the guide to start", () -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        Intent toGuide = Shadows.shadowOf(launch).peekNextStartedActivity();
        GuideActivity guide = follow(launch, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_content);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.tv_enter).performClick();
        assertTrue(guide.isFinishing());
        Shadows.shadowOf(launch).receiveResult(toGuide, Shadows.shadowOf(guide).getResultCode(), null);
        follow(launch, HomeActivity.class);
    }
}
