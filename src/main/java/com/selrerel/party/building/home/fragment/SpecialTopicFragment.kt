/*
 * Turns the child menus of the passed Menu.MenuItem into tabs. Where isPage is true for a tab,
 * openPage starts a separate activity for it. Every other tab gets an embedded fragment that
 * newFragment picks by menu_id.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.EducationActivity
import com.selrerel.party.building.home.LibraryActivity
import com.selrerel.util.openPageAnim

/**
 * Home tab of menu 7: a tab for each child menu with operate == 1, chosen by its menu_id:
 * 17 education videos, 18 knowledge, 19 business knowledge, 20 the article library page,
 * 21 the education video page, any other an article list.
 */
@PageLayout(layoutRes = R.layout.layout_tab_container)
class SpecialTopicFragment : MenuTabFragment() {

    override fun menuTabs(): List<MenuTab> {
        val menu = arguments!!.getSerializable("menu") as Menu.MenuItem
        return menu.child.orEmpty().filter { it.operate == 1 }.map { MenuTab(it.menu_id, it.menu_name, it) }
    }

    /**
     * Any id not listed, including ids the server adds later, falls to ArticleListFragment.
     */
    override fun newFragment(tab: MenuTab): BaseFragment = when (tab.menuId) {
        17 -> EducationFragment()
        18 -> KnowledgeFragment()
        19 -> BusinessKnowledgeFragment()
        else -> ArticleListFragment()
    }

    override fun isPage(tab: MenuTab) = tab.menuId == 20 || tab.menuId == 21

    override fun openPage(tab: MenuTab) {
        // The library page receives the tab's own menu id. The education page, used for id 21,
        // receives a fixed edu_id instead.
        val intent = if (tab.menuId == 20) {
            Intent(mContext, LibraryActivity::class.java).putExtra("menu_id", tab.menuId)
        } else {
            // edu_id is an education type: the video page lists type 1.
            Intent(mContext, EducationActivity::class.java).putExtra("edu_id", 1)
        }
        // Both pages take the tab's name as their title, and the page animation runs right after
        // the start.
        startActivity(intent.putExtra("title", tab.name))
        mContext.openPageAnim()
    }
}
