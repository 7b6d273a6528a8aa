/*
 * Shows one tab per ally classification fetched for the menu passed in the intent, with a fragment
 * for each tab. initData must run before setToolbar and getAllyClassify, since both read the
 * lateinit menu. When the fetch succeeds, a tab is added per row and tagged with its
 * organiz_type_id, and the first tab is then selected. Selecting a tab hides every cached fragment
 * and then shows the one for that type id, creating it on first use. All of this happens in one
 * transaction.
 */
package com.selrerel.party.building.home

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyClassify
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.fragment.AllyFragment
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.activity_example)
class AllyActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    private lateinit var menu: Menu.MenuItem.MenuChild.MenuMore
    /**
     * Cache of fragments keyed by organiz_type_id, so each type gets at most one fragment. Map
     * entries are only added in newFragment or restored in initData, and only cleared on back
     * press.
     */
    private val fragments: MutableMap<Int, SoftReference<AllyFragment>> = hashMapOf()

    override fun initData() {
        // The key selector reads the same "organiz_type_id" argument that newFragment writes, so
        // restored fragments get the same keys as new ones.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("organiz_type_id") }
        menu = intent.getSerializableExtra("menu") as Menu.MenuItem.MenuChild.MenuMore
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
                toolbar,
                toolbar_title,
                menu.menu_name,
                toolbar_left,
                showRight = false,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        getAllyClassify()
        tab_menu.setTabTextColors(resources.getColor(R.color.text_33), resources.getColor(R.color.text_33))
        tab_menu.setSelectedTabIndicatorHeight(3)
        tab_menu.addOnTabSelectedListener(this)
    }

    private fun getAllyClassify() {
        AllyClassify.getAllyClassify(context, menu.menu_id, object : ResultListener<AllyClassify> {
            override fun onSuccess(result: AllyClassify) {
                // A null row adds no tabs.
                result.row?.forEach {
                   tab_menu.addTab(tab_menu.newTab().setText(it.type_name).setTag(it.organiz_type_id))
                    tab_menu?.setTabStyle(31f)
                }
                // Selects the first tab by calling onTabSelected directly once the tabs are in
                // place. If no tabs were added, getTabAt(0) is null, and onTabSelected then does
                // nothing.
                tab_menu.post {
                    onTabSelected(tab_menu.getTabAt(0))
                }
            }

            override fun onFailure(code: Int, info: String) {
                this@AllyActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The tag is the organiz_type_id stored when the tab was added in getAllyClassify.
        tab?.apply { showFragment(this.tag as Int) }
    }

    /**
     * Example: select type 5, then 7, then 5 again. The first call creates 5. The second hides 5
     * and creates 7. The third hides 5 and 7 and shows the cached 5. Everything is committed once.
     */
    private fun showFragment(typeId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        fragments[typeId]?.let {
            transaction.show(it.get()!!)
        } ?: newFragment(typeId, transaction)
        transaction.commit()
    }

    private fun newFragment(typeId: Int, transaction: FragmentTransaction) {
        val bundle = Bundle().apply {
            putInt("organiz_type_id", typeId)
        }
        val fragment = AllyFragment()
        fragment.arguments = bundle
        // Registered before the add, so the next hideFragment call also hides this fragment.
        fragments[typeId] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.values.forEach {
            transaction.hide(it.get()!!)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the cached references after the base back handling runs.
        fragments.clear()
        finish()
        closePageAnim()
    }
}
