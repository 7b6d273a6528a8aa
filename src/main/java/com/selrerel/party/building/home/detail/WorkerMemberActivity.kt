/*
 * Shows one tab per entry in a fixed menu of three type keys. Each tab is backed by a
 * WorkerMemberFragment that is created the first time its tab is selected and then kept in a map
 * by type. Selecting a tab hides every cached fragment and then shows or adds the fragment for
 * that type, all in one transaction. After the activity is recreated, initData refills the map
 * from the fragments the manager already holds, keyed by each fragment's "type" argument, so those
 * fragments are reused.
 */
package com.selrerel.party.building.home.detail

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.home.fragment.WorkerMemberFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_worker_member_detail.*
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.LinkedHashMap
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.activity_worker_member_detail)
class WorkerMemberActivity : BaseActivity(), OnToolbarTwoClickListener,TabLayout.OnTabSelectedListener {
    
    private var menuId: Int = 0
    
    /**
     * Insertion order sets the tab order, so the tabs appear as keys 4, 6, 7.
     */
    private val menu: MutableMap<Int, String> = LinkedHashMap<Int, String>()
    
    private val fragments: MutableMap<Int, SoftReference<WorkerMemberFragment>> = HashMap<Int, SoftReference<WorkerMemberFragment>>()
    
    override fun initData() {
        // This has to run before any tab is selected; otherwise showFragment would add a second
        // fragment for a type whose restored fragment is still in the container.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("type") }
        // This value is passed unchanged to every fragment, and it is 0 when the extra is absent.
        menuId = intent.getIntExtra("menu_id", 0)
        
        menu.put(4, "社团")
        menu.put(6, "民非")
        menu.put(7, "基金会")
    }
    
    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_detail, toolbar_left, true
                , null, toolbar_menu_img, false, R.drawable.icon_share, false, this)
    }
    
    override fun initView() {
        for (entry in menu) {
            tab_menu.addTab(tab_menu.newTab().setText(entry.value).setTag(entry.key))
        }
        
        // The first tab becomes selected as soon as it is added, which happens before the listener
        // is registered below, so no callback fires for it. This posted call shows that tab's
        // fragment after the tab bar is laid out.
        tab_menu.post {
            onTabSelected(tab_menu.getTabAt(0))
        }
        
        tab_menu.addOnTabSelectedListener(this)
    }
    
    override fun onTabReselected(tab: TabLayout.Tab?) {}
    
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // The tag is the menu key set in initView, for example 6 for the second tab.
            showFragment(it.tag as Int)
        }
    }
    
    private fun showFragment(type: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        fragments[type]?.let { transaction.show(it.get()!!) } ?: newFragment(type, transaction)
        transaction.commit()
    }
    
    private fun newFragment(type: Int, transaction: FragmentTransaction) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("menu_id", menuId)
        
        val fragment = WorkerMemberFragment()
        fragment.arguments = bundle
        fragments[type] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }
    
    private fun hideFragment(transaction: FragmentTransaction) {
        for (fragment in fragments.values) {
            transaction.hide(fragment.get()!!)
        }
    }
    
    override fun onLeftClick() {
        onBackPressed()
    }
    
    override fun onRightClick() {}
    
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
