/*
 * A Glide bitmap transformation that turns an image into a circle, with an optional ring around
 * it. transform ignores outWidth and outHeight. It crops the centred square of the source, paints
 * that square through a BitmapShader as a filled circle on a pooled bitmap, and then strokes the
 * border when a border paint exists. The one-argument constructor leaves borderPaint null and
 * borderWidth 0, which gives a plain circle.
 */
package com.selrerel.party.building.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class CircleBorderTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float borderWidth;
    private Paint borderPaint;

    public CircleBorderTransformation(Context context) {
        super(context);
    }

    public CircleBorderTransformation(Context context, int borderDp, int color) {
        super(context);
        // The border width is converted from dp to px with the system density; for example, 2 dp
        // at density 3.0 is 6 px.
        borderWidth = borderDp * Resources.getSystem().getDisplayMetrics().density;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Half the border width is removed from the side. For a 200×300 source with a 6 px border:
        // (int)(200 − 3) = 197.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));

        // This centres the crop: x = (200 − 197) / 2 = 1 and y = (300 − 197) / 2 = 51.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // A bitmap is reused from Glide's pool when one of this size and config is available.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // A null from pool.get falls back to a new bitmap of the same size and config.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            // The stroke is centred on its path, so the radius is reduced by half the width to
            // keep the ring inside the bitmap. For example, r = 98.5 and width 6 give radius 95.5,
            // and the stroke covers 92.5 to 98.5.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The transformation id is the fully qualified class name.
        return getClass().getName();
    }
}
