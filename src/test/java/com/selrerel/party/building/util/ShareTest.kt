/*
 * Tests the share board opened from an article page and the DateUtils helpers. article() opens
 * article 1, waits until its title is filled, and only then taps the toolbar menu image that opens
 * the board, so the tap comes after the article's data has loaded.
 */
package com.selrerel.party.building.util

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    private fun article(): ArticleDetailActivity {
        val page = Robolectric.buildActivity(ArticleDetailActivity::class.java,
                Intent(app, ArticleDetailActivity::class.java).putExtra("article_id", 1)).setup().get()
        TestBackend.waitUntil { page.findViewById<TextView>(R.id.article_detail_title).text.isNotEmpty() }
        page.findViewById<View>(R.id.toolbar_menu_img).performClick()
        return page
    }

    @Test
    fun shareBoardSharesThroughAnInstalledAppAndReportsTheResult() {
        TestBackend.server()
        article()
        val board = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The board lists four entries in this order, so the indexes below pick by position.
        assertEquals(listOf("QQ", "QQ空间", "微信", "微信朋友圈"), board.items.map { it.toString() })
        // The app for the third entry is not installed, so the not-found toast is shown.
        board.clickOnItem(2)
        assertEquals("没有找到应用", toast())

        // Registers a package with the shadow package manager so the first entry's app can be
        // found. The share is then attempted and the failure toast is shown.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        board.clickOnItem(0)
        assertEquals("分享失败", toast())
    }

    /** The date helpers read the clock when called: a move to a zone a day ahead shows at once; a bad date gives "". */
    @Test
    fun dateHelpersReadTheClockWhenCalled() {
        val zone = TimeZone.getDefault()
        try {
            // GMT-12:00 and GMT+14:00 are 26 hours apart, so at any instant their calendar days
            // differ. currentDay() must therefore read the default zone on every call.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
            val day = DateUtils.currentDay()
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
            assertNotEquals(day, DateUtils.currentDay())
        } finally {
            // Restores the zone so later tests see the original default.
            TimeZone.setDefault(zone)
        }
        // An input in this slash form yields an empty string instead of a weekday name.
        assertEquals("", DateUtils.getWeekdayNameOfDate("2019/06/13"))
    }

    @Test
    fun emptyLinkSaysTheLinkIsInvalidAndOpensNoBoard() {
        // The article's share link is blanked in the fixture before the page loads.
        TestBackend.server().set("articles", "share_url", "")
        article()
        assertEquals("分享连接失效", toast())
        // The empty link produces only the toast; no dialog is ever created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
