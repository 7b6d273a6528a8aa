/*
 * Tests the group list page reached from the work tab's chat entry. business() logs in through the
 * screen, opens the work tab, waits for work_chat and builds BusinessManagerActivity from the
 * intent MainActivity actually started, so the page receives the same extras as in use. The group
 * list is found as the first child of business_manager_container, which must be a ListView.
 */
package com.selrerel.party.building.work

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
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

    /** The work tab's 业务聊天 of a user logged in through the login screen. */
    private fun business(phone: String): BusinessManagerActivity {
        TestBackend.server()
        TestBackend.logInThroughScreen(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.bottom_nav_work).performClick()
        TestBackend.waitUntil { main.findViewById<View>(R.id.work_chat) != null }
        main.findViewById<View>(R.id.work_chat).performClick()
        return Robolectric.buildActivity(BusinessManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun groups(business: BusinessManagerActivity) =
            business.findViewById<FrameLayout>(R.id.business_manager_container).getChildAt(0) as ListView

    /** It lists exactly the groups the user is in; a tap opens that group's chat. */
    @Test
    fun listsTheUsersGroups() {
        val business = business("13800000002")
        assertEquals("业务聊天", business.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val list = groups(business)
        // The adapter's items are the group names themselves, listed in this order for this user.
        assertEquals(listOf("第一综合党委工作群", "示范区书记群"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Clicks the second row (position 1, id 1). The chat intent must carry chatType 2 and the
        // group's userId "g1002".
        list.performItemClick(null, 1, 1)
        val chat = shadowOf(business).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(2, chat.getIntExtra("chatType", 0))
        assertEquals("g1002", chat.getStringExtra("userId"))
    }

    @Test
    fun aUserInNoGroupIsToldSo() {
        val business = business("13800000005")
        assertEquals(0, groups(business).adapter.count)
        // A user in no group gets an empty list and a toast instead of rows.
        assertEquals("暂无群组", WorkKit.toast())
    }
}
