/*
 * Sets up process-wide services once, when the application starts: the Weex engine with the app's
 * HTTP and image adapters, the modules and scan component that page scripts reach by the given
 * names, the cloud push service, and the stats service's activity tracking. The engine is
 * initialized before anything is registered with it.
 */
package com.mivilix.moka;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mivilix.moka.adapter.HttpAdapter;
import com.mivilix.moka.adapter.ImageAdapter;
import com.mivilix.moka.component.ScanComponent;
import com.mivilix.moka.module.AliPushModule;
import com.mivilix.moka.module.AlipayModule;
import com.mivilix.moka.module.EventModule;
import com.mivilix.moka.module.LoggerModule;
import com.mivilix.moka.module.NavigatorModule;
import com.mivilix.moka.module.PreferenceModule;
import com.mivilix.moka.module.SystemModule;
import com.mivilix.moka.module.WechatModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class MokaApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    WXSDKEngine.initialize(
        this, new InitConfig.Builder().setHttpAdapter(new HttpAdapter()).setImgAdapter(new ImageAdapter()).build());
    // One try covers all registrations, so a failing one skips those after it, while push and
    // stats setup below still run.
    try {
      WXSDKEngine.registerModule("navigator", NavigatorModule.class);
      WXSDKEngine.registerModule("system", SystemModule.class);
      WXSDKEngine.registerModule("preference", PreferenceModule.class);
      WXSDKEngine.registerModule("event", EventModule.class);
      WXSDKEngine.registerModule("logger", LoggerModule.class);
      WXSDKEngine.registerModule("wechat", WechatModule.class);
      WXSDKEngine.registerModule("alipay", AlipayModule.class);
      WXSDKEngine.registerModule("aliPush", AliPushModule.class);
      WXSDKEngine.registerComponent("scan", ScanComponent.class);
    } catch (WXException e) {
      e.printStackTrace();
    }

    PushServiceFactory.init(this);
    // The second argument is null, so no result callback is given and the registration outcome is
    // not reported here.
    PushServiceFactory.getCloudPushService().register(this, null);

    // Stats debug output follows the build flag, which is false in this release build.
    StatConfig.setDebugEnable(BuildConfig.DEBUG);
    StatService.registerActivityLifecycleCallbacks(this);
  }
}
