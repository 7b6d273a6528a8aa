/*
 * Robolectric tests of SearchActivity, reached from MainActivity's toolbar search icon. The search
 * extension types a word and taps the toolbar action, pages are pulled with the SmartRefreshLayout
 * helpers from HomeTabs, and open taps a result and returns the started class with its article_id
 * and isParty extras. The tests check the search_list parameters the server received, the row
 * counts per word and page, which detail screen each kind of result opens, and the toasts shown
 * when there is no word.
 */
package com.selrerel.party.building.massage

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeTabs.pullDown
import com.selrerel.party.building.home.HomeTabs.pullUp
import com.selrerel.party.building.home.HomeTabs.rows
import com.selrerel.party.building.home.HomeTabs.startHome
import com.selrerel.party.building.home.HomeTabs.texts
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.home.detail.IssueDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** Opens the search page from MainActivity's toolbar search icon, as the user does. */
    private fun openSearch(): SearchActivity {
        // startHome gives the main screen first; its second value is not needed here.
        val (main, _) = startHome()
        main.findViewById<View>(R.id.toolbar_search).performClick()
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun SearchActivity.search(word: String) {
        findViewById<EditText>(R.id.toolbar_search).setText(word)
        findViewById<View>(R.id.toolbar_menu_char).performClick()
    }

    /** Taps result [position] (scrolled into view) and returns the started screen's class and extras. */
    private fun SearchActivity.open(position: Int): Triple<String, Int, Boolean> {
        val recycler = findViewById<RecyclerView>(R.id.list_recycler)
        // Scrolling and then idling the main looper binds the row, so a view holder exists for the
        // tap.
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val started = shadowOf(this).nextStartedActivity
        // The defaults 0 and false appear when the started intent lacks the extra.
        return Triple(started.component!!.className, started.getIntExtra("article_id", 0), started.getBooleanExtra("isParty", false))
    }

    @Test
    fun aWordFindsArticlesPageByPageAndEachResultOpensItsKindOfDetail() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val page = openSearch()
        val recycler = page.findViewById<RecyclerView>(R.id.list_recycler)
        // "党建" is in 21 published articles, the newest 10 of them news (menu 9).
        page.search("党建")
        // Waits for laid-out children as well as rows, because texts reads the first child view.
        TestBackend.waitUntil { recycler.rows() == 10 && recycler.childCount > 0 }
        val sent = server.lastRequest("home_move/search_list")!!
        // The first request asks for page 1 with 10 results per page.
        assertEquals(listOf("党建", "1", "10"), listOf(sent["search"], sent["page"], sent["display"]))
        assertTrue(recycler.getChildAt(0).texts().contains("示范区召开党建工作推进会"))
        // pullUp reports whether the pull took effect; the next page adds 10 rows, 20 in all.
        assertTrue(page.findViewById<SmartRefreshLayout>(R.id.list_refresh).pullUp())
        TestBackend.waitUntil { recycler.rows() == 20 }
        assertEquals("2", server.lastRequest("home_move/search_list")!!["page"])
        // The first result opens article 1 in ArticleDetailActivity with isParty true.
        assertEquals(Triple(ArticleDetailActivity::class.java.name, 1, true), page.open(0))

        // A new word starts over at page 1; a question-and-answer (menu 36) opens the issue page.
        page.search("党费")
        // The rows are replaced by this word's 7 results and not added to the previous 20.
        TestBackend.waitUntil { recycler.rows() == 7 }
        assertEquals("1", server.lastRequest("home_move/search_list")!!["page"])
        assertEquals(Triple(IssueDetailActivity::class.java.name, 51, false), page.open(3))
        // Result 1 is article 15, an ordinary article, so isParty stays false.
        assertEquals(Triple(ArticleDetailActivity::class.java.name, 15, false), page.open(1))
    }

    @Test
    fun pullingDownBeforeAnySearchAsksForAWord() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val refresh = openSearch().findViewById<SmartRefreshLayout>(R.id.list_refresh)
        // Pulling down before any search still sends a request with an empty search value, and the
        // wait then requires the refresh state to return to None.
        assertTrue(refresh.pullDown())
        TestBackend.waitUntil { server.lastRequest("home_move/search_list") != null && refresh.state == RefreshState.None }
        assertEquals("", server.lastRequest("home_move/search_list")!!["search"])
        // The toast asks the user to enter search content.
        assertEquals("请输入搜索内容", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.top_toast_msg).text.toString())
    }

    @Test
    fun anEmptyWordToastsTheFieldsHintAndSendsNothing() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val page = openSearch()
        // A word of only spaces counts as empty: the toast repeats the field's hint and no
        // search_list request is sent.
        page.search("   ")
        val toast = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.top_toast_msg)
        assertEquals(page.findViewById<EditText>(R.id.toolbar_search).hint, toast.text)
        assertNull(server.lastRequest("home_move/search_list"))
    }
}
