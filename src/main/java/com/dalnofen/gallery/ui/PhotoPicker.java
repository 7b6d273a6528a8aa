/*
 * Builds a three-column grid from MediaStore queries: images first, then videos when asked, each
 * query sorted newest first. paths and videos are parallel lists filled together, so index i in
 * one always matches index i in the other. selected holds the chosen paths in tap order. onTap
 * either hands a result on at once or changes selected, and updateDone then refreshes the done
 * button and redraws every cell.
 */
package com.dalnofen.gallery.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnofen.gallery.actionbar.ActionBarPage;
import com.dalnofen.gallery.utils.BitmapDecoder;

import java.util.ArrayList;

/**
 * Lists the device's pictures (MediaStore), newest first, and hands the picked paths to the
 * listener: with single select a tap picks one, otherwise taps mark up to maxCount and "完成"
 * picks them. The activity closes after the pick unless the listener opened another page.
 */
public class PhotoPicker extends ActionBarPage {

    public interface PickerListener {
        void onPhotosPicked(ArrayList<String> photos, ArrayList<String> thumbs);

        boolean onVideoPicked(String video);

        void onPickCancelled();
    }

    private final String[] projection;
    private final int maxCount;
    private final boolean singleSelect;
    private final String folder;
    private final boolean includeVideos;

    /**
     * A grid position is the index into these lists, and videos at i says whether paths at i came
     * from the video query.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Boolean> videos = new ArrayList<>();
    /**
     * Order matters here: a path's index plus one is the number shown on its cell.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private PickerListener listener;
    private TextView doneView;
    private GridView grid;

    /**
     * projection: the MediaStore columns to query (null for path and folder); folder: a bucket
     * name to keep to (null for all); includeVideos: list videos too.
     */
    public PhotoPicker(String[] projection, int maxCount, boolean singleSelect, String folder, boolean includeVideos) {
        this.projection = projection;
        this.maxCount = maxCount;
        this.singleSelect = singleSelect;
        this.folder = folder;
        this.includeVideos = includeVideos;
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(Context context) {
        loadPaths(context);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, "取消");
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPickCancelled();
            }
            finishPage();
        });
        TextView title = barText(context, "相册");
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneView = barText(context, "");
        // Passes a copy, so later taps cannot alter the list already handed to the listener.
        doneView.setOnClickListener(v -> pick(new ArrayList<>(selected)));
        // INVISIBLE rather than GONE keeps the button's space, so the weighted title sits in the
        // same place in both modes.
        doneView.setVisibility(singleSelect ? View.INVISIBLE : View.VISIBLE);
        bar.addView(doneView);
        page.addView(bar);

        // With nothing found no grid is made, so grid stays null and updateDone only touches the
        // button.
        if (paths.isEmpty()) {
            TextView empty = barText(context, "没有图片");
            empty.setGravity(Gravity.CENTER);
            page.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            grid = new GridView(context);
            grid.setNumColumns(3);
            grid.setAdapter(new PhotoAdapter());
            grid.setOnItemClickListener((parent, view, position, id) -> onTap(context, position));
            page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        updateDone();
        return page;
    }

    private static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(32, 32, 32, 32);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private void loadPaths(Context context) {
        paths.clear();
        videos.clear();
        // Each query is sorted on its own, so every video comes after every image, however new the
        // video is.
        readPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        if (includeVideos) {
            readPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
    }

    private void readPaths(Context context, android.net.Uri uri, boolean video) {
        // A custom projection must include DATA, otherwise getColumnIndex gives -1 and the loop
        // below adds nothing.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // folder restricts the query to one bucket name through a bound argument; a null selection
        // and null args query every row.
        String selection = folder == null ? null : MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
        String[] args = folder == null ? null : new String[]{folder};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (data >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(data);
                // Rows without a path are skipped in both lists at once, which keeps the lists
                // aligned.
                if (path != null) {
                    paths.add(path);
                    videos.add(video);
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the list stays empty.
        }
    }

    private void onTap(Context context, int position) {
        String path = paths.get(position);
        // Video taps never change selected, and the page closes only when the listener returns
        // true.
        if (videos.get(position)) {
            if (listener != null && listener.onVideoPicked(path)) {
                finishPage();
            }
        } else if (singleSelect) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            pick(one);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(context, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        updateDone();
    }

    private void updateDone() {
        if (doneView != null) {
            // Two of nine marked reads 完成(2/9). The button is disabled at zero, and pick ignores
            // an empty list anyway.
            doneView.setText("完成(" + selected.size() + "/" + maxCount + ")");
            doneView.setEnabled(!selected.isEmpty());
        }
        // Redraws every cell so badge numbers follow removals: unmarking the first of three
        // renumbers the other two as 1 and 2.
        if (grid != null) {
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    private void pick(ArrayList<String> photos) {
        if (photos.isEmpty()) {
            return;
        }
        if (listener != null) {
            // Both lists carry the same paths, but the second is a separate copy, so changing one
            // does not change the other.
            listener.onPhotosPicked(photos, new ArrayList<>(photos));
        }
        // Still on top: nothing else was opened for the pick, so the gallery is done.
        finishPage();
    }

    @Override
    public void onPageDestroy() {
        paths.clear();
        videos.clear();
        selected.clear();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            FrameLayout cell = new FrameLayout(context);
            // Each cell is a third of the grid's width, e.g. 360 px in a 1080 px grid. Before the
            // grid is measured its width is 0, so 240 px is used.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Videos get no thumbnail, only a black cell that carries the video badge.
            if (!videos.get(position)) {
                image.setImageBitmap(BitmapDecoder.getInstance().thumbnail(paths.get(position), size));
            } else {
                image.setBackgroundColor(Color.BLACK);
            }
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int index = selected.indexOf(paths.get(position));
            // Marked photos show their 1-based order, and videos always show the video label.
            if (index >= 0 || videos.get(position)) {
                TextView mark = new TextView(context);
                mark.setText(videos.get(position) ? "视频" : String.valueOf(index + 1));
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0x99000000);
                mark.setPadding(16, 8, 16, 8);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }
}
