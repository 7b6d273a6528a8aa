/*
 * Decodes images from a file path or a content URI in two passes. The first pass reads only the
 * bounds and picks a power-of-two sample size; the second decodes at that size and can then scale
 * down further to fit exactly. Thumbnails go through one shared instance whose LRU cache is keyed
 * by path, so a repeat request for a path skips decoding. Content URIs are opened through the
 * Context kept by GalleryInitializer, so init must have run before URI decoding can return a
 * bitmap.
 */
package com.dalnofen.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from a path or a content URI at a bounded size, and keeps the picker's
 * thumbnails in a memory cache.
 */
public class BitmapDecoder {

    private static BitmapDecoder instance;

    /**
     * The budget is 8 * 1024 * 1024 bytes of pixels, because sizeOf weighs each entry by
     * getByteCount rather than counting entries. For example, a 256x256 ARGB_8888 bitmap costs
     * 262144 bytes, so about 32 such thumbnails fit before the least recently used one is evicted.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Synchronized so that two threads calling at once cannot each create an instance and end up
     * with separate caches.
     */
    public static synchronized BitmapDecoder getInstance() {
        if (instance == null) {
            instance = new BitmapDecoder();
        }
        return instance;
    }

    /** A thumbnail of the picture at path, at most size pixels wide and high; null when unreadable. */
    public Bitmap thumbnail(String path, int size) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            // A miss decodes with exact scaling, so the result fits within size x size. A null
            // result is not cached, so an unreadable path is decoded again on each call.
            bitmap = decodeBitmap(path, null, size, size, true);
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public void clearCache() {
        thumbnails.evictAll();
    }

    /**
     * Decodes the picture at path (or, without a path, at uri) sampled down by powers of two until
     * it fits maxWidth x maxHeight. With exact it is then scaled, keeping its ratio, to fit
     * within them. Null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path, Uri uri, float maxWidth, float maxHeight, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, uri, options);
        // A bounds pass that could not read the image leaves the reported size non-positive, so
        // unreadable input stops here before any pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample keeps doubling while halving once more would still reach a limit on either
        // side. Example: 4000x3000 into 1000x1000. 4000/2=2000 is at least 1000, so the sample
        // becomes 2. 4000/4=1000 still reaches 1000, so it becomes 4. Then 4000/8=500 and
        // 3000/8=375 are both below, so the loop stops at 4 and the decode gives about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, uri, options);
        if (bitmap == null || !exact) {
            return bitmap;
        }
        // The smaller ratio is taken so that both sides fit. Continuing the example, 1000x750 into
        // 1000x1000 gives min(1.0, 1.33)=1.0, so the check below returns the sampled bitmap
        // unscaled; images are never enlarged.
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, …) keeps a very thin image from rounding a side to zero, which
        // createScaledBitmap rejects with an exception.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the source object itself when the size is unchanged. The
        // source is therefore recycled only when a separate bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(String path, Uri uri, BitmapFactory.Options options) {
        if (path != null) {
            // A path takes precedence over uri. Both passes call here with the same options
            // object, so inJustDecodeBounds decides whether pixels come back.
            return BitmapFactory.decodeFile(path, options);
        }
        Context context = GalleryInitializer.getContext();
        if (uri == null || context == null) {
            return null;
        }
        // Each pass opens its own stream, because the bounds pass has already read through the
        // first one. try-with-resources closes it, and an open failure or a missing permission
        // yields null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
