/*
 * Shows the sub-menus of one menu entry as tabs, each backed by its own OrganizeUnitFragment in
 * tab_container. initData reads the entry and hands restoreInto the key function for the fragment
 * cache. setToolbar titles the page with the entry's name. initView builds the tabs and selects
 * the starting one, which runs onTabSelected and then showFragment. Fragments are cached by
 * menu_id. Each is created on its first selection and afterwards only shown or hidden, so a list
 * keeps its state across tab switches. initData has to run before setToolbar and initView, because
 * both read menu.
 */
package com.selrerel.party.building.home

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.fragment.OrganizeUnitFragment
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 * Model organisations / units / instructors: a tab for each row that ExampleFragment shows (the
 * sub-menus of "menu"), each with its OrganizeUnitFragment list; the tab of the tapped row
 * ("position") is shown first.
 */
@PageLayout(layoutRes = R.layout.activity_example)
class ExampleActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Assigned in initData. Because it is lateinit, reading it any earlier throws.
     */
    private lateinit var menu: Menu.MenuItem.MenuChild

    // 缓存Fragment, keyed by menu_id
    private val fragments: MutableMap<Int, SoftReference<OrganizeUnitFragment>> = hashMapOf()

    override fun initData() {
        // The key is the menu_id of the fragment's "menu" argument, the same key newFragment
        // stores under, so a cached fragment and a new one cannot sit under different keys. The !!
        // relies on each such fragment having arguments, which newFragment always sets.
        supportFragmentManager.restoreInto(fragments) { (it.arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild.MenuMore).menu_id }
        // The "menu" extra must be a MenuChild, or the cast throws.
        menu = intent.getSerializableExtra("menu") as Menu.MenuItem.MenuChild
    }

    /**
     * The title is menu.menu_name and the right toolbar button is hidden.
     */
    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
                toolbar,
                toolbar_title,
                menu.menu_name,
                toolbar_left,
                showRight = false,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        // Going through onBackPressed clears the cache and plays the close
                        // animation, the same as the system Back key.
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        // The indicator height is given in pixels.
        tab_menu.setSelectedTabIndicatorHeight(3)
        // Every row gets a tab, so the row position is the tab position.
        menu.child.orEmpty().forEach {
            // Each tab is added unselected, so no selection event fires before the listener
            // exists. The tag carries the MenuMore that onTabSelected casts back.
            tab_menu.addTab(tab_menu.newTab().setText(it.menu_name).setTag(it), false)
        }
        // The listener is registered before select() so that the first selection reaches
        // onTabSelected and shows a fragment.
        tab_menu.addOnTabSelectedListener(this)
        // With "position" 2 and three rows, the third tab opens first. A missing extra gives 0. An
        // index outside the tabs gives a null tab, and then no fragment is shown.
        tab_menu.getTabAt(intent.getIntExtra("position", 0))?.select()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The cast holds because initView only sets MenuMore tags.
        tab?.apply { showFragment(tag as Menu.MenuItem.MenuChild.MenuMore) }
    }

    /**
     * Hides every cached fragment, then shows the chosen one or adds a new one, all in a single
     * transaction.
     */
    private fun showFragment(menuMore: Menu.MenuItem.MenuChild.MenuMore) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only the chosen fragment stays visible after commit.
        fragments.values.forEach { ref -> ref.get()?.let { transaction.hide(it) } }
        // A missing entry and a soft reference that has already been cleared both fall through to
        // newFragment, which then overwrites the map entry.
        fragments[menuMore.menu_id]?.get()?.let {
            transaction.show(it)
        } ?: newFragment(menuMore, transaction)
        // commit() schedules the transaction, so the hide and show take effect on a later pass of
        // the main thread.
        transaction.commit()
    }

    /**
     * Adds the fragment to the caller's transaction without committing it; showFragment commits.
     */
    private fun newFragment(menuMore: Menu.MenuItem.MenuChild.MenuMore, transaction: FragmentTransaction) {
        val fragment = OrganizeUnitFragment()
        fragment.arguments = Bundle().apply { putSerializable("menu", menuMore) }
        // The fragment is stored before the commit, so a fast second selection finds it rather
        // than adding a duplicate.
        fragments[menuMore.menu_id] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        fragments.clear()
        finish()
        closePageAnim()
    }
}
