/*
 * Hosts a media gallery inside one activity. It reads a GalleryConfig from the launch intent or
 * from saved state, builds an ActionBarLayout over the shared pageStack, and, once storage access
 * is available, presents either a PreviewPage or a PhotoPicker according to the config's media
 * type. Picks and selections arrive through the picker callback and the preview and crop listener
 * methods, and each sets an activity result carrying photo paths, a video path or JPEG bytes. In
 * camera mode a chosen photo first goes through a CropPage, whose bitmap is saved to the config's
 * camera directory. Lifecycle, back and key events are forwarded to the layout and to the
 * PlaybackManager singleton.
 */
package com.dalnofen.gallery.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dalnofen.gallery.GalleryConfig;
import com.dalnofen.gallery.R;
import com.dalnofen.gallery.media.PlaybackManager;
import com.dalnofen.gallery.actionbar.ActionBarLayout;
import com.dalnofen.gallery.actionbar.ActionBarPage;
import com.dalnofen.gallery.utils.BitmapDecoder;
import com.dalnofen.gallery.utils.GalleryInitializer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryActivity extends Activity implements ActionBarLayout.ActionBarDelegate, PreviewPage.PreviewListener, CropPage.CropListener {

    /**
     * Result extras: PHOTOS holds an ArrayList of path strings, VIDEOS a single path string and
     * DATA a JPEG byte array; GALLERY_CONFIG carries the config in the launch intent and in saved
     * state.
     */
    public static final String EXTRA_PHOTOS = "PHOTOS";
    public static final String EXTRA_VIDEOS = "VIDEOS";
    public static final String EXTRA_DATA = "DATA";
    public static final String EXTRA_GALLERY_CONFIG = "GALLERY_CONFIG";

    private ActionBarLayout actionBarLayout;
    /**
     * Page list handed to actionBarLayout.init; it is cleared and dropped in onDestroy.
     */
    private ArrayList<ActionBarPage> pageStack = new ArrayList<ActionBarPage>();

    /**
     * Set only when loadContent takes the picker branch; onDestroy uses it to tear the picker
     * down.
     */
    private PhotoPicker picker;

    private GalleryConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // A fresh launch reads the config from the intent, while a recreation takes the copy
        // stored by onSaveInstanceState.
        if(savedInstanceState == null){
            config = getIntent().getParcelableExtra(EXTRA_GALLERY_CONFIG);
        }else{
            config = savedInstanceState.getParcelable(EXTRA_GALLERY_CONFIG);
        }

        GalleryInitializer.init(getApplication());
        FrameLayout mainLayout = findViewById(R.id.mian);
        actionBarLayout = new ActionBarLayout(this);
        mainLayout.addView(actionBarLayout);
        actionBarLayout.init(pageStack);
        actionBarLayout.setDelegate(this);

        // From API 23, storage reads need a runtime grant. If it is missing, loading waits for
        // onRequestPermissionsResult, and a denial leaves no page shown. Older versions load at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                loadContent(config);
            }else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                        , 1);
            }
        }else {
            loadContent(config);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                    int[] grantResults) {
        // The only request is the one made in onCreate; content loads only once it is granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContent(config);
        }
    }

    private void loadContent(GalleryConfig config){

        // Media types 1, 2 and 4 open the preview page and 0 and 3 open the picker; any other
        // value presents nothing.
        if(config.getMediaType() == 2
                || config.getMediaType() == 1
                || config.getMediaType() == 4){

            // The preview receives every extra of the launch intent, not just the config.
            PreviewPage previewPage = new PreviewPage(getIntent().getExtras());
            actionBarLayout.presentPage(previewPage,false,true,true);
            previewPage.setPreviewListener(this);

        } else if(config.getMediaType() == 0
                || config.getMediaType() == 3){

            picker = new PhotoPicker(this.config.getProjection()
                    ,this.config.getMaxCount()
                    ,this.config.isSingleSelect()
                    ,this.config.getFolder()
                    ,false);

            picker.setPickerListener(pickerCallback);
            actionBarLayout.presentPage(picker,false,true,true);
        }
    }

    private PhotoPicker.PickerListener pickerCallback = new PhotoPicker.PickerListener() {
        @Override
        public void onPhotosPicked(ArrayList<String> photos, ArrayList<String> thumbs) {
            // An empty or null pick does nothing. With the camera shown and single select, the
            // first photo goes to the crop editor; otherwise the paths become the result, though
            // this callback does not finish the activity itself.
            if(photos != null && photos.size() > 0){
                if(config == null || !config.isShowCamera() || !config.isSingleSelect()) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PHOTOS, photos);
                    setResult(RESULT_OK, intent);
                }else{
                    openEditor(photos.get(0),null);
                }
            }
        }

        // Sets the video path as the result and reports true to the picker.
        @Override
        public boolean onVideoPicked(String video) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_VIDEOS,video);
            setResult(RESULT_OK,intent);
            return true;
         }

        @Override
        public void onPickCancelled() {
        }
    };

    /**
     * Exactly one source is used: photoPath wins when both are given. The crop page is given this
     * activity as its listener.
     */
    private void openEditor(String photoPath,Uri uri){
        try{
            Bundle args = new Bundle();
            if(photoPath != null) {
                args.putString("photoPath", photoPath);
            }else if(uri != null){
                args.putParcelable("photoUri",uri);
            }
            CropPage cropPage = new CropPage(args);
            cropPage.setCropListener(this);
            actionBarLayout.openPage(cropPage, true);
        }catch (Exception ex){
            // Fall back to decoding the picture directly when the crop page can't be shown
            onBitmapReady(BitmapDecoder.decodeBitmap(photoPath, uri, 800f, 800f, true));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when present, so a recreation after a null config reads null from the
        // bundle.
        if(config != null) {
            outState.putParcelable(EXTRA_GALLERY_CONFIG, config);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        actionBarLayout.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // An open playback view takes the back press first; only when none is showing does the
        // page stack handle it.
        if (PlaybackManager.getInstance().isShowing())
            PlaybackManager.getInstance().close(true,false);
        else
            actionBarLayout.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
        // Playback is paused, and below resumed, only while its view is showing.
        if (PlaybackManager.getInstance().isShowing()) {
            PlaybackManager.getInstance().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
        if (PlaybackManager.getInstance().isShowing()) {
            PlaybackManager.getInstance().onResume();
        }
    }

    /**
     * Closes the playback view and returns true if it is showing; otherwise returns false and
     * leaves everything open.
     */
    @Override
    public boolean closeEditorIfOpen() {
        if(PlaybackManager.getInstance().isShowing()){
            PlaybackManager.getInstance().close(true,false);
            return true;
        }
        return false;
    }

    /**
     * Every page open and close is allowed.
     */
    @Override
    public boolean onPageOpen(ActionBarPage page, boolean needAnimation
            , boolean finishPreview, ActionBarLayout layout) {
        return true;
    }

    @Override
    public boolean onPageClose(ActionBarPage page, ActionBarLayout layout) {
        return true;
    }

    @Override
    public boolean finishIfSinglePage(ActionBarLayout layout) {
        // With one page or none left, closing means leaving: the activity finishes and false tells
        // the layout not to pop further. A stack of 2 returns true.
        if (layout.pagesStack.size() <= 1) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onPageChanged(ActionBarLayout layout) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is forwarded to the layout; every key still reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            actionBarLayout.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared singletons first, then the picker before the layout that hosts it,
        // and nulls the fields so the destroyed activity holds no pages or config.
        PlaybackManager.getInstance().destroy();
        BitmapDecoder.getInstance().clearCache();
        if(picker != null){
            picker.onPageDestroy();
        }
        actionBarLayout.release();
        pageStack.clear();
        pageStack = null;
        actionBarLayout = null;
        picker = null;
        config = null;
        super.onDestroy();
    }

    /**
     * The caller gets the outcome in its onActivityResult under requestCode, with the extras
     * defined at the top of the class.
     */
    public static void launchFromActivity(Activity activity
            , int requestCode, GalleryConfig config){
        Intent intent = new Intent(activity,GalleryActivity.class);
        intent.putExtra(EXTRA_GALLERY_CONFIG,config);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Same launch for a platform fragment; the result is delivered to the fragment.
     */
    public static void launchFromFragment(Fragment fragment
            , int requestCode, GalleryConfig config){
        Intent intent = new Intent(fragment.getActivity(),GalleryActivity.class);
        intent.putExtra(EXTRA_GALLERY_CONFIG,config);
        fragment.startActivityForResult(intent,requestCode);
    }

    /**
     * Same launch for a support-library fragment, whose result is likewise delivered to that
     * fragment.
     */
    public static void launchFromSupportFragment(android.support.v4.app.Fragment fragment
            , int requestCode, GalleryConfig config){
        Intent intent = new Intent(fragment.getActivity(),GalleryActivity.class);
        intent.putExtra(EXTRA_GALLERY_CONFIG,config);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Saves to the camera directory path without recycling, so if saving fails the same bitmap
        // is still usable for the byte fallback. On success the bitmap is recycled and the result
        // lists that one path. On failure the result carries JPEG bytes under DATA, which are null
        // if the bitmap was null.
        if(saveBitmap(bitmap,config.getCameraDir(),false)){
            bitmap.recycle();
            Intent intent = new Intent();
            ArrayList<String> photos = new ArrayList<>();
            photos.add(config.getCameraDir());
            intent.putExtra(EXTRA_PHOTOS, photos);
            setResult(RESULT_OK, intent);
        }else{
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA, toJpegBytes(bitmap));
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onPhotoSelected(String photoPath) {
        if (photoPath != null) {
            // Unless camera mode is on for media type 1, the path returns at once and the activity
            // finishes; in that mode the photo is cropped first.
            if(config == null || !config.isShowCamera()
                    || config.getMediaType() != 1) {
                ArrayList<String> photos = new ArrayList<String>();
                photos.add(photoPath);
                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
                setResult(RESULT_OK,intent);
                finish();
            }else{
                openEditor(photoPath,null);
            }
        }
    }

    @Override
    public void onVideoSelected(String videoPath) {
        // A null path is ignored and the activity stays open.
        if (videoPath != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_VIDEOS,videoPath);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 位图数据转为jpeg
     *
     * @param bitmap 位图数据
     * @return byte[]
     */
    public byte[] toJpegBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at quality 90, unlike the 80 used by saveBitmap. The bytes are complete before
        // close, since closing a ByteArrayOutputStream has no effect.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] data = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 保存位图文件
     *
     * @param path 文件绝对路径，包括文件名和扩展名
     * @return true成功
     */
    public boolean saveBitmap(final Bitmap bitmap, final String path, final boolean needRecycle) {
        // A null bitmap or a null or empty path fails before needRecycle is applied, so the bitmap
        // is not recycled in that case.
        if (bitmap == null || TextUtils.isEmpty(path))
            return false;
        boolean isSaveSuccess = false;
        BufferedOutputStream bos = null;
        try {
            // If the file can't be opened, bos is still null, so the finally block only applies
            // needRecycle before false is returned.
            FileOutputStream outputStream = new FileOutputStream(path);
            bos = new BufferedOutputStream(outputStream);
            // compress reports whether encoding succeeded; the close below can still turn that
            // into failure when flushing the buffer fails.
            isSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } catch (FileNotFoundException fneE) {
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // The buffered JPEG bytes were not all written.
                    isSaveSuccess = false;
                }
            }
            if (needRecycle) {
                bitmap.recycle();
            }
        }
        return isSaveSuccess;
    }
}
