/*
 * Builds a tab bar from a fetched menu and switches child fragments inside home_container to match
 * the selected tab. Each tab carries its Menu.MenuItem as its tag. Selecting a tab runs
 * showFragment, which hides every cached child and then shows or creates the child for that
 * menu_id. Children are kept in a map of soft references keyed by menu_id. Each child gets its
 * entry under "menu", which initView reads back through restoreInto.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.util.setTabStyle
import kotlinx.android.synthetic.main.fragment_home.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.fragment_home)
class HomeFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Filled by newFragment and by the restoreInto call, and emptied in onDestroy.
     */
    private val fragments: MutableMap<Int, SoftReference<BaseFragment>> = HashMap()

    override fun setToolbar(savedInstanceState: Bundle?) = Unit

    override fun initData() = Unit

    override fun initView() {
        // The key lambda reads menu_id from each child's "menu" argument, the same key newFragment
        // stores under, so restored children line up with tab ids.
        childFragmentManager.restoreInto(fragments) { (it.arguments!!.getSerializable("menu") as Menu.MenuItem).menu_id }
        home_menu.addOnTabSelectedListener(this)
        getMenu()
    }

    private fun getMenu() {
        Menu.getMenu(mContext, "0", object : ResultListener<Menu> {
            override fun onSuccess(result: Menu) {
                result.row?.let { data ->
                    for (menu in data) {
                        // Only entries with operate 1 become tabs.
                        if (menu.operate == 1) {
                            home_menu?.addTab(home_menu.newTab().setText(menu.menu_name).setTag(menu))
                        }
                    }
                    // Posted so the style is applied after the new tabs are laid out. Adding the
                    // first tab selected it, which already showed its fragment.
                    home_menu?.post { home_menu?.setTabStyle(12f) }
                }
            }

            override fun onFailure(code: Int, info: String) {
                // The retry action repeats the whole request.
                load_error?.showError(code, info, false) { getMenu() }
            }
        })
    }

    /**
     * Reselecting takes the same path as selecting, which restores the indicator height to 3 and
     * shows that tab's child again.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        tab?.let {
            home_menu.setSelectedTabIndicatorHeight(3)
            val menu = tab.tag as Menu.MenuItem
            showFragment(menu)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            home_menu.setSelectedTabIndicatorHeight(3)
            val menu = tab.tag as Menu.MenuItem
            showFragment(menu)
        }
    }

    /**
     * All hides and the single show or add go into one committed transaction. For example,
     * selecting id 80 and then id 79 makes the second call hide the TabFragment and add a
     * PartyStyleFragment.
     */
    private fun showFragment(menu: Menu.MenuItem) {

        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)

        val softReference = fragments[menu.menu_id]
        if (softReference != null) {
            transaction.show(softReference.get()!!)
        } else newFragment(menu, transaction)
        transaction.commit()
    }

    private fun newFragment(menu: Menu.MenuItem, transaction: FragmentTransaction) {
        // Any id not listed here gets a BulletinFragment. Id 5 hides the indicator only when its
        // child is first created, overriding the height 3 that the tab callback just set.
        val newFragment = when (menu.menu_id) {
            80 -> TabFragment()
            79 -> PartyStyleFragment()
            5 -> {
                home_menu.setSelectedTabIndicatorHeight(0)
                RecommendFragment()
            }
            7 -> SpecialTopicFragment()
            8 -> MeetingFragment()
            6 -> PolicyClassifyFragment()
            else -> BulletinFragment()
        }
        val bundle = Bundle()
        bundle.putSerializable("menu", menu)
        newFragment.arguments = bundle
        // The child is cached here, so every later hideFragment call includes it.
        fragments[menu.menu_id] = SoftReference(newFragment)

        transaction.add(R.id.home_container, newFragment).show(newFragment)

    }

    private fun hideFragment(transaction: FragmentTransaction) {
        for (soft in fragments.values) {
            transaction.hide(soft.get()!!)
        }
    }

    /**
     * Shows the id 5 child without changing the selected tab. If that child was never created, the
     * transaction only hides the others.
     */
    fun showRecommendFragment() {
        home_menu.setSelectedTabIndicatorHeight(0)
        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)
        fragments[5]?.let { transaction.show(it.get()!!) }
        transaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared, so no soft references to these children outlive this fragment.
        fragments.clear()
        home_container?.removeAllViews()
    }
}
