package app.camera.settings;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSettings {

    public Camera camera;

    /**
     * The camera's preview size, null before the camera is open.
     */
    public Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Size(size.width, size.height);
    }

    /**
     * Opens the camera when it isn't yet and starts its preview on the holder.
     */
    public CameraSettings setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }
}
