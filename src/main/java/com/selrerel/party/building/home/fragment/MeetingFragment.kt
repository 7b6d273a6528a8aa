/*
 * Adapts MenuTabFragment to a Menu.MenuItem whose children are picked by menu_id. menuTabs keeps
 * the children with operate == 1. newFragment maps 81, 82 and 83 to fixed fragments. Every other
 * id gets a CommitteeFragment for the stored organisation code. Id 84 is sent to
 * WorkerDetailActivity by isPage and openPage.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.detail.WorkerDetailActivity
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.openPageAnim

/**
 * Home tab of menu 8: a tab for each child menu with operate == 1, chosen by its menu_id:
 * 81 model organisations, 82 organisation building, 83 trade union, 84 the trade-union detail
 * page, any other the committee members of the user's organisation.
 */
@PageLayout(layoutRes = R.layout.layout_tab_container)
class MeetingFragment : MenuTabFragment() {

    /**
     * Read through the Preference delegate, with "" when nothing is stored.
     */
    private val organiz_code by Preference(Preference.preferenceName, Preference.organiz_code, "")

    override fun menuTabs(): List<MenuTab> {
        // Unlike the other menu fragments, the "menu" argument here must be a Menu.MenuItem, or
        // the cast throws.
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem
        return menu.child.orEmpty().filter { it.operate == 1 }.map { MenuTab(it.menu_id, it.menu_name, it) }
    }

    override fun newFragment(tab: MenuTab): BaseFragment = when (tab.menuId) {
        81 -> ExampleFragment()
        82 -> SynthesisFragment()
        83 -> WorkerFragment()
        else -> CommitteeFragment().apply {
            // MenuTabFragment adds "menu_id" and "menu" to this same Bundle, so "organiz_code"
            // survives alongside them.
            arguments = Bundle().apply { putString("organiz_code", organiz_code) }
        }
    }

    /**
     * Id 84 never reaches newFragment, because onTabSelected checks isPage first; the else branch
     * therefore only serves other ids.
     */
    override fun isPage(tab: MenuTab) = tab.menuId == 84

    override fun openPage(tab: MenuTab) {
        startActivity(Intent(mContext, WorkerDetailActivity::class.java)
                .putExtra("menu_id", tab.menuId).putExtra("menu_name", tab.name))
        mContext.openPageAnim()
    }
}
