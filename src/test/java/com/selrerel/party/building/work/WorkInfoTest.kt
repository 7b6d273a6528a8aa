/*
 * Covers the work-information screens: publishing a post, saving and reopening drafts, approving
 * posts received from lower levels, and how tabs and approval rights follow the logged-in user.
 * Every test logs in through TestBackend, opens screens with WorkKit, and reads list rows through
 * the list adapter, so rows off screen are checked too. Lists reload asynchronously on app
 * notices, so each check that follows an action waits with TestBackend.waitUntil instead of
 * reading the list at once. Server-side effects are checked through lastRequest for what was sent
 * and stored for what was kept.
 */
package com.selrerel.party.building.work

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.WorkKit.list
import com.selrerel.party.building.work.WorkKit.next
import com.selrerel.party.building.work.WorkKit.open
import com.selrerel.party.building.work.WorkKit.row
import com.selrerel.party.building.work.WorkKit.stored
import com.selrerel.party.building.work.WorkKit.texts
import com.selrerel.party.building.work.WorkKit.toast
import com.selrerel.party.building.work.detail.WorkDetailActivity
import com.selrerel.party.building.work.fragment.WorkInfoFragment
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkInfoTest {

    /**
     * Reads the titles of the visible WorkInfoFragment's list, waiting through WorkKit.listed
     * until that list has rows.
     */
    private fun titles(a: WorkInfoActivity) = texts(list(WorkKit.listed(a, WorkInfoFragment::class.java)), R.id.item_work_info_title)

    @Test
    fun publishThenSeeItInTheList() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        val work = open(WorkInfoActivity::class.java)
        assertEquals(listOf("我发布的"), WorkKit.tabs(work))
        // The count is taken before publishing so the reload can be detected as exactly one more
        // row.
        val before = titles(work).size

        work.findViewById<View>(R.id.toolbar_menu_char).performClick()
        val publish = next(work, PublishWorkActivity::class.java)
        val send = publish.findViewById<View>(R.id.publish_work_send)
        send.performClick()
        // Send checks the title first and then the rich-text content; each press with a missing
        // part shows its toast and keeps the page open.
        assertEquals("请输入标题", toast())
        publish.findViewById<EditText>(R.id.publish_work_title).setText("阳光支部九月党日")
        send.performClick()
        assertEquals("信息输入", toast())
        publish.findViewById<RichEditor>(R.id.publish_work_content).html = "<p>九月党日活动情况。</p>"
        send.performClick()
        TestBackend.waitUntil { publish.isFinishing }
        assertEquals("发布成功", toast())
        // A direct send goes out with ispublish "2", the same value a published draft is stored
        // with later.
        assertEquals("2", server.lastRequest("work_information_move/insertorupdate_work_information")!!["ispublish"])

        // The list reloads on the "work_publish" notice: the new post comes first, awaiting review.
        TestBackend.waitUntil { titles(work).size == before + 1 }
        val first = row(list(WorkKit.listed(work, WorkInfoFragment::class.java)), 0)
        assertEquals("阳光支部九月党日", first.findViewById<TextView>(R.id.item_work_info_title).text.toString())
        assertEquals("待审核", first.findViewById<TextView>(R.id.item_work_info_state).text.toString())

        // A row that showed a post's read count shows none when reused for a post awaiting review.
        val rows = list(WorkKit.listed(work, WorkInfoFragment::class.java))
        @Suppress("UNCHECKED_CAST")
        val adapter = rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A view holder is created here and bound to two different posts in turn, the way the
        // RecyclerView reuses rows while scrolling.
        val holder = adapter.createViewHolder(rows, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, texts(rows, R.id.item_work_info_title).indexOf("阳光支部党建品牌创建"))
        assertEquals("已读2", holder.itemView.findViewById<TextView>(R.id.item_work_info_red).text.toString())
        adapter.bindViewHolder(holder, 0)
        // Rebinding to the new post must clear the read count left by the earlier post, so the
        // adapter has to set the text for every state and not only for published posts.
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.item_work_info_red).text.toString())
    }

    @Test
    fun saveADraftAndReopenIt() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        val publish = open(PublishWorkActivity::class.java)
        publish.findViewById<EditText>(R.id.publish_work_title).setText("支部十月计划")
        publish.findViewById<RichEditor>(R.id.publish_work_content).html = "<p>十月计划草稿</p>"
        publish.findViewById<View>(R.id.publish_work_save).performClick()
        TestBackend.waitUntil { publish.isFinishing }
        // Saving a draft closes the page and shows this toast instead of the publish one.
        assertEquals("已保存到草稿箱", toast())

        // A second PublishWorkActivity is opened so the draft is reloaded from the server rather
        // than from the first page's fields.
        val again = open(PublishWorkActivity::class.java)
        again.findViewById<View>(R.id.publish_work_draft).performClick()
        val drafts = next(again, WorkDraftActivity::class.java)
        val list = drafts.findViewById<RecyclerView>(R.id.list_recycler)
        TestBackend.waitUntil { list.adapter?.itemCount ?: 0 > 0 }
        // The new draft is listed first, ahead of the fixture drafts.
        assertEquals(listOf("支部十月计划", "阳光支部八月工作计划（草稿）", "阳光支部党员谈心谈话（草稿）"), texts(list, R.id.item_draft_title))
        row(list, 0).performClick()
        // Picking a draft finishes the draft list at once; the publish page then fills its title
        // and content asynchronously, which is why the title is waited for.
        assertTrue(drafts.isFinishing)
        val title = again.findViewById<EditText>(R.id.publish_work_title)
        TestBackend.waitUntil { title.text.toString() == "支部十月计划" }
        assertEquals("<p>十月计划草稿</p>", again.findViewById<RichEditor>(R.id.publish_work_content).html)

        // Sending it now publishes that draft rather than a new post.
        again.findViewById<View>(R.id.publish_work_send).performClick()
        TestBackend.waitUntil { again.isFinishing }
        val id = server.lastRequest("work_information_move/insertorupdate_work_information")!!["work_information_id"]
        val saved = server.stored("work_notices") { it["title"].asString == "支部十月计划" }
        // The publish request reuses the stored draft's work_information_id, and the stored row's
        // ispublish changes to 2, so no second post is created.
        assertEquals(saved["work_information_id"].asString, id)
        assertEquals(2, saved["ispublish"].asInt)
    }

    /** A middle-level reviewer opens a post from below with the approval bar, passes it, and the list shows it passed. */
    @Test
    fun approveAReceivedPost() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val work = open(WorkInfoActivity::class.java)
        assertEquals(listOf("我发布的", "我接收的"), WorkKit.tabs(work))
        // This login gets a second tab, and the received posts are only shown after switching to
        // it.
        work.findViewById<TabLayout>(R.id.tab_menu).getTabAt(1)!!.select()
        val received = list(WorkKit.listed(work, WorkInfoFragment::class.java))
        TestBackend.waitUntil { texts(received, R.id.item_work_info_title).contains("阳光支部七月党员大会") }
        val pos = texts(received, R.id.item_work_info_title).indexOf("阳光支部七月党员大会")
        row(received, pos).performClick()
        // peekNextStartedActivity leaves the Intent in place, so next can still consume it and
        // start the detail page with the same extras.
        val intent = shadowOf(work).peekNextStartedActivity()
        assertTrue(intent.getBooleanExtra("ischeck", false))
        val detail = next(work, WorkDetailActivity::class.java)
        val title = detail.findViewById<TextView>(R.id.approval_massage_detail_title)
        TestBackend.waitUntil { title.text.toString() == "阳光支部七月党员大会" }
        // Opening with ischeck true shows both the approval bar and the send-up control.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.approval_massage_detail_operate).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.approval_massage_detail_up).visibility)

        detail.findViewById<View>(R.id.approval_massage_detail_pass).performClick()
        TestBackend.waitUntil { detail.isFinishing }
        assertEquals("审核通过", toast())
        // Passing sets the stored post's ischeck to 3.
        assertEquals(3, server.stored("work_notices") { it["work_information_id"].asInt == 1 }["ischeck"].asInt)
        // "work_change" reloads the received list.
        TestBackend.waitUntil { texts(received, R.id.item_work_info_state)[pos] == "已通过" }
    }

    /** Tabs, the post menu and the approval flag follow the organisation code and ischeck_person. */
    @Test
    fun tabsAndApprovalFollowTheUser() {
        // No server reference is kept because this test checks only what each login sees.
        TestBackend.server()
        // A middle-level post goes up to the top level for review (ischeck 2).
        TestBackend.login("13800000002")
        val publish = open(PublishWorkActivity::class.java)
        publish.findViewById<EditText>(R.id.publish_work_title).setText("第一综合党委九月简报")
        publish.findViewById<RichEditor>(R.id.publish_work_content).html = "<p>简报</p>"
        publish.findViewById<View>(R.id.publish_work_send).performClick()
        TestBackend.waitUntil { publish.isFinishing }

        TestBackend.login("13800000001")
        val top = open(WorkInfoActivity::class.java)
        // This login gets only the received tab and no publish menu.
        assertEquals(listOf("我接收的"), WorkKit.tabs(top))
        assertEquals(View.GONE, top.findViewById<View>(R.id.toolbar_menu_char).visibility)
        val rows = list(WorkKit.listed(top, WorkInfoFragment::class.java))
        val titles = texts(rows, R.id.item_work_info_title)
        // nextStartedActivity removes the Intent it returns, so each row click is checked against
        // its own Intent.
        row(rows, titles.indexOf("第一综合党委九月简报")).performClick()
        assertTrue(shadowOf(top).nextStartedActivity.getBooleanExtra("ischeck", false))
        // A branch post awaits the middle level (ischeck 1): not for the top level.
        row(rows, titles.indexOf("阳光支部七月党员大会")).performClick()
        // The default passed here is true, so the assertion holds only if the Intent carries
        // ischeck set explicitly to false.
        assertFalse(shadowOf(top).nextStartedActivity.getBooleanExtra("ischeck", true))

        TestBackend.login("13800000004")
        val readOnly = open(WorkInfoActivity::class.java)
        // This login has no publish menu.
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.toolbar_menu_char).visibility)
    }
}
