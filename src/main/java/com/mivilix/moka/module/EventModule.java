/*
 * Lets a page script broadcast a named event with a data map: emit logs the name, then hands the
 * event to each Weex instance in PageActivity.INSTANCES, the sending page's own included.
 */
package com.mivilix.moka.module;

import android.util.Log;

import com.mivilix.moka.PageActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class EventModule extends WXModule {

    private static final String TAG = "EventModule";

    /**
     * Fires the event as a global event on every live page.
     */
    @JSMethod
    public void emit(String event, Map<String, Object> data) {
        Log.d(TAG, "emit: " + event);
        for (WXSDKInstance instance : PageActivity.INSTANCES) {
            instance.fireGlobalEventCallback(event, data);
        }
    }
}
