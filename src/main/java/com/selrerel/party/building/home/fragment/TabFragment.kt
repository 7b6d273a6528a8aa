/*
 * Shows one tab per child of a menu item passed in the "menu" argument, and swaps child fragments
 * in a container as tabs are selected. initView registers the fragment as the tab listener, and
 * initData builds the tabs. Each selection reaches showTab, which runs one transaction: it hides
 * every cached fragment, then shows the cached fragment for the child's menu_id or adds a new one.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import java.lang.ref.SoftReference
import java.util.HashMap
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.layout_tab_container)
class TabFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Maps menu_id to that tab's fragment. addTabFragment and restoreInto fill it; showTab and
     * hideAllFragments read it.
     */
    private val fragmentCache: MutableMap<Int, SoftReference<DevelopingFragment>> = HashMap()

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // The cast relies on initData setting each tab's tag to its MenuChild.
            showTab(tab.tag as Menu.MenuItem.MenuChild)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        view!!.findViewById<TabLayout>(R.id.tab_menu).addOnTabSelectedListener(this)
    }

    private fun addTabFragment(child: Menu.MenuItem.MenuChild, transaction: FragmentTransaction) {
        val arguments = Bundle()
        arguments.putInt("menu_id", child.menu_id)
        val fragment = DevelopingFragment()
        fragment.arguments = arguments
        // The fragment is cached before the commit, so later selections show this instance instead
        // of adding another.
        fragmentCache[child.menu_id] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun showTab(child: Menu.MenuItem.MenuChild) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // The chosen fragment is shown or added in this same transaction, so after the commit only
        // it is visible.
        hideAllFragments(fragmentTransaction)
        val tabFragment = fragmentCache[child.menu_id]
        if (tabFragment != null) {
            fragmentTransaction.show(tabFragment.get()!!)
        } else {
            addTabFragment(child, fragmentTransaction)
        }
        fragmentTransaction.commit()
    }

    override fun initData() {
        // Puts fragments already held by the child manager back into the cache, keyed by the same
        // "menu_id" argument addTabFragment writes, so they are not added twice.
        childFragmentManager.restoreInto(fragmentCache) { it.arguments!!.getInt("menu_id") }
        val item = arguments!!.getSerializable("menu") as Menu.MenuItem
        val childList = item.child
        for (child in childList) {
            // Only children whose operate is 1 get a tab.
            if (child.operate == 1) {
                view!!.findViewById<TabLayout>(R.id.tab_menu).addTab(
                        view!!.findViewById<TabLayout>(R.id.tab_menu).newTab().setText(child.menu_name).setTag(child))
            }
            // 初始化获取数据
            view!!.findViewById<TabLayout>(R.id.tab_menu).post { onTabSelected(view!!.findViewById<TabLayout>(R.id.tab_menu).getTabAt(0)) }
        }

    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        for (fragment in fragmentCache.values) {
            transaction.hide(fragment.get()!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
