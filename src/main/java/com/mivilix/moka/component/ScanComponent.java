/*
 * A Weex component that shows a live camera preview and scans its frames for QR codes with ZBar.
 * When a page listens for it, the component fires onScaned with the decoded text. ScanView is
 * asked to start the camera after render, after layout and on activity start, and to stop it on
 * activity stop or destroy. Each preview frame goes to a background ScanTask, and only one task
 * runs at a time. Frames that arrive while a scan is running are dropped.
 */
package com.mivilix.moka.component;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ScanComponent extends WXComponent<ScanView> implements ScanView.PreviewCallback {

    private static final String TAG = "ScanComponent";
    private static final String EVENT_SCANED = "onScaned";
    private static final String IMAGE_FORMAT = "Y800";

    private ScanView scanView;
    private ScanTask scanTask;
    private ImageScanner imageScanner;
    /**
     * True only while an onScaned listener is registered; scans finishing without one fire
     * nothing.
     */
    private boolean firable;

    public ScanComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ScanView initComponentHostView(@NonNull Context context) {
        Log.d(TAG, "initComponentHostView: ");
        this.scanView = new ScanView(context);
        this.scanView.setPreviewCallback(this);
        this.imageScanner = new ImageScanner();
        // Densities of 3 make ZBar sample every third pixel row and column. Symbol type 0 then
        // disables every symbology and QR is re-enabled alone, so other barcodes give no result.
        this.imageScanner.setConfig(0, Config.X_DENSITY, 3);
        this.imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        this.imageScanner.setConfig(0, Config.ENABLE, 0);
        this.imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
        return scanView;
    }

    @Override
    public void onRenderFinish(int pos) {
        // The camera may be started from here, from layout and from activity start.
        // startCameraById opens nothing while a camera is already open or no surface exists, so
        // these repeated calls do not stack.
        super.onRenderFinish(pos);
        Log.d(TAG, "onRenderFinish: ");
        if (scanView != null) {
            scanView.startCamera();
        }
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        Log.d(TAG, "onFinishLayout: ");
        if (scanView != null) {
            scanView.startCamera();
        }
    }

    @Override
    public boolean onActivityBack() {
        Log.d(TAG, "onActivityBack: ");
        return true;
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        Log.d(TAG, "onActivityStart: ");
        if (scanView != null) {
            scanView.startCamera();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        Log.d(TAG, "onActivityStop: ");
        if (scanView != null) {
            scanView.stopCamera();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.d(TAG, "onActivityDestroy: ");
        if (scanView != null) {
            scanView.stopCamera();
        }
    }

    /**
     * Only onScaned changes firable; other events pass straight to the base class.
     */
    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        Log.d(TAG, "addEvent: " + event);
        if (EVENT_SCANED.equals(event)) {
            firable = true;
        }
    }

    @Override
    public void removeEvent(String event) {
        super.removeEvent(event);
        Log.d(TAG, "removeEvent: " + event);
        if (EVENT_SCANED.equals(event)) {
            firable = false;
        }
    }

    /**
     * scanTask acts as a busy flag, cleared in onPostExecute. Y800 is 8-bit grayscale, so ZBar
     * reads the first width×height bytes of the preview buffer as luminance.
     */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (data != null && scanTask == null) {
            Image image = new Image(width, height, IMAGE_FORMAT);
            image.setData(data);
            scanTask = new ScanTask(this);
            scanTask.execute(image);
        }
    }

    /**
     * Holds the component weakly, so a pending scan does not keep it alive. It shares the
     * component's scanner, which the busy flag keeps to one task at a time.
     */
    private static class ScanTask extends AsyncTask<Image, Void, String> {

        private ImageScanner imageScanner;
        private WeakReference<ScanComponent> componentWeakReference;

        private ScanTask(@NonNull ScanComponent component) {
            this.componentWeakReference = new WeakReference<>(component);
            this.imageScanner = component.imageScanner;
        }

        @Override
        protected String doInBackground(Image... images) {
            for (Image image : images) {
                if (imageScanner.scanImage(image) != 0) {
                    Iterator<Symbol> iterator = imageScanner.getResults().iterator();
                    while (iterator.hasNext()) {
                        Symbol symbol = iterator.next();
                        if (symbol.getType() != Symbol.NONE) {
                            String data = new String(symbol.getDataBytes(), StandardCharsets.UTF_8);
                            if (!TextUtils.isEmpty(data)) {
                                return data;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            Log.d(TAG, "onPostExecute: " + data);
            ScanComponent component = componentWeakReference.get();
            if (component != null) {
                if (!TextUtils.isEmpty(data) && component.firable) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", data);
                    component.fireEvent(EVENT_SCANED, map);
                }
                component.scanTask = null;
            }
        }
    }
}
