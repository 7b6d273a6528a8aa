/*
 * End-to-end Robolectric tests for inserting an uploaded picture into the work-publishing editor.
 * Pictures is a ContentProvider registered under the MediaStore authority, so the gallery's media
 * queries reach it. The first test writes a real PNG and points Pictures.path at it, then drives
 * the publish screen's image button, the album entry and the gallery grid. It hands the gallery's
 * result back to PublishWorkActivity and waits for the editor's insertImage script. Finally it
 * checks the upload request and the stored bytes on the server. The second test covers the gallery
 * alone with storage denied. grid locates the gallery's GridView in a view tree.
 */
package com.selrerel.party.building.work

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.dalnofen.gallery.GalleryConfig
import com.dalnofen.gallery.ui.GalleryActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.WorkKit.open
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PublishImageTest {

    /** The device's picture library (MediaStore) holding one picture. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row. The DATA column gets the path held in the companion,
         * and every other requested column gets a fixed label. A null projection fails at
         * projection!!, so callers must name their columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
                MatrixCursor(projection).apply { addRow(projection!!.map { if (it == MediaStore.MediaColumns.DATA) path else "Camera" }) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        /**
         * Shared between the provider instance that Robolectric creates and the test that writes
         * the file. It must be set before the gallery queries.
         */
        companion object {
            var path = ""
        }
    }

    /**
     * Depth-first search that returns the first GridView in the tree, or null when there is none;
     * the denied-storage test relies on that null.
     */
    private fun grid(v: View): GridView? = v as? GridView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { grid(g.getChildAt(it)) }.firstOrNull() }

    @Test
    fun pickAPictureFromTheAlbumAndInsertTheUpload() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        val app = RuntimeEnvironment.getApplication()
        val picture = File(app.cacheDir, "IMG_0001.png")
        // A real 64×48 PNG is written so that the app's compression step has an image to decode.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture)
        Pictures.path = picture.absolutePath
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        // Both storage permissions are granted up front, so the gallery loads the library without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val publish = open(PublishWorkActivity::class.java)
        val editor = publish.findViewById<RichEditor>(R.id.publish_work_content)
        // Reports the editor page as loaded by calling its WebViewClient directly. The idle that
        // follows then lets the held scripts run.
        editor.webViewClient.onPageFinished(editor, "file:///android_asset/editor.html")
        // The editor's set-up scripts, held until its page was ready, run now; else one could come after the insert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        publish.findViewById<View>(R.id.publish_work_imgs).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.image_picker_album).performClick()
        // The gallery is started for a result. The request is kept so its intent can build the
        // gallery and its code can be matched when the result is delivered.
        val request = shadowOf(publish).nextStartedActivityForResult
        assertEquals(12, request.requestCode)

        // The album page lists the library's picture; a tap picks it and closes the gallery.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        // The non-null assertion holds because the library has a picture and the permissions were
        // granted.
        val grid = grid(gallery.window.decorView)!!
        assertEquals(1, grid.adapter.count)
        // Clicks position 0 through the grid's own item-click path, using a freshly built row
        // view.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        assertTrue(gallery.isFinishing)
        // The gallery and the publish screen are separately built activities, so the gallery's
        // result code and intent are passed to the publish activity by hand.
        shadowOf(publish).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)

        // Compressed, uploaded as the multipart part "myfiles", stored, and inserted from BASE_URL.
        TestBackend.waitUntil { shadowOf(editor).lastEvaluatedJavascript?.contains("insertImage") == true }
        // The non-null assertion fails the test if no upload reached the server.
        val sent = server.lastRequest("upload_move/file_upload")!!
        assertTrue(sent["myfiles"]!!.endsWith(".jpg"))
        // Takes the text between insertImage(' and the next single quote in the last evaluated
        // script; that text is the inserted image's URL.
        val url = Regex("insertImage\\('([^']+)'").find(shadowOf(editor).lastEvaluatedJavascript)!!.groupValues[1]
        // The URL doubles as the failure message, so a wrong prefix shows the whole address.
        assertTrue(url, url.startsWith(server.url() + "upload/"))
        val stored = URL(url).readBytes()
        // The first two stored bytes must match the JPEG start-of-image marker, which shows the
        // PNG was re-encoded before upload.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), stored.copyOf(2))
    }

    /** Storage refused: the album does not open on the library's pictures, and back leaves it. */
    @Test
    fun deniedStorageLoadsNoAlbum() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        // The gallery is built directly with a config extra, so neither the publish screen nor the
        // server is needed.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)
                .putExtra(GalleryActivity.EXTRA_GALLERY_CONFIG, GalleryConfig(0, null, 1, true, null, false, ""))).setup().get()
        // Delivers a denial of the read permission, as if the user had refused the prompt.
        gallery.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(grid(gallery.window.decorView))
        gallery.onBackPressed()
        assertTrue(gallery.isFinishing)
    }
}
