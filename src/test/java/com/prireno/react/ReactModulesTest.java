package com.prireno.react;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.prireno.R;
import com.prireno.community.UserTest;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.component.ServerActionBroadcastReceiver;
import com.selnoto.android.common.config.SelectedCircle;
import com.selnoto.android.ui.community.DiscoverPostDisperseActivity;
import com.selnoto.android.ui.community.DiscoverPostTopicTypeActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.react.activity.PickImageInterimActivity;
import com.selnoto.android.ui.react.module.CooperationModule;
import com.selnoto.android.ui.react.module.DiaryModule;
import com.selnoto.android.ui.react.module.HotelModule;
import com.selnoto.android.ui.react.module.ImagePickerModule;
import com.selnoto.android.ui.react.module.MessageModule;
import com.selnoto.android.ui.react.module.NavigationModule;
import com.selnoto.android.ui.react.module.NoticeModule;
import com.selnoto.android.ui.react.module.TabBarControlReactModule;
import com.selnoto.android.ui.react.module.TopicModule;
import com.selnoto.android.ui.react.module.UserModule;
import com.selnoto.android.ui.react.module.WeddingPhotoModule;
import com.selnoto.android.ui.react.module.WeddingTimeModule;
import com.selnoto.android.ui.time.DiaryPostActivity;
import com.selnoto.android.ui.time.WeddingTimeMessageActivity;
import com.selnoto.android.ui.tool.cooperation.InviteSpouseActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.ui.react.module.ShareReactModule;
import com.selnoto.android.util.ReactManagerProvider;
import com.selnoto.android.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The community tab's React view and the native modules its JS calls, each run as the bridge runs them. */
public class ReactModulesTest extends UserTest {

    private HomeActivity home;
    private ActivityController<HomeActivity> homeController;

