/*
 * Holds a snapshot of an image's view geometry: crop, display, image and view rectangles, a pivot
 * point, scale, rotation and scale type.
 */
package com.selrerel.photo;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * <p>
 * 图像处理信息
 * </p>
 */
public class ImageState {
    RectF cropRect = new RectF();
    RectF displayRect = new RectF();
    RectF imageRect = new RectF();
    RectF viewRect = new RectF();
    float scale;
    PointF pivot = new PointF();
    ImageView.ScaleType scaleType;
    float rotation;

    /**
     * Rects and pivot are copied into this object's own instances via set, so later edits to the
     * caller's objects don't change the snapshot.
     */
    public ImageState(RectF cropRect, RectF displayRect, RectF imageRect, RectF viewRect, PointF pivot, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.cropRect.set(cropRect);
        this.displayRect.set(displayRect);
        this.imageRect.set(imageRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.viewRect.set(viewRect);
        this.pivot.set(pivot);
    }
}
