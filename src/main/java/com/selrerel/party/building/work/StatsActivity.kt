package com.selrerel.party.building.work

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.DataChartFragment
import com.selrerel.party.building.work.fragment.DataRetrievalFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 * 统计报表: 信息填报 (the two tables as native forms, type_id 1), 数据核查 (the same tables as web
 * pages) and 数据检索 (the web search tables).
 */
@PageLayout(R.layout.activity_example)
class StatsActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    private val fragments = HashMap<Int, SoftReference<BaseFragment>>()
    private val menuTitles = linkedMapOf(
            1 to "信息填报",
            2 to "数据核查",
            3 to "数据检索"
    )

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, "统计报表", toolbar_left, true, null, toolbar_menu_char, false, null, false,
                object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        supportFragmentManager.restoreInto(fragments) { it.arguments?.getInt("type_id") ?: 3 }
        for ((key, value) in menuTitles) {
            tab_menu.addTab(tab_menu.newTab().setText(value).setTag(key))
            tab_menu?.setTabStyle(110f / menuTitles.size)
        }
        tab_menu.setSelectedTabIndicatorHeight(3)
        // The first tab is selected while no listener is attached yet, so it is shown by hand.
        tab_menu.post { onTabSelected(tab_menu.getTabAt(0)) }
        tab_menu.addOnTabSelectedListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.run { showFragment(tag as Int) }
    }

    private fun showFragment(key: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        val fragment = fragments[key]?.get()
        if (fragment != null) {
            transaction.show(fragment)
        } else {
            newFragment(key, transaction)
        }
        transaction.commit()
    }

    private fun newFragment(key: Int, transaction: FragmentTransaction) {
        val fragment = when (key) {
            3 -> DataRetrievalFragment()
            else -> DataChartFragment().apply {
                arguments = Bundle().apply { putInt("type_id", key) }
            }
        }
        fragments[key] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.values.forEach { reference -> reference.get()?.let { transaction.hide(it) } }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        fragments.clear()
        finish()
        closePageAnim()
    }
}
