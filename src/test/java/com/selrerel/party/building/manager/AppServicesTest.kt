/*
 * Robolectric tests of app-wide services reached through MainActivity and a detail page: the
 * version check and APK download, the cache size and image loading, opening a courseware link
 * through a browser chooser, and the prompt shown when notifications are off. Dialogs are found
 * among Robolectric's shown dialogs by a view id they contain, and toasts by their top_toast_msg
 * text. The package manager shadow is edited before or during each flow to set the installed
 * version, the downloaded archive's info and the resolvable browsers the code under test will see.
 */
package com.selrerel.party.building.manager

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.home.detail.EducationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    /** The shown dialog that holds view [id] (the update offer, the download, the notice prompt), or null. */
    private fun dialog(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(id) != null }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    @Test
    fun sameVersionIsNotOfferedAnUpdate() {
        val server = TestBackend.server()
        main()
        // MainActivity sends the version request on start; once the request is seen, half a second
        // of real time is allowed for the answer to be handled before the checks.
        TestBackend.waitUntil { server.lastRequest("home_move/getVersionUpdate") != null }
        val answered = System.currentTimeMillis() + 500
        TestBackend.waitUntil { System.currentTimeMillis() > answered }
        // The version parameter is the installed versionName; because the server's version matches
        // it, no offer dialog with dialog_msg may appear.
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, server.lastRequest("home_move/getVersionUpdate")!!["version"])
        assertNull(dialog(R.id.dialog_msg))
    }

    @Test
    fun newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        val server = TestBackend.server()
        // Server version 1.10.0 against installed 1.9 must be offered as newer, so versions are
        // compared part by part, because as plain text 1.9 would sort after 1.10.0.
        server.set("app_version", "j_version", "1.10.0")
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        installed.versionName = "1.9"
        // Gives the installed package a signature so that the downloaded archive can be given the
        // same one below.
        installed.signatures = arrayOf(Signature("0a0b0c"))
        main()
        TestBackend.waitUntil { dialog(R.id.dialog_msg) != null }
        val offer = dialog(R.id.dialog_msg)!!
        assertEquals(server.table("app_version")[0].asJsonObject["update_log"].asString,
                offer.findViewById<TextView>(R.id.dialog_msg).text.toString())
        offer.findViewById<View>(R.id.dialog_right).performClick()

        // the APK is written before the main looper hears of it: let it be read as this app's own build
        val folder = File(app.externalCacheDir!!.path + "party")
        // The expected size is the length of this text, 15 bytes; the loop below waits until the
        // single file in the folder reaches it.
        val size = "apk placeholder".length.toLong()
        val end = System.currentTimeMillis() + 10_000
        // Polls the file system with a 10 s limit, because the file is written off the main looper
        // and no callback reports it to the test first.
        while (folder.listFiles()?.singleOrNull()?.length() != size && System.currentTimeMillis() < end) Thread.sleep(10)
        val apk = folder.listFiles()!!.single()
        // Registers archive info with this package name and the installed signatures for that
        // exact path, so the file is read as this app's own build and handed to the installer.
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path,
                PackageInfo().apply { packageName = app.packageName; signatures = installed.signatures })
        val progress = dialog(R.id.pg_updata)!!.findViewById<ProgressBar>(R.id.pg_updata)

        var install: Intent? = null
        // The install intent is started on the application context, not on an activity, so the
        // application's shadow is polled.
        TestBackend.waitUntil { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(100, progress.progress)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The APK is shared through a content URI; querying that URI must return the file's name
        // and its 15-byte size.
        assertEquals("content", install!!.data!!.scheme)
        app.contentResolver.query(install!!.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(apk.name, it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(size, it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }
    }

    @Test
    fun cacheSizeCountsTheImageCacheOnceAndABitmapShowsItself() {
        TestBackend.server()
        // Writes exactly 1 MiB into the image cache folder; the total must read 1.00M, so that
        // folder's bytes are counted once and not twice.
        File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }.resolve("a.0").writeBytes(ByteArray(1024 * 1024))
        assertEquals("1.00M", CacheManager.get().getTotalCacheSize())

        val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(40, 40) }
        // The wait ends only when layer 1 of the TransitionDrawable is a GlideBitmapDrawable,
        // meaning the bitmap itself and not only the first layer was set.
        view.displayImage(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        // the placeholder fades into the bitmap
        TestBackend.waitUntil { (view.drawable as? TransitionDrawable)?.getDrawable(1) is GlideBitmapDrawable }
    }

    @Test
    fun coursewareLinkOpensABrowserChooserOrSaysNothingMatches() {
        val server = TestBackend.server()
        val page = Robolectric.buildActivity(EducationDetailActivity::class.java,
                Intent(app, EducationDetailActivity::class.java).putExtra("article_id", 69)).setup().get()
        val link = page.findViewById<TextView>(R.id.education_detail_file)
        // The link text fills in once article 69 has loaded from the server.
        TestBackend.waitUntil { link.text.isNotEmpty() }
        // With nothing registered for the URL, the click toasts that no app matches and starts no
        // activity.
        link.performClick()
        assertEquals("没有匹配的程序", toast())
        assertNull(shadowOf(page).nextStartedActivity)

        val url = server.url() + "upload/course1.pdf"
        // Registers one browser for exactly upload/course1.pdf under the server's base URL, so the
        // second click produces a chooser wrapping a VIEW intent for that URL.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        link.performClick()
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    @Test
    fun notificationsOffPromptLeadsToTheAppsNotificationSettings() {
        TestBackend.server()
        // With notifications off, the prompt is expected right after setup without any wait.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = main()
        val prompt = dialog(R.id.dialog_single_msg)!!
        assertEquals("为保证您及时收到消息,请打开APP推送开关", prompt.findViewById<TextView>(R.id.dialog_single_msg).text.toString().trim())
        // Tapping OK opens the app notification settings screen, with this package named in
        // EXTRA_APP_PACKAGE.
        prompt.findViewById<View>(R.id.dialog_ok).performClick()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
