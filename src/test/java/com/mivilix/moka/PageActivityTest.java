/*
 * Checks PageActivity as the launcher and the harness open it. It covers the home page's bundle
 * URL and screen options, and the root view placed as content. It also follows the static instance
 * list through a new intent, recreation and destruction, and checks how a missing bundle is
 * reported.
 */
package com.mivilix.moka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

public class PageActivityTest extends PageHarness {

  @Test
  public void launcherOpensTheHomePageWithScreenOptions() {
    // PreferenceModule opens its file through WXEnvironment.getApplication, so that must be the
    // Application Robolectric runs.
    assertSame(RuntimeEnvironment.getApplication(), WXEnvironment.getApplication());
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(launcher.isFinishing());
    PageActivity activity = open(shadowOf(launcher).getNextStartedActivity()).get();
    WXSDKInstance page = page(activity);
    assertEquals("file://assets/index.js", page.getBundleUrl());
    Resources resources = activity.getResources();
    int statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    DisplayMetrics real = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
    Map<String, Object> options = page.getOptions();
    // Sizes are in units of a 750-wide screen. For example, a 63 px status bar on a 1080 px wide
    // screen gives 63 * 750 / 1080 = 43 after integer division.
    assertEquals(statusBar * 750 / resources.getDisplayMetrics().widthPixels, options.get("statusBarHeight"));
    assertEquals(0, options.get("navigationBarHeight"));
    // screenHeight scales the real display height, system bars included, by the real width in the
    // same 750-unit way.
    assertEquals(real.heightPixels * 750 / real.widthPixels, options.get("screenHeight"));
    assertSame(page.getRootView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
  }

  @Test
  public void pagesStayListedWhileAliveAndKeepANewIntentAcrossRecreation() {
    ActivityController<PageActivity> controller = open("/index.js");
    WXSDKInstance first = page(controller.get());
    assertEquals(Collections.singletonList(first), PageActivity.INSTANCES);
    PageIntent next = new PageIntent(RuntimeEnvironment.getApplication(), "/detail.js");
    next.putInitData("{\"id\":2}");
    next.putOptions(Collections.<String, Object>singletonMap("theme", "dark"));
    // The newest intent must survive recreation: the rebuilt activity renders the detail page, not
    // the home page it started with.
    controller.newIntent(next);
    controller.recreate();
    idle();
    WXSDKInstance second = page(controller.get());
    // Recreation drops the first instance from both the app's list and the engine's map, leaving
    // only the second.
    assertEquals(Collections.singletonList(second), PageActivity.INSTANCES);
    assertFalse(WXSDKManager.getInstance().getAllInstanceMap().containsValue(first));
    assertEquals("file://assets/detail.js", second.getBundleUrl());
    assertEquals("{\"id\":2}", second.getInitData());
    assertEquals("dark", second.getOptions().get("theme"));
    // The screen options are added to the options passed in rather than replacing them.
    assertTrue(second.getOptions().containsKey("screenHeight"));
    controller.pause().stop().destroy();
    // Destroying the last page empties both the app's list and the engine's map.
    assertTrue(PageActivity.INSTANCES.isEmpty());
    assertTrue(WXSDKManager.getInstance().getAllInstanceMap().isEmpty());
  }

  @Test
  public void aMissingBundleIsReported() {
    PageActivity activity = open("/missing.js").get();
    // A missing bundle leaves the content frame empty; the failure shows only as a PageActivity
    // log line starting with onException.
    assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    assertTrue(ShadowLog.getLogsForTag("PageActivity").stream().anyMatch(log -> log.msg.startsWith("onException")));
  }
}
