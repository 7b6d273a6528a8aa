/*
 * Stand-in for Tiny (com.zxy.android:tiny 0.0.x, image compression), not served by the registries
 * here. Only what the app calls:
 * Tiny.getInstance().source(path).asFile().withOptions(new Tiny.FileCompressOptions()).compress(callback).
 */
package com.zxy.tiny;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture file on a background thread: it is decoded with the smallest power-of-two
 * inSampleSize that fits it into the options' width and height, written as a JPEG at the options'
 * quality to a new file in the app's cache dir, and the callback gets (isSuccess, outfile) on the
 * main thread.
 */
public class Tiny {

    private static final Tiny instance = new Tiny();

    public static Tiny getInstance() {
        return instance;
    }

    public CompressEngine source(String filePath) {
        return new CompressEngine(filePath);
    }

    public static class FileCompressOptions {
        /** Largest width and height of the result, in pixels. */
        public int width = 1280;
        public int height = 1280;
        /** JPEG quality, 0 to 100. */
        public int quality = 76;
    }

    public static class CompressEngine {

        private final String filePath;

        CompressEngine(String filePath) {
            this.filePath = filePath;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(filePath);
        }
    }

    public static class FileCompressEngine {

        private final String filePath;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressEngine(String filePath) {
            this.filePath = filePath;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(final FileCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String outfile = compressToFile();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(outfile != null, outfile);
                        }
                    });
                }
            }).start();
        }

        private String compressToFile() {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > options.width || bounds.outHeight / sampleSize > options.height) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, decode);
            if (bitmap == null) {
                return null;
            }
            // The cache dir comes from the running application through ActivityThread, so this
            // stub works without the Tiny.getInstance().init(application) call that the library
            // needs before compressing.
            File outfile = new File(ActivityThread.currentApplication().getCacheDir(),
                    "tiny-" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(outfile)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            } finally {
                bitmap.recycle();
            }
            return outfile.getAbsolutePath();
        }
    }
}
