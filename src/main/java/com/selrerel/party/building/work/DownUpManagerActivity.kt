/*
 * Shows one tab per list type that the stored organization code allows, each backed by a
 * DownUpClassifyFragment that learns its type from its arguments. A tab selection builds one
 * transaction that hides every cached fragment, shows or adds the fragment for the key, and
 * commits once at the end. The type_id argument also serves as the key when fragments are restored
 * into the cache.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.DownUpClassifyFragment
import kotlinx.android.synthetic.main.activity_down_up_manager.*
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.LinkedHashMap
import com.selrerel.util.restoreInto

/**
 * 下达管理
 */
@PageLayout(R.layout.activity_down_up_manager)
class DownUpManagerActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * 组织编码
     */
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")
    /**
     * Fragments by type key (1 or 2), held through soft references.
     */
    private val fragments = HashMap<Int, SoftReference<DownUpClassifyFragment>>()
    private val menuTitles = LinkedHashMap<Int, String>()

    override fun initData() {
        // Length 3 gets only key 1, length 6 gets 1 then 2, and any other length gets only key 2.
        when (organiz_code.length) {
            3 -> {
                menuTitles[1] = "我发布的"
            }
            6 -> {
                menuTitles[1] = "我发布的"
                menuTitles[2] = "我接收的"
            }
            else -> {
                menuTitles[2] = "我接收的"
            }
        }
    }
    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
                "精准下达", toolbar_left, true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        // Maps each restored fragment back to its cache key through the type_id argument that
        // newFragment writes.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("type_id") }
        with(tab_menu) {
            for (menu in menuTitles) {
                addTab(newTab().setText(menu.value).setTag(menu.key))
                // Unlike DownUpActivity, this page adds tabs even for a single title; one title
                // passes 110f and two pass 55f.
                tab_menu?.setTabStyle(110f / menuTitles.size)
            }
            addOnTabSelectedListener(this@DownUpManagerActivity)
        }
        // Tab 0 was selected by the first addTab before the listener was registered, so its
        // fragment is shown through this posted call.
        tab_menu.post {
            onTabSelected(tab_menu.getTabAt(0))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.run {
            showFragment(this.tag as Int)
        }
    }

    private fun showFragment(key: Int) {
        supportFragmentManager.beginTransaction().run {
            hideFragment(this)
            val fragment = fragments[key]
            if (fragment != null) {
                show(fragment.get())
            } else {
                newFragment(key, this)
            }
            // A single commit covers the hides and the show or add, because newFragment here does
            // not commit.
            commit()
        }
    }

    private fun newFragment(key: Int, transaction: FragmentTransaction) {
        val data = Bundle()
        val fragment = DownUpClassifyFragment()
        // type_id carries the tab key, and menu_id is fixed at 56 for every fragment this page
        // creates.
        data.putInt("type_id", key)
        data.putInt("menu_id", 56)
        fragment.arguments = data
        fragments[key] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.forEach {
            transaction.hide(it.value.get())
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Empties the fragment cache, then closes the page with its exit animation.
        fragments.clear()
        finish()
        closePageAnim()
    }

}
