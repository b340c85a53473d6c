/*
 * Base for the app's activities: on Android N and later it uses reflection to set the decor view's
 * status-bar tint field to transparent, so content drawn behind the status bar is not dimmed.
 */
package com.mivilix.moka;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      View decorView = getWindow().getDecorView();
      try {
        // Remove the semi-transparent tint the system draws behind the status bar
        Field field = decorView.getClass().getDeclaredField("mSemiTransparentStatusBarColor");
        field.setAccessible(true);
        field.setInt(decorView, Color.TRANSPARENT);
      } catch (ReflectiveOperationException e) {
        // A reflection failure is only printed; the activity is still created and keeps the
        // system's default tint.
        e.printStackTrace();
      }
    }
  }
}
