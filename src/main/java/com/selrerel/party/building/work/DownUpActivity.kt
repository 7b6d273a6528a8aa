/*
 * Shows a tabbed page whose tabs depend on the length of the stored organization code, and
 * switches one container between a WorkDownFragment and a WorkUpFragment. initView builds the tabs
 * from the titles that initData fills, so initData has to run first. On each tab selection, every
 * cached fragment is hidden, then the cached fragment for that key is shown or a new one is added.
 * The right toolbar button opens DownUpManagerActivity and is visible only on key 56.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.selrerel.base.BaseActivity
import com.selrerel.base.BaseFragment
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.util.closePageAnim
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.WorkDownFragment
import com.selrerel.party.building.work.fragment.WorkUpFragment
import kotlinx.android.synthetic.main.activity_down_up.*
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.LinkedHashMap
import com.selrerel.util.restoreInto

@PageLayout(R.layout.activity_down_up)
class DownUpActivity : BaseActivity(), TabLayout.OnTabSelectedListener, OnToolbarTwoClickListener {

    /**
     * 组织编码
     */
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")
    /**
     * Fragments by tab key, held through soft references; the key is the same Int stored as each
     * tab's tag.
     */
    private val fragments = HashMap<Int, SoftReference<BaseFragment>>()
    /**
     * The insertion order of this map is the tab order, so the first key put in initData becomes
     * the first tab.
     */
    private val menuTitles = LinkedHashMap<Int, String>()

    override fun initData() {
        // A code of length 3 or 6 gets both tabs, 56 then 57. Any other length, for example 9,
        // gets only 57, which initView then shows without a tab bar.
        when (organiz_code.length) {
            3, 6 -> {
                menuTitles[56] = "精准下达"
                menuTitles[57] = "请示汇报"
            }
            else -> {
                menuTitles[57] = "请示汇报"
            }
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
                R.string.string_down_up, toolbar_left, true,
                rightView = toolbar_menu_char, showRight = true,
                rightContent = R.string.string_manager, listener = this)
    }

    override fun initView() {
        // Passes restoreInto the fragment map and a selector that maps a WorkUpFragment to key 57
        // and any other fragment to 56, the same keys that newFragment uses.
        supportFragmentManager.restoreInto(fragments) { if (it is WorkUpFragment) 57 else 56 }
        with(tab_menu) {
            if (menuTitles.size > 1) {
                for (menu in menuTitles) {
                    addTab(newTab().setText(menu.value).setTag(menu.key))
                    // Runs once per added tab with the same argument; for two titles, each call
                    // passes 110f / 2 = 55f.
                    tab_menu?.setTabStyle(110f / menuTitles.size)
                }
                // The first addTab selects tab 0 before the listener is registered below, so no
                // callback fires; this posted call shows its fragment and sets the toolbar button.
                post {
                    onTabSelected(getTabAt(0))
                }
            } else {
                // With a single title there is no tab to choose, so the bar is hidden and that
                // key's fragment is shown directly.
                visibility = View.GONE
                for (menu in menuTitles) {
                    showFragment(menu.key)
                }
            }
            addOnTabSelectedListener(this@DownUpActivity)
        }
        toolbar.setOnClickListener {
            KeyboardUtil.hideSoftInput(this)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        KeyboardUtil.hideSoftInput(this)
        tab?.run {
            // Tags are the menuTitles keys set in initView, so the cast holds for the tabs this
            // class adds.
            val key = tag as Int
            when (key) {
                56 -> {
                    toolbar_menu_char.visibility = View.VISIBLE
                }
                else -> {
                    toolbar_menu_char.visibility = View.GONE
                }
            }
            showFragment(key)
        }
    }

    private fun showFragment(key: Int) {
        supportFragmentManager.beginTransaction().let {
            // All cached fragments are hidden in the same transaction, so only the chosen one
            // stays visible after the commit.
            hideFragment(it)
            val fragment = fragments[key]
            if (fragment != null) {
                it.show(fragment.get()).commit()
            } else {
                newFragment(key, it)
            }
        }
    }

    private fun newFragment(key: Int, transaction: FragmentTransaction) {
        val data = Bundle()
        // Any key other than 56 or 57 falls back to a WorkDownFragment.
        val fragment = when (key) {
            56 -> WorkDownFragment()

            57 -> WorkUpFragment()

            else -> WorkDownFragment()
        }
        fragment.arguments = data
        // Cached before the add, so a later selection of this key shows this fragment instead of
        // creating another.
        fragments[key] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment).commit()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.forEach {
            transaction.hide(it.value.get())
        }
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        startActivity(Intent(context, DownUpManagerActivity::class.java))
        openPageAnim()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Empties the fragment cache, then closes the page with its exit animation.
        fragments.clear()
        finish()
        closePageAnim()
    }

}
