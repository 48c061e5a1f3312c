/*
 * Hosts a SurfaceView and starts the camera preview on it only when two things are true: a start
 * has been requested and the surface exists. The surface callback and onLayout both call
 * startIfReady, so whichever happens last starts the preview. onLayout sizes the surface to fill
 * this view at a fixed aspect ratio, centring it and cropping the overflow. Errors from starting
 * are dropped silently.
 */
package my.com.ralrevan.survey.lib.barcode.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.camera.settings.CameraSettings;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    public Context        context;
 
    public SurfaceView      surfaceView;
    /**
     * Not set inside this class; outside code must set it to true, together with cameraSettings,
     * before the preview can start.
     */
    public boolean          startRequested;
    public boolean          surfaceReady;
    /**
     * Must be non-null whenever startRequested is true, because startIfReady uses it without a
     * null check.
     */
    public CameraSettings cameraSettings;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context   = context;
        startRequested = false;
        surfaceReady   = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

 
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before startIfReady so this call can start a preview that was
            // requested earlier.
            surfaceReady = true;
            try {
            	startIfReady();
			} catch (SecurityException | IOException e) {}
            
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Later startIfReady calls from onLayout do nothing until a new surface is created.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        
 		
    }
    
 

    public final boolean isPortrait() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return true;
        // Undefined or any other orientation is treated as landscape.
        return false;
    }

    public final void startIfReady() throws SecurityException, IOException {
        if (startRequested && surfaceReady) {
            cameraSettings.setPreviewDisplay(surfaceView.getHolder());
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (cameraSettings != null) {
            cameraSettings.getPreviewSize();
        }
        boolean  isPortraitMode = isPortrait();
        // The child's aspect ratio comes from these fixed sizes: 240x320 in portrait and 320x240
        // in landscape.
        int              width  = isPortraitMode ? 240 : 320;
        int              height = isPortraitMode ?  320 : 240;
        int layoutWidth   = right - left;
        int layoutHeight  = bottom - top;
        int childWidth    = layoutWidth;
        int childHeight   = layoutHeight;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio  = (float) layoutWidth / (float) width;
        float heightRatio = (float) layoutHeight / (float) height;
        
			
        // The larger ratio wins, so the child covers the whole view and is cropped evenly on both
        // sides. For a 1080x1920 portrait layout the ratios are 4.5 and 6, so width becomes 240*6
        // = 1440 and the x offset (1440-1080)/2 = 180, placing the child from -180 to 1260.
        if (widthRatio > heightRatio) {
            childHeight = (int)((float) height * widthRatio);
            childYOffset = (childHeight - layoutHeight) / 2;
            
        } else {
            childWidth = (int)((float) width * heightRatio);
            childXOffset  = (childWidth - layoutWidth) / 2;
        }

        for (int i = 0; i < getChildCount(); ++i) { 
                getChildAt(i).layout(
                        0 - childXOffset, 0 - childYOffset,
                        childWidth - childXOffset, childHeight - childYOffset);
        }

        // Retried after each layout, so a start requested while the surface already exists also
        // goes through.
        try {
        	startIfReady();
		} catch (SecurityException | IOException e) {}
    }

 
}
