/*
 * Wraps the legacy android.hardware.Camera API. openCamera picks the first front-facing camera and
 * falls back to id 0. startPreview binds the preview to a SurfaceHolder and forwards every frame,
 * with the current preview size, to the registered PreviewCallback, and releaseCamera tears
 * everything down. Calls must go open, then start, then release: startPreview does nothing before
 * open, and open does nothing while a camera is already held.
 */
package com.huawei.face.antispoofing.demo.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机封装：打开前置摄像头（没有时用第一个），预览并把每一帧交给 PreviewCallback
 */
@SuppressWarnings("deprecation")
public class CameraProxy {
    private static final String TAG = "CameraProxy";

    private Camera camera;
    private PreviewCallback previewCallback;

    /**
     * Receives the raw preview bytes of one frame together with the width and height read from the
     * camera's current parameters.
     */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /**
     * Can be set before or after startPreview, because each frame reads this field afresh. A null
     * value simply drops frames.
     */
    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void openCamera() {
        if (camera != null) {
            return;
        }
        // Id 0 is kept when no camera reports front facing, for example on a device with only a
        // back camera.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
    }

    public void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // A failed setPreviewDisplay is only logged. The frame callback is still installed and
        // startPreview still runs.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed: " + e.getMessage());
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (previewCallback != null) {
                    previewCallback.onPreviewFrame(data, size.width, size.height);
                }
            }
        });
        camera.startPreview();
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches previewCallback during
            // release. The field is set to null so a later openCamera can open a camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
