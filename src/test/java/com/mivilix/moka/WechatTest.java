/*
 * Checks the WeChat module through a test page by calling its methods and reading the answers.
 * With the module's API cleared, isWXAppInstalled answers "0" and auth, share, shareTimeline and
 * pay each answer errCode -7. With a fake API, the login, payment and image-share requests reach
 * WeChat in call order, and responses handed to the two entry activities come back on the callback
 * of the same kind. The module keeps its API object in a static field shared by the whole process,
 * so the @Before method clears it by reflection before each test. A third test checks that
 * WeChat's refresh broadcast gets one WechatReceiver log entry and a log line starting with
 * "register app".
 */
package com.mivilix.moka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mivilix.moka.module.WechatModule;
import com.mivilix.moka.wxapi.WXEntryActivity;
import com.mivilix.moka.wxapi.WXPayEntryActivity;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WechatTest extends PageHarness {

  @Before
  public void forgetWechatApi() throws Exception {
    // The module keeps one API object for the process; each test makes its own.
    setApi(null);
  }

  @Test
  public void withoutWechatEveryCallAnswersMinus7() throws Exception {
    WXSDKInstance page = page(open("/index.js").get());
    Answer installed = new Answer();
    page.callModuleMethod("wechat", "isWXAppInstalled", installed);
    // The answer is the string "0", not a number or boolean.
    assertEquals("0", installed.last());
    Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer()};
    page.callModuleMethod("wechat", "auth", answers[0]);
    page.callModuleMethod("wechat", "share", "http://127.0.0.1/a.png", answers[1]);
    page.callModuleMethod("wechat", "shareTimeline", "http://127.0.0.1/a.png", answers[2]);
    page.callModuleMethod("wechat", "pay", "{}", answers[3]);
    for (Answer answer : answers) {
      assertEquals(-7, ((Map<?, ?>) answer.last()).get("errCode"));
    }
  }

  @Test
  public void entryActivitiesRelayEachResponseToTheCallbackOfItsKind() throws Exception {
    WXSDKInstance page = page(open("/index.js").get());
    // WeChat is not on this machine: the test plays an installed WeChat taking the requests.
    List<Object> sent = new ArrayList<>();
    // A dynamic proxy plays the SDK's IWXAPI: it records each sendReq argument in order and
    // answers true to any call with a boolean result.
    setApi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
        (proxy, method, args) -> {
          if (method.getName().equals("sendReq")) {
            sent.add(args[0]);
          }
          return true;
        }));
    Answer auth = new Answer();
    Answer share = new Answer();
    Answer pay = new Answer();
    page.callModuleMethod("wechat", "auth", auth);
    page.callModuleMethod("wechat", "pay", "{\"appid\":\"wx1\",\"prepayid\":\"p1\"}", pay);
    // The address returned by serve is passed as the image URL; the assert on the share request
    // expects exactly these three bytes as its image data.
    String server = serve(new byte[] {1, 2, 3}, new ArrayList<>());
    page.callModuleMethod("wechat", "share", server, share);
    // Requests may arrive on another thread, so this waits up to 200 × 50 ms = 10 s for all three;
    // the asserts below expect them in the order auth, pay, share.
    for (int i = 0; i < 200 && sent.size() < 3; i++) {
      Thread.sleep(50);
    }
    assertTrue(sent.get(0) instanceof SendAuth.Req);
    assertEquals("p1", ((PayReq) sent.get(1)).prepayId);
    assertEquals(3, ((WXImageObject) ((SendMessageToWX.Req) sent.get(2)).message.mediaObject).imageData.length);

    SendAuth.Resp authResp = new SendAuth.Resp();
    authResp.code = "c0de";
    // Auth and share responses both go through WXEntryActivity, so the module has to tell them
    // apart by their type.
    respond(WXEntryActivity.class, authResp);
    SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp();
    shareResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    respond(WXEntryActivity.class, shareResp);
    PayResp payResp = new PayResp();
    payResp.errCode = BaseResp.ErrCode.ERR_COMM;
    respond(WXPayEntryActivity.class, payResp);
    assertEquals("c0de", ((Map<?, ?>) auth.last()).get("code"));
    assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, ((Map<?, ?>) share.last()).get("errCode"));
    assertEquals(BaseResp.ErrCode.ERR_COMM, ((Map<?, ?>) pay.last()).get("errCode"));
    // Three answers in total means each response reached exactly one callback and none was
    // answered twice.
    assertEquals(3, auth.values.size() + share.values.size() + pay.values.size());
    // An image server's error status fails the share, and nothing is sent to WeChat.
    Answer missing = new Answer();
    page.callModuleMethod("wechat", "shareTimeline", server + "missing", missing);
    assertEquals("获取图片失败", ((Map<?, ?>) missing.last()).get("errStr"));
    assertEquals(3, sent.size());
  }

  /** WeChat's SDK hands the response to the entry activity once it has checked WeChat's intent. */
  private static void respond(Class<? extends Activity> entry, BaseResp resp) {
    // setup() takes the activity through create, start and resume; onResp is then called directly
    // rather than through the SDK's handling of WeChat's intent.
    Activity activity = Robolectric.buildActivity(entry).setup().get();
    ((IWXAPIEventHandler) activity).onResp(resp);
    // Each entry activity has to finish itself once it has relayed the response.
    assertTrue(activity.isFinishing());
  }

  private static void setApi(IWXAPI api) throws Exception {
    // API is a static field, so setting it with a null target changes it for every module object
    // in the process.
    Field field = WechatModule.class.getDeclaredField("API");
    field.setAccessible(true);
    field.set(null, api);
  }

  @Test
  public void wechatsRefreshBroadcastRegistersTheAppAgain() {
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    // The broadcast is delivered only when the main looper runs, so the logs are checked after
    // idling.
    idle();
    assertEquals(1, ShadowLog.getLogsForTag("WechatReceiver").size());
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("register app")));
  }
}
