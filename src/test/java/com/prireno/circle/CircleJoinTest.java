package com.prireno.circle;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selnoto.android.ui.circle.CircleCaptureActivity;
import com.selnoto.android.ui.circle.CircleJoinActivity;
import com.selnoto.android.ui.circle.CircleJoinIdentityActivity;
import com.selnoto.android.ui.circle.CircleJoinPersonalInfoActivity;
import com.selnoto.android.ui.circle.CircleJoinSearchActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.main.activity.LaunchActivity;
import com.selnoto.common.mini.domain.MiniCircle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CircleJoinTest extends CircleTestBase {

    @Test
    public void joinByWeddingIdFromTheWelcomePage() {
        JSONObject circle = circle(customer("13900000601", "小明"));
        JSONObject guest = customer("13900000602", "阿强");
        login(guest);
        CircleMainActivity main = Robolectric.buildActivity(CircleMainActivity.class,
                CircleMainActivity.buildCircleIntent(RuntimeEnvironment.application, -1)).setup().get();
        ((EditText) main.findViewById(R.id.circle_welcome_phone)).setText("13900000601");
        main.findViewById(R.id.circle_welcome_join).performClick();

        CircleJoinActivity join = follow(main, CircleJoinActivity.class);
        waitFor("the circle", () -> "小明 & 小红".equals(text(join, R.id.circle_join_name)));
        join.findViewById(R.id.circle_join_join).performClick();
        CircleJoinIdentityActivity identity = follow(join, CircleJoinIdentityActivity.class);
        waitFor("the bride free", () -> identity.findViewById(R.id.circle_join_identity_bride).isEnabled());
        assertFalse(identity.findViewById(R.id.circle_join_identity_groom).isEnabled());
        identity.findViewById(R.id.circle_join_identity_mankin).performClick();
        identity.findViewById(R.id.circle_join_identity_ok).performClick();

        waitFor("joined", identity::isFinishing);
        JSONObject member = table("circleMember").first(m -> m.getIntValue("cid") == guest.getIntValue("id"));
        assertEquals("normal", member.getString("role"));
        assertEquals("男方亲友", member.getString("identity"));
        assertEquals(circle.getIntValue("id"), CircleManager.getInstance().getCurrentCircle().getId());
    }

    @Test
    public void joinChecks() {
        JSONObject circle = circle(customer("13900000611", "大伟"));
        JSONObject guest = customer("13900000612", "小李");
        login(guest);

        // a wedding id must be a mobile number, and must name a circle
        CircleJoinActivity wrong = Robolectric.buildActivity(CircleJoinActivity.class,
                new Intent(RuntimeEnvironment.application, CircleJoinActivity.class).putExtra("key", "29999999999")).setup().get();
        assertTrue(wrong.isFinishing());
        CircleJoinActivity unknown = Robolectric.buildActivity(CircleJoinActivity.class,
                new Intent(RuntimeEnvironment.application, CircleJoinActivity.class).putExtra("key", "13900000699")).setup().get();
        waitFor("not found", unknown::isFinishing);

        // a member already in the circle is taken straight to it
        member(circle, guest, "normal", "伴郎");
        CircleManager.getInstance().fetchCircles(null);
        waitFor("the circles", () -> !CircleManager.getInstance().getCircles().isEmpty());
        CircleJoinActivity again = Robolectric.buildActivity(CircleJoinActivity.class,
                new Intent(RuntimeEnvironment.application, CircleJoinActivity.class).putExtra("key", "13900000611")).setup().get();
        waitFor("the circle", () -> text(again, R.id.circle_join_name).length() > 0);
        again.findViewById(R.id.circle_join_join).performClick();
        assertTrue(again.isFinishing());
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());

        // a blacklisted member cannot join again
        JSONObject banned = customer("13900000613", "小赵");
        member(circle, banned, "normal", "伴娘").put("blacklisted", true);
        login(banned);
        CircleJoinIdentityActivity identity = Robolectric.buildActivity(CircleJoinIdentityActivity.class,
                new Intent(RuntimeEnvironment.application, CircleJoinIdentityActivity.class)
                        .putExtra("circle", JSON.parseObject(circle.toJSONString(), MiniCircle.class))).setup().get();
        identity.findViewById(R.id.circle_join_identity_planner).performClick();
        identity.findViewById(R.id.circle_join_identity_ok).performClick();
        settle();
        assertFalse(identity.isFinishing());
        assertEquals(1, table("circleMember").where(m -> m.getIntValue("cid") == banned.getIntValue("id")).size());
    }

    @Test
    public void joinByQrCodeFromTheMenu() {
        JSONObject circle = circle(customer("13900000691", "阿飞"));
        JSONObject guest = customer("13900000692", "小丁");
        JSONObject friend = circle(customer("13900000693", "阿伟"));
        member(friend, guest, "normal", "伴郎");
        loginWithCircles(guest);
        CircleMainActivity main = CircleFeedTest.open(friend);
        main.findViewById(R.id.circle_main_menu_join).performClick();
        CircleJoinSearchActivity search = follow(main, CircleJoinSearchActivity.class);
        search.findViewById(R.id.circle_join_search_qrcode).performClick();
        CircleCaptureActivity capture = follow(search, CircleCaptureActivity.class);
        capture.handleDecode(new Result("13900000691", null, null, BarcodeFormat.QR_CODE), null);
        CirclePostTest.back(search, capture);
        waitFor("the circle found", () -> Shadows.shadowOf(search).peekNextStartedActivity() != null);
        CircleJoinActivity join = follow(search, CircleJoinActivity.class);
        assertEquals("阿飞 & 小红", text(join, R.id.circle_join_name));
        join.findViewById(R.id.circle_join_join).performClick();
        CircleJoinIdentityActivity identity = follow(join, CircleJoinIdentityActivity.class);
        identity.findViewById(R.id.circle_join_identity_photographer).performClick();
        identity.findViewById(R.id.circle_join_identity_ok).performClick();
        waitFor("joined", identity::isFinishing);
        assertEquals("摄影师", table("circleMember").first(m -> m.getIntValue("circleId") == circle.getIntValue("id")
                && m.getIntValue("cid") == guest.getIntValue("id")).getString("identity"));
    }

    @Test
    public void joinByKeyLinkWithPersonalInfo() {
        JSONObject circle = circle(customer("13900000696", "阿东"));
        JSONObject guest = customer("13900000697", "");
        login(guest);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example.com/join?key=13900000696"))).setup().get();
        waitFor("the link to open", () -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        Intent next;
        while (!CircleJoinActivity.class.getName().equals((next = Shadows.shadowOf(launch).getNextStartedActivity()).getComponent().getClassName())) {
            assertTrue(next != null);
        }
        CircleJoinActivity join = Robolectric.buildActivity(CircleJoinActivity.class, next).setup().get();
        waitFor("the circle", () -> "阿东 & 小红".equals(text(join, R.id.circle_join_name)));
        join.findViewById(R.id.circle_join_join).performClick();
        CircleJoinIdentityActivity identity = follow(join, CircleJoinIdentityActivity.class);
        identity.findViewById(R.id.circle_join_identity_womankin).performClick();
        identity.findViewById(R.id.circle_join_identity_ok).performClick();
        CircleJoinPersonalInfoActivity info = follow(identity, CircleJoinPersonalInfoActivity.class);
        ((EditText) info.findViewById(R.id.circle_personal_info_nickname)).setText("表妹");
        info.findViewById(R.id.circle_personal_info_ok).performClick();
        waitFor("the nickname saved", info::isFinishing);
        assertEquals("表妹", guest.getString("name"));
        CirclePostTest.back(identity, info);
        waitFor("joined", identity::isFinishing);
        assertEquals("女方亲友", table("circleMember").first(m -> m.getIntValue("cid") == guest.getIntValue("id")).getString("identity"));
    }
}
