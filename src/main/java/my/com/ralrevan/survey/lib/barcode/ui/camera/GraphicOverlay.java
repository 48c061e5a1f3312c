/*
 * Draws a set of Graphic objects over a camera preview and works out scale factors between the
 * preview size and the canvas. setCameraInfo stores the preview size and asks for a redraw. onDraw
 * recomputes the factors that graphics can read, then draws each graphic. One lock guards the size
 * fields and the graphics set.
 */
package my.com.ralrevan.survey.lib.barcode.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
   public int previewWidth;  
    public int previewHeight;

    /**
     * Every access in this class takes lock, the same monitor onDraw holds while iterating.
     */
    public Set<T> graphics = new HashSet<>();

    public final Object lock = new Object();

    public float widthScaleFactor  = 1.0f;
    public float heightScaleFactor = 1.0f;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    public void setCameraInfo(final int previewWidth, final int previewHeight, final int grabberId) {
        synchronized (lock) {
            this.previewWidth   = previewWidth;
            this.previewHeight  = previewHeight;
        }

        // Called outside the lock after the new size is stored; postInvalidate may be used from a
        // non-UI thread.
        postInvalidate();
    }

    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

 

    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate over it without holding lock.
            return new Vector<>(graphics);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // If either dimension is zero, the factors keep their previous values, which are 1.0
            // until a size is known. For example, a 1080-wide canvas over a 480-wide preview gives
            // widthScaleFactor 2.25.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
                
            }

            // Iterates in HashSet order, so overlapping graphics are drawn in no defined order.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    public static abstract class Graphic {
        public abstract void draw(Canvas canvas);
    }
}
