package com.prireno.react;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.prireno.R;
import com.prireno.community.UserTest;
import com.prireno.server.AppServer;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.react.activity.FriendsWeddingActivity;
import com.selnoto.android.ui.react.module.CustomServiceModule;
import com.selnoto.android.ui.react.module.WebModule;
import com.selnoto.android.util.ReactManagerProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WebAndServiceTest extends UserTest {

    private static HomeActivity openHome(int tab) {
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.application).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.application, MessageService.class), service.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", tab)).setup().get();
    }

    private static String browse(ReactContext react, String url) {
        ((WebModule) react.getNativeModule("ReactWeb")).browse(url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, ReactModulesTest.started("the web page")).setup().get();
        return Shadows.shadowOf((WebView) web.findViewById(R.id.web_webView)).getLastLoadedUrl();
    }

    @Test
    public void webPagesGetTheUserOnlyOnTheAppsHosts() {
        int cid = login("13900001401");
        HomeActivity home = openHome(1);
        ReactContext react = ReactManagerProvider.getReactInstanceManager(home).getCurrentReactContext();
        assertEquals("http://m.appsite.example/guide?id=3&os=Android&cid=" + cid, browse(react, "http://m.appsite.example/guide?id=3"));
        assertEquals("http://news.example/guide?id=3", browse(react, "http://news.example/guide?id=3"));
    }

    @Test
    public void friendsWeddingsHostsItsViewAndOpensCustomerService() {
        int cid = login("13900001402");
        RuntimeEnvironment.application.getSharedPreferences("user_behavior", 0).edit().putBoolean("contacts_uploaded", true).commit();
        HomeActivity home = openHome(4);
        home.findViewById(R.id.home_mine_friends_wedding).performClick();
        FriendsWeddingActivity friends = follow(home, FriendsWeddingActivity.class);
        ReactRootView root = (ReactRootView) ((ViewGroup) friends.findViewById(R.id.fl_root)).getChildAt(0);
        assertEquals("phoneList", root.getJSModuleName());
        assertEquals("mine", root.getAppProperties().getString("fromPage"));

        ReactContext react = ReactManagerProvider.getReactInstanceManager(friends).getCurrentReactContext();
        ((CustomServiceModule) react.getNativeModule("ReactCustomerService")).customerService("friendsWedding");
        CustomerServiceActivity chat = follow(friends, CustomerServiceActivity.class);
        assertEquals(ServerConfig.appServerUrl + "/customer/" + cid + "?source=friendsWedding",
                ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aWebPageAsksForAnOfflineConsult() {
        login("13900001403");
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.application, WebActivity.class).putExtra("url", "http://m.appsite.example/consult")).setup().get();
        web.openCustomerService("想了解婚纱照套系");
        CustomerServiceActivity chat = follow(web, CustomerServiceActivity.class);
        waitFor("the consult form", () -> ShadowDialog.getLatestDialog() != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText("小林");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_mobile)).setText("13900001403");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("the consult order", () -> AppServer.get().store.table("photoConsultOrder").first(o -> "小林".equals(o.getString("name"))) != null);
    }

    @Test
    public void aPageALinkLeadsToOffTheAppsHostsCannotAskForAConsult() {
        login("13900001404");
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.application, WebActivity.class).putExtra("url", "http://m.appsite.example/consult")).setup().get();
        WebView page = web.findViewById(R.id.web_webView);
        Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/consult");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        web.openCustomerService("想了解婚纱照套系");
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());
    }
}
