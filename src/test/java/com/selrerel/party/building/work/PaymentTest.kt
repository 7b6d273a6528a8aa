/*
 * Robolectric tests of the party-fee screens, run against TestBackend's in-process server. Each
 * test starts the server first, because the login and every list read go to it. The tests open
 * PaymentActivity and dismiss the notice dialog shown on the first visit. They then switch tabs
 * and walk from the committee list through PaymentClassifyActivity down to PaymentMemberActivity.
 * unpaidTab bundles the login, open and tab-switch steps that two tests share. The assertions
 * check both what the screens show and what requests and table rows the server recorded.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.fragment.PaymentClassifyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    /**
     * Logs in with the given phone, opens the fee screen and switches to the second tab. It
     * returns the activity together with the classify fragment's RecyclerView. The order matters:
     * the notice dialog must be gone before the tab is clicked, and the list is read only after
     * WorkKit.listed has found the fragment.
     */
    private fun unpaidTab(phone: String): Pair<PaymentActivity, RecyclerView> {
        TestBackend.login(phone)
        val page = WorkKit.open(PaymentActivity::class.java)
        ShadowDialog.getLatestDialog().dismiss() // the fee-standard notice of the first visit
        // A TabLayout's first child is its strip of tab views, so child 1 of that strip is the
        // second tab.
        val strip = page.findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup
        strip.getChildAt(1).performClick()
        return page to WorkKit.list(WorkKit.listed(page, PaymentClassifyFragment::class.java))
    }

    @Test
    fun remindUnpaidOrganisation() {
        // The server handle is kept so the reminder request and the messages table can be
        // inspected afterwards.
        val server = TestBackend.server()
        val (_, list) = unpaidTab("13800000001")
        // top level: one row per party committee, tagged with units and unpaid members
        assertEquals(listOf("第一综合党委", "第二综合党委"), WorkKit.texts(list, R.id.payment_classify_name))
        val row = WorkKit.row(list, 0)
        // The notice button first asks for confirmation, and the dialog's right button confirms.
        // The reminder is then sent asynchronously, which is why the test waits for the toast
        // before checking anything.
        row.findViewById<View>(R.id.payment_classify_notice).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_notice_right).performClick()
        TestBackend.waitUntil { WorkKit.toast()?.startsWith("已提醒") == true }
        // The reminder request must carry the code of the tapped row's organisation.
        assertEquals("001001", server.lastRequest("party_pay_move/no_pay_push")["code"])
        // Counts the reminder messages the server stored. The toast must state exactly this count,
        // and the count must be above zero, so an empty push cannot pass.
        val reminded = server.table("messages").map { it.asJsonObject }.filter { it["title"].asString == "党费缴纳提醒" }
        assertEquals("已提醒${reminded.size}名党员缴纳党费", WorkKit.toast())
        assertTrue(reminded.isNotEmpty())
    }

    /** A branch secretary's tabs each show the branch itself, with its own figures; the paid row opens its members. */
    @Test
    fun branchSecretarySeesItsOwnBranch() {
        TestBackend.server()
        val (page, unpaid) = unpaidTab("13800000003")
        assertEquals(listOf("阳光社会组织联合党支部"), WorkKit.texts(unpaid, R.id.payment_classify_name))
        // The unpaid row of a branch carries a single member tag and no fee figure.
        assertEquals(listOf("党员 1"), tags(WorkKit.row(unpaid, 0)))
        (page.findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val paid = WorkKit.list(WorkKit.listed(page, PaymentClassifyFragment::class.java))
        assertEquals(listOf("党员 2", "党费 132.0"), tags(WorkKit.row(paid, 0)))
        // For a branch, the paid row opens the member list directly, with no further classify page
        // in between.
        WorkKit.row(paid, 0).performClick()
        val members = WorkKit.next(page, PaymentMemberActivity::class.java)
        val table = members.findViewById<RecyclerView>(R.id.list_recycler)
        // The member list loads asynchronously. The elvis default of 0 covers the moment before an
        // adapter is attached.
        TestBackend.waitUntil { table.adapter?.itemCount ?: 0 > 0 }
        assertEquals(listOf("王志强", "孙丽"), WorkKit.texts(table, R.id.item_payment_list_name))
    }

    /** Recreated (e.g. on rotation), the fee pages show the lists they restored, not a second copy. */
    @Test
    fun recreatedPagesKeepOneList() {
        TestBackend.server()
        TestBackend.login("13800000001")
        // Waits for the classify fragment, recreates the activity as on a configuration change,
        // and waits again. It then requires exactly one PaymentClassifyFragment; a page that added
        // a fresh fragment on every creation would leave two. The new instance is returned because
        // page.get() changes after recreate.
        fun <A : FragmentActivity> recreated(page: ActivityController<A>): A {
            WorkKit.listed(page.get(), PaymentClassifyFragment::class.java)
            page.recreate()
            WorkKit.listed(page.get(), PaymentClassifyFragment::class.java)
            assertEquals(1, page.get().supportFragmentManager.fragments.count { it is PaymentClassifyFragment })
            return page.get()
        }
        // Built through an ActivityController rather than WorkKit.open, so that recreate() can be
        // called on it.
        val fees = Robolectric.buildActivity(PaymentActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java)).setup()
        ShadowDialog.getLatestDialog().dismiss()
        val page = recreated(fees)
        WorkKit.row(WorkKit.list(WorkKit.listed(page, PaymentClassifyFragment::class.java)), 0).performClick()
        // The intent that the first committee row started is used to build a second controller, so
        // the same one-list rule is checked on the drill-down page.
        recreated(Robolectric.buildActivity(PaymentClassifyActivity::class.java, shadowOf(page).nextStartedActivity).setup())
    }

    /**
     * Returns the texts of the tag items inside a row's tag list, in display order.
     */
    private fun tags(row: View) = WorkKit.texts(row.findViewById(R.id.payment_classify_tag), R.id.item_payment_classify_tag_name)

    @Test
    fun paidTabDrillsDownToMembers() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val page = WorkKit.open(PaymentActivity::class.java)
        ShadowDialog.getLatestDialog().dismiss()
        // Declared var because the same name is reused for the committee page's list.
        var list = WorkKit.list(WorkKit.listed(page, PaymentClassifyFragment::class.java))
        WorkKit.row(list, 0).performClick()
        val committee = WorkKit.next(page, PaymentClassifyActivity::class.java)
        // The drill-down page's toolbar title is the name of the tapped committee.
        assertEquals("第一综合党委", committee.findViewById<TextView>(R.id.toolbar_title).text.toString())
        list = WorkKit.list(WorkKit.listed(committee, PaymentClassifyFragment::class.java))
        assertEquals("阳光社会组织联合党支部", WorkKit.texts(list, R.id.payment_classify_name)[0])
        WorkKit.row(list, 0).performClick()
        val members = WorkKit.next(committee, PaymentMemberActivity::class.java)
        val table = members.findViewById<RecyclerView>(R.id.list_recycler)
        TestBackend.waitUntil { table.adapter?.itemCount ?: 0 > 0 }
        assertEquals(listOf("王志强", "孙丽"), WorkKit.texts(table, R.id.item_payment_list_name))
        // Amounts are shown as doubles, so the first member's 80 appears as "80.0".
        assertEquals("80.0", WorkKit.texts(table, R.id.item_payment_list_money)[0])
    }
}
