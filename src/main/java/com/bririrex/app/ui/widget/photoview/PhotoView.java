/*
 * Shows an image the user can zoom and pan by combining two matrices: baseMatrix fits the whole
 * drawable centred in the view, and suppMatrix holds the user's zoom and pan on top of it. Pinch,
 * double tap and drag gestures change suppMatrix, then applyMatrix corrects its translation so the
 * image leaves no needless margins and installs base followed by supp as the image matrix. A new
 * image or a new view size resets both matrices. getScale reads the zoom straight from suppMatrix,
 * so the limits 1, 2 and 4 are relative to the fitted size.
 */
package com.bririrex.app.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片居中完整显示，双指缩放（1~4 倍），双击在 1 倍与 2 倍间切换，放大后可拖动；
 * 单击交给 OnClickListener。
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    /**
     * Fit-to-view transform; only resetMatrix recomputes it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan; it holds only uniform scaling and translation, so its x scale entry is
     * the zoom factor.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Combined transform handed to the ImageView: base applied first, then supp.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused for the drawable's mapped bounds in applyMatrix.
     */
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The image matrix is only honoured in MATRIX scale type, so without this the gestures
        // would have no visible effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zooms in only below the maximum and out only above the minimum, and the step is
                // cut to land exactly on a limit. Example: at 3.5 with factor 1.5 the target 5.25
                // is clamped to 4, so suppMatrix scales by 4/3.5, about 1.14, around the focus
                // point.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    float f = target / scale;
                    suppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                // Returning true makes the detector measure the next factor from the current span,
                // so factors apply step by step instead of piling up.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap reaches any OnClickListener only once a double tap has been ruled
                // out.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2 goes to 2, otherwise back to 1; example: at 3 the factor is 1/3, applied
                // around the tap point.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float f = target / scale;
                suppMatrix.postScale(f, f, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size there is nothing to pan, so the scroll is not handled.
                if (getScale() <= MIN_SCALE) {
                    return false;
                }
                // The distances are the last position minus the current one, opposite to the
                // finger's motion, hence the negation.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable before this class's fields exist.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so zoom and pan are dropped as well.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, touches are handled as by a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event; each picks out its own gestures.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a parent pager must not take the drag away.
        if (getParent() != null) {
            // Blocks interception only while zoomed, so at the fitted size a parent can still take
            // the drag.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Claims the whole gesture so later moves and the up event arrive here.
        return true;
    }

    /**
     * 当前相对完整显示时的放大倍数
     */
    public float getScale() {
        // Reading MSCALE_X alone is enough because suppMatrix never rotates or skews.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the whole image centred in the view, then drops any zoom.
     */
    private void resetMatrix() {
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no size yet, or a drawable without intrinsic size, baseMatrix stays
        // identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Applied even without a fit, so the cleared zoom takes effect at once.
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view where it can, and centred where it is smaller.
     */
    private void applyMatrix() {
        // Builds the current transform, then measures where the drawable's bounds land under it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // An image no wider than the view is centred; a wider one is pulled back only when one
            // of its edges has come inside the view. Example: view 1000 wide, image spanning 100
            // to 1600, so dx is -100 and its left edge meets the view's.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            // The same rules applied vertically.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into suppMatrix, so later gestures start from the corrected
            // position, and the draw matrix is rebuilt to include it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }
}
