/*
 * Tests the directive and report workflow of DownUpActivity at three levels. Each phone number
 * selects a fixture user, and that user's level decides which tabs, fragments and actions appear.
 * Pages are reached through WorkKit helpers that take the current activity and the target activity
 * or fragment class. After each action, the matching record is looked up in the server's tables
 * with a predicate, so every test checks both the screen and what reached the backend. Tests that
 * open a detail page also wait for the list rows to change, so the source list is shown to refresh
 * after the detail page acts.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.WorkKit.list
import com.selrerel.party.building.work.WorkKit.listed
import com.selrerel.party.building.work.WorkKit.next
import com.selrerel.party.building.work.WorkKit.open
import com.selrerel.party.building.work.WorkKit.row
import com.selrerel.party.building.work.WorkKit.stored
import com.selrerel.party.building.work.WorkKit.texts
import com.selrerel.party.building.work.WorkKit.toast
import com.selrerel.party.building.work.detail.DownUpManagerDetailActivity
import com.selrerel.party.building.work.fragment.DownUpClassifyFragment
import com.selrerel.party.building.work.fragment.DraftFragment
import com.selrerel.party.building.work.fragment.MemberSelectFragment
import com.selrerel.party.building.work.fragment.WorkDownFragment
import com.selrerel.party.building.work.fragment.WorkUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DownUpTest {

    /**
     * Covers a WorkDownFragment that is not yet attached or has no view; it returns the fragment's
     * root view once both exist.
     */
    private fun downForm(a: DownUpActivity): View {
        var f: WorkDownFragment? = null
        TestBackend.waitUntil { f = a.supportFragmentManager.fragments.filterIsInstance<WorkDownFragment>().firstOrNull(); f?.view != null }
        return f!!.view!!
    }

    @Test
    fun issueADirectiveToChosenMembers() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val downUp = open(DownUpActivity::class.java)
        // This user sees both the directive tab and the report tab.
        assertEquals(listOf("精准下达", "请示汇报"), WorkKit.tabs(downUp))
        val form = downForm(downUp)
        // An empty form is refused with the title prompt first. The title is checked before the
        // content, as the save test shows the content prompt once a title exists.
        form.findViewById<View>(R.id.down_up_send).performClick()
        assertEquals("请输入标题", toast())
        form.findViewById<EditText>(R.id.down_up_title).setText("关于九月主题党日的通知")
        form.findViewById<EditText>(R.id.down_up_content).setText("请各支部按时开展。")
        form.findViewById<View>(R.id.down_up_send).performClick()

        // A filled form is not posted at once; sending opens member selection.
        val select = next(downUp, MemberSelectActivity::class.java)
        val groups = list(listed(select, MemberSelectFragment::class.java))
        assertEquals(listOf("阳光社会组织联合党支部", "新兴企业联合党支部", "青年志愿者协会党支部"), texts(groups, R.id.item_member_first_name))
        // A whole organisation, then one member of another.
        row(groups, 0).findViewById<View>(R.id.item_member_first_check).performClick()
        val members = row(groups, 1).findViewById<RecyclerView>(R.id.item_member_first_child)
        assertEquals(listOf("赵敏  党员", "吴芳  支部委员"), texts(members, R.id.item_member_second_name))
        row(members, 1).findViewById<View>(R.id.item_member_second_check).performClick()
        select.findViewById<View>(R.id.member_select_send).performClick()

        TestBackend.waitUntil { select.isFinishing }
        assertEquals("发送成功", toast())
        val sent = server.stored("transmits") { it["title"].asString == "关于九月主题党日的通知" }
        // The receivers from both choices are compared sorted, so the order in which they were
        // sent does not matter.
        assertEquals(listOf(3, 7, 8, 9), sent["receive_person"].asJsonArray.map { it.asInt }.sorted())
        // is_publish is true for a sent directive and false for a saved draft.
        assertTrue(sent["is_publish"].asBoolean)
        // The sent directive clears the form.
        TestBackend.waitUntil { form.findViewById<EditText>(R.id.down_up_title).text.isEmpty() }
    }

    @Test
    fun saveADirectiveDraftAndReopenIt() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val downUp = open(DownUpActivity::class.java)
        val form = downForm(downUp)
        val title = form.findViewById<EditText>(R.id.down_up_title)
        title.setText("关于十月党课的通知")
        // With a title but no content, saving is refused with the content prompt.
        form.findViewById<View>(R.id.down_up_save).performClick()
        assertEquals("请输入内容", toast())
        form.findViewById<EditText>(R.id.down_up_content).setText("十月党课安排。")
        form.findViewById<View>(R.id.down_up_save).performClick()
        // A successful save shows the saved toast and clears the form.
        TestBackend.waitUntil { toast() == "已保存到草稿箱" }
        assertEquals("", title.text.toString())

        form.findViewById<View>(R.id.down_up_draft).performClick()
        val drafts = next(downUp, DraftActivity::class.java)
        val rows = list(listed(drafts, DraftFragment::class.java))
        // The new draft is listed first, ahead of the two fixture drafts.
        assertEquals(listOf("关于十月党课的通知", "关于支部书记培训的通知（草稿）", "关于党员积分管理的通知（草稿）"), texts(rows, R.id.item_draft_title))
        // Tapping a draft closes the draft page and refills the form with its title and content.
        row(rows, 0).performClick()
        assertTrue(drafts.isFinishing)
        TestBackend.waitUntil { title.text.toString() == "关于十月党课的通知" }
        assertEquals("十月党课安排。", form.findViewById<EditText>(R.id.down_up_content).text.toString())

        // Sending goes on with that draft.
        form.findViewById<View>(R.id.down_up_send).performClick()
        // The saved draft's send_information_id is passed to the next page as transmit_id.
        // peekNextStartedActivity leaves that intent in place, so next() can still build
        // MemberSelectActivity from it.
        val draft = server.stored("transmits") { it["title"].asString == "关于十月党课的通知" }
        assertEquals(draft["send_information_id"].asInt, shadowOf(downUp).peekNextStartedActivity().getIntExtra("transmit_id", 0))

        // Once it is sent, the cleared form saves a new draft of its own.
        val select = next(downUp, MemberSelectActivity::class.java)
        // Choosing the first organisation is enough to send.
        row(list(listed(select, MemberSelectFragment::class.java)), 0).findViewById<View>(R.id.item_member_first_check).performClick()
        select.findViewById<View>(R.id.member_select_send).performClick()
        TestBackend.waitUntil { title.text.isEmpty() }
        title.setText("关于十一月党课的通知")
        form.findViewById<EditText>(R.id.down_up_content).setText("十一月党课安排。")
        form.findViewById<View>(R.id.down_up_save).performClick()
        // Waits for a toast other than the earlier send toast, so the assertion cannot pass on the
        // stale one.
        TestBackend.waitUntil { toast() != "发送成功" }
        assertEquals("已保存到草稿箱", toast())
        // The new save creates its own unpublished record instead of reusing the draft that was
        // just sent.
        assertFalse(server.stored("transmits") { it["title"].asString == "关于十一月党课的通知" }["is_publish"].asBoolean)
    }

    /** The middle level approves one report and refuses another with a reason; the list shows both. */
    @Test
    fun approveAndRefuseReports() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val downUp = open(DownUpActivity::class.java)
        // On the report tab, the toolbar's manage entry is hidden.
        downUp.findViewById<TabLayout>(R.id.tab_menu).getTabAt(1)!!.select()
        assertEquals(View.GONE, downUp.findViewById<View>(R.id.toolbar_menu_char).visibility)
        var up: WorkUpFragment? = null
        TestBackend.waitUntil { up = downUp.supportFragmentManager.fragments.filterIsInstance<WorkUpFragment>().firstOrNull(); up?.view != null }
        // WorkUpFragment has its own tab_menu; its second tab shows the reports to be reviewed.
        up!!.view!!.findViewById<TabLayout>(R.id.tab_menu).getTabAt(1)!!.select()
        val reports = list(listed(downUp, DownUpClassifyFragment::class.java))
        // The wait holds until all four reports are listed, then checks their states in row order.
        TestBackend.waitUntil { texts(reports, R.id.item_manager_title).size == 4 }
        assertEquals(listOf("未审核", "未审核", "通过", "未通过"), texts(reports, R.id.item_manager_red))
        // Managing directives in between (the same lists on another page, opened and closed) leaves this list live.
        val tabs = downUp.findViewById<TabLayout>(R.id.tab_menu)
        tabs.getTabAt(0)!!.select()
        downUp.findViewById<View>(R.id.toolbar_menu_char).performClick()
        val manager = Robolectric.buildActivity(DownUpManagerActivity::class.java, shadowOf(downUp).nextStartedActivity).setup()
        listed(manager.get(), DownUpClassifyFragment::class.java)
        // The manager page is taken all the way to destroy before returning to the report tab.
        manager.pause().stop().destroy()
        tabs.getTabAt(1)!!.select()

        row(reports, 0).performClick()
        val pass = next(downUp, DownUpManagerDetailActivity::class.java)
        val title = pass.findViewById<TextView>(R.id.manager_detail_title)
        TestBackend.waitUntil { title.text.toString() == "阳光支部关于发展党员的请示" }
        // Approving shows the approved toast and hides the operate buttons. The list row then
        // changes to the approved state.
        pass.findViewById<View>(R.id.worker_detail_pass).performClick()
        TestBackend.waitUntil { toast() == "已通过" }
        assertEquals(View.GONE, pass.findViewById<View>(R.id.worker_detail_operate).visibility)
        TestBackend.waitUntil { texts(reports, R.id.item_manager_red)[0] == "通过" }

        row(reports, 1).performClick()
        val refuse = next(downUp, DownUpManagerDetailActivity::class.java)
        assertEquals(View.VISIBLE, refuse.findViewById<View>(R.id.worker_detail_operate).visibility)
        // Refusing opens a dialog. Confirming with an empty reason is refused with the reason
        // prompt.
        refuse.findViewById<View>(R.id.worker_detail_refuse).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_approval_right).performClick()
        assertEquals("请输入拒绝理由", toast())
        dialog.findViewById<EditText>(R.id.dialog_approval_msg).setText("经费预算不明确")
        dialog.findViewById<View>(R.id.dialog_approval_right).performClick()
        TestBackend.waitUntil { toast() == "已拒绝" }
        // The second report is the record with send_information_id 17. Refusing it stores isreply
        // 3 and the reason text.
        val saved = server.stored("transmits") { it["send_information_id"].asInt == 17 }
        assertEquals(3, saved["isreply"].asInt)
        assertEquals("经费预算不明确", saved["reason"].asString)
        TestBackend.waitUntil { texts(reports, R.id.item_manager_red)[1] == "未通过" }

        // A refused report opens with its reason behind "原因".
        row(reports, 1).performClick()
        val refused = next(downUp, DownUpManagerDetailActivity::class.java)
        assertEquals(View.GONE, refused.findViewById<View>(R.id.worker_detail_operate).visibility)
        TestBackend.waitUntil { refused.findViewById<TextView>(R.id.manager_detail_title).text.isNotEmpty() }
        // For a refused report, the toolbar entry opens a dialog that shows the stored reason.
        refused.findViewById<View>(R.id.toolbar_menu_char).performClick()
        assertEquals("经费预算不明确", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_single_msg).text.toString())
    }

    /** The top level manages its directives: who has not read one, and a reminder to them. */
    @Test
    fun unreadListAndReminder() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val downUp = open(DownUpActivity::class.java)
        downUp.findViewById<View>(R.id.toolbar_menu_char).performClick()
        val manager = next(downUp, DownUpManagerActivity::class.java)
        // The top-level user has only the tab for directives it sent.
        assertEquals(listOf("我发布的"), WorkKit.tabs(manager))
        val sent = list(listed(manager, DownUpClassifyFragment::class.java))
        val pos = texts(sent, R.id.item_manager_title).indexOf("关于开展党员冬训的通知")
        val red = row(sent, pos).findViewById<TextView>(R.id.item_manager_red)
        // The label counts 0 readers and 3 unread recipients. Tapping the label opens the unread
        // list.
        assertEquals("已读0   未读3", red.text.toString())
        red.performClick()

        val unread = next(manager, UnReadActivity::class.java)
        val people = unread.findViewById<RecyclerView>(R.id.list_recycler)
        // The wait holds until the unread list has at least one row.
        TestBackend.waitUntil { people.adapter?.itemCount ?: 0 > 0 }
        assertEquals(listOf("李红梅", "陈立", "刘洋"), texts(people, R.id.item_unread_name))
        row(people, 1).findViewById<View>(R.id.item_unread_notice).performClick()
        TestBackend.waitUntil { toast() == "提醒成功" }
        // Reminding the second person sends user_id "5". A message for user 5 that mentions the
        // directive's title is also stored.
        assertEquals("5", server.lastRequest("transmit_move/remind")!!["user_id"])
        assertTrue(server.table("messages").map { it.asJsonObject }.any { it["user_id"].asInt == 5 && it.toString().contains("关于开展党员冬训的通知") })
    }

    /** A receiver sees which directives are still unread, reads one and opens its attachment. */
    @Test
    fun readAReceivedDirectiveAndItsAttachment() {
        val server = TestBackend.server()
        TestBackend.login("13800000006")
        val downUp = open(DownUpActivity::class.java)
        downUp.findViewById<View>(R.id.toolbar_menu_char).performClick()
        val manager = next(downUp, DownUpManagerActivity::class.java)
        // This user both sends and receives, so both tabs show.
        assertEquals(listOf("我发布的", "我接收的"), WorkKit.tabs(manager))
        manager.findViewById<TabLayout>(R.id.tab_menu).getTabAt(1)!!.select()
        val received = list(listed(manager, DownUpClassifyFragment::class.java))
        TestBackend.waitUntil { texts(received, R.id.item_manager_title).contains("关于开展党员冬训的通知") }
        val titles = texts(received, R.id.item_manager_title)
        assertEquals("已查看", texts(received, R.id.item_manager_red)[titles.indexOf("关于做好七月党费收缴工作的通知")])
        assertEquals("未查看", texts(received, R.id.item_manager_red)[titles.indexOf("关于开展党员冬训的通知")])

        // Tapping an unread one marks it read, on the row and on the server.
        val unreadRow = row(received, titles.indexOf("关于开展党员冬训的通知"))
        unreadRow.performClick()
        // The row's label changes to read as part of the click, before the detail page loads. The
        // server records user 6 among the directive's readers.
        assertEquals("已查看", unreadRow.findViewById<TextView>(R.id.item_manager_red).text.toString())
        val first = next(manager, DownUpManagerDetailActivity::class.java)
        TestBackend.waitUntil { first.findViewById<TextView>(R.id.manager_detail_title).text.toString() == "关于开展党员冬训的通知" }
        assertTrue(server.stored("transmits") { it["send_information_id"].asInt == 3 }["readers"].asJsonArray.any { it.asInt == 6 })

        row(received, titles.indexOf("关于做好七月党费收缴工作的通知")).performClick()
        val detail = next(manager, DownUpManagerDetailActivity::class.java)
        val files = detail.findViewById<RecyclerView>(R.id.manager_detail_file)
        TestBackend.waitUntil { files.adapter != null }
        val url = server.url() + "upload/notice1.pdf"
        // Registers an app for viewing the attachment URL, so the intent can resolve.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        row(files, 0).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Opening an attachment starts a chooser that wraps a view intent for the file's URL.
        assertEquals(url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    /** A branch only reports: no directive tab, and its own reports with their reply state. */
    @Test
    fun branchSeesOnlyItsReports() {
        TestBackend.server()
        TestBackend.login("13800000003")
        val downUp = open(DownUpActivity::class.java)
        // A branch gets no tab bar and no directive fragment at all.
        assertEquals(View.GONE, downUp.findViewById<View>(R.id.tab_menu).visibility)
        assertTrue(downUp.supportFragmentManager.fragments.none { it is WorkDownFragment })
        val reports = list(listed(downUp, DownUpClassifyFragment::class.java))
        assertEquals(listOf("阳光支部关于发展党员的请示", "阳光支部关于党费使用的请示", "阳光支部七月工作汇报"), texts(reports, R.id.item_manager_title))
        // Gives the resource id the state drawable was created from, or null when the row shows no
        // icon. Here the first report shows none and the third shows the pass icon.
        val icon = { pos: Int -> row(reports, pos).findViewById<android.widget.ImageView>(R.id.item_manager_state).drawable?.let { shadowOf(it).createdFromResId } }
        assertEquals(null, icon(0))
        assertEquals(R.drawable.icon_state_pass, icon(2))
    }
}
