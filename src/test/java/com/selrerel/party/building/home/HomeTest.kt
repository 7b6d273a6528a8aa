package com.selrerel.party.building.home

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.fragment.HomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

fun drag(v: View, dy: Float) {
    val t = android.os.SystemClock.uptimeMillis()
    val x = v.width / 2f
    val y = v.height / 2f
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
    for (k in 1..10) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0))
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + dy, 0))
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun explore() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.waitUntil { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val tabs = home.view!!.findViewById<TabLayout>(R.id.home_menu)
        TestBackend.waitUntil { tabs.tabCount > 0 }
        println("TABS " + (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        TestBackend.waitUntil { home.childFragmentManager.fragments.isNotEmpty() }
        println("CHILD " + home.childFragmentManager.fragments)
        val rec = home.childFragmentManager.fragments[0]
        TestBackend.waitUntil { rec.childFragmentManager.fragments.isNotEmpty() }
        val list = rec.childFragmentManager.fragments[0]
        println("LIST " + list)
        val recycler = list.view!!.findViewById<RecyclerView>(R.id.list_recycler)
        TestBackend.waitUntil { recycler.adapter != null }
        println("COUNT " + recycler.adapter!!.itemCount)
        val refresh = rec.view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh)
        println("SIZE " + refresh.width + "x" + refresh.height + " rec " + recycler.height + " children " + recycler.childCount + " canScroll " + recycler.canScrollVertically(1))
        for (i in 0 until 3) { drag(refresh, -400f); println("STATE " + refresh.state + " " + server.received.size) }
        try { TestBackend.waitUntil { recycler.adapter!!.itemCount > 10 } } catch (e: Exception) { println("NO LOAD") }
        println("COUNT " + recycler.adapter!!.itemCount + " " + server.received)
    }
}
