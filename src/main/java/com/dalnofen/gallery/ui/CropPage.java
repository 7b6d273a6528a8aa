/*
 * Shows one photo, decoded once when the view is built, with cancel and done buttons. Cancel
 * closes only this page. Done cuts the centred square out of the decoded bitmap, hands it to the
 * CropListener, then finishes the whole activity, not just the page.
 */
package com.dalnofen.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnofen.gallery.actionbar.ActionBarPage;
import com.dalnofen.gallery.utils.BitmapDecoder;

/**
 * Crops the picture in the arguments ("photoPath", or "photoUri") to its centre square: "完成"
 * hands the square to the listener and closes the gallery.
 */
public class CropPage extends ActionBarPage {

    public interface CropListener {
        void onBitmapReady(Bitmap bitmap);
    }

    private CropListener listener;
    private Bitmap bitmap;

    public CropPage(Bundle args) {
        super(args);
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(Context context) {
        String path = arguments.getString("photoPath");
        Uri uri = arguments.getParcelable("photoUri");
        // A missing key gives null for path or uri, and BitmapDecoder receives both. A null bitmap
        // is handled later in crop with a toast.
        bitmap = BitmapDecoder.decodeBitmap(path, uri, 800f, 800f, true);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        TextView cancel = barText(context, "取消");
        cancel.setOnClickListener(v -> finishPage());
        TextView done = barText(context, "完成");
        done.setOnClickListener(v -> crop(context));
        bar.addView(cancel);
        bar.addView(done);
        page.addView(bar);
        return page;
    }

    private static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // The padding is in raw pixels, not dp.
        view.setPadding(48, 48, 48, 48);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private void crop(Context context) {
        if (bitmap == null) {
            Toast.makeText(context, "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // For an 800 x 600 bitmap, side is 600 and the square starts at x 100, y 0. A portrait 600
        // x 800 bitmap starts at x 0, y 100.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // When the square covers the whole bitmap, e.g. a 500 x 500 one, createBitmap can hand
        // back the source itself.
        if (square == bitmap) {
            // The listener may recycle what it gets; the page still shows this one.
            square = bitmap.copy(bitmap.getConfig(), false);
        }
        if (listener != null) {
            listener.onBitmapReady(square);
        }
        // Finishing the activity ends the gallery as soon as the listener has the bitmap.
        if (getParentActivity() != null) {
            getParentActivity().finish();
        }
    }
}
