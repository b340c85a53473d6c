/*
 * Loads images for Weex image views with Glide on the UI thread. A URL with the loc scheme is
 * resolved to a drawable resource of the app, and any other URI goes to Glide as parsed; empty
 * URLs clear the view.
 */
package com.mivilix.moka.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.util.List;

public class ImageAdapter implements IWXImgLoaderAdapter {

    private static final String TAG = "ImageAdapter";
    private static final String LOCAL_SCHEME = "loc";

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality,
                         WXImageStrategy strategy) {
        Log.d(TAG, "setImage: " + url);
        // View and Glide calls must run on the main thread, so the whole load is posted there with
        // no delay.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }
                // A view whose layout width or height is not positive is skipped without clearing,
                // so an image it already shows stays.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (LOCAL_SCHEME.equals(scheme)) {
                    int drawableId = getDrawableFromLocalSrc(uri);
                    // A zero id means no drawable matched, and the view is left unchanged.
                    if (drawableId != 0) {
                        Glide.with(WXEnvironment.getApplication()).load(drawableId).into(view);
                    }
                } else {
                    Glide.with(WXEnvironment.getApplication()).load(uri).into(view);
                }
            }
        }, 0);
    }

    private int getDrawableFromLocalSrc(Uri uri) {
        Resources resources = WXEnvironment.getApplication().getResources();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 1) {
            String path = pathSegments.get(0);
            String[] nameParts = path.split("\\.");
            if (nameParts.length == 2) {
                return resources.getIdentifier(nameParts[0], "drawable",
                        WXEnvironment.getApplication().getPackageName());
            }
        }
        return 0;
    }

}
