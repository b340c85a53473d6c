/*
 * Exercises the scan component under Robolectric's camera shadow. scanOn registers a back camera,
 * creates the component on a page and gives its view a 320x470 surface. frame feeds one preview
 * frame, optionally with a QR code drawn into it, and waits until the component logs. The tests
 * check that onScaned reaches the page only while the event is added, and that the page lifecycle
 * releases and reopens the camera.
 */
package com.mivilix.moka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivilix.moka.component.ScanComponent;
import com.mivilix.moka.component.ScanView;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;

public class ScanComponentTest extends PageHarness {

  private ScanView view;

  /** Opens a page holding the scan component, with a back camera and a preview surface. */
  private ScanComponent scanOn(ActivityController<PageActivity> controller) {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // The shadow lists no cameras until one is added, so id 0 is registered as back-facing.
    ShadowCamera.addCameraInfo(0, back);
    ScanComponent scan = (ScanComponent) page(controller.get()).createComponent("scan");
    view = scan.getHostView();
    // After this call the view holds a camera that is previewing, as the lifecycle test checks.
    view.surfaceChanged(view.getHolder(), 0, 320, 470);
    return scan;
  }

  private Camera camera() throws Exception {
    // camera is private to ScanView and is read by reflection, so renaming that field breaks these
    // tests.
    Field field = ScanView.class.getDeclaredField("camera");
    field.setAccessible(true);
    return (Camera) field.get(view);
  }

  /** The camera hands the preview a frame; returns once the component has read it. */
  private void frame(String text) throws Exception {
    Camera camera = camera();
    Camera.Size size = camera.getParameters().getPreviewSize();
    // A preview frame holds width*height luma bytes plus half as many chroma bytes, so 3/2 bytes
    // per pixel; 640x480, for instance, needs 460800 bytes.
    byte[] luma = new byte[size.width * size.height * 3 / 2];
    // 255 throughout gives a white frame; only the luma plane is drawn on afterwards.
    java.util.Arrays.fill(luma, (byte) 255);
    if (text != null) {
      // The code is encoded at the preview size, so each frame pixel maps to one matrix cell: dark
      // cells become luma 0.
      BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
      for (int y = 0; y < size.height; y++) {
        for (int x = 0; x < size.width; x++) {
          luma[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
        }
      }
    }
    // Handling is detected by counting ScanComponent log lines: the wait ends when a new line
    // appears, or after 200 rounds of 20 ms.
    int read = ShadowLog.getLogsForTag("ScanComponent").size();
    shadowOf(camera).invokePreviewCallback(luma);
    for (int i = 0; i < 200 && ShadowLog.getLogsForTag("ScanComponent").size() == read; i++) {
      idle();
      Thread.sleep(20);
    }
  }

  @Test
  public void aQrCodeInAPreviewFrameFiresOnScanedWhileThePageListens() throws Exception {
    ActivityController<PageActivity> controller = open("/index.js");
    WXSDKInstance page = page(controller.get());
    ScanComponent scan = scanOn(controller);
    Answer scanned = new Answer();
    page.addEventListener("onScaned", scanned);
    frame("moka://order/42");
    scan.addEvent("onScaned");
    frame(null);
    frame("moka://order/42");
    scan.removeEvent("onScaned");
    frame("moka://order/43");
    // Trace: the first code arrives before addEvent and is not delivered, and the blank frame
    // decodes nothing. The second code is delivered, and the third comes after removeEvent, so
    // exactly one event is left.
    assertEquals(Collections.singletonList(Collections.singletonMap("data", "moka://order/42")), scanned.values);
  }

  @Test
  public void thePagesLifecycleStopsAndRestartsTheCamera() throws Exception {
    ActivityController<PageActivity> controller = open("/index.js");
    scanOn(controller);
    Camera first = camera();
    assertTrue(shadowOf(first).isPreviewing());
    // Robolectric's camera lists only auto focus, so continuous focus isn't asked for.
    assertEquals("auto", first.getParameters().getFocusMode());
    // Pausing and stopping the page releases the camera, and start opens a different one.
    controller.pause().stop();
    assertTrue(shadowOf(first).isReleased());
    controller.start();
    assertNotSame(first, camera());
    controller.pause().stop().destroy();
    // After destroy the view holds no camera at all.
    assertNull(camera());
  }
}
