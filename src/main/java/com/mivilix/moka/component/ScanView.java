/*
 * A SurfaceView that fills the display with a camera preview and passes each preview frame, with
 * its size, to a PreviewCallback. A camera opens only once a surface exists and a camera id is
 * known. startCamera picks the id, back camera first and front second. surfaceChanged reopens the
 * camera with the remembered id, and surfaceDestroyed releases it. On open, it picks the supported
 * preview size closest to the view, the frame-rate range closest to 60 fps, continuous focus where
 * listed, and a rotation that matches the display.
 */
package com.mivilix.moka.component;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ScanView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanView";

    private static final float DESIRED_PREVIEW_FPS = 60.0f;
    private static final int NO_CAMERA_ID = -1;

    /**
     * Kept after the first startCamera, so restarts and surface changes reuse the same camera.
     */
    private int cameraId = NO_CAMERA_ID;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private PreviewCallback previewCallback;

    private Point point = new Point();

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        getHolder().setKeepScreenOn(true);
    }

    /**
     * Measure specs are ignored; the view always takes the full display size in pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
    }

    /**
     * The holder is stored first because startCameraById needs it. The camera is stopped before
     * reopening because startCameraById does nothing while a camera is open, and that would keep
     * the old configuration.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: " + width + ":" + height);
        this.surfaceHolder = holder;
        stopCamera();
        if (NO_CAMERA_ID != cameraId) {
            startCameraById(cameraId);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed: ");
        this.surfaceHolder = null;
        stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null && previewCallback != null) {
            // The preview size is read from the camera on each frame and passed along, so the
            // receiver can interpret the raw buffer.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewCallback.onPreviewFrame(data, size.width, size.height);
        }
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    /**
     * Does nothing on a device with no camera, and leaves cameraId unset if no back or front
     * camera is found.
     */
    public void startCamera() {
        Log.d(TAG, "startCamera: ");
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        if (NO_CAMERA_ID != cameraId) {
            startCameraById(cameraId);
            return;
        }
        cameraId = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (NO_CAMERA_ID != cameraId) {
            startCameraById(cameraId);
            return;
        }
        cameraId = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (NO_CAMERA_ID != cameraId) {
            startCameraById(cameraId);
        }
    }

    public void stopCamera() {
        if (camera != null) {
            Log.d(TAG, "stopCamera: ");
            camera.cancelAutoFocus();
            // The callback is detached before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int findCameraIdByFacing(int facing) {
        Log.d(TAG, "findCameraIdByFacing: ");
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return NO_CAMERA_ID;
    }

    /**
     * Silently does nothing when a camera is already open or there is no surface. If
     * setPreviewDisplay throws, the trace is printed and the camera stays open without a preview.
     */
    private void startCameraById(int cameraId) {
        if (camera == null && surfaceHolder != null) {
            Log.d(TAG, "startCameraById: ");
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            Point previewSize = findBestPreviewSizeValue(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            int[] range = findBestPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
            if (range != null) {
                parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            // Continuous focus is asked for only where the camera lists it; many front cameras don't.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.setPreviewCallback(this);
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Measured size is XOR-swapped so p.x is the longer side, matching the landscape sizes cameras
     * list. The score is |w−x|+|h−y|. For a 1080×1920 view, p is (1920,1080): 1280×720 scores
     * 1000, 1920×1088 scores 8 and wins. An exact match stops the search early. With no sizes, the
     * view size is rounded down to multiples of 8, e.g. 1083 becomes 1080.
     */
    private Point findBestPreviewSizeValue(List<Camera.Size> sizes) {
        Point p = new Point();
        p.x = getMeasuredWidth();
        p.y = getMeasuredHeight();
        if (p.y > p.x) {
            p.x ^= p.y;
            p.y ^= p.x;
            p.x ^= p.y;
        }
        int width = 0;
        int height = 0;
        int score = 0;
        int diff = Integer.MAX_VALUE;
        Iterator<Camera.Size> iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            int w = size.width;
            int h = size.height;
            score = Math.abs(w - p.x) + Math.abs(h - p.y);
            if (score == 0) {
                width = w;
                height = h;
                break;
            } else if (score < diff) {
                width = w;
                height = h;
                diff = score;
            }
        }
        Log.d(TAG, "findBestPreviewSizeValue: " + width + ":" + height);
        if (width > 0 && height > 0) {
            return new Point(width, height);
        }
        return new Point((p.x >> 3) << 3, (p.y >> 3) << 3);
    }

    /**
     * Ranges are in thousandths of a frame per second, so the target is 60000. Ranges are scored
     * by distance of both ends from it: [15000,30000] scores 75000, [30000,30000] scores 60000 and
     * wins. An empty list returns null, and the camera's default range is kept.
     */
    private int[] findBestPreviewFpsRange(List<int[]> ranges) {
        Log.d(TAG, "findBestPreviewFpsRange: ");
        int result = Integer.MAX_VALUE;
        int[] best = null;
        int expectedFps = (int) (DESIRED_PREVIEW_FPS * 1000.0f);
        Iterator<int[]> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            int[] range = iterator.next();
            int diffMin = expectedFps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int diffMax = expectedFps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            int score = Math.abs(diffMin) + Math.abs(diffMax);
            if (score < result) {
                best = range;
                result = score;
            }
        }
        return best;
    }

    /**
     * getRotation returns 0–3, so angle is 0, 90, 180 or 270. Front cameras are mirrored, so their
     * sum is subtracted from 360. For example, a front sensor at 270 with no rotation gives
     * (360−270)%360 = 90. A back sensor at 90 with rotation 90 gives (90−90+360)%360 = 0.
     */
    private int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int angle = windowManager.getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + angle) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - angle + 360) % 360;
        }
        Log.d(TAG, "getDisplayOrientation: " + result);
        return result;
    }

    /**
     * Receives each non-null preview frame along with the preview's width and height.
     */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

}
