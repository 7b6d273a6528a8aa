/*
 * Adapts RefreshTabFragment to the knowledge menu. Tabs come from the MenuChild in the "menu"
 * argument. A tab whose entry has sub-menus of its own is routed to SynthesisActivity. Every other
 * tab gets a HotNewFragment, and refresh and load-more are forwarded to it.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.SynthesisActivity
import com.selrerel.util.openPageAnim

/**
 * Knowledge tab of SpecialTopicFragment: a HotNewFragment (article list) for each sub-menu with
 * operate == 1; a sub-menu that has sub-menus of its own opens them as a category page
 * (SynthesisActivity) instead.
 */
@PageLayout(layoutRes = R.layout.fragment_recommend)
class KnowledgeFragment : RefreshTabFragment(), HotNewFragment.OnRequestErrorListener {

    override fun menuTabs(): List<MenuTab> {
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild
        return menu.child.orEmpty().filter { it.operate == 1 }.map { MenuTab(it.menu_id, it.menu_name, it) }
    }

    /**
     * The cast holds because menuTabs stores each sub-menu entry as the tab's entry. A null or
     * empty child list keeps the tab as a list.
     */
    override fun isPage(tab: MenuTab) = !(tab.entry as Menu.MenuItem.MenuChild.MenuMore).child.isNullOrEmpty()

    override fun openPage(tab: MenuTab) {
        // The whole MenuMore is passed as "menu", with "position" 0.
        startActivity(Intent(mContext, SynthesisActivity::class.java)
                .putExtra("menu", tab.entry).putExtra("position", 0))
        mContext.openPageAnim()
    }

    override fun newFragment(tab: MenuTab): BaseFragment = HotNewFragment()

    override fun refresh(fragment: BaseFragment) = (fragment as HotNewFragment).onRefresh()

    /**
     * As with refresh, the cast assumes that the fragment came from newFragment.
     */
    override fun load(fragment: BaseFragment) = (fragment as HotNewFragment).onLoad()
}
