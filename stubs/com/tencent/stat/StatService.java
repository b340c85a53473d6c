// Stand-in for the Tencent stats client's StatService, written for this project; not the real SDK.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    // Logs each screen's start (resumed) and end (paused) while debug is on; nothing is sent.
    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (StatConfig.isDebugEnable()) {
                    Log.d(TAG, "page start: " + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (StatConfig.isDebugEnable()) {
                    Log.d(TAG, "page end: " + activity.getClass().getName());
                }
            }

            // Other lifecycle events are not recorded.
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }
}
