/*
 * Drives each app module through callModuleMethod, as a page script would, on pages that
 * PageHarness opens. Each test checks an effect: a started activity, stored preferences shaping
 * the HTTP adapter's Authorization header, global events and push broadcasts reaching every live
 * page, the push device id, log output and an Alipay answer. send goes straight to the engine's
 * HTTP adapter and blocks on its callback.
 */
package com.mivilix.moka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ModulesTest extends PageHarness {

  @Test
  public void navigatorPushesPagesWithDataAndOptionsAndPopsThem() {
    PageActivity home = open("/index.js").get();
    Map<String, Object> options = new HashMap<>();
    options.put("count", 5);
    page(home).callModuleMethod("navigator", "push", "/detail.js", "{\"id\":7}", options);
    // push only starts the intent; open builds the new PageActivity from it under Robolectric.
    PageActivity detail = open(shadowOf(home).getNextStartedActivity()).get();
    WXSDKInstance page = page(detail);
    assertEquals("file://assets/detail.js", page.getBundleUrl());
    assertEquals("{\"id\":7}", page.getInitData());
    // The integer 5 comes back as the string "5", while navigationBarHeight, which the page adds
    // itself, stays an integer.
    assertEquals("5", page.getOptions().get("count"));
    assertEquals(0, page.getOptions().get("navigationBarHeight"));
    page.callModuleMethod("navigator", "pop");
    assertTrue(detail.isFinishing());
  }

  @Test
  public void storedTokenAuthorisesRequestsWhileItsTtlLiesAhead() throws Exception {
    WXSDKInstance page = page(open("/index.js").get());
    List<String> seen = new ArrayList<>();
    // seen collects each request's Authorization header as the server received it, or "null" when
    // none was sent.
    String url = serve(new byte[0], seen);
    long now = System.currentTimeMillis() / 1000;
    page.callModuleMethod("preference", "set", "token", "t0k3n");
    // ttl is in epoch seconds, and 600 puts it ten minutes ahead, so the stored token counts as
    // live.
    page.callModuleMethod("preference", "set", "ttl", String.valueOf(now + 600));
    Answer token = new Answer();
    page.callModuleMethod("preference", "get", "token", token);
    assertEquals("t0k3n", token.last());
    assertEquals("200", send(url, "Bearer old").statusCode);
    send(url, null);
    page.callModuleMethod("preference", "set", "ttl", String.valueOf(now - 1));
    send(url, "Bearer old");
    // Order of headers: while ttl lies ahead, "Bearer old" is replaced by the stored token, and a
    // request without the header still gets none. Once ttl is one second past, the caller's header
    // goes through untouched.
    assertEquals("[t0k3n, null, Bearer old]", seen.toString());
  }

  /** Sends a request through the engine's HTTP adapter, the app's HttpAdapter. */
  private static WXResponse send(String url, String authorization) throws InterruptedException {
    WXRequest request = new WXRequest();
    request.url = url;
    if (authorization != null) {
      request.paramMap.put("Authorization", authorization);
    }
    // The one-slot array lets the lambda hand the response out. The latch holds the test until the
    // adapter's callback runs, and it fails after ten seconds.
    WXResponse[] response = new WXResponse[1];
    CountDownLatch done = new CountDownLatch(1);
    WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, r -> {
      response[0] = r;
      done.countDown();
    });
    assertTrue(done.await(10, TimeUnit.SECONDS));
    return response[0];
  }

  @Test
  public void eventsAndPushMessagesReachEveryLivePage() throws Exception {
    WXSDKInstance first = page(open("/index.js").get());
    WXSDKInstance second = page(open("/index.js").get());
    // One callback per page and per event, so each delivery is seen on its own.
    Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer()};
    first.addEventListener("refresh", answers[0]);
    second.addEventListener("refresh", answers[1]);
    first.addEventListener("aliPush", answers[2]);
    second.addEventListener("aliPush", answers[3]);
    Map<String, Object> data = new HashMap<>();
    data.put("id", 1);
    // emit is sent from the first page only, yet both pages must receive it.
    first.callModuleMethod("event", "emit", "refresh", data);
    // The broadcast is shaped like a push SDK message. The aliPush event that follows carries the
    // content's data fields together with the title.
    Intent push = new Intent(MessageReceiver.ACTION_MESSAGE)
        .putExtra(MessageReceiver.EXTRA_TITLE, "News")
        .putExtra(MessageReceiver.EXTRA_CONTENT, "{\"data\":{\"type\":\"order\",\"hash\":\"h1\"}}");
    RuntimeEnvironment.getApplication().sendBroadcast(push);
    idle();
    assertEquals(data, answers[0].last());
    assertEquals(data, answers[1].last());
    // A TreeMap sorts the keys, so the string comparison does not depend on the map's own order.
    assertEquals("{hash=h1, title=News, type=order}", new java.util.TreeMap<>((Map<?, ?>) answers[2].last()).toString());
    assertEquals(answers[2].last(), answers[3].last());
  }

  @Test
  public void aliPushAnswersTheDeviceIdThePushServiceGave() throws Exception {
    String[] given = new String[1];
    // Registering here captures the id the push service hands out, for comparison with what the
    // module answers.
    PushServiceFactory.getCloudPushService().register(RuntimeEnvironment.getApplication(), new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        given[0] = response;
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
      }
    });
    Answer deviceId = new Answer();
    page(open("/index.js").get()).callModuleMethod("aliPush", "getDeviceId", deviceId);
    assertNotNull(given[0]);
    assertEquals(given[0], deviceId.last());
  }

  @Test
  public void loggerLogsAndAlipayAnswersUnpaid() throws Exception {
    WXSDKInstance page = page(open("/index.js").get());
    page.callModuleMethod("logger", "log", "hello");
    // ShadowLog records every android.util.Log call, so the first LoggerModule entry is the
    // message itself.
    assertEquals("hello", ShadowLog.getLogsForTag("LoggerModule").get(0).msg);
    Answer paid = new Answer();
    // pay answers from its own thread, so last() has to wait for the result map.
    page.callModuleMethod("alipay", "pay", "app_id=1&biz_content={}", paid);
    assertEquals("6001", ((Map<?, ?>) paid.last()).get("resultStatus"));
  }
}
