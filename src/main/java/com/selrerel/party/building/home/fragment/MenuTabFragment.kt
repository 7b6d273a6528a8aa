/*
 * Base for the menu screens that list sub-entries as tabs. A subclass supplies the entries, the
 * fragment for each entry and, optionally, the entries that open a page instead. initView builds
 * the tabs and selects the first entry that has a fragment. onTabSelected then either opens the
 * entry's page and restores the previous selection, or hides every cached fragment and shows or
 * creates the chosen one. shownTab and shownMenuId track the visible fragment for reselection, for
 * subclasses and for onShown.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import java.io.Serializable
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 * Sub-tabs of one menu: a tab for each entry from menuTabs(). Selecting a tab shows the entry's
 * fragment in tab_container (created once, then shown or hidden); an entry that has a page of its
 * own starts that page and the tab shown before stays selected.
 * The layout must hold tab_menu (TabLayout) and tab_container.
 */
abstract class MenuTabFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    /**
     * One tab: the entry's menu_id and name, and the entry itself (MenuChild or MenuMore), which
     * the child fragment gets as its "menu" argument, next to "menu_id".
     */
    class MenuTab(val menuId: Int, val name: String, val entry: Serializable)

    /**
     * Cache of fragments keyed by menu_id. A cleared soft reference is treated as missing, and a
     * new fragment is added.
     */
    private val fragments: MutableMap<Int, SoftReference<BaseFragment>> = HashMap()

    /**
     * The last tab whose fragment was shown; a page tab never becomes shownTab.
     */
    private var shownTab: TabLayout.Tab? = null

    /**
     * menu_id of the tab whose fragment is shown; 0 before the first one.
     */
    protected var shownMenuId = 0

    /**
     * The entries that get a tab, in order.
     */
    protected abstract fun menuTabs(): List<MenuTab>

    /**
     * The fragment for an entry that is not a page.
     */
    protected abstract fun newFragment(tab: MenuTab): BaseFragment

    /**
     * True for an entry that opens a page of its own (openPage) instead of showing a fragment.
     */
    protected open fun isPage(tab: MenuTab) = false

    /**
     * Called for entries where isPage is true; the default does nothing.
     */
    protected open fun openPage(tab: MenuTab) {}

    /**
     * Called after the fragment of menuId has been shown.
     */
    protected open fun onShown(menuId: Int) {}

    override fun initData() = Unit

    override fun setToolbar(savedInstanceState: Bundle?) = Unit

    override fun initView() {
        // Uses the same "menu_id" argument that onTabSelected writes, so any fragment handed back
        // by restoreInto lands under its tab's key.
        childFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("menu_id") }
        val tabMenu = view!!.findViewById<TabLayout>(R.id.tab_menu)
        val tabs = menuTabs()
        // Tabs are added unselected and before the listener, so nothing is shown until the
        // explicit select below.
        tabs.forEach { tabMenu.addTab(tabMenu.newTab().setText(it.name).setTag(it), false) }
        tabMenu.addOnTabSelectedListener(this)
        // The first entry with a fragment is shown first.
        val first = tabs.indexOfFirst { !isPage(it) }
        // When every entry is a page, first is -1, no tab is selected and no fragment is shown.
        if (first >= 0) tabMenu.getTabAt(first)?.select()
    }

    /**
     * Null before the first fragment is shown, or once its reference has been cleared.
     */
    protected fun shownFragment(): BaseFragment? = fragments[shownMenuId]?.get()

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tabs without a MenuTab tag are ignored.
        val menuTab = tab?.tag as? MenuTab ?: return
        if (isPage(menuTab)) {
            openPage(menuTab)
            // Posted so that the reselection happens after the current selection event.
            // Reselecting runs onTabSelected again for that tab, which reshows its fragment and
            // calls onShown once more. If no fragment was shown yet, shownTab is null and the page
            // tab stays selected.
            view?.post { shownTab?.select() }
            return
        }
        val cached = fragments[menuTab.menuId]?.get()
        val transaction = childFragmentManager.beginTransaction()
        // Every cached fragment is hidden first, so only the chosen one stays visible.
        fragments.values.forEach { ref -> ref.get()?.let { transaction.hide(it) } }
        if (cached != null) {
            transaction.show(cached)
        } else {
            val fragment = newFragment(menuTab)
            // Existing arguments from newFragment, such as MeetingFragment's "organiz_code", are
            // kept and extended.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putInt("menu_id", menuTab.menuId)
                putSerializable("menu", menuTab.entry)
            }
            fragments[menuTab.menuId] = SoftReference(fragment)
            transaction.add(R.id.tab_container, fragment).show(fragment)
        }
        transaction.commit()
        // These are updated after commit() has only been scheduled, so shownFragment() returns the
        // new fragment in onShown even before its transaction has run.
        shownTab = tab
        shownMenuId = menuTab.menuId
        onShown(menuTab.menuId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the map is cleared; the child fragment manager is left untouched.
        fragments.clear()
    }
}
