/*
 * Shows one tab for each child menu item whose operate is 1, and keeps one
 * PartyStyleClassifyFragment for each child menu_id in the tab container. Selecting a tab runs one
 * transaction. It hides every cached fragment, then shows the matching one or adds a new one with
 * that menu_id as its argument. The fragments map is keyed by menu_id. initData refills it from
 * the child fragment manager before any tab is selected.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import kotlinx.android.synthetic.main.layout_tab_container.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.layout_tab_container)
class PartyStyleFragment : BaseFragment(), TabLayout.OnTabSelectedListener {


    private val fragments: MutableMap<Int, SoftReference<PartyStyleClassifyFragment>> = mutableMapOf()

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // Each existing child fragment is keyed by its own menu_id argument, which matches the
        // keys that newFragment writes.
        childFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("menu_id") }
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem
        menu.child?.run {
            forEach {
                if (it.operate == 1) tab_menu.addTab(tab_menu.newTab().setText(it.menu_name).setTag(it))

                tab_menu.post {
                    // Selection is posted rather than run inline. If no tab was added, getTabAt
                    // returns null and onTabSelected does nothing.
                    onTabSelected(tab_menu.getTabAt(0))
                }
            }
        }
    }

    override fun initView() {
        tab_menu.addOnTabSelectedListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            showFragment(tab.tag as Menu.MenuItem.MenuChild)
        }
    }


    private fun showFragment(menuItem: Menu.MenuItem.MenuChild) {
        val transaction = childFragmentManager.beginTransaction()
        // The target fragment is hidden too if it is cached; the show call below, in the same
        // transaction, makes it visible again.
        hideFragment(transaction)
        val fragmentRef = fragments[menuItem.menu_id]
        if (fragmentRef != null) {
            transaction.show(fragmentRef.get()!!)
        } else {
            newFragment(menuItem, transaction)
        }
        transaction.commit()
    }

    private fun newFragment(menuItem: Menu.MenuItem.MenuChild, transaction: FragmentTransaction) {
        val args = Bundle()
        args.putInt("menu_id", menuItem.menu_id)
        val fragment = PartyStyleClassifyFragment()
        fragment.arguments = args
        fragments[menuItem.menu_id] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.values.forEach {
            transaction.hide(it.get()!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
