/*
 * Runs the app's start-up under Robolectric and prints what a device would show. It prints the
 * class each module name and the scan component resolve to, the push device id, and the intent the
 * launcher starts. It also prints the first page's bundle URL, options, init data and root view.
 * It asserts nothing; the output is there to be read.
 */
package com.mivilix.moka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does, with Robolectric as the host: run it with
 * mvn -B test -Dtest=MokaStart.
 */
@RunWith(RobolectricTestRunner.class)
public class MokaStart {

  @Test
  public void start() {
    // These are the names page scripts call modules by; moduleClass looks each one up in the
    // engine's registry.
    for (String name : new String[] {"navigator", "system", "preference", "event", "logger", "wechat", "alipay", "aliPush"}) {
      System.out.println("module " + name + " -> " + WXSDKEngine.moduleClass(name).getName());
    }
    System.out.println("component scan -> " + WXSDKEngine.componentClass("scan").getName());
    System.out.println("push device id: " + PushServiceFactory.getCloudPushService().getDeviceId());
    // setup runs the launcher through its lifecycle: MainActivity starts the home page intent and
    // finishes itself.
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent intent = shadowOf(launcher).getNextStartedActivity();
    System.out.println("launcher opened " + intent.getComponent().getClassName() + ", finishing: " + launcher.isFinishing());
    PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    // Idling the main looper lets the page's queued rendering run before its instance is read.
    shadowOf(Looper.getMainLooper()).idle();
    // The page just built is the last instance in the list.
    WXSDKInstance instance = PageActivity.INSTANCES.get(PageActivity.INSTANCES.size() - 1);
    System.out.println("page url: " + instance.getBundleUrl());
    System.out.println("page options: " + instance.getOptions());
    System.out.println("page init data: " + instance.getInitData());
    System.out.println("content view: " + page.findViewById(android.R.id.content).getClass().getSimpleName()
        + " holding " + instance.getRootView());
  }
}
