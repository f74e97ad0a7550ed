/*
 * Ties a CameraProxy's lifetime to this view's surface. The camera opens and starts previewing
 * when the surface is created and is released when it is destroyed. Frame consumers register
 * through setPreviewDataCallback.
 */
package com.huawei.face.antispoofing.demo.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览控件：surface 创建时打开相机并预览，销毁时释放
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final CameraProxy cameraProxy = new CameraProxy();

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewDataCallback(CameraProxy.PreviewCallback callback) {
        cameraProxy.setPreviewCallback(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraProxy.openCamera();
        cameraProxy.startPreview(holder);
    }

    /**
     * Size changes are ignored, so the preview keeps the size the camera already has.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraProxy.releaseCamera();
    }
}
