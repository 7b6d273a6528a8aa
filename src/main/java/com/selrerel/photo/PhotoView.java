/*
 * All changes end in applyMatrix, which composes baseMatrix and then suppMatrix into drawMatrix
 * and hands the result to the ImageView. baseMatrix is refit from the drawable and view size,
 * while suppMatrix gathers gestures in view coordinates. onTouchEvent passes every event to the
 * rotation, scale and gesture detectors, whose callbacks post onto suppMatrix. A new drawable
 * clears the gestures, while a size change refits baseMatrix and keeps them.
 */
package com.selrerel.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放、拖动、旋转的图片
 * 图片先居中完整显示；双指缩放（1 到 4 倍）、双指旋转，放大后单指拖动，双击在原大和 2 倍间切换，单击视为点击。
 */
public class PhotoView extends AppCompatImageView implements RotateListener {

    /**
     * The limit is on getScale, that is relative to the fitted size, not to the image's pixel
     * size.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    // 居中显示图片的矩阵
    private Matrix baseMatrix;
    // 手势叠加的缩放、平移、旋转
    private Matrix suppMatrix;
    private Matrix drawMatrix;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotationDetector rotationDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        // MATRIX scale type is what makes setImageMatrix take effect. Any other type would ignore
        // drawMatrix.
        super.setScaleType(ScaleType.MATRIX);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keeps the zoom between 1x and MAX_SCALE.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // Example: a scale of 3.5 with a factor of 1.5 would reach 5.25, which clamps to
                // 4, so factor becomes 4 / 3.5 ≈ 1.14. At a scale of 1, a factor of 0.8 clamps to
                // 1, so factor becomes 1 and nothing changes.
                factor = target / scale;
                // Scaling about the focus point keeps the spot between the fingers in place.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only moves a zoomed image.
                if (getScale() > 1f) {
                    // onScroll distances are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fitted view, which also drops rotation. At a
                // scale of 1, even when rotated, the image doubles around the tap point and keeps
                // its rotation.
                if (getScale() > 1f) {
                    reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout, so a double tap never also counts
                // as a click.
                return performClick();
            }
        });
    }

    /**
     * 恢复为居中完整显示，去掉缩放、拖动和旋转
     */
    public void reset() {
        if (suppMatrix == null) {
            return;
        }
        // Clearing suppMatrix removes zoom, drag and rotation, and updateBaseMatrix then refits
        // and redraws.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor before the matrices exist.
        if (suppMatrix != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // suppMatrix is kept, so gestures survive a resize in view pixels while the base fit
        // changes.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rotationDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event reaches all three detectors, and returning true keeps the rest of the
        // gesture coming to this view.
        return true;
    }

    @Override
    public void onRotate(float deltaAngle, float x, float y) {
        // The angle and pivot come from RotationDetector. Rotation leaves the scale unchanged, as
        // getScale measures it.
        suppMatrix.postRotate(deltaAngle, x, y);
        applyMatrix();
    }

    /**
     * 当前手势缩放倍数，1 为居中完整显示
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Rotation mixes scale into the skew entries, so the length of the column is the scale.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        // Padding is subtracted here, and dst still starts at 0,0 because ImageView offsets its
        // drawing by the padding.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, a zero-sized drawable or an unmeasured view, baseMatrix stays
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 1000×500 image in a 500×800 content area scales by 0.5 to 500×250 and is
            // offset down by (800 − 250) / 2 = 275.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the fit, so gesture pivots and translations are in
        // view pixels.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
