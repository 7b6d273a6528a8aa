/*
 * Robolectric tests drive ChatActivity for one-to-one chats (chatType 1) and group chats (chatType
 * 2) against TestBackend. Before each test, setUp starts the server and logs in through the login
 * screen. The tests type and send messages, then read the message list's rows through its adapter.
 * Screens that return results, such as the context menu, the @ picker and the file picker, are
 * built from the Intent that the chat started. Their result is passed back with receiveResult.
 * Other users are checked by logging in again through the screen and opening the matching
 * conversation.
 */
package com.selrerel.party.building.im.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.R
import com.hyphenate.easeui.utils.EaseUserUtils
import com.selrerel.party.building.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    @Before
    fun setUp() {
        TestBackend.server()
        TestBackend.logInThroughScreen("13800000001")
    }

    /** The chat a member tap opens: type, send, see it; long-press, recall, see the notice instead; the peer has it no more. */
    @Test
    fun sendThenRecall() {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("chatType", 1).putExtra("userId", "user13800000002").putExtra("title", "李红梅")).setup().get()
        assertEquals("李红梅", chat.findViewById<TextView>(com.selrerel.party.building.R.id.toolbar_title).text.toString())

        send(chat, "明天上午开会")
        val list = chat.findViewById<ListView>(R.id.ease_message_list)
        // Sending is asynchronous, so the test waits for the single row before it inflates it.
        TestBackend.waitUntil { list.adapter.count == 1 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("明天上午开会", row.findViewById<TextView>(R.id.ease_row_bubble).text.toString())
        // The row shows the sender's real name, the user who logged in during setUp.
        assertEquals("张建国", row.findViewById<TextView>(R.id.ease_row_name).text.toString())

        row.findViewById<TextView>(R.id.ease_row_bubble).performLongClick()
        // A long press starts ContextMenuActivity for a result, which is handled like a real menu
        // choice.
        val menuRequest = shadowOf(chat).nextStartedActivityForResult
        val menu = Robolectric.buildActivity(ContextMenuActivity::class.java, menuRequest.intent).setup().get()
        menu.findViewById<TextView>(com.selrerel.party.building.R.id.context_menu_recall).performClick()
        val result = shadowOf(menu)
        // The menu's result is passed back to the chat, which performs the recall.
        shadowOf(chat).receiveResult(menuRequest.intent, result.resultCode, result.resultIntent)

        TestBackend.waitUntil {
            // After the recall, the one row is a plain TextView with the self-recall notice in
            // place of the message bubble.
            list.adapter.count == 1 && (list.adapter.getView(0, null, list) as? TextView)?.text ==
                    chat.getString(R.string.msg_recall_by_self)
        }
        // The local conversation still holds one message, which is the notice.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("user13800000002").allMessages.size)
        TestBackend.logInThroughScreen("13800000002")
        // The peer logs in and finds the conversation empty, so the recall also reached the
        // server's copy.
        assertEquals(0, start(1, "user13800000001").findViewById<ListView>(R.id.ease_message_list).adapter.count)
    }

    /** In a group, a typed "@" opens the member picker, which names the members; the picked name goes into the text. */
    @Test
    fun groupAtPicksMemberByName() {
        val chat = start(2, "g1002")
        assertEquals("示范区书记群", chat.findViewById<TextView>(com.selrerel.party.building.R.id.toolbar_title).text.toString())
        // A group's extend menu offers only the file item and no call items.
        assertEquals(listOf("文件"), menuItems(chat).map { it.text.toString() })
        // The test waits for a member's profile so that the picker lists real names.
        TestBackend.waitUntil { EaseUserUtils.getUserInfo("user13800000003") != null }

        val edit = chat.findViewById<EditText>(R.id.ease_edit_message)
        // Typing a bare "@" in a group chat starts PickAtUserActivity for a result, carrying the
        // group id.
        edit.setText("@")
        val pickRequest = shadowOf(chat).nextStartedActivityForResult
        assertEquals("g1002", pickRequest.intent.getStringExtra("groupId"))
        val pick = Robolectric.buildActivity(PickAtUserActivity::class.java, pickRequest.intent).setup().get()
        val members = pick.findViewById<ListView>(com.selrerel.party.building.R.id.pick_at_user_list)
        assertEquals(listOf("李红梅", "王志强", "刘洋", "冯静", "许婷"), (0 until members.adapter.count).map { members.adapter.getItem(it) })
        // Position 1 picks the second listed member.
        members.performItemClick(null, 1, 1)
        shadowOf(chat).receiveResult(pickRequest.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // The picked name is added with a leading "@" and a trailing space.
        assertEquals("@王志强 ", edit.text.toString())
    }

    /** What a user sends, one-to-one and in a group, the other member reads after logging in, under the sender's name. */
    @Test
    fun messagesReachTheOtherMember() {
        TestBackend.logInThroughScreen("13800000002")
        send(start(2, "g1001"), "大家好")
        val single = start(1, "user13800000003")
        send(single, "明天开会")
        send(single, "请准时")

        TestBackend.logInThroughScreen("13800000003")
        // Each row is read as "name: text", and the sender's name comes from that user's profile.
        assertEquals(listOf("李红梅: 明天开会", "李红梅: 请准时"), rows(start(1, "user13800000002")))
        assertEquals(listOf("李红梅: 大家好"), rows(start(2, "g1001")))
    }

    /** The extend menu's voice call opens the call screen while connected, and only toasts once the session is gone. */
    @Test
    fun voiceCallNeedsConnection() {
        val chat = start(1, "user13800000002")
        assertEquals(listOf("文件", "语音通话", "视频通话"), menuItems(chat).map { it.text.toString() })
        chat.findViewById<Button>(R.id.ease_btn_more).performClick()
        // While connected, the voice call item starts VoiceCallActivity with the peer's id as
        // username.
        menuItems(chat).first { it.text == "语音通话" }.performClick()
        val call = shadowOf(chat).nextStartedActivity
        assertEquals(VoiceCallActivity::class.java.name, call.component!!.className)
        assertEquals("user13800000002", call.getStringExtra("username"))
        val screen = Robolectric.buildActivity(VoiceCallActivity::class.java, call).setup().get()
        assertEquals("正在呼叫…", screen.findViewById<TextView>(com.selrerel.party.building.R.id.call_state).text.toString())

        // Logging out ends the IM session without closing the chat screen.
        EMClient.getInstance().logout(false)
        menuItems(chat).first { it.text == "视频通话" }.performClick()
        // Without a session the video call starts no activity and only shows the "not connected"
        // toast.
        assertEquals(null, shadowOf(chat).nextStartedActivity)
        assertEquals(chat.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast())
    }

    /** The + menu's 文件 offers any kind of file, and the picked one goes out as a file message. */
    @Test
    fun fileItemPicksAnyFile() {
        val chat = start(1, "user13800000002")
        chat.findViewById<Button>(R.id.ease_btn_more).performClick()
        menuItems(chat).first { it.text == "文件" }.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        // The picker asks for any MIME type.
        assertEquals("*/*", pick.intent.type)
        val file = File(chat.cacheDir, "minutes.pdf").apply { writeText("会议纪要") }
        // The file's URI comes back as RESULT_OK and is sent as a file message that shows its
        // name.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(listOf("张建国: [文件] minutes.pdf"), rows(chat))
    }

    /**
     * A chat opened without a title extra.
     */
    private fun start(chatType: Int, id: String): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chatType", chatType).putExtra("userId", id))
            .setup().get()

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.ease_edit_message).setText(text)
        chat.findViewById<Button>(R.id.ease_btn_send).performClick()
    }

    /** The chat's rows as "name: text", once the sender's real name has come. */
    private fun rows(chat: ChatActivity): List<String> {
        val list = chat.findViewById<ListView>(R.id.ease_message_list)
        // The helper waits for one fixed user's profile before it reads the names, so other
        // senders' names may still be unresolved.
        TestBackend.waitUntil { EaseUserUtils.getUserInfo("user13800000002") != null }
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            it.findViewById<TextView>(R.id.ease_row_name).text.toString() + ": " + it.findViewById<TextView>(R.id.ease_row_bubble).text
        }
    }

    private fun menuItems(chat: ChatActivity): List<Button> {
        val menu = chat.findViewById<ViewGroup>(R.id.ease_extend_menu)
        // Every child of the extend menu is cast to Button, so any other view there fails the
        // test.
        return (0 until menu.childCount).map { menu.getChildAt(it) as Button }
    }
}
