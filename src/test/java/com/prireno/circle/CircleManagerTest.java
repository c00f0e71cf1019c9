package com.prireno.circle;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CircleManagerTest extends CircleTestBase {

    @Test
    public void currentCircleAndRolesAreKeptPerUser() {
        JSONObject creator = customer("13900000641", "小周");
        JSONObject guest = customer("13900000642", "小吴");
        JSONObject own = circle(creator);
        member(circle(guest), creator, "admin", "伴郎");
        loginWithCircles(creator);
        Robolectric.buildActivity(HomeActivity.class).setup();
        CircleManager manager = CircleManager.getInstance();
        assertEquals(2, manager.getCircles().size());
        assertEquals(1, manager.getCirclesByRole(MiniCircleMember.Role.creator).size());

        MiniCircle circle = manager.findCircle(own.getIntValue("id"));
        manager.putCircle(circle, manager.getRole(circle));
        SharedPreferences prefs = RuntimeEnvironment.application.getSharedPreferences("circle_" + creator.getIntValue("id"), Context.MODE_PRIVATE);
        waitFor("the saved circle", () -> prefs.getInt("currentCircleId", -1) == own.getIntValue("id"));

        manager.clear();
        manager.loadFromPreferences();
        assertEquals(own.getIntValue("id"), manager.getCurrentCircle().getId());
        assertEquals(MiniCircleMember.Role.creator, manager.getCurrentRole());

        manager.removeCircle(circle);
        assertNull(manager.getCurrentCircle());
        assertEquals(1, manager.getCircles().size());
    }
}
