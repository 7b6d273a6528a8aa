/*
 * Tests the IM group screens: opening group details from a group chat, listing members fetched
 * from the stub server, opening a member's chat, clearing the stored messages of a group chat, and
 * the toast shown for a member that has no IM name. setUp logs in to both the backend and the IM
 * client and loads the groups before any screen opens, because the group screens read the group
 * from the client. All tests share the same group id.
 */
package com.selrerel.party.building.work.detail

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.im.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BuildingServer

@RunWith(RobolectricTestRunner::class)
class GroupDetailActivityTest {
    private lateinit var server: BuildingServer
    private lateinit var groupId: String

    @Before
    fun setUp() {
        server = TestBackend.server()
        TestBackend.login("13800000001")
        EMClient.getInstance().login("user13800000001", "im123456", null)
        // Loading the groups first means the group screens can find the group when they open.
        EMClient.getInstance().groupManager().loadAllGroups()
        groupId = "g1002"
    }

    /** "···" in the group chat opens the details; the members come from the server; a tap opens the member's chat. */
    @Test
    fun memberTapOpensChat() {
        // The group chat is opened the way the conversation list would, with chatType 2 and the
        // group id as userId.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("chatType", 2).putExtra("userId", groupId)).setup().get()
        chat.findViewById<TextView>(R.id.toolbar_menu_char).performClick()
        val detail = Robolectric.buildActivity(GroupDetailActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val grid = detail.findViewById<RecyclerView>(R.id.group_detail_member)
        // Waits until the grid has six child views, the six members the server returned.
        TestBackend.waitUntil { grid.adapter != null && grid.childCount == 6 }
        // Members are fetched in one request that carries their phone numbers joined by commas.
        assertEquals("13800000001,13800000002,13800000003,13800000006,13800000011,13800000013", server.lastRequest("work_exchange_move/group_member_info")["phone"])
        assertEquals("共6人", detail.findViewById<TextView>(R.id.group_detail_group_member).text.toString())
        assertEquals("示范区书记群", detail.findViewById<TextView>(R.id.group_detail_group_name).text.toString())

        val member = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text == "王志强" }
        member.performClick()
        val open = shadowOf(detail).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        // A member tap opens a chatType 1 chat addressed to the member's IM name, with the
        // member's display name as the title.
        assertEquals(1, open.getIntExtra("chatType", 0))
        assertEquals("user13800000003", open.getStringExtra("userId"))
        assertEquals("王志强", open.getStringExtra("title"))
    }

    /** The full member list; a member the server knows without an IM name gives the toast and no chat. */
    @Test
    fun memberWithoutImNameToasts() {
        // Blanks the IM name column of the stored users before the member list loads.
        server.set("users", "huanxin_user_name", "")
        val members = Robolectric.buildActivity(GroupMemberActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity::class.java)
                .putExtra("title", "示范区书记群").putExtra("group_id", groupId)).setup().get()
        val list = members.findViewById<ListView>(R.id.group_member_list)
        TestBackend.waitUntil { list.adapter != null }
        // All six members are still listed even though none has an IM name.
        assertEquals(6, list.adapter.count)
        // getView with a null convertView builds a fresh row for position 0, and its click runs
        // the same handler a tapped row would.
        list.adapter.getView(0, null, list).performClick()
        // No Intent was started, so the tap stopped at the toast.
        assertEquals(null, shadowOf(members).nextStartedActivity)
        assertEquals("用户信息有误，请联系管理员",
                ShadowToast.getLatestToast().view.findViewById<TextView>(com.selrerel.R.id.top_toast_msg).text.toString())
    }

    /** "清空聊天记录", confirmed: the group's stored messages are gone, and the toast says so. */
    @Test
    fun clearRecordsEmptiesGroupChat() {
        // A message is sent first so the group conversation exists and has something to clear.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("周五学习会", groupId)
                .apply { chatType = EMMessage.ChatType.GroupChat })
        val detail = Robolectric.buildActivity(GroupDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity::class.java)
                .putExtra("title", "示范区书记群").putExtra("group_id", groupId)).setup().get()
        detail.findViewById<TextView>(R.id.group_detail_clear_massage).performClick()
        // The clear action asks for confirmation, and the messages are only removed after the
        // dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ok).performClick()
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(groupId).allMessages.size)
        assertEquals(detail.getString(R.string.messages_are_empty),
                ShadowToast.getLatestToast().view.findViewById<TextView>(com.selrerel.R.id.top_toast_msg).text.toString())
    }
}
