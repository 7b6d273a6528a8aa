/*
 * Runs android.hardware.Camera through the SurfaceView's lifecycle. The camera opens and the
 * preview starts when the surface is created, and it is released when the surface or the page is
 * destroyed. The shutter asks for a JPEG, and the callback writes the bytes to a new cache file
 * before passing its path on. context is kept from createView for toasts and the cache folder.
 */
package com.dalnofen.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnofen.gallery.actionbar.ActionBarPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera page: shows the camera's preview; "拍照" takes a picture, writes it as a JPEG to the
 * app's cache folder and hands its path to the listener. It takes photos only.
 */
public class PreviewPage extends ActionBarPage implements SurfaceHolder.Callback {

    public interface PreviewListener {
        void onPhotoSelected(String photoPath);

        void onVideoSelected(String videoPath);
    }

    private PreviewListener listener;
    private Camera camera;
    /**
     * Set in createView, and every callback below runs after it, since the surface exists only
     * once the view does.
     */
    private Context context;

    public PreviewPage(Bundle args) {
        super(args);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(Context context) {
        this.context = context;
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        page.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        TextView cancel = barText(context, "取消");
        cancel.setOnClickListener(v -> finishPage());
        TextView shutter = barText(context, "拍照");
        shutter.setOnClickListener(v -> takePicture());
        bar.addView(cancel);
        bar.addView(shutter);
        page.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }

    private static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(48, 48, 48, 48);
        view.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null on a device with no back-facing camera. The next call then
            // throws a NullPointerException, which the RuntimeException branch catches, so the
            // page stays up and only shows a toast.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Releasing on failure frees the camera if it opened but the preview did not start. It
            // also leaves camera null, so the shutter shows the toast.
            releaseCamera();
            Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface goes away when the page view leaves the screen, so the camera is held only
        // while the preview can be seen.
        releaseCamera();
    }

    private void takePicture() {
        if (camera == null) {
            Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Only the JPEG callback is given. takePicture throws a RuntimeException when the
            // capture cannot start.
            camera.takePicture(null, null, (data, cam) -> onPicture(data));
        } catch (RuntimeException e) {
            Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void onPicture(byte[] data) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The millisecond timestamp gives each shot its own file name, so earlier shots are kept.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
            // When the write fails, the listener is not told.
            return;
        }
        if (listener != null) {
            listener.onPhotoSelected(file.getAbsolutePath());
        }
    }

    private void releaseCamera() {
        // The null check makes repeated calls, from the surface callback and from onPageDestroy,
        // do nothing after the first.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPageDestroy() {
        releaseCamera();
    }
}
