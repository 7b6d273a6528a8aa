/*
 * Tests the organisation-building screens reached from menu 82: the introduction page, alliance
 * types with their detail and member pages, basic organisation types with paging and a shared
 * search, and type lists closed before their answer arrives. open hosts SynthesisFragment with the
 * loaded menu, clicks one of its three rows and returns the Intent that row started. Each test
 * then starts that Intent as the app would and follows the next Intents from page to page,
 * checking requests through the server's lastRequest.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.closeBeforeAnswer
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.home.HomeScreens.show
import com.selrerel.party.building.home.HomeScreens.shown
import com.selrerel.party.building.home.HomeScreens.tap
import com.selrerel.party.building.home.HomeScreens.text
import com.selrerel.party.building.home.detail.AllyDetailActivity
import com.selrerel.party.building.home.detail.BasicDetailActivity
import com.selrerel.party.building.home.detail.SynthesisDetailActivity
import com.selrerel.party.building.home.fragment.AllyFragment
import com.selrerel.party.building.home.fragment.BasicClassifyFragment
import com.selrerel.party.building.home.fragment.SynthesisFragment
import com.selrerel.widget.LoadErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrganisationTest {

    /**
     * Every list row on these screens puts its name in this view.
     */
    private val name = R.id.item_organize_manager_name

    /** The organisation-building tab (menu 82) and the page each of its rows opens. */
    private fun open(row: Int): Intent {
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 8, 82)
        val rows = HomeScreens.rowsIn(host.show(SynthesisFragment(), menu, 82), 3)
        // As the tests use them, row 0 opens the introduction, row 1 the basic types and row 2 the
        // alliance types.
        rows.getChildAt(row).performClick()
        return shadowOf(host).nextStartedActivity
    }

    private fun TextView.string() = text.toString()

    @Test
    fun introductionFromTheMenu() {
        val server = TestBackend.server()
        val intent = open(0)
        val page = HomeScreens.start<SynthesisDetailActivity>(intent)
        assertEquals("综合介绍介绍", page.title())
        assertTrue(HomeScreens.html(page.findViewById(R.id.business_knowledge_detail_container)).contains("三级组织体系"))
        // The introduction is fetched with code "100".
        assertEquals("100", server.lastRequest("organiz_building_move/organiz_details")["code"])
    }

    @Test
    fun allianceTypesListsDetailMembersAndMemberDetail() {
        val server = TestBackend.server()
        // Logs in so that the alliance detail request carries a token, which is checked below.
        TestBackend.login("13800000002")
        val ally = HomeScreens.start<AllyActivity>(open(2))
        val tabs = ally.findViewById<TabLayout>(R.id.tab_menu)
        // The tabs are built from the types answer, and three types are expected.
        TestBackend.waitUntil { tabs.tabCount == 3 }
        // Tab 1 is visited first. Going back to tab 0 must then show tab 0's own two rows, not tab
        // 1's.
        tabs.tap(1)
        var list = HomeScreens.rowsIn(ally.shown<AllyFragment>(), 1)
        assertEquals("律师行业党建联盟", list.text(0, name))
        tabs.tap(0)
        list = HomeScreens.rowsIn(ally.shown<AllyFragment>(), 2)
        assertEquals("滨江区域党建联盟", list.text(0, name))
        list.getChildAt(0).performClick()

        val detail = HomeScreens.start<AllyDetailActivity>(shadowOf(ally).nextStartedActivity)
        assertTrue(HomeScreens.html(detail.findViewById(R.id.ally_detail_container)).contains("共同发起成立"))
        assertEquals("滨江区域党建联盟", detail.findViewById<TextView>(R.id.ally_detail_title).string())
        assertEquals("token-13800000002", server.lastRequest("organiz_building_move/join_organiz_details")["token"])
        // The members list belongs to the detail activity itself, so rows is used directly rather
        // than rowsIn.
        val members = HomeScreens.rows(detail.findViewById(R.id.list_recycler), 5)
        assertEquals("社会组织促进会", members.text(0, name))
        members.getChildAt(0).performClick()

        val basic = HomeScreens.start<BasicDetailActivity>(shadowOf(detail).nextStartedActivity)
        assertTrue(HomeScreens.html(basic.findViewById(R.id.basic_detail_container)).contains("社会组织促进会党组织"))
        assertEquals("上级：", basic.findViewById<TextView>(R.id.basic_detail_up_hint).string())
        // Opened from an alliance, the basic detail labels its parent 上级： and names that alliance.
        assertEquals("滨江区域党建联盟", basic.findViewById<TextView>(R.id.basic_detail_up).string())
    }

    @Test
    fun basicTypesPageSearchAndDetail() {
        val server = TestBackend.server()
        val basic = HomeScreens.start<BasicActivity>(open(1))
        val tabs = basic.findViewById<TabLayout>(R.id.tab_menu)
        TestBackend.waitUntil { tabs.tabCount == 3 }
        val first = basic.shown<BasicClassifyFragment>()
        var list = HomeScreens.rowsIn(first, 10)
        // Records every insertion on the first type's adapter, to check that load-more appends
        // rows rather than replacing them.
        val inserted = mutableListOf<Pair<Int, Int>>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) {
                inserted += start to count
            }
        })
        val refresh = first.view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh)
        // autoLoadMore starts only from the idle state, so the first page's load must have
        // finished.
        TestBackend.waitUntil { refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        // Two more rows arrive, and the request asked for page "2".
        list = HomeScreens.rows(list, 12)
        assertEquals("2", server.lastRequest("organiz_building_move/type_organiz_list")["page"])
        // A single insertion of 2 rows at position 10, right after the ten rows of the first page.
        assertEquals(listOf(10 to 2), inserted)

        basic.findViewById<EditText>(R.id.basic_search).setText("行业")
        basic.findViewById<View>(R.id.basic_search_submit).performClick()
        // The search replaces the list's contents with three matches.
        list = HomeScreens.rows(list, 3)
        assertEquals("餐饮行业协会", list.text(0, name))
        // a type opened later lists the same search
        tabs.tap(2)
        val foundations = basic.shown<BasicClassifyFragment>()
        // The third type, id 6, has no match for the search, so its LoadErrorView shows. Waiting
        // on the request's type id as well makes sure the error comes from this type's request.
        TestBackend.waitUntil { foundations.view!!.findViewById<LoadErrorView>(R.id.load_error).visibility == View.VISIBLE &&
                server.lastRequest("organiz_building_move/type_organiz_list")["organiz_type_id"] == "6" }
        // That request carried both the type id and the search text.
        assertEquals("6 行业", server.lastRequest("organiz_building_move/type_organiz_list").let { it["organiz_type_id"] + " " + it["search"] })

        tabs.tap(0)
        // list is still the first type's RecyclerView, whose first row is now the search match.
        list.getChildAt(0).performClick()
        val detail = HomeScreens.start<BasicDetailActivity>(shadowOf(basic).nextStartedActivity)
        assertTrue(HomeScreens.html(detail.findViewById(R.id.basic_detail_container)).contains("餐饮行业协会党组织"))
        // Opened from the basic list, the hint reads 上级党组织： instead.
        assertEquals("上级党组织：", detail.findViewById<TextView>(R.id.basic_detail_up_hint).string())
        assertEquals("城东区域党建联盟", detail.findViewById<TextView>(R.id.basic_detail_up).string())

        // after "行业" reached its end, a search with a second page still loads it
        basic.findViewById<EditText>(R.id.basic_search).setText("协会")
        basic.findViewById<View>(R.id.basic_search_submit).performClick()
        // The new search starts over with ten rows. The pull that follows brings an eleventh row
        // from its second page.
        list = HomeScreens.rows(list, 10)
        TestBackend.waitUntil { refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        HomeScreens.rows(list, 11)
    }

    /** A type's list closed before its answer comes does not crash the app. */
    @Test
    fun aTypeListClosedBeforeItsAnswerDoesNotCrash() = HomeScreens.noCrash {
        TestBackend.server()
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 8, 82)
        // Each fragment gets its own menu id and the organiz_type_id it reads.
        // BasicClassifyFragment also gets an empty search string.
        host.closeBeforeAnswer(AllyFragment(), menu, 89, Bundle().apply { putInt("organiz_type_id", 1) })
        host.closeBeforeAnswer(BasicClassifyFragment(), menu, 88, Bundle().apply { putInt("organiz_type_id", 4); putString("search", "") })
    }
}
