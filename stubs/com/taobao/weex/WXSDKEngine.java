// Stand-in for the Weex SDK's WXSDKEngine, written for this project (not the real engine).
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new ConcurrentHashMap<>();

    /**
     * This only stores the application and config; the Weex library's initialize also starts its
     * JavaScript framework, which never happens here.
     */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().config = config;
    }

    public static void registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        check(name, clazz);
        MODULES.put(name, clazz);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        check(type, clazz);
        COMPONENTS.put(type, clazz);
    }

    private static void check(String name, Class<?> clazz) throws WXException {
        if (TextUtils.isEmpty(name) || clazz == null) {
            throw new WXException("invalid registration: " + name + " -> " + clazz);
        }
    }

    public static Class<? extends WXModule> moduleClass(String name) {
        return name == null ? null : MODULES.get(name);
    }

    public static Class<? extends WXComponent> componentClass(String type) {
        return type == null ? null : COMPONENTS.get(type);
    }
}
