// Stand-in for the Weex SDK's WXSDKInstance, written for this project (not the real engine).
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final String ASSETS = "file://assets";
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Context mContext;
    private final String mInstanceId = String.valueOf(NEXT_ID.incrementAndGet());
    private final Map<String, WXModule> mModules = new ConcurrentHashMap<>();
    private final List<WXComponent> mComponents = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSCallback>> mListeners = new ConcurrentHashMap<>();
    private IWXRenderListener mRenderListener;
    private String mBundleUrl, mInitData;
    private Map<String, Object> mOptions;
    private FrameLayout mRootView;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        WXSDKManager.getInstance().getAllInstanceMap().put(mInstanceId, this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * pageName and flag are ignored here, whereas the Weex library uses the flag as the render
     * strategy; render is always posted to the UI thread.
     */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        mOptions = options;
        mInitData = jsonInitData;
        WXSDKManager.getInstance().postOnUiThread(this::render, 0);
    }

    // Reads the bundle from the app's assets, then shows an empty root view.
    private void render() {
        IWXRenderListener l = mRenderListener;
        if (mDestroyed || l == null) {
            return;
        }
        String url = String.valueOf(mBundleUrl);
        try (InputStream in = mContext.getAssets().open(url.replaceFirst("^" + ASSETS + "/*", ""))) {
            while (in.read(new byte[8192]) != -1) {
                // the bundle cannot run here; reading it is enough
            }
        } catch (Exception e) {
            l.onException(this, "bundle_not_found", "cannot read bundle " + mBundleUrl + ": " + e);
            return;
        }
        mRootView = new FrameLayout(mContext);
        l.onViewCreated(this, mRootView);
        // The root view has not been laid out, so this reports width and height 0, unlike the
        // library, which reports the size of the rendered page.
        l.onRenderSuccess(this, mRootView.getWidth(), mRootView.getHeight());
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public String getInitData() {
        return mInitData;
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

    /**
     * Create, resume and pause do nothing here, while the library passes them to the page's
     * modules and components; start and stop below reach components only, never modules.
     */
    public void onActivityCreate() {}

    public void onActivityResume() {}

    public void onActivityPause() {}

    public void onActivityStart() {
        mComponents.forEach(WXComponent::onActivityStart);
    }

    public void onActivityStop() {
        mComponents.forEach(WXComponent::onActivityStop);
    }

    public void onActivityDestroy() {
        mDestroyed = true;
        mComponents.forEach(WXComponent::onActivityDestroy);
        WXSDKManager.getInstance().getAllInstanceMap().remove(mInstanceId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mModules.values().forEach(m -> m.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mModules.values().forEach(m -> m.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    /**
     * Listeners added through addEventListener are called directly on the calling thread, whereas
     * the library sends the event to the page's script.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        for (JSCallback l : mListeners.getOrDefault(eventName, Collections.emptyList())) {
            l.invoke(params);
        }
    }

    // ---- page side: page scripts cannot run here, so tests and the app's start play them ----

    public void addEventListener(String event, JSCallback listener) {
        mListeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    // Calls the @JSMethod of that name and argument count on this instance's object of the module.
    public Object callModuleMethod(String module, String method, Object... args) {
        Class<? extends WXModule> clazz = WXSDKEngine.moduleClass(module);
        Object[] a = args == null ? new Object[0] : args;
        Method target = null;
        for (Method m : clazz == null ? new Method[0] : clazz.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == a.length && m.isAnnotationPresent(JSMethod.class)) {
                target = m;
                break;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("unknown module method: " + module + "." + method + "/" + a.length);
        }
        WXModule obj;
        synchronized (mModules) {
            obj = mModules.get(module);
            if (obj == null) {
                obj = (WXModule) construct(clazz, new Class<?>[0]);
                obj.mWXSDKInstance = this;
                mModules.put(module, obj);
            }
        }
        try {
            target.setAccessible(true);
            return target.invoke(obj, a);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Makes the registered component, puts its host view in the root view and finishes its render.
    public WXComponent createComponent(String type) {
        Class<? extends WXComponent> clazz = WXSDKEngine.componentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("unknown component: " + type);
        }
        WXComponent c = (WXComponent) construct(clazz,
                new Class<?>[]{WXSDKInstance.class, WXVContainer.class, BasicComponentData.class},
                this, null, new BasicComponentData());
        c.createView(mRootView);
        c.onRenderFinish(0);
        mComponents.add(c);
        return c;
    }

    private static Object construct(Class<?> clazz, Class<?>[] types, Object... args) {
        try {
            Constructor<?> ctor = clazz.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            return ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }
}
