package com.mivilix.moka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens pages as the app does and plays their scripts' side through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageHarness {

  /** A page script's callback: keeps every answer. */
  protected static class Answer implements JSCallback {
    final List<Object> values = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
      values.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
      values.add(data);
    }

    /** The last answer, waiting up to ten seconds for one given off the main thread. */
    Object last() throws InterruptedException {
      for (int i = 0; i < 200 && values.isEmpty(); i++) {
        idle();
        Thread.sleep(50);
      }
      return values.isEmpty() ? null : values.get(values.size() - 1);
    }
  }

  @Before
  public void forgetEarlierPages() {
    // The page lists are static, so pages of earlier tests are dropped.
    PageActivity.INSTANCES.clear();
    WXSDKManager.getInstance().getAllInstanceMap().clear();
  }

  protected static ActivityController<PageActivity> open(String path) {
    return open(new PageIntent(RuntimeEnvironment.getApplication(), path));
  }

  protected static ActivityController<PageActivity> open(android.content.Intent intent) {
    ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
    idle();
    return controller;
  }

  protected static WXSDKInstance page(Activity activity) {
    for (WXSDKInstance instance : PageActivity.INSTANCES) {
      if (instance.getContext() == activity) {
        return instance;
      }
    }
    return null;
  }

  /**
   * A server on this machine's loopback answering body, or 404 at /missing; keeps each request's
   * Authorization header.
   */
  protected static String serve(byte[] body, List<String> authorizations) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
