/*
 * Shows a scrollable tab bar built from the children of the menu item passed in the arguments, and
 * shows one PolicyFragment per tab in a single container. Each tab carries its MenuChild as its
 * tag, and onTabSelected casts the tag back and hands it to showFragment. showFragment opens one
 * transaction that hides every cached fragment, then either shows the cached fragment for that
 * child's menu_id or creates and adds a new one. Fragments are cached as soft references keyed by
 * menu_id, the same value stored in each fragment's arguments.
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
class PolicyClassifyFragment:BaseFragment(),TabLayout.OnTabSelectedListener{

    private lateinit var menuItem:Menu.MenuItem

    private val fragments:MutableMap<Int,SoftReference<PolicyFragment>> = HashMap()

    override fun initData() {
        // The key function reads the menu_id argument that newFragment writes, so any entries
        // added here use the same keys that showFragment looks up.
        childFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("menu_id") }
        menuItem = arguments!!.getSerializable("menu") as Menu.MenuItem
        val children = menuItem.child
        children.forEach {
            // Only children whose operate is 1 get a tab; the child object is kept as the tag for
            // onTabSelected to read back.
            if(it.operate == 1){
                tab_menu.addTab(tab_menu.newTab()
                    .setText(it.menu_name)
                    .setTag(it))
            }
            // Select the first tab once the layout has been laid out
            tab_menu.post { onTabSelected(tab_menu.getTabAt(0)) }
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        tab_menu.addOnTabSelectedListener(this)
        tab_menu.tabMode = TabLayout.MODE_SCROLLABLE
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.run {
            showFragment(tag as Menu.MenuItem.MenuChild)
        }
    }

    private fun showFragment(child:Menu.MenuItem.MenuChild){
        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)
        fragments[child.menu_id]?.run {
            // A child seen before reuses its cached fragment; a missing entry falls through to
            // newFragment.
            transaction.show(get()!!)
        }?:newFragment(child,transaction)
        // This commits even if the fragment state has already been saved, at the cost that the
        // change can be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun newFragment(child: Menu.MenuItem.MenuChild,transaction:FragmentTransaction){
        val bundle = Bundle()
        bundle.putInt("menu_id",child.menu_id)
        val fragment = PolicyFragment()
        fragment.arguments = bundle
        // The fragment is cached before it is added, so the next selection's hideFragment also
        // hides it.
        fragments[child.menu_id] = SoftReference(fragment)
        transaction.add(R.id.tab_container,fragment)
            .show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction){
        fragments.values.forEach {
            // This also hides the fragment that is about to be shown; the later show in the same
            // transaction makes it visible again.
            transaction.hide(it.get()!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
