// Stand-in for the Weex SDK's WXComponent, written for this project (not the real engine).
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final Set<String> mEvents = new LinkedHashSet<>();
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    // Makes and keeps the host view, adds it to parent (if any), then reports the layout done.
    public T createView(ViewGroup parent) {
        mHost = initComponentHostView(mInstance.getContext());
        if (parent != null && mHost != null) {
            parent.addView(mHost);
        }
        onFinishLayout();
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public void onRenderFinish(int state) {}

    protected void onFinishLayout() {}

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityStart() {}

    public void onActivityStop() {}

    public void onActivityDestroy() {}

    public void addEvent(String type) {
        mEvents.add(type);
    }

    public void removeEvent(String type) {
        mEvents.remove(type);
    }

    // Delivers to the page's listeners of that name.
    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback(type, params);
        }
    }
}
