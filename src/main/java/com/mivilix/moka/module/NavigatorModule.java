/*
 * Gives page scripts stack navigation. push builds a PageIntent for a path under assets, attaches
 * the init data string and the options map, and starts it from the calling page's context. pop
 * finishes that context.
 */
package com.mivilix.moka.module;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mivilix.moka.PageIntent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class NavigatorModule extends WXModule {

    private static final String TAG = "NavigatorModule";

    /**
     * Opens the page at path (under assets) in a new PageActivity.
     */
    @JSMethod
    public void push(String path, String data, Map<String, Object> options) {
        Log.d(TAG, "push: " + path);
        Context context = mWXSDKInstance.getContext();
        PageIntent intent = new PageIntent(context, path);
        intent.putInitData(data);
        intent.putOptions(options);
        context.startActivity(intent);
    }

    @JSMethod
    public void pop() {
        Log.d(TAG, "pop: ");
        // Only an Activity context can be finished; with any other context pop has no effect.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
    }
}
