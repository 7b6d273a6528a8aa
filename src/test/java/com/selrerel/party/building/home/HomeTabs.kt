/*
 * Helpers for tests that go through MainActivity's home tab. They start it with the real menu,
 * click through nested tab bars by name, find the visible child fragment, trigger a list's
 * load-more and refresh through its SmartRefreshLayout, and work out from the stub server's table
 * which articles a menu should list. The tab helpers accept both the home bar and inner bars, so
 * the same calls walk down any level of tabbed fragments.
 */
package com.selrerel.party.building.home

import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.fragment.HomeFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.BuildingServer

/** Test helpers: the home tab as MainActivity shows it, its tab bars, and the lists' refresh layouts. */
object HomeTabs {

    /** Starts MainActivity for a stored login and returns its HomeFragment once the menu tabs are in. */
    fun startHome(): Pair<MainActivity, HomeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single fails unless MainActivity added exactly one HomeFragment.
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment } as HomeFragment
        // The tabs are built from the menu answer, so a count above zero means it has arrived.
        TestBackend.waitUntil { home.view!!.findViewById<TabLayout>(R.id.home_menu).tabCount > 0 }
        return main to home
    }

    /**
     * HomeFragment's bar is home_menu and inner fragments use tab_menu. The first one found is
     * used.
     */
    private fun Fragment.tabs(): TabLayout = view!!.findViewById(R.id.home_menu) ?: view!!.findViewById(R.id.tab_menu)

    fun Fragment.tabNames(): List<String> = tabs().let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    /** Clicks the tab [name] of the fragment's tab bar and returns the child fragment shown then. */
    fun Fragment.clickTab(name: String): Fragment? {
        // An unknown name gives index -1, and no tab view exists at that index.
        val index = tabNames().indexOf(name)
        (tabs().getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shown()
    }

    /**
     * Returns null when no child, or more than one child, is visible.
     */
    fun Fragment.shown(): Fragment? = childFragmentManager.fragments.singleOrNull { !it.isHidden }

    /** The shown child, once its view is there. */
    fun Fragment.child(): Fragment {
        TestBackend.waitUntil { shown()?.view != null }
        return shown()!!
    }

    /** The texts of the TextViews under this view, joined. */
    fun View.texts(): String = when (this) {
        is TextView -> text.toString()
        is ViewGroup -> (0 until childCount).joinToString(" ") { getChildAt(it).texts() }
        else -> ""
    }

    /** Pulls up through the layout's own load-more path, once the layout is idle; false if it takes no pull. */
    fun SmartRefreshLayout.pullUp(): Boolean {
        // Waits for the idle state first, because the layout does not start a load or refresh
        // while another one is running.
        TestBackend.waitUntil { state == RefreshState.None }
        return autoLoadMore()
    }

    fun SmartRefreshLayout.pullDown(): Boolean {
        TestBackend.waitUntil { state == RefreshState.None }
        return autoRefresh()
    }

    /**
     * -1 marks a list with no adapter yet, which is distinct from an empty one.
     */
    fun RecyclerView.rows() = adapter?.itemCount ?: -1

    /** A menu's published articles (not awaiting audit), newest first, as the server pages them. */
    fun BuildingServer.articles(menuId: Int) = table("articles").map { it.asJsonObject }
            .filter { it["menu_id"].asInt == menuId && (it["audit_state"]?.asInt ?: 2) == 2 }
            .sortedByDescending { it["create_time"].asLong }
}
