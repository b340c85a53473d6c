/*
 * Hosts one Weex page per activity. Path, initial data and options come from the launching intent
 * or, after recreation, from saved state. A new SDK instance renders the page from the assets root
 * and hands its root view back to the activity. Every lifecycle callback is forwarded to that
 * instance. Options also carry status-bar and screen heights scaled to a 750-unit width.
 */
package com.mivilix.moka;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageActivity extends BaseActivity implements IWXRenderListener {

  private static final String TAG = "PageActivity";
  private static final String ROOT_DIR = "file://assets";

  private static final String KEY_URL = "url";
  private static final String KEY_INIT_DATA = "init_data";
  private static final String KEY_OPTIONS = "options";

  private static final String KEY_STATUS_BAR_HEIGHT = "statusBarHeight";
  private static final String KEY_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
  private static final String KEY_SCREEN_HEIGHT = "screenHeight";

  /**
   * Shared by all page activities: each entry is added in onCreate and removed in onDestroy.
   */
  public static final List<WXSDKInstance> INSTANCES = new ArrayList<>();

  private String url;
  private String initData;
  private Map<String, Object> options;
  private WXSDKInstance wxsdkInstance;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated activity reuses the saved values, so the heights are the ones computed at first
    // launch and are not measured again.
    if (savedInstanceState == null) {
      parseIntent(getIntent());
    } else {
      restoreInstanceState(savedInstanceState);
    }
    Log.d(TAG, "onCreate: " + url);
    wxsdkInstance = new WXSDKInstance(this);
    // The listener is registered before rendering starts so that onViewCreated receives the root
    // view.
    wxsdkInstance.registerRenderListener(this);
    wxsdkInstance.onActivityCreate();
    wxsdkInstance.renderByUrl(TAG, url, options, initData, WXRenderStrategy.APPEND_ASYNC);
    INSTANCES.add(wxsdkInstance);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the fields change here; the instance from onCreate is not re-rendered, so the new
    // values reach only later logs and saved state.
    parseIntent(intent);
    Log.d(TAG, "onNewIntent: " + url);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart: " + url);
    wxsdkInstance.onActivityStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume: " + url);
    wxsdkInstance.onActivityResume();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate has already restored the same bundle, so the fields get the same
    // values again.
    restoreInstanceState(savedInstanceState);
    Log.d(TAG, "onRestoreInstanceState: " + url);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "onActivityResult: " + url);
    wxsdkInstance.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.d(TAG, "onRequestPermissionsResult: " + url);
    wxsdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause: " + url);
    wxsdkInstance.onActivityPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(TAG, "onSaveInstanceState: " + url);
    outState.putString(KEY_URL, url);
    outState.putString(KEY_INIT_DATA, initData);
    // The options are copied into a HashMap because putSerializable needs a Serializable value,
    // and the Map type does not promise one.
    outState.putSerializable(KEY_OPTIONS, new HashMap<>(options));
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d(TAG, "onStop: " + url);
    wxsdkInstance.onActivityStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: " + url);
    wxsdkInstance.onActivityDestroy();
    INSTANCES.remove(wxsdkInstance);
  }

  @Override
  public void onViewCreated(WXSDKInstance instance, View view) {
    Log.d(TAG, "onViewCreated: " + url);
    // The activity has no content view until the SDK creates the page's root view.
    setContentView(view);
  }

  @Override
  public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    Log.d(TAG, "onRenderSuccess: width = " + width + " height = " + height);
  }

  @Override
  public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    Log.d(TAG, "onRefreshSuccess: width = " + width + " height = " + height);
  }

  @Override
  public void onException(WXSDKInstance instance, String errCode, String msg) {
    Log.d(TAG, "onException: code = " + errCode + " " + msg);
  }

  private void parseIntent(Intent intent) {
    PageIntent pageIntent = new PageIntent(intent);
    url = ROOT_DIR + pageIntent.getPath();
    initData = pageIntent.getInitData();
    options = pageIntent.getOptions();
    // Intents without options still get a map, so the height entries below are always present.
    if (options == null) {
      options = new HashMap<>();
    }
    options.put(KEY_STATUS_BAR_HEIGHT, getStatusBarHeight());
    options.put(KEY_NAVIGATION_BAR_HEIGHT, 0);
    options.put(KEY_SCREEN_HEIGHT, getScreenHeight());
  }

  @SuppressWarnings("unchecked")
  private void restoreInstanceState(Bundle savedInstanceState) {
    url = savedInstanceState.getString(KEY_URL);
    initData = savedInstanceState.getString(KEY_INIT_DATA);
    // The cast holds because onSaveInstanceState stores a HashMap under this key.
    options = (Map<String, Object>) savedInstanceState.getSerializable(KEY_OPTIONS);
  }

  private int getStatusBarHeight() {
    Resources resources = getResources();
    int resourceId =
        resources.getIdentifier("status_bar_height", "dimen", "android");
    // Converts pixels to units of a 750-wide screen: a 63px status bar on a 1080px-wide screen
    // gives 63 * 750 / 1080 = 43 after integer division.
    return resources.getDimensionPixelSize(resourceId) * 750 / resources.getDisplayMetrics().widthPixels;
  }

  private int getNavigationBarHeight() {
    Resources resources = getResources();
    int resourceId =
        resources.getIdentifier("navigation_bar_height", "dimen", "android");
    // This uses the same 750-unit scaling as the status bar height, applied to the system
    // navigation bar dimension.
    return resources.getDimensionPixelSize(resourceId) * 750 / resources.getDisplayMetrics().widthPixels;
  }

  private int getScreenHeight() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
    // Real metrics include the system bars, so a 2340 by 1080 pixel display gives 2340 * 750 /
    // 1080 = 1625.
    return displayMetrics.heightPixels * 750 / displayMetrics.widthPixels;
  }
}
