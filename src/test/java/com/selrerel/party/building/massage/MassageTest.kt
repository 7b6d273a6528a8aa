/*
 * Robolectric tests of the message centre opened from MainActivity's message icon: which tabs each
 * user sees, paging of system messages, and audit and approval actions checked both in the
 * server's tables and in the list that shrinks afterwards. openCentre logs a user in and follows
 * the real tap. openTab selects a tab, polls until the fragment of the given type holds the
 * expected row count, then lays the list out so that titles and openRow find a view holder for
 * every row. Detail screens start from the intent the row tap produced, and their results are read
 * from the top toast and from the server's last request.
 */
package com.selrerel.party.building.massage

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.massage.detail.ApprovalMassageDetailActivity
import com.selrerel.party.building.massage.detail.AuditMassageDetailActivity
import com.selrerel.party.building.massage.fragment.ApprovalMassageFragment
import com.selrerel.party.building.massage.fragment.AuditMassageFragment
import com.selrerel.party.building.massage.fragment.PaymentMassageFragment
import com.selrerel.party.building.massage.fragment.SystemMassageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BuildingServer

@RunWith(RobolectricTestRunner::class)
class MassageTest {

    /** Logs [phone] in, starts MainActivity and taps its message icon: the message centre that opens. */
    private fun openCentre(phone: String): MassageActivity {
        TestBackend.login(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.toolbar_news).performClick()
        // Reusing the intent MainActivity started gives the centre the same extras it gets in the
        // app.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MassageActivity::class.java, intent).setup().get()
    }

    private fun tabs(a: MassageActivity): List<String> {
        val tab = a.findViewById<TabLayout>(R.id.tab_menu)
        return (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() }
    }

