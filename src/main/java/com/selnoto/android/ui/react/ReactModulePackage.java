/*
 * Supplies the React Native bridge with this app's native modules. createNativeModules builds one
 * instance of each of the seventeen modules listed, and all of them share the same application
 * context. The other two factory methods contribute nothing. JavaScript reaches each module by the
 * string its getName returns, so adding a module here is what makes it callable from scripts. The
 * modules that launch screens for a result register their own activity and lifecycle listeners on
 * that context when constructed.
 */
package com.selnoto.android.ui.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selnoto.android.ui.react.module.CooperationModule;
import com.selnoto.android.ui.react.module.CustomServiceModule;
import com.selnoto.android.ui.react.module.DiaryModule;
import com.selnoto.android.ui.react.module.HotelModule;
import com.selnoto.android.ui.react.module.ImagePickerModule;
import com.selnoto.android.ui.react.module.MessageModule;
import com.selnoto.android.ui.react.module.NavigationModule;
import com.selnoto.android.ui.react.module.NoticeModule;
import com.selnoto.android.ui.react.module.ShareReactModule;
import com.selnoto.android.ui.react.module.TabBarControlReactModule;
import com.selnoto.android.ui.react.module.TopicModule;
import com.selnoto.android.ui.react.module.TrackModule;
import com.selnoto.android.ui.react.module.UserModule;
import com.selnoto.android.ui.react.module.WebModule;
import com.selnoto.android.ui.react.module.WeddingPhotoModule;
import com.selnoto.android.ui.react.module.WeddingTimeModule;
import com.selnoto.android.ui.react.module.WikiModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactModulePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    // Each call builds a fresh list of fresh module instances, so no module object or
    // pending-result queue is shared between contexts created by separate calls.
    List<NativeModule> modules = new ArrayList<>();

    // Each constructor receives the context it later uses to find the current activity and, in
    // some modules, to register for activity results.
    modules.add(new ImagePickerModule(reactApplicationContext));
    modules.add(new DiaryModule(reactApplicationContext));
    modules.add(new TabBarControlReactModule(reactApplicationContext));
    modules.add(new ShareReactModule(reactApplicationContext));
    modules.add(new TrackModule(reactApplicationContext));
    modules.add(new CooperationModule(reactApplicationContext));
    modules.add(new UserModule(reactApplicationContext));
    modules.add(new TopicModule(reactApplicationContext));
    modules.add(new NoticeModule(reactApplicationContext));
    modules.add(new WeddingTimeModule(reactApplicationContext));
    modules.add(new WikiModule(reactApplicationContext));
    modules.add(new HotelModule(reactApplicationContext));
    modules.add(new WeddingPhotoModule(reactApplicationContext));
    modules.add(new NavigationModule(reactApplicationContext));
    modules.add(new CustomServiceModule(reactApplicationContext));
    modules.add(new MessageModule(reactApplicationContext));
    modules.add(new WebModule(reactApplicationContext));

    return modules;
  }

  @Override
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    // No JavaScript modules are declared for native code to call into.
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    // This package exports no native view managers.
    return Collections.emptyList();
  }
}
