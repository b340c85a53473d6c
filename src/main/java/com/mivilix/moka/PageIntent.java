/*
 * Carries a page's path, optional initial data and options as intent extras and reads them back.
 * The path constructor targets PageActivity. Options are kept as a nested bundle of strings, so
 * values put through putOptions come back as strings: an Integer 2 returns as "2".
 */
package com.mivilix.moka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class PageIntent extends Intent {

  private static final String KEY_PATH = "path";
  private static final String KEY_DATA = "data";
  private static final String KEY_OPTIONS = "options";

  /**
   * Copies the given intent with its extras, so the getters read what the launching code stored.
   */
  public PageIntent(Intent intent) {
    super(intent);
  }

  public PageIntent(Context packageContext, @NonNull String path) {
    super(packageContext, PageActivity.class);
    putExtra(KEY_PATH, path);
  }

  public String getPath() {
    return getStringExtra(KEY_PATH);
  }

  public void putInitData(@Nullable String data) {
    putExtra(KEY_DATA, data);
  }

  @Nullable
  public String getInitData() {
    return getStringExtra(KEY_DATA);
  }

  public void putOptions(@Nullable Map<String, Object> options) {
    if (options == null) {
      // A null map adds no options extra, so getOptions later returns null.
      return;
    }
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : options.entrySet()) {
      // All values are stored as strings
      bundle.putString(entry.getKey(), entry.getValue().toString());
    }
    putExtra(KEY_OPTIONS, bundle);
  }

  @Nullable
  public Map<String, Object> getOptions() {
    Bundle bundle = getBundleExtra(KEY_OPTIONS);
    if (bundle == null) {
      return null;
    }
    Map<String, Object> options = new HashMap<>();
    for (String key : bundle.keySet()) {
      options.put(key, bundle.get(key));
    }
    return options;
  }
}