    private ReactContext openCommunityTab() {
        homeController = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 1)).setup();
        home = homeController.get();
        return ReactManagerProvider.getReactInstanceManager(home).getCurrentReactContext();
    }

    /** Makes a call on a bridge thread, as JS calls reach the modules; returns what its callback will get. */
    static AtomicReference<List<Object>> onBridge(Consumer<Callback> call) {
        AtomicReference<List<Object>> result = new AtomicReference<>();
        Thread bridge = new Thread(() -> call.accept(args -> result.set(Arrays.asList(args))));
        bridge.setDaemon(true);
        bridge.start();
        return result;
    }

    static Intent started(String what) {
        waitFor(what, () -> Shadows.shadowOf(RuntimeEnvironment.application).peekNextStartedActivity() != null);
        return Shadows.shadowOf(RuntimeEnvironment.application).getNextStartedActivity();
    }

    @Test
    public void communityTabHostsDiscoverAndItsModulesDriveTheHome() {
        int cid = login("13900001301");
        ReactContext react = openCommunityTab();
        ReactRootView root = (ReactRootView) ((ViewGroup) home.findViewById(R.id.fl_root)).getChildAt(0);
        assertEquals("discover", root.getJSModuleName());
        assertEquals(cid, root.getAppProperties().getInt("cid"));

        ((TabBarControlReactModule) react.getNativeModule("ReactTabBar")).hide();
        waitFor("the hidden tab bar", () -> home.findViewById(R.id.home_footer).getVisibility() == View.GONE);
        ((TabBarControlReactModule) react.getNativeModule("ReactTabBar")).show();
        waitFor("the tab bar", () -> home.findViewById(R.id.home_footer).getVisibility() == View.VISIBLE);

        ((WeddingTimeModule) react.getNativeModule("ReactWeddingTime")).open("timeline", null);
        waitFor("the wedding time tab", () -> home.findViewById(R.id.home_tab_time).isSelected());
    }

    @Test
    public void aTopicLinkOpensTheCommunityTabAtTheTopic() {
        Intent link = new Intent("com.prireno.action.server", Uri.parse("hlmapp://react/discover/topicDetail?topicId=7&type=share"));
        ServerActionBroadcastReceiver hub = Robolectric.buildActivity(ServerActionBroadcastReceiver.class, link).setup().get();
        home = follow(hub, HomeActivity.class);
        ReactRootView root = (ReactRootView) ((ViewGroup) home.findViewById(R.id.fl_root)).getChildAt(0);
        assertEquals("topic_detail", root.getAppProperties().getString("openPage"));
        HashMap<String, String> params = new HashMap<>();
        params.put("topicId", "7");
        params.put("type", "share");
        assertEquals(params, root.getAppProperties().getSerializable("openParams"));
    }

    @Test
    public void userLogsInFromTheCommunityTab() {
        UserSession.getInstance().logout(RuntimeEnvironment.application);
        ReactContext react = openCommunityTab();
        AtomicReference<List<Object>> result = onBridge(((UserModule) react.getNativeModule("ReactUser"))::login);
        Intent login = started("the login screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int cid = login("13900001302");
        Shadows.shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        waitFor("the login result", () -> result.get() != null);
        assertEquals(Arrays.asList(0, cid, DalneLixApplicationLike.key), result.get());

        AtomicReference<List<Object>> again = onBridge(((UserModule) react.getNativeModule("ReactUser"))::login);
        waitFor("the logged-in user", () -> again.get() != null);
        assertEquals(result.get(), again.get());

        ((UserModule) react.getNativeModule("ReactUser")).updateWeddingDate("1798761600000");
        assertEquals(1798761600000L, DalneLixApplicationLike.user.getWeddingDate().getTime());
    }

    @Test
    public void aTopicPostedFromTheCommunityTabIsReturnedToIt() {
        login("13900001303");
        ReactContext react = openCommunityTab();
        AtomicReference<List<Object>> result = onBridge(callback -> ((TopicModule) react.getNativeModule("ReactTopic")).post(0, "share", callback));
        Intent typeIntent = started("the topic type screen");
        DiscoverPostTopicTypeActivity type = Robolectric.buildActivity(DiscoverPostTopicTypeActivity.class, typeIntent).setup().get();
        DiscoverPostDisperseActivity post = follow(type, DiscoverPostDisperseActivity.class);
        ((EditText) post.findViewById(R.id.et_content)).setText("来自社区的帖子");
        post.findViewById(R.id.btn_ok).performClick();
        waitFor("the post", post::isFinishing);
        Shadows.shadowOf(type).receiveResult(post.getIntent(), Shadows.shadowOf(post).getResultCode(), Shadows.shadowOf(post).getResultIntent());
        Shadows.shadowOf(home).receiveResult(typeIntent, Shadows.shadowOf(type).getResultCode(), Shadows.shadowOf(type).getResultIntent());
        waitFor("the topic", () -> result.get() != null);
        assertEquals(0, result.get().get(0));
        assertEquals("share", result.get().get(2));
    }

    @Test
    public void modulesOpenTheirScreens() throws Exception {
        login("13900001304");
        ReactContext react = openCommunityTab();
        ((HotelModule) react.getNativeModule("ReactHotel")).hotelDetail(5);
        assertEquals(HotelDetailActivity.class.getName(), started("hotel").getComponent().getClassName());
        ((WeddingPhotoModule) react.getNativeModule("ReactWeddingPhoto")).photographerDetail(3);
        assertEquals(PhotographyTeamDetailActivity.class.getName(), started("photographer").getComponent().getClassName());
        ((NoticeModule) react.getNativeModule("ReactNotice")).list();
        assertEquals(PersonalNotificationActivity.class.getName(), started("notices").getComponent().getClassName());
        ((MessageModule) react.getNativeModule("ReactMessage")).list();
        assertEquals(WeddingTimeMessageActivity.class.getName(), started("wedding time messages").getComponent().getClassName());

        AtomicReference<List<Object>> diary = onBridge(callback -> ((DiaryModule) react.getNativeModule("ReactDiary")).post(7, callback));
        Intent diaryIntent = started("diary");
        assertEquals(DiaryPostActivity.class.getName(), diaryIntent.getComponent().getClassName());
        Shadows.shadowOf(home).receiveResult(diaryIntent, Activity.RESULT_OK, null);
        ((DiaryModule) react.getNativeModule("ReactDiary")).update(12);
        assertEquals(12, SelectedCircle.selectedCircleId);

        AtomicReference<List<Object>> image = onBridge(callback -> ((ImagePickerModule) react.getNativeModule("ReactImagePicker")).pickImage(1, 1, callback));
        Intent pick = started("image picker");
        PickImageInterimActivity picker = Robolectric.buildActivity(PickImageInterimActivity.class, pick).setup().get();
        File cover = new File(home.getCacheDir(), "rn.jpg");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", cover);
        Shadows.shadowOf(picker).receiveResult(started("the photo picker"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        waitFor("the upload", picker::isFinishing);
        Shadows.shadowOf(home).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        waitFor("the image", () -> image.get() != null);
        assertEquals(0, image.get().get(0));
        assertTrue(AppServer.get().store.uploads.containsKey(image.get().get(1)));

        AtomicReference<List<Object>> share = onBridge(callback -> ((ShareReactModule) react.getNativeModule("ReactShare")).share("t", "m", "http://m.appsite.example/a", null, callback));
        Intent shareIntent = started("share");
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        Shadows.shadowOf(home).receiveResult(shareIntent, Activity.RESULT_CANCELED, null);
        waitFor("the share result", () -> share.get() != null);
        assertEquals(Arrays.asList(-1), share.get());

        AtomicReference<List<Object>> invite = onBridge(((CooperationModule) react.getNativeModule("ReactCooperation"))::inviteSpouse);
        Intent inviteIntent = started("invite spouse");
        assertEquals(InviteSpouseActivity.class.getName(), inviteIntent.getComponent().getClassName());
        Shadows.shadowOf(home).receiveResult(inviteIntent, Activity.RESULT_OK, null);
        waitFor("the invitation", () -> invite.get() != null);
        assertEquals(Arrays.asList(0), invite.get());
        ((CooperationModule) react.getNativeModule("ReactCooperation")).closeInviteSpouseCard("invite");
        assertTrue(home.getSharedPreferences("user_info", 0).getBoolean("closeInviteCard", false));
        assertEquals(Arrays.asList(0), diary.get());

        ((NavigationModule) react.getNativeModule("ReactNavigation")).pop();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anInvitationOpenWhenTheHomeCloses() {
        login("13900001305");
        ReactContext react = openCommunityTab();
        AtomicReference<List<Object>> invite = onBridge(((CooperationModule) react.getNativeModule("ReactCooperation"))::inviteSpouse);
        started("invite spouse");
        homeController.pause().stop().destroy();
        waitFor("the invitation", () -> invite.get() != null);
        assertEquals(Arrays.asList(-1), invite.get());
    }

    @Test
    public void aLoginOpenWhenTheHomeCloses() {
        UserSession.getInstance().logout(RuntimeEnvironment.application);
        ReactContext react = openCommunityTab();
        AtomicReference<List<Object>> result = onBridge(((UserModule) react.getNativeModule("ReactUser"))::login);
        started("the login screen");
        homeController.pause().stop().destroy();
        waitFor("the login result", () -> result.get() != null);
        assertEquals(Arrays.asList(-1, 0, null), result.get());
    }

    @Test
    public void anImagePickOpenWhenTheHomeCloses() {
        login("13900001306");
        ReactContext react = openCommunityTab();
        AtomicReference<List<Object>> image = onBridge(callback -> ((ImagePickerModule) react.getNativeModule("ReactImagePicker")).pickImage(1, 1, callback));
        started("image picker");
        homeController.pause().stop().destroy();
        waitFor("the image", () -> image.get() != null);
        assertEquals(Arrays.asList(-1, ""), image.get());
    }
}
