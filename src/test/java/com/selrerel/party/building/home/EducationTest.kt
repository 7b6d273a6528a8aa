/*
 * Checks the education video pages against the replacement server. It covers the list activity and
 * tab, the detail with its player, courseware, share dialog and related videos, and which keys
 * close the detail. detail starts the activity from an intent and waits until the title is bound,
 * so later checks see the server's data; video builds that intent for one article id.
 */
package com.selrerel.party.building.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.home.HomeScreens.show
import com.selrerel.party.building.home.HomeScreens.text
import com.selrerel.party.building.home.detail.EducationDetailActivity
import com.selrerel.party.building.home.fragment.EducationFragment
import com.selrerel.party.building.video.LivePlayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EducationTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun detail(intent: Intent): EducationDetailActivity {
        val detail = HomeScreens.start<EducationDetailActivity>(intent)
        TestBackend.waitUntil { detail.findViewById<TextView>(R.id.education_detail_title).text.isNotEmpty() }
        return detail
    }

    private fun video(id: Int) = Intent(app, EducationDetailActivity::class.java).putExtra("article_id", id)

    /**
     * Sends a key-down straight to the activity's onKeyDown, bypassing the window; the result is
     * ignored and only isFinishing is checked.
     */
    private fun EducationDetailActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun videoListOpensDetailWithPlayerCoursewareRelatedAndShare() {
        val server = TestBackend.server()
        // as SpecialTopicFragment opens menu 21: the videos of education type 1
        val list = HomeScreens.start<EducationActivity>(Intent(app, EducationActivity::class.java)
                .putExtra("edu_id", 1).putExtra("title", "教育视频"))
        assertEquals("教育视频", list.title())
        val videos = HomeScreens.rows(list.findViewById(R.id.list_recycler), 10)
        // The list asks for menu 17 whatever the education type; the type travels in another
        // field, as aTypesPageListsItsOwnVideos checks.
        assertTrue(server.received.any { it["path"] == "home_move/article_list" && it["menu_id"] == "17" })
        assertEquals("第一讲：党章学习", videos.text(0, R.id.item_edu_video_title))
        assertEquals("100次播放", videos.text(0, R.id.item_edu_video_count))
        videos.getChildAt(0).performClick()

        val detail = detail(shadowOf(list).nextStartedActivity)
        // 69 is the id of the first row's article, sent in the detail request.
        assertEquals("69", server.lastRequest("team_building_move/video_details")["article_id"])
        assertEquals("第一讲：党章学习", detail.title())
        // The detail shows one more play than the list row's 100 and joins count and source in one
        // text.
        assertEquals("101次播放 来源：示范区党员教育中心", detail.findViewById<TextView>(R.id.education_detail_count).text.toString())
        val player = detail.supportFragmentManager.findFragmentById(R.id.play_container) as LivePlayFragment
        // Media paths are expected as the server URL plus the relative upload path.
        assertEquals(server.url() + "upload/lesson1.mp4", player.arguments!!.getString("videoUrl"))

        // courseware: opened in a browser the user picks
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers an activity that handles http VIEW intents, so the package manager has a
        // browser to resolve to.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val file = detail.findViewById<TextView>(R.id.education_detail_file)
        assertEquals("课件：第一讲：党章学习课件.pdf", file.text.toString())
        file.performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the view intent, whose data is the courseware's full URL.
        assertEquals(server.url() + "upload/course1.pdf", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.dataString)

        detail.findViewById<View>(R.id.toolbar_menu_img).performClick()
        // The toolbar's menu image opens the share dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        val related = HomeScreens.rows(detail.findViewById(R.id.list_recycler), 4)
        related.getChildAt(0).performClick()
        // A related video opens a new detail for its id while the current one finishes, rather
        // than stacking on it.
        assertEquals(70, shadowOf(detail).nextStartedActivity.getIntExtra("article_id", 0))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aTypesPageListsItsOwnVideos() {
        val server = TestBackend.server()
        val list = HomeScreens.start<EducationActivity>(Intent(app, EducationActivity::class.java)
                .putExtra("edu_id", 2).putExtra("title", "微党课"))
        val videos = HomeScreens.rows(list.findViewById(R.id.list_recycler), 2)
        // a late list request of the test before may come after this page's, so this page's is picked by its menu
        assertEquals("2", server.received.single { it["path"] == "home_move/article_list" && it["menu_id"] == "17" }["education_type_id"])
        assertEquals("微党课：初心与使命", videos.text(0, R.id.item_edu_video_title))
    }

    @Test
    fun videoTabListsVideosAndOpensDetail() {
        TestBackend.server()
        val host = HomeScreens.host()
        // The tab is shown in the test host for menu 17.
        val tab = host.show(EducationFragment(), HomeScreens.menu(host, 7, 17), 17)
        val videos = HomeScreens.rowsIn(tab, 10)
        assertEquals("第三讲：党员的权利和义务", videos.text(2, R.id.item_edu_video_title))
        videos.getChildAt(2).performClick()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(EducationDetailActivity::class.java.name, open.component!!.className)
        assertEquals(71, open.getIntExtra("article_id", 0))
    }

    @Test
    fun onlyBackClosesTheDetailWithOrWithoutVideo() {
        val server = TestBackend.server()
        // with a video and no courseware
        var detail = detail(video(72))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.education_detail_file).visibility)
        // A volume key must leave the page open; only back closes it.
        detail.key(KeyEvent.KEYCODE_VOLUME_UP)
        assertFalse(detail.isFinishing)
        detail.key(KeyEvent.KEYCODE_BACK)
        assertTrue(detail.isFinishing)

        // With the articles' video field set empty, the detail adds no player to its container.
        server.set("articles", "video", "")
        detail = detail(video(73))
        assertEquals(0, detail.findViewById<ViewGroup>(R.id.play_container).childCount)
        detail.key(KeyEvent.KEYCODE_VOLUME_UP)
        assertFalse(detail.isFinishing)
        detail.key(KeyEvent.KEYCODE_BACK)
        assertTrue(detail.isFinishing)

        // a video that is gone: the server's message
        Robolectric.buildActivity(EducationDetailActivity::class.java, video(9999)).setup()
        TestBackend.waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("文章不存在或已删除",
                ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.selrerel.R.id.top_toast_msg).text.toString())
    }
}
