package com.mivilix.moka;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: opens the home page and closes itself.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startActivity(new PageIntent(this, "/index.js"));
    finish();
  }
}
