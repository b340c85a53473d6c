/*
 * Bridges script calls to the WeChat open SDK for login, image sharing and payment, and carries
 * the replies back to the script. Each JSMethod first checks that the app is installed and, if it
 * is not, answers errCode -7 at once. Otherwise it stores its callback in a field and sends an SDK
 * request. Replies arrive later through the entry activities, which reach the module through the
 * static INSTANCE and call onResp, and onResp picks the stored callback by reply type. Every
 * module shares one static API object.
 */
package com.mivilix.moka.module;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mivilix.moka.BuildConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the SDK handler interface so that the entry activities can pass it replies by calling
 * onReq and onResp directly.
 */
public class WechatModule extends WXModule implements IWXAPIEventHandler {

    private static final String TAG = "WechatModule";

    /**
     * Each construction overwrites INSTANCE, so replies are delivered only to the most recently
     * built module, and that module's own callback fields must hold the pending callback.
     */
    public WechatModule() {
        INSTANCE = this;
    }

    private static WechatModule INSTANCE;

    public static WechatModule getInstance() {
        return INSTANCE;
    }

    @JSMethod
    public void isWXAppInstalled(JSCallback callback) {
        // The result is the string "1" or "0", not a boolean.
        callback.invoke(getApi().isWXAppInstalled() ? "1" : "0");
    }

    /**
     * Pending login callback, set only after the installed check passes and replaced by each later
     * auth call.
     */
    private JSCallback authCallback;

    @JSMethod
    public void auth(final JSCallback authCallback) {
        Log.d(TAG, "auth: ");
        // When the check fails, the callback is answered at once and no request is sent, so the
        // field keeps any earlier callback.
        if (!getApi().isWXAppInstalled()) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("errCode", -7);
            resp.put("errStr", "请安装微信");
            authCallback.invoke(resp);
            return;
        }
        this.authCallback = authCallback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random state goes out with each request; onResp here does not read it back.
        req.state = UUID.randomUUID().toString();
        getApi().sendReq(req);
    }

    /**
     * Shared by share and shareTimeline, so a second share started before the first reply replaces
     * the callback that both a failed download and onResp answer.
     */
    private JSCallback shareCallback;

    @JSMethod
    public void share(final String url, final JSCallback shareCallback) {
        Log.d(TAG, "share: " + url);
        if (!getApi().isWXAppInstalled()) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("errCode", -7);
            resp.put("errStr", "请安装微信");
            shareCallback.invoke(resp);
            return;
        }
        this.shareCallback = shareCallback;
        final Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // The image is downloaded asynchronously, and the SDK request is sent from OkHttp's
        // callback thread once the bytes arrive.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> resp = new HashMap<>();
                resp.put("errCode", -7);
                resp.put("errStr", "获取图片失败");
                // Reads the field rather than the parameter, so it answers whichever share
                // callback is current when the download fails.
                WechatModule.this.shareCallback.invoke(resp);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status is answered as a failed download, not shared as an image.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The whole body is read into memory and sent as raw image bytes.
                WXImageObject imageObject = new WXImageObject(response.body().bytes());
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = "Sample App";
                msg.mediaObject = imageObject;
                msg.description = "Sample App";
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession targets a chat, while shareTimeline uses WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                getApi().sendReq(req);
            }
        });
    }

    @JSMethod
    public void shareTimeline(final String text, final JSCallback shareCallback) {
        Log.d(TAG, "shareTimeline: " + text);
        if (!getApi().isWXAppInstalled()) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("errCode", -7);
            resp.put("errStr", "请安装微信");
            shareCallback.invoke(resp);
            return;
        }
        this.shareCallback = shareCallback;
        // The text argument serves both as the image URL here and as the message description
        // below.
        final Request request = new Request.Builder()
                .get()
                .url(text)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> resp = new HashMap<>();
                resp.put("errCode", -7);
                resp.put("errStr", "获取图片失败");
                WechatModule.this.shareCallback.invoke(resp);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status is answered as a failed download, not shared as an image.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                WXImageObject imageObject = new WXImageObject(response.body().bytes());
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                // Unlike share, no title is set.
                msg.description = text;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                getApi().sendReq(req);
            }
        });
    }

    private JSCallback payCallback;

    @JSMethod
    public void pay(final String payInfo, final JSCallback payCallback) {
        Log.d(TAG, "pay: " + payInfo);
        if (!getApi().isWXAppInstalled()) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("errCode", -7);
            resp.put("errStr", "请安装微信");
            payCallback.invoke(resp);
            return;
        }
        // Stored before parsing, so if parsing fails the field already holds this callback.
        this.payCallback = payCallback;
        PayReq req = new PayReq();
        // payInfo must be a JSON object string whose lowercase keys are copied one by one into the
        // request; fastjson returns null for a missing key, which leaves that field null.
        JSONObject payInfoObject = JSONObject.parseObject(payInfo);
        req.appId = payInfoObject.getString("appid");
        req.partnerId = payInfoObject.getString("partnerid");
        req.prepayId = payInfoObject.getString("prepayid");
        req.nonceStr = payInfoObject.getString("noncestr");
        req.timeStamp = payInfoObject.getString("timestamp");
        req.packageValue = payInfoObject.getString("package");
        req.sign = payInfoObject.getString("sign");
        getApi().sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq: ");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            if (authCallback != null) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                Map<String, Object> result = new HashMap<>();
                result.put("errCode", authResp.errCode);
                result.put("errStr", authResp.errStr != null ? authResp.errStr : "");
                // The login code is added whatever errCode is, so a failed login still carries the
                // key.
                result.put("code", authResp.code);
                authCallback.invoke(result);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
            Map<String, Object> result = new HashMap<>();
            result.put("errCode", shareResp.errCode);
            result.put("errStr", shareResp.errStr != null ? shareResp.errStr : "");
            if (shareCallback != null) {
                shareCallback.invoke(result);
            }
        } else if (resp instanceof PayResp) {
            PayResp payResp = (PayResp) resp;
            Map<String, Object> result = new HashMap<>();
            result.put("errCode", payResp.errCode);
            result.put("errStr", payResp.errStr != null ? payResp.errStr : "");
            if (payCallback != null) {
                payCallback.invoke(result);
            }
        }
    }

    /**
     * Static, so it is shared by all module instances and lives as long as the process.
     */
    private static IWXAPI API;

    private IWXAPI getApi() {
        // The API object is static and created once, using the application context, so it
        // outlives the page that first needs it. Later modules reuse it, and registerApp runs only
        // on that first creation.
        if (API == null) {
            API = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext().getApplicationContext(), BuildConfig.WECHAT_APP_ID);
            API.registerApp(BuildConfig.WECHAT_APP_ID);
        }
        return API;
    }
}
