/*
 * Checks the engine's image adapter, on a live page, loading a local drawable and served PNG bytes
 * into sized ImageViews. It also checks that an unsized view gets nothing and that an empty URL
 * clears a view. show lays out a view at the given square size, asks the adapter to load, then
 * pumps the main looper until a drawable appears.
 */
package com.mivilix.moka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageAdapterTest extends PageHarness {

  private final PageActivity activity = open("/index.js").get();
  private final IWXImgLoaderAdapter images = WXSDKManager.getInstance().getIWXImgLoaderAdapter();

  private ImageView show(String url, int size) throws InterruptedException {
    ImageView view = new ImageView(activity);
    view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
    images.setImage(url, view, WXImageQuality.NORMAL, new WXImageStrategy());
    // The wait is up to 200 rounds of 20 ms, about four seconds. A size of 0 skips it, since that
    // case expects nothing to load.
    for (int i = 0; i < 200 && view.getDrawable() == null && size > 0; i++) {
      idle();
      Thread.sleep(20);
    }
    return view;
  }

  @Test
  public void drawablesAndUrlsLoadIntoSizedViews() throws Exception {
    assertNotNull(show("loc:///ic_launcher.png", 48).getDrawable());
    byte[] png;
    try (InputStream in = activity.getResources().openRawResource(R.drawable.ic_launcher)) {
      png = new byte[in.available()];
      in.read(png);
    }
    // serve returns the loopback URL of a server answering with these same bytes, so the network
    // path loads the same image as the drawable path.
    assertNotNull(show(serve(png, new ArrayList<>()), 48).getDrawable());
    ImageView unsized = show("loc:///ic_launcher.png", 0);
    idle();
    // Glide tags each view it loads into.
    assertNull(unsized.getTag());
  }

  @Test
  public void anEmptyUrlClearsTheView() throws Exception {
    ImageView view = new ImageView(activity);
    view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
    // The view starts with a 4x4 bitmap, so the empty URL can be seen to take it away.
    view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    images.setImage("", view, WXImageQuality.NORMAL, new WXImageStrategy());
    idle();
    // ImageView keeps a drawable that no longer holds a bitmap.
    assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
  }
}
