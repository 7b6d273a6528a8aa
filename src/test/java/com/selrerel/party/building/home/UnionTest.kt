/*
 * Robolectric tests drive the home screen's union, committee, business-knowledge and category
 * pages against the in-process server that TestBackend.server() starts. Each test starts that
 * server first, logs in when the page needs a user, and then builds a screen. Screens are built
 * either as a fragment placed into the HomeScreens host with a menu, a menu id and arguments, or
 * as an activity started from an explicit Intent. Each test then checks what the views show and
 * what the server recorded as the last request to an endpoint. Tab pages are checked tab by tab
 * through TabLayout taps. The last two tests cover closing a page before its answer arrives and
 * recreating a page.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.closeBeforeAnswer
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.home.HomeScreens.show
import com.selrerel.party.building.home.HomeScreens.shown
import com.selrerel.party.building.home.HomeScreens.names
import com.selrerel.party.building.home.HomeScreens.tap
import com.selrerel.party.building.home.HomeScreens.text
import com.selrerel.party.building.home.detail.BusinessKnowledgeDetailActivity
import com.selrerel.party.building.home.detail.WorkerDetailActivity
import com.selrerel.party.building.home.detail.WorkerMemberActivity
import com.selrerel.party.building.home.fragment.BusinessDetailFragment
import com.selrerel.party.building.home.fragment.CommitteeFragment
import com.selrerel.party.building.home.fragment.WorkerFragment
import com.selrerel.party.building.home.fragment.WorkerMemberFragment
import com.selrerel.party.building.work.fragment.PaymentClassifyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UnionTest {

    /**
     * The application context, used only to build explicit Intents for activities that the tests
     * start directly.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the HTML loaded by the WorkerMemberFragment that the activity currently shows; the !!
     * fails the test if that fragment has no view yet.
     */
    private fun WorkerMemberActivity.html() = HomeScreens.html(shown<WorkerMemberFragment>().view!!)

    @Test
    fun committeeMembersOfTheUsersOrganisation() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val host = HomeScreens.host()
        // as MeetingFragment builds it: the user's organisation
        val members = host.show(CommitteeFragment(), HomeScreens.menu(host, 8, 43), 43,
                Bundle().apply { putString("organiz_code", "001001") })
        // The rows are read only after HomeScreens.rowsIn has them, because the list fills from an
        // asynchronous server answer.
        val rows = HomeScreens.rowsIn(members, 3)
        assertEquals("李红梅", rows.text(0, R.id.item_committee_name))
        assertEquals("token-13800000002", server.lastRequest("joint_party_move/member_list")["token"])
    }

    @Test
    fun unionMenuOpensTypeTabsAndOverviewOpensItsMembers() {
        val server = TestBackend.server()
        val host = HomeScreens.host()
        // No login here: the union menu and its tabs load without a user token.
        val rows = HomeScreens.rowsIn(host.show(WorkerFragment(), HomeScreens.menu(host, 8, 83), 83), 3)
        assertEquals("社团工会", rows.text(0, R.id.item_example_title))
        // Tapping the first row records a start of WorkerMemberActivity on the host, which
        // HomeScreens.start then builds from that Intent.
        rows.getChildAt(0).performClick()
        val members = HomeScreens.start<WorkerMemberActivity>(shadowOf(host).nextStartedActivity)
        val tabs = members.findViewById<TabLayout>(R.id.tab_menu)
        assertEquals(listOf("社团", "民非", "基金会"), tabs.names())
        assertTrue(members.html().contains("社团工会：社团工会职责与成员"))
        // Tapping the third tab reloads the shown fragment's HTML and makes a new duty_details
        // request.
        tabs.tap(2)
        assertTrue(members.html().contains("社团工会：基金会工会职责与成员"))
        // The third tab sent type "7", so the type a tab sends is not its index.
        assertEquals("7", server.lastRequest("organiz_building_move/duty_details")["type"])

        // the overview page (menu 84, as MeetingFragment opens it)
        val overview = HomeScreens.start<WorkerDetailActivity>(Intent(app, WorkerDetailActivity::class.java)
                .putExtra("menu_id", 84).putExtra("menu_name", "工会概况"))
        assertTrue(HomeScreens.html(overview.findViewById(R.id.worker_detail_container)).contains("群团工会是党联系职工群众的桥梁和纽带"))
        // The toolbar's menu image opens the share dialog, which is checked here only as the
        // latest alert dialog that is showing.
        overview.findViewById<View>(R.id.toolbar_menu_img).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // The overview's member button starts WorkerMemberActivity, and that page's HTML carries
        // the overview's own title.
        overview.findViewById<View>(R.id.worker_detail_member).performClick()
        val its = HomeScreens.start<WorkerMemberActivity>(shadowOf(overview).nextStartedActivity)
        assertTrue(its.html().contains("群团工会：社团工会职责与成员"))
    }

    @Test
    fun businessKnowledgeDetailTabsAndShare() {
        val server = TestBackend.server()
        // as BusinessKnowledgeFragment opens menu 103
        val page = HomeScreens.start<BusinessKnowledgeDetailActivity>(Intent(app, BusinessKnowledgeDetailActivity::class.java)
                .putExtra("menu_name", "民非工会").putExtra("menu_id", 103))
        assertEquals("民非工会", page.title())
        val tabs = page.findViewById<TabLayout>(R.id.tab_menu)
        assertEquals(listOf("社团", "民非", "基金会"), tabs.names())
        // The first tab's fragment is shown as soon as the page opens, before any tab is tapped.
        assertTrue(HomeScreens.html(page.shown<BusinessDetailFragment>().view!!).contains("民非工会：社团工会的组建"))
        tabs.tap(1)
        assertTrue(HomeScreens.html(page.shown<BusinessDetailFragment>().view!!).contains("民非工会：民非工会的组建"))
        // Tab 1 sent type "3" to menu_details, so again the type is not the tab index.
        assertEquals("3", server.lastRequest("home_move/menu_details")["type"])
        page.findViewById<View>(R.id.toolbar_menu_img).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun categoryPageOpensWithItsSubTabs() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val host = HomeScreens.host()
        // as KnowledgeFragment opens a sub-menu that has sub-menus (党费公示)
        val menu = HomeScreens.menu(host, 7, 18).child.first { it.menu_id == 41 }
        val page = HomeScreens.start<SynthesisActivity>(Intent(app, SynthesisActivity::class.java)
                .putExtra("menu", menu).putExtra("position", 0))
        assertEquals("党费公示", page.title())
        val tabs = page.findViewById<TabLayout>(R.id.tab_menu)
        assertEquals(listOf("已缴纳", "未缴纳"), tabs.names())
        // Each tab holds its own PaymentClassifyFragment, told apart by the menu_id in its
        // arguments: tab 0 has 109 and tab 1 has 110.
        assertEquals(109, page.shown<PaymentClassifyFragment>().arguments!!.getInt("menu_id"))
        tabs.tap(1)
        assertEquals(110, page.shown<PaymentClassifyFragment>().arguments!!.getInt("menu_id"))
    }

    /** A page closed before its answer comes does not crash the app. */
    @Test
    fun aPageClosedBeforeItsAnswerDoesNotCrash() = HomeScreens.noCrash {
        TestBackend.server()
        TestBackend.login("13800000002")
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 8, 83)
        // Each closeBeforeAnswer call shows the fragment with the given menu id and arguments,
        // then closes it before the server's answer is handled.
        host.closeBeforeAnswer(BusinessDetailFragment(), menu, 103, Bundle().apply { putInt("type", 1) })
        host.closeBeforeAnswer(WorkerMemberFragment(), menu, 102, Bundle().apply { putInt("type", 4) })
        host.closeBeforeAnswer(CommitteeFragment(), menu, 43, Bundle().apply { putString("organiz_code", "001001") })
    }

    /** Turned (recreated), a page of tabs shows the fragments it had, one at a time. */
    @Test
    fun aTurnedPageKeepsOneFragmentPerTab() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val menu = HomeScreens.menu(HomeScreens.host(), 7, 18).child.first { it.menu_id == 41 }
        var page = Robolectric.buildActivity(SynthesisActivity::class.java, Intent(app, SynthesisActivity::class.java)
                .putExtra("menu", menu).putExtra("position", 0)).setup()
        // The first tab's fragment is reached before the tap to tab 1, so both tabs' fragments
        // exist when the activity is recreated.
        page.get().shown<PaymentClassifyFragment>()
        page.get().findViewById<TabLayout>(R.id.tab_menu).tap(1)
        page = page.recreate()
        // After the recreate, the first tab's fragment (109) is the one shown, not the tab that
        // was selected before.
        assertEquals(109, page.get().shown<PaymentClassifyFragment>().arguments!!.getInt("menu_id"))
        // Exactly two PaymentClassifyFragments remain, one per tab, so restoring the page does not
        // add copies beside the restored ones.
        assertEquals(2, page.get().supportFragmentManager.fragments.count { it is PaymentClassifyFragment })

        val union = Robolectric.buildActivity(BusinessKnowledgeDetailActivity::class.java, Intent(app, BusinessKnowledgeDetailActivity::class.java)
                .putExtra("menu_name", "民非工会").putExtra("menu_id", 103)).setup()
        union.get().shown<BusinessDetailFragment>()
        // The recreated union page still shows its first tab's content, reloaded into the restored
        // BusinessDetailFragment.
        assertTrue(HomeScreens.html(union.recreate().get().shown<BusinessDetailFragment>().view!!).contains("民非工会：社团工会的组建"))
    }
}
