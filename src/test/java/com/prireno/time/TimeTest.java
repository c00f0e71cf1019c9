package com.prireno.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.Store;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.time.CreateDiaryGroupActivity;
import com.selnoto.android.ui.time.HomeWeddingTimeFragment;
import com.selnoto.android.ui.time.TimeInfoCreateActivity;
import com.selnoto.android.ui.time.TimeMessageReplyActivity;
import com.selnoto.android.ui.time.TimeOtherLoverActivity;
import com.selnoto.android.ui.time.TimeRambleActivity;
import com.selnoto.android.ui.time.TimeSettingActivity;
import com.selnoto.android.ui.time.TimeTaskPostActivity;
import com.selnoto.android.ui.time.WeddingTimeMessageActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.widget.dialog.TimePhotoSourceSelector;
import com.selnoto.common.mini.domain.MiniTimeLover;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The wedding-time tests' start: a logged-in customer bound to a partner, and their timeline. */
public abstract class TimeTest extends AppTest {

    static Store store() {
        return AppServer.get().store;
    }

    protected int me;
    protected int partner;

    /** Two customers, the first logged in, bound as a couple in the first one's group. */
    @Before
    public void couple() {
        for (String table : new String[]{"customer", "customerGroup", "timeLover", "timeRecord", "timePost", "timeMoment",
                "timeTask", "timeCost", "timeAnniversary", "timeMessage", "timeCategory", "diaryPost"}) {
            store().table(table).clear();
        }
        me = customer("13900000071", "小周");
        partner = customer("13900000072", "小林");
        JSONObject group = new JSONObject();
        group.put("creator", new JSONObject().fluentPut("customerId", me).fluentPut("status", "joined"));
        group.put("partner", new JSONObject().fluentPut("customerId", partner).fluentPut("status", "joined"));
        group.put("friends", new JSONArray());
        store().table("customerGroup").insert(group);
        AppSession.loginWithPassword(RuntimeEnvironment.application, "13900000071", "pass1234", null);
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == me);
    }

    /** Robolectric has no native memory for Fresco to show a local photo; that error must not end the run. */
    @Before
    public void photosWithoutFrescoNativeMemory() {
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (!(e instanceof UnsatisfiedLinkError)) app.uncaughtException(thread, e);
        });
    }

    static int customer(String mobile, String name) {
        JSONObject customer = new JSONObject().fluentPut("mobile", mobile).fluentPut("password", "pass1234").fluentPut("name", name);
        return store().table("customer").insert(customer).getIntValue("id");
    }

    private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    /** The home screen on the given tab; closed after the test, so its tab leaves the event bus. */
    HomeActivity home(int tab) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", tab)).setup();
        homes.add(home);
        return home.get();
    }

    /** Lets the main thread's pending work run first (e.g. re-enabling clicks after a debounced one). */
    @After
    public void closeHomes() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (ActivityController<HomeActivity> home : homes) {
            home.pause().stop().destroy();
        }
    }

    /** Opens the timeline tab; the app makes the couple (POST /timeLover) on its first visit. */
    HomeWeddingTimeFragment timeline(HomeActivity[] home) {
        home[0] = home(2);
        HomeWeddingTimeFragment fragment = (HomeWeddingTimeFragment) home[0].getSupportFragmentManager().getFragments().get(0);
        waitFor("the couple", () -> !store().table("timeLover").all().isEmpty()
                && "小林".equals(((TextView) fragment.getView().findViewById(R.id.tv_name_left)).getText().toString()));
        return fragment;
    }

    static JSONObject post(int cid, int loverId, String content) {
        JSONObject post = new JSONObject().fluentPut("cid", cid).fluentPut("loverId", loverId).fluentPut("content", content)
                .fluentPut("createTime", new Date()).fluentPut("timeComments", new JSONArray()).fluentPut("images", new JSONArray());
        store().table("timePost").insert(post);
        store().table("timeRecord").insert(new JSONObject().fluentPut("cid", cid).fluentPut("loverId", loverId)
                .fluentPut("createTime", post.get("createTime")).fluentPut("timePost", post));
        return post;
    }

    int loverId() {
        return store().table("timeLover").all().get(0).getIntValue("id");
    }

    MiniTimeLover lover() {
        return com.alibaba.fastjson.JSON.parseObject(new JSONObject().fluentPut("id", loverId()).fluentPut("cid", me)
                .fluentPut("loverCid", partner).fluentPut("customerName", "小周").fluentPut("customerLoverName", "小林").toJSONString(), MiniTimeLover.class);
    }

    /** Picks a photo from the album in the photo source sheet the screen just opened. */
    static void pickPhoto(Activity screen) throws Exception {
        waitFor("the photo sources", () -> ShadowDialog.getLatestDialog() instanceof TimePhotoSourceSelector);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(photo));
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photos.get(0)).putParcelableArrayListExtra("photoList", photos));
    }

    /** Runs the post service the screen started (Robolectric starts no service by itself). */
    static void runPostService() {
        Intent service;
        do {
            service = Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedService();
        } while (!PostTimeService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(PostTimeService.class, service).create().startCommand(0, 1);
    }

    static String textIn(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(textIn(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
