/*
 * Plays the camera side of face detection. front registers a front-facing camera and must run
 * before the detection screen starts. on fires the preview surface's created callbacks and reads
 * the camera that the view opened, and frames pushes preview-sized buffers into that camera's
 * preview callback, so on must come before frames.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.huawei.face.antispoofing.demo.camera.CameraSurfaceView;
import com.huawei.face.demo.R;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/**
 * The device's camera, played: a front camera, the detection screen's preview surface appearing,
 * and frames of the preview size from the camera that its view opened.
 */
public final class DeviceCamera {

    private DeviceCamera() {
    }

    public static void front() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    public static Camera on(Activity detect) throws ReflectiveOperationException {
        CameraSurfaceView view = detect.findViewById(R.id.face_view);
        // Surfaces never appear on their own under Robolectric, so the created callbacks are fired
        // here, and the view opens its camera in response.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // The camera sits in the view's private cameraProxy field, inside a private camera field
        // of that proxy. Both are read by reflection, so renaming either field breaks this.
        Field proxy = CameraSurfaceView.class.getDeclaredField("cameraProxy");
        proxy.setAccessible(true);
        Field camera = proxy.getType().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(proxy.get(view));
    }

    public static void frames(Camera camera, int count) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            // Each buffer is width times height times 3/2 bytes, the size of a 4:2:0 YUV frame; a
            // 640 by 480 preview gives 460800 bytes.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
    }
}
