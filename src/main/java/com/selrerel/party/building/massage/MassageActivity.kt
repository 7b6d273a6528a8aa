/*
 * Shows message categories as tabs, with one fragment per tab in a shared container. initData
 * fills the ordered tag-to-title map from the stored organization code, and initView turns each
 * entry into a tab whose tag is the map key. Selecting a tab runs one transaction that hides every
 * cached fragment, then shows the cached fragment for that tag or creates it. Fragments are
 * created only on first selection and then reused, and initData must run before initView because
 * the tabs are built from menu.
 */
package com.selrerel.party.building.massage

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.Toolbar
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.massage.fragment.ApprovalMassageFragment
import com.selrerel.party.building.massage.fragment.AuditMassageFragment
import com.selrerel.party.building.massage.fragment.PaymentMassageFragment
import com.selrerel.party.building.massage.fragment.SystemMassageFragment
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import java.lang.ref.SoftReference

@PageLayout(layoutRes = R.layout.activity_down_up_manager)
class MassageActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * An unset preference falls back to "", whose length 0 matches neither branch below, so only
     * the 521 tab is shown.
     */
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")
    /**
     * Tab tag to its fragment, filled only by newFragment, so a tag is present exactly when its
     * fragment has been added to the container.
     */
    private val fragments: MutableMap<Int, SoftReference<BaseFragment>> = mutableMapOf()
    private val menu: MutableMap<Int, String> = mutableMapOf()

    override fun initData() {
        menu[521] = "系统消息"
        // Tag 521 is always added. Tag 1 is added only when organiz_code is exactly three
        // characters long, tag 2 (the approvals ApprovalMassageDetailActivity offers to those codes)
        // when it is three or six. mutableMapOf keeps insertion order, so 521 is always the first tab.
        when (organiz_code.length){

            3->{
                menu[1] = "审核信息"
                menu[2] = "待我审核"
            }
            6->menu[2] = "待我审核"
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbarLayout = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbarLayout,
                findViewById(R.id.toolbar_title),R.string.string_massage,
                findViewById(R.id.toolbar_left),true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {

        findViewById<TabLayout>(R.id.tab_menu).setSelectedTabIndicatorHeight(0)
        findViewById<TabLayout>(R.id.tab_menu).setTabTextColors(resources.getColor(R.color.text_33), resources.getColor(R.color.colorPrimary))
        findViewById<TabLayout>(R.id.tab_menu).addOnTabSelectedListener(this)
        for ((key, value) in menu) {
            findViewById<TabLayout>(R.id.tab_menu).addTab(findViewById<TabLayout>(R.id.tab_menu).newTab().setText(value).setTag(key))
        }
        // Selects the first tab again once the layout has handled its queued work, so the first
        // category's fragment is on screen when the page opens.
        findViewById<TabLayout>(R.id.tab_menu).post { onTabSelected(findViewById<TabLayout>(R.id.tab_menu).getTabAt(0)) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The tag is always the Int key set in initView, so the cast matches every tab
                    // built here.
                    showFragment(tab.tag as Int)
                }
    }

    /**
     * 显示fragment
     */
    private fun showFragment(tag: Int) {

        val fm = supportFragmentManager.beginTransaction()

        // Hiding all known fragments first leaves only the selected one visible after commit.
        hideFragment(fm)
        fragments[tag]?.let {
            fm.show(it.get()!!)
        } ?: run { newFragment(tag, fm) }
        fm.commit()
    }

    /**
     * 创建新的fragment
     */
    private fun newFragment(tag: Int, fm: FragmentTransaction) {
        // Maps a tag to its fragment class: tag 521, like any tag other than 1, 2 or 520, gets
        // SystemMassageFragment.
        when (tag) {
            1 -> AuditMassageFragment()

            2 -> ApprovalMassageFragment()

            520 -> PaymentMassageFragment()

            else -> SystemMassageFragment()
        }.let {
            fragments[tag] = SoftReference(it)
            fm.add(R.id.tab_container, it)
                    .show(it)
        }
    }

    /**
     * 隐藏所有的fragment
     */
    private fun hideFragment(fm: FragmentTransaction) {
        fragments.values.forEach {
            fm.hide(it.get()!!)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the cached fragment references as the page closes.
        fragments.clear()
        finish()
        this.closePageAnim()
    }
}
