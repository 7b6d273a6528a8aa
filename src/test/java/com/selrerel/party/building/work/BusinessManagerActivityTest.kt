package com.selrerel.party.building.work

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.im.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessManagerActivityTest {

    /** The work tab's 业务聊天 lists the user's chat groups; a tap opens the group chat. */
    @Test
    fun workTabChatListsGroups() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        EMClient.getInstance().login("user13800000001", "im123456", null)
        for (g in server.table("im_groups").map { it.asJsonObject }) {
            val members = g["members"].asJsonArray.map { it.asString }
            if ("user13800000001" in members) EMClient.getInstance().groupManager().createGroup(g["group_name"].asString, members.toTypedArray())
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.bottom_nav_work).performClick()
        TestBackend.waitUntil { main.findViewById<View>(R.id.work_chat) != null }
        main.findViewById<View>(R.id.work_chat).performClick()
        val business = Robolectric.buildActivity(BusinessManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("业务聊天", business.findViewById<TextView>(R.id.toolbar_title).text.toString())

        val list = business.findViewById<FrameLayout>(R.id.business_manager_container).getChildAt(0) as ListView
        assertEquals(1, list.adapter.count)
        assertEquals("示范区书记群", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        val chat = shadowOf(business).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(2, chat.getIntExtra("chatType", 0))
        assertEquals(EMClient.getInstance().groupManager().allGroups[0].groupId, chat.getStringExtra("userId"))
    }
}
