package com.selrerel.party.building.home

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrganisationTest {

    private val name = R.id.item_organize_manager_name

    /** The organisation-building tab (menu 82) and the page each of its rows opens. */
    private fun open(row: Int): Intent {
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 8, 82)
        val rows = HomeScreens.rows(host.show(SynthesisFragment(), menu, 82).view!!.findViewById(R.id.list_recycler), 3)
        rows.getChildAt(row).performClick()
        return shadowOf(host).nextStartedActivity
    }

    private fun TextView.string() = text.toString()

    @Test
    fun introductionFromTheMenu() {
        val server = TestBackend.server()
        val intent = open(0)
        val page = Robolectric.buildActivity(SynthesisDetailActivity::class.java, intent).setup().get()
        assertEquals("综合介绍介绍", page.findViewById<TextView>(R.id.toolbar_title).string())
        assertTrue(HomeScreens.html(page.findViewById(R.id.business_knowledge_detail_container)).contains("三级组织体系"))
        assertEquals("100", server.lastRequest("organiz_building_move/organiz_details")["code"])
    }

    @Test
    fun allianceTypesListsDetailMembersAndMemberDetail() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val ally = Robolectric.buildActivity(AllyActivity::class.java, open(2)).setup().get()
        assertEquals("联盟组织", ally.findViewById<TextView>(R.id.toolbar_title).string())
        val tabs = ally.findViewById<TabLayout>(R.id.tab_menu)
        TestBackend.waitUntil { tabs.tabCount == 3 }
        assertEquals("行业联盟", tabs.getTabAt(1)!!.text)
        tabs.tap(1)
        var list = HomeScreens.rows(ally.shown<AllyFragment>().view!!.findViewById(R.id.list_recycler), 1)
        assertEquals("律师行业党建联盟", list.text(0, name))
        tabs.tap(0)
        list = HomeScreens.rows(ally.shown<AllyFragment>().view!!.findViewById(R.id.list_recycler), 2)
        assertEquals("滨江区域党建联盟", list.text(0, name))
        list.getChildAt(0).performClick()

        val detail = Robolectric.buildActivity(AllyDetailActivity::class.java, shadowOf(ally).nextStartedActivity).setup().get()
        assertTrue(HomeScreens.html(detail.findViewById(R.id.ally_detail_container)).contains("滨江区域党建联盟由区域内党组织共同发起成立"))
        assertEquals("滨江区域党建联盟", detail.findViewById<TextView>(R.id.ally_detail_title).string())
        assertEquals("token-13800000002", server.lastRequest("organiz_building_move/join_organiz_details")["token"])
        val members = HomeScreens.rows(detail.findViewById(R.id.list_recycler), 5)
        assertEquals("社会组织促进会", members.text(0, name))
        members.getChildAt(0).performClick()

        val basic = Robolectric.buildActivity(BasicDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertTrue(HomeScreens.html(basic.findViewById(R.id.basic_detail_container)).contains("社会组织促进会党组织成立于2016年"))
        assertEquals("社会组织促进会", basic.findViewById<TextView>(R.id.basic_detail_title).string())
        assertEquals("上级：", basic.findViewById<TextView>(R.id.basic_detail_up_hint).string())
        assertEquals("滨江区域党建联盟", basic.findViewById<TextView>(R.id.basic_detail_up).string())
    }

    @Test
    fun basicTypesPageSearchAndDetail() {
        val server = TestBackend.server()
        val basic = Robolectric.buildActivity(BasicActivity::class.java, open(1)).setup().get()
        val tabs = basic.findViewById<TabLayout>(R.id.tab_menu)
        TestBackend.waitUntil { tabs.tabCount == 3 }
        assertEquals("社会团体", tabs.getTabAt(0)!!.text)
        val first = basic.shown<BasicClassifyFragment>()
        var list = HomeScreens.rows(first.view!!.findViewById(R.id.list_recycler), 10)
        val inserted = mutableListOf<Pair<Int, Int>>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) {
                inserted += start to count
            }
        })
        val refresh = first.view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh)
        TestBackend.waitUntil { refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        list = HomeScreens.rows(list, 12)
        assertEquals("2", server.lastRequest("organiz_building_move/type_organiz_list")["page"])
        assertEquals(listOf(10 to 2), inserted)

        basic.findViewById<EditText>(R.id.basic_search).setText("行业")
        basic.findViewById<View>(R.id.basic_search_submit).performClick()
        list = HomeScreens.rows(list, 3)
        assertEquals("餐饮行业协会", list.text(0, name))
        // a type opened later lists the same search
        tabs.tap(2)
        val foundations = basic.shown<BasicClassifyFragment>()
        TestBackend.waitUntil { foundations.view!!.findViewById<LoadErrorView>(R.id.load_error).visibility == View.VISIBLE }
        assertEquals(mapOf("path" to "organiz_building_move/type_organiz_list", "organiz_type_id" to "6", "search" to "行业", "page" to "1", "display" to "10"),
                server.lastRequest("organiz_building_move/type_organiz_list"))

        tabs.tap(0)
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(BasicDetailActivity::class.java, shadowOf(basic).nextStartedActivity).setup().get()
        assertTrue(HomeScreens.html(detail.findViewById(R.id.basic_detail_container)).contains("餐饮行业协会党组织"))
        assertEquals("上级党组织：", detail.findViewById<TextView>(R.id.basic_detail_up_hint).string())
        assertEquals("城东区域党建联盟", detail.findViewById<TextView>(R.id.basic_detail_up).string())
    }
}
