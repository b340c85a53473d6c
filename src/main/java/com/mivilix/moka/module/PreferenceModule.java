/*
 * Keeps the key-value strings that page scripts store in one private SharedPreferences file, named
 * by NAME. set writes with apply, and get answers the stored string, or null for an absent key.
 * The static accessor lets other classes read the same file.
 */
package com.mivilix.moka.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Keeps the strings pages store, such as "token" and "ttl" (epoch seconds) read by HttpAdapter.
 */
public class PreferenceModule extends WXModule {

    private static final String TAG = "PreferenceModule";
    private static final String NAME = "preference";

    public static SharedPreferences getSharedPreferences() {
        return WXEnvironment.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @JSMethod
    public void set(String key, String value) {
        Log.d(TAG, "set: " + key);
        // apply updates the in-memory copy at once, so a get right after sees the new value before
        // the disk write ends.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    @JSMethod
    public void get(String key, JSCallback callback) {
        Log.d(TAG, "get: " + key);
        callback.invoke(getSharedPreferences().getString(key, null));
    }
}
