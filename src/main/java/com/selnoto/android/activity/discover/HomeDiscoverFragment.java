/*
 * Embeds a React Native component named "discover" in a fragment and keeps its JS side in step
 * with native state. onCreateView builds the container and starts the component with props taken
 * from the logged-in user, the build environment and one-shot fragment arguments. Later, refresh,
 * onResume and onActivityResult push device events (ShowPage, UpdateUser, OpenPage, PostDiary)
 * through the current React context. Fragment arguments act as a shared mailbox: openPage, topicId
 * and type are removed once delivered, either as start-up props or as an OpenPage event, so each
 * request is acted on at most once.
 */
package com.selnoto.android.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.common.internal.Objects;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.util.ReactManagerProvider;
import com.selnoto.android.util.AnalyticsHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ActionCallback;

import java.util.HashMap;

public class HomeDiscoverFragment extends BaseFragment implements ActionCallback {

    /**
     * Set once in initView; its current React context stays null until the JS bundle has loaded,
     * which is why each emit checks it first.
     */
    private ReactInstanceManager reactInstanceManager;
    /**
     * Replaced on every startReactApplication call, after the previous instance has been
     * unmounted.
     */
    private ReactRootView reactRootView;
    private FrameLayout rootLayout;

    // -2 means no user has been pushed to the React side yet (no user is -1)
    private int lastUserId = -2;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_discover, container, false);
        initView(view);
        // initView must run first, because startReactApplication needs both rootLayout and the
        // instance manager it sets.
        startReactApplication();

        EventTracker.trackEvent(getSafeActivity(), "进入发现首页");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a login or logout that happened while the fragment was paused; it does nothing
        // when the user id has not changed.
        updateUserInfo();

        // Page timing is started and ended only while the fragment is visible, so a fragment kept
        // hidden records no time.
        if (!isHidden()) {
            AnalyticsHelper.onPageStart(getSafeActivity(), AnalyticsHelper.PAGE_DISCOVER);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isHidden()) {
            AnalyticsHelper.onPageEnd(getSafeActivity(), AnalyticsHelper.PAGE_DISCOVER);
        }
    }

    @Override
    public void perform() {
        // ShowPage and UpdateUser are emitted at once, while OpenPage is posted to the view queue,
        // so the page request reaches JS after the other two events.
        emitShowPage();
        updateUserInfo();
        openPageIfNeeded();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is null only if onCreateView never reached startReactApplication.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a React context the result is dropped entirely, so neither the diary event nor
        // the forwarding below happens.
        if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null) {
            return;
        }

        switch (requestCode) {
            // a diary was posted: notify the JS side
            case 2000:
                reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("PostDiary", null);
            default:
                // Every request code goes to the React context, which passes it on to native
                // modules that listen for activity results.
                reactInstanceManager.getCurrentReactContext().onActivityResult(getSafeActivity(), requestCode, resultCode, data);
                break;
        }
    }

    private void initView(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
        reactInstanceManager = ReactManagerProvider.getReactInstanceManager(getSafeActivity());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey("page") && reactRootView != null) {

        }
    }

    /**
     * Rebuilds the component with freshly read user, environment and argument props; does nothing
     * before the first start.
     */
    public void reloadReactApplication() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            startReactApplication();
        }
    }

    private void startReactApplication() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }

        reactRootView = new ReactRootView(getSafeActivity());
        Bundle props = new Bundle();
        // When logged out, cid is 0 and userKey is null; weddingDate is epoch milliseconds, or 0
        // when logged out or unset.
        props.putInt("cid", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.user.getId() : 0);
        props.putString("userKey", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.key : null);
        props.putLong("weddingDate", DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getWeddingDate() != null ? DalneLixApplicationLike.user.getWeddingDate().getTime() : 0);

        String environment = "";
        // DEVELOPMENT and TEST share one value; a constant not listed here keeps the initial
        // value.
        switch (ServerConfig.getEnvironment()) {
            case DEVELOPMENT:
            case TEST:
                environment = "develop";
                break;
            case STAGING:
                environment = "staging";
                break;
            case NORMAL:
                environment = "normal";
                break;
        }

        props.putString("environment", environment);
        props.putString("host", ServerConfig.appServerUrl);

        // Requires the fragment to have an arguments bundle, since getArguments() is used without
        // a null check. Keys are removed after being copied so that a later restart or refresh
        // does not open the same page again.
        if (getArguments().containsKey("openPage")) {
            props.putString("openPage", getArguments().getString("openPage"));
            getArguments().remove("openPage");
        }
        HashMap<String, String> params = new HashMap<>();
        if (getArguments().containsKey("topicId")) {
            params.put("topicId", getArguments().getString("topicId"));
            getArguments().remove("topicId");
        }
        if (getArguments().containsKey("type")) {
            params.put("type", getArguments().getString("type"));
            getArguments().remove("type");
        }

        // openParams is always present, as an empty map when neither topicId nor type was given.
        props.putSerializable("openParams", params);

        reactRootView.startReactApplication(reactInstanceManager, "discover", props);
        // Clearing the container keeps only the new root view mounted in it.
        rootLayout.removeAllViews();
        rootLayout.addView(reactRootView);
    }

    private void emitShowPage() {
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ShowPage", null);
        }
    }

    private void updateUserInfo() {
        int currentUserId = DalneLixApplicationLike.user == null ? -1 : DalneLixApplicationLike.user.getId();
        // Example: on the first resume while logged out, lastUserId is -2 and the current id is
        // -1, so UpdateUser is sent with cid 0. After a login as id 42 it fires again, and after
        // that it stays quiet. If the context is still null, lastUserId is left unchanged so that
        // the next call tries again.
        if (!Objects.equal(lastUserId, currentUserId) && reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            WritableMap props = Arguments.createMap();
            props.putInt("cid", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.user.getId() : 0);
            props.putString("userKey", DalneLixApplicationLike.isLogin() ? DalneLixApplicationLike.key : null);
            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UpdateUser", props);
            lastUserId = currentUserId;
        }
    }

    private void openPageIfNeeded() {
        // This acts only when openPage is still present, meaning startReactApplication did not
        // already consume it. reactRootView must exist, so this runs only after onCreateView.
        if (getArguments().containsKey("openPage") && reactInstanceManager.getCurrentReactContext() != null) {
            reactRootView.post(new Runnable() {
                @Override
                public void run() {
                    if (!getArguments().containsKey("openPage")) {
                        return;
                    }
                    WritableMap params = Arguments.createMap();
                    // topicId and type are optional, so params may be empty.
                    if (getArguments().containsKey("topicId")) {
                        params.putString("topicId", getArguments().getString("topicId"));
                    }
                    if (getArguments().containsKey("type")) {
                        params.putString("type", getArguments().getString("type"));
                    }
                    WritableMap props = Arguments.createMap();
                    props.putString("page", getArguments().getString("openPage"));
                    props.putMap("params", params);
                    reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("OpenPage", props);
                    // Removing the keys after the emit makes the OpenPage event fire once per
                    // request.
                    getArguments().remove("openPage");
                    getArguments().remove("topicId");
                    getArguments().remove("type");
                }
            });
        }
    }
}
