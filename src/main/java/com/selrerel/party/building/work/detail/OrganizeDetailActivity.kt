/*
 * Hosts three tabbed pages for one organization, each a fragment that receives the organization
 * code. Tab ids and titles come from menuTitles, and each tab carries its id as its tag. Selecting
 * a tab hides every cached fragment, then shows or creates the one for that id. Fragments are kept
 * in fragmentCache under soft references keyed by menu id, and initData first refills that cache
 * from fragments the fragment manager already holds, matched by their menu_id argument.
 */
package com.selrerel.party.building.work.detail

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.home.fragment.BusinessDetailFragment
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.AdmitPartyFragment
import com.selrerel.party.building.work.fragment.OrganizeInfoFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.activity_example)
class OrganizeDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * The key is the menu id, which is also the tab tag and the fragment's menu_id argument.
     */
    private val fragmentCache: MutableMap<Int, SoftReference<BaseFragment>> = HashMap()
    /**
     * mutableMapOf keeps insertion order, so the tabs appear as 53, 54, 55 and tab 0 is id 53.
     */
    private var menuTitles: MutableMap<Int, String> = mutableMapOf(
        53 to "基本介绍",
        54 to "组织信息",
        55 to "发展党员"
    )
    private lateinit var organizCode: String
    private lateinit var title: String

    override fun readIntentExtras() {
        intent?.apply {
            organizCode = getStringExtra("organiz_code")
            title = getStringExtra("title")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
            title = title, leftView = toolbar_left, showLeft = true,
            listener = object : ToolbarClickAdapter(), OnToolbarTwoClickListener {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })
    }

    override fun initData() {
        // This must run before any tab is shown, so fragments the manager already holds are reused
        // instead of a second one being added for the same id.
        supportFragmentManager.restoreInto(fragmentCache) { it.arguments!!.getInt("menu_id") }
        for ((key, value) in menuTitles) {
            tab_menu.addTab(tab_menu.newTab().setText(value).setTag(key))
            tab_menu?.setTabStyle(21f)
        }
        // The listener is registered only after the tabs exist, so the first tab's page is shown
        // by this explicit call, posted to run after initData returns.
        tab_menu.post { onTabSelected(tab_menu.getTabAt(0)) }
        tab_menu.setSelectedTabIndicatorHeight(3)
        tab_menu.addOnTabSelectedListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            // The tag is the Int menu id set in initData; a tab without an Int tag would throw
            // here.
            showFragment(tag as Int)
        }
    }

    private fun showFragment(menuId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // This hides every cached fragment, including the one about to be shown; the show below
        // reveals it again within the same transaction.
        hideFragment(transaction)
        val reference = fragmentCache[menuId]
        if (reference != null) {
            transaction.show(reference.get())
        } else newFragment(menuId, transaction)
        transaction.commit()
    }

    private fun newFragment(menuId: Int, transaction: FragmentTransaction) {
        // Ids 54 and 55 map to their own fragments; every other id, here 53, gets
        // BusinessDetailFragment.
        val fragment: BaseFragment = when (menuId) {
            54 -> OrganizeInfoFragment()
            55 -> AdmitPartyFragment()
            else -> BusinessDetailFragment()
        }
        fragment.arguments = Bundle().apply {
            // restoreInto in initData reads menu_id back as the cache key.
            putInt("menu_id", menuId)
            putString("organiz_code", organizCode)
        }
        fragmentCache[menuId] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        for (fragmentReference in fragmentCache.values) {
            transaction.hide(fragmentReference.get())
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops every cached reference before the page closes.
        fragmentCache.clear()
        finish()
        closePageAnim()
    }
}
