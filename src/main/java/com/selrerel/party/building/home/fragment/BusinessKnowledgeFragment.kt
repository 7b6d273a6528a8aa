/*
 * Adapts RefreshTabFragment to the business-knowledge menu. The tab list comes from the MenuChild
 * in the "menu" argument. Two fixed menu_ids are routed to a detail activity instead of a tab
 * fragment. The refresh and load hooks cast the given fragment back to BusinessHotNewFragment and
 * forward the call to it.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.detail.BusinessKnowledgeDetailActivity
import com.selrerel.util.openPageAnim

/**
 * Business-knowledge tab of SpecialTopicFragment: a BusinessHotNewFragment (article list) for each
 * sub-menu with operate == 1; sub-menus 102 and 103 open their detail page
 * (BusinessKnowledgeDetailActivity) instead.
 */
@PageLayout(layoutRes = R.layout.fragment_recommend)
class BusinessKnowledgeFragment : RefreshTabFragment(), BusinessHotNewFragment.OnRequestErrorListener {

    override fun menuTabs(): List<MenuTab> {
        // The !! and the cast throw if the argument is missing or is not a MenuChild; a null child
        // list yields no tabs.
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild
        return menu.child.orEmpty().filter { it.operate == 1 }.map { MenuTab(it.menu_id, it.menu_name, it) }
    }

    /**
     * The check is by menu_id alone, so 102 and 103 open the page whatever else the entry holds.
     */
    override fun isPage(tab: MenuTab) = tab.menuId == 102 || tab.menuId == 103

    override fun openPage(tab: MenuTab) {
        // The detail page receives the tab's name and id.
        startActivity(Intent(mContext, BusinessKnowledgeDetailActivity::class.java)
                .putExtra("menu_name", tab.name).putExtra("menu_id", tab.menuId))
        mContext.openPageAnim()
    }

    override fun newFragment(tab: MenuTab): BaseFragment = BusinessHotNewFragment()

    /**
     * The cast holds only for fragments built by newFragment; any other type throws
     * ClassCastException.
     */
    override fun refresh(fragment: BaseFragment) = (fragment as BusinessHotNewFragment).onRefresh()

    override fun load(fragment: BaseFragment) = (fragment as BusinessHotNewFragment).onLoad()
}
