/*
 * Drives the home page's article lists against the replacement server. It covers each list's first
 * page, paging by pull-up, the end of a list, restarting by pull-down, the empty state, and lists
 * closed early. checkList holds the common checks and runs for every tab and sub-tab, taking the
 * server's own articles for that menu as the expected data. Tabs are reached by their visible
 * labels through the HomeTabs helpers.
 */
package com.selrerel.party.building.home

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.closeBeforeAnswer
import com.selrerel.party.building.home.HomeScreens.show
import com.selrerel.party.building.home.HomeTabs.articles
import com.selrerel.party.building.home.HomeTabs.child
import com.selrerel.party.building.home.HomeTabs.clickTab
import com.selrerel.party.building.home.HomeTabs.pullDown
import com.selrerel.party.building.home.HomeTabs.pullUp
import com.selrerel.party.building.home.HomeTabs.rows
import com.selrerel.party.building.home.HomeTabs.shown
import com.selrerel.party.building.home.HomeTabs.startHome
import com.selrerel.party.building.home.HomeTabs.texts
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.home.detail.IssueDetailActivity
import com.selrerel.party.building.home.fragment.ArticleListFragment
import com.selrerel.party.building.home.fragment.PartyStyleClassifyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BuildingServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArticleListTest {

    /**
     * Set by each test from TestBackend.server and read by checkList.
     */
    private lateinit var server: BuildingServer

    /**
     * A list shows its menu's first page (titles bound), loads the rest through [refresh], tells
     * the recycler exactly where the new rows went, takes no pull once all are in, and a row opens
     * [detail] for its article.
     */
    private fun checkList(refresh: SmartRefreshLayout, recycler: RecyclerView, menuId: Int, host: Activity,
                          detail: Class<*>, isParty: Boolean = false) {
        val articles = server.articles(menuId)
        // E.g. with 14 articles this waits for 10 rows, with 3 for 3; at least one laid-out child
        // is needed for the row checks below.
        TestBackend.waitUntil { recycler.rows() == minOf(10, articles.size) && recycler.childCount > 0 }
        // Takes the latest request for this path and menu, so requests from other lists shown
        // meanwhile do not interfere.
        fun sent() = server.received.last { it["path"] == "home_move/article_list" && it["menu_id"] == "$menuId" }
        assertEquals(listOf("1", "10"), listOf(sent()["page"], sent()["display"]))
        // The row's texts serve as the failure message, showing what was bound instead.
        assertTrue(recycler.getChildAt(0).texts(), recycler.getChildAt(0).texts().contains(articles[0]["title"].asString))
        if (articles.size > 10) {
            val inserted = mutableListOf<Pair<Int, Int>>()
            // Records only insert notifications; a full data-set change would leave this list
            // empty and fail the check below.
            recycler.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(start: Int, count: Int) {
                    inserted += start to count
                }
            })
            assertTrue(refresh.pullUp())
            TestBackend.waitUntil { recycler.rows() == articles.size }
            assertEquals("2", sent()["page"])
            // E.g. with 14 articles: one insert of 4 rows at position 10, so the new page is
            // appended rather than rebound.
            assertEquals(listOf(10 to articles.size - 10), inserted)
        }
        // Once every article is held, a pull-up must be refused; for ten or fewer articles this is
        // checked right after the first page.
        assertFalse(refresh.pullUp())
        recycler.getChildAt(0).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(detail.name, started.component!!.className)
        assertEquals(articles[0]["article_id"].asInt, started.getIntExtra("article_id", 0))
        // Only the bulletin list passes isParty true; the others must send false or leave it out.
        assertEquals(isParty, started.getBooleanExtra("isParty", false))
    }

    /**
     * Both lookups need the fragment's view to exist, else view!! throws.
     */
    private fun Fragment.refresh() = view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh)
    private fun Fragment.recycler() = view!!.findViewById<RecyclerView>(R.id.list_recycler)

    @Test
    fun homeTabListsPageAndOpenTheirArticles() {
        server = TestBackend.server()
        TestBackend.login("13800000001")
        val (main, home) = startHome()
        // 推荐: its MovementNoticeFragment lists, the host's refresh layout pages.
        val recommend = home.shown()!!
        checkList(recommend.refresh(), recommend.child().recycler(), 12, main, ArticleDetailActivity::class.java)
        // Notices (menu 12) are listed without their picture.
        assertEquals(View.GONE, recommend.child().recycler().getChildAt(0).findViewById<View>(R.id.item_movement_notice_img).visibility)
        val bulletin = home.clickTab("党建要闻")!!
        checkList(bulletin.refresh(), bulletin.recycler(), 9, main, ArticleDetailActivity::class.java, isParty = true)
        // Here the list sits in the tab's child fragment, while the tab itself owns the refresh
        // layout.
        val policy = home.clickTab("政策法规")!!.child()
        checkList(policy.refresh(), policy.recycler(), 60, main, ArticleDetailActivity::class.java)
        val style = home.clickTab("党建风采")!!.child()
        checkList(style.refresh(), style.recycler(), 90, main, ArticleDetailActivity::class.java)
    }

    @Test
    fun specialTopicListsPageAndOpenTheirArticles() {
        server = TestBackend.server()
        TestBackend.login("13800000001")
        val (main, home) = startHome()
        val topic = home.clickTab("专题学习")!!
        val knowledge = topic.clickTab("知识问答")!!
        checkList(knowledge.refresh(), knowledge.child().recycler(), 36, main, IssueDetailActivity::class.java)
        val business = topic.clickTab("业务知识")!!
        checkList(business.refresh(), business.child().recycler(), 37, main, IssueDetailActivity::class.java)
        val news = topic.clickTab("学习动态")!!
        checkList(news.refresh(), news.recycler(), 22, main, IssueDetailActivity::class.java)

        // This tab starts a separate activity instead of showing a fragment; the activity is built
        // from the intent the main activity started.
        topic.clickTab("学习文库")
        val library = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("学习文库", library.findViewById<TextView>(R.id.toolbar_title).text)
        // The library activity is the host here, so its own started intents carry the row click.
        checkList(library.findViewById(R.id.list_refresh), library.findViewById(R.id.list_recycler), 20, library,
                ArticleDetailActivity::class.java)
    }

    @Test
    fun pagingStopsAtMyCountAndRefreshStartsOver() {
        server = TestBackend.server()
        TestBackend.login("13800000001")
        val (_, home) = startHome()
        val bulletin = home.clickTab("党建要闻")!!
        val refresh = bulletin.refresh()
        val recycler = bulletin.recycler()
        // The test expects 14 rows in all for this list: 10 on the first page, then 4 from page 2.
        TestBackend.waitUntil { recycler.rows() == 10 }
        assertTrue(refresh.pullUp())
        TestBackend.waitUntil { recycler.rows() == 14 }
        // 14 rows held = myCount: the layout takes no more pulls and asks for no page 3.
        assertFalse(refresh.pullUp())
        // Counting requests first means the wait below needs a new request, not only a list of 10
        // rows.
        val sent = server.received.size
        assertTrue(refresh.pullDown())
        TestBackend.waitUntil { server.received.size > sent && recycler.rows() == 10 }
        assertEquals("1", server.lastRequest("home_move/article_list")!!["page"])
        // After the restart, paging works again and asks for page 2 anew.
        assertTrue(refresh.pullUp())
        TestBackend.waitUntil { recycler.rows() == 14 }
        assertEquals("2", server.lastRequest("home_move/article_list")!!["page"])

        // In 推荐 the host's one layout serves every sub-tab: each list keeps its own end.
        val recommend = home.clickTab("推荐")!!
        // Waits for the sub-tab shown first to hold its first page.
        TestBackend.waitUntil { recommend.shown()?.view?.let { it.findViewById<RecyclerView>(R.id.list_recycler).rows() == 10 } == true }
        val work = recommend.clickTab("工作动态")!!
        TestBackend.waitUntil { work.view!!.findViewById<RecyclerView>(R.id.list_recycler).rows() == 4 }
        // 工作动态 has 4 rows, fewer than a page, so the shared layout refuses to load more while it
        // is shown.
        assertFalse(recommend.refresh().pullUp())
        val notices = recommend.clickTab("通知公告")!!
        // Switching to 通知公告 lets the same layout pull again, and that list ends at 12 rows.
        assertTrue(recommend.refresh().pullUp())
        TestBackend.waitUntil { notices.recycler().rows() == 12 }
    }

    /** A list closed before its first answer, or within the 2 s after its last page, does not crash the app. */
    @Test
    fun aListClosedEarlyDoesNotCrash() = HomeScreens.noCrash {
        server = TestBackend.server()
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 7, 22)
        host.closeBeforeAnswer(ArticleListFragment(), menu, 22)
        host.closeBeforeAnswer(PartyStyleClassifyFragment(), menu, 91)
        for ((fragment, id) in listOf(ArticleListFragment() to 22, PartyStyleClassifyFragment() to 91)) {
            // Waits until every article of the menu is listed, so the last page has been answered
            // before the removal.
            HomeScreens.rowsIn(host.show(fragment, menu, id), server.articles(id).size)
            host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            // 3 s of looper clock goes past the 2 s after the last page, running any delayed work
            // of the removed fragment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
    }

    @Test
    fun aListWithNoArticlesShowsTheEmptyViewOfItsHost() {
        server = TestBackend.server()
        // After this change to the articles' menu_id, the recommend list's request gets none,
        // which the test expects to end in the empty view.
        server.set("articles", "menu_id", "0")
        TestBackend.login("13800000001")
        val (_, home) = startHome()
        val recommend = home.shown()!!
        val title = recommend.view!!.findViewById<TextView>(R.id.load_error_title)
        TestBackend.waitUntil { title.isShown }
        assertEquals("暂无数据", title.text)
    }
}
