package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable photo view: an ImageView that, once enable() is called, scales its image
 * with two fingers, between its fitted size and four times that. A new image starts fitted again.
 */
public class PhotoView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector zoom;
    private ScaleType fitType;
    private float fitScale;
    private float lastX, lastY;
    /** Set once the current touch has scaled, so it no longer counts as a click. */
    private boolean scaled;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on pinch zoom. */
    public void enable() {
        if (zoom != null) return;
        fitType = getScaleType();
        zoom = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    Matrix fitted = new Matrix(getImageMatrix());
                    fitScale = scaleOf(fitted);
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(fitted);
                }
                lastX = detector.getFocusX();
                lastY = detector.getFocusY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix matrix = new Matrix(getImageMatrix());
                float scale = scaleOf(matrix);
                float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), MAX_ZOOM * fitScale / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                matrix.postTranslate(detector.getFocusX() - lastX, detector.getFocusY() - lastY);
                lastX = detector.getFocusX();
                lastY = detector.getFocusY();
                setImageMatrix(matrix);
                scaled = true;
                return true;
            }
        });
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (fitType != null) setScaleType(fitType);
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) scaled = false;
        zoom.onTouchEvent(event);
        if (!scaled) return super.onTouchEvent(event);
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }
}
