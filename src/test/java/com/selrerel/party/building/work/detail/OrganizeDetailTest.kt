/*
 * Tests the organisation detail page, whose three tabs each host their own fragment. The first
 * test moves through the tabs and checks that each list shows a header row with its count. The
 * second test leaves the page while the member list request is still unanswered and must finish
 * without a crash. Tabs are switched by clicking the tab views inside TabLayout's internal strip,
 * so selection goes through the same click path a user would use.
 */
package com.selrerel.party.building.work.detail

import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.ViewGroup
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens
import com.selrerel.party.building.home.fragment.BusinessDetailFragment
import com.selrerel.party.building.work.WorkKit
import com.selrerel.party.building.work.fragment.AdmitPartyFragment
import com.selrerel.party.building.work.fragment.OrganizeInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrganizeDetailTest {

    /** Each tab shows its own list: the branches (组织信息) and the members being developed (发展党员). */
    @Test
    fun tabsShowBranchesAndDevelopingMembers() {
        TestBackend.server()
        TestBackend.login("13800000002")
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(OrganizeDetailActivity::class.java, Intent(app, OrganizeDetailActivity::class.java)
                .putExtra("organiz_code", "001001").putExtra("title", "第一综合党委")).setup().get()
        assertEquals(listOf("基本介绍", "组织信息", "发展党员"), WorkKit.tabs(page))
        // The first tab's fragment appearing shows that the page has finished its own setup before
        // the tabs are switched.
        TestBackend.waitUntil { page.supportFragmentManager.fragments.any { it is BusinessDetailFragment } }
        // TabLayout's first child is the strip that holds one view per tab, so child n of the
        // strip is tab n.
        val strip = page.findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup

        strip.getChildAt(1).performClick()
        var list = WorkKit.list(WorkKit.listed(page, OrganizeInfoFragment::class.java))
        // the header row, then the three branches of the committee
        TestBackend.waitUntil { list.findViewById<TextView>(R.id.header_organize_info_total) != null }
        assertEquals("支部数量：3", list.findViewById<TextView>(R.id.header_organize_info_total).text.toString())
        // The adapter counts the header as a row, so 4 items are one header plus three branches,
        // matching "支部数量：3".
        assertEquals(4, list.adapter!!.itemCount)

        strip.getChildAt(2).performClick()
        list = WorkKit.list(WorkKit.listed(page, AdmitPartyFragment::class.java))
        TestBackend.waitUntil { list.findViewById<TextView>(R.id.header_admit_total) != null }
        // The header count is the number of adapter items minus the header row.
        assertEquals("党员数量：${list.adapter!!.itemCount - 1}", list.findViewById<TextView>(R.id.header_admit_total).text.toString())
    }

    /** The page is left while the members being developed are still loading: their answer comes to no list. */
    @Test
    fun leftBeforeTheListAnswers() = HomeScreens.noCrash {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val page = Robolectric.buildActivity(OrganizeDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrganizeDetailActivity::class.java)
                .putExtra("organiz_code", "001001").putExtra("title", "第一综合党委")).setup()
        // Waits until the page's loading dialog has closed, so the dialog checked later belongs to
        // the request made here.
        TestBackend.waitUntil { page.get().supportFragmentManager.fragments.any { it is BusinessDetailFragment } && !ShadowDialog.getLatestDialog().isShowing }
        // Holding the server's monitor keeps the response back while the request is made and the
        // page is destroyed.
        synchronized(server) { // the server answers only once the page is gone
            ((page.get().findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
            TestBackend.waitUntil { server.lastRequest("organiz_manage_move/develop_person_list") != null }
            page.pause().stop().destroy()
        }
        // Once the lock is released the late answer arrives for a destroyed page; the loading
        // dialog still has to close, and noCrash wraps the whole run.
        TestBackend.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }
}