    /** Selects tab [index] and waits until its fragment's list holds [rows] rows, laid out. */
    private inline fun <reified F : Fragment> openTab(a: MassageActivity, index: Int, rows: Int): RecyclerView {
        a.findViewById<TabLayout>(R.id.tab_menu).getTabAt(index)!!.select()
        var list: RecyclerView? = null
        TestBackend.waitUntil {
            // The fragment and its view exist only after the tab selection is processed, so
            // firstOrNull keeps list null until they do and the poll continues.
            list = a.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view?.findViewById(R.id.list_recycler)
            list?.adapter?.itemCount == rows
        }
        // Measuring, then laying out at 480 by 4000 px, makes the list bind every row, so
        // findViewHolderForAdapterPosition finds each position.
        return list!!.also { it.measure(0, 0); it.layout(0, 0, 480, 4000) }
    }

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // Requires a view holder for every row; openTab's layout, or a new layout after the list
        // changes, provides them.
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_massage_title).text.toString()
    }

    /** Taps row [position] of [list] and starts the screen it asks for. */
    private fun <A : android.app.Activity> openRow(a: MassageActivity, list: RecyclerView, position: Int, type: Class<A>): A {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The intent the row tap started is checked against type and then used to build that
        // screen.
        val intent: Intent = shadowOf(a).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Throws when no toast was shown, so it is called only after a toast is expected.
     */
    private fun topToast() = ShadowToast.getLatestToast().view.findViewById<TextView>(com.selrerel.R.id.top_toast_msg).text.toString()

    private fun row(server: BuildingServer, table: String, key: String, id: String) =
            server.table(table).map { it.asJsonObject }.first { it[key].asString == id }

    @Test
    fun tabsFollowOrganisationCode() {
        TestBackend.server()
        val loggedOut = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // When logged out the message icon is hidden, so the centre is reached only after a login.
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.toolbar_news).visibility)
        // Users 01, 02 and 03 see three, two and one tabs, so the tab set depends on the logged-in
        // user.
        assertEquals(listOf("系统消息", "审核信息", "待我审核"), tabs(openCentre("13800000001")))
        assertEquals(listOf("系统消息", "待我审核"), tabs(openCentre("13800000002")))
        assertEquals(listOf("系统消息"), tabs(openCentre("13800000003")))
    }

    /** The user leaves the centre before its three lists answer: the late answers find no list and are dropped. */
    @Test
    fun answersAfterLeavingTheCentreAreDropped() = HomeScreens.noCrash {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.toolbar_news).performClick()
        val lists = listOf("message_move/message_list", "message_move/check_info_list", "message_move/work_list")
        // Holding the server's monitor keeps it from answering while the centre is built, tabs 1
        // and 2 are opened and the activity is destroyed.
        synchronized(server) { // the server answers nothing meanwhile
            val centre = Robolectric.buildActivity(MassageActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            for (i in 1..2) centre.get().findViewById<TabLayout>(R.id.tab_menu).getTabAt(i)!!.select()
            // Once all three fragments have views, all three list requests have been issued while
            // the server was held.
            TestBackend.waitUntil { centre.get().supportFragmentManager.fragments.count { it.view != null } == 3 }
            centre.get().onBackPressed()
            centre.pause().stop().destroy()
        }
        // After the lock is released the three requests are seen by path, and a further second
        // lets their answers arrive at lists that no longer exist.
        TestBackend.waitUntil { lists.all { server.lastRequest(it) != null } }
        val answered = System.currentTimeMillis() + 1000
        TestBackend.waitUntil { System.currentTimeMillis() > answered }
    }

    @Test
    fun systemMessagesPageAndLoadMore() {
        val server = TestBackend.server()
        val centre = openCentre("13800000002")
        // User 02's system tab shows 10 rows on its first page.
        val list = openTab<SystemMassageFragment>(centre, 0, 10)
        assertEquals("系统通知", titles(list)[0])
        // The user drags the list up past its end: the next page is appended.
        list.scrollToPosition(9)
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = list.parent as View
        // All events share the down time t and moves are 16 ms apart.
        val t = SystemClock.uptimeMillis()
        val x = refresh.width / 2f
        // The drag starts at 80% of the height and moves up 25 px per step, 250 px in total,
        // enough to pull past the end of the list.
        val y = refresh.height * 0.8f
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 25, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 250, 0))
        // One more row arrives, 10 to 11, and the request carries page 2.
        TestBackend.waitUntil { list.adapter!!.itemCount == 11 }
        assertEquals("2", server.lastRequest("message_move/message_list")!!["page"])
    }

    @Test
    fun auditPassIsRecordedAndDropsTheRow() {
        val server = TestBackend.server()
        val centre = openCentre("13800000001")
        val list = openTab<AuditMassageFragment>(centre, 1, 10)
        val before = titles(list)
        val detail = openRow(centre, list, 1, AuditMassageDetailActivity::class.java)
        val title = detail.findViewById<TextView>(R.id.audit_massage_detail_title)
        // The detail's title must match row 1's title before the pass button is used.
        TestBackend.waitUntil { title.text.toString() == before[1] }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.audit_massage_detail_operate).visibility)
        detail.findViewById<View>(R.id.audit_massage_detail_pass).performClick()
        TestBackend.waitUntil { detail.isFinishing }
        assertEquals("审核通过，已发布", topToast())
        val id = server.lastRequest("message_move/info_check")!!["article_id"]!!
        assertEquals(before[1], row(server, "articles", "article_id", id)["title"].asString)
        // Passing sets audit_state to 2 on the article whose article_id was sent; refusal below
        // sets it to 3.
        assertEquals(2, row(server, "articles", "article_id", id)["audit_state"].asInt)
        // The handled row leaves the list, 10 to 9, and the list is laid out again so that titles
        // reads fresh holders.
        TestBackend.waitUntil { list.adapter!!.itemCount == 9 }
        list.layout(0, 0, 480, 4000)
        // List minus an element removes its first occurrence, so the remaining titles must keep
        // their order.
        assertEquals(before - before[1], titles(list))
    }

    @Test
    fun auditRefusalIsRecorded() {
        val server = TestBackend.server()
        val centre = openCentre("13800000001")
        val list = openTab<AuditMassageFragment>(centre, 1, 10)
        val detail = openRow(centre, list, 0, AuditMassageDetailActivity::class.java)
        TestBackend.waitUntil { detail.findViewById<TextView>(R.id.audit_massage_detail_title).text.isNotEmpty() }
        detail.findViewById<View>(R.id.audit_massage_detail_refuse).performClick()
        TestBackend.waitUntil { detail.isFinishing }
        assertEquals("已拒绝", topToast())
        val id = server.lastRequest("message_move/info_check")!!["article_id"]!!
        assertEquals(3, row(server, "articles", "article_id", id)["audit_state"].asInt)
    }

    @Test
    fun middleReviewerReportsWorkUp() {
        val server = TestBackend.server()
        val centre = openCentre("13800000002")
        // For user 02, tab 1 is the approval list, with 8 rows.
        val list = openTab<ApprovalMassageFragment>(centre, 1, 8)
        val before = titles(list)
        val detail = openRow(centre, list, 2, ApprovalMassageDetailActivity::class.java)
        TestBackend.waitUntil { detail.findViewById<TextView>(R.id.approval_massage_detail_title).text.toString() == before[2] }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.approval_massage_detail_up).visibility)
        detail.findViewById<View>(R.id.approval_massage_detail_up).performClick()
        TestBackend.waitUntil { detail.isFinishing }
        assertEquals("已上报", topToast())
        val sent = server.lastRequest("message_move/work_check")!!
        // Reporting up sends type 3 and moves the notice to the state of waiting for the higher
        // level's review.
        assertEquals("3", sent["type"])
        assertEquals("待上级审核", row(server, "work_notices", "work_information_id", sent["work_information_id"]!!)["state"].asString)
        TestBackend.waitUntil { list.adapter!!.itemCount == 7 }
        list.layout(0, 0, 480, 4000)
        assertEquals(before - before[2], titles(list))
    }

    @Test
    fun topReviewerSendsWorkBackWithoutReportUp() {
        val server = TestBackend.server()
        val centre = openCentre("13800000001")
        // For user 01, the approval list is tab 2, after the audit tab, with 5 rows.
        val list = openTab<ApprovalMassageFragment>(centre, 2, 5)
        val detail = openRow(centre, list, 0, ApprovalMassageDetailActivity::class.java)
        TestBackend.waitUntil { detail.findViewById<TextView>(R.id.approval_massage_detail_title).text.isNotEmpty() }
        // The top reviewer has no report-up button; refusing sends the work back and sets the
        // notice's state to the same text as the toast.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.approval_massage_detail_up).visibility)
        detail.findViewById<View>(R.id.approval_massage_detail_refuse).performClick()
        TestBackend.waitUntil { detail.isFinishing }
        assertEquals("已退回", topToast())
        val id = server.lastRequest("message_move/work_check")!!["work_information_id"]!!
        assertEquals("已退回", row(server, "work_notices", "work_information_id", id)["state"].asString)
        TestBackend.waitUntil { list.adapter!!.itemCount == 4 }
    }

    @Test
    fun paymentTagShowsPlaceholder() {
        TestBackend.server()
        val centre = openCentre("13800000003")
        val tab = centre.findViewById<TabLayout>(R.id.tab_menu)
        // A tab tagged 520 is added by hand; selecting it must bring up PaymentMassageFragment.
        tab.addTab(tab.newTab().setText("党费消息").setTag(520))
        tab.getTabAt(1)!!.select()
        TestBackend.waitUntil { centre.supportFragmentManager.fragments.any { it is PaymentMassageFragment && it.view != null } }
        val fragments = centre.supportFragmentManager.fragments
        val img = fragments.first { it is PaymentMassageFragment }.view!!.findViewById<ImageView>(R.id.payment_img)
        // The payment page shows the ic_no_data image while the system fragment is hidden.
        assertEquals(R.drawable.ic_no_data, shadowOf(img.drawable).createdFromResId)
        assertFalse(fragments.first { it is SystemMassageFragment }.isVisible)
    }
}
