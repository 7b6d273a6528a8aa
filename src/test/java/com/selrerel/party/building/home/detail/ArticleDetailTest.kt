/*
 * Robolectric tests open article detail screens as a user reaches them from the home tabs, then
 * check them against the articles the server fixture holds. A news article is read from the
 * party-building endpoint and shows its title, its source line and date, and its body in a WebView
 * with JavaScript on. A knowledge-question issue has no source, uses the plain article endpoint
 * and has JavaScript off. The last test checks that an article the server does not have shows the
 * server's message as a top toast.
 */
package com.selrerel.party.building.home.detail

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens
import com.selrerel.party.building.home.HomeTabs.articles
import com.selrerel.party.building.home.HomeTabs.child
import com.selrerel.party.building.home.HomeTabs.clickTab
import com.selrerel.party.building.home.HomeTabs.startHome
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
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ArticleDetailTest {

    /**
     * The date uses the default locale and time zone, so it must match the way the screen formats
     * create_time.
     */
    private fun day(time: Long) = SimpleDateFormat("yyyy-MM-dd").format(Date(time))

    /** The text of the app's top toast. */
    private fun topToast() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.top_toast_msg).text.toString()

    /** Taps the first row of a list as the user does and returns the Intent it starts. */
    private fun openFirstRow(root: View, host: android.app.Activity): Intent {
        val recycler = root.findViewById<RecyclerView>(R.id.list_recycler)
        // Rows arrive asynchronously from the server, so the click waits until the list has at
        // least one child.
        TestBackend.waitUntil { recycler.childCount > 0 }
        recycler.getChildAt(0).performClick()
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun aNewsArticleShowsTitleSourceDateAndBodyAndSharesFromTheToolbar() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val (main, home) = startHome()
        // Tapping a row only records the Intent; the detail activity is then built from it on the
        // next line.
        val intent = openFirstRow(home.clickTab("党建要闻")!!.view!!, main)
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        // The first fixture article under 9 is the one the first row opens; the server's list
        // order decides which article that is.
        val article = server.articles(9)[0]
        val title = detail.findViewById<TextView>(R.id.article_detail_title)
        TestBackend.waitUntil { title.text.isNotEmpty() }
        // News (isParty) is read from the party-building endpoint.
        assertEquals(article["article_id"].asString, server.lastRequest("home_move/party_building_details")!!["article_id"])
        assertEquals(article["title"].asString, title.text)
        // The source line is "来源：", then the source, three spaces and the formatted day.
        assertEquals("来源：${article["source"].asString}   ${day(article["create_time"].asLong)}",
                detail.findViewById<TextView>(R.id.article_detail_time).text)
        val html = HomeScreens.html(detail.findViewById(R.id.article_detail_container))
        // Only the part of the content up to its first closing paragraph tag is expected to appear
        // in the rendered HTML.
        assertTrue(html, html.contains(article["content"].asString.substringBefore("</p>")))
        assertTrue(HomeScreens.page(detail.findViewById(R.id.article_detail_container)).settings.javaScriptEnabled)

        detail.findViewById<View>(R.id.toolbar_menu_img).performClick()
        val board = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The share board offers four items, and the third leads to the "no app found" toast
        // because no matching app is installed in the test environment.
        assertEquals(4, board.items.size)
        board.clickOnItem(2)
        assertEquals("没有找到应用", topToast())
    }

    @Test
    fun anIssueWithoutSourceShowsOnlyItsDate() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val (main, home) = startHome()
        val knowledge = home.clickTab("专题学习")!!.clickTab("知识问答")!!
        val intent = openFirstRow(knowledge.child().view!!, main)
        val detail = Robolectric.buildActivity(IssueDetailActivity::class.java, intent).setup().get()
        val article = server.articles(36)[0]
        // The check that the fixture has no source guards the expected text below.
        assertFalse(article.has("source"))
        val title = detail.findViewById<TextView>(R.id.issue_detail_title)
        TestBackend.waitUntil { title.text.isNotEmpty() }
        assertEquals(article["article_id"].asString, server.lastRequest("home_move/article_details")!!["article_id"])
        assertEquals(article["title"].asString, title.text)
        // With no source the line keeps its three spaces before the day.
        assertEquals("   ${day(article["create_time"].asLong)}", detail.findViewById<TextView>(R.id.issue_detail_time).text)
        assertTrue(HomeScreens.html(detail.findViewById(R.id.issue_detail_container)).contains(article["title"].asString))
        // Unlike a news article, an issue's WebView has JavaScript turned off.
        assertFalse(HomeScreens.page(detail.findViewById(R.id.issue_detail_container)).settings.javaScriptEnabled)
    }

    @Test
    fun anArticleTheServerNoLongerHasToastsItsMessage() {
        TestBackend.server()
        TestBackend.login("13800000001")
        // The id 9999 is expected to be absent from the server fixture, so the details request
        // fails with a message.
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity::class.java).putExtra("article_id", 9999)
        Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup()
        // The failure arrives asynchronously, so the test waits for any toast before it reads the
        // text.
        TestBackend.waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("文章不存在或已删除", topToast())
    }
}
