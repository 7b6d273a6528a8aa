/*
 * Builds the sub-tabs from the Menu.MenuItem passed in the "menu" argument and backs each one with
 * a new MovementNoticeFragment. RefreshTabFragment's shared refresh layout then sends
 * pull-to-refresh and load-more to the shown list through refresh and load.
 */
package com.selrerel.party.building.home.fragment

import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu

/**
 * Home tab of menu 5: a MovementNoticeFragment (article list) for each child menu with
 * operate == 1.
 */
@PageLayout(layoutRes = R.layout.fragment_recommend)
class RecommendFragment : RefreshTabFragment(), MovementNoticeFragment.OnRequestErrorListener {

    override fun menuTabs(): List<MenuTab> {
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem
        // A null child list gives no tabs at all. Each tab carries its MenuItem as well as its id
        // and name.
        return menu.child.orEmpty().filter { it.operate == 1 }.map { MenuTab(it.menu_id, it.menu_name, it) }
    }

    override fun newFragment(tab: MenuTab): BaseFragment = MovementNoticeFragment()

    /**
     * The cast holds because newFragment never makes any other fragment type; load relies on the
     * same fact.
     */
    override fun refresh(fragment: BaseFragment) = (fragment as MovementNoticeFragment).onRefresh()

    override fun load(fragment: BaseFragment) = (fragment as MovementNoticeFragment).onLoad()
}
