package app.camera.settings;

import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

public class CameraSettings {

    public Size getPreviewSize() {
        throw null;
    }

    public CameraSettings setPreviewDisplay(SurfaceHolder holder) {
        throw null;
    }
}
