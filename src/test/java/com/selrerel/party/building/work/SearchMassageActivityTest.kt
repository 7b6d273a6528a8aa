/*
 * Robolectric tests of the chat-history search reached from the group details screen. setUp starts
 * the server, logs in, connects the IM helper, logs into the chat client, sets the nickname shown
 * as sender and loads all groups. That order matters, because sending and searching rely on a
 * logged-in client that knows the group. openSearch opens GroupDetailActivity for the group, taps
 * its search entry and builds SearchMassageActivity from the started intent. search types a
 * keyword and taps the toolbar action.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.work.detail.GroupDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchMassageActivityTest {
    /**
     * lateinit: setUp assigns it before any test reads it.
     */
    private lateinit var groupId: String

    @Before
    fun setUp() {
        TestBackend.server()
        TestBackend.login("13800000001")
        IMHelper.getInstance().connect(false, null)
        EMClient.getInstance().login("user13800000001", "im123456", null)
        IMHelper.getInstance().setNickname("张建国")
        EMClient.getInstance().groupManager().loadAllGroups()
        groupId = "g1002"
    }

    private fun openSearch(): SearchMassageActivity {
        // The title and group id go in as the extras the detail screen reads.
        val detail = Robolectric.buildActivity(GroupDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity::class.java)
                .putExtra("title", "示范区书记群").putExtra("group_id", groupId)).setup().get()
        detail.findViewById<TextView>(R.id.group_detail_search_massage).performClick()
        return Robolectric.buildActivity(SearchMassageActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
    }

    private fun search(screen: SearchMassageActivity, keyword: String) {
        screen.findViewById<EditText>(R.id.toolbar_search).setText(keyword)
        screen.findViewById<TextView>(R.id.toolbar_menu_char).performClick()
    }

    /** "查找聊天记录" in the group details: the group's stored messages holding the keyword, with sender and text. */
    @Test
    fun searchFindsGroupMessages() {
        // Three group messages are sent but only two contain the keyword, so the search has to
        // filter rather than list everything.
        for (text in listOf("周五下午学习会", "周六值班安排", "学习会改到三楼")) {
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, groupId)
                    .apply { chatType = EMMessage.ChatType.GroupChat })
        }
        val screen = openSearch()
        // The keyword has spaces at both ends; getting two matches shows it is trimmed before
        // searching.
        search(screen, " 学习会 ")
        val list = screen.findViewById<RecyclerView>(R.id.list_recycler)
        // Results arrive asynchronously. The wait needs both an adapter and exactly two laid-out
        // rows before any child is read.
        TestBackend.waitUntil { list.adapter != null && list.childCount == 2 }
        assertEquals(listOf("周五下午学习会", "学习会改到三楼"),
                (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.item_chat_massage).text.toString() })
        // The sender shown is the nickname set in setUp.
        assertEquals("张建国", list.getChildAt(0).findViewById<TextView>(R.id.item_chat_name).text.toString())
    }

    /** An empty keyword shows the field's hint; a group without stored messages shows "no data". */
    @Test
    fun emptyKeywordAndNoHistory() {
        val screen = openSearch()
        // A keyword of spaces only counts as empty, giving a toast instead of a search.
        search(screen, "  ")
        assertEquals("请输入搜索内容",
                ShadowToast.getLatestToast().view.findViewById<TextView>(com.selrerel.R.id.top_toast_msg).text.toString())
        // No messages were sent in this test, so a real keyword finds nothing and the empty-state
        // view appears.
        search(screen, "学习")
        val title = screen.findViewById<TextView>(com.selrerel.R.id.load_error_title)
        TestBackend.waitUntil { title.isShown }
        assertEquals("暂无数据", title.text.toString())
    }
}
