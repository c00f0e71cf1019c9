package com.prireno;

import android.content.Context;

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
    public void firstRunShowsTheGuide() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("the guide to start", () -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(),
                Shadows.shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
