package com.selrerel.party.building.massage

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.massage.fragment.SystemMassageFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MassageTest {

    /** Logs [phone] in, starts MainActivity and taps its message icon: the message centre it opens. */
    private fun openCentre(phone: String): MassageActivity {
        TestBackend.server()
        TestBackend.login(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.toolbar_news).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MassageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MassageActivity::class.java, intent).setup().get()
    }

    private fun tabs(a: MassageActivity): List<String> {
        val tab = a.findViewById<TabLayout>(R.id.tab_menu)
        return (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() }
    }

    private fun list(f: Fragment) = f.view!!.findViewById<RecyclerView>(R.id.list_recycler)

    @Test
    fun tabsFollowOrganisationCode() {
        assertEquals(listOf("系统消息", "审核信息", "待我审核"), tabs(openCentre("13800000001")))
        
    }

    @Test
    fun systemMessagesPage() {
        val server = TestBackend.server()
        val centre = openCentre("13800000002")
        var f: SystemMassageFragment? = null
        TestBackend.waitUntil {
            f = centre.supportFragmentManager.fragments.filterIsInstance<SystemMassageFragment>().firstOrNull()
            f?.view != null && list(f!!).adapter?.itemCount == 10
        }
        val recycler = list(f!!)
        recycler.measure(0, 0); recycler.layout(0, 0, 480, 4000)
        val first = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        println("FIRST " + first.findViewById<TextView>(R.id.item_massage_title).text)
        val rl = f!!.view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh)
        println("STATE " + rl.state + " footer=" + rl.refreshFooter + " attached=" + rl.isAttachedToWindow + " h=" + rl.height)
        recycler.scrollToPosition(9)
        TestBackend.waitUntil { true }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        val t = android.os.SystemClock.uptimeMillis()
        val x = rl.width / 2f; val y0 = rl.height * 0.8f
        rl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0))
        for (i in 1..10) rl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y0 - i * 25, 0))
        println("MID " + rl.state)
        rl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y0 - 250, 0))
        println("AFTER " + rl.state)
        try { TestBackend.waitUntil { recycler.adapter!!.itemCount == 11 } } catch (e: Exception) { println("STATE2 " + rl.state + " " + server.received.map { it["path"] + it["page"] }) }
        TestBackend.waitUntil { recycler.adapter!!.itemCount == 11 }
        assertEquals("2", server.lastRequest("message_move/message_list")!!["page"])
    }
}
